/*
 * Walks the in-game menus by tapping game-space coordinates: the pause menu and its items, options
 * from the title, the rules pages and the homepage page. Tests that need the table reach the
 * player's turn through toTable and a fixed run of frames, then open the pause menu. Options
 * changes are checked against the "cfg" file and the music stream volume. The rectangle ad's
 * visibility is set from ad threads, so it is polled while draining the main looper.
 */
package com.dalrevan.ShangHaiBig2Lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import engine.Canvas;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Jobs 10 to 13: pause menu, options, rules pages, homepage page. */
public class MenuTest extends GameHarness {
    /** A new game to the table, then frames until the player's turn. */
    private void toPlayersTurn() {
        toTable();
        // 240 frames is enough for the deal to reach the player's turn, phase 7.
        frames(240);
        assertEquals(12, Game.screenState);
        assertEquals(7, Game.phase);
    }

    /** Opens the pause menu with the table's menu key (rect 4, key 17). */
    private void openPauseMenu() {
        // (443, 25) is the table's menu key; phase 8 with pauseMenuState 10 is the open pause
        // menu.
        tap(443, 25);
        frames(2);
        assertEquals(8, Game.phase);
        assertEquals(10, game.pauseMenuState);
    }

    /** Two taps on an item select and confirm it; it acts four frames later. */
    private void pick(int x, int y) {
        tap(x, y);
        tap(x, y);
        frames(4);
    }

    /** The ad threads post to the UI thread; waits for them to land. */
    private boolean rectangleShown(boolean expected) throws InterruptedException {
        // Polls up to 1000 times with a 10 ms sleep each. It returns the last value seen, so a
        // timeout shows up as a failed assert.
        for (int i = 0; i < 1000 && activity.adHolder.rectangleShown != expected; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.adHolder.rectangleShown;
    }

    /** Down at (x0, y), moved to (x1, y), a frame, then up: the volume slider drag. */
    private void drag(int x0, int x1, int y) {
        long now = SystemClock.uptimeMillis();
        float py = y / Canvas.scaleY + Canvas.viewY + 0.5f;
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0 / Canvas.scaleX + 0.5f, py, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x1 / Canvas.scaleX + 0.5f, py, 0));
        // The frame between move and up lets the slider read the dragged position while the finger
        // is still down.
        frames(1);
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x1 / Canvas.scaleX + 0.5f, py, 0));
        frames(1);
    }

    private int musicVolume() {
        return ShangHaiBig2Lite.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void pauseMenuOpensEachItemAndComesBack() throws Exception {
        toPlayersTurn();
        openPauseMenu();
        assertTrue("the rectangle ad shows", rectangleShown(true));
        // item 0 starts selected, so one tap resumes
        tap(90, 62);
        frames(4);
        assertEquals(7, Game.phase);
        assertFalse(rectangleShown(false));

        openPauseMenu();
        pick(90, 122);
        assertEquals(18, Game.phase);
        // (104, 249) closes the options and saves them, as the cfg check in the next test shows.
        tap(104, 249);
        frames(8);
        assertEquals("options close back to the pause menu", 8, Game.phase);

        pick(90, 182);
        assertEquals(11, Game.screenState);
        assertEquals(15, Game.phase);
        tap(440, 260);
        frames(3);
        assertEquals("the rules close back to the pause menu", 12, Game.screenState);
        assertEquals(8, Game.phase);

        pick(90, 242);
        frames(2);
        assertEquals(5, Game.screenState);
        assertEquals(20, game.actionCode);
    }

    @Test
    public void optionsFromTheTitleAreKeptForTheNextStart() throws Exception {
        toTitle();
        // Title slot 3, the options, sits at y 210.
        pick(415, 210);
        frames(1);
        assertEquals(96, game.actionCode);
        // (355, 128) toggles the music flag off.
        tap(355, 128);
        assertFalse(game.musicOn);
        drag(150, 311, 180);
        assertEquals(200, game.dragOffset);
        // The volume is the drag offset divided by volumeStep, and the music stream follows it at
        // once.
        assertEquals(200 / game.volumeStep, game.gameVolume);
        assertEquals(game.gameVolume, musicVolume());
        tap(104, 249);
        assertArrayEquals(new byte[]{0, 1, game.gameVolume, 0},
                Files.readAllBytes(new File(activity.getFilesDir(), "cfg").toPath()));
        frames(8);
        assertEquals(5, Game.screenState);
        assertEquals(20, game.actionCode);

        byte kept = game.gameVolume;
        // Changes the system volume before the relaunch, so the restored volume must come from
        // "cfg".
        ShangHaiBig2Lite.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        controller.pause().stop().destroy();
        launch();
        assertFalse(game.musicOn);
        assertEquals(kept, game.gameVolume);
        assertEquals(kept, musicVolume());
    }

    @Test
    public void restorePutsTheOptionsBack() {
        toTitle();
        pick(415, 210);
        frames(1);
        boolean music = game.musicOn;
        byte speed = game.gameVolume;
        int volume = musicVolume();
        tap(355, 128);
        drag(150, 311, 180);
        // (362, 249) is restore: it undoes the changes, closes without writing "cfg", and then the
        // title shows again.
        tap(362, 249);
        frames(10);
        assertEquals(20, game.actionCode);
        assertEquals(music, game.musicOn);
        assertEquals(speed, game.gameVolume);
        assertEquals(volume, musicVolume());
        assertFalse("restore saves nothing", new File(activity.getFilesDir(), "cfg").exists());
    }

    @Test
    public void rulesPagesScrollAndClose() {
        toPlayersTurn();
        openPauseMenu();
        pick(90, 182);
        frames(1);
        assertTrue("the rules text wraps to lines", game.lineCount > 0);
        tap(25, 260);
        // (25, 260) scrolls down one line and (25, 60) scrolls up; scrollLine stops at 0.
        assertEquals(1, game.scrollLine);
        tap(25, 60);
        assertEquals(0, game.scrollLine);
        tap(25, 60);
        assertEquals("no scrolling above the first line", 0, game.scrollLine);
        tap(440, 260);
        frames(3);
        assertEquals(12, Game.screenState);
        assertEquals(8, Game.phase);
        assertEquals(10, game.pauseMenuState);
    }

    @Test
    public void homepageShowsTheConnectingTextAndGoesBack() {
        toTitle();
        pick(415, 270);
        assertEquals(60, game.actionCode);
        assertEquals(-1, game.pageChoice);
        // (82, 298) opens the link. actionCode 61 shows the connecting text (pageChoice 0); four
        // frames later it starts the browser and returns to the page (60, pageChoice -1).
        tap(82, 298);
        assertEquals(61, game.actionCode);
        assertEquals("the connecting text shows", 0, game.pageChoice);
        frames(4);
        assertEquals(60, game.actionCode);
        assertEquals(-1, game.pageChoice);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Game.homepageUrl, browser.getDataString());
        // (467, 298) is back: pageChoice 1, then the title after four frames.
        tap(467, 298);
        assertEquals(1, game.pageChoice);
        frames(4);
        assertEquals(5, Game.screenState);
        assertEquals(20, game.actionCode);
    }
}
