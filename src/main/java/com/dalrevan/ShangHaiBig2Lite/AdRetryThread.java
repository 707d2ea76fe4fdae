/*
 * Background thread that posts one task to the owner activity's UI thread: update the rectangle
 * timer, then call showBanner only while owner.bannerLoadState is below 3.
 */
package com.dalrevan.ShangHaiBig2Lite;

final class AdRetryThread extends Thread {
    final AdManager owner;

    AdRetryThread(AdManager owner) {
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
                if (owner.bannerLoadState < 3) {
                    AdManager.showBanner(owner);
                }
            }
        });
    }
}
