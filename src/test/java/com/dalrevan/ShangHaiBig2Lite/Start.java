/*
 * Runs the game from the command line under Robolectric. It reads steps from a system property,
 * performs each through the harness (frames, taps, back presses, dialog buttons) and prints a
 * one-line summary after each. describe reads the shared static Game and TileSet fields, the
 * latest started activity and the latest showing dialog; beyond taking the next started intent off
 * Robolectric's queue, it changes no state.
 */
package com.dalrevan.ShangHaiBig2Lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command, not a test: runs the game the way Android would, with Robolectric as the host
 * (GameHarness builds the activity and plays the GL thread).
 * Steps come from -Dsteps, separated by ';': "wait N" (frames), "tap X,Y" (480x320 game space),
 * "back", "button yes|no|cancel" (the open dialog). After each step it prints what the player has.
 * Run: mvn -q test -Dtest=Start -Dsteps="wait 150; tap 415,30; tap 415,30; wait 60"
 */
public class Start extends GameHarness {
    @Test
    public void run() throws Exception {
        // With no -Dsteps the run only waits 150 frames; each step is trimmed, so spaces around
        // ';' are allowed.
        for (String step : System.getProperty("steps", "wait 150").split(";")) {
            // Words are split on whitespace, so a step without its argument, such as "tap" alone,
            // fails with an index error, and "tap 1, 2" splits the X,Y pair apart.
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
                    // Back goes through the activity's OnBackPressedDispatcher, then 3 frames let
                    // the game react.
                    activity.getOnBackPressedDispatcher().onBackPressed();
                    frames(3);
                    break;
                case "button":
                    Dialog d = ShadowDialog.getLatestDialog();
                    // Only an AlertDialog that is still showing is pressed; otherwise the step
                    // just runs a frame. Any word other than yes or cancel presses the negative
                    // button.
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

    String describe() {
        StringBuilder b = new StringBuilder();
        // Screen numbers without a name print as "?".
        String name = Game.screenState == 0 ? "logo" : Game.screenState == 5 ? "title" : Game.screenState == 11 ? "pages"
                : Game.screenState == 12 ? "table" : Game.screenState == 13 ? "ending" : "?";
        b.append("screen ").append(Game.screenState).append(" (").append(name).append(") phase ").append(Game.phase);
        // Cards, money, turn and last play are printed only on the table screen, 12.
        if (Game.screenState == 12) {
            b.append(" | cards");
            for (int c : game.cardCounts) {
                b.append(' ').append(c);
            }
            b.append(" money");
            for (int m : Game.seatMoney) {
                b.append(' ').append(m);
            }
            b.append(" | turn seat ").append(game.currentSeat).append(" | last play");
            if (TileSet.recentPlayCount > 0) {
                // The newest play is row recentPlayCount - 1, printed as card ids up to its size.
                for (int k = 0; k < TileSet.recentPlaySizes[TileSet.recentPlayCount - 1]; k++) {
                    b.append(' ').append(TileSet.recentPlays[TileSet.recentPlayCount - 1][k]);
                }
            } else {
                b.append(" none");
            }
        }
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity is reported only once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            b.append(" | started ").append(started.getAction()).append(' ').append(started.getDataString());
        }
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog is still returned after it closes, so isShowing keeps a dismissed one
        // out of the summary.
        if (d instanceof AlertDialog && d.isShowing()) {
            b.append(" | dialog \"").append(shadowOf((AlertDialog) d).getTitle()).append("\": ")
                    .append(shadowOf((AlertDialog) d).getMessage());
        }
        return b.toString();
    }
}
