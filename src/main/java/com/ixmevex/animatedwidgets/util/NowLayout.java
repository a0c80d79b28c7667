package com.ixmevex.animatedwidgets.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ixmevex.animatedwidgets.R;

import java.util.ArrayList;

/**
 * Vertical layout that animates its visible children sliding up, one after the other.
 */
public class NowLayout extends LinearLayout implements
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public NowLayout(final Context context) {
        super(context);
        setup();
    }

    /**
     * Constructor.
     *
     * @param context The context.
     * @param attrs   The attributes.
     */
    public NowLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Runs from every constructor. The global layout listener fires once children have screen
     * positions, which the entrance animation needs.
     */
    private void setup() {
        setOrientation(LinearLayout.VERTICAL);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    // Animates a list of views one after the other
    private void animateViews(final ArrayList<View> views) {
        // Views alternate between slide_up_right and slide_up_left, starting with right, and start
        // 400 ms apart, so the third view starts at 800 ms. Only the first view gets a fixed 800
        // ms duration; the rest keep the duration from the resource.
        boolean left = false;
        int count = 0;

        // Iterate over the views adding an animation to each one.
        for (View view : views) {
            if (!left) {
                Animation animation = AnimationUtils.loadAnimation(getContext(),
                        R.anim.slide_up_right);
                animation.setStartOffset(count);
                if (count == 0) {
                    animation.setDuration(800);
                }
                view.startAnimation(animation);
            } else {
                Animation animation = AnimationUtils.loadAnimation(getContext(),
                        R.anim.slide_up_left);
                animation.setStartOffset(count);
                view.startAnimation(animation);
            }

            // Add a pause between each view.
            count += 400;

            // Toggle the animation.
            left = !left;
        }
    }

    /**
     * The listener removes itself first, so later layout passes never hide or re-animate children.
     */
    @Override
    public void onGlobalLayout() {

        // Only animate on the first layout pass.
        ViewTreeObserver observer = getViewTreeObserver();
        //noinspection deprecation
        observer.removeGlobalOnLayoutListener(this);

        // Get the height of the screen.
        int height = getContext().getResources().getDisplayMetrics().heightPixels;

        int count = getChildCount();

        ArrayList<View> animatableViews = new ArrayList<View>();

        // Set them to be invisible.
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            int[] coordinates = new int[2];
            child.getLocationOnScreen(coordinates);

            // Stop looking once a view lies well below the screen.
            if (coordinates[1] > height + 300) {
                // The scan stops at the first child whose top is more than 300 px below the screen
                // bottom. That child and every later one are left as they are, even if visible.
                break;
            }

            // Only iterate over visible.
            if (child.getVisibility() == View.VISIBLE) {
                // INVISIBLE keeps the child's space, so the layout does not shift while the
                // animations start.
                child.setVisibility(View.INVISIBLE);
                animatableViews.add(child);
            }
        }

        // Animate the list.
        animateViews(animatableViews);
    }
}
