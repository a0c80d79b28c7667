/*
 * Hosts the widget configuration screen. It reads the widget ID and two flags from its launch
 * intent or, after recreation, from saved state, and places a ConfigurationOptionsFragment built
 * from them. Two-pane mode is chosen when the inflated layout contains a detail container. In that
 * mode the fragment is tagged so that onUpdateChildFragment can find it and call refresh. Activity
 * results are passed on to a fragment tagged UpgradeFragment if one is attached.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.ActivityBase;
import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentUpdateListener;

public class TodayWeatherWidgetConfigurationActivity extends ActivityBase implements ChildFragmentUpdateListener {

    // Keys used to get data from the intent sent to the activity.
    protected static final String EXTRA_WIDGET_ID_KEY =
            "widgetId";
    /**
     * These key names are reused in onSaveInstanceState, so intent extras and saved state are read
     * back under the same names.
     */
    protected static final String EXTRA_STARTED_FROM_APPLICATION_KEY =
            "StartedFromApplication";
    protected static final String EXTRA_UPDATEWIDGETSETTINGS_KEY =
            "updateWidgetSettings";

    // Key used to save instance state.
    private static final String EXTRA_TWOPANE_KEY = "TwoPane";
    // Tag of the configuration fragment in the two pane layout.
    private static final String WIDGET_CONFIGURATION_TAG_CONSTANT =
            "TodayWeatherWidgetConfigurationFragment";
    // Prefix of the data uri that identifies the widget.
    protected static final String WIDGET_URI_PREFIX =
            "content://widget";

    // Widget ID, used to be able to identify the correct widget.
    private int widgetId;
    // Indicates if the activity has been started from the application
    private boolean startedFromApplication;
    // Indicates that the widget settings need to be updated.
    private boolean updateWidgetSettings;
    // Indicates if it is two pane layout.
    private boolean twoPane;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Forwards the result to the fragment tagged UpgradeFragment when it is attached; with no
        // such fragment only the base handling runs.
        Fragment myFragment = getSupportFragmentManager().findFragmentByTag("UpgradeFragment");
        if (myFragment != null) {
            myFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first, because the toolbar lookup and the two-pane check both search this
        // inflated layout.
        setContentView(R.layout.activity_today_weather_widget_configuration);
        Toolbar mainToolbarView = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(mainToolbarView);

        // On recreation the fragment manager restores the existing fragment, so only the four
        // values are read back and no new fragment is added.
        if (savedInstanceState != null) {
            // The fallback is the field's current value, 0, which equals INVALID_APPWIDGET_ID.
            widgetId = savedInstanceState.getInt(
                    EXTRA_WIDGET_ID_KEY, widgetId);
            startedFromApplication = savedInstanceState
                    .getBoolean(EXTRA_STARTED_FROM_APPLICATION_KEY);
            updateWidgetSettings = savedInstanceState
                    .getBoolean(EXTRA_UPDATEWIDGETSETTINGS_KEY);
            twoPane = savedInstanceState
                    .getBoolean(EXTRA_TWOPANE_KEY);
            if (startedFromApplication) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } else {
            Intent intent = getIntent();
            // A missing extra yields INVALID_APPWIDGET_ID.
            widgetId = intent
                    .getIntExtra(EXTRA_WIDGET_ID_KEY, AppWidgetManager.INVALID_APPWIDGET_ID);
            startedFromApplication = intent
                    .getBooleanExtra(
                            EXTRA_STARTED_FROM_APPLICATION_KEY,
                            false);
            updateWidgetSettings = intent
                    .getBooleanExtra(EXTRA_UPDATEWIDGETSETTINGS_KEY,
                            false);
            if (startedFromApplication) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // twoPane becomes true exactly when the inflated layout has the detail container;
            // otherwise it stays false.
            if (findViewById(R.id.configurations_detail_container) != null) {
                twoPane = true;
            }
            ConfigurationOptionsFragment todayWeatherWidgetConfigurationFragment =
                    ConfigurationOptionsFragment.newInstance(
                    widgetId, twoPane, startedFromApplication, updateWidgetSettings);

            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            // Only the two-pane placement is tagged, because onUpdateChildFragment looks the
            // fragment up by this tag.
            if (twoPane) {
                transaction.replace(R.id.configurations_container,
                        todayWeatherWidgetConfigurationFragment, WIDGET_CONFIGURATION_TAG_CONSTANT);
            } else {
                // The single-pane placement gets no tag, which works because onUpdateChildFragment
                // ignores this mode.
                transaction.replace(R.id.widget_configurations,
                        todayWeatherWidgetConfigurationFragment);
            }
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Lets a recreated activity keep the same widget, flags and pane mode without re-reading
        // the intent.
        outState.putInt(EXTRA_WIDGET_ID_KEY,
                widgetId);
        outState.putBoolean(EXTRA_STARTED_FROM_APPLICATION_KEY,
                startedFromApplication);
        outState.putBoolean(EXTRA_UPDATEWIDGETSETTINGS_KEY,
                updateWidgetSettings);
        outState.putBoolean(EXTRA_TWOPANE_KEY, twoPane);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUpdateChildFragment() {
        // Single pane refreshes nothing; two pane relies on the tagged fragment added in onCreate
        // still being attached.
        if (twoPane) {
            ConfigurationOptionsFragment fragment =
                    (ConfigurationOptionsFragment) getSupportFragmentManager()
                    .findFragmentByTag(WIDGET_CONFIGURATION_TAG_CONSTANT);
            fragment.refresh();
        }
    }
}
