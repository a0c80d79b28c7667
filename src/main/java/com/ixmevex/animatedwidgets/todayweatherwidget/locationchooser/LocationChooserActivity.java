/*
 * Hosts the location chooser. It sets up the toolbar with an up arrow, reads the target widget id
 * from the launching intent and, on first creation only, places a LocationChooserFragment for that
 * id into the container. It implements ChildFragmentUpdateListener because the fragment casts its
 * activity to that type whenever it marks the widget for update.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.ActivityBase;
import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentUpdateListener;

public class LocationChooserActivity extends ActivityBase
        implements ChildFragmentUpdateListener {
    /**
     * Id of the widget being configured, passed on unchanged to the fragment.
     */
    private int widgetId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_choose_location);

        this.setSupportActionBar((Toolbar) this.findViewById(R.id.main_toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A missing extra falls back to INVALID_APPWIDGET_ID.
        widgetId = getIntent().getIntExtra("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        // Skipped on recreation because the fragment manager restores the existing fragment
        // itself; adding another would stack a duplicate.
        if (savedInstanceState == null) {
            // The id travels in the fragment's arguments, so the fragment can read it back when
            // the framework recreates it.
            LocationChooserFragment fragment =
                    LocationChooserFragment.newInstance(widgetId);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.choose_location, fragment,
                    "LocationChooserFragment");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes to the parent activity declared for this one and finishes
                // this screen.
                NavUtils.navigateUpFromSameTask(this);
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onUpdateChildFragment() {
        // Nothing to do in this activity.
    }
}
