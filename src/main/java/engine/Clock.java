/*
 * Wall-clock frame timer: tick() stamps now and counts frames, and once a second has passed since
 * windowStart it closes the window with stop(), turning the count into fps, and opens the next one
 * with start().
 */
package engine;

/**
 * Frame clock: the time of the current frame and the frame rate measured over about a second.
 */
public final class Clock {
    // Time of the current frame in milliseconds, set by tick().
    public static long now;
    private static long windowStart;
    private static int frames;
    // Nominal rate until the first window is measured.
    private static int fps = 30;

    /** Called once at the start of every frame. */
    public final void tick() {
        now = System.currentTimeMillis();
        frames++;
        // Checked after this frame is counted, so the frame that crosses the second belongs to the
        // window being closed.
        if (now - windowStart >= 1000L) {
            stop();
            start();
        }
    }

    public final int getFps() {
        return fps;
    }

    /** Opens a new measuring window. */
    public static void start() {
        windowStart = System.currentTimeMillis();
        frames = 0;
    }

    /** Closes the window: its frames per second become the measured rate. */
    public static void stop() {
        long elapsed = System.currentTimeMillis() - windowStart;
        if (elapsed > 0L) {
            // Example: 31 frames in 1033 ms give 31000 / 1033 = 30, because integer division
            // rounds down.
            fps = (int) (frames * 1000L / elapsed);
        }
    }
}
