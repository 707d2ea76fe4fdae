package androidx.browser.customtabs;

/**
 * Settings holder of the app (not part of androidx).
 */
public final class a_2 {
    // Text and asset set: 0 selects msg1*.bin, pak1/ and image12.bin; starts unset (0).
    public static int P;
}
