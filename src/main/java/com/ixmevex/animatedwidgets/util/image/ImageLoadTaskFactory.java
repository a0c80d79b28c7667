/*
 * Builds ImageLoadTask instances, each with its own new BitmapDecoder. The returned task is not
 * started, so the caller must execute it.
 */
package com.ixmevex.animatedwidgets.util.image;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

public final class ImageLoadTaskFactory {

    /**
     * Sampled loading: the image is reduced by a power of two toward requestedWidth by
     * requestedHeight before it is shown.
     */
    public static ImageLoadTask create(@NonNull final ImageView imageView,
                                       @NonNull final Uri uri,
                                       @NonNull final Context context,
                                       int requestedWidth,
                                       int requestedHeight,
                                       @Nullable final BitmapCallback callback) {

        BitmapDecoder decoder = new BitmapDecoder();
        return new ImageLoadTask(imageView, uri, decoder, context, requestedWidth, requestedHeight, callback);
    }

    /**
     * Full-size loading into a mutable bitmap, with no reduction.
     */
    public static ImageLoadTask create(@NonNull final ImageView imageView,
                                       @NonNull final Uri uri,
                                       @NonNull final Context context,
                                       @Nullable final BitmapCallback callback) {

        BitmapDecoder decoder = new BitmapDecoder();
        return new ImageLoadTask(imageView, uri, decoder, context, callback);
    }
}
