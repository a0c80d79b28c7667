package com.ixmevex.animatedwidgets.activities.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;

/**
 * One tutorial page. The layout, drawable and animation ids come from the arguments, so they
 * survive when the fragment is recreated.
 */
public class TutorialFragment extends Fragment {

    protected Animation animation;
    protected ImageView widgetPreview, animationImage;
    protected int layoutId, animationId, imageDrawableId;
    /**
     * The delayed start posted by startAnimation; stopAnimation removes it if it has not run yet.
     */
    protected Runnable pendingStart;

    /**
     * Creates a new instance of the {@link TutorialFragment} class for the specified position
     * in the tutorial.
     *
     * @param layoutId            The layout of the UI.
     * @param animationDrawableId The drawable of the animation image.
     * @param animationId         The animation of the animation image.
     */
    public static TutorialFragment newInstance(final int layoutId, final int animationDrawableId, final int animationId) {
        final Bundle bundle = new Bundle();
        // These keys must match the ones read in onCreate and the ones written by
        // WelcomeFragment.newInstance.
        bundle.putInt("LayoutId", layoutId);
        bundle.putInt("AnimationImageDrawable", animationDrawableId);
        bundle.putInt("Animation", animationId);
        TutorialFragment fragment = new TutorialFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        TrackerHolder.getSafeAppTracker(this).sendScreenView("TutorialFragment");

        // The arguments exist only when the fragment was built through newInstance; without them
        // the reads below fail.
        final Bundle bundle = getArguments();
        this.layoutId = bundle.getInt("LayoutId");
        this.animationId = bundle.getInt("Animation");
        this.imageDrawableId = bundle.getInt("AnimationImageDrawable");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate tutorial layout.
        final View rootView = inflater.inflate(this.layoutId, container, false);

        this.animationImage = (ImageView) rootView.findViewById(R.id.animation_image);

        // A layout does not have to contain animation_image.
        if (this.animationImage != null) {
            // Set the drawable in the animation image view.
            this.animationImage.setImageResource(this.imageDrawableId);
        }

        // Load the animation from the resources.
        this.animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), this.animationId);

        // widget_preview is not checked for null, so every tutorial layout must contain it.
        this.widgetPreview = (ImageView) rootView.findViewById(R.id.widget_preview);
        this.widgetPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                startAnimation();
            }
        });

        return rootView;
    }

    /**
     * Runs the animation in the widget.
     */
    public void startAnimation() {
        // Needs onCreateView to have run with animation_image present. The image shows and
        // animates 1000 ms later, on the UI thread.
        this.animationImage.postDelayed(this.pendingStart = new Runnable() {
            public void run() {
                animationImage.setVisibility(View.VISIBLE);
                animationImage.startAnimation(animation);
            }
        }, 1000);
    }

    /**
     * Stops the running animation in the widget.
     */
    public void stopAnimation() {
        this.animationImage.removeCallbacks(this.pendingStart);
        this.animationImage.clearAnimation();
        this.animationImage.setVisibility(View.INVISIBLE);
    }

}
