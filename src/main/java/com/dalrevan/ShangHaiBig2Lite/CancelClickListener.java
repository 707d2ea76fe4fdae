/*
 * Dialog cancel handler that puts the game back in play state 2, the same state the positive
 * button sets.
 */
package com.dalrevan.ShangHaiBig2Lite;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnCancelListener {
    final Game gameScreen;

    CancelClickListener(Game gameScreen) {
        this.gameScreen = gameScreen;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.gameScreen.setPlayState(2);
    }
}
