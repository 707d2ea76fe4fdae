/*
 * Hosts the game in a landscape, fullscreen activity that draws through a GLSurfaceView whose
 * renderer is a Game, and places ad views in the same layout. onCreate measures the real display,
 * reads the music volume, builds the surface and renderer, and hands both the renderer and layout
 * to AdManager. The lifecycle callbacks forward pause, resume and destroy to the Game first and
 * then to the banner and rectangle ads. Touches are mapped into game coordinates through Canvas
 * offsets and scales before reaching Game and its shared keyInput.
 */
package com.dalrevan.ShangHaiBig2Lite;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.BaseAdView;

import engine.Canvas;

public class ShangHaiBig2Lite extends AppCompatActivity {
    /**
     * Static handle set at the start of onCreate, so other classes can reach the current activity.
     */
    public static ShangHaiBig2Lite instance;
    public static AudioManager audioManager;
    public GLSurfaceView glSurfaceView;
    private Game renderer;
    private RelativeLayout gameLayout = null;
    public AdManager adHolder = new AdManager();
    /**
     * Full display size in pixels, including system bars when the real metrics can be read.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    // GL surface size, set by Game.onSurfaceChanged
    public int viewWidth = 0;
    public int viewHeight = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        // The theme is set before super.onCreate so it applies to the window that call creates.
        setTheme(R.style.AppTheme);
        super.onCreate(bundle);
        instance = this;
        Window window = getWindow();
        // Window features must be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // immersive sticky fullscreen, navigation and status bars hidden
        instance.getWindow().getDecorView().setSystemUiVisibility(5894);
        Activity activity = instance;
        DisplayMetrics metrics = new DisplayMetrics();
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        DisplayMetrics realMetrics = new DisplayMetrics();
        // real display size including system decorations, looked up by reflection
        Point point;
            // The real metrics are looked up by reflection, so a failed lookup only falls back to
            // the usable area instead of failing onCreate.
            try {
                Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class).invoke(defaultDisplay, realMetrics);
                point = new Point(realMetrics.widthPixels, realMetrics.heightPixels);
            } catch (Exception unused) {
                // Fallback uses the earlier getMetrics result, which leaves out areas taken by
                // system decorations.
                point = new Point(metrics.widthPixels, metrics.heightPixels);
            }
        this.screenWidth = point.x;
        this.screenHeight = point.y;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Read after setVolumeControlStream so the volume keys and this starting value refer to
        // the same music stream.
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.main);
        this.gameLayout = (RelativeLayout) findViewById(R.id.game_layout);
        // The renderer is created before the surface and the ads because both setRenderer and
        // createAdViews take it.
        this.renderer = new Game(instance);
        this.glSurfaceView = new GLSurfaceView(instance);
        this.glSurfaceView.setRenderer(this.renderer);
        // Frames are drawn only when a render is requested, not in a continuous loop.
        this.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.gameLayout.addView(this.glSurfaceView);
        // Stream volumes are small step counts, so the byte cast keeps the value.
        this.renderer.systemVolume = (byte) streamVolume;
        // Ads are added after the GL surface, so within the RelativeLayout they sit above it.
        this.adHolder.createAdViews(this.renderer, instance, this.gameLayout);
        // Enabled from the start, so a back press goes to the game's exit check and never closes
        // the activity directly.
        OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
            @Override
            public final void handleOnBackPressed() {
                // The game decides what a back press does through its menu check.
                if (ShangHaiBig2Lite.this.renderer != null) {
                    ShangHaiBig2Lite.this.renderer.checkGameMenu();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    public final void onDestroy() {
        Game game = this.renderer;
        if (game != null) {
            game.startGame();
        }
        AdManager adManager = this.adHolder;
        if (adManager != null) {
            try {
                // Failures while destroying ads are swallowed so shutdown still reaches the
                // process kill below.
                BaseAdView bannerView = adManager.bannerView;
                if (bannerView != null) {
                    bannerView.destroy();
                }
                BaseAdView rectangleView = adManager.rectangleView;
                if (rectangleView != null) {
                    rectangleView.destroy();
                }
            } catch (Exception unused) {
            }
        }
        // Ends the app's process after the game and ads have been handled, so nothing is left
        // running once the activity is destroyed.
        Process.killProcess(Process.myPid());
        super.onDestroy();
    }

    @Override // android.app.Activity
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        this.renderer.getClass();
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override // android.app.Activity
    public final void onPause() {
        // The game is paused before the ads and before super.onPause, mirroring onResume, which
        // calls super first.
        Game game = this.renderer;
        if (game != null) {
            game.pauseGame();
        }
        AdManager adManager = this.adHolder;
        if (adManager != null) {
            try {
                BaseAdView bannerView = adManager.bannerView;
                if (bannerView != null) {
                    bannerView.pause();
                }
                BaseAdView rectangleView = adManager.rectangleView;
                if (rectangleView != null) {
                    rectangleView.pause();
                }
            } catch (Exception unused) {
            }
        }
        super.onPause();
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        Game game = this.renderer;
        if (game != null) {
            game.resumeGame();
        }
        AdManager adManager = this.adHolder;
        if (adManager != null) {
            try {
                BaseAdView bannerView = adManager.bannerView;
                if (bannerView != null) {
                    bannerView.resume();
                }
                BaseAdView rectangleView = adManager.rectangleView;
                if (rectangleView != null) {
                    rectangleView.resume();
                }
            } catch (Exception unused) {
            }
        }
    }

    @Override // android.app.Activity
    public final boolean onTouchEvent(MotionEvent event) {
        Game game = this.renderer;

        // convert screen coordinates into game coordinates
        int x = (int) event.getX();
        // The vertical offset is removed before scaling, so with viewY 40 and scaleY 2 a touch at
        // y 140 becomes (140 - 40) * 2 = 200.
        int y = (int) event.getY() - Canvas.viewY;

        // The compound assignment casts the scaled value back to int, dropping any fraction.
        x *= Canvas.scaleX;
        y *= Canvas.scaleY;

        try {
            int action = event.getAction();

                // Actions other than DOWN, MOVE and UP are matched by none of the branches and are
                // ignored.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_MOVE) {
                        if (action == MotionEvent.ACTION_UP) {
                            // On UP the release is recorded, then keyInput is released and updated
                            // in that order.
                            game.releaseX = x;
                            Game.keyInput.release();
                            Game.keyInput.update();
                        }
                    } else {
                        game.dragX = x;
                        game.dragTo(x, y);
                    }
                } else {
                    // A new press clears the release and drag positions left over from the
                    // previous gesture.
                    game.releaseX = 0;
                    game.dragX = 0;
                    Game.keyInput.pressAt(x, y);
                    Game.keyInput.update();
                }
        } catch (Exception ignored) {
        }
        // Every touch counts as consumed, even if handling it threw.
        return true;
    }

    @Override // android.app.Activity
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returning can leave the system bars showing, so the immersive flags are set again.
        if (hasFocus) {
            instance.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
