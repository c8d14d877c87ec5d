package com.app.free.studio.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.lockscreen.LockEventListener;
import com.app.free.studio.view.LockManagerView;

import java.util.Arrays;

/**
 * Transparent view over the lock screen holding a height field of water, one cell per CELL
 * pixels. Each touch drops into it; every frame the waves spread and fade and are drawn as light
 * and shade, until the water is calm again.
 */
public class WaterEffectView extends View implements LockEventListener {
    /**
     * One cell covers 8 by 8 pixels.
     */
    private static final int CELL = 8;
    private static final float DROP = 256f;
    /** Share of a wave kept from one frame to the next. */
    private static final float DAMPING = 0.97f;
    /** Below this height everywhere the water counts as calm. */
    private static final float CALM = 1f;

    /**
     * heights and previous swap roles every frame in step.
     */
    float[] heights;
    private float[] previous;
    private int[] pixels;
    private Bitmap bitmap;
    int columns;
    private int rows;
    /** Radius in cells of the drop that a touch makes. */
    private int dropRadius = 3;
    boolean moving;
    private LockManagerView lockView;
    private boolean active;
    private final TouchSound touchSound = new TouchSound();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();

    public WaterEffectView(Context context) {
        super(context);
    }

    @Override
    public void handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return;
        }
        drop(event.getX(), event.getY());
        if (active) {
            touchSound.play(lockView, event);
        }
    }

    private void drop(float x, float y) {
        if (heights == null) {
            // The +1 covers the pixels left over, so 1080 px gives 136 columns. The grid is made
            // on the first drop, once the size is known, and is not made again while it exists.
            columns = getWidth() / CELL + 1;
            rows = getHeight() / CELL + 1;
            heights = new float[columns * rows];
            previous = new float[columns * rows];
            pixels = new int[columns * rows];
            bitmap = Bitmap.createBitmap(columns, rows, Bitmap.Config.ARGB_8888);
        }
        // The cell under the touch.
        int cx = (int) x / CELL;
        int cy = (int) y / CELL;
        for (int r = cy - dropRadius; r <= cy + dropRadius; r++) {
            for (int c = cx - dropRadius; c <= cx + dropRadius; c++) {
                boolean inside = (c - cx) * (c - cx) + (r - cy) * (r - cy) <= dropRadius * dropRadius;
                // Border cells stay 0: step and onDraw only read them as neighbours of inner
                // cells.
                if (inside && c > 0 && c < columns - 1 && r > 0 && r < rows - 1) {
                    heights[r * columns + c] = DROP;
                }
            }
        }
        // Only the first drop starts the frame loop; onDraw keeps it going.
        if (!moving) {
            moving = true;
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Once step reports calm, nothing is drawn and no new frame is asked for, so the loop
        // stops.
        if (!moving || !step()) {
            return;
        }
        for (int r = 1; r < rows - 1; r++) {
            for (int c = 1; c < columns - 1; c++) {
                int i = r * columns + c;
                // Left-right plus up-down height difference: positive is lit white, negative
                // shaded black, and the size is the alpha, capped at 255.
                float slope = heights[i - 1] - heights[i + 1] + heights[i - columns] - heights[i + columns];
                int shade = slope > 0 ? 255 : 0;
                pixels[i] = Color.argb(Math.min(255, (int) Math.abs(slope)), shade, shade, shade);
            }
        }
        bitmap.setPixels(pixels, 0, columns, 0, 0, columns, rows);
        // The cell bitmap is scaled back up by CELL and may run up to CELL pixels past the view's
        // edge.
        bounds.set(0, 0, columns * CELL, rows * CELL);
        canvas.drawBitmap(bitmap, null, bounds, paint);
        postInvalidateOnAnimation();
    }

    /**
     * Moves the waves one frame on; returns false once the water has calmed.
     */
    private boolean step() {
        float highest = 0;
        for (int r = 1; r < rows - 1; r++) {
            for (int c = 1; c < columns - 1; c++) {
                int i = r * columns + c;
                // The new height is half the sum of the four neighbours minus this cell's height
                // from the frame before, damped. It is written over that older frame, which the
                // swap then makes current.
                float h = ((heights[i - 1] + heights[i + 1] + heights[i - columns] + heights[i + columns]) / 2
                        - previous[i]) * DAMPING;
                previous[i] = h;
                highest = Math.max(highest, Math.abs(h));
            }
        }
        float[] swap = heights;
        heights = previous;
        previous = swap;
        // Below CALM everywhere, both frames are zeroed so small remainders do not linger.
        if (highest < CALM) {
            calm();
        }
        return moving;
    }

    private void calm() {
        Arrays.fill(heights, 0);
        Arrays.fill(previous, 0);
        moving = false;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Calms the water.
     */
    @Override
    public void reset() {
        if (heights != null) {
            calm();
            invalidate();
        }
    }

    @Override
    public void setStyle(int style) {
        // style is used as the drop radius in cells, as it stands.
        dropRadius = style;
    }

    @Override
    public void attachView(LockManagerView view) {
        lockView = view;
    }

    /**
     * Drops the height field and its bitmap; the next touch makes them again.
     */
    @Override
    public void release() {
        // Everything is rebuilt by drop on the next touch.
        if (bitmap != null) {
            bitmap.recycle();
        }
        heights = null;
        previous = null;
        pixels = null;
        bitmap = null;
        moving = false;
    }
}
