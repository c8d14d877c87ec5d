package com.app.free.studio.libs;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Moves a view out of (or into) sight and then tells the listener. Directions: 0 is left for
 * slides, up for pushes and a turn to the right for flips; 1 is the other way. Fades and zooms
 * have one direction.
 */
public class ViewAnimator {
    /**
     * In ms.
     */
    private static final int DEFAULT_DURATION = 500;

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    private AnimationEndListener listener;

    public void setAnimationEndListener(AnimationEndListener listener) {
        this.listener = listener;
    }

    public void fadeIn(View view, int duration, int direction) {
        play(duration, ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
    }

    public void fadeOut(View view, int duration, int direction) {
        play(duration, ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
    }

    /** Shrinks the view to its centre while it fades. */
    public void zoomOut(View view, int duration, int direction) {
        play(duration, ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f), ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
    }

    public void slideOut(View view, int duration, int direction) {
        // A full width, so the view leaves sight; a width of 0 before layout moves nothing.
        float distance = direction == 0 ? -view.getWidth() : view.getWidth();
        play(duration, ObjectAnimator.ofFloat(view, "translationX", 0f, distance));
    }

    /** Pushes the view off the top (0) or the bottom (1) while it fades. */
    public void pushOut(View view, int duration, int direction) {
        float distance = direction == 0 ? -view.getHeight() : view.getHeight();
        play(duration, ObjectAnimator.ofFloat(view, "translationY", 0f, distance), ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
    }

    /** Turns the view about its vertical axis until it stands edge-on. */
    public void flipOut(View view, int duration, int direction) {
        // 90 degrees leaves the view edge-on.
        play(duration, ObjectAnimator.ofFloat(view, "rotationY", 0f, direction == 0 ? 90f : -90f));
    }

    /** Closes like an old television: flat to a line, then the line to a point. */
    public void shrink(View view) {
        AnimatorSet set = new AnimatorSet();
        // scaleY stops at 0.01 so the line stays visible before it narrows to a point.
        set.playSequentially(ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.01f), ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f));
        // The set's duration applies to each part, so the two steps take 250 ms each and 500 ms in
        // all.
        set.setDuration(DEFAULT_DURATION / 2);
        start(set);
    }

    /** Blows the view up to three times its size while it fades. */
    public void explode(View view) {
        play(DEFAULT_DURATION, ObjectAnimator.ofFloat(view, "scaleX", 1f, 3f), ObjectAnimator.ofFloat(view, "scaleY", 1f, 3f),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
    }

    /**
     * All animators run together with the same duration.
     */
    private void play(int duration, Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        start(set);
    }

    private void start(AnimatorSet set) {
        // The listener is read when the animation ends, so one set after start is still told.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        set.start();
    }
}
