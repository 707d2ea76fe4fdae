/*
 * Background thread that starts the rectangle ad load once other ad work has settled. It spins
 * until neither the interstitial nor the banner is in state 1 and initState reaches 2 or ten
 * seconds pass, then attaches a BannerAdListener if none is set. On the UI thread it requests a
 * new ad, resets the rectangle's show count and elapsed time, and hides the view unless the
 * rectangle is meant to be shown. isRectangleLoading is cleared on both the normal and the
 * exception path.
 */
package com.dalrevan.ShangHaiBig2Lite;

import android.view.View;

import com.google.android.gms.ads.AdRequest;

final class LoadThread extends Thread {
    final AdManager owner;

    LoadThread(AdManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        super.run();
        long startTime = System.currentTimeMillis();
        // wait until the other ads have finished loading, or initialisation is done or timed out
        while (this.owner.interstitialState == 1
                || this.owner.bannerLoadState == 1
                || (this.owner.initState < 2 && System.currentTimeMillis() - startTime < 10000L)) {
        }
        // rectangleListenerSet ensures the listener is attached only once.
        if (!this.owner.rectangleListenerSet && this.owner.rectangleView != null) {
            this.owner.rectangleListenerSet = true;
            this.owner.rectangleView.setAdListener(new BannerAdListener(this.owner));
        }
        this.owner.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    // A rectangleLoadState of 1 marks a load in flight, so no second request is
                    // made; the listener later sets it to 2 or 3.
                    if (owner.rectangleView != null && owner.rectangleLoadState != 1) {
                        owner.rectangleLoadState = 1;
                        AdRequest adRequest = new AdRequest.Builder().build();
                        owner.rectangleView.loadAd(adRequest);
                        owner.rectangleShowCount = 0;
                        owner.rectangleElapsedMs = 0;
                        if (!owner.rectangleShown) {
                            owner.rectangleView.setVisibility(View.GONE);
                        }
                    }
                    AdManager.isRectangleLoading = false;
                } catch (Exception e) {
                    AdManager.isRectangleLoading = false;
                }
            }
        });
    }
}
