/*
 * Receives an ObservableScrollView's new and previous scroll offsets on each change.
 */
package com.ixmevex.animatedwidgets.util.ui;

public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
