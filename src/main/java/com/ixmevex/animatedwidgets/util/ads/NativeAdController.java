/*
 * Wraps one Facebook ads NativeAd per controller. loadAd first looks in the given Cache under the
 * controller's requestId and replays a cached ad to the listener. Otherwise it creates an ad for
 * the placement, registers an AdListener and starts the request. A successful load goes to the
 * NativeAdListener and is then cached for cacheSeconds, and errors and clicks are tracked under a
 * label built from the placement id. destroy drops the cache entry and destroys the current ad;
 * the package-visible fields are shared with the anonymous AdListener.
 */
package com.ixmevex.animatedwidgets.util.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.ixmevex.animatedwidgets.util.cache.Cache;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Loads one native ad per instance and caches it under a random requestId. Only repeated loadAd
 * calls on the same controller can hit the cache.
 */
public final class NativeAdController {
    /**
     * Lifetime of the cache entry in seconds, passed to cache.put.
     */
    final int cacheSeconds;
    final Context context;
    final NativeAdListener listener;
    /**
     * The current ad: loadAd replaces it, and the AdListener compares each result against it.
     */
    NativeAd nativeAd;
    final String placementId;
    final String requestId;
    Cache<Object> cache;

    public NativeAdController(final Context context,
                              final String adPlacementId,
                              Cache<Object> cache,
                              final NativeAdListener listener,
                              int cacheSeconds) {
        // All checks run before any field is set, so a failed check leaves no half-built
        // controller.
        Validation.validateNotNull(listener);
        Validation.validateNotNull(context);
        Validation.validateNotNullOrEmpty(adPlacementId);
        Validation.validateNotNull(cache);

        this.cache = cache;
        this.listener = listener;
        // A fresh UUID per controller, so two controllers never share a cached ad.
        requestId = UUID.randomUUID().toString();

        this.context = context;
        placementId = adPlacementId;
        this.cacheSeconds = cacheSeconds;
    }

    /**
     * Does nothing if loadAd never created or found an ad.
     */
    public final void destroy() {
        if (nativeAd != null) {
            // The cache entry is removed before destroying, so a later loadAd on this controller
            // cannot hand out a destroyed ad.
            cache.remove(requestId);
            nativeAd.destroy();
        }
    }

    public final void loadAd() {
        try {
            // On a cache hit the listener is called synchronously inside loadAd and no new request
            // is made.
            nativeAd = (NativeAd) cache.get(requestId);
            if (nativeAd != null) {
                listener.onAdLoaded(nativeAd);
                return;
            }
            // On each miss a new NativeAd is created, and the listener below recognises it through
            // the nativeAd field.
            nativeAd = new NativeAd(context, placementId);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public final void onAdClicked(Ad ad) {
                    // Clicks are only tracked; the NativeAdListener is not told about them.
                    TrackerHolder
                            .getSafeAppTracker(context)
                            .sendActionUi("NativeAd" + placementId, "OnClick");
                }

                @Override
                public final void onAdLoaded(Ad ad) {
                    // Results for any ad object other than the current nativeAd are reported as an
                    // error with a null AdError and are not cached.
                    if (ad != nativeAd) {
                        listener.onError(nativeAd, null);
                        return;
                    }

                    // The listener is notified before caching. If it throws, the ad is not cached.
                    listener.onAdLoaded(nativeAd);
                    // Example: a cacheSeconds of 300 with TimeUnit.SECONDS keeps the ad for five
                    // minutes.
                    cache.put(requestId, nativeAd, cacheSeconds, TimeUnit.SECONDS);
                }

                @Override
                public final void onError(Ad ad, AdError adError) {
                    adError.getErrorMessage();
                    // Exceptions from tracking or from the listener are swallowed here so they do
                    // not leave the SDK callback.
                    try {
                        TrackerHolder
                                .getSafeAppTracker(context)
                                .sendActionUi("NativeAd" + placementId, "Error");
                        // The ad reported by the SDK is cast to NativeAd before being passed on.
                        listener.onError((NativeAd) ad, adError);

                    }catch (Exception ignored) {
                    }
                }
            });
            // Any exception thrown while creating or starting the request is dropped below, and
            // the listener then receives no callback.
            nativeAd.loadAd();

        }
        catch (Exception ex) {
        }
    }
}
