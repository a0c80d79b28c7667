/*
 * Hosts the appearance settings screen for one widget. It reads the widget id from the launching
 * intent and makes the toolbar the action bar with an Up arrow. On first creation it places a
 * UiSettingsFragment for that id in the ui_settings container. The Up button returns to the parent
 * screen, and the child-fragment update callback is accepted but does nothing.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.uisettings;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.ActivityBase;
import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentUpdateListener;

public class UiSettingsActivity extends ActivityBase
        implements ChildFragmentUpdateListener {

    /**
     * Id of the widget being edited; read once in onCreate and handed on through the fragment's
     * arguments.
     */
    private int widgetId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ui_settings);
        final Toolbar toolbar = (Toolbar)findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar supportActionBar =  getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        // A missing extra yields INVALID_APPWIDGET_ID, which is passed on to the fragment
        // unchanged.
        this.widgetId = this.getIntent().getIntExtra("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);

        // Check savedInstanceState to see if the layout has been loaded before.
        if (savedInstanceState == null) {
            // After recreation the fragment manager restores the earlier fragment itself, so
            // creating one here as well would stack a second instance.
            final UiSettingsFragment fragment = UiSettingsFragment.newInstance(this.widgetId);

            final FragmentTransaction transaction =
                    getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.ui_settings, fragment);
            // Fades the fragment in; the transaction takes effect asynchronously after commit.
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean wasHandled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                // Any other item goes to the superclass, whose result decides whether the event
                // counts as handled.
                wasHandled = super.onOptionsItemSelected(item);
        }
        return wasHandled;
    }

    @Override
    public void onUpdateChildFragment() {
        // Nothing to do.
    }
}
