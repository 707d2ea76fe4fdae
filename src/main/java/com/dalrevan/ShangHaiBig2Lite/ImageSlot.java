/*
 * Three parallel arrays: index i of each array describes the same tinted sprite, so entries must
 * be written together.
 */
package com.dalrevan.ShangHaiBig2Lite;

import engine.Sprite;

/**
 * Up to three tinted decodes of one image id.
 */
final class ImageSlot {
    byte count;
    Sprite[] sprites = new Sprite[3];
    int[] tintRed = new int[3];
    int[] tintGreen = new int[3];
    int[] tintBlue = new int[3];
    int[] variant = new int[3];
}
