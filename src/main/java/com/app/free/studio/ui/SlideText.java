package com.app.free.studio.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "slide to unlock" text. Its shine is a white band in a gradient shader, one unit wide in
 * shader space, that {@link SlideTextAnimator} scales and moves along the text.
 */
public class SlideText extends TextView {

    public SlideText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets up the shine in the current text colour; call after the colour is set. */
    public void prepare() {
        int color = getCurrentTextColor();
        // CLAMP paints everything outside the unit band in the end colour, so text beyond the
        // shine keeps its own colour. The colour is read once here; a later colour change needs
        // another prepare().
        getPaint().setShader(new LinearGradient(0, 0, 1, 0, new int[]{color, Color.WHITE, color}, null, Shader.TileMode.CLAMP));
    }
}
