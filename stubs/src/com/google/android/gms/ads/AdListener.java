/*
 * Stand-in for the Google Mobile Ads SDK, which is not served in a form that compiles this app.
 * No ad server exists here: every request fills at once with a test ad.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
