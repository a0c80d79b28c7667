package com.ixmevex.animatedwidgets.util.image;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * It call back after bitmap has been loaded
 */
public interface BitmapCallback {

    /**
     * Receives the decoded bitmap; ImageLoadTask calls it only after the bitmap is shown.
     */
    void execute(@NonNull final Bitmap bitmap);
}
