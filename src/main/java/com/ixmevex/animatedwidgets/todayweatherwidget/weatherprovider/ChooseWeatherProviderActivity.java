/*
 * Hosts the screen for picking a widget's weather provider. onCreate installs the toolbar as
 * action bar with an up arrow and reads the widget id and two flags from the starting intent. It
 * hands these values to a new WeatherProviderFragment placed in the choose_weather_provider
 * container, and onOptionsItemSelected turns the up arrow into navigation to the parent activity.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.ActivityBase;
import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentUpdateListener;

public class ChooseWeatherProviderActivity extends ActivityBase implements ChildFragmentUpdateListener {

    /**
     * Id of the widget being configured, from the "widgetId" extra; it stays
     * AppWidgetManager.INVALID_APPWIDGET_ID when the extra is absent.
     */
    private int widgetId;
    /**
     * From the "StartedFromApplication" extra, false when absent; like the other two fields it is
     * only passed on to the fragment.
     */
    private boolean startedFromApplication;
    private boolean updateWidgetSettings;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_choose_weather_provider);
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.main_toolbar);
        this.setSupportActionBar(toolbar);

        // The action bar exists here because the toolbar was installed just above; the arrow this
        // enables is reported as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intentThatStartedActivity = this.getIntent();
        this.widgetId = intentThatStartedActivity.getIntExtra(
                "widgetId",
                AppWidgetManager.INVALID_APPWIDGET_ID);
        this.startedFromApplication = intentThatStartedActivity.getBooleanExtra(
                "StartedFromApplication", false);

        this.updateWidgetSettings = intentThatStartedActivity.getBooleanExtra(
                "updateWidgetSettings", false);

        if (savedInstanceState == null) {
            // During initial setup, plug in the details fragment.
            final WeatherProviderFragment weatherProviderFragment =
                    WeatherProviderFragment.newInstance(
                            this.widgetId,
                            this.startedFromApplication,
                            this.updateWidgetSettings);
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace leaves only this fragment in the container; the transaction is applied
            // asynchronously after commit.
            fragmentTransaction.replace(R.id.choose_weather_provider, weatherProviderFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        } // else the fragment is automatically restored by the FragmentManager
    }

    @Override
    public void onUpdateChildFragment() {

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            // The toolbar's up arrow: NavUtils goes to the parent activity declared in the
            // manifest and the event counts as handled; every other item goes to ActivityBase.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }
}
