/*
 * Runs the real activity under Robolectric and stands in for the GL thread. launch builds and
 * starts the activity, then reads its private renderer field as the Game. It zeroes the frame
 * pacing and sends the surface callbacks at 960x640. Every later step goes through frames, which
 * draws once and then drains the main looper so posted work lands in order. tap and the title
 * helpers build on frames. launch is also the @Before, so subclasses that relaunch after destroy
 * get new controller, activity and game fields.
 */
package com.dalrevan.ShangHaiBig2Lite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalrevan.ShangHaiBig2Lite.stub.StubGL10;

import engine.Canvas;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the activity as Android would and plays the GL thread Robolectric lacks: the surface
 * callbacks, then onDrawFrame per frame on the GL10 stand-in. Frames are not paced.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    ActivityController<ShangHaiBig2Lite> controller;
    ShangHaiBig2Lite activity;
    Game game;
    final StubGL10 gl = new StubGL10();

    @Before
    public void launch() throws Exception {
        controller = Robolectric.buildActivity(ShangHaiBig2Lite.class).setup();
        activity = controller.get();
        Field f = ShangHaiBig2Lite.class.getDeclaredField("renderer");
        f.setAccessible(true);
        game = (Game) f.get(activity);
        // A frame interval of 0 lets onDrawFrame run each frame at once instead of waiting for
        // real time.
        Field pace = Game.class.getDeclaredField("frameIntervalNanos");
        pace.setAccessible(true);
        pace.setLong(game, 0L);
        game.onSurfaceCreated(gl, null);
        // Canvas.scaleX, scaleY and viewY used by tap are only valid after onSurfaceChanged.
        game.onSurfaceChanged(gl, 960, 640);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            game.onDrawFrame(gl);
            // Draining the looper after each frame runs whatever the frame posted before the next
            // one starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A touch at (x, y) in game space, sent to the activity in surface pixels; a frame runs while it is down. */
    void tap(int x, int y) {
        // Converts game units to surface pixels. The 0.5 puts the touch at the pixel centre so the
        // way back lands on the same game coordinate. viewY adds the offset where the picture
        // starts on the surface.
        float px = x / Canvas.scaleX + 0.5f;
        float py = y / Canvas.scaleY + Canvas.viewY + 0.5f;
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        frames(1);
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
        frames(1);
    }

    /** A new game from the title, through the prologue, the stage panel and the save prompt, to the table. */
    void toTable() {
        toTitle();
        tap(415, 30);
        tap(415, 30);
        for (int i = 0; i < 60 && Game.screenState != 12; i++) {
            // In phase 10, the save prompt, it taps the prompt's button; otherwise it taps the
            // centre to advance the text. At most 60 tries.
            tap(Game.phase == 10 ? 410 : 240, Game.phase == 10 ? 217 : 160);
            frames(10);
        }
    }

    /** Runs frames through the logo until the title menu waits for a tap. */
    void toTitle() {
        // At most 400 frames; the loop stops early once screen 5 shows actionCode 20.
        for (int i = 0; i < 400 && !(Game.screenState == 5 && game.actionCode == 20); i++) {
            frames(1);
        }
    }
}
