/*
 * Hosts the place search screen: it sets the layout and, on a fresh start only, puts one search
 * fragment into its frame with a fade transition.
 */
package com.ixmevex.animatedwidgets.activities.dialogs.searchplace;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ixmevex.animatedwidgets.R;

/**
 * Activity without backStack for finding a place.
 */
public class SearchPlaceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_place);

        // This is skipped when state is restored, because the fragment manager re-adds the saved
        // fragment itself and replacing it again would create a second instance.
        if (savedInstanceState == null) {
            final SearchPlaceFragment searchPlaceFragment = SearchPlaceFragment.newInstance();
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.search_place_frame, searchPlaceFragment,
                    "SearchPlaceFragmentTag");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }
}
