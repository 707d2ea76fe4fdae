package com.dalrevan.ShangHaiBig2Lite;

import java.util.Random;

/** 類別載入時建立一個 Random 實例 (不保留參照) */
final class Rng {
    static {
        // This runs once, when Rng is initialized; the instance is not kept.
        new Random();
    }
} // end class Rng
