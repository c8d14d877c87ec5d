package com.app.free.studio.settings;

import com.app.free.studio.autumnl.live.locker.R;

/**
 * Lock screen settings: the bundled unlock sounds.
 */
public class LockScreenSettings {

    /** Unlock sounds 1..10 of key_unlock_sound, so sound n is ringtoneResIds[n - 1]. */
    public static final int[] ringtoneResIds = {
            R.raw.unlock_1,
            R.raw.unlock_2,
            R.raw.unlock_3,
            R.raw.unlock_4,
            R.raw.unlock_5,
            R.raw.unlock_6,
            R.raw.unlock_7,
            R.raw.unlock_8,
            R.raw.unlock_9,
            R.raw.unlock_10 };
}
