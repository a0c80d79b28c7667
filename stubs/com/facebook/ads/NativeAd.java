// Stand-in for Facebook Audience Network (the served SDK fails verification under Robolectric; no ad server here): every load ends in onError with no fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    private AdListener adListener;

    /**
     * Ignores context and placementId and requests nothing.
     */
    public NativeAd(final Context context, final String placementId) {
    }

    public void setAdListener(final AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * There is no ad server: the listener is told on the main thread, as the SDK does, that no
     * ad was filled.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
    }

    public void unregisterView() {
    }

    /**
     * Tracks no clicks or impressions, and downloadAndDisplayImage loads nothing, unlike the SDK.
     */
    public void registerViewForInteraction(final View view) {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSubtitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(final Image image, final ImageView imageView) {
    }

    public static class Image {

        /**
         * Width and height are always 0 here.
         */
        public int getWidth() {
            return 0;
        }

        public int getHeight() {
            return 0;
        }
    }
}
