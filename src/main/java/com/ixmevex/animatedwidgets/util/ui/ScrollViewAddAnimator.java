/*
 * Animates the insertion of a view into a scroll view's content container. The views below it are
 * first offset upward by the added view's height plus margins and slide back down to open a gap.
 * Then the added view slides in from the right while fading in. animate() makes the view visible
 * and hands a single setup action to ViewHelper; that action does all the geometry work and chains
 * the gap animation and the slide-in through AnimationEndListener callbacks. Instances come from
 * ScrollViewAnimations, since the constructor is package-private.
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.util.Validators.Validation;
import com.ixmevex.animatedwidgets.util.async.Action;

import java.util.ArrayList;
import java.util.Collection;

public final class ScrollViewAddAnimator {
    final ScrollView scrollView;
    /**
     * The scroll view's first child; its direct children are the rows that get shifted, and the
     * cast fails if that child is not a ViewGroup.
     */
    final ViewGroup container;
    /**
     * Supplies the deferred-execution hook and the visibility test that decides which rows animate
     * and which jump.
     */
    final ViewHelper layoutHelper;
    final View addedView;
    private final Context context;
    /**
     * Optional and package-private, with no setter in this class; when non-null it is called once
     * the slide-in ends.
     */
    AnimationEndListener endListener;

    /**
     * Requires a scroll view with at least one child and an added view whose id findViewById can
     * locate inside it. A failed check throws IllegalArgumentException before any field is set.
     */
    ScrollViewAddAnimator(
            @NonNull final ScrollView scrollView,
            @NonNull final View addedView,
            @NonNull final ViewHelper layoutHelper,
            @NonNull final Context context){
        Validation.validateNotNull(scrollView);
        Validation.validateNotNull(layoutHelper);
        Validation.validateIsTrue(scrollView.getChildCount() > 0);
        Validation.validateIsTrue(scrollView
                .findViewById(addedView.getId()) != null);
        Validation.validateNotNull(addedView);
        Validation.validateNotNull(context);
        this.context = context;

        this.scrollView = scrollView;
        this.container = (ViewGroup)scrollView.getChildAt(0);
        this.layoutHelper = layoutHelper;
        this.addedView = addedView;
    }

    /**
     * Vertical space the added view takes up: a measured height of 200 with top and bottom margins
     * of 8 gives 216. The layout params must be MarginLayoutParams or the cast throws, and the
     * value means something only after the view has been measured.
     */
    final int getHeightWithMargins() {
        final ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) this.addedView.getLayoutParams();
        return params.bottomMargin
                + params.topMargin
                + this.addedView.getMeasuredHeight();
    }

    /**
     * Returns at once; the visible work happens later, in the setup action and the animation
     * callbacks.
     */
    public final void animate(){
        this.addedView.setVisibility(View.VISIBLE);

        // Reads the measured height and the container width, which is why it is handed to
        // executeAfterTheViewIsMeasured instead of running here.
        final Action setupMeasuredLayoutHierarchy = new Action() {
            @Override
            public final void execute() {
                // Hide the added view off-screen to the right and pull the views
                // below it up, so they can slide back down to make room for it.
                ScrollViewAddAnimator.this.addedView.animate().cancel();
                ScrollViewAddAnimator.this.addedView.setVisibility(View.VISIBLE);
                // Adding the container width to the current offset puts the view one full
                // container width to the right of its resting place.
                ScrollViewAddAnimator.this.addedView.setTranslationX(
                        ScrollViewAddAnimator.this.container.getWidth()
                                + ScrollViewAddAnimator.this.addedView.getTranslationX());
                // Starts fully transparent so the slide-in also fades it to opaque.
                ScrollViewAddAnimator.this.addedView.setAlpha(0.0f);

                // Second stage: runs at once when nothing lies below the added view, otherwise
                // after the gap animation ends.
                final AnimationEndListener gapOpenedListener =
                        new AnimationEndListener() {
                            @Override
                            public final void onAnimationEnd() {
                                // The duration is read from the object_enter_screen_duration
                                // integer resource each time the slide-in starts.
                                final int animationDuration = ScrollViewAddAnimator.this
                                        .context
                                        .getResources()
                                        .getInteger(R.integer.object_enter_screen_duration);

                                ScrollViewAddAnimator.this.addedView
                                        .animate()
                                        .translationX(0)
                                        .alpha(1.0f)
                                        .setDuration(animationDuration)
                                        .setInterpolator(new LinearOutSlowInInterpolator())
                                        .setListener(new Animator.AnimatorListener() {

                                            @Override
                                            public final void onAnimationEnd(Animator animation) {
                                                // Called only on a normal end; the cancel callback
                                                // is empty, so a cancelled slide-in never notifies
                                                // endListener.
                                                if (ScrollViewAddAnimator.this.endListener != null) {
                                                    ScrollViewAddAnimator.this.endListener.onAnimationEnd();
                                                }
                                            }

                                            @Override
                                            public final void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public final void onAnimationRepeat(Animator animation) {

                                            }

                                            @Override
                                            public final void onAnimationStart(Animator animation) {

                                            }
                                        });

                            }
                        };

                // Index among the container's direct children; the last index means nothing lies
                // below.
                final int addedViewIndex = ScrollViewAddAnimator.this
                        .container
                        .indexOfChild(ScrollViewAddAnimator.this.addedView);
                if(addedViewIndex != ScrollViewAddAnimator.this
                        .container.getChildCount() - 1){
                    // Example: an added view at index 1 of 4 children with height 216 moves
                    // children 2 and 3 from translationY 0 to -216.
                    final int heightWithMargins = getHeightWithMargins();
                    for (int i = addedViewIndex + 1;
                         i < ScrollViewAddAnimator.this.container.getChildCount();
                         i++) {
                        final View viewBelow =
                                ScrollViewAddAnimator.this.container.getChildAt(i);
                        viewBelow.setTranslationY(
                                -heightWithMargins + viewBelow.getTranslationY());
                    }
                }

                // Null exactly when the added view is the last child, which selects the direct
                // path below.
                final View nextView;
                if(addedViewIndex == ScrollViewAddAnimator.this
                        .container.getChildCount() - 1){
                    nextView = null;
                } else {
                    nextView = ScrollViewAddAnimator.this
                            .container.getChildAt(addedViewIndex + 1);
                }

                if (nextView == null) {
                    // No rows to move, so the slide-in starts immediately.
                    gapOpenedListener.onAnimationEnd();
                } else if(addedViewIndex != ScrollViewAddAnimator.this
                        .container.getChildCount() - 1){
                    // All row moves share one 350 ms duration and start together; the set's end
                    // starts the slide-in.
                    final AnimatorSet set = new AnimatorSet();

                    set.addListener(new Animator.AnimatorListener() {

                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            if (gapOpenedListener != null) {
                                gapOpenedListener.onAnimationEnd();
                            }
                        }

                        @Override
                        public final void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public final void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public final void onAnimationStart(Animator animation) {

                        }
                    });
                    set.setDuration(350);
                    final Collection<Animator> items =
                            new ArrayList<>();
                    // Each row below gets back exactly the offset removed above, returning it to
                    // its earlier translation.
                    for (int i = ScrollViewAddAnimator.this
                            .container.getChildCount() - 1;
                         i > addedViewIndex;
                         i--) {
                        final View viewToTranslate =
                                ScrollViewAddAnimator.this
                                        .container.getChildAt(i);
                        // Only rows that the helper reports as visible in the scroll view are
                        // animated; the rest are set back at once without an animator.
                        if (ScrollViewAddAnimator.this.layoutHelper
                                .isViewVisibleInsideScrollView(
                                        viewToTranslate,
                                        ScrollViewAddAnimator
                                                .this.scrollView)){
                            // Animates from the current offset to the current offset plus the
                            // height, for example from -216 to 0.
                            final Animator translateAnimator = ObjectAnimator.ofFloat(
                                    viewToTranslate,
                                    "translationY",
                                    viewToTranslate.getTranslationY() + getHeightWithMargins());
                            translateAnimator.setInterpolator(new FastOutSlowInInterpolator());
                            items.add(translateAnimator);
                        } else {
                            viewToTranslate.setTranslationY(
                                    viewToTranslate.getTranslationY()
                                            + ScrollViewAddAnimator.this
                                            .getHeightWithMargins());
                        }
                    }
                    set.playTogether(items);
                    set.start();
                }
            }
        };
        // The added view is the one passed to the helper, since its measured height drives every
        // offset in the action.
        ScrollViewAddAnimator.this
                .layoutHelper.executeAfterTheViewIsMeasured(
                        this.addedView,
                        setupMeasuredLayoutHierarchy);
    }
}
