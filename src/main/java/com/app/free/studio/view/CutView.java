package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.free.studio.autumnl.live.locker.R;
import com.app.free.studio.lockscreen.LockSettings;

/**
 * A round PIN key: a ring in the set colour with its digit in the middle. When configure turned
 * photos on, the digit's photo (key_photo_index0..9) fills the circle under the digit, with the
 * same rules as the keypad PasswordView draws itself. Pressed, the ring is filled, or a photo is
 * drawn at half alpha.
 */
public class CutView extends View {
    /**
     * These are shared by every key. setText reads photoEnabled, so configure has to run before
     * the digits are set for any photo to load.
     */
    private static boolean photoEnabled;
    private static int photoMode;
    private static int paintFlags;
    private String text = "";
    private int color = Color.WHITE;
    private Bitmap photo;
    private Paint ringPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint photoPaint = new Paint();
    private Path clipPath = new Path();
    private RectF bounds = new RectF();

    public CutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        this.ringPaint.setStrokeWidth(getResources().getInteger(R.integer.stroke_width));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        setScale(1.0f);
    }

    /**
     * Settings shared by all keys. photos turns the digit photos on; mode is key_default (1: a
     * key with a photo has no ring, 2 and up: rings take key_photo_color); the last three set
     * anti-aliasing, bitmap filtering and dithering of the key's paints.
     */
    public static void configure(boolean photos, int mode, boolean antiAlias, boolean filter, boolean dither) {
        CutView.photoEnabled = photos;
        CutView.photoMode = mode;
        CutView.paintFlags = (antiAlias ? Paint.ANTI_ALIAS_FLAG : 0) | (filter ? Paint.FILTER_BITMAP_FLAG : 0)
                | (dither ? Paint.DITHER_FLAG : 0);
    }

    public void setScale(float scale) {
        // The base size comes from resources; the constructor's setScale(1.0f) sets it once.
        this.textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.pin_passcode_text_size) * scale);
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * Sets the digit and, with photos on, loads that digit's photo. A missing or undecodable file
     * leaves the key without a photo.
     */
    public void setText(String text) {
        this.text = text;
        this.photo = null;
        if (CutView.photoEnabled) {
            // There is one setting per digit, e.g. key_photo_index7 for "7".
            String path = LockSettings.getString(getContext(), "key_photo_index" + text, "");
            if (!path.equals("")) {
                this.photo = BitmapFactory.decodeFile(path);
            }
        }
        invalidate();
    }

    public String getText() {
        return this.text;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        // The stroke width is taken off so the ring stays inside the view. For example, a 100 x 80
        // view with stroke 4 gives radius min(50, 40) - 4 = 36.
        float radius = Math.min(cx, cy) - this.ringPaint.getStrokeWidth();
        int ringColor = this.color;
        if (this.photo != null && CutView.photoMode >= 2) {
            ringColor = LockSettings.getInt(getContext(), "key_photo_color", -1426063361);
        }
        // setFlags replaces every flag on each draw, so a later configure shows on each key's next
        // redraw.
        this.ringPaint.setFlags(CutView.paintFlags);
        this.textPaint.setFlags(CutView.paintFlags);
        this.photoPaint.setFlags(CutView.paintFlags);
        this.textPaint.setColor(this.color);
        if (this.photo != null) {
            this.photoPaint.setAlpha(isPressed() ? 128 : 255);
            // The photo is stretched over the circle's square, clipped to the circle, and the clip
            // is restored so the ring and digit are not cut.
            this.bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            this.clipPath.reset();
            this.clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(this.clipPath);
            canvas.drawBitmap(this.photo, null, this.bounds, this.photoPaint);
            canvas.restore();
        }
        // A key with a photo has no ring in mode 1; a pressed key without one is filled at a
        // third of its colour's strength.
        if (this.photo == null || CutView.photoMode != 1) {
            this.ringPaint.setStyle(Paint.Style.STROKE);
            this.ringPaint.setColor(ringColor);
            canvas.drawCircle(cx, cy, radius, this.ringPaint);
        }
        if (this.photo == null && isPressed()) {
            this.ringPaint.setStyle(Paint.Style.FILL);
            // The mask keeps only the low 24 bits (red, green, blue) of the ring colour, so its
            // own alpha never mixes into the fill's.
            this.ringPaint.setColor((ringColor & 16777215) | 1426063360);
            canvas.drawCircle(cx, cy, radius, this.ringPaint);
        }
        // Ascent is negative, so this centres the glyphs on cy. For example, ascent -30 and
        // descent 8 put the baseline at cy + 11.
        canvas.drawText(this.text, cx, cy - ((this.textPaint.ascent() + this.textPaint.descent()) / 2.0f), this.textPaint);
    }
}
