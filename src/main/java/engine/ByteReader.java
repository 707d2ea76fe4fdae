/*
 * Collects per-frame input and byte I/O for the game. Hardware keys arrive through setKey and
 * touches through pressAt and release; update() turns the touched slot into a key, and endFrame()
 * consumes presses and advances hold counters. Each frame must therefore run setKey and update,
 * then the isPressed, isHeld and isRepeated queries, then endFrame. Touch slots map to keys
 * through the static arrays set by setKeys and setTouchAreas. Assets are read whole from the APK,
 * and the cfg and save records are private files that exists or open select before restore or
 * save.
 */
package engine;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Input (keys and touch rectangles), asset reading, little-endian byte helpers (an image page's
 * entry count is both its byte 0 and readInt(0)) and the named
 * records "cfg" and "save", kept as files in the app's private storage.
 */
public final class ByteReader {
    // Last touch point in logical coordinates.
    public static int pointerX;
    public static int pointerY;
    // Raw state of hardware keys 0..16 (non-zero = down).
    public static int[] keyCodes = new int[17];
    // On-screen pad: bits 1/2/4/8 = up/down/left/right on slot 0, 16/32/64 = slots 1/2/3 held.
    public static int keyState;
    // Key for each touch slot (0 = none), and the rects from Canvas.setTouchAreas (centre, half size).
    private static int[] keys = new int[0];
    private static int[] areaX = new int[0];
    private static int[] areaY = new int[0];
    private static int[] areaW = new int[0];
    private static int[] areaH = new int[0];
    private static int orientation;
    private static Context context;
    private static String record;

    /**
     * All four arrays are indexed by key code, so codes must be 0..31.
     */
    private final boolean[] keyDown = new boolean[32];
    // Held state at the last endFrame, pressed since then, and frames held so far.
    private final boolean[] wasDown = new boolean[32];
    private final boolean[] pressed = new boolean[32];
    private final int[] heldFrames = new int[32];
    // Slot under the finger (-1 = none), and its key once update() latched it.
    private int touchSlot = -1;
    private int touchKey;

    /** Keeps the activity for assets and private files. */
    public final void bind(Context activity) {
        context = activity;
    }

    /** Initial reset: no keys, no touch rects, nothing held. */
    public final void load() {
        keys = new int[0];
        // The four rect arrays share one empty array until setTouchAreas replaces them together.
        areaX = areaY = areaW = areaH = new int[0];
        startInput();
    }

    /** Forgets every held or pressed key, e.g. when play resumes. */
    public final void startInput() {
        Arrays.fill(keyDown, false);
        Arrays.fill(wasDown, false);
        Arrays.fill(pressed, false);
        Arrays.fill(heldFrames, 0);
        touchSlot = -1;
        touchKey = 0;
        keyState = 0;
    }

    /**
     * The caller's array is stored itself, not copied, so later edits to it change which key each
     * slot fires.
     */
    public static void setKeys(int[] slotKeys) {
        keys = slotKeys;
    }

    /**
     * The arrays are kept as passed; areaW and areaH are half sizes, so a rect covers centre plus
     * or minus them.
     */
    public static void setTouchAreas(int[] x, int[] y, int[] w, int[] h) {
        areaX = x;
        areaY = y;
        areaW = w;
        areaH = h;
    }

    /** Kept for the touch mapping; the activity is locked to landscape (0), so no touch is rotated. */
    public static void setOrientation(int value) {
        orientation = value;
    }

    /**
     * Touch down or move at logical (x, y): finds the first rect with a key that holds it. Rect 0 is
     * the layouts' zero-size dummy, so rect i fires keys[i - 1].
     */
    public final void pressAt(int x, int y) {
        pointerX = x;
        pointerY = y;
        touchSlot = -1;
        // Both limits are needed because keys is read at i - 1 and the area arrays at i. Example:
        // keys {5, 0, 7} with four rects tests rects 1 and 3 only, since slot 2 has key 0.
        for (int i = 1; i <= keys.length && i < areaX.length; i++) {
            // The comparisons are strict: a touch exactly half a width from the centre misses, and
            // a zero half size never matches.
            if (keys[i - 1] != 0 && Math.abs(x - areaX[i]) < areaW[i] && Math.abs(y - areaY[i]) < areaH[i]) {
                touchSlot = i;
                break;
            }
        }
    }

    public final void release() {
        // The key is only dropped at the next update(), which latches touchKey from touchSlot.
        touchSlot = -1;
    }

    /** Latches the touch: a key not held at the last frame end counts as pressed. */
    public final void update() {
        // touchSlot is 1 or more whenever set, so keys[touchSlot - 1] is in range provided keys
        // has not shrunk since pressAt.
        touchKey = touchSlot < 0 ? 0 : keys[touchSlot - 1];
        // A touch held over several frames sets pressed only once, because endFrame copies isHeld,
        // which includes touchKey, into wasDown.
        if (touchKey != 0 && !wasDown[touchKey]) {
            pressed[touchKey] = true;
        }
        // Slots 1, 2 and 3 give 16, 32 and 64; any other slot gives 0. keyState is rebuilt here
        // rather than ORed, so hardware keys never appear in it.
        keyState = touchSlot >= 1 && touchSlot <= 3 ? 8 << touchSlot : 0;
    }

    public final boolean translate(int raw) {
        return raw != 0;
    }

    /** Hardware key state for this frame (now is the frame time, Clock.now). */
    public final void setKey(long now, int key, boolean down) {
        if (down && !wasDown[key]) {
            pressed[key] = true;
        }
        keyDown[key] = down;
    }

    public final boolean isPressed(int key) {
        return pressed[key];
    }

    public final boolean isHeld(int key) {
        // Touch key 0 means no touch, so key 0 can only be held by hardware.
        return keyDown[key] || touchKey == key && key != 0;
    }

    /** True on the press and then every delay frames while the key stays held. */
    public final boolean isRepeated(int key, int delay) {
        // delay must be above 0, since held % delay divides by it. Example with delay 10: true on
        // the press frame, then when heldFrames reaches 10, 20, 30 and so on, that is every 10
        // frames after the press.
        int held = heldFrames[key];
        return pressed[key] || held >= delay && held % delay == 0;
    }

    /** Ends the frame: presses are consumed and hold times advance. */
    public final void endFrame() {
        // All 32 codes are visited, so a key released since the last frame gets its hold count
        // reset to 0 here.
        for (int k = 0; k < 32; k++) {
            boolean held = isHeld(k);
            wasDown[k] = held;
            pressed[k] = false;
            heldFrames[k] = held ? heldFrames[k] + 1 : 0;
        }
    }

    /** A whole asset (a leading '/' is dropped), or null when it is missing. */
    public static byte[] readFile(String name) {
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        try {
            // Any IOException while opening or reading gives null, whether the asset is missing or
            // the read fails partway.
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which the > 0 test stops on.
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public final byte[] loadBytes(String name) {
        return readFile(name);
    }

    public static short readShort(int off, byte[] b) {
        // Little-endian, with byte off as the low byte; the high byte keeps its sign, so bytes
        // 0x34, 0x12 give 0x1234 and bytes 0xFF, 0xFF give -1.
        return (short) (b[off + 1] << 8 | b[off] & 0xFF);
    }

    public static int readInt(int off, byte[] b) {
        // Little-endian: bytes 01 00 00 00 read as 1, and the top byte carries the sign.
        return b[off + 3] << 24 | (b[off + 2] & 0xFF) << 16 | (b[off + 1] & 0xFF) << 8 | b[off] & 0xFF;
    }

    public static int toUnsigned(short s) {
        // Undoes sign extension: (short) -1 becomes 65535.
        return s & 0xFFFF;
    }

    public static String decodeString(byte[] bytes) {
        return new String(bytes, Charset.forName("UTF-8"));
    }

    /** Selects the named record; true if it has been saved before. */
    public static boolean exists(String name) {
        // The selection is a side effect and stays in force for later restore and save calls.
        record = name;
        return file().exists();
    }

    /** Selects the named record. */
    public static void open(String name) {
        record = name;
    }

    /** Reads up to len bytes of the selected record into buf; buf is left as it is without one. */
    public static void restore(int len, byte[] buf) {
        // A missing file throws FileNotFoundException, which is an IOException, so buf keeps its
        // old contents; a short file fills only its own length.
        try {
            FileInputStream in = new FileInputStream(file());
            int got = 0;
            int n;
            // Loops because a single read may return fewer bytes than asked for.
            while (got < len && (n = in.read(buf, got, len - got)) > 0) {
                got += n;
            }
            in.close();
        } catch (IOException e) {
            // no record yet
        }
    }

    public static void save(int len, byte[] buf) {
        try {
            // Opening the stream truncates the file, so afterwards the record holds exactly the
            // len bytes written.
            FileOutputStream out = new FileOutputStream(file());
            out.write(buf, 0, len);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File file() {
        // Records live in getFilesDir under the record name, so exists or open must have set
        // record first.
        return new File(context.getFilesDir(), record);
    }
}
