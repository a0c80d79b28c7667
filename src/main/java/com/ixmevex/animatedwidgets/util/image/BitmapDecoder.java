/*
 * Decodes images read through a ContentResolver from a content Uri, asking for a descriptor of
 * type image/png. The sampled variant makes two passes: the first reads only the image size, then
 * a fresh stream is decoded with a power-of-two reduction chosen from the requested size. The
 * other variant decodes at full size into a mutable bitmap. A missing image becomes
 * ImageNotFoundException, other read errors become ImageIoException, and errors while closing are
 * ignored. Both variants return null when BitmapFactory cannot decode the data.
 */
package com.ixmevex.animatedwidgets.util.image;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixmevex.animatedwidgets.util.exception.ImageIoException;
import com.ixmevex.animatedwidgets.util.exception.ImageNotFoundException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapDecoder {

    /**
     * Doubles the sample size while both halved dimensions still exceed the request. For a 4000 by
     * 3000 image and a 500 by 500 request, the halves are 2000 and 1500, giving 2, then 4. It
     * stops at 4 because 1500 divided by 4 is 375, so the image decodes at 1000 by 750. An image
     * no larger than the request in either dimension keeps 1.
     */
    private static int calculateSampleSize(int imageWidth, int imageHeight, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (imageHeight > reqHeight || imageWidth > reqWidth) {
            final int halfHeight = imageHeight / 2;
            final int halfWidth = imageWidth / 2;
            while ((halfHeight / sampleSize) > reqHeight
                    && (halfWidth / sampleSize) > reqWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    @Nullable
    public final Bitmap decodeSampledBitmapFromUri(@NonNull final ContentResolver contentResolver,
                                                   @NonNull final Uri uri,
                                                   final int requestedWidth,
                                                   final int requestedHeight) {
        InputStream is = null;
        AssetFileDescriptor fileDescriptor = null;
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            fileDescriptor = contentResolver.openTypedAssetFileDescriptor(uri, "image/png", null);
            is = fileDescriptor.createInputStream();
            BitmapFactory.decodeStream(is, null, options);

            //closing streams to de able to open them again
            is.close();
            options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, requestedWidth, requestedHeight);
            options.inJustDecodeBounds = false;
            // The sampled bitmap is immutable, unlike the full-size one from the other overload.
            options.inMutable = false;

            is.close();
            fileDescriptor.close();
            fileDescriptor = contentResolver.openTypedAssetFileDescriptor(uri, "image/png", null);
            is = fileDescriptor.createInputStream();
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (final FileNotFoundException fnfe) {
            String message = fnfe.getMessage();
            throw new ImageNotFoundException(message, fnfe);
        } catch (final IOException ioe) {
            String message = ioe.getMessage();
            throw new ImageIoException(message, ioe);
        } finally {
            // Closes whatever the try opened, including after an exception; the stream is closed
            // before its descriptor.
            try {
                if (is != null) {
                    is.close();
                }
                if (fileDescriptor != null) {
                    fileDescriptor.close();
                }
            } catch (final IOException ioe) {
            }
        }

        return bitmap;
    }

    @Nullable
    public final Bitmap decodeSampledBitmapFromUri(@NonNull final ContentResolver contentResolver,
                                                   @NonNull final Uri uri) {
        InputStream is = null;
        AssetFileDescriptor fileDescriptor = null;
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes every pixel, so memory use grows with the full image
            // size.
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            options.inMutable = true;
            fileDescriptor = contentResolver.openTypedAssetFileDescriptor(uri, "image/png", null);
            is = fileDescriptor.createInputStream();
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (final FileNotFoundException fnfe) {
            String message = fnfe.getMessage();
            throw new ImageNotFoundException(message, fnfe);
        } catch (final IOException ioe) {
            String message = ioe.getMessage();
            throw new ImageIoException(message, ioe);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fileDescriptor != null) {
                    fileDescriptor.close();
                }
            } catch (final IOException ioe) {
            }
        }

        return bitmap;
    }
}
