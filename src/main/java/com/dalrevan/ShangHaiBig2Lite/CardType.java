/*
 * Two mutable ints, a state and an alpha, kept for one player panel.
 */
package com.dalrevan.ShangHaiBig2Lite;

/**
 * One of the five player panels.
 */
final class CardType {
    int state;
    int alpha;
}
