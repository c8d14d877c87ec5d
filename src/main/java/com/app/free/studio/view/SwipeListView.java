package com.app.free.studio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose rows can be swiped sideways: a row dragged further than a third of the list's
 * width reports {@link OnItemSwipeListener#onItemSwiped(int)}; a shorter drag springs back.
 * Taps and vertical scrolls are the list's own.
 */
public class SwipeListView extends ListView {

    public interface OnItemSwipeListener {
        void onItemSwiped(int index);
    }

    private OnItemSwipeListener swipeListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View swipedRow;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemSwipeListener(OnItemSwipeListener listener) {
        this.swipeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // dx is measured from the last ACTION_DOWN; it is not used on ACTION_DOWN itself.
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            if (downPosition != INVALID_POSITION) {
                // a drag that starts on a row belongs to the row, not to the pages around the list
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // A swipe starts only when horizontal travel passes the touch slop and exceeds
            // vertical travel. It then stays a swipe until the finger lifts.
            if (swipedRow == null && downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop
                    && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                // Child indexes count from the first visible row, not from the adapter's start.
                swipedRow = getChildAt(downPosition - getFirstVisiblePosition());
                // the list forgets the press, so the swipe is no tap
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // The list is sent a cancel so it drops its press and pending long press.
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (swipedRow != null) {
                swipedRow.setTranslationX(dx);
                // Consuming the event without calling super keeps the list from scrolling while
                // the row moves.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (swipedRow != null) {
                // The row springs back either way; only an ACTION_UP can report the swipe.
                swipedRow.setTranslationX(0);
                swipedRow = null;
                // For example, on a 900 px wide list a drag of more than 300 px counts.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3) {
                    swipeListener.onItemSwiped(downPosition);
                }
                return true;
            }
            break;
        }
        return super.onTouchEvent(event);
    }
}
