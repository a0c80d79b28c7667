package com.ixmevex.animatedwidgets.activities.tutorial;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ixmevex.animatedwidgets.R;

/**
 * The pager adapter of the tutorial panels.
 */
public final class TutorialPagerAdapter extends SavedStateFragmentPagerAdapter {

    /**
     * A second reference to the same manager, because the base class keeps its own field private;
     * it is used to look up pages by tag.
     */
    private FragmentManager fragmentManager;
    private Context context;

    /**
     * Initializes an instance of this class.
     *
     * @param fm      The fragment manager.
     * @param context The context
     */
    public TutorialPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
    }

    /**
     * Gets the total number of the tutorial panels.
     *
     * @return The total number of the panels.
     */
    @Override
    public final int getCount() {
        // This must equal the number of cases in getItem and getPageTitle (0 to 6); any higher
        // position throws.
        return 7;
    }

    /**
     * Gets the {@link TutorialFragment} for the specified position.
     *
     * @param position The position of the panel.
     * @return The {@link TutorialFragment} for this position.
     */
    @Override
    public final Fragment getItem(final int position) {
        // Every call builds a new fragment; the base adapter caches it and restores any saved
        // state.
        switch (position) {
            case 0:
                // Position 0 is the only page whose animation starts by itself, in onResume.
                return WelcomeFragment.newInstance();
            case 1:
                return TutorialFragment.newInstance(R.layout.fragment_tutorial_introduction, R.drawable.windy, R.anim.in_tutorial);
            case 2:
                return TutorialFragment.newInstance(R.layout.fragment_tutorial_how_to_add, R.drawable.tutorial_how_to_add, R.anim.in_tutorial_zoom);
            case 3:
                return TutorialFragment.newInstance(R.layout.fragment_tutorial_configuration, R.drawable.tutorial_config, R.anim.in_tutorial_zoom);
            case 4:
                return TutorialFragment.newInstance(R.layout.fragment_tutorial_how_to_resize, R.drawable.sun, R.anim.in_tutorial);
            case 5:
                return TutorialFragment.newInstance(R.layout.fragment_tutorial_hot_spots, R.drawable.tutorial_hot_spots, R.anim.in_tutorial_stop);
            case 6:
                return TutorialFragment.newInstance(R.layout.fragment_tutorial_feedback, R.drawable.few_clouds, R.anim.in_tutorial);
            default:
                throw new IllegalArgumentException("The tutorial panel is invalid:" + position);
        }
    }

    /**
     * Gets the page title for this position.
     *
     * @param position The position of the tutorial panel.
     * @return The title of the tutorial panel.
     */
    @Override
    public final CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.welcome);
            case 1:
                return context.getString(R.string.introduction);
            case 2:
                return context.getString(R.string.how_to_add);
            case 3:
                return context.getString(R.string.configuration_tutorial_title);
            case 4:
                return context.getString(R.string.resize);
            case 5:
                return context.getString(R.string.hot_spots);
            case 6:
                return context.getString(R.string.feedback_tutorial_title);
            default:
                throw new IllegalArgumentException("The tutorial panel is invalid:" + position);
        }
    }

    /**
     * Starts the animation for the {@link TutorialFragment} at the specified position.
     *
     * @param position The position of the fragment in the pager adapter.
     * @param viewId   The id of the view that holds the fragments.
     */
    public final void startAnimation(final int position, int viewId) {
        // viewId must be the id of the container the pages were added to, or the tag does not
        // match and nothing happens. A page that is not currently added is not found either. The
        // cast holds because every page is a TutorialFragment.
        final Fragment fragment = this.fragmentManager.findFragmentByTag(getFragmentTag(position, viewId));
        if (fragment == null) {
            //The fragment is not found.
        } else {
            final TutorialFragment tutorialFragment = (TutorialFragment) fragment;
            tutorialFragment.startAnimation();
        }
    }

    /**
     * Stops the animation for the {@link TutorialFragment} at the specified position.
     *
     * @param position The position of the fragment in the pager adapter.
     * @param viewId   The id of the view that holds the fragments.
     */
    public final void stopAnimation(final int position, int viewId) {
        // Does nothing when the page is not added, for example after the pager has destroyed it.
        final Fragment fragment = this.fragmentManager.findFragmentByTag(getFragmentTag(position, viewId));
        if (fragment != null) {
            final TutorialFragment tutorialFragment = (TutorialFragment) fragment;
            tutorialFragment.stopAnimation();
        }
    }
}
