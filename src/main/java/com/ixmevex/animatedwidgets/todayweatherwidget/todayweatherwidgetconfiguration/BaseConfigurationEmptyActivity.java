/*
 * Entry point for adding a home-screen widget. onCreate reads the widget ID from the launching
 * intent and cancels if the ID is invalid. Otherwise it creates settings for that ID and records
 * the subclass's widget type in them. It then starts TodayWeatherWidgetService to set the widget
 * up and opens TodayWeatherWidgetConfigurationActivity in a fresh task. This activity shows no UI
 * of its own, and subclasses only pick the widget type.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;

public abstract class BaseConfigurationEmptyActivity extends FragmentActivity {

    /**
     * Only created in onCreate for a valid ID; setupWidget writes the widget type into it, so it
     * must exist first.
     */
    protected WidgetSettings widgetSettings;
    protected int appWidgetId;

    protected abstract WidgetType getWidgetType();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle intentExtras = getIntent().getExtras();
        // With no extras at all, appWidgetId keeps its default of 0, which equals
        // INVALID_APPWIDGET_ID, so the check below still cancels.
        if (intentExtras != null) {
            appWidgetId = intentExtras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetId);
            setResult(RESULT_CANCELED, resultValue);
            finish();
            return;
        }

        widgetSettings = WidgetSettingsFactory.create(
                getApplicationContext(), appWidgetId);
        // Order matters: settings must exist before setupWidget writes the type, and the service
        // is started before the configuration screen opens.
        setupWidget();
        startConfiguration();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);
        // Runs once the configuration screen opened by startConfiguration covers this activity, so
        // the host receives OK for the widget ID and this activity closes.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    protected void setupWidget() {
        TrackerHolder.getSafeAppTracker(this).sendActionUi(
                "BaseConfigurationEmptyActivity",
                "New Widget: " + getWidgetType().toString());
        widgetSettings.setWidgetType(getWidgetType());

        //Prepare service intent to be sent to the TodayWeatherWidgetService
        Intent serviceIntent = new Intent(getApplicationContext(),
                TodayWeatherWidgetService.class);

        // The service takes an ID array; here it always holds just this widget.
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        serviceIntent.putExtra("widgetType", getWidgetType().toString());
        serviceIntent.setAction("SetupWidget");
        startService(serviceIntent);
    }

    public void startConfiguration() {
        Intent configurationStartIntent = new Intent(getApplicationContext(),
                TodayWeatherWidgetConfigurationActivity.class);
        configurationStartIntent
                .setAction("NoLocationAccess");
        configurationStartIntent
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Uri data = Uri.parse(TodayWeatherWidgetConfigurationActivity.WIDGET_URI_PREFIX
                + "/id/" + appWidgetId);
        configurationStartIntent.setData(data);
        configurationStartIntent.putExtra(TodayWeatherWidgetConfigurationActivity.EXTRA_WIDGET_ID_KEY, appWidgetId);
        // The configuration activity reads both as false, so it shows no Up button.
        configurationStartIntent.putExtra(TodayWeatherWidgetConfigurationActivity.EXTRA_STARTED_FROM_APPLICATION_KEY, false);
        configurationStartIntent
                .putExtra(
                        TodayWeatherWidgetConfigurationActivity.EXTRA_UPDATEWIDGETSETTINGS_KEY,
                        false);

        startActivity(configurationStartIntent);
    }
}
