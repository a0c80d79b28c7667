/*
 * Hosts one WeatherDetailsFragment and configures it from the launching intent's "widgetId" extra.
 * On first creation it decides whether it was opened from a widget and adds the fragment under a
 * fixed tag. When the activity later receives a new intent carrying "StartedFromWidget", it finds
 * that tagged fragment and re-initializes it in place instead of adding another.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.ActivityBase;

public class WeatherDetailsActivity extends ActivityBase {

    private boolean isFromWidget;
    private int widgetId;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_details);

        final Intent intent = getIntent();
        // The presence of the extra, not its value, sets isFromWidget, so an explicit id of 0
        // still counts as coming from a widget.
        if (intent.hasExtra("widgetId")) {
            widgetId = intent.getIntExtra("widgetId", 0);
            isFromWidget = true;
        } else {
            isFromWidget = false;
            widgetId = 0;
        }

        // A null bundle means first creation; after a configuration change the fragment manager
        // restores the fragment itself, so adding it again would stack a duplicate.
        if(savedInstanceState == null){
            final WeatherDetailsFragment fragment = WeatherDetailsFragment.newInstance(isFromWidget, widgetId);
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The tag is how onNewIntent finds this same fragment later.
            transaction.replace(R.id.weather_details, fragment,WEATHER_DETAILS_FRAGMENT_TAG);

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if(intent.hasExtra("StartedFromWidget")){

            final boolean isStartedFromWidget = intent.getBooleanExtra("StartedFromWidget", false);
            // Falls back to 0 when the intent carries the flag but no id.
            final int widgetId = intent.getIntExtra("widgetId", 0);
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final WeatherDetailsFragment fragment = (WeatherDetailsFragment) fragmentManager.findFragmentByTag(WEATHER_DETAILS_FRAGMENT_TAG);

            // The third argument is true only on this path.
            fragment.initialize(widgetId, isStartedFromWidget, true);
        }
    }

    private static final String WEATHER_DETAILS_FRAGMENT_TAG = "WeatherDetailsFragmentTag";
}
