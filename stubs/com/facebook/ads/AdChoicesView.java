// Stand-in for Facebook Audience Network (the served SDK fails verification under Robolectric; no ad server here): the ad-choices icon view, empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {

    /**
     * Ignores nativeAd and expandable and shows no icon, unlike the SDK.
     */
    public AdChoicesView(final Context context, final NativeAd nativeAd, final boolean expandable) {
        super(context);
    }
}
