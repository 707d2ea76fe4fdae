/*
 * Two static 4x4 tables, so rank must be 1..4 and seat 0..3.
 */
package com.dalrevan.ShangHaiBig2Lite;

/**
 * Offsets added to a seat's position when its hand is drawn, indexed [rank - 1][seat].
 */
final class SeatLayout {
    static int[][] offsetX = new int[4][4];
    static int[][] offsetY = new int[4][4];
}
