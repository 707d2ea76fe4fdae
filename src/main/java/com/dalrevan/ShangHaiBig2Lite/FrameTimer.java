/*
 * Frame-based countdown: start(steps) loads steps times delay frames and sets state 1, and each
 * update() advances the shared tick, counts one frame down and sets state 10 once nothing remains.
 */
package com.dalrevan.ShangHaiBig2Lite;

import engine.Canvas;

/**
 * Countdown timer advanced once per drawn frame. start(n) waits n steps of delay frames.
 */
final class FrameTimer {
    // Drawing context, set at startup.
    static Canvas renderer;
    static SpriteLoader spriteLoader;
    // Frames drawn so far, for blinking and bobbing.
    static int tick;
    static Object sharedState;
    // 1 while counting down, 10 once the countdown has elapsed.
    int state;
    // Frames per step.
    int delay;
    private int remaining;

    final void start(int steps) {
        // Example: delay 5 and start(3) give 15 frames, so state turns 10 on the 15th update; with
        // delay 0 the timer is done at once.
        remaining = steps * delay;
        state = 1;
    }

    final boolean isDone() {
        return remaining <= 0;
    }

    final void update() {
        // tick is static and grows on every timer's update, so two timers updated in one frame
        // advance it twice.
        tick++;
        if (remaining > 0) {
            remaining--;
        }
        if (remaining <= 0) {
            state = 10;
        }
    }
}
