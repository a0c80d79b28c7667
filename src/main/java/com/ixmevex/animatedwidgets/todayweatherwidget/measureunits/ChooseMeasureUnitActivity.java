package com.ixmevex.animatedwidgets.todayweatherwidget.measureunits;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.ActivityBase;
import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentUpdateListener;

/**
 * Activity used for choosing the measure units.
 */
public class ChooseMeasureUnitActivity extends ActivityBase
        implements ChildFragmentUpdateListener {

    /**
     * {@inheritDoc}
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_measure_unit);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //the intent provides the widget id.
        Intent intent = getIntent();
        // The widget id falls back to INVALID_APPWIDGET_ID when the intent has no "widgetId" extra.
        // The three keys read here are the same keys the fragment stores in its arguments and
        // reads back.
        final int appWidgetId = intent.getIntExtra(
                "widgetId",
                AppWidgetManager.INVALID_APPWIDGET_ID);
        final boolean startedFromApplication = intent.getBooleanExtra("StartedFromApplication", false);
        final boolean updateWidgetSettings = intent.getBooleanExtra("updateWidgetSettings", false);


        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so adding another would show two.
        if (savedInstanceState == null) {
            final ChooseMeasureUnitFragment fragment =
                    ChooseMeasureUnitFragment.newInstance(appWidgetId, startedFromApplication, updateWidgetSettings);
            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.choose_measure_unit, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param item
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean success = true;

        switch (item.getItemId()) {

            // action with ID action_home
            case android.R.id.home:

                // Up navigation goes to the parent activity declared for this one, within the same
                // task.
                NavUtils.navigateUpFromSameTask(this);
                break;

            default:

                // Items not handled here go to the base class, and its result reports whether the
                // item was consumed.
                success = super.onOptionsItemSelected(item);
                break;

        }

        return success;
    }

    @Override
    public void onUpdateChildFragment() {
       //Intentionally left blank. The Activity doesn't need to update
        //any of its child fragments.
    }
}
