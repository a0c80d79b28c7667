/*
 * Hosts SearchLocationFragment and tells it whether the screen was opened from a widget. The
 * presence of a "widgetId" extra decides this, and its value is passed on. The fragment is added
 * only on a first create; after recreation the FragmentManager restores it, so adding it again
 * would stack a duplicate.
 */
package com.ixmevex.animatedwidgets.activities.app.search;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ixmevex.animatedwidgets.R;

/**
 * Activity used to search for locations; it hosts {@link SearchLocationFragment}.
 */
public class SearchLocationsActivity extends AppCompatActivity {

    private int widgetId;
    private boolean startedFromWidget;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);

        Intent intent = getIntent();
        // The presence of the extra decides startedFromWidget, not its value: an extra holding
        // INVALID_APPWIDGET_ID still counts as started from a widget.
        if (intent.hasExtra("widgetId")) {
            widgetId = intent.getIntExtra("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            startedFromWidget = true;
        } else {
            startedFromWidget = false;
            widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        }

        if (savedInstanceState == null) {
            final String tag = "SearchLocationFragmentTag";
            final Fragment searchLocationFragment = SearchLocationFragment.newInstance(startedFromWidget, widgetId);
            final FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Replace with a tag so the container holds this one fragment and it can be found
            // again by tag.
            transaction.replace(R.id.search_location_frame, searchLocationFragment, tag);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }
}
