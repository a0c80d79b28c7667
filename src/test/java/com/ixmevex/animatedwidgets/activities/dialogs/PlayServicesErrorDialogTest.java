/*
 * Checks one path through PlayServicesErrorDialog: with widget 5 and SERVICE_MISSING, pressing
 * start_resolution shows the could_not_start_resolution toast and leaves the dialog open.
 */
package com.ixmevex.animatedwidgets.activities.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.ixmevex.animatedwidgets.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The dialog a widget opens when Google Play services cannot find the location.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesErrorDialogTest {

    @Test
    public void anErrorWithoutResolutionSaysSoAndStaysOpen() {
        // An empty Intent is enough here, since buildActivity supplies the component. widgetId 5
        // is an arbitrary id.
        final Activity dialog = Robolectric.buildActivity(PlayServicesErrorDialog.class,
                new Intent().putExtra("widgetId", 5)
                        .putExtra("connectionResultErrorCode", ConnectionResult.SERVICE_MISSING)).setup().get();

        dialog.findViewById(R.id.start_resolution).performClick();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.could_not_start_resolution),
                ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the failed resolution, so the user can still act on it.
        assertFalse(dialog.isFinishing());
    }
}
