package com.dalrevan.ShangHaiBig2Lite;

/**
 * 座標對類別。僅包含 x 與 y 兩個 int 欄位。
 */
final class Point2 {
   /**
    * Both fields start at 0.
    */
   int x, y;
}
