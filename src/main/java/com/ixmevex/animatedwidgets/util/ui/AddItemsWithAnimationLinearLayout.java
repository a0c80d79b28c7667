/*
 * LinearLayout that replays a staggered entrance for its children after every layout pass, each
 * child rising from below while fading in. It swallows touches until the last child's animation
 * has had time to finish.
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public class AddItemsWithAnimationLinearLayout extends LinearLayout {
    /**
     * Turned on by the runnable posted for the last child; nothing turns it off again, so later
     * replays leave touch enabled.
     */
    private boolean touchEnabled = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While false, every event is reported as handled without reaching any child.
        return !touchEnabled || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Cancelling first makes each layout pass restart the children instead of stacking new
        // animations on running ones.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().cancel();
        }

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.setTranslationY(getHeight() - 300);
            childView.setAlpha(0.0f);
            // Child i starts i*300 ms after the others begin and runs for 500 ms. With three
            // children the last one ends at 2*300+500 = 1100 ms, the same delay posted below.
            childView.animate()
                    .alpha(1.0f)
                    .translationY(0.0f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(500L)
                    .setStartDelay(i * 300);
            final int finalI = i;
            // With no children this loop never runs, so no runnable is posted and touches stay
            // blocked.
            if(i==(getChildCount()-1)){
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        touchEnabled = true;
                    }
                }, finalI*300 + 500);
            }
        }
    }

    protected AddItemsWithAnimationLinearLayout() {
        super(null);
    }
}
