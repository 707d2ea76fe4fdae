/*
 * AdMob listener that LoadThread attaches to the rectangle ad view. It records each outcome in
 * owner.rectangleLoadState, 2 when loaded and 3 on failure, and logs under the "GameAds" tag.
 */
package com.dalrevan.ShangHaiBig2Lite;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

final class BannerAdListener extends AdListener {
    final AdManager owner;

    BannerAdListener(AdManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        this.owner.getClass();
        Log.d("GameAds", "admob medium:" + loadAdError.toString());
        this.owner.rectangleLoadState = 3;
    }

    @Override
    public final void onAdLoaded() {
        this.owner.rectangleLoadState = 2;
        this.owner.getClass();
        Log.d("GameAds", "admob medium loaded");
        // A load that finishes while the rectangle is meant to be visible is shown at once;
        // otherwise the view stays as LoadThread left it.
        if (this.owner.rectangleShown) {
            AdManager.showRectangle(this.owner);
        }
    }
}
