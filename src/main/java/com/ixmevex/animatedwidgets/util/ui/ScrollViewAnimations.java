/*
 * Builds an unstarted ScrollViewAddAnimator for a scroll view and the view to add, with a new
 * ViewHelper; the caller runs it with animate().
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ScrollView;

public final class ScrollViewAnimations {

    public static ScrollViewAddAnimator
    createAddViewInScrollViewFromRightToLeftAnimation(
            @NonNull final ScrollView scrollView,
            @NonNull final View addedView,
            @NonNull final Context context){

        final ViewHelper layoutHelper = new ViewHelper();
        // The constructor throws IllegalArgumentException if the scroll view is empty or cannot
        // find the added view by id.
        return new ScrollViewAddAnimator(
                    scrollView,
                    addedView,
                    layoutHelper,
                    context);
    }
}
