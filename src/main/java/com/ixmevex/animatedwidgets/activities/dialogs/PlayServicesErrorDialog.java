/*
 * Lets the user respond to a Google Play services connection error for one weather widget: start
 * the error's resolution, open the widget's configuration screen in manual location mode, or
 * close. The widget id and the error details arrive as extras. When a resolution succeeds, the
 * widget service is asked to reload that widget's configuration. The dialog closes after any
 * result of the resolution.
 */
package com.ixmevex.animatedwidgets.activities.dialogs;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherWidgetConfigurationActivity;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;

/**
 * This class represents the Play Services error Dialog. It lets the user start the resolution of a
 * Google Play services connection error or choose the location of the widget manually.
 */
public class PlayServicesErrorDialog extends FragmentActivity {

    private int connectionResultErrorCode;
    private PendingIntent connectionResultPendingIntent;
    private int widgetId;

    private Button startResolutionButton;
    private Button chooseButton;
    private Button cancelButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the one used by startResolutionForResult, is handled. The dialog
        // finishes whatever the result code is, but the widget reload is sent only on RESULT_OK.
        if( requestCode == 1){
            switch (resultCode) {
                case RESULT_OK:
                    Intent intent = new Intent(getApplicationContext(), TodayWeatherWidgetService.class);
                    intent.setAction("OnReloadConfiguration");
                    // Holds just this widget. For example, widgetId 7 gives EXTRA_APPWIDGET_IDS
                    // {7}, and a missing extra gives {-1}.
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{this.widgetId});
                    startService(intent);
                    break;
                default:
                    break;
            }
            finish();
        }
        // Still called so FragmentActivity can deliver results meant for its fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackerHolder.getSafeAppTracker(this).sendScreenView("PlayServicesErrorDialog");

        // -1 when the caller sent no widget id. That value then goes unchanged into both the
        // reload intent and the configuration intent.
        this.widgetId = getIntent().getIntExtra("widgetId", -1);

        this.connectionResultErrorCode = getIntent().getIntExtra("connectionResultErrorCode", -1);
        if (getIntent().hasExtra("connectionResultPendingIntent")) {
            try {
                this.connectionResultPendingIntent = getIntent().getParcelableExtra("connectionResultPendingIntent");
            }
            catch (Exception e){
            }
        }

        setContentView(R.layout.dialog_play_services_error);

        //cancelButton
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //connectResolution
        startResolutionButton = (Button) findViewById(R.id.start_resolution);
        startResolutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on each tap from the stored code and PendingIntent. Without the
                // PendingIntent, hasResolution is false and only a toast is shown.
                ConnectionResult connectionResult = new ConnectionResult(connectionResultErrorCode, connectionResultPendingIntent);
                if (!connectionResult.hasResolution()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.could_not_start_resolution), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        connectionResult.startResolutionForResult(PlayServicesErrorDialog.this, 1);
                    } catch (IntentSender.SendIntentException e) {
                        Toast.makeText(getApplicationContext(), "Could not start the resolution", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        //chooseButton
        chooseButton = (Button) findViewById(R.id.choose_button);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // The dialog closes right after starting the configuration screen, so nothing
                // comes back here from it.
                finish();
            }
        });

    }
}
