package com.google.android.gms.internal;

import android.annotation.TargetApi;

/**
 *  Used in Android version above 16.
 */
@ii
@TargetApi(17)
public final class ll
{
    private final lf a;

    /**
     * Keeps the given reference as-is; no null check happens here.
     */
    public ll(lf a)
    {
        this.a = a;
    }    
    
}
