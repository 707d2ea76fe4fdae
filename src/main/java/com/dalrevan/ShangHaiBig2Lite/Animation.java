/*
 * Plain data record for one sprite-sheet animation: frame sizes and count, per-frame part lists
 * with their X and Y offsets, a rectangle table, the sheet sprite and the tint it was made with.
 */
package com.dalrevan.ShangHaiBig2Lite;

import engine.Sprite;

/**
 * Sprite-sheet definition loaded from a .chr file by SpriteLoader.loadSprite. The tint fields
 * record the colour a tinted copy was made with. A plain holder with no behaviour; every array
 * stays null until assigned.
 */
final class Animation {
    short[][] partOffsetY;
    Sprite sheet;
    short[][] frameParts;
    int tintRed;
    short[] frameWidths;
    int frameCount;
    short[] frameHeights;
    short[][] partOffsetX;
    int tintGreen;
    int rectCount;
    int tintBlue;
    int tintVolume;
    short[] rects;
}
