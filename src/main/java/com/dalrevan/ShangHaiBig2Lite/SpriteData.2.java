package com.dalrevan.ShangHaiBig2Lite;

/**
 * A plain holder with no behaviour; every array stays null until assigned.
 */
final class SpriteData {
    short[][] playerMelds;
    Graphics.Sprite table;
    short[][] lastPlays;
    int scoreDelta;
    short[] trickCards;
    int cardCount;
    short[] discardPile;
    short[][] playerHands;
    int leader;
    int turn;
    int roundNumber;
    int passCount;
    short[] cardIds;
}
