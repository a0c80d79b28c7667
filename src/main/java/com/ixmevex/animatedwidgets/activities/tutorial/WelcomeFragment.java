package com.ixmevex.animatedwidgets.activities.tutorial;

import android.os.Bundle;

import com.ixmevex.animatedwidgets.R;

/**
 * Defines the welcoming screen of the tutorial.
 */
public final class WelcomeFragment extends TutorialFragment {

    /**
     * Creates a new instance of the class.
     *
     * @return The new instance.
     */
    public static WelcomeFragment newInstance() {
        final Bundle bundle = new Bundle();
        bundle.putInt("LayoutId", R.layout.fragment_tutorial_welcome);
        bundle.putInt("AnimationImageDrawable", R.drawable.few_clouds);
        bundle.putInt("Animation", R.anim.in_tutorial);
        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs the animation when the fragment resumes and is visible.
     */
    @Override
    public void onResume() {
        // isVisible needs the fragment added, its view attached and not hidden. This lets the
        // welcome page animate on resume without a tap.
        super.onResume();

        if (isVisible()) {
            startAnimation();
        }
    }

}
