package com.app.free.studio.view;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An animation drawn frame by frame onto a view's canvas.
 */
public interface Effect {
    /** Draws one frame; with running false the frame is drawn without moving on. */
    void draw(Canvas canvas, boolean running, Paint paint);

    /** Milliseconds between frames. */
    int getFrameDelay();

    /** Frees the effect's bitmaps; it draws nothing after this. */
    void recycle();
}
