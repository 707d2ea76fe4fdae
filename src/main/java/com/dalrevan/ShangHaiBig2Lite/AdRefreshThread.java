/*
 * Background thread that does nothing itself except post AdManager.updateRectangleTimer(owner) to
 * the owner activity's UI thread.
 */
package com.dalrevan.ShangHaiBig2Lite;

final class AdRefreshThread extends Thread {
    final AdManager owner;

    AdRefreshThread(AdManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        super.run();
        this.owner.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                AdManager.updateRectangleTimer(owner);
            }
        });
    }
}
