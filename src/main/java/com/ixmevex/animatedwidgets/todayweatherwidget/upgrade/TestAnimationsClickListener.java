/*
 * Handles taps on the test area: it marks a widget reload as pending, starts a TestAnimationsTask
 * that records test permission in the settings, and notifies the host activity, which must
 * implement ChildFragmentUpdateListener.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.upgrade;

import android.view.View;

import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentUpdateListener;

final class TestAnimationsClickListener implements View.OnClickListener {
    final UpgradeFragment fragment;
    TestAnimationsClickListener(
            UpgradeFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // onPause reads this flag to send the widget service a reload request, then clears it.
        this.fragment.animationsReloadPending = true;
        new UpgradeTasks.TestAnimationsTask(
                this.fragment.applicationSettings,
                this.fragment)
                .execute();
        ((ChildFragmentUpdateListener)this.fragment.getActivity()).onUpdateChildFragment();
    }
}
