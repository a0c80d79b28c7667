/*
 * Tracks one gesture in screen coordinates. Once the finger moves past the touch slop and
 * canDismiss allows it, the gesture becomes a swipe that drags and fades the view, and lifting the
 * finger decides between sliding the view out and sliding it back. The gesture state lives in
 * downX and swiping, which every down resets.
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a single view be swiped away horizontally. A swipe farther than half the view's width
 * slides it out and calls {@link DismissCallback#onDismiss(View, Object)}; a shorter one slides it
 * back. Taps are left to the view's own click handling.
 */
public class SwipeToDismissTouchListener implements View.OnTouchListener {

    private final View view;
    private final Object token;
    private final DismissCallback callback;
    /**
     * The distance in pixels a finger must move before a drag counts as a swipe.
     */
    private final int slop;
    private final long animationTime;
    private float downX;
    private boolean swiping;

    public SwipeToDismissTouchListener(View view, Object token, DismissCallback callback) {
        this.view = view;
        this.token = token;
        this.callback = callback;
        this.slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        this.animationTime = view.getContext().getResources()
                .getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw (screen) coordinates do not move with the view's translation.
                downX = event.getRawX();
                swiping = false;
                // Returning false leaves the down to the view, so a tap still clicks.
                return false;

            case MotionEvent.ACTION_MOVE: {
                float deltaX = event.getRawX() - downX;
                // canDismiss is asked on every move past the slop until a swipe starts, so a
                // refusal holds only while it keeps refusing.
                if (!swiping && Math.abs(deltaX) > slop && callback.canDismiss(token)) {
                    swiping = true;
                    // Stops a scrolling parent from taking over the rest of the gesture.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    // The view must not take the swipe for a press or a click.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    view.setTranslationX(deltaX);
                    // Alpha falls linearly to 0 at a drag of the full width: a width of 400 and a
                    // delta of 100 give 0.75. The max(1, ...) avoids dividing by zero before
                    // layout.
                    view.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / Math.max(1, view.getWidth())));
                    return true;
                }
                // Small moves before a swipe starts stay with the view.
                return false;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A gesture that never became a swipe is left to the view.
                if (!swiping) {
                    return false;
                }
                swiping = false;
                float deltaX = event.getRawX() - downX;
                // A cancel always slides the view back. The half width uses integer division, so a
                // width of 401 needs a drag beyond 200 pixels.
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(deltaX) > view.getWidth() / 2;
                if (dismiss) {
                    view.animate()
                            .translationX(deltaX > 0 ? view.getWidth() : -view.getWidth())
                            .alpha(0)
                            .setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The listener is cleared first, so later animations on this
                                    // view, such as a slide back, cannot call onDismiss again.
                                    view.animate().setListener(null);
                                    callback.onDismiss(view, token);
                                    // Translation and alpha are restored only after the callback,
                                    // so the view can be shown again in place.
                                    view.setTranslationX(0);
                                    view.setAlpha(1f);
                                }
                            });
                } else {
                    view.animate().translationX(0).alpha(1f).setDuration(animationTime)
                            .setListener(null);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Told whether the view may be swiped away, and when it has been.
     */
    public interface DismissCallback {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }
}
