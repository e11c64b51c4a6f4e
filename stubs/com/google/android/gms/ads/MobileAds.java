/* Stand-in for the Google Mobile Ads SDK, which no registry reached here serves: only the members this app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** How many times the app initialised the SDK. */
    public static int initializeCount = 0;

    /** Answers the listener later on the main thread, as the SDK does. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // This counter exists only in this stub; the SDK's MobileAds has no such field.
        initializeCount++;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
