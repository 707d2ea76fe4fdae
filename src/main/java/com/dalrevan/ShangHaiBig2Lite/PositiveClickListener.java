/*
 * Positive dialog button handler that sets play state 2, matching what cancelling the dialog does
 * through CancelClickListener.
 */
package com.dalrevan.ShangHaiBig2Lite;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
    final Game gameScreen;

    PositiveClickListener(Game gameScreen) {
        this.gameScreen = gameScreen;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.gameScreen.setPlayState(2);
    }
}
