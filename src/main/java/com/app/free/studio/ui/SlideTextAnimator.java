package com.app.free.studio.ui;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Sweeps the shine of a {@link SlideText} from left to right, over and over, until stopped.
 */
public class SlideTextAnimator {
    private static final int FRAME_DELAY = 30;
    private static final int SWEEP_TIME = 2000;

    private final Handler handler = new Handler();
    private final Matrix matrix = new Matrix();
    private SlideText text;
    private long startTime;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // the shine is a third of the text's width and runs from just off its left edge to its right
            float width = text.getWidth();
            // before layout the width is 0, and a shine scaled to nothing would hide the text
            if (width > 0) {
                float shine = width / 3;
                float progress = (float) ((SystemClock.uptimeMillis() - startTime) % SWEEP_TIME) / SWEEP_TIME;
                matrix.setScale(shine, 1);
                // For example, with a width of 300 the shine is 100. Progress 0 puts the band at
                // -100..0, just off the left edge; progress near 1 puts it at 300..400, past the
                // right edge.
                matrix.postTranslate(progress * (width + shine) - shine, 0);
                text.getPaint().getShader().setLocalMatrix(matrix);
                text.invalidate();
            }
            // This is reposted even before layout, so the sweep starts on its own once the text
            // has a width.
            handler.postDelayed(this, FRAME_DELAY);
        }
    };

    public void start(SlideText text) {
        this.text = text;
        // Removing first keeps a repeated start from running two frame loops at once.
        handler.removeCallbacks(frame);
        startTime = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    /** Stops the sweep and puts the shine back off the text's left edge. */
    public void stop(SlideText text) {
        cancel();
        text.getPaint().getShader().setLocalMatrix(new Matrix());
        text.invalidate();
    }

    /** Stops the sweep and leaves the text as it is. */
    public void cancel() {
        handler.removeCallbacks(frame);
    }
}
