/*
 * Background thread that posts one task to the owner activity's UI thread: show the rectangle ad,
 * then hide the banner, swallowing any exception either call throws.
 */
package com.dalrevan.ShangHaiBig2Lite;

final class AdInitThread extends Thread {
    final AdManager owner;

    AdInitThread(AdManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        super.run();
        this.owner.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    AdManager.showRectangle(owner);
                    AdManager.hideBanner(owner);
                } catch (Exception ignored) {
                }
            }
        });
    }
}
