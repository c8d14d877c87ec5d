package com.app.free.studio.settings;

import com.app.free.studio.autumnl.live.locker.R;

/**
 * The bundled wallpapers.
 */
public class IosWallpaper {

    /** Indexed by key_set_wallpaper. */
    public static final int[] wallpaperResIds = {
            R.raw.wallpaper_1,
            R.raw.wallpaper_2,
            R.raw.wallpaper_3 };
}
