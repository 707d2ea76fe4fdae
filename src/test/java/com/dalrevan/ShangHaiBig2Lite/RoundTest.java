/*
 * Plays short Big Two rounds through GameHarness. toTable deals, then give overwrites the hands so
 * that a round ends in a few plays. card and play tap the player's cards and a fixed play point in
 * 480x320 game space, and the until helpers step frames until the shared static Game fields
 * (phase, state) reach a target or a cap runs out. Each test sets currentSeat and lastPlayer
 * before startTurn or frames, because those two decide who leads. The analyzer and split-search
 * tests call HandAnalyzer and searchCombos directly with hand-built arrays.
 */
package com.dalrevan.ShangHaiBig2Lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Jobs 5-7: a round of Big Two (deal, the player's turn, the computer seats, scoring). */
public class RoundTest extends GameHarness {
    /** Sets a seat's hand (set directly, to make the round short) and lays it out as the deal does. */
    void give(int seat, int... cards) {
        // Fills every slot with 99 first, an id outside the 0..51 range the deal uses, so slots
        // past the new count hold no card left over from the deal; only the first cards.length
        // entries are real.
        Arrays.fill(game.handCards[seat], 99);
        System.arraycopy(cards, 0, game.handCards[seat], 0, cards.length);
        game.cardCounts[seat] = cards.length;
        // Only seat 0 is sorted and gets its OK button placed, because the tests tap the player's
        // cards by position; the computer seats keep the order given.
        if (seat == 0) {
            game.sortHand(game.handCards, 0);
            game.layoutOkButton();
        }
        game.showHand(seat);
    }

    /** The player leads (set directly); the turn starts as the game starts it. */
    void playerLeads() {
        // The table slots are cleared first; lastPlayer equal to currentSeat marks a lead, on
        // which passing is refused (see the pass test).
        Game.resetSlots();
        game.currentSeat = 0;
        game.lastPlayer = 0;
        game.startTurn();
    }

    /** Taps hand card k (layoutHand puts it at x 10 + 33k). */
    void card(int k) {
        // The +15 aims inside the card rather than at its left edge, so for k = 2 the tap lands at
        // x 91; each tap toggles that card's selection.
        tap(10 + 33 * k + 15, 290);
    }

    void play() {
        tap(422, 200);
    }

    void untilPlayersTurn() {
        // The 300-frame cap ends the loop if phase 7 never comes, so the next assertion fails
        // instead of the test hanging.
        for (int i = 0; i < 300 && Game.phase != 7; i++) {
            frames(1);
        }
    }

    void untilScored() {
        // Capped at 100 frames for the same reason; state 0 is what the scoring tests wait for.
        for (int i = 0; i < 100 && Game.state != 0; i++) {
            frames(1);
        }
    }

    /** Taps "next" through the result pages until the next deal's round box. */
    void toNextDeal() {
        // At most 60 taps, each on the same "next" point, until phase 1 shows the round box.
        for (int i = 0; i < 60 && Game.phase != 1; i++) {
            tap(433, 292);
        }
    }

    @Test
    public void aRoundIsDealtPlayedByEverySeatAndScored() {
        toTable();
        assertEquals(1, Game.phase);
        // With 4 x 13 = 52 cards dealt, every one of the 52 flags being set also proves that no
        // card was dealt twice.
        boolean[] dealt = new boolean[52];
        for (int s = 0; s < 4; s++) {
            assertEquals(13, game.cardCounts[s]);
            for (int k = 0; k < 13; k++) {
                dealt[game.handCards[s][k]] = true;
            }
        }
        for (int k = 0; k < 12; k++) {
            assertTrue(Game.cardRank[game.handCards[0][k]] <= Game.cardRank[game.handCards[0][k + 1]]);
            // drawTiles draws in drawOrder order: each card over the one on its left
            assertTrue(Game.cardSprites[k].drawOrder < Game.cardSprites[k + 1].drawOrder);
        }
        for (boolean d : dealt) {
            assertTrue(d);
        }
        // The seat holding card 2 leads, and lastPlayer starts equal to it.
        int lead = game.currentSeat;
        assertTrue(Arrays.stream(game.handCards[lead]).anyMatch(c -> c == 2));
        assertEquals(lead, game.lastPlayer);
        int start = CardTables.startingMoney[0];
        int u = CardTables.unitScores[0];
        assertArrayEquals(new int[]{start, start, start, start}, Game.seatMoney);

        // After the deal the hands are set to make the round short: no seat can follow a pair.
        give(0, 2, 15, 40);
        give(1, 3, 17, 31, 45);
        give(2, 1, 19, 33);
        give(3, 8, 22);
        // The turn is set to the player after give; the 31 frames run the game until it reports
        // phase 7.
        game.currentSeat = 0;
        game.lastPlayer = 0;
        frames(31);
        assertEquals(7, Game.phase);
        // the hand is sorted 2♠ 3♣ 3♦
        card(1);
        card(2);
        play();
        // Two of the three cards are gone, and the pair is the only play on the table.
        assertEquals(1, game.cardCounts[0]);
        assertEquals(1, TileSet.recentPlayCount);
        // the computer seats decide by chooseMove: all pass, and the table is cleared
        untilPlayersTurn();
        assertEquals(0, TileSet.recentPlayCount);
        assertEquals(0, game.lastPlayer);
        // Three passes and the clear leave every computer hand as given, so only the player's
        // count has dropped, by the two played cards.
        assertArrayEquals(new int[]{1, 4, 3, 2}, game.cardCounts);
        card(0);
        play();
        // Playing the last card ends the round: screenState and phase both become 11, the "pages"
        // screen in Start.describe.
        assertEquals(11, Game.screenState);
        assertEquals(11, Game.phase);
        // Worked losses: seat 1 pays 4 units for 4 cards, seat 2 pays 3 x 2 = 6, seat 3 pays 2,
        // and the winner collects 4 + 6 + 2 = 12.
        untilScored();
        // seat 2 holds a 2: twice its cards
        assertArrayEquals(new int[]{start + 12 * u, start - 4 * u, start - 6 * u, start - 2 * u}, Game.seatMoney);
        toNextDeal();
        // One hand is counted, and the next deal restores 13 cards to the player.
        assertEquals(1, Game.handsPlayed);
        assertEquals(1, Game.phase);
        assertEquals(13, game.cardCounts[0]);
    }

    @Test
    public void aPlayIsRefusedUnlessItIsACombinationThatBeatsTheTable() {
        toTable();
        game.currentSeat = 0;
        game.lastPlayer = 0;
        // the round's first play must hold the 3 of clubs (card 2), a triple too
        assertEquals(-1, game.checkPlay(new int[]{15}, 1));
        // checkPlay returns -1 for a refusal and otherwise the play's type, which matches the
        // analyzer rows: 8 singles, 0 pairs, 1 triples, 2 five-card quad sets.
        assertEquals(8, game.checkPlay(new int[]{2}, 1));
        assertEquals(0, game.checkPlay(new int[]{2, 15}, 2));
        // On the round's first play, a pair and a triple without card 2 are both refused.
        assertEquals(-1, game.checkPlay(new int[]{3, 16}, 2));
        assertEquals(-1, game.checkPlay(new int[]{3, 16, 29}, 3));
        assertEquals(1, game.checkPlay(new int[]{2, 15, 28}, 3));

        // seat 2 played the pair 9♣ 9♦ (set directly); the player follows
        give(0, 3, 16, 30, 12, 25);
        playerLeads();
        // Builds the newest table row by hand: two cards, type 0, count 1, with seat 2 as
        // lastPlayer so that the player follows.
        TileSet.recentPlays[0][0] = 8;
        TileSet.recentPlays[0][1] = 21;
        TileSet.recentPlaySizes[0] = 2;
        TileSet.recentPlayTypes[0] = 0;
        TileSet.recentPlayCount = 1;
        game.lastPlayer = 2;
        // Four cards form no combination and are refused; five cards of type 2 are accepted over
        // the pair.
        assertEquals(-1, game.checkPlay(new int[]{3, 16, 30, 12}, 4));
        assertEquals(2, game.checkPlay(new int[]{0, 13, 26, 39, 12}, 5));
        card(2);
        // Selection adds the 4 bit, taking flags from 1 to 5, and a second tap clears it back to
        // 1.
        assertEquals(5, Game.cardSprites[2].flags);
        play();
        // A refused play sets state 500 and keeps the cards and the selection; 32 frames later
        // state is back to 1.
        assertEquals("a single on a pair", 500, Game.state);
        assertEquals(5, game.cardCounts[0]);
        assertEquals(5, Game.cardSprites[2].flags);
        frames(32);
        assertEquals(1, Game.state);
        card(2);
        assertEquals(1, Game.cardSprites[2].flags);
        card(0);
        card(1);
        play();
        assertEquals("4s below 9s", 500, Game.state);
        frames(32);
        // Cards 0 and 1 are still selected from the refused try, so these taps deselect them; only
        // cards 3 and 4 are played, leaving 5 - 2 = 3.
        card(0);
        card(1);
        card(3);
        card(4);
        play();
        assertEquals(3, game.cardCounts[0]);
        assertEquals(2, TileSet.recentPlayCount);
        // A valid follow takes the table: lastPlayer becomes 0, the turn moves to seat 1, and
        // phase 2 begins.
        assertEquals(0, game.lastPlayer);
        assertEquals(1, game.currentSeat);
        assertEquals(2, Game.phase);
    }

    @Test
    public void passingIsForFollowersAndThreePassesClearTheTable() {
        toTable();
        give(0, 3, 16, 40);
        give(1, 15);
        give(2, 28);
        give(3, 41);
        playerLeads();
        // A tap at (200, 100), away from the hand, is the pass gesture; as leader, the player
        // stays on turn.
        tap(200, 100);
        assertEquals("the leader may not pass", 0, game.currentSeat);
        assertEquals(7, Game.phase);
        // the hand is sorted 2♠ 4♣ 4♦; no seat can beat 4♦
        card(2);
        play();
        assertEquals(1, TileSet.recentPlayCount);
        untilPlayersTurn();
        assertEquals(0, TileSet.recentPlayCount);
        assertEquals(52, Game.nextSpriteIndex);
        assertEquals(8, Game.cardSprites[52].flags);
        assertArrayEquals(new int[]{2, 1, 1, 1}, game.cardCounts);
        // seat 3 played last (set directly): the player may pass
        TileSet.recentPlayCount = 1;
        game.lastPlayer = 3;
        tap(200, 100);
        // The pass hands the turn to seat 1 and starts phase 2, as a valid play does.
        assertEquals(1, game.currentSeat);
        assertEquals(2, Game.phase);
    }

    @Test
    public void aLoserPaysPerCardTimesTheSumOfItsMultipliers() {
        toTable();
        int u = CardTables.unitScores[0];
        // Money is compared as a change from this snapshot, because the second deal starts from
        // the first deal's totals.
        int[] before = Game.seatMoney.clone();
        give(0, 40);
        give(1, 2, 3, 4, 19, 33);
        give(2, 1, 18, 45);
        give(3, 12, 25, 38, 51, 0, 13, 26, 5, 6, 7, 8, 9, 10);
        playerLeads();
        card(0);
        play();
        // Worked losses: seat 1 pays 5, seat 2 pays 3 x 2 = 6, seat 3 pays 13 x (2 + 2) = 52, and
        // the winner takes 5 + 6 + 52 = 63.
        untilScored();
        // seat 2 holds a 2 (x2); seat 3 has 13 cards (x2) and four kings (x2): x4
        assertArrayEquals(new int[]{63 * u, -5 * u, -6 * u, -52 * u}, delta(before));

        toNextDeal();
        before = Game.seatMoney.clone();
        give(0, 4);
        // No id repeats: for each r other than 1, seats 1-3 get r + 13 x ((r + s) % 4), whose
        // multiplier differs per seat; the 13th ids 0, 28 and 42, and the player's 4, use
        // multipliers that no seat took for that r.
        for (int s = 1; s < 4; s++) {
            int[] hand = new int[13];
            for (int r = 0, k = 0; r < 13; r++) {
                if (r != 1) {
                    hand[k++] = (r + s) % 4 * 13 + r;
                }
            }
            hand[12] = new int[]{0, 28, 42}[s - 1];
            give(s, hand);
        }
        playerLeads();
        card(0);
        play();
        // Each seat pays 13 x (2 + 2) = 52, and the winner takes 3 x 52 = 156.
        untilScored();
        // three seats untouched: 13 cards (x2) and the untouched table (x2)
        assertArrayEquals(new int[]{156 * u, -52 * u, -52 * u, -52 * u}, delta(before));
    }

    @Test
    public void theAnalyzerListsEachCombinationOnceAndWithinItsRows() {
        HandAnalyzer h = new HandAnalyzer();
        int[][] sets = new int[9][120];
        int[] sizes = new int[9];
        // a play limit of 1: every card is a single, and bit 1 keeps the 3 of clubs (card 2)
        h.analyzeWithFlags(new int[]{2, 15, 3}, 1, 3, sets, sizes, 20, new int[13], 0, 0);
        assertEquals(3, sizes[8]);
        h.analyzeWithFlags(new int[]{5, 2}, 1, 2, sets, sizes, 20, new int[13], 1, 0);
        assertEquals(1, sizes[8]);
        // Sets hold positions in the given hand, not card ids: card 2 sits at index 1 of {5, 2},
        // so the one single kept is 1.
        assertEquals(1, sets[8][0]);
        // two ranks held twice: 2 x 2 different straights
        h.analyze(new int[]{2, 15, 3, 16, 30, 31, 45}, 5, 7, sets, sizes, 120, new int[13]);
        assertEquals(4, sizes[4]);
        Set<String> straights = new HashSet<>();
        for (int k = 0; k < 4; k++) {
            // Each straight takes five consecutive entries of the flat row, so set k spans
            // 5k..5k+4; the HashSet proves that the four are distinct.
            straights.add(Arrays.toString(Arrays.copyOfRange(sets[4], 5 * k, 5 * k + 5)));
        }
        assertEquals(4, straights.size());
        // three quads with nine other cards each fill a row of 120 with 24 sets
        h.analyze(new int[]{0, 13, 26, 39, 1, 14, 27, 40, 2, 15, 28, 41, 3}, 5, 13, sets, sizes, 120, new int[13]);
        // 3 quads x 9 other cards would give 27 sets, but a row of 120 holds only 120 / 5 = 24, so
        // the listing stops at the row's capacity.
        assertEquals(24, sizes[2]);
    }

    @Test
    public void aScoreIsComputedBeforeAnyDeal() {
        HandAnalyzer h = new HandAnalyzer();
        h.flags = 3;
        // Runs on a fresh analyzer with only flags set, so the tally cannot come from any hand or
        // from harness state.
        h.computeScore();
        assertEquals(92, h.tally);
    }

    /** The computer's split search values the next combinations on the cards that are left. */
    @Test
    public void theSplitSearchValuesTheCardsLeft() {
        // pairs of rank ids 0 (0, 13), 5 (5, 18) and 1 (14, 27); with the first taken, 5 is the highest id left
        int[] hand = {0, 5, 13, 14, 18, 27, 99, 99, 99, 99, 99, 99, 99};
        int[][] combos = new int[9][60];
        Game.solver.analyze(hand, 5, 6, combos, new int[9], 60, new int[13]);
        // SearchState is an inner class, so it is built through game.new and belongs to that Game.
        Game.SearchState[] states = {game.new SearchState()};
        // comboCount is reset first because searchCombos adds to it; exactly one combination is
        // expected.
        game.comboCount = 0;
        game.searchCombos(hand, 0, new int[]{1}, 6, combos, 0, states, new int[3], new int[3], new int[3][5], new int[3], 0);
        assertEquals(1, game.comboCount);
        assertArrayEquals(new int[]{5, 18}, Arrays.copyOf(states[0].groups[1], 2));
    }

    int[] delta(int[] before) {
        // Per-seat change in money since the snapshot: positive for the winner, negative for
        // losers.
        int[] d = new int[4];
        for (int s = 0; s < 4; s++) {
            d[s] = Game.seatMoney[s] - before[s];
        }
        return d;
    }

    /** The player's hand is sorted by rank, and each rank's cards by suit, the last rank's too. */
    @Test
    public void theHandIsSortedByRankThenSuit() {
        toTable();
        // 5 and 18 are the pair of rank id 5 from the split test; as the only, and so the last,
        // rank in the hand, they still keep the lower id first.
        give(0, 5, 18);
        assertArrayEquals(new int[]{5, 18}, Arrays.copyOf(game.handCards[0], 2));
    }
}
