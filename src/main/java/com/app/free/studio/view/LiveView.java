package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * The animated layer behind the lock: falling stars that move while the view is active.
 */
public class LiveView extends View {
    private final ParticleDrawer drawer;
    private final Paint paint = new Paint();
    private final Handler handler = new Handler();
    private boolean active;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // The delay is asked from the drawer on every frame.
            handler.postDelayed(this, drawer.getFrameDelay());
        }
    };

    public LiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawer = new ParticleDrawer(context, 15);
    }

    /** Starts or stops the frames; a stopped layer keeps showing its stars where they are. */
    public void setActive(boolean active) {
        this.active = active;
        // Removing first keeps a repeated setActive(true) from doubling the frame rate.
        handler.removeCallbacks(frame);
        if (active) {
            handler.post(frame);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawer is told the size so it can place its stars within it.
        drawer.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawer.draw(canvas, active, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frames stop before the drawer frees its bitmaps, so no frame is drawn after the recycle.
        handler.removeCallbacks(frame);
        drawer.recycle();
        super.onDetachedFromWindow();
    }
}
