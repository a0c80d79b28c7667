/*
 * Gives the user three choices after a Google Play services connection error: start the error's
 * resolution, pick a location with a caller-supplied activity, or cancel. The error code and an
 * optional PendingIntent arrive as extras and are rebuilt into a ConnectionResult on each tap of
 * the resolution button. A RESULT_OK from either launched activity ends the dialog with RESULT_OK.
 * Cancelling returns RESULT_CANCELED, and any other result leaves the dialog open.
 */
package com.ixmevex.animatedwidgets.activities.dialogs;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.ActivityRequestCode;
import com.ixmevex.animatedwidgets.activities.common.IntentKey;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;

/**
 * This class represents the Application Play Services error Dialog. It lets the user start the
 * resolution of a Google Play services connection error or choose a location manually.
 */
public class AppPlayServicesErrorDialog extends FragmentActivity {

    private int connectionResultErrorCode;
    private PendingIntent connectionResultPendingIntent;
    private Intent chooseLocationIntent;

    private Button startResolutionButton;
    private Button chooseButton;
    private Button cancelButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so a success from the resolution (request 1) ends the dialog
        // the same way as one from the location search. The empty Intent tells the caller only
        // that one of them succeeded.
        switch (resultCode) {
            case RESULT_OK:
                this.setResult(RESULT_OK, new Intent());
                finish();
                break;
            default:
                break;
        }
        // Called after the handling so FragmentActivity can still deliver results meant for its
        // fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackerHolder.getSafeAppTracker(this).sendScreenView("AppPlayServicesErrorDialog");

        // -1 when the extra is missing. If the PendingIntent is missing too, the rebuilt
        // ConnectionResult has no resolution.
        this.connectionResultErrorCode = getIntent().getIntExtra("connectionResultErrorCode", -1);
        if (getIntent().hasExtra("connectionResultPendingIntent")) {
            this.connectionResultPendingIntent = getIntent().getParcelableExtra("connectionResultPendingIntent");
        }
        // The choose-location Intent is required, so onCreate fails before any layout is set when
        // the caller leaves it out.
        if (!getIntent().hasExtra(IntentKey.CHOOSE_LOCATION_INTENT.toValue())) {
            throw new IllegalArgumentException("The choose location pending intent is null.");
        }
        this.chooseLocationIntent = getIntent().getParcelableExtra(IntentKey.CHOOSE_LOCATION_INTENT.toValue());

        setContentView(R.layout.dialog_play_services_error);

        //cancelButton
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        //connectResolution
        startResolutionButton = (Button) findViewById(R.id.start_resolution);
        startResolutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectionResult connectionResult = new ConnectionResult(connectionResultErrorCode, connectionResultPendingIntent);
                // Without a PendingIntent there is nothing to launch, so the user only sees a
                // toast and the dialog stays open.
                if (!connectionResult.hasResolution()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.could_not_start_resolution), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // The outcome comes back to onActivityResult with request code 1.
                        connectionResult.startResolutionForResult(AppPlayServicesErrorDialog.this, 1);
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
                startActivityForResult(chooseLocationIntent, ActivityRequestCode.APP_SEARCH_LOCATION.toValue());
            }
        });
    }
}
