/*
 * Creates a ChildViewsAnimation for a ScrollView's children, taking the distance from the display
 * height in pixels that the given context's resources report.
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.content.Context;
import android.widget.ScrollView;

public final class ChildViewsAnimationFactory {

    /**
     * The children start one screen height below their place.
     */
    public static ChildViewsAnimation createShowChildViewsFromBottomAnimation(
            final Context context, final ScrollView scrollView) {
        return new ChildViewsAnimation(scrollView,
                context.getResources().getDisplayMetrics().heightPixels);
    }
}
