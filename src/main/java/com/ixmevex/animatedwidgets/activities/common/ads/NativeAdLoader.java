/*
 * Wraps a native ad request in a support-library Loader, so a screen receives either the ad or an
 * error as an AsyncResult. The first start builds a NativeAdController with the placement id, a
 * time-based cache and the cache lifetime, then asks it to load. Later starts and forced loads
 * reuse that same controller. Callbacks reach deliverResult only while the loader is started. A
 * reset destroys the controller, so the next start builds a new one.
 */
package com.ixmevex.animatedwidgets.activities.common.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.ixmevex.animatedwidgets.errors.AppException;
import com.ixmevex.animatedwidgets.util.Validators.Validation;
import com.ixmevex.animatedwidgets.util.ads.NativeAdController;
import com.ixmevex.animatedwidgets.util.ads.NativeAdListener;
import com.ixmevex.animatedwidgets.util.async.AsyncResult;
import com.ixmevex.animatedwidgets.util.cache.Caches;

/**
 * A loader for the native ads.
 */

public final class NativeAdLoader extends Loader<AsyncResult<NativeAd>> {
  private final String placementId;
  private final int cacheSeconds;
  private NativeAdController nativeAdController;

  /**
   * Creates an instance of {@link NativeAdLoader}.
   *
   * @param context     Context
   * @param placementId the placement id of the add.
   * @param cacheSeconds how long the loaded ad stays cached, in seconds.
   */
  public NativeAdLoader(@NonNull final Context context, @NonNull final String placementId,
                        final int cacheSeconds) {
    super(context);
    // A null or empty placement id is rejected here, before any controller can be built with it.
    Validation.validateNotNullOrEmpty(placementId);
    this.placementId = placementId;
    this.cacheSeconds = cacheSeconds;
  }

  @Override
  protected final void onForceLoad() {
    super.onForceLoad();
    // Reuses the controller that onStartLoading created, so this relies on the loader having been
    // started first.
    this.nativeAdController.loadAd();
  }

  @Override
  protected final void onReset() {
    super.onReset();
    // A loader reset before it ever started, or reset again, has no controller to destroy.
    if (this.nativeAdController != null) {
      this.nativeAdController.destroy();
    }
    this.nativeAdController = null;
  }

  @Override
  protected final void onStartLoading() {
    super.onStartLoading();

    // The controller is built lazily and kept across starts; it is cleared only in onReset.
    if (this.nativeAdController == null) {
      this.nativeAdController = new NativeAdController(this.getContext(),
          this.placementId, Caches.getTimeBasedCache(), new NativeAdListener() {
        @Override
        public final void onAdLoaded(final NativeAd ad) {
          // Results that arrive after the loader stops or resets are dropped, not delivered.
          if (NativeAdLoader.this.isStarted()) {
            final AsyncResult<NativeAd> result = AsyncResult.createSuccessResult(ad);
            NativeAdLoader.this.deliverResult(result);
          }
        }

        @Override
        public final void onError(final NativeAd ad, final AdError error) {
          if (NativeAdLoader.this.isStarted()) {
            final AsyncResult<NativeAd> result = AsyncResult.
                createFailureResult(new AppException(error != null ? error.getErrorMessage() : "No ad"));
            NativeAdLoader.this.deliverResult(result);

          }
        }
      }, this.cacheSeconds);
    }

    this.nativeAdController.loadAd();
  }

  @Override
  public final void stopLoading() {
    super.stopLoading();
  }
}
