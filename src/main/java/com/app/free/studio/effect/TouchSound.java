package com.app.free.studio.effect;

import android.view.MotionEvent;

import com.app.free.studio.view.LockManagerView;

/**
 * The touch sounds that the touch effects play through the lock view: the drop when a finger goes
 * down, the water at most every SOUND_GAP ms while it moves.
 */
public class TouchSound {
    /** Least time (ms) between two water sounds while a finger moves. */
    private static final long SOUND_GAP = 400;

    /**
     * Event time of the last sound. A down sets it too, so the first water sound comes SOUND_GAP
     * after the drop.
     */
    private long lastSound;

    public void play(LockManagerView lockView, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lockView.playSoundEffect(1);
            lastSound = event.getEventTime();
        } else if (action == MotionEvent.ACTION_MOVE && event.getEventTime() - lastSound >= SOUND_GAP) {
            lockView.playSoundEffect(2);
            lastSound = event.getEventTime();
        }
    }
}
