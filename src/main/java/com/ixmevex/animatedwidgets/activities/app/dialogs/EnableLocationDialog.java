/*
 * Dialog shown when location access is off, offering three buttons: open the system location
 * settings, search for a location by hand, or cancel. Both actions start their activity through
 * the target fragment, so that fragment's onActivityResult receives the result under the matching
 * request code. A target fragment must therefore be set before the dialog is shown. Every button
 * dismisses the dialog after acting, and a screen view is reported on creation.
 */
package com.ixmevex.animatedwidgets.activities.app.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.app.search.SearchLocationsActivity;
import com.ixmevex.animatedwidgets.activities.common.ActivityRequestCode;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;

/**
 * Represents the dialog to inform the user that the location access is not enabled.
 */
public final class EnableLocationDialog extends DialogFragment {

    private Button enableLocationButton;
    private Button chooseButton;
    private Button cancelButton;

    public static EnableLocationDialog newInstance() {
        return new EnableLocationDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate, so the screen view is also sent again whenever the dialog is
        // recreated.
        TrackerHolder.getSafeAppTracker(this).sendScreenView("AppEnableLocationAccessDialog");
        // Must come before the dialog is built, since the style applies when the dialog is
        // created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogBase);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_location_provider_not_enabled, container, false);

        enableLocationButton = (Button) view.findViewById(R.id.enable_location_button);
        chooseButton = (Button) view.findViewById(R.id.choose_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);

        enableLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This request code lets the target tell a return from the settings screen apart
                // from a return from location search.
                getTargetFragment().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        ActivityRequestCode.ENABLE_LOCATION_ACCESS_CODE.toValue());
                dismiss();
            }
        });

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is used only to build the explicit intent; the launch
                // itself goes through the target fragment.
                Intent intent = new Intent(getActivity().getApplicationContext(), SearchLocationsActivity.class);
                getTargetFragment().startActivityForResult(intent, ActivityRequestCode.APP_SEARCH_LOCATION.toValue());
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses, so the target fragment receives no result.
                dismiss();
            }
        });
        return view;
    }
}
