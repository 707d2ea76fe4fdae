package androidx.activity.result;

/**
 * Layout sum helper of the app (not part of androidx).
 */
public final class a_2 {
    public static int a(int p, int q, int r, int s) {
        return p + q + r + s;
    }
}
