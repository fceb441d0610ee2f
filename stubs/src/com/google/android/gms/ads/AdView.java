/*
 * Stand-in for the Google Mobile Ads SDK, which is not served in a form that compiles this app.
 * No ad server exists here: every request fills at once with a test ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** The banner: a grey box with the word "Ad". */
public class AdView extends TextView {

    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reports onAdLoaded after the call returns, to the listener set by then. */
    public void loadAd(AdRequest request) {
        // In this stub the request is ignored and loading never fails, unlike the SDK, which
        // fetches an ad and may report onAdFailedToLoad.
        post(() -> {
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }
}
