/*
 * Exit button handler that releases the shared sound player, sets play state 3 and then finishes
 * the activity, in that order.
 */
package com.dalrevan.ShangHaiBig2Lite;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
    final Game gameScreen;

    ExitClickListener(Game gameScreen) {
        this.gameScreen = gameScreen;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Game.soundPlayer.release();
        this.gameScreen.setPlayState(3);
        this.gameScreen.activity.finish();
    }
}
