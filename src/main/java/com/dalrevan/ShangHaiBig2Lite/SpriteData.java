/*
 * Plain field holder for one sprite's image, source position, offsets, frame timing and script
 * position; PlayerSlot.setState writes scriptGroup and scriptIndex.
 */
package com.dalrevan.ShangHaiBig2Lite;

final class SpriteData {
    byte modeFlags;
    int scriptGroup;
    short srcY;
    short imageId;
    byte frame;
    short srcX;
    byte frameDelay;
    byte delayLeft;
    short offsetX;
    short offsetY;
    int scriptIndex;
    int effect;
    short shiftY;
    short shiftX;
    short scriptStart;
    short scriptPos;
    int lastScriptGroup;
    int lastScriptIndex;
}
