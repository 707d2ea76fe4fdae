package com.dalrevan.ShangHaiBig2Lite;

/**
 * Data holder only; code that reads these fields does all the work.
 */
final class SpriteData {
    byte flipFlags;
    int frameIndex;
    short hitBottom;
    short hitLeft;
    byte hitTop;
    short hitRight;
    byte alpha;
    byte layer;
    short offsetX;
    short offsetY;
    int posX;
    int posY;
    short sizeH;
    short sizeW;
    short speedX;
    short speedY;
    int timeLeft;
    int timeTotal;
}
