/*
 * Fragment base for code that reports back after the fragment may have left its activity: a check
 * that it is still added, a generic error toast, and the activity's application context.
 */
package com.ixmevex.animatedwidgets.common.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ixmevex.animatedwidgets.R;

/**
 * Base of the fragments that background tasks report to.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Tells whether the fragment is still added to its activity.
     */
    public boolean isAttachedToParent() {
        return isAdded() && getActivity() != null;
    }

    /**
     * Shows a generic error message.
     */
    public void showGenericError() {
        Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Gets the application context of the activity the fragment is attached to.
     */
    public Context getApplicationContext() {
        // Reaches through getActivity() with no check, so callers must first confirm
        // isAttachedToParent(); a detached fragment has no activity.
        return getActivity().getApplicationContext();
    }
}
