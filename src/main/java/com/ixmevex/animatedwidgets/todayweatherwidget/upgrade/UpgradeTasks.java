/*
 * Background tasks that write a purchase or test flag to the settings off the main thread, then
 * update the fragment's views on the main thread. Both hold the settings and the fragment through
 * weak references, so a task that outlives the screen does not keep it alive. Each checks that the
 * references are still set and skips its work when they are cleared. On completion both set
 * animationsReloadPending, so the fragment's next onPause asks the widget service to reload.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.upgrade;

import android.os.AsyncTask;
import android.view.View;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.util.animation.AnimatorUtils;
import com.ixmevex.animatedwidgets.util.assertions.MessageAssertions;

import java.lang.ref.WeakReference;

final class UpgradeTasks {

    //region BoughtAnimationsTask
    static final class BoughtAnimationsTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<SettingsAggregate> settingsRef;
        private final WeakReference<UpgradeFragment> fragmentRef;

        BoughtAnimationsTask(SettingsAggregate applicationSettingsAggregate,
                             UpgradeFragment upgradeFragment){
            // Null arguments are rejected here, so a later null from get() can only mean the
            // object was collected.
            MessageAssertions.assertNotNull(applicationSettingsAggregate, "applicationSettingsAggregate");
            MessageAssertions.assertNotNull(upgradeFragment, "upgradeFragment");

            this.settingsRef = new WeakReference<>(applicationSettingsAggregate);
            this.fragmentRef = new WeakReference<>(upgradeFragment);
        }

        @Override
        public Void doInBackground(Void... params) {
            if(this.settingsRef.get() != null) {
                // The settings write runs on the background thread, keeping it off the UI thread.
                this.settingsRef.get().setUserBoughtAnimationsState();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(this.fragmentRef.get() != null){
                UpgradeFragment upgradeFragment = this.fragmentRef.get();
                upgradeFragment.animationsReloadPending = true;
                // If the message was hidden, this triggers the layout's CHANGE_APPEARING
                // transition, whose listener in onCreateView then plays the zoom.
                upgradeFragment.upgradeMessage.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }
    }
    //endregion

    //region TestAnimationsTask
    static final class TestAnimationsTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<SettingsAggregate> settingsRef;
        private final WeakReference<UpgradeFragment> fragmentRef;

        TestAnimationsTask(SettingsAggregate applicationSettingsAggregate,
                           UpgradeFragment upgradeFragment){
            MessageAssertions.assertNotNull(applicationSettingsAggregate, "applicationSettingsAggregate");
            MessageAssertions.assertNotNull(upgradeFragment, "upgradeFragment");

            this.settingsRef = new WeakReference<>(applicationSettingsAggregate);
            this.fragmentRef = new WeakReference<>(upgradeFragment);
        }

        @Override
        public Void doInBackground(Void... params) {
            if(this.settingsRef.get() != null) {
                // This records that the user may try the animations, and the widget picks it up on
                // the reload requested from onPause.
                this.settingsRef.get().setAllowUserToTestAnimations();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(this.fragmentRef.get() != null){
                UpgradeFragment upgradeFragment = this.fragmentRef.get();
                upgradeFragment.animationsReloadPending = true;
                // On the first tap, revealing the hidden message lets the transition listener zoom
                // it. On later taps the message is already visible and no transition fires, so the
                // zoom is started directly.
                if(upgradeFragment.testAnimationsMessage.getVisibility() == View.GONE){
                    upgradeFragment.testAnimationsMessage.setVisibility(View.VISIBLE);
                } else {
                    AnimatorUtils.startAnimator(
                            R.animator.zoom_out,
                            upgradeFragment.testAnimationsMessage,
                            upgradeFragment.context);
                }
            }
            super.onPostExecute(result);
        }
    }
    //endregion
}
