// Stand-in for Facebook Audience Network (the served SDK fails verification under Robolectric; no ad server here): the ad media view, empty.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {

    public MediaView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows nothing, unlike the SDK, which displays the ad's media.
     */
    public void setNativeAd(final NativeAd nativeAd) {
    }
}
