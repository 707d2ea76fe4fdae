/*
 * Drives the engine's input, record store and asset lookups through the game's shared ByteReader.
 * Each test sets the static key or touch tables it needs, feeds presses, and steps frames with
 * update and endFrame, as the game loop would. Static state set here, such as touch areas and
 * keys, stays in place for later tests in the same JVM.
 */
package com.dalrevan.ShangHaiBig2Lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import engine.ByteReader;
import engine.Canvas;

import org.junit.Test;

/** The rules the engine layer carries, through the game's own ByteReader. */
public class EngineTest extends GameHarness {
    @Test
    public void aTouchInsideARectFiresThatRectsKeyAndTheDummyRectNone() {
        ByteReader input = Game.keyInput;
        // rect 0 is the zero-size dummy; rect i fires key i - 1 of the list
        Canvas.setTouchAreas(new int[]{0, 100, 300}, new int[]{0, 100, 100}, new int[]{0, 50, 50}, new int[]{0, 40, 40});
        // Key list order is the rect index minus one, so rect 1 maps to key 10 and rect 2 to key
        // 8.
        ByteReader.setKeys(new int[]{10, 8});
        ByteReader.setTouchAreas(Canvas.touchX, Canvas.touchY, Canvas.touchWidth, Canvas.touchHeight);
        // (320, 120) lies inside rect 2, which spans x 300..350 and y 100..140, so only key 8
        // fires.
        input.pressAt(320, 120);
        input.update();
        assertTrue(input.isPressed(8));
        assertFalse(input.isPressed(10));
        input.endFrame();
        // The release and a full frame clear the held state, so the next press is seen as a new
        // edge.
        input.release();
        input.update();
        input.endFrame();
        input.pressAt(0, 0);
        input.update();
        assertFalse(input.isPressed(10) || input.isPressed(8));
        input.pressAt(199, 100);
        input.update();
        assertFalse("outside the half size", input.isPressed(10));
    }

    @Test
    public void aPressIsAnEdgeAndHoldingRepeatsEveryDelayFrames() {
        ByteReader input = Game.keyInput;
        input.startInput();
        input.setKey(0L, 12, true);
        assertTrue(input.isPressed(12));
        // The press frame itself counts as a repeat, and the counting restarts from it.
        assertTrue(input.isRepeated(12, 3));
        input.endFrame();
        assertFalse(input.isPressed(12));
        assertTrue(input.isHeld(12));
        boolean[] repeats = new boolean[6];
        for (int f = 0; f < 6; f++) {
            input.setKey(0L, 12, true);
            repeats[f] = input.isRepeated(12, 3);
            input.endFrame();
        }
        // After the press, repeats land on every third held frame, at loop indices 2 and 5.
        assertArrayEquals(new boolean[]{false, false, true, false, false, true}, repeats);
        input.setKey(0L, 12, false);
        input.endFrame();
        assertFalse(input.isHeld(12));
    }

    @Test
    public void theCfgRecordOutlivesTheActivity() throws Exception {
        // music off and volume 5, kept in "cfg" when the activity is destroyed
        game.musicOn = false;
        game.gameVolume = 5;
        controller.pause().stop().destroy();
        launch();
        byte[] read = new byte[4];
        assertTrue(ByteReader.exists("cfg"));
        ByteReader.restore(4, read);
        // Byte 0 follows musicOn (false gives 0) and byte 2 follows gameVolume (5), as the two
        // asserts after it check.
        assertArrayEquals(new byte[]{0, 1, 5, 0}, read);
        assertFalse(game.musicOn);
        assertEquals(5, game.gameVolume);
    }

    @Test
    public void aRangeOfOneValueKeepsGivingIt() {
        // With upper 1 and a one-slot deck, every draw must return 0, including after the deck
        // runs out and refills.
        ShuffledRange range = new ShuffledRange();
        range.upper = 1;
        range.deck = new int[1];
        for (int i = 0; i < 3; i++) {
            assertEquals(0, range.next());
        }
    }

    @Test
    public void aMissingAssetIsNullAndALeadingSlashIsDropped() {
        assertNull(Game.keyInput.loadBytes("pak/99.chr"));
        assertNotNull(ByteReader.readFile("/misc.dat"));
        assertNull(SpriteLoader.loadSprite(99, 0, 0));
    }
}
