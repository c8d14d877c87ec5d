/*
 * Shows the lock screen's unlock step: a numeric PIN pad or a pattern grid, chosen in
 * onFinishInflate from the stored lock type. PIN input comes either as clicks from CutView buttons
 * or, in photo mode, as touches tested against ten circles that the view paints into an offscreen
 * bitmap and shows in dispatchDraw. Both paths append to the same entered buffer and light step
 * indicators. Once the count reaches the step count, a wrong entry shakes, vibrates and is reset
 * when the shake ends, and a correct one posts finishAction after 200 ms. The pattern path
 * forwards touches to LockPatternView and reacts in onPatternComplete, and setLockManager must be
 * called before finishAction runs.
 */
package com.app.free.studio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.autumnl.live.locker.R;
import com.app.free.studio.customer.PasswordHost;
import com.app.free.studio.customer.PatternHost;
import com.app.free.studio.libs.Native;
import com.app.free.studio.libs.FontHelper;
import com.app.free.studio.libs.Utils;
import com.app.free.studio.lockscreen.LockSettings;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PasswordView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener,
        LockPatternView.LockPatternListener {
    private Context context;
    private TextView cancelButton;
    /**
     * Step indicator ids in use: the four-step array for a four-character password and the
     * six-step array otherwise. Its length is the number of digits accepted before the entry is
     * checked.
     */
    private int[] stepIds;
    /**
     * Button ids in pad-position order, so index i is the button that shows keyLabels[i] when keys
     * are shuffled.
     */
    private final int[] digitIds = {
            R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4,
            R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9
    };
    private final int[] shortStepIds = {R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4};
    private final int[] longStepIds = {
            R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4,
            R.id.pin_step_5, R.id.pin_step_6
    };
    /**
     * Stored password, read in onFinishInflate and compared whole with entered once the step row
     * is full.
     */
    private String password;
    /**
     * Step indicator views in display order. Index enteredCount - 1 is the step lit for the latest
     * digit.
     */
    private ArrayList<ImageView> stepViews = new ArrayList<>();
    /**
     * Digits entered so far. Both entry paths raise it only while it is below stepIds.length, and
     * onAnimationEnd resets it to zero after a wrong entry.
     */
    private int enteredCount;
    private StringBuffer entered = new StringBuffer();
    private LinearLayout stepGroup;
    private Animation shakeAnimation;
    private Vibrator vibrator;
    private LockManagerView lockManager;
    /**
     * Set by setUnlockPending and read by finishAction, where it is checked before lockPending.
     */
    private boolean unlockPending;
    private boolean lockPending;
    private LockPatternView patternView;
    private PatternChecker checker;
    /**
     * Clears the pattern. It is posted 2000 ms after a wrong pattern and cancelled when a new
     * touch starts in onInterceptTouchEvent.
     */
    private Runnable clearPatternAction;
    /**
     * Runs 200 ms after a correct PIN or pattern. With unlockPending set it launches the camera
     * and then still plays the unlock animation. With only lockPending set it launches the
     * notification intent and returns without the animation. With neither flag it only plays the
     * animation.
     */
    private Runnable finishAction = new Runnable() {
        @Override
        public final void run() {
            if (PasswordView.this.unlockPending) {
                PasswordView.this.lockManager.launchCamera(null);
            } else if (PasswordView.this.lockPending) {
                PasswordView.this.lockManager.launchNotificationIntent();
                return;
            }
            PasswordView.this.lockManager.playUnlockAnimation();
        }
    };
    /**
     * True when the stored setting asks for shuffled keys; then a label's pad position must be
     * looked up in keyLabels instead of being read from its value.
     */
    private boolean shuffledKeys;
    /**
     * Label shown at each pad position 0 to 9. Position 0 is the lone key on the bottom row, and 1
     * to 9 run left to right, top to bottom.
     */
    private String[] keyLabels;
    /**
     * Offscreen layer used in photo mode. onSizeChanged creates it and onDetachedFromWindow
     * releases it.
     */
    private Bitmap buffer;
    private Canvas bufferCanvas;
    private Paint maskPaint;
    private Paint bitmapPaint;
    private Paint circlePaint;
    private Paint digitPaint;
    private Paint letterPaint;
    /**
     * A quarter of the digit font's line height, added to a key's centre y to place that key's
     * digit baseline.
     */
    private int digitQuarterHeight;
    /**
     * centerX and centerY are the view's centre, which is also the centre of pad position 5. They
     * are set only in onSizeChanged, so they stay zero outside photo mode.
     */
    private int centerX;
    private int centerY;
    /**
     * Key photos keyed by digit label "0" to "9", so a photo follows its digit when keys are
     * shuffled. Keys with a photo are drawn and pressed differently from plain keys.
     */
    private HashMap<String, Bitmap> photos;
    private Paint photoPaint;
    private int ringColor;
    private int pressedColor;
    private boolean touching;
    /**
     * Label of the key under the current touch, or null. It is set on ACTION_DOWN and cleared
     * after ACTION_UP.
     */
    private String pressedKey;
    private float letterGap;
    private float textOffset;
    private float letterBaseline;
    private int letterOffset;
    private boolean blurEffect;
    private int strokeWidth;
    private boolean showLetters;
    /**
     * Centre x and y of the pressed key in buffer coordinates. It is kept from the down to the up
     * so the release repaints the same circle.
     */
    private int[] pressPoint;
    /**
     * DST_OUT clears destination pixels wherever the source paints, which cuts see-through holes
     * in the opaque buffer.
     */
    private PorterDuffXfermode eraseMode;
    /**
     * Default radius 115 gives spacing 2 * 115 + 60 = 290. In photo mode both values are
     * recomputed from resources and the pin size setting.
     */
    private int circleRadius;
    private int gapSize;
    /**
     * Distance between neighbouring key centres, used both across and down the pad.
     */
    private int spacing;
    private boolean photoMode;
    private Rect eraseRect;
    private boolean useBitmapBuffer;
    /**
     * Extra margin in pixels around a key when it is repainted on release, so the old ring's
     * antialiased edge is covered too.
     */
    private int eraseExtra;
    /**
     * True when the photo default mode setting is 1. Keys that have a photo then get no circle in
     * the buffer.
     */
    private boolean photoDimmed;
    private float scale;
    /**
     * Shared by all instances and filled once by splitting Native.getIntLet at commas. Entry digit
     * - 2 is drawn under each digit key from 2 to 9.
     */
    private static String[] letters = null;

    /**
     * Sets drawing defaults only. Everything that depends on settings or on inflated children
     * waits for onFinishInflate.
     */
    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.photos = new HashMap<>();
        this.maskPaint = new Paint();
        this.bitmapPaint = new Paint();
        this.circlePaint = new Paint();
        this.digitPaint = new Paint();
        this.letterPaint = new Paint();
        this.photoPaint = new Paint();
        this.ringColor = 1442840575;
        this.pressedColor = this.ringColor;
        this.touching = false;
        this.pressedKey = null;
        this.strokeWidth = 3;
        this.pressPoint = new int[2];
        this.eraseMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        this.circleRadius = 115;
        this.gapSize = 60;
        this.spacing = (this.circleRadius * 2) + this.gapSize;
        this.eraseRect = new Rect();
        this.clearPatternAction = new Runnable() {
            @Override
            public final void run() {
                PasswordView.this.patternView.clearPattern();
            }
        };
        this.context = context;
    }

    /**
     * Reads the settings and sets up one of two modes. Lock type 1 builds the PIN pad: labels,
     * step indicators, colours, fonts and scaling. Any other type shows the pattern layout and
     * hides the keypad. Within PIN mode, photo mode prepares paints and metrics for the self-drawn
     * keypad, while other modes pass size, colour and label to the ten CutView buttons.
     */
    @SuppressLint({"NewApi"})
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        boolean supportAnim;
        int textColor = LockSettings.getInt(this.context, "key_pin_pattern_color", Color.WHITE);
        TextView header = (TextView) findViewById(R.id.enter_passcode);
        if (LockSettings.getLockType(this.context) == 1) {
            this.shuffledKeys = LockSettings.getBoolean(this.context, "key_number", false);
            if (this.shuffledKeys) {
                // In shuffled mode the labels come from generateDigits. Index i of keyLabels is the
                // key at pad position i, so a label can differ from its position.
                this.keyLabels = LockSettings.generateDigits(10);
            } else {
                this.keyLabels = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
            }
            this.stepGroup = (LinearLayout) findViewById(R.id.pin_step_group);
            this.cancelButton = (TextView) findViewById(R.id.cancel);
            this.cancelButton.setOnClickListener(this);
            this.cancelButton.setTextColor(textColor);
            header.setTextColor(textColor);
            FontHelper.applyFont(this.context, "key_pin_pattern_font", this.cancelButton, false);
            FontHelper.applyFont(this.context, "key_pin_pattern_font", (TextView) findViewById(R.id.enter_passcode), false);
            float pinSize = LockSettings.getFloat(this.context, "key_pin_size", 1.0f);
            // The scale is stored here, before loadPhotos runs further down, because loadPhotos
            // uses it to size the photos.
            this.scale = pinSize;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                supportAnim = true;
            } else {
                supportAnim = false;
            }
            float scale = pinSize;
            this.password = LockSettings.getString(this.context, "key_password", "");
            // A four-character password uses four steps. Any other length, including an empty
            // password, uses six.
            this.stepIds = this.password.length() == 4 ? this.shortStepIds : this.longStepIds;
            int stepSize = getResources().getDimensionPixelSize(R.dimen.pin_setup_size);
            for (int i = 0; i < this.stepIds.length; i++) {
                ImageView imageView = (ImageView) findViewById(this.stepIds[i]);
                // Six indicators are resized through their layout params. Four indicators are
                // scaled as views where View scaling exists (API 11); on older releases they are
                // sized from 15 dp times scale.
                if (this.password.length() == 6) {
                    ViewGroup.LayoutParams stepParams = imageView.getLayoutParams();
                    stepParams.height = (int) (stepSize * scale);
                    stepParams.width = (int) (stepSize * scale);
                    imageView.setLayoutParams(stepParams);
                } else if (supportAnim) {
                    imageView.setScaleX(scale);
                    imageView.setScaleY(scale);
                } else {
                    ViewGroup.LayoutParams stepParams = imageView.getLayoutParams();
                    stepParams.width = (int) (Utils.dpToPx(this.context, 15.0f) * scale);
                    stepParams.height = stepParams.width;
                }
                imageView.setVisibility(VISIBLE);
                this.stepViews.add(imageView);
            }
            int digitTextColor = LockSettings.getInt(this.context, "key_pin_num_color", Color.WHITE);
            int buttonSize = (int) (this.context.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) * scale);
            float digitTextSize = this.context.getResources().getDimensionPixelSize(R.dimen.pin_passcode_text_size) * scale;
            // useBitmapBuffer follows photo mode. It decides whether the pad is made of CutView
            // buttons or drawn by this view, which affects sizing, drawing and touch handling.
            this.photoMode = LockSettings.isPhotoMode(this.context);
            this.useBitmapBuffer = this.photoMode;
            this.blurEffect = LockSettings.getBoolean(this.context, "key_blur_effect", true);
            if (!this.useBitmapBuffer) {
                CutView.configure(LockSettings.getBoolean(this.context, "key_enable_pin_photo", true), LockSettings.getInt(this.context, "key_default", 2), true, true, true);
                findViewById(R.id.password_group).setVisibility(VISIBLE);
                // Each button's index is its pad position. When shuffled it shows the label at
                // that position; otherwise it shows its own index.
                for (int index = 0; index < 10; index++) {
                    CutView keypadButton = (CutView) findViewById(this.digitIds[index]);
                    ViewGroup.LayoutParams btnParams = keypadButton.getLayoutParams();
                    btnParams.height = buttonSize;
                    btnParams.width = buttonSize;
                    keypadButton.setScale(scale);
                    keypadButton.setOnClickListener(this);
                    keypadButton.setColor(digitTextColor);
                    if (this.shuffledKeys) {
                        keypadButton.setText(this.keyLabels[index]);
                    } else {
                        keypadButton.setText("" + index);
                    }
                }
            } else {
                int unscaledButtonSize = this.context.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size);
                int sidePadding = this.context.getResources().getDimensionPixelSize(R.dimen.pin_left_right_padding);
                this.strokeWidth = getResources().getInteger(R.integer.stroke_width);
                if (LockSettings.getBoolean(this.context, "key_enable_pin_photo", true)) {
                    // Photos start at the unscaled button size minus the ring width, so they fit
                    // inside the ring, and loadPhotos then scales them by the pin size.
                    loadPhotos(unscaledButtonSize - this.strokeWidth);
                    int defaultMode = LockSettings.getInt(this.context, "key_default", 0);
                    // With photo default mode 2 or higher, the ring colour comes from settings.
                    // The pressed colour is that colour bitwise ANDed with the same constant used
                    // as the setting's fallback.
                    if (defaultMode >= 2) {
                        this.ringColor = LockSettings.getInt(this.context, "key_photo_color", -1426063361);
                        this.pressedColor = this.ringColor & -1426063361;
                    }
                    this.photoDimmed = defaultMode == 1;
                }
                // Example: a 200 px button and scale 0.8 give radius 100 * 0.8 = 80. With 40 px
                // side padding, spacing is 32 + 160 = 192.
                this.circleRadius = (int) ((unscaledButtonSize >> 1) * scale);
                this.spacing = ((int) (scale * sidePadding)) + (2 * this.circleRadius);
                this.eraseExtra = Utils.dpToPx(this.context, 2.0f);
                View stepGroupView = findViewById(R.id.pin_step_group);
                LinearLayout.LayoutParams stepGroupParams = (LinearLayout.LayoutParams) stepGroupView.getLayoutParams();
                // Shrinks the gap under the step row as the pad shrinks. With margin 50, scale
                // 0.8, button 200 and padding 40 the result is 40 - 0.2 * (300 + 40) = -28. At
                // scale 1 the margin is unchanged.
                stepGroupParams.bottomMargin = (int) ((stepGroupParams.bottomMargin * scale) - ((1.0f - scale) * ((1.5 * unscaledButtonSize) + sidePadding)));
                stepGroupView.setLayoutParams(stepGroupParams);
                // A fresh paint replaces the constructor's one. The stroke style and width set
                // here are the state that the touch handler switches away from and restores.
                this.maskPaint = new Paint();
                this.maskPaint.setStyle(Paint.Style.STROKE);
                this.maskPaint.setStrokeWidth(this.strokeWidth);
                this.maskPaint.setAntiAlias(true);
                // Without the blur effect the rings use a fixed colour instead of the one chosen
                // above.
                ringColor = this.blurEffect ? this.ringColor : -1140850689;
                circlePaint.setColor(this.ringColor);
                circlePaint.setStyle(Paint.Style.STROKE);
                this.circlePaint.setStrokeWidth(strokeWidth);
                this.circlePaint.setAntiAlias(true);
                digitPaint.setAntiAlias(true);
                this.digitPaint.setSubpixelText(true);
                this.digitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                this.digitPaint.setTextAlign(Paint.Align.CENTER);
                this.digitPaint.setColor(digitTextColor);
                this.digitPaint.setTextSize(digitTextSize);
                FontHelper.applyFont(this.context, "key_pin_num_font", this.digitPaint, true, false);
                Paint.FontMetrics digitFm = this.digitPaint.getFontMetrics();
                // The line height is halved twice. For example, top -30 and bottom 10 give
                // ceil(40) / 4 = 10.
                this.digitQuarterHeight = (int) (Math.ceil(digitFm.bottom - digitFm.top) / 2.0d / 2.0d);
                // Letters are drawn only in photo mode, and only when both the platform check and
                // the setting allow them.
                if (this.photoMode && LockSettings.isLetterSupported(this.context) && LockSettings.getBoolean(this.context, "key_draw_let", true)) {
                    if (PasswordView.letters == null) {
                        PasswordView.letters = Native.getIntLet().split(",");
                    }
                    this.showLetters = true;
                    this.letterPaint.setAntiAlias(true);
                    this.letterPaint.setSubpixelText(true);
                    this.letterPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    this.letterPaint.setTextAlign(Paint.Align.CENTER);
                    this.letterPaint.setColor(digitTextColor);
                    // 11 sp converted to whole pixels with rounding, then multiplied by the pin
                    // scale.
                    this.letterPaint.setTextSize(((int) ((this.context.getResources().getDisplayMetrics().scaledDensity * 11.0f) + 0.5f)) * scale);
                    FontHelper.applyFont(this.context, "key_pin_num_font", this.letterPaint, true, true);
                    Paint.FontMetrics letterFm = this.letterPaint.getFontMetrics();
                    this.letterGap = scale * Utils.dpToPx(this.context, 10.0f);
                    this.letterOffset = (int) (((int) Math.ceil(letterFm.bottom - letterFm.top)) / 2.0d / 2.0d);
                    this.textOffset = scale * Utils.dpToPx(this.context, 5.0f);
                    // Letters sit letterGap plus half their own line height below the digit
                    // baseline.
                    this.letterBaseline = letterGap + (2.0f * letterOffset);
                    this.photoPaint.setAntiAlias(true);
                    this.photoPaint.setSubpixelText(true);
                    this.photoPaint.setTextAlign(Paint.Align.CENTER);
                }
            }
            // vibrator stays null when vibration is off, and showError checks for that.
            if (LockSettings.isVibrateEnabled(this.context)) {
                this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
            }
            // Text sizes are read in px, converted to sp and multiplied, so the header and cancel
            // label follow the pin size setting.
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.pxToSp(this.context, header.getTextSize()) * scale);
            this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.pxToSp(this.context, this.cancelButton.getTextSize()) * scale);
            findViewById(R.id.lock_pattern_view).setVisibility(GONE);
            try {
                // The eme text appears only in photo mode, with telephony present and its setting
                // on. A failure here is logged and the rest of setup still finishes.
                if (this.photoMode && this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && LockSettings.getBoolean(this.context, "key_eme", false)) {
                    TextView emergency = (TextView) findViewById(R.id.eme);
                    emergency.setVisibility(VISIBLE);
                    emergency.setTextColor(textColor);
                    FontHelper.applyFont(this.context, "key_pin_pattern_font", emergency, false);
                    emergency.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.pxToSp(this.context, emergency.getTextSize()) * scale);
                    emergency.setOnClickListener(new OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            PasswordView.this.lockManager.openTextScreen(true);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            findViewById(R.id.lock_pattern_layout).setVisibility(VISIBLE);
            findViewById(R.id.pattern_cancel).setOnClickListener(this);
            this.patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // A hardware layer for the pattern grid where the API exists. A failure is
                    // only logged.
                    this.patternView.setLayerType(LAYER_TYPE_HARDWARE, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            findViewById(R.id.pin_keypad).setVisibility(GONE);
            this.patternView.setOnPatternListener(this);
            this.patternView.setTactileFeedback(LockSettings.isVibrateEnabled(this.context));
            this.checker = new PatternChecker(this.context);
            this.patternView.clearPattern();
            this.patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            // Stealth mode is switched on when the stored flag is false; otherwise the grid keeps
            // its default.
            if (!LockSettings.getBoolean(this.context, "key_pattern_insivible", true)) {
                this.patternView.setInStealthMode(true);
            }
            ((TextView) findViewById(R.id.pattern_cancel)).setTextColor(textColor);
            ((TextView) findViewById(R.id.pattern_wrong_text)).setTextColor(textColor);
            FontHelper.applyFont(this.context, "key_pin_pattern_font", (TextView) findViewById(R.id.pattern_cancel), false);
            FontHelper.applyFont(this.context, "key_pin_pattern_font", (TextView) findViewById(R.id.pattern_wrong_text), false);
        }
    }

    /**
     * Acts only in pattern mode. A press or drag hides the wrong-pattern text, cancels a pending
     * clear and stops ancestors from taking the gesture. A release or cancel lets them intercept
     * again. The return value is the LinearLayout default, so children still receive events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (this.patternView != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        this.findViewById(R.id.pattern_wrong_text).setVisibility(INVISIBLE);
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        this.patternView.removeCallbacks(clearPatternAction);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * In pattern mode every event goes to patternView. Otherwise a down inside a circle records
     * the key and paints its pressed state into the buffer. The matching up or cancel repaints the
     * idle ring and feeds the key into the same entry logic as onClick. Any exception is logged
     * and the event falls back to default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        try {
            if (this.patternView != null) {
                handled = this.patternView.onTouchEvent(event);
            } else {
                float touchX = event.getX();
                float touchY = event.getY();
                // Bounds of the drawn keypad: three columns, with the "0" key on a fourth row below the centre column
                int left = this.centerX - this.spacing - this.circleRadius;
                int right = this.centerX + this.spacing + this.circleRadius;
                int top = this.centerY - this.spacing - this.circleRadius;
                int bottom = this.centerY + (2 * this.spacing) + this.circleRadius;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch outside this box, or in a gap between circles, leaves pressedKey
                        // null and falls through to default handling.
                        if (touchX > left && touchX < right && touchY > top && touchY < bottom) {
                            // Centre column, tested by y band from top to bottom, giving the
                            // labels at positions 2, 0, 5 and 8.
                            if (touchX >= this.centerX - this.circleRadius && touchX <= this.centerX + this.circleRadius) {
                                if (touchY <= (this.centerY - this.spacing) + this.circleRadius) {
                                    this.pressedKey = this.keyLabels[2];
                                } else if (touchY >= (this.centerY + (2 * this.spacing)) - this.circleRadius) {
                                    this.pressedKey = this.keyLabels[0];
                                } else if (touchY >= this.centerY - this.circleRadius && touchY <= this.centerY + this.circleRadius) {
                                    this.pressedKey = this.keyLabels[5];
                                } else if (touchY >= (this.centerY + this.spacing) - this.circleRadius && touchY <= this.centerY + this.spacing + this.circleRadius) {
                                    this.pressedKey = this.keyLabels[8];
                                }
                            } else if (touchX <= left + (this.circleRadius * 2) || touchX >= right - (this.circleRadius * 2)) {
                                boolean leftColumn = touchX <= left + (this.circleRadius * 2);
                                if (touchY <= top + (this.circleRadius * 2)) {
                                    this.pressedKey = leftColumn ? this.keyLabels[1] : this.keyLabels[3];
                                } else if (touchY >= (this.centerY + this.spacing) - this.circleRadius && touchY <= this.centerY + this.spacing + this.circleRadius) {
                                    this.pressedKey = leftColumn ? this.keyLabels[7] : this.keyLabels[9];
                                } else if (touchY >= this.centerY - this.circleRadius && touchY <= this.centerY + this.circleRadius) {
                                    this.pressedKey = leftColumn ? this.keyLabels[4] : this.keyLabels[6];
                                }
                            }
                            if (this.pressedKey != null) {
                                this.touching = true;
                                // Keys with a photo skip the buffer repaint. drawKeyLabel shows
                                // them pressed by drawing the photo at half alpha.
                                if (!this.photos.containsKey(this.pressedKey)) {
                                    // In shuffled mode the label's position in keyLabels gives the key's place on the pad
                                    int keyIndex = Integer.valueOf(this.pressedKey);
                                    if (this.shuffledKeys) {
                                        int i = 0;
                                        while (true) {
                                            if (i >= this.keyLabels.length) {
                                                break;
                                            } else if (this.pressedKey.equals(this.keyLabels[i])) {
                                                keyIndex = i;
                                                break;
                                            } else {
                                                i++;
                                            }
                                        }
                                    }
                                    // Positions map to centres: 1 to 9 form a grid around
                                    // (centerX, centerY) with step spacing, and 0 sits two rows
                                    // below the centre. Unshuffled, "7" maps to position 7.
                                    switch (keyIndex) {
                                        case 0:
                                            this.pressPoint[0] = this.centerX;
                                            this.pressPoint[1] = this.centerY + (2 * this.spacing);
                                            break;
                                        case 1:
                                            this.pressPoint[0] = this.centerX - this.spacing;
                                            this.pressPoint[1] = this.centerY - this.spacing;
                                            break;
                                        case 2:
                                            this.pressPoint[0] = this.centerX;
                                            this.pressPoint[1] = this.centerY - this.spacing;
                                            break;
                                        case 3:
                                            this.pressPoint[0] = this.centerX + this.spacing;
                                            this.pressPoint[1] = this.centerY - this.spacing;
                                            break;
                                        case 4:
                                            this.pressPoint[0] = this.centerX - this.spacing;
                                            this.pressPoint[1] = this.centerY;
                                            break;
                                        case 5:
                                            this.pressPoint[0] = this.centerX;
                                            this.pressPoint[1] = this.centerY;
                                            break;
                                        case 6:
                                            this.pressPoint[0] = this.centerX + this.spacing;
                                            this.pressPoint[1] = this.centerY;
                                            break;
                                        case 7:
                                            this.pressPoint[0] = this.centerX - this.spacing;
                                            this.pressPoint[1] = this.centerY + this.spacing;
                                            break;
                                        case 8:
                                            this.pressPoint[0] = this.centerX;
                                            this.pressPoint[1] = this.centerY + this.spacing;
                                            break;
                                        case 9:
                                            this.pressPoint[0] = this.centerX + this.spacing;
                                            this.pressPoint[1] = this.centerY + this.spacing;
                                            break;
                                    }
                                    // With blur, the whole disc is first cut out of the buffer, so
                                    // the pressed fill is not drawn over the opaque layer.
                                    if (blurEffect) {
                                        this.maskPaint.setXfermode(this.eraseMode);
                                        this.maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                                        this.bufferCanvas.drawCircle(this.pressPoint[0], this.pressPoint[1], this.circleRadius, this.maskPaint);
                                        this.maskPaint.setXfermode(null);
                                    }
                                    // Both the style and the colour changed here are put back on
                                    // release.
                                    this.circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                                    this.circlePaint.setColor(this.pressedColor);
                                    this.bufferCanvas.drawCircle(this.pressPoint[0], this.pressPoint[1], this.circleRadius, this.circlePaint);
                                }
                                // Returning true on the down claims the gesture, so the matching
                                // up is delivered here.
                                invalidate();
                                return true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Only a gesture that began on a key counts. An up without a recorded
                        // press falls to default handling.
                        if (this.touching) {
                            this.touching = false;
                            if (this.pressedKey == null || !this.photos.containsKey(this.pressedKey)) {
                                // Restore the released key to its idle ring
                                this.maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                                this.maskPaint.setColor(Color.BLACK);
                                int extraRadius = this.circleRadius + this.eraseExtra;
                                // The black disc and a square eraseExtra wider refill the hole and
                                // cover the old edge. The ring outline is then cut again when
                                // blurring and redrawn, matching what onSizeChanged first drew.
                                this.bufferCanvas.drawCircle(this.pressPoint[0], this.pressPoint[1], this.circleRadius, this.maskPaint);
                                this.eraseRect.left = this.pressPoint[0] - extraRadius;
                                this.eraseRect.top = this.pressPoint[1] - extraRadius;
                                this.eraseRect.right = this.pressPoint[0] + extraRadius;
                                this.eraseRect.bottom = this.pressPoint[1] + extraRadius;
                                this.bufferCanvas.drawRect(this.eraseRect, this.maskPaint);
                                if (blurEffect) {
                                    this.maskPaint.setStyle(Paint.Style.STROKE);
                                    this.maskPaint.setXfermode(this.eraseMode);
                                    this.bufferCanvas.drawCircle(this.pressPoint[0], this.pressPoint[1], this.circleRadius, this.maskPaint);
                                    this.maskPaint.setXfermode(null);
                                }
                                this.circlePaint.setStyle(Paint.Style.STROKE);
                                this.circlePaint.setColor(this.ringColor);
                                this.bufferCanvas.drawCircle(this.pressPoint[0], this.pressPoint[1], this.circleRadius, this.circlePaint);
                            }
                            // pressedKey is still set here. The label, not the pad position, is
                            // what gets appended.
                            String btnText = String.valueOf(this.pressedKey);
                            // Digits beyond the step count are dropped, but the check below runs
                            // on every release once the row is full.
                            if (this.enteredCount < this.stepIds.length) {
                                this.cancelButton.setText(R.string.btn_delete_text);
                                this.entered.append(btnText);
                                this.enteredCount++;
                            }
                            if (this.enteredCount >= this.stepIds.length) {
                                // Wrong: shake and vibrate, with the reset coming after the
                                // animation. Right: any earlier pending finishAction is removed so
                                // it runs once, 200 ms from now.
                                if (!entered.toString().equals(password)) {
                                    showError();
                                } else {
                                    removeCallbacks(finishAction);
                                    postDelayed(finishAction, 200L);
                                }
                            }
                            // Lights the step for the digit just counted. With a full row this
                            // relights the last step.
                            if (this.enteredCount > 0) {
                                this.stepViews.get(this.enteredCount - 1).setImageResource(R.drawable.pin_step_on);
                            }
                            invalidate();
                            // invalidate only schedules a draw, so that draw already sees null and
                            // shows every photo at full alpha.
                            this.pressedKey = null;
                            return true;
                        }
                        break;
                }
                handled = super.onTouchEvent(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * Handles the cancel/delete button and the pattern screen's cancel. In non-photo PIN mode it
     * also handles the CutView digit buttons, whose branch mirrors the release logic in
     * onTouchEvent.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // With nothing entered, the button cancels. A parent that is a PasswordHost or
                // PatternHost is asked for mode 1; any other parent is ignored.
                if (this.enteredCount == 0) {
                    ViewParent parent = getParent();
                    if (parent instanceof PasswordHost) {
                        ((PasswordHost) parent).setMode(1);
                        return;
                    } else if (parent instanceof PatternHost) {
                        ((PatternHost) parent).setMode(1);
                        return;
                    } else {
                        return;
                    }
                } else {
                    // Otherwise it deletes the last digit and turns its step off. Back at zero,
                    // the label returns to the cancel text.
                    this.entered.deleteCharAt(this.entered.length() - 1);
                    this.stepViews.get(this.enteredCount - 1).setImageResource(R.drawable.pin_step_off);
                    this.enteredCount--;
                    if (this.enteredCount == 0) {
                        this.cancelButton.setText(R.string.cancel);
                        return;
                    }
                    return;
                }
            case R.id.pattern_cancel:
                ViewParent parent = getParent();
                if (parent instanceof PasswordHost) {
                    ((PasswordHost) parent).setMode(1);
                    return;
                } else if (parent instanceof PatternHost) {
                    ((PatternHost) parent).setMode(1);
                    return;
                } else {
                    return;
                }
            default:
                // Digits are counted only while the row has room. The text comes from the CutView,
                // which shows the shuffled label when shuffling is on.
                if (this.enteredCount < this.stepIds.length) {
                    this.cancelButton.setText(R.string.btn_delete_text);
                    if (view instanceof CutView) {
                        this.entered.append(((CutView) view).getText());
                    }
                    this.enteredCount++;
                }
                if (this.enteredCount >= this.stepIds.length) {
                    if (!entered.toString().equals(password)) {
                        showError();
                    } else {
                        removeCallbacks(finishAction);
                        postDelayed(finishAction, 200L);
                    }
                }
                if (this.enteredCount > 0) {
                    this.stepViews.get(this.enteredCount - 1).setImageResource(R.drawable.pin_step_on);
                    return;
                }
                return;
        }
    }

    /**
     * Loads an optional photo for each digit from the path stored under key_photo_index plus that
     * digit. Empty paths, unreadable files and failed decodes are skipped, leaving that digit
     * without a photo. Each photo is first made size by size, then passed to
     * LockSettings.resizeBitmap with scale times its width, for example 152 for size 190 and scale
     * 0.8.
     */
    private void loadPhotos(int size) {
        Bitmap photo;
        for (int i = 0; i < 10; i++) {
            try {
                String path = LockSettings.getString(this.context, "key_photo_index" + i, "");
                if (path.equals("")) {
                    continue;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                FileInputStream fis = new FileInputStream(path);
                photo = BitmapFactory.decodeStream(fis, null, options);
                fis.close();
                if (photo == null) {
                    continue;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                continue;
            }
            if (photo.getWidth() != size || photo.getHeight() != size) {
                photo = Bitmap.createScaledBitmap(photo, size, size, true);
            }
            photo = LockSettings.resizeBitmap(photo, (int) (this.scale * photo.getWidth()));
            // Keyed by digit label, so lookups by label in drawKeyLabel and in the touch handler
            // find it whatever the shuffle.
            this.photos.put("" + i, photo);
        }
    }

    /**
     * Read only when finishAction runs, so it can still change until a correct entry's 200 ms
     * delay ends.
     */
    public final void setUnlockPending(boolean pending) {
        this.unlockPending = pending;
    }

    public final void setLockPending(boolean pending) {
        this.lockPending = pending;
    }

    /**
     * The shake animation is loaded once and reused. A new shake starts only when none is running,
     * so rapid wrong entries do not restart it. The entry is cleared only in onAnimationEnd, so
     * the full row stays lit while shaking. When vibration is enabled the device vibrates for 500
     * ms.
     */
    private void showError() {
        if (this.shakeAnimation == null) {
            this.shakeAnimation = AnimationUtils.loadAnimation(this.context, R.anim.erro_shake_x);
            this.shakeAnimation.setAnimationListener(this);
            this.stepGroup.startAnimation(this.shakeAnimation);
        } else if (this.shakeAnimation.hasEnded()) {
            this.stepGroup.startAnimation(this.shakeAnimation);
        }
        if (this.vibrator != null) {
            this.vibrator.vibrate(500L);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Clears the typed digits, turns every step off and restores the cancel text, leaving the pad
     * ready for a new attempt after a wrong entry.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        this.enteredCount = 0;
        this.entered.delete(0, this.entered.length());
        Iterator<ImageView> it = this.stepViews.iterator();
        while (it.hasNext()) {
            it.next().setImageResource(R.drawable.pin_step_off);
        }
        this.cancelButton.setText(R.string.btn_cancel_text);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Used by finishAction and by the eme click handler. Neither checks for null.
     */
    public final void setLockManager(LockManagerView mgr) {
        this.lockManager = mgr;
    }

    @Override
    public final void onPatternStart() {
    }

    @Override
    public final void onPatternCleared() {
    }

    /**
     * A correct pattern posts finishAction, just like a correct PIN. A wrong one shows the error
     * text, switches the grid to the Wrong display and schedules a clear after 2000 ms, replacing
     * any earlier pending clear. A null list is ignored.
     */
    @Override
    public final void onPatternComplete(List<LockPatternView.LockPatternCell> list) {
        if (list != null) {
            if (PatternChecker.isCorrect(list)) {
                removeCallbacks(finishAction);
                postDelayed(finishAction, 200L);
                return;
            }
            findViewById(R.id.pattern_wrong_text).setVisibility(VISIBLE);
            this.patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            this.patternView.removeCallbacks(clearPatternAction);
            this.patternView.postDelayed(clearPatternAction, 2000L);
        }
    }

    /**
     * Builds the photo-mode buffer at the first non-zero size while none exists, so centerX and
     * centerY come from that size. The buffer is cleared and filled black. With blur, each key's
     * ring is then cut out, or the whole disc for a photo key. Finally the rings are drawn with
     * circlePaint. The pad position passed to drawKeyCircle selects whose photo is checked.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && this.useBitmapBuffer && this.buffer == null) {
            // Opaque layer with the key circles cut out (when blurring) and their rings drawn on top
            this.buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            this.buffer.eraseColor(Color.TRANSPARENT);
            this.bufferCanvas = new Canvas(this.buffer);
            this.centerX = getWidth() / 2;
            this.centerY = getHeight() / 2;
            // Erasing the whole canvas removes any content, and black then makes the layer opaque,
            // so only the cut-outs show what lies behind the view.
            this.maskPaint.setXfermode(eraseMode);
            this.bufferCanvas.drawPaint(this.maskPaint);
            this.bufferCanvas.drawColor(Color.BLACK);
            if (blurEffect) {
                drawKeyCircle(centerX, centerY + (2 * spacing), this.circleRadius, this.maskPaint, 0);
                drawKeyCircle(centerX - spacing, centerY - spacing, this.circleRadius, this.maskPaint, 1);
                drawKeyCircle(centerX, centerY - spacing, this.circleRadius, this.maskPaint, 2);
                drawKeyCircle(centerX + spacing, centerY - spacing, this.circleRadius, this.maskPaint, 3);
                drawKeyCircle(centerX - spacing, centerY, this.circleRadius, this.maskPaint, 4);
                drawKeyCircle(centerX, centerY, this.circleRadius, this.maskPaint, 5);
                drawKeyCircle(centerX + spacing, centerY, this.circleRadius, this.maskPaint, 6);
                drawKeyCircle(centerX - spacing, centerY + spacing, this.circleRadius, this.maskPaint, 7);
                drawKeyCircle(centerX, centerY + spacing, this.circleRadius, this.maskPaint, 8);
                drawKeyCircle(centerX + spacing, centerY + spacing, this.circleRadius, this.maskPaint, 9);
            }
            this.maskPaint.setXfermode(null);
            drawKeyCircle(centerX, centerY + (2 * spacing), this.circleRadius, this.circlePaint, 0);
            drawKeyCircle(centerX - spacing, centerY - spacing, this.circleRadius, this.circlePaint, 1);
            drawKeyCircle(centerX, centerY - spacing, this.circleRadius, this.circlePaint, 2);
            drawKeyCircle(centerX + spacing, centerY - spacing, this.circleRadius, this.circlePaint, 3);
            drawKeyCircle(centerX - spacing, centerY, this.circleRadius, this.circlePaint, 4);
            drawKeyCircle(centerX, centerY, this.circleRadius, this.circlePaint, 5);
            drawKeyCircle(centerX + spacing, centerY, this.circleRadius, this.circlePaint, 6);
            drawKeyCircle(centerX - spacing, centerY + spacing, this.circleRadius, this.circlePaint, 7);
            drawKeyCircle(centerX, centerY + spacing, this.circleRadius, this.circlePaint, 8);
            drawKeyCircle(centerX + spacing, centerY + spacing, this.circleRadius, this.circlePaint, 9);
        }
    }

    /**
     * Fades only the buffer layer; labels and photos keep their own paints. For example, 0.5 gives
     * alpha 127.
     */
    public final void setBitmapAlpha(float alpha) {
        this.bitmapPaint.setAlpha((int) (255.0f * alpha));
        invalidate();
    }

    /**
     * Draws one key's circle into the buffer: a ring for a key without a photo, a filled disc for
     * a key with one, and nothing for a photo key while photoDimmed is set. The chosen style stays
     * on the paint afterwards.
     */
    private void drawKeyCircle(float cx, float cy, float radius, Paint paint, int index) {
        boolean skipCircle;
        if (!this.photos.containsKey(this.keyLabels[index]) || !this.photoDimmed) {
            skipCircle = false;
        } else {
            skipCircle = true;
        }
        if (!skipCircle) {
            paint.setStyle(this.photos.containsKey(this.keyLabels[index]) ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            this.bufferCanvas.drawCircle(cx, cy, radius, paint);
        }
    }

    /**
     * In photo mode, draws the buffer first, then each key's photo, digit and letters at its pad
     * position, then the children on top. Each baseline is the key centre plus digitQuarterHeight
     * minus textOffset, and letterPaint is passed in for the letter line.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (this.useBitmapBuffer) {
            if (!(this.buffer == null || this.buffer.isRecycled())) {
                canvas.drawBitmap(this.buffer, 0.0f, 0.0f, this.bitmapPaint);
            }
            drawKeyLabel(canvas, this.keyLabels[0], this.centerX, (((((float) this.centerY) + this.digitQuarterHeight) + (2.0f * this.spacing)) - this.textOffset), this.letterPaint);
            drawKeyLabel(canvas, this.keyLabels[1], this.centerX - this.spacing, ((((float) this.centerY) + this.digitQuarterHeight) - this.spacing) - this.textOffset, this.letterPaint);
            drawKeyLabel(canvas, this.keyLabels[2], this.centerX, ((((float) this.centerY) + this.digitQuarterHeight) - this.spacing) - this.textOffset, this.letterPaint);
            drawKeyLabel(canvas, this.keyLabels[3], this.centerX + this.spacing, ((((float) this.centerY) + this.digitQuarterHeight) - this.spacing) - this.textOffset, this.letterPaint);
            drawKeyLabel(canvas, this.keyLabels[4], this.centerX - this.spacing, (((float) this.centerY) + this.digitQuarterHeight) - this.textOffset, this.letterPaint);
            drawKeyLabel(canvas, this.keyLabels[5], this.centerX, (((float) this.centerY) + this.digitQuarterHeight) - this.textOffset, this.letterPaint);
            drawKeyLabel(canvas, this.keyLabels[6], this.centerX + this.spacing, (((float) this.centerY) + this.digitQuarterHeight) - this.textOffset, this.letterPaint);
            drawKeyLabel(canvas, this.keyLabels[7], this.centerX - this.spacing, (((((float) this.centerY) + this.digitQuarterHeight) + this.spacing) - this.textOffset), this.letterPaint);
            drawKeyLabel(canvas, this.keyLabels[8], this.centerX, (((((float) this.centerY) + this.digitQuarterHeight) + this.spacing) - this.textOffset), this.letterPaint);
            drawKeyLabel(canvas, this.keyLabels[9], this.centerX + this.spacing, (((((float) this.centerY) + this.digitQuarterHeight) + this.spacing) - this.textOffset), this.letterPaint);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * A label that is not a number makes Integer.valueOf throw, and the exception is caught, so
     * nothing is drawn for that key.
     */
    private void drawKeyLabel(Canvas canvas, String label, float cx, float baselineY, Paint paint) {
        float baseGap;
        try {
            int digit = Integer.valueOf(label);
            Bitmap photo = this.photos.get(label);
            if (photo != null) {
                // The photo's top is baselineY - half + textOffset - digitQuarterHeight. This
                // cancels the offsets added in dispatchDraw and centres the photo on the key.
                // Integer division applies, so width 151 gives half 75.
                float halfSize = photo.getWidth() / 2;
                // The pressed key's photo is drawn at half alpha; all others are opaque.
                this.photoPaint.setAlpha(this.pressedKey != null && label.equals(this.pressedKey) ? 128 : 255);
                canvas.drawBitmap(photo, cx - halfSize, ((baselineY - halfSize) + this.textOffset) - this.digitQuarterHeight, this.photoPaint);
            }
            float digitY = baselineY;
            // Keys 0 and 1 have no letters below them, so their digit is moved down
            if (digit > 1) {
                baseGap = 0.0f;
            } else {
                baseGap = this.textOffset;
            }
            // Example: with textOffset 12, digit 5 keeps its baseline 12 above centre plus the
            // quarter height, while 0 and 1 sit 12 lower. Without letters textOffset stays 0, so
            // all digits share one baseline.
            canvas.drawText(label, cx, digitY + baseGap, this.digitPaint);
            if (this.showLetters && digit > 1) {
                // Digit 2 uses letters[0] and digit 9 uses letters[7].
                canvas.drawText(letters[digit - 2], cx, baselineY + this.letterBaseline, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the buffer and each photo bitmap, then drops the photos map, so photos is null
     * after detaching. An exception while recycling stops the loop, and the remaining photos are
     * dropped with the map without being recycled.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.bufferCanvas != null) {
            this.bufferCanvas.setBitmap(this.buffer);
            this.bufferCanvas = null;
        }
        if (this.buffer != null) {
            this.buffer.recycle();
            this.buffer = null;
        }
        int i = 0;
        while (i < 10) {
            try {
                String key = "" + i;
                if (this.photos.containsKey(key)) {
                    this.photos.get(key).recycle();
                    this.photos.remove(key);
                }
                i++;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        if (this.photos != null) {
            this.photos.clear();
            this.photos = null;
        }
    }
}
