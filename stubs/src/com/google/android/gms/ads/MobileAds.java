/*
 * Stand-in for the Google Mobile Ads SDK, which is not served in a form that compiles this app.
 * No ad server exists here: every request fills at once with a test ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once, during this call, whereas the SDK reports completion later.
        listener.onInitializationComplete(new InitializationStatus());
    }

    public static void initialize(Context context, String appId) {
    }
}
