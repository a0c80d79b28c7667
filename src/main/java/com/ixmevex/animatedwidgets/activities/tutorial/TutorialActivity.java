/*
 * Sets up the tutorial screen: a pager whose adapter supplies the panels, and a listener that, on
 * each page change, stops the animation at the remembered index, starts it at the new index and
 * then remembers the new index.
 */
package com.ixmevex.animatedwidgets.activities.tutorial;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.ActivityBase;

/**
 * Hosts the tutorial panels in a pager. The animation of the panel that is left is stopped and
 * the one of the selected panel is started.
 */
public final class TutorialActivity extends ActivityBase {

    /**
     * Index of the panel whose animation the listener last started. It starts at 0, the pager's
     * first page, so the first page change stops the animation of page 0.
     */
    private int currentPosition;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.tutorial_pager);
        final TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // The order matters: stop the old panel, start the new one, and only then record
                // the index. Writing currentPosition first would make the next change stop the
                // wrong panel.
                adapter.stopAnimation(currentPosition, viewPager.getId());
                adapter.startAnimation(position, viewPager.getId());
                currentPosition = position;
            }
        });
    }
}
