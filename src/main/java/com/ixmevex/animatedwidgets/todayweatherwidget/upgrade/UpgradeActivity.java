/*
 * Hosts the upgrade screen. It sets up the toolbar with an up arrow and adds one UpgradeFragment
 * under the tag "UpgradeFragment" on first creation. Every activity result is forwarded to the
 * fragment found by that tag, so its billing helper can process the purchase response. The
 * child-update callback does nothing here.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.ActivityBase;
import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentUpdateListener;

public class UpgradeActivity extends ActivityBase implements ChildFragmentUpdateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_animations);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation savedInstanceState is non-null and the fragment manager restores the
        // existing fragment, so a new one is created only on first launch.
        if (savedInstanceState == null) {
            UpgradeFragment fragment = UpgradeFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The tag must match the lookup in onActivityResult; with a different tag, purchase
            // results would never reach the billing helper.
            transaction.replace(R.id.enable_animations, fragment, "UpgradeFragment");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }

    @Override
    public void onUpdateChildFragment() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigates to the parent activity declared for this one and returns true to
                // mark the item as consumed.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("UpgradeFragment");
        // No fragment is found if it was never added, and the result is then ignored.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
