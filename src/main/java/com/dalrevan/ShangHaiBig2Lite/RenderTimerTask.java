package com.dalrevan.ShangHaiBig2Lite;

import java.util.TimerTask;

/**
 * Requests a frame only while not paused and while playState is 2. The null checks let it fire
 * before the activity or GL view exists.
 */
final class RenderTimerTask extends TimerTask {
    final Game gameScreen;

    RenderTimerTask(Game gameScreen) {
        this.gameScreen = gameScreen;
    }

    @Override
    public final void run() {
        if (!Game.paused) {
            if (this.gameScreen.playState == 2) {
                if (this.gameScreen.activity != null) {
                    if (this.gameScreen.activity.glSurfaceView != null) {
                        this.gameScreen.activity.glSurfaceView.requestRender();
                    }
                }
            }
        }
    }
}
