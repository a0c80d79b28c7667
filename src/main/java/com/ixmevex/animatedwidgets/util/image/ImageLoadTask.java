/*
 * Loads an image from a Uri on a background thread and shows it in an ImageView, then passes the
 * bitmap to an optional callback. The view and context are held weakly, so a pending task does not
 * keep them alive. If the context is gone when the work starts, nothing is decoded; if the view is
 * gone afterwards, nothing is shown. useFullSize selects between the decoder's sampled and
 * full-size overloads.
 */
package com.ixmevex.animatedwidgets.util.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.ixmevex.animatedwidgets.util.Validators.Validation;
import com.ixmevex.animatedwidgets.util.exception.ImageIoException;
import com.ixmevex.animatedwidgets.util.exception.ImageNotFoundException;

import java.lang.ref.WeakReference;

public final class ImageLoadTask extends AsyncTask<Integer, Void, Bitmap> {

    private final BitmapCallback callback;
    @NonNull
    private final WeakReference<ImageView> imageViewRef;
    @NonNull
    private final WeakReference<Context> contextRef;
    @NonNull
    private final BitmapDecoder decoder;
    @NonNull
    private final Uri uri;
    private int requestedWidth;
    private int requestedHeight;
    /**
     * Set by whichever constructor is used; when true, requestedWidth and requestedHeight are not
     * read.
     */
    private final boolean useFullSize;

    /**
     * Sampled variant: the bitmap is reduced by a power of two chosen from requestedWidth and
     * requestedHeight.
     */
    public ImageLoadTask(@NonNull final ImageView imageView,
                         @NonNull final Uri uri,
                         @NonNull final BitmapDecoder decoder,
                         @NonNull final Context context,
                         final int requestedWidth,
                         final int requestedHeight,
                         @Nullable final BitmapCallback callback) {
        Validation.validateNotNull(imageView);
        Validation.validateNotNull(decoder);
        Validation.validateNotNull(context);

        this.imageViewRef = new WeakReference<>(imageView);
        this.decoder = decoder;
        this.contextRef = new WeakReference<>(context);
        this.uri = uri;

        this.requestedWidth = requestedWidth;
        this.requestedHeight = requestedHeight;
        this.callback = callback;
        this.useFullSize = false;
    }

    /**
     * Full-size variant; the requested dimensions keep their default of 0 and are ignored.
     */
    public ImageLoadTask(@NonNull final ImageView imageView,
                         @NonNull final Uri uri,
                         @NonNull final BitmapDecoder decoder,
                         @NonNull final Context context,
                         @Nullable final BitmapCallback callback) {
        Validation.validateNotNull(imageView);
        Validation.validateNotNull(decoder);
        Validation.validateNotNull(context);

        this.imageViewRef = new WeakReference<>(imageView);
        this.decoder = decoder;
        this.contextRef = new WeakReference<>(context);
        this.uri = uri;

        this.useFullSize = true;
        this.callback = callback;
    }

    @Override
    protected final Bitmap doInBackground(Integer... params) {
        Bitmap bitmap = null;
        Context context = contextRef.get();
        if (context != null) {

            ContentResolver contentResolver = context.getContentResolver();
            // An image that cannot be opened or read leaves the bitmap null, so nothing is shown.
            try {
                if (useFullSize) {
                    bitmap = decoder.decodeSampledBitmapFromUri(contentResolver, uri);
                } else {
                    bitmap = decoder.decodeSampledBitmapFromUri(contentResolver, uri, requestedWidth, requestedHeight);
                }
            } catch (final ImageNotFoundException | ImageIoException exception) {
            }
        }

        return bitmap;
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {

            final ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
                // The callback runs only after the bitmap was set on a view that still exists, and
                // never for a null result.
                if (callback != null) {
                    callback.execute(bitmap);
                }
            }
        }
    }
}
