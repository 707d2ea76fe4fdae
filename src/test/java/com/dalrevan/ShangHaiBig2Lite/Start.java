package com.dalrevan.ShangHaiBig2Lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalrevan.ShangHaiBig2Lite.stub.StubGL10;

import engine.Canvas;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command, not a test: runs the game the way Android would, with Robolectric as the host.
 * It builds the activity (create, start, resume) and plays Android's GL thread, which Robolectric
 * lacks: onSurfaceCreated, onSurfaceChanged with a landscape surface, then onDrawFrame each frame.
 * Steps come from -Dsteps, separated by ';': "wait N" (frames), "tap X,Y" (480x320 game space),
 * "back", "button yes|no|cancel" (the open dialog). After each step it prints what the player has.
 * Run: mvn -q test -Dtest=Start -Dsteps="wait 150; tap 415,30; tap 415,30; wait 60"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    ShangHaiBig2Lite activity;
    Game game;
    final StubGL10 gl = new StubGL10();

    @Test
    public void run() throws Exception {
        ActivityController<ShangHaiBig2Lite> controller = Robolectric.buildActivity(ShangHaiBig2Lite.class).setup();
        activity = controller.get();
        game = renderer(activity);
        game.onSurfaceCreated(gl, null);
        game.onSurfaceChanged(gl, 960, 640);
        for (String step : System.getProperty("steps", "wait 150").split(";")) {
            String[] w = step.trim().split("\\s+");
            switch (w[0]) {
                case "wait":
                    frames(Integer.parseInt(w[1]));
                    break;
                case "tap":
                    String[] xy = w[1].split(",");
                    tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                    break;
                case "back":
                    activity.getOnBackPressedDispatcher().onBackPressed();
                    frames(3);
                    break;
                case "button":
                    Dialog d = ShadowDialog.getLatestDialog();
                    if (d instanceof AlertDialog && d.isShowing()) {
                        if (w[1].equals("cancel")) {
                            d.cancel();
                        } else {
                            ((AlertDialog) d).getButton(w[1].equals("yes") ? DialogInterface.BUTTON_POSITIVE
                                    : DialogInterface.BUTTON_NEGATIVE).performClick();
                        }
                    }
                    frames(1);
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.println(step.trim() + " -> " + describe());
        }
    }

    static Game renderer(ShangHaiBig2Lite activity) throws Exception {
        Field f = ShangHaiBig2Lite.class.getDeclaredField("renderer");
        f.setAccessible(true);
        return (Game) f.get(activity);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            game.onDrawFrame(gl);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A touch at (x, y) in game space, sent to the activity in surface pixels; a frame runs while it is down. */
    void tap(int x, int y) {
        float px = x / Canvas.scaleX + 0.5f;
        float py = y / Canvas.scaleY + Canvas.viewY + 0.5f;
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        frames(1);
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
        frames(1);
    }

    String describe() {
        StringBuilder b = new StringBuilder();
        b.append("screen ").append(Game.screenState).append(" phase ").append(Game.phase)
                .append(" state ").append(Game.state).append(" action ").append(game.actionCode);
        if (Game.screenState == 12) {
            b.append(" | cards");
            for (int c : game.cardCounts) {
                b.append(' ').append(c);
            }
            b.append(" money");
            for (int m : Game.blockCounts) {
                b.append(' ').append(m);
            }
            b.append(" | turn seat ").append(game.currentSeat).append(" | last play");
            if (TileSet.counter > 0) {
                for (int k = 0; k < TileSet.scratchA[TileSet.counter - 1]; k++) {
                    b.append(' ').append(TileSet.scratchGrid[TileSet.counter - 1][k]);
                }
            } else {
                b.append(" none");
            }
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            b.append(" | dialog \"").append(shadowOf((AlertDialog) d).getTitle()).append("\": ")
                    .append(shadowOf((AlertDialog) d).getMessage());
        }
        return b.toString();
    }
}
