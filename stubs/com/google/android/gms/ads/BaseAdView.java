// Stand-in for the Google Mobile Ads SDK, which is not on Maven Central and can't be fetched here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** An empty view; every loadAd reports onAdLoaded to the listener on the main looper. */
public class BaseAdView extends View {
    private AdListener listener;

    public BaseAdView(Context context) {
        super(context);
    }

    /**
     * Ignored and never checked; the SDK's loadAd throws when size or unit id is unset.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
