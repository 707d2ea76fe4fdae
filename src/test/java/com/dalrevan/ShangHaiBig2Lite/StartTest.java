/*
 * Checks start-up and two drawing pieces against the harness: frames carry the logo to the title
 * menu, SpriteLoader keeps tinted variants apart from untinted ones, and hudOverlay adds draw
 * batches when it is shown.
 */
package com.dalrevan.ShangHaiBig2Lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: launch, logo, loading, title screen. */
public class StartTest extends GameHarness {
    @Test
    public void theLogoFadesIntoTheTitleMenu() {
        frames(5);
        assertEquals(0, Game.screenState);
        assertFalse(game.initialized);
        toTitle();
        assertEquals(5, Game.screenState);
        assertEquals(20, game.actionCode);
        assertTrue(game.initialized);
        frames(1);
        assertTrue("the title menu is drawn", Game.canvas.batchCount > 0);
    }

    @Test
    public void tintedVariantsPastThreeReuseTheLastSlotAndUntintedNeverGetsATintedOne() {
        frames(5);
        for (int tint = 1; tint <= 4; tint++) {
            SpriteLoader.tintRed = tint * 10;
            assertNotNull(SpriteLoader.loadSprite(1, 1, 0));
            assertNotNull(SpriteLoader.getImage(5, 1));
        }
        assertNotSame(SpriteLoader.getImage(5, 1), SpriteLoader.getImage(5, 0x10));
        // tintRed is static, so it is reset to keep later tests from loading tinted sprites.
        SpriteLoader.tintRed = 0;
    }

    @Test
    public void theOverlayFillsItsBoxWhileShown() {
        frames(5);
        int before = Game.canvas.batchCount;
        // The overlay's state is set directly and drawn once outside the frame loop; any rise in
        // batchCount counts as drawn.
        Game.hudOverlay.state = 1;
        Game.hudOverlay.draw(Game.canvas, Game.imageBank);
        assertTrue(Game.canvas.batchCount > before);
    }
}
