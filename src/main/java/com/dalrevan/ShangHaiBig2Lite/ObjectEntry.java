/*
 * Mutable record for one scene object: position, per-frame speed, draw layer, lifetime countdown,
 * flag bits, an index and the SpriteData that drives it.
 */
package com.dalrevan.ShangHaiBig2Lite;

/**
 * One animated scene object of the 64-slot list, run by its own command-script sprite.
 */
final class ObjectEntry {
    int x, y;
    // Draw order.
    int layer;
    // Motion per frame.
    int speedX, speedY;
    int showDelay, maxY;
    // Frames left; the entry is removed at 0.
    int lifetime;
    // Low 4 bits = kind; 0x100 = hidden; 0x800 = draw mode 2.
    short flags;
    // Slot or card index (< 0 = follow the current card).
    int index;
    SpriteData data;
}
