/*
 * Lays out the adapter's pages along one axis, each as large as the pager, and scrolls between
 * them. Touch events reach track through both onInterceptTouchEvent and onTouchEvent. Once a move
 * along the axis passes the slop and outruns the cross-axis move, it drags the scroll, clamped to
 * the first and last page. On release, select picks the flung-to or nearest page and settle starts
 * the Scroller. Both computeScroll and the settler runnable step that Scroller, and each scroll
 * change is reported to the listener as a page index and offset.
 */
package android.support.v4.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Pages laid side by side (or one above the other) that follow a drag and fling or settle to the
 * nearest page.
 */
public class ViewPager extends ViewGroup {

    /** Told of scrolls and page changes. */
    public interface OnPageChangeListener {

        /** position is the first page in view, offset in [0,1) how far the next one has come in. */
        void onPageScrolled(int position, float offset, int offsetPixels);

        /** The page at position was selected. */
        void onPageSelected(int position);
    }

    /**
     * Upper bound in milliseconds on any settle.
     */
    private static final int MAX_SETTLE_DURATION = 600;

    private final boolean vertical;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int minFlingDistance;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private PagerAdapter adapter;
    /**
     * Adapter objects indexed by page; onLayout matches children against these to find each
     * child's page.
     */
    private Object[] items = new Object[0];
    private OnPageChangeListener listener;
    private int current;
    private float downPos;
    private float downCross;
    private float lastPos;
    private boolean dragging;
    /**
     * Set when setDragging(false) ends a drag, so the rest of that gesture cannot start a new one;
     * the next ACTION_DOWN clears it.
     */
    private boolean gestureEnded;

    /** Steps the settle where no frames are drawn. */
    private final Runnable settler = new Runnable() {
        @Override
        public void run() {
            computeScroll();
            if (!scroller.isFinished()) {
                // Reposts every 16 ms until the Scroller finishes.
                postDelayed(this, 16);
            }
        }
    };

    public ViewPager(Context context, boolean vertical) {
        super(context);
        this.vertical = vertical;
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledPagingTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        // Fling thresholds in pixels: at density 2 a fling needs over 800 px/s and over 50 px of
        // travel.
        minFlingVelocity = (int) (400 * density);
        minFlingDistance = (int) (25 * density);
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    /** Sets the adapter and adds all its pages. */
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        // The count is read once and every page is instantiated up front.
        items = new Object[adapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.instantiateItem(this, i);
        }
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Selects the page at position and scrolls to it. */
    public void setCurrentItem(int position) {
        // Selecting first makes settle aim at the new current page and tells the listener before
        // the scroll starts.
        select(position);
        settle(0);
    }

    /** The current page. */
    public int getCurrentItem() {
        return current;
    }

    /** With false, ends the drag under way and settles back on the current page. */
    public void setDragging(boolean dragging) {
        // Acts only while a drag is under way; passing true does nothing.
        if (this.dragging && !dragging) {
            this.dragging = false;
            gestureEnded = true;
            settle(0);
        }
    }

    private void select(int position) {
        if (position != current) {
            current = position;
            if (listener != null) {
                listener.onPageSelected(position);
            }
        }
    }

    private int size() {
        return vertical ? getHeight() : getWidth();
    }

    private int pos() {
        return vertical ? getScrollY() : getScrollX();
    }

    private void scrollPos(int pos) {
        scrollTo(vertical ? 0 : pos, vertical ? pos : 0);
    }

    private float axis(MotionEvent event) {
        return vertical ? event.getY() : event.getX();
    }

    private float cross(MotionEvent event) {
        return vertical ? event.getX() : event.getY();
    }

    /** Scrolls to the current page, faster for a faster fling. */
    private void settle(int velocity) {
        int size = size();
        // Before layout there is nothing to scroll to; onSizeChanged later snaps to the current
        // page.
        if (size == 0) {
            return;
        }
        int distance = current * size - pos();
        // Longer for farther pages: with size 1000, 500 px takes 200 + 200 = 400 ms, while 1500 px
        // gives 800, capped at 600.
        int duration = Math.min(MAX_SETTLE_DURATION, 200 + 400 * Math.abs(distance) / size);
        if (velocity != 0) {
            // A fast fling shortens it: 500 px at 10000 px/s gives 4 × 50 = 200 ms, below the 400
            // ms distance time.
            duration = Math.min(duration, 4 * Math.round(1000f * Math.abs(distance) / Math.abs(velocity)));
        }
        // The Scroller runs on its x coordinate for both axes; scrollPos maps it onto the pager's
        // axis.
        scroller.startScroll(pos(), 0, distance, 0, duration);
        // Removing first keeps only one settler running when settles overlap.
        removeCallbacks(settler);
        postDelayed(settler, 16);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPos(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int size = size();
        if (listener != null && size > 0) {
            // With size 1000 and scroll 2500, page 2 is in view and the next has come 500 px, an
            // offset of 0.5.
            int position = pos() / size;
            int offsetPixels = pos() - position * size;
            listener.onPageScrolled(position, offsetPixels / (float) size, offsetPixels);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers, or 0 when unspecified, then gives every child exactly
        // that size.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Old offsets were in the old page size, so any settle stops and the scroll snaps to the
        // current page.
        scroller.forceFinished(true);
        scrollPos(current * size());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child is placed at its page index times the page size; a child matching no item is
            // not laid out.
            for (int page = 0; page < items.length; page++) {
                if (adapter.isViewFromObject(child, items[page])) {
                    int left = vertical ? 0 : page * width;
                    int top = vertical ? page * height : 0;
                    child.layout(left, top, left + width, top + height);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once a drag starts this returns true, taking the gesture from the children.
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        // Always true, so the rest of the gesture keeps arriving here.
        return true;
    }

    /** Follows a gesture along the pager's axis; returns whether it drags the pages. */
    private boolean track(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
            downPos = axis(event);
            downCross = cross(event);
            gestureEnded = false;
        }
        velocityTracker.addMovement(event);
        if (action == MotionEvent.ACTION_MOVE) {
            float p = axis(event);
            float moved = Math.abs(p - downPos);
            if (!dragging && !gestureEnded && moved > touchSlop && moved > Math.abs(cross(event) - downCross)) {
                dragging = true;
                lastPos = p;
                // Stops any settle so the drag starts from where the scroll stands.
                scroller.forceFinished(true);
            }
            if (dragging) {
                int delta = (int) (lastPos - p);
                // Only the whole pixels moved are consumed, so fractions carry over: lastPos 100
                // and p 97.6 give delta 2 and lastPos 98.
                lastPos -= delta;
                // Clamped between the first page and the start of the last.
                scrollPos(Math.max(0, Math.min(pos() + delta, (items.length - 1) * size())));
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            int velocity = (int) (vertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity());
            // Without a fling, the nearest page wins.
            int page = Math.round(pos() / (float) size());
            if (Math.abs(velocity) > minFlingVelocity && Math.abs(axis(event) - downPos) > minFlingDistance) {
                // A positive velocity means the finger moved towards larger coordinates, back
                // towards earlier pages. At scroll 2300 with size 1000 it keeps page 2, while a
                // negative velocity moves on to page 3, capped at the last page.
                page = Math.min(pos() / size() + (velocity > 0 ? 0 : 1), items.length - 1);
            } else {
                // A slow release settles by distance alone.
                velocity = 0;
            }
            select(page);
            settle(velocity);
        }
        return dragging;
    }
}
