/*
 * Starts every visible child of the scroll view's single content group below its place and fully
 * transparent, then slides and fades the children in, each start delay 100 ms longer than the one
 * before. A listener on the last animated child reports the end through AnimationEndListener; with
 * no visible child the report comes at once. Call setOnAnimationDoneEvent before
 * animateChildViews, or the end goes unreported.
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

/**
 * Slides the visible children of a ScrollView's content up from below, one after the other, and
 * reports once when the last one has arrived.
 */
public final class ChildViewsAnimation {
    private static final long DURATION = 400L;
    private static final long DELAY_BETWEEN_CHILDREN = 100L;

    private final ScrollView scrollView;
    private final float startOffset;
    private AnimationEndListener animationDoneListener;

    /**
     * The constructor is package-private, so ChildViewsAnimationFactory supplies the start offset.
     */
    ChildViewsAnimation(final ScrollView scrollView, final float startOffset) {
        this.scrollView = scrollView;
        this.startOffset = startOffset;
    }

    public void setOnAnimationDoneEvent(final AnimationEndListener listener) {
        this.animationDoneListener = listener;
    }

    public void animateChildViews() {
        // A ScrollView holds one child, and it must be a ViewGroup or the cast fails.
        final ViewGroup container = (ViewGroup) scrollView.getChildAt(0);
        View lastChild = null;
        int shown = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            final View child = container.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            // The listener is dropped first, so cancelling an earlier run reports nothing.
            child.animate().setListener(null).cancel();
            child.setTranslationY(startOffset);
            child.setAlpha(0.0f);
            // Delays count only visible children: with three shown, they start at 0, 100 and 200
            // ms, and the last ends at 600 ms.
            child.animate()
                    .translationY(0.0f)
                    .alpha(1.0f)
                    .setDuration(DURATION)
                    .setStartDelay(shown * DELAY_BETWEEN_CHILDREN)
                    .setInterpolator(new DecelerateInterpolator());
            lastChild = child;
            shown++;
        }

        if (lastChild == null) {
            notifyDone();
        } else {
            // Only the last child's end is reported, since it starts last and every child runs for
            // the same duration.
            lastChild.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    notifyDone();
                }
            });
        }
    }

    private void notifyDone() {
        if (animationDoneListener != null) {
            animationDoneListener.onAnimationEnd();
        }
    }
}
