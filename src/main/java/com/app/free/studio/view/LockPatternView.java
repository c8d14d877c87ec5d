package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid the finger draws a pattern through. Each cell is added once; a cell lying halfway
 * between the last cell and a new one is added first, as the line passes over it.
 */
public class LockPatternView extends View {
    public interface LockPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternComplete(List<LockPatternCell> cells);
    }

    /**
     * One cell of the grid, row and column 0 to 2.
     */
    public static final class LockPatternCell {
        public final int row;
        public final int column;

        LockPatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * How the drawn pattern is shown: Correct while drawing, Wrong after a failed check.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    private ArrayList<LockPatternCell> pattern = new ArrayList<>();
    private boolean[][] chosen = new boolean[3][3];
    private LockPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean stealthMode;
    private Vibrator vibrator;
    private boolean inProgress;
    private float touchX;
    private float touchY;
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.dotPaint.setColor(-1711276033);
        this.pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(LockPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;
        invalidate();
    }

    /**
     * In stealth mode neither the chosen cells nor the path are drawn.
     */
    public void setInStealthMode(boolean stealth) {
        this.stealthMode = stealth;
        invalidate();
    }

    /**
     * With feedback on, the device vibrates briefly for every cell added.
     */
    public void setTactileFeedback(boolean enabled) {
        // A null vibrator means no feedback; addCell checks for it.
        this.vibrator = enabled ? (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE) : null;
    }

    public void clearPattern() {
        resetPattern();
        if (this.listener != null) {
            this.listener.onPatternCleared();
        }
    }

    private void resetPattern() {
        this.pattern.clear();
        // A fresh array clears every chosen flag, which lets the next gesture pick any cell again.
        this.chosen = new boolean[3][3];
        this.displayMode = DisplayMode.Correct;
        this.inProgress = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops the previous pattern, along with any Wrong display.
                resetPattern();
                this.inProgress = true;
                if (this.listener != null) {
                    this.listener.onPatternStart();
                }
                addHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched historical points are checked too, so a fast move cannot skip over a
                // cell.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                this.inProgress = false;
                if (!this.pattern.isEmpty() && this.listener != null) {
                    // The listener gets a copy, which stays intact when the next touch clears the
                    // pattern.
                    this.listener.onPatternComplete(new ArrayList<>(this.pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        // The last touch point is kept for the line that runs from the last cell to the finger.
        this.touchX = event.getX();
        this.touchY = event.getY();
        invalidate();
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }

    private void addHit(float x, float y) {
        int row = hitIndex(y, getPaddingTop(), cellHeight());
        int column = hitIndex(x, getPaddingLeft(), cellWidth());
        if (row < 0 || column < 0 || this.chosen[row][column]) {
            return;
        }
        if (!this.pattern.isEmpty()) {
            LockPatternCell last = this.pattern.get(this.pattern.size() - 1);
            // Both sums are even only when a cell sits exactly halfway between the two.
            if ((last.row + row) % 2 == 0 && (last.column + column) % 2 == 0) {
                addCell((last.row + row) / 2, (last.column + column) / 2);
            }
        }
        addCell(row, column);
    }

    private void addCell(int row, int column) {
        // A midpoint that was already chosen is skipped here, not added twice.
        if (this.chosen[row][column]) {
            return;
        }
        this.chosen[row][column] = true;
        this.pattern.add(new LockPatternCell(row, column));
        if (this.vibrator != null) {
            this.vibrator.vibrate(20L);
        }
    }

    /**
     * The cell index along one axis, or -1 when the point is outside the grid or not within the
     * middle 70% of a cell, so a line can pass between cells without picking them.
     */
    private int hitIndex(float position, int padding, float size) {
        int index = (int) ((position - padding) / size);
        // The cast rounds toward zero, so a point just before the padding would give index 0
        // without the first test. For example, with size 100 and padding 0, position 140 hits cell
        // 1 (40 from its edge, 10 from centre), while 110 is 40 from the centre and misses.
        if (position < padding || index > 2) {
            return -1;
        }
        float center = padding + (index + 0.5f) * size;
        return Math.abs(position - center) <= size * 0.35f ? index : -1;
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3.0f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(cellWidth(), cellHeight());
        this.pathPaint.setColor(this.displayMode == DisplayMode.Wrong ? -48060 : Color.WHITE);
        this.pathPaint.setStrokeWidth(size / 10.0f);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                canvas.drawCircle(centerX(column), centerY(row), size / 10.0f, this.dotPaint);
            }
        }
        if (this.stealthMode || this.pattern.isEmpty()) {
            return;
        }
        // Chosen cells get a ring, and the path joins them, running on to the finger while drawing.
        this.pathPaint.setStyle(Paint.Style.STROKE);
        LockPatternCell previous = null;
        for (LockPatternCell cell : this.pattern) {
            canvas.drawCircle(centerX(cell.column), centerY(cell.row), size * 0.35f, this.pathPaint);
            if (previous != null) {
                canvas.drawLine(centerX(previous.column), centerY(previous.row), centerX(cell.column),
                        centerY(cell.row), this.pathPaint);
            }
            previous = cell;
        }
        if (this.inProgress) {
            // previous is set here, because an empty pattern returned above.
            canvas.drawLine(centerX(previous.column), centerY(previous.row), this.touchX, this.touchY, this.pathPaint);
        }
    }
}
