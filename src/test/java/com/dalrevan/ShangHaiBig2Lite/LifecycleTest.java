/*
 * Checks the activity lifecycle against the game's playState, the exit dialog opened by back, and
 * the ad and consent flows run by AdManager. Ad loading and showing finish on other threads and
 * post back to the main looper. settle polls with short sleeps and drains the looper until a
 * condition holds. The AdManager guards are static, so @Before clears them before each test.
 */
package com.dalrevan.ShangHaiBig2Lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import engine.Canvas;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 14-16: the back key's exit dialog, the activity's pause/resume/destroy, ads and consent. */
public class LifecycleTest extends GameHarness {
    AdManager ads;

    @Before
    public void freshProcess() {
        // The ad guards are static and a real launch starts a new process (onDestroy kills it);
        // the tests share one JVM, so they start clear here as they would on a device.
        AdManager.isBannerLoading = false;
        AdManager.isRectangleLoading = false;
        AdManager.isInterstitialLoading = false;
        AdManager.isFullScreenShowing = false;
        ads = activity.adHolder;
    }

    /** Runs the main looper until the ad threads' posts have come in and done holds. */
    private void settle(BooleanSupplier done) throws InterruptedException {
        // Polls up to 2000 times with a 5 ms sleep each, roughly ten seconds, draining the looper
        // each time.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Back: the interstitial has its turn, then the exit dialog opens. */
    private AlertDialog back() throws InterruptedException {
        activity.getOnBackPressedDispatcher().onBackPressed();
        frames(1);
        // An interstitial may show first; the dialog appears only once it is gone, and then one
        // more frame runs.
        settle(() -> !AdManager.isFullScreenShowing());
        frames(1);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // Checks the dialog's title text.
        assertEquals("\u96e2\u958b\u904a\u6232", shadowOf(d).getTitle());
        // playState 0 while the dialog is open: the game is held still.
        assertEquals(0, game.playState);
        return d;
    }

    @Test
    public void backThenYesLeaves() throws Exception {
        toTitle();
        back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming sets playState 3 and finishes the activity.
        assertEquals(3, game.playState);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backThenNoOrCancelPlaysOn() throws Exception {
        toTitle();
        back().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, game.playState);
        back().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, game.playState);
        // Play goes on after no or cancel: each frame advances frameCount by one.
        int count = GameUtils.frameCount;
        frames(2);
        assertEquals(count + 2, GameUtils.frameCount);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pauseResumeAndDestroyFollowTheActivity() {
        toTitle();
        AudioManager audio = ShangHaiBig2Lite.audioManager;
        controller.pause();
        assertEquals(0, game.playState);
        // While paused, the music stream is set back to the system volume that was saved.
        assertEquals("system volume while paused", game.systemVolume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        int count = GameUtils.frameCount;
        frames(3);
        // onDrawFrame does nothing while paused, so frameCount stays put.
        assertEquals("nothing runs while paused", count, GameUtils.frameCount);
        controller.resume();
        assertEquals(2, game.playState);
        assertEquals("game volume in play", game.gameVolume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        frames(3);
        assertEquals(count + 3, GameUtils.frameCount);
        controller.pause().stop().destroy();
        assertEquals(3, game.playState);
        assertTrue(Game.paused);
        // Destroy leaves the statics stopped: playState 3, paused true and screen 0.
        assertEquals(0, Game.screenState);
    }

    @Test
    public void theBannerShowsInPlayAndPushesThePictureDown() throws Exception {
        toTitle();
        // A load state of 2 means the ad is loaded, as this test waits on it.
        settle(() -> ads.bannerLoadState == 2 && ads.rectangleLoadState == 2);
        assertEquals("loaded but hidden at the title", View.GONE, ads.bannerView.getVisibility());
        assertEquals(View.GONE, ads.rectangleView.getVisibility());
        assertEquals(0, Canvas.viewY);
        tap(415, 30);
        tap(415, 30);
        settle(() -> ads.bannerView.getVisibility() == View.VISIBLE);
        frames(1);
        assertTrue(ads.bannerHeight > 0);
        // Once the banner is visible, the next frame moves the picture down by the banner's
        // height.
        assertEquals(ads.bannerHeight, Canvas.viewY);
    }

    @Test
    public void backShowsTheInterstitialAndPlayResumesOnDismissal() throws Exception {
        toTitle();
        settle(() -> ads.interstitialAd != null);
        Object first = ads.interstitialAd;
        activity.getOnBackPressedDispatcher().onBackPressed();
        // One frame acts on the back press and starts the interstitial.
        game.onDrawFrame(gl);
        assertTrue(AdManager.isFullScreenShowing());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && game.playState != 0; i++) {
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                // Runs main tasks one at a time, so the loop can stop as soon as playState turns 0
                // while the ad is still up.
                main.runOneTask();
            }
        }
        assertEquals("paused while it shows", 0, game.playState);
        assertSame(first, ads.interstitialAd);
        settle(() -> !AdManager.isFullScreenShowing());
        assertEquals(2, game.playState);
        settle(() -> ads.interstitialAd != null);
        // Dismissal loads a new ad object, and the exit dialog then opens.
        assertNotSame("the next one is loaded", first, ads.interstitialAd);
        frames(1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void anInterstitialThatFailsToShowLetsPlayResume() throws Exception {
        toTitle();
        settle(() -> ads.interstitialAd != null);
        // the stand-in always shows; its callback is taken away so that a failure is reported instead
        Field held = InterstitialAd.class.getDeclaredField("callback");
        held.setAccessible(true);
        FullScreenContentCallback callback = (FullScreenContentCallback) held.get(ads.interstitialAd);
        held.set(ads.interstitialAd, null);
        ads.showInterstitial();
        settle(() -> game.playState == 0);
        // Reports the failure by hand; it must clear the full-screen guard and resume play.
        callback.onAdFailedToShowFullScreenContent(new AdError());
        assertFalse(AdManager.isFullScreenShowing());
        assertEquals(2, game.playState);
    }

    @Test
    public void consentIsAskedAndItsFormShown() throws Exception {
        // the form is kept when loaded; the stand-in reports OBTAINED (3) only once it was shown
        settle(() -> ads.consentForm != null && ads.consentInfo.getConsentStatus() == 3);
    }
}
