package com.ixmevex.animatedwidgets.util.animation;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;

/**
 * Utilities for working with Android animations.
 */
public final class AnimatorUtils {

    /**
     * Inflates and starts an animation.
     *
     * @param resourceId    The resource id of the animation.
     * @param object        The object to animate.
     * @param context       The context.
     */
    public static void startAnimator(final int resourceId, final Object object, final Context context){
        // Get animators' specification.
        AnimatorSet animators = (AnimatorSet) AnimatorInflater.loadAnimator(context, resourceId);

        // Target the widgets that are going to be animated.
        animators.setTarget(object);

        // Play the animations.
        animators.start();
    }
}
