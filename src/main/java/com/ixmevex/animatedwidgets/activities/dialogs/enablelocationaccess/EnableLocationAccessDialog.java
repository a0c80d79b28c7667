/*
 * Shown when location access is off for a weather widget. It lets the user open the system
 * location settings, open the widget's configuration screen for manual location, or close. The
 * widget id arrives as an extra and is reused on both paths. Returning from the settings screen
 * always asks the widget service to reload that widget's configuration and then closes the dialog.
 */
package com.ixmevex.animatedwidgets.activities.dialogs.enablelocationaccess;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherWidgetConfigurationActivity;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;

/**
 * This class represents the Enable Location Access Dialog. It lets the user enable the location
 * access in the settings or choose the location of the widget manually.
 */
public class EnableLocationAccessDialog extends FragmentActivity {

    private int widgetId;

    private Button enableLocationButton;
    private Button chooseButton;
    private Button cancelButton;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The settings screen is started with request code 1. Its result code is not checked, so
        // the reload is sent however the user leaves settings.
        if (requestCode == 1) {
            // Reload the widget configuration after returning from the location settings.
            Intent intent = new Intent(getApplicationContext(), TodayWeatherWidgetService.class);
            intent.setAction("OnReloadConfiguration");
            // Only this widget is reloaded. For example, widgetId 4 gives EXTRA_APPWIDGET_IDS {4}.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{this.widgetId});
            startService(intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackerHolder.getSafeAppTracker(this).sendScreenView("EnableLocationAccessDialog");

        // -1 when no widget id is sent. It is used as-is in both the reload intent and the
        // configuration intent.
        this.widgetId = getIntent().getIntExtra("widgetId", -1);

        // Must come before the findViewById calls below, which look up the buttons in this layout.
        setContentView(R.layout.dialog_location_provider_not_enabled);

        // enableLocationButton
        enableLocationButton = (Button) findViewById(R.id.enable_location_button);

        // chooseButton
        chooseButton = (Button) findViewById(R.id.choose_button);

        // cancelButton
        cancelButton = (Button) findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        enableLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Launched for a result so onActivityResult can reload the widget once the user
                // comes back.
                startActivityForResult(intent, 1);
            }
        });

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Start Configuration Activity

                final Intent configIntent = new Intent(getApplicationContext(), TodayWeatherWidgetConfigurationActivity.class);
                configIntent.setAction("NoLocationAccess");
                configIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                configIntent.setData(Uri.parse("content://widget/id/" + widgetId));
                configIntent.putExtra("widgetId", widgetId);

                configIntent.putExtra("updateWidgetSettings", false);
                configIntent.putExtra("StartedFromApplication", false);

                startActivity(configIntent);
                // The dialog ends at once, and the configuration screen reports nothing back here.
                finish();
            }
        });
    }
}
