// Stand-in for Facebook Audience Network (the served SDK fails verification under Robolectric; no ad server here): ad callbacks.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
