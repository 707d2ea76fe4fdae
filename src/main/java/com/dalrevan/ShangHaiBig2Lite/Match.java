/*
 * A single static reference to the current match's AssetLoader, null until assigned.
 */
package com.dalrevan.ShangHaiBig2Lite;

/**
 * The setup of the current match (2 or 4 players).
 */
final class Match {
    static AssetLoader setup;
}
