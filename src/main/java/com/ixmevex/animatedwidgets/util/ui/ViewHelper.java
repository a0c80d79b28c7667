/*
 * Stateless helpers that work with a view's layout and drawing state; each call stands alone.
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.ixmevex.animatedwidgets.util.async.Action;

/**
 * View helpers: visibility inside a scroll view, running work once a view is measured, and
 * setting a background on every API level.
 */
public final class ViewHelper {

    /**
     * Tells whether any part of the view is inside the visible area of the scroll view.
     */
    public boolean isViewVisibleInsideScrollView(final View view, final ScrollView scrollView) {
        final Rect scrollBounds = new Rect();
        // getLocalVisibleRect then overwrites this rect with the view's visible part and returns
        // false when no part of the view is visible.
        scrollView.getHitRect(scrollBounds);
        return view.getLocalVisibleRect(scrollBounds);
    }

    /**
     * Runs the action at once when the view is laid out, otherwise after its next layout pass.
     */
    public void executeAfterTheViewIsMeasured(final View view, final Action action) {
        // A view with no pending layout and a non-zero size is taken as measured.
        if (!view.isLayoutRequested() && view.getWidth() > 0 && view.getHeight() > 0) {
            action.execute();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before the action runs, so the action runs once even if
                // more layout passes follow.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.execute();
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void setBackground(final View view, final Drawable drawable) {
        // setBackground exists from API 16; older devices take the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
