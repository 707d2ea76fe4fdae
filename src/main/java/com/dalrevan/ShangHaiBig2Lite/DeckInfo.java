/*
 * Plain holder for three int values, with no behaviour of its own.
 */
package com.dalrevan.ShangHaiBig2Lite;

final class DeckInfo {
    int primary;
    int secondary;
    int tertiary;
}
