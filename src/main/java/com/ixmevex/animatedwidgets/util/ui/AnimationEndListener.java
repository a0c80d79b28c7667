/*
 * Callback with no arguments, fired when an animation sequence has finished.
 */
package com.ixmevex.animatedwidgets.util.ui;

public interface AnimationEndListener {
    void onAnimationEnd();
}
