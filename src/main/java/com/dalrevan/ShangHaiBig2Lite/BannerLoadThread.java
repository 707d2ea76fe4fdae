/*
 * Loads the top banner for an AdManager on a background thread. It first polls until no
 * interstitial or rectangle request is out and MobileAds has finished initializing, giving up on
 * the initialization wait alone after 10 s. It then attaches one AdListener to bannerView for the
 * life of the manager and posts the actual loadAd to the UI thread.
 */
package com.dalrevan.ShangHaiBig2Lite;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;

import android.util.Log;
import android.view.View;

final class BannerLoadThread extends Thread {
    final AdManager owner;

    BannerLoadThread(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        super.run();
        long start = System.currentTimeMillis();
        AdManager manager;
        // Wait while other ads are loading or MobileAds is still initializing (up to 10 s).
        do {
            // Only the init condition has the 10 s limit; while interstitialState or
            // rectangleLoadState stays 1, the loop keeps polling.
            manager = this.owner;
        } while (manager.interstitialState == 1 || manager.rectangleLoadState == 1
                || manager.initState < 2 && System.currentTimeMillis() - start < 10000L);

        if (this.owner.bannerEnabled) {
            if (!this.owner.bannerListenerSet) {
                BaseAdView adView = this.owner.bannerView;
                if (adView != null) {
                    this.owner.bannerListenerSet = true;
                    adView.setAdListener(new AdListener() {
                        @Override
                        public final void onAdFailedToLoad(LoadAdError loadAdError) {
                            BannerLoadThread.this.owner.getClass();
                            Log.d("GameAds", "admob banner:" + loadAdError.toString());
                            BannerLoadThread.this.owner.bannerLoadState = 3;
                        }

                        @Override
                        public final void onAdLoaded() {
                            AdManager manager = BannerLoadThread.this.owner;
                            manager.bannerLoadState = 2;
                            manager.getClass();
                            Log.d("GameAds", "admob banner loaded");
                            // A banner that loads while the game wants it hidden stays hidden
                            // until showBanner reveals it.
                            if (manager.bannerShown) {
                                manager.bannerView.setVisibility(View.VISIBLE);
                                manager.bannerHeight = manager.getBannerHeight();
                            }
                        }
                    });
                }
            }
        }

        this.owner.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    AdManager manager = BannerLoadThread.this.owner;
                    // A request already out (state 1) is not repeated, and the view is hidden at
                    // once unless the game asked to show it.
                    if (manager.bannerView != null && manager.bannerLoadState != 1) {
                        manager.bannerLoadState = 1;
                        AdRequest request = new AdRequest.Builder().build();
                        manager.bannerView.loadAd(request);
                        if (!manager.bannerShown) {
                            AdManager.hideBanner(manager);
                        }
                    }
                } catch (Exception ignored) { }

                // Cleared after every attempt, whether it was sent, skipped or threw.
                AdManager.isBannerLoading = false;
            }
        });
    }
}
