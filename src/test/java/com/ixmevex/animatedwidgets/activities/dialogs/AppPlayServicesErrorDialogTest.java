/*
 * Tests AppPlayServicesErrorDialog. start() opens it with ConnectionResult.SERVICE_MISSING and a
 * SearchLocationsActivity intent under "ChoseLocationPendingIntent". One test uses all three
 * buttons: start_resolution only shows a toast, choose_button runs the search and passes its
 * result on, and cancel_button finishes with RESULT_CANCELED.
 */
package com.ixmevex.animatedwidgets.activities.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.app.search.SearchLocationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppPlayServicesErrorDialogTest {

    /**
     * Both extras are read by the dialog under these exact keys. SERVICE_MISSING is an error code
     * that the test expects to have no resolution.
     */
    private static AppPlayServicesErrorDialog start() {
        final Intent chooseLocation = new Intent(RuntimeEnvironment.getApplication(), SearchLocationsActivity.class);
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppPlayServicesErrorDialog.class)
                .putExtra("connectionResultErrorCode", ConnectionResult.SERVICE_MISSING)
                .putExtra("ChoseLocationPendingIntent", chooseLocation);
        return Robolectric.buildActivity(AppPlayServicesErrorDialog.class, intent).setup().get();
    }

    @Test
    public void withoutResolutionTheUserChoosesALocationOrCancels() {
        final AppPlayServicesErrorDialog dialog = start();
        dialog.findViewById(R.id.start_resolution).performClick();
        // With no resolution available, the dialog shows the could_not_start_resolution toast.
        assertEquals(dialog.getString(R.string.could_not_start_resolution), ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.choose_button).performClick();
        // Choosing launches the intent passed in the extra, started for a result.
        final ShadowActivity.IntentForResult search = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(SearchLocationsActivity.class.getName(), search.intent.getComponent().getClassName());
        // Delivers RESULT_OK back from the search. The dialog then finishes and reports RESULT_OK
        // itself.
        shadowOf(dialog).receiveResult(search.intent, Activity.RESULT_OK, new Intent());
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // A second dialog is needed because the first one has already finished.
        final AppPlayServicesErrorDialog cancelled = start();
        cancelled.findViewById(R.id.cancel_button).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
