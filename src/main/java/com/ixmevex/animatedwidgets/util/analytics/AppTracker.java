package com.ixmevex.animatedwidgets.util.analytics;

/**
 * Analytics entry points used across the app; TrackerHolder hands out a SafeTracker, so exceptions
 * raised while tracking do not reach callers.
 */
public interface AppTracker {
    /**
     * Sets and send the screen name.
     *
     * @param screenName The name of the screen.
     */
    void sendScreenView(String screenName);

    /**
     * Track an UI action.
     *
     * @param componentName The name of the component.
     * @param actionName    The name of the action.
     */
    public void sendActionUi(String componentName, String actionName);

    /**
     * Track a service action.
     *
     * @param componentName The name of the component.
     * @param actionName    The name of the action.
     */
    public void sendActionService(String componentName, String actionName);
}
