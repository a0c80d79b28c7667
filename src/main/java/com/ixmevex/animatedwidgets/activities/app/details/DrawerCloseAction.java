/*
 * Runs a drawer menu choice after the drawer closes. It first clears the fragment's pending
 * action, so the drawer listener cannot run it twice. Then it offers the item to the fragment, and
 * passes it to the host activity only if the fragment returns false and is still added.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.view.MenuItem;

import com.ixmevex.animatedwidgets.util.async.Action;

final class DrawerCloseAction implements Action{

    final DrawerNavigationListener listener;
    final MenuItem item;

    DrawerCloseAction(final DrawerNavigationListener listener, final MenuItem item){
        this.listener = listener;
        this.item = item;
    }

    @Override
    public void execute() {
        final WeatherDetailsFragment fragment = listener.fragment;
        fragment.pendingDrawerAction = null;
        final boolean wasHandled = fragment.onOptionsItemSelected(item);
        if(!wasHandled) {
            if (fragment.isAdded()) {
                fragment.getActivity().onOptionsItemSelected(item);
            }
        }
    }
}
