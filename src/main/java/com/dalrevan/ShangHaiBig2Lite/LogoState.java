/*
 * Static globals for the logo fade: a state step and its timer, the overlay alpha, completion
 * flags, and an eight-entry sequence with its own index and timer.
 */
package com.dalrevan.ShangHaiBig2Lite;

/**
 * State of the studio-logo fade, all static.
 */
final class LogoState {
    static int timer;
    // 0 -> 10 fade out -> 20 hold -> 30 fade in -> 35 -> 100.
    static int state;
    // Bit 1 = logo finished, bit 2 = sequence complete.
    static int flags;
    // Overlay alpha 0..255.
    static int alpha;
    static int[] sequence = new int[8];
    static int sequenceIndex;
    static int sequenceTimer;
}
