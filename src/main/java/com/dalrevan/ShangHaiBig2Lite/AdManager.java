/*
 * Manages the game's AdMob ads and the UMP consent request: a top adaptive banner, a right-side
 * medium rectangle and an interstitial. createAdViews must run first. It sets adsActive, starts
 * MobileAds initialization on a background thread (which then asks for consent on the UI thread),
 * and adds both ad views to the given layout. The show, hide and load methods return at once while
 * adsActive is false. View changes and ad requests are posted to the UI thread, while background
 * threads poll the volatile initState and load-state fields to decide when to request. Showing and
 * dismissing an interstitial pauses and resumes the Game through setPlayState.
 */
package com.dalrevan.ShangHaiBig2Lite;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class AdManager {
    /**
     * Host activity, set by requestConsent and createAdViews; every runOnUiThread post and every
     * display-metrics read goes through it, so those paths need it non-null.
     */
    ShangHaiBig2Lite activity;
    /**
     * The ready interstitial, assigned in onAdLoaded; null means nothing to show, and it is nulled
     * as soon as the ad shows or fails to show, so the same ad is not shown again.
     */
    InterstitialAd interstitialAd;
    ConsentInformation consentInfo;
    ConsentForm consentForm;
    Game gameScreen;
    public AdView bannerView;
    public AdView rectangleView;
    /**
     * Gates every banner show and hide; createAdViews sets it to true, and BannerLoadThread checks
     * it before attaching its listener.
     */
    public boolean bannerEnabled = true;
    /**
     * Set by BannerLoadThread when it attaches its AdListener, so repeated load threads attach
     * only one listener to bannerView.
     */
    public boolean bannerListenerSet = false;
    public boolean rectangleListenerSet = false;
    /**
     * Turned on by the first createAdViews call and never turned off in this class.
     */
    boolean adsActive = false;
    /**
     * Keeps createAdViews from starting a second MobileAds initialization thread; it is cleared
     * again only when that thread throws.
     */
    boolean initStarted = false;
    // The load states are volatile: the load threads wait on them in loops while the UI thread sets them.
    volatile int initState = 0;
    /**
     * The visibility the game wants, kept even before the banner has loaded, so BannerLoadThread
     * can show or hide the view once loading finishes.
     */
    public boolean bannerShown = false;
    public boolean rectangleShown = false;
    /**
     * Banner height in pixels; 50 is only the starting value until createAdViews or showBanner
     * measures the adaptive size.
     */
    int bannerHeight = 50;
    /**
     * Set by BannerLoadThread: 1 while a banner request is out, 2 on load, 3 on failure; a value
     * of 1 blocks a second request.
     */
    volatile int bannerLoadState = 0;

    /**
     * Asks UMP for fresh consent information with the under-age tag off; when a form is available,
     * loading and possibly showing it is handed to ConsentFormLoadListener, whose status check
     * decides whether the user sees it. An update failure and every exception are swallowed, and
     * nothing here holds back ad loading on the consent outcome.
     */
    public final void requestConsent(ShangHaiBig2Lite mainActivity) {
        this.activity = mainActivity;
        try {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false).build();
            this.consentInfo = UserMessagingPlatform.getConsentInformation(mainActivity);
            this.consentInfo.requestConsentInfoUpdate(this.activity, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                @Override
                public final void onConsentInfoUpdateSuccess() {
                    if (AdManager.this.consentInfo.isConsentFormAvailable()) {
                        AdManager manager = AdManager.this;
                        ShangHaiBig2Lite host = manager.activity;
                        if (host != null) {
                            try {
                                UserMessagingPlatform.loadConsentForm(host,
                                    new ConsentFormLoadListener(manager),
                                    new ConsentFormLoadFailureListener(manager));
                            } catch (Exception ignored) { }
                        }
                    } else {
                        AdManager.this.getClass();
                    }
                }
            }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                @Override
                public final void onConsentInfoUpdateFailure(FormError formError) {
                    AdManager.this.getClass();
                }
            });
        } catch (Exception ignored) { }
    }

    /**
     * Hops through a short-lived thread only to post hideBanner to the UI thread, so it can be
     * called from any thread; the flags are tested again in hideBanner because they may change
     * before the post runs.
     */
    public final void scheduleHideBanner() {
        if (!this.adsActive) {
            return;
        }
        if (!this.bannerEnabled) {
            return;
        }
        new Thread() {
            @Override
            public final void run() {
                AdManager.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        AdManager.hideBanner(AdManager.this);
                    }
                });
            }
        }.start();
    }

    /**
     * Runs on the UI thread; bannerShown is cleared even while bannerView is null, so a banner
     * that loads later stays hidden.
     */
    static void hideBanner(AdManager manager) {
        if (manager.adsActive && manager.bannerEnabled) {
            manager.bannerShown = false;
            View view = manager.bannerView;
            if (view != null) {
                // GONE, so the hidden banner takes no layout space.
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same thread hop as scheduleHideBanner, posting showBanner instead.
     */
    public final void scheduleShowBanner() {
        if (!this.adsActive) {
            return;
        }
        if (!this.bannerEnabled) {
            return;
        }
        new Thread() {
            @Override
            public final void run() {
                AdManager.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        AdManager.showBanner(AdManager.this);
                    }
                });
            }
        }.start();
    }

    static void showBanner(AdManager manager) {
        // bannerShown is set even with no view yet, so BannerLoadThread reveals the banner as soon
        // as it loads.
        if (manager.adsActive && manager.bannerEnabled) {
            manager.bannerShown = true;
            View view = manager.bannerView;
            if (view != null) {
                // The height is measured again because the screen width may
                // have changed since creation.
                view.setVisibility(View.VISIBLE);
                manager.bannerHeight = manager.getBannerHeight();
            }
        }
    }

    /**
     * Measures through buildAdSize, which also refreshes screenWidth as a side effect.
     */
    public final int getBannerHeight() {
        return this.buildAdSize().getHeightInPixels(this.activity);
    }

    /** Builds an anchored adaptive banner size for the current orientation from the screen width. */
    private AdSize buildAdSize() {
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        this.screenWidth = outMetrics.widthPixels;
        // widthPixels / density -> dp width.
        float dpWidth = this.screenWidth / outMetrics.density;
        // Truncates toward zero: 1080 px at density 2.75 gives 392.7 dp and a request for a 392 dp
        // wide banner.
        int widthDp = (int) dpWidth;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this.activity, widthDp);
    }

    /**
     * Static, so shared by all instances. It is true from showInterstitial until dismissal or a
     * failed show, and is cleared again when no ad was ready.
     */
    public static boolean isFullScreenShowing() {
        return isFullScreenShowing;
    }

    /**
     * Static, so shared by every AdManager instance; isRectangleLoading and isInterstitialLoading
     * each keep a second load of their type from starting while one is out.
     */
    static boolean isRectangleLoading = false;
    static boolean isBannerLoading = false;
    static boolean isInterstitialLoading = false;
    /**
     * Only read in this class; updateRectangleTimer and showRectangle treat values of 2 or more as
     * a loaded rectangle.
     */
    volatile int rectangleLoadState = 0;
    /**
     * Shows counted since the last reload, the visible time summed over them, and the start time
     * of the latest show, all in ms where timed.
     */
    int rectangleShowCount = 0;
    long rectangleElapsedMs = 0;
    long rectangleLastTimeMs = 0;
    /**
     * Hides the rectangle and adds the time since the latest show to rectangleElapsedMs. Example:
     * shown at 0 ms and hidden at 2000 ms gives 2000; shown again at 5000 and hidden at 6500 adds
     * 1500 for 3500, which passes 3000, so the counters reset and a reload starts. Nothing is
     * counted until the rectangle has loaded and been shown at least once.
     */
    static void updateRectangleTimer(AdManager manager) {
        if (!manager.adsActive) {
            return;
        }
        manager.rectangleShown = false;
        if (manager.rectangleView != null) {
            manager.rectangleView.setVisibility(View.GONE);

            if (manager.rectangleShowCount > 0) {
                if (manager.rectangleLoadState >= 2) {
                    long elapsed = manager.rectangleElapsedMs;
                    long now = System.currentTimeMillis();
                    long last = manager.rectangleLastTimeMs;
                    manager.rectangleElapsedMs = elapsed + (now - last);
                    // After more than 3 s of visible time, reset the counters and start LoadThread once.
                    if (manager.rectangleElapsedMs > 3000L) {
                        manager.rectangleLastTimeMs = System.currentTimeMillis();
                        manager.rectangleShowCount = 0;
                        manager.rectangleElapsedMs = 0L;
                        if (!manager.adsActive) {
                            return;
                        }

                        // While isRectangleLoading stays set, no second LoadThread is started.
                        if (!isRectangleLoading) {
                            isRectangleLoading = true;
                            new LoadThread(manager).start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes the rectangle visible and, only once it has loaded, counts the show and stamps its
     * start time, so time visible before loading never adds toward the 3 s reload.
     */
    static void showRectangle(AdManager manager) {
        if (manager.adsActive) {
            manager.rectangleShown = true;
            View view = manager.rectangleView;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                if (manager.rectangleLoadState >= 2) {
                    manager.rectangleShowCount++;
                    manager.rectangleLastTimeMs = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Stores the game, activity and container on every call, but builds the views and starts
     * initialization only on the first call, because adsActive stays true afterwards. The banner
     * goes into a full-width wrapper at the top and the rectangle into a wrapper at the right
     * edge.
     */
    final void createAdViews(Game game, final ShangHaiBig2Lite activity,
                             RelativeLayout container) {
        this.gameScreen = game;
        this.activity = activity;
        this.layoutContainer = container;
        if (!this.adsActive) {
            this.adsActive = true;
            if (!this.initStarted) {
                this.initStarted = true;
                // State 1 is set before the thread starts, so loaders that check initState see
                // initialization as pending right away.
                this.initState = 1;
                new Thread() {
                    @Override
                    public final void run() {
                        super.run();
                        try {
                            WebSettings.getDefaultUserAgent(AdManager.this.activity);
                            MobileAds.initialize(AdManager.this.activity, new OnInitializationCompleteListener() {
                                @Override
                                public final void onInitializationComplete(InitializationStatus status) {
                                    AdManager.this.getClass();
                                    Log.d("GameAds", "MobileAds Init.");
                                    AdManager.this.initState = 2;
                                }
                            });
                            // Consent is requested right after initialize is called, not after its
                            // completion callback.
                            AdManager.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    AdManager manager = AdManager.this;
                                    manager.requestConsent(manager.activity);
                                }
                            });
                        } catch (Exception e) {
                            // State 3 still satisfies the >= 2 checks, so waiting loaders stop
                            // waiting and try their requests anyway.
                            AdManager.this.getClass();
                            Log.d("GameAds", "MobileAds Init Error: 3");
                            AdManager manager = AdManager.this;
                            manager.initState = 3;
                            manager.initStarted = false;
                        }
                    }
                }.start();
            }

            {
                this.bannerEnabled = true;
                RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                // Wrapper layout keeps the banner at the top, centered horizontally.
                RelativeLayout innerLayout = new RelativeLayout(this.activity);
                innerLayout.setLayoutParams(bannerParams);

                this.bannerView = new AdView(this.activity);
                this.bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                // buildAdSize also records screenWidth, so the width check below normally finds it
                // already set.
                AdSize adaptiveSize = buildAdSize();
                this.bannerView.setAdSize(adaptiveSize);
                this.bannerHeight = adaptiveSize.getHeightInPixels(this.activity);
                innerLayout.addView(this.bannerView);
                this.layoutContainer.addView(innerLayout);
                // Bringing each wrapper to the front keeps it drawn above the views added to the
                // container earlier.
                this.layoutContainer.bringChildToFront(innerLayout);
                // Read the screen width if it is not known yet.
                if (this.screenWidth == 0.0f) {
                    Display display = this.activity.getWindowManager().getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    this.screenWidth = metrics.widthPixels;
                }
                float width = this.screenWidth;
                RelativeLayout.LayoutParams rectParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rectParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rectParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // Right margin in pixels: 60 by default, 40 on screens up to 960 px wide, and 5
                // when the 300 dp rectangle takes more than half the width. Example: 1920 px at
                // density 3 gives a 900 px rectangle; 1020 is not below 960, so 60 stays. 720 px
                // at density 2 gives 600 px; 120 is below 360, so 5.
                rectParams.rightMargin = 60;
                if (width <= 960.0f)           rectParams.rightMargin = 40;
                AdSize mediumRect = AdSize.MEDIUM_RECTANGLE;
                if (width - mediumRect.getWidthInPixels(this.activity) < width / 2.0f) {
                    rectParams.rightMargin = 5;
                }
                // Wrapper layout keeps the rectangle at the right edge, centered vertically.
                RelativeLayout rectInner = new RelativeLayout(this.activity);
                rectInner.setLayoutParams(rectParams);
                this.rectangleView = new AdView(this.activity);
                this.rectangleView.setAdUnitId("YOUR_RECTANGLE_AD_UNIT_ID");
                this.rectangleView.setAdSize(mediumRect);
                rectInner.addView(this.rectangleView);
                this.layoutContainer.addView(rectInner);
                this.layoutContainer.bringChildToFront(rectInner);
                System.currentTimeMillis();
            }
        }
    }

    /**
     * Wires the pause and resume cycle around an interstitial; it is called from onAdLoaded, so
     * each newly loaded ad gets its own callback.
     */
    static void attachFullScreenCallback(final AdManager adManager) {
        if (adManager.interstitialAd != null) {
            adManager.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public final void onAdDismissedFullScreenContent() {
                    // On dismissal the flag clears, the game returns to state 2 with its display
                    // fields reset, and the next interstitial is requested at once.
                    AdManager.isFullScreenShowing = false;
                    adManager.getClass();
                    Log.d("GameAds", "The ad was dismissed.");
                    if (adManager.gameScreen != null) {
                        Game game = adManager.gameScreen;
                        game.setPlayState(2);
                        game.dimmed = false;
                        game.dirty2 = false;
                        game.frameSkipCount = 0;
                    }
                    adManager.loadInterstitial();
                }

                @Override
                public final void onAdFailedToShowFullScreenContent(AdError adError) {
                    adManager.getClass();
                    Log.d("GameAds", "The ad failed to show.");
                    // A failed show sets state 3 but starts no reload here; the next
                    // showInterstitial finds no ad and loads one then. The pause that
                    // showInterstitial set is undone, as on dismissal.
                    adManager.interstitialAd = null;
                    adManager.interstitialState = 3;
                    AdManager.isFullScreenShowing = false;
                    if (adManager.gameScreen != null) {
                        adManager.gameScreen.setPlayState(2);
                    }
                }

                @Override
                public final void onAdShowedFullScreenContent() {
                    // The ad is released as soon as it appears, so interstitialAd stays null while
                    // it is on screen and a new load can store the next one.
                    AdManager.isFullScreenShowing = true;
                    adManager.interstitialAd = null;
                    adManager.getClass();
                    Log.d("GameAds", "The ad was shown.");
                }
            });
        }
    }

    /**
     * Container given to createAdViews; both ad wrappers are added to it.
     */
    private RelativeLayout layoutContainer = null;
    float screenWidth = 0;
    /**
     * 1 while an interstitial request is out, 2 once loaded, 3 after a load or show failure;
     * BannerLoadThread waits while it is 1.
     */
    volatile int interstitialState = 0;
    /**
     * Requests one interstitial in the background; the static isInterstitialLoading flag makes
     * extra calls return while a request is out, and both load callbacks clear it.
     */
    public final void loadInterstitial() {
        if (!this.adsActive) {
            return;
        }
        if (isInterstitialLoading) {
            return;
        }
        isInterstitialLoading = true;
        new Thread() {
            @Override
            public final void run() {
                super.run();
                long start = System.currentTimeMillis();
                // Wait up to 10 s for MobileAds initialization before loading.
                while (true) {
                    long now = System.currentTimeMillis();
                    // Example: initState 3 passes the >= 2 test on the first pass; if
                    // initialization is still at 1 after 10000 ms, the load goes ahead anyway.
                    boolean timedOut = (now - start) >= 10000L;
                    if (AdManager.this.initState >= 2 || timedOut) {
                        AdManager.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    // State 1 is set on the UI thread just before the request,
                                    // which holds BannerLoadThread back until this load ends.
                                    AdManager.this.interstitialState = 1;
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    InterstitialAd.load(AdManager.this.activity,
                                        "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                                        new InterstitialAdLoadCallback() {
                                            @Override
                                            public final void onAdFailedToLoad(LoadAdError adError) {
                                                AdManager.this.getClass();
                                                Log.i("GameAds", adError.toString());
                                                AdManager.this.interstitialState = 3;
                                                AdManager.this.interstitialAd = null;
                                                AdManager.isInterstitialLoading = false;
                                            }

                                            @Override
                                            public final void onAdLoaded(InterstitialAd ad) {
                                                AdManager.this.interstitialAd = ad;
                                                AdManager.this.getClass();
                                                Log.d("GameAds", "admob Interstitial loaded");
                                                AdManager.this.interstitialState = 2;
                                                AdManager.isInterstitialLoading = false;
                                                AdManager.attachFullScreenCallback(AdManager.this);
                                            }
                                        });
                                } catch (Exception e) {
                                    // If building or sending the request throws, the flag is
                                    // cleared so a later call can try again.
                                    AdManager.isInterstitialLoading = false;
                                }
                            }
                        });
                        // The load is posted once, then the thread ends.
                        break;
                    }
                }
            }
        }.start();
    }

    static boolean isFullScreenShowing = false;

    /**
     * Sets isFullScreenShowing at once on the calling thread, so callers see the ad as showing
     * before the UI thread decides; with no ad ready, it requests one and clears the flag instead
     * of showing anything.
     */
    public final void showInterstitial() {
        if (!this.adsActive) {
            return;
        }
        isFullScreenShowing = true;
        new Thread() {
            @Override
            public final void run() {
                super.run();
                AdManager.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (AdManager.this.interstitialAd != null) {
                            if (AdManager.this.gameScreen != null) {
                                Game game = AdManager.this.gameScreen;
                                // The game is put into state 0 before showing; dismissal or a
                                // failed show puts it back to state 2.
                                game.setPlayState(0);
                            }

                            InterstitialAd ad = AdManager.this.interstitialAd;
                            ShangHaiBig2Lite host = AdManager.this.activity;
                            ad.show(host);
                        } else {
                            AdManager.this.loadInterstitial();
                            AdManager.isFullScreenShowing = false;
                        }
                    }
                });
            }
        }.start();
    }
}
