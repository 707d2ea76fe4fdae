package com.dalrevan.ShangHaiBig2Lite;

/**
 * Settings holder of the app.
 */
public final class GameConfig {
    // Text and asset set: 0 selects msg1*.bin, pak1/ and image12.bin; starts unset (0).
    public static int language;
}
