package com.app.free.studio.libs;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;

/**
 * Applies the font that a setting names: a font file path (starting with "/") or the name of a
 * font in the assets. An unset key leaves the default font.
 */
public final class FontHelper {

    public static void applyFont(Context context, String key, TextView view, boolean bold) {
        Typeface typeface = loadFont(context, key);
        // With no font loaded the view keeps its current font.
        if (typeface != null) {
            view.setTypeface(typeface, bold ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /** A bare Paint is not antialiased by default, so the caller says whether to smooth it. */
    public static void applyFont(Context context, String key, Paint paint, boolean antiAlias, boolean bold) {
        Typeface typeface = loadFont(context, key);
        if (typeface != null) {
            // A Paint takes no style argument, so the style is built into the typeface.
            paint.setTypeface(Typeface.create(typeface, bold ? Typeface.BOLD : Typeface.NORMAL));
            // Antialiasing is only set when a font was loaded.
            paint.setAntiAlias(antiAlias);
        }
    }

    private static Typeface loadFont(Context context, String key) {
        String font = LockSettings.getString(context, key, "");
        // An empty setting means the default font.
        if ("".equals(font)) {
            return null;
        }
        try {
            return font.startsWith("/") ? Typeface.createFromFile(font) : Typeface.createFromAsset(context.getAssets(), font);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
