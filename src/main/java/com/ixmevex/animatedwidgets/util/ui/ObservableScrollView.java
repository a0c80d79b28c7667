/*
 * ScrollView that passes every scroll-offset change on to at most one ScrollViewListener, after
 * the base class has handled the change.
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A simple implementation of a ScrollView that allows for observation
 * of the scrolling changed state.
 */
public class ObservableScrollView extends ScrollView {

	/**
	 * Holds a single listener: setting a new one replaces the old, and setting null stops
	 * forwarding.
	 */
	private ScrollViewListener scrollViewListener = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

    public ObservableScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// The listener receives this view together with the new and the previous scroll offsets.
		if(scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}
}
