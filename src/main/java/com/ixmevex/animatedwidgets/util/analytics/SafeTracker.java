package com.ixmevex.animatedwidgets.util.analytics;

import android.content.Context;

/**
 * Wraps a tracker making it failure safe.
 *
 * Errors during track operations do
 * not bubble up.
 */
final class SafeTracker implements AppTracker {

    /**
     * Null when the analytics tracker could not be created; every call then does nothing.
     */
    private AppTracker delegate;

    /**
     * Constructor
     *
     * @param context The context of the application.
     * @param trackingCode The tracking code that the tracker should use.
     */
    SafeTracker(final Context context, final String trackingCode) {
        // A failure here is swallowed so TrackerHolder still gets a usable object that simply
        // tracks nothing.
        try{
            delegate = new GoogleAnalyticsTracker(context, trackingCode);
        } catch(Exception e){
            delegate = null;
        }
    }

    /**
     * Track a service action.
     *
     * @param componentName The name of the component.
     * @param actionName    The name of the action.
     */
    @Override
    public final void sendActionService(final String componentName, final String actionName){
        // The null check and the catch make tracking best effort: an Exception from the delegate
        // never reaches the caller.
        try{
            if(delegate != null){
                delegate.sendActionService(componentName, actionName);
            }
        } catch(Exception e){
        }
    }

    /**
     * Track an UI action.
     *
     * @param componentName The name of the component.
     * @param actionName    The name of the action.
     */
    @Override
    public final void sendActionUi(final String componentName, final String actionName){
        try{
            if(delegate != null){
                delegate.sendActionUi(componentName, actionName);
            }
        } catch(Exception e){
        }
    }

    /**
     * Sets and send the screen name.
     *
     * @param screenName The name of the screen.
     */
    @Override
    public final void sendScreenView(final String screenName) {
        try{
            if(delegate != null){
                delegate.sendScreenView(screenName);
            }
        } catch(Exception e){
        }
    }
}
