/*
 * Stand-in for the Google Mobile Ads SDK, which is not served in a form that compiles this app.
 * No ad server exists here: every request fills at once with a test ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad: loaded after loadAd returns, used up by show, closed right after. */
public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            loaded = true;
            listener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        // In this stub no ad appears and onAdOpened never runs. The SDK shows a full-screen ad and
        // reports onAdClosed when the user dismisses it.
        handler.post(() -> listener.onAdClosed());
    }
}
