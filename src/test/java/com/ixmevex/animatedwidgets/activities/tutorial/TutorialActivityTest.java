/*
 * Robolectric tests for TutorialActivity's ViewPager. Each page is a fragment tagged from the
 * pager id and its position, and animationImage() finds a page's R.id.animation_image through that
 * tag. After each action, waitASecond() runs the main looper for 1100 ms, and visibility shows
 * whether a page's animation is running. The second test recreates the activity and counts the
 * restored page fragments by their tag prefix.
 */
package com.ixmevex.animatedwidgets.activities.tutorial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixmevex.animatedwidgets.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /**
     * Assigned by the first test before animationImage() uses it, together with pager.
     */
    private TutorialActivity activity;
    private ViewPager pager;

    /**
     * For position 2 the tag is "animated:widgets:id:" + the pager id + "position:2". Only the
     * shown page and its neighbours have fragments, so other positions give null here and the call
     * throws.
     */
    private View animationImage(final int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("animated:widgets:id:" + pager.getId() + "position:" + position)
                .getView().findViewById(R.id.animation_image);
    }

    /**
     * A little over a second of simulated time, so tasks posted with a one-second delay have run.
     */
    private static void waitASecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void sevenTitledPagesAnimateWhenShownOrTapped() {
        activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.tutorial_pager);

        final String[] titles = {"Welcome", "Introduction", "How to add a widget", "Configuration",
                "How to resize", "Hot spots", "Feedback"};
        // The adapter has exactly the seven titles listed above, in that order.
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
        }

        // The welcome page animates by itself once resumed.
        waitASecond();
        assertEquals(View.VISIBLE, animationImage(0).getVisibility());

        // Selecting a page stops the one left and starts the selected one.
        pager.setCurrentItem(1, false);
        waitASecond();
        // Page 0 stops, so its image becomes invisible.
        assertEquals(View.INVISIBLE, animationImage(0).getVisibility());
        assertEquals(View.VISIBLE, animationImage(1).getVisibility());

        // A tap on a page's widget preview starts its animation.
        assertEquals(View.INVISIBLE, animationImage(2).getVisibility());
        ((View) animationImage(2).getParent()).findViewById(R.id.widget_preview).performClick();
        // Page 2 exists without being selected because it is the neighbour of page 1.
        waitASecond();
        assertEquals(View.VISIBLE, animationImage(2).getVisibility());
    }

    @Test
    public void aRecreatedTutorialKeepsOnePagePerPosition() {
        final ActivityController<TutorialActivity> controller =
                Robolectric.buildActivity(TutorialActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.tutorial_pager)).setCurrentItem(1, false);
        // recreate() destroys and rebuilds the activity, and the fragment manager restores the
        // pages from saved state.
        controller.recreate();

        // The page shown and its two neighbours, each once.
        int pages = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // Only tagged page fragments are counted; other or untagged fragments are skipped.
            if (fragment.getTag() != null && fragment.getTag().startsWith("animated:widgets:")) {
                pages++;
            }
        }
        assertEquals(3, pages);
    }
}
