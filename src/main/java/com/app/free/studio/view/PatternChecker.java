package com.app.free.studio.view;

import android.content.Context;

import com.app.free.studio.lockscreen.LockSettings;

import java.util.List;

/**
 * Judges a drawn pattern against the one saved under key_pattern: the cells in order, each as
 * the digit row * 3 + column (e.g. "01258").
 */
public class PatternChecker {
    private static Context context;

    public PatternChecker(Context context) {
        // The context is stored statically, so isCorrect works only after one PatternChecker has
        // been built.
        PatternChecker.context = context.getApplicationContext();
    }

    public static boolean isCorrect(List<LockPatternView.LockPatternCell> cells) {
        StringBuilder drawn = new StringBuilder();
        for (LockPatternView.LockPatternCell cell : cells) {
            // For example, cells (0,0), (0,1), (1,2) give "015".
            drawn.append(cell.row * 3 + cell.column);
        }
        return drawn.toString().equals(LockSettings.getString(PatternChecker.context, "key_pattern", ""));
    }
}
