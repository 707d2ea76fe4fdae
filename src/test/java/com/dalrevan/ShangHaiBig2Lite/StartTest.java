package com.dalrevan.ShangHaiBig2Lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: launch, logo, loading, title screen. */
public class StartTest extends GameHarness {
    @Test
    public void theLogoFadesIntoTheTitleMenu() {
        frames(5);
        assertEquals(0, Game.screenState);
        assertFalse(game.dragging);
        toTitle();
        assertEquals(5, Game.screenState);
        assertEquals(20, game.actionCode);
        assertTrue(game.dragging);
        frames(1);
        assertTrue("the title menu is drawn", Game.canvas.batchCount > 0);
    }
}
