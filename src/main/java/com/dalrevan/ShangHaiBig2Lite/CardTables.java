/*
 * Static tables and texts shared across the game; apart from the fixed 18-entry cardPriority,
 * nothing is filled here, and greedyChance, keepTwosChance and lowestPickChance start as 14 zeros
 * each.
 */
package com.dalrevan.ShangHaiBig2Lite;

public final class CardTables {
    public static int[] gameRules;
    public static int currentPlayer;
    public static byte[][] handCards;
    public static byte[][] discardCards;
    public static int[][] orderChance;
    public static int[] textBanks;
    public static int[] seatOrder;
    public static int[] unitScores;
    public static int[] startingMoney;
    AssetLoader dialogBox;
    public static String[][][] dialogTexts;
    public static int[] greedyChance = new int[14];
    public static int[] keepTwosChance = new int[14];
    public static int[] lowestPickChance = new int[14];
    public static String helpText;
    public static String buttonText;
    public static String titleText;
    /**
     * final fixes only the reference; the elements can still be written.
     */
    public static final int[] cardPriority = new int[]{8, 1, 0, 2, 5, 4, 1, 3, 4, 5, 3, 5, 6, 5, 2, 5, 7, 5};
    public static int[][] playChance;
    int step;
}
