/*
 * Plays whole game flows end to end by tapping game-space coordinates and stepping frames. The
 * flows covered are the title menu, a new game, free-mode picks, stage progress, save and
 * continue, defeat and the ending. The helpers chain together: title selects a slot,
 * newGameToPrompt and startStage walk to the save prompt, and endHand or endLastHand finish a
 * hand. waitFor bounds every wait. Some tests write static Game fields directly to skip long play;
 * @Before and @After reset the statics a new process would have.
 */
package com.dalrevan.ShangHaiBig2Lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 2, 3, 4, 8, 9: title menu, new game, free mode, stages, save and continue, the ending. */
public class FlowTest extends GameHarness {
    // Statics outlive a test in this JVM: each test starts with the money and record buffer a new
    // process has, and leaves the config flags as a new process has them (locked until a "cfg"
    // says otherwise).
    @Before
    public void freshProcess() {
        Arrays.fill(Game.seatMoney, 0);
        Arrays.fill(Game.byteBuffer, (byte) 0);
    }

    @After
    public void freshFlags() {
        Game.soundFlags = new byte[]{1, -1, 3, 0};
    }

    private void waitFor(BooleanSupplier done) {
        // Gives up after 1500 frames. The assertion then reports screenState, phase and state, so
        // a stuck flow shows where it stopped.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            frames(1);
        }
        assertTrue("screen " + Game.screenState + " phase " + Game.phase + " state " + Game.state, done.getAsBoolean());
    }

    /** Title slot 0..4 (new game, free mode, continue, options, homepage): select, then confirm. */
    private void title(int slot) {
        toTitle();
        // Slots sit 60 apart from y 30, so slot 3 (options) is at y 210 and slot 4 (homepage) at y
        // 270. The first tap selects and the second confirms.
        tap(415, 30 + 60 * slot);
        tap(415, 30 + 60 * slot);
        frames(10);
    }

    /** New game: through the prologue and the stage panel to the save prompt. */
    private void newGameToPrompt() {
        title(0);
        // Taps the centre to page through the prologue until the save prompt, phase 10 with state
        // 1, is up; at most 40 taps.
        for (int i = 0; i < 40 && !(Game.phase == 10 && Game.state == 1); i++) {
            tap(240, 160);
            frames(10);
        }
        assertEquals(1, Game.state);
    }

    /** Ends the hand at the table with endHand, the table's round end; the result pages are skipped. */
    private void endHand() {
        waitFor(() -> Game.screenState == 12 && Game.phase != 0);
        // Ends the hand without playing it. The tap at (433, 43) then dismisses the round result.
        game.endHand();
        waitFor(() -> Game.state == 0 && Game.subState == 1);
        tap(433, 43);
        // Stops once the flow leaves phase 11, or when phase 11 reaches state 4 at subState 2 or
        // more.
        waitFor(() -> Game.phase != 11 || Game.state == 4 && Game.subState >= 2);
    }

    /** Ends the stage's last hand: handsPlayed is set one short of the rounds per game to get there. */
    private void endLastHand() {
        // Hard mode uses its own round count; otherwise gameRules[2] is the rounds per game.
        Game.handsPlayed = (Game.hardMode ? Game.hardModeRounds : CardTables.gameRules[2]) - 1;
        endHand();
    }

    /** The stage panel: its button opens the stage, up to the save prompt. */
    private void startStage() {
        waitFor(() -> Game.phase == 1 && Game.subState == 0);
        tap(420, 290);
        waitFor(() -> Game.phase == 10 && Game.state == 1);
    }

    /** Free mode: picks characters by index, from 0, with next and pick. */
    private void pick(int... ids) {
        waitFor(() -> game.gameState == 2);
        for (int id : ids) {
            while (game.selectedCardIndex != id) {
                // Taps next until the cursor reaches the wanted index, then taps pick at (247,
                // 257).
                tap(387, 257);
            }
            tap(247, 257);
        }
    }

    @Test
    public void theTitleOpensTheHomepageAndTheOptions() {
        // new game, free mode and continue: their own tests below
        toTitle();
        tap(415, 270);
        // actionCode 20 is the title waiting for input, 60 the homepage page and 96 the options.
        assertEquals("the first tap only selects", 20, game.actionCode);
        assertEquals(4, Game.menuIndex);
        tap(415, 270);
        frames(5);
        assertEquals(60, game.actionCode);
        // (467, 298) is the homepage page's back button.
        tap(467, 298);
        frames(10);
        assertEquals(20, game.actionCode);
        title(3);
        assertEquals(96, game.actionCode);
        assertEquals(5, Game.screenState);
    }

    @Test
    public void aNewGameTypesThePrologueAndReachesTheTable() {
        title(0);
        frames(30);
        assertEquals(11, Game.screenState);
        assertEquals(0, Game.phase);
        assertTrue("the prologue types", Game.dialogBox.revealed > 0);
        // Waits until bit 0x4000000 of the dialog flags is set, the point where this test checks
        // that the page is fully typed.
        waitFor(() -> (Game.dialogBox.flags & 0x4000000) != 0);
        assertTrue("a full page holds more than its first line",
                Game.dialogBox.revealed > Game.dialogBox.messageText.indexOf("%N") + 2);
        newGameToPrompt();
        assertEquals(3, Game.opponentsDrawn);
        int[] ids = Game.assignedIds;
        for (int k = 0; k < 3; k++) {
            // Each id is in 1..13 and differs from the next one cyclically; with three ids this
            // makes all three distinct.
            assertTrue(ids[k] >= 1 && ids[k] <= 13 && ids[k] != ids[(k + 1) % 3]);
        }
        // (410, 217) confirms the save prompt and deals the hand; the player's 13 cards are
        // checked once the table runs.
        tap(410, 217);
        waitFor(() -> Game.screenState == 12 && Game.phase >= 1);
        assertEquals(13, game.cardCounts[0]);
    }

    @Test
    public void freeModePicksThreeButRefusesCharacterZero() {
        title(1);
        assertEquals(6, Game.phase);
        assertFalse(Game.isFullVersion);
        pick(0);
        // Character 0 stays locked while isFullVersion is false, so pick(0) adds nothing.
        assertEquals("character 0 is locked", 0, game.selectedCount);
        pick(1);
        tap(100, 87);
        frames(2);
        assertEquals("tapping a slot removes it", 0, game.selectedCount);
        pick(1, 2, 3);
        // gameState 4 is reached once three characters are chosen; tapping next there clears the
        // choice.
        assertEquals(4, game.gameState);
        tap(387, 257);
        assertEquals("re-pick", 0, game.selectedCount);
        pick(1, 2, 3);
        // (100, 257) confirms the three picks and leads to the stage panel (phase 1).
        tap(100, 257);
        frames(10);
        assertEquals(1, Game.phase);
        startStage();
        tap(410, 217);
        waitFor(() -> Game.screenState == 12);
        assertArrayEquals(new int[]{1, 2, 3}, Game.assignedIds);
    }

    @Test
    public void theStageCheckLeadsToTheIntermission() {
        newGameToPrompt();
        tap(410, 217);
        int[] before = Game.assignedIds.clone();
        endHand();
        assertEquals("a hand is left: the next is dealt", 1, Game.handsPlayed);
        assertEquals(12, Game.screenState);
        endLastHand();
        assertEquals(1, Game.phase);
        assertEquals(1, Game.stageIndex);
        assertEquals(0, Game.handsPlayed);
        startStage();
        // Each stage draws two more opponents: 3 at the start, 5 after the first stage.
        assertEquals(5, Game.opponentsDrawn);
        int replaced = 0;
        for (int k = 0; k < 3; k++) {
            replaced += before[k] != Game.assignedIds[k] ? 1 : 0;
        }
        assertEquals("the two poorest seats are replaced", 2, replaced);
        // The player's money is reset to the next stage's starting amount.
        assertEquals(CardTables.startingMoney[1], Game.seatMoney[0]);
    }

    @Test
    public void defeatAndFreeModeEndReturnToTheTitle() {
        newGameToPrompt();
        tap(410, 217);
        waitFor(() -> Game.screenState == 12);
        // The player finishing as the poorest seat leads to phase 12, the defeat path.
        Game.seatMoney[0] = -100000;  // set directly: the player ends the stage poorest
        endLastHand();
        assertEquals(12, Game.phase);
        waitFor(() -> Game.subState == 2 && game.waitFrames == 0);
        tap(240, 160);
        waitFor(() -> Game.screenState == 5);
        Arrays.fill(Game.seatMoney, 0);  // free mode plays on the money it finds
        title(1);
        pick(1, 2, 3);
        tap(100, 257);
        startStage();
        tap(410, 217);
        endLastHand();
        // Free mode finishes after one stage, with subState 2, and then returns to the title.
        assertEquals("free mode over", 2, Game.subState);
        waitFor(() -> Game.screenState == 5);
    }

    @Test
    public void aSaveIsContinuedInANewActivity() throws Exception {
        newGameToPrompt();
        tap(410, 217);
        endLastHand();
        startStage();
        int[] ids = Game.assignedIds.clone();
        int[] money = Game.seatMoney.clone();
        int[] left = Game.shuffledIds.clone();
        int[][] table = Arrays.stream(Game.tableData).map(int[]::clone).toArray(int[][]::new);
        // (420, 280) is the stage panel's save button; the save is written at once, so the file
        // can be read next.
        tap(420, 280);
        byte[] record = Files.readAllBytes(new File(activity.getFilesDir(), "save").toPath());
        // Checks only the record's length and its first byte.
        assertEquals(259, record.length);
        assertEquals(0x28, record[0]);
        controller.pause().stop().destroy();
        launch();
        // a new process starts with these cleared (the title clears the counters itself)
        Arrays.fill(Game.assignedIds, 0);
        Arrays.fill(Game.seatMoney, 0);
        Arrays.fill(Game.shuffledIds, 0);
        title(2);
        waitFor(() -> Game.state == 1);
        assertArrayEquals(ids, Game.assignedIds);
        assertArrayEquals(money, Game.seatMoney);
        assertArrayEquals(left, Game.shuffledIds);
        assertArrayEquals(table, Game.tableData);
        assertEquals(1, Game.stageIndex);
        assertEquals(5, Game.opponentsDrawn);
        tap(410, 217);
        waitFor(() -> Game.screenState == 12);
    }

    @Test
    public void continueWithoutASaveShowsTheMessageAndReturns() {
        title(2);
        assertEquals(10, Game.phase);
        assertEquals(4, Game.state);
        waitFor(() -> game.openProgress > 8);
        waitFor(() -> Game.screenState == 5);
    }

    @Test
    public void theEndingUnlocksCharacterZeroInCfg() throws Exception {
        newGameToPrompt();
        tap(410, 217);
        // set directly: the seventh and last stage (3 characters, then 2 more a stage)
        Game.stageIndex = 6;
        // stageIndex 6 with 15 opponents, 3 plus 2 for each of six stages, makes this the last
        // stage.
        Game.opponentsDrawn = 15;
        endLastHand();
        assertEquals(14, Game.phase);
        waitFor(() -> Game.subState == 3);
        tap(433, 292);
        assertEquals(13, Game.screenState);
        // The unlock only reaches isFullVersion when a later launch reads "cfg" again.
        assertFalse(Game.isFullVersion);
        waitFor(() -> Game.phase == 1);
        tap(433, 292);
        waitFor(() -> Game.screenState == 5);
        assertEquals(1, Files.readAllBytes(new File(activity.getFilesDir(), "cfg").toPath())[3]);
        controller.pause().stop().destroy();
        // Resets soundFlags to the new-process value, so the relaunch must take the unlock from
        // the file.
        freshFlags();
        launch();
        assertTrue(Game.isFullVersion);
        title(1);
        pick(0);
        assertEquals(0, Game.assignedIds[0]);
    }
}
