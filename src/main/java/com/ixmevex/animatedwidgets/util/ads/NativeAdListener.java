/*
 * Callbacks for a native ad load, reporting success or the error.
 */
package com.ixmevex.animatedwidgets.util.ads;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

public interface NativeAdListener {

    void onAdLoaded(NativeAd ad);

    void onError(NativeAd ad, AdError adError);
}
