/*
 * A support-library SearchView subclass that adds no behavior of its own.
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.support.v7.widget.SearchView;

public class AppSearchView extends SearchView {

    protected AppSearchView() {
        super(null);
    }
}
