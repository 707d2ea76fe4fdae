/*
 * Turns the game's 2D draw calls into GL10 quads on a fixed logical screen. Every image, fill and
 * text draw goes through begin(), which rebuilds the viewport if the banner offset changed and
 * enables blending once, and then through strip(), which sends one four-vertex triangle strip and
 * counts it in batchCount. Each Sprite carries the generation it was uploaded under, so after init
 * starts a new surface, every image is uploaded again through the ResourceLoader on its next draw.
 * Text is drawn with an Android Paint into bitmaps cached by colour, shadow and string, and the
 * last wrapped text and width are cached too.
 */
package engine;

import android.graphics.Bitmap;
import android.graphics.Paint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * 2D drawing on GL10 for the 480x320 logical screen. Every draw is a quad sent through client-side
 * vertex and texcoord arrays; the frame start (Game) enables both client states and sets gl.
 * Colours are 0xRRGGBB; the alpha of a draw is the one given to setAlpha.
 */
public final class Canvas {
    // Logical screen, and the game-area origin callers add to touch rects.
    public static int width = 480;
    public static int height = 320;
    public static int originX;
    public static int originY;
    // The picture is stretched to the surface, so there is no letterbox margin; touch slot 0 is a
    // zero-size dummy at (-marginX, marginY).
    public static int marginX;
    public static int marginY;
    // Surface in pixels, and pixel-to-logical scale used to map touches.
    public static int surfaceWidth;
    public static int surfaceHeight;
    public static float scaleX = 1f;
    public static float scaleY = 1f;
    // Banner height in pixels: the picture is drawn below it.
    public static int viewY;
    // Horizontal translation of every draw, and the width callers treat as visible.
    public static int translateX;
    public static int viewWidth = 480;
    // 0 = landscape, the only orientation the activity uses.
    public static int orientation;
    // Touch rects from setTouchAreas: centre and half size per slot.
    public static int[] touchX = new int[10];
    public static int[] touchY = new int[10];
    public static int[] touchWidth = new int[10];
    public static int[] touchHeight = new int[10];
    public static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static int lineHeight;
    // setAlpha value in bits 24-31, ready to be ORed onto 0xRRGGBB.
    public static int alpha = 0xFF000000;
    public static boolean inFrame;
    public static boolean blending;
    /**
     * Starts true; only init clears it.
     */
    public static boolean contextLost = true;
    // Bumped by init; a Sprite uploaded under an older value is uploaded again.
    static int generation;
    /**
     * The viewY the viewport was last built for; -1 differs from any banner height, so the first
     * draw rebuilds it.
     */
    private static int appliedTop = -1;
    // Screen corners of a strip TL, TR, BL, BR as clockwise corner indices.
    private static final int[] STRIP = {0, 1, 3, 2};

    static {
        textPaint.setTextSize(20f);
        // The full ascent-to-descent span rounded up, taken once at the 20 px text size.
        lineHeight = (int) Math.ceil(textPaint.descent() - textPaint.ascent());
    }

    public GL10 gl;
    public int batchCount;
    // Fill style for the next fillRect; only 0 (solid) is used.
    public int fillMode;
    ResourceLoader loader;
    /**
     * Scratch arrays and buffers are shared by every draw call, so draws must not run on two
     * threads at once.
     */
    private final float[] quad = new float[8];
    private final float[] coords = new float[8];
    private final FloatBuffer vertexBuffer = floats();
    private final FloatBuffer texBuffer = floats();
    // Rendered strings by colour, shadow and text; evicted ones are freed by the loader.
    private final LinkedHashMap<String, Sprite> texts = new LinkedHashMap<String, Sprite>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Sprite> eldest) {
            return size() > 256;
        }
    };
    private String[] lines = new String[0];
    private String wrappedText;
    private int wrappedWidth;

    /** GL setup for a new surface: textures of the old one are made again on their next draw. */
    public final void init(GL10 gl, ResourceLoader loader, int viewW, int viewH) {
        this.gl = gl;
        this.loader = loader;
        // Bumping generation before any draw makes every existing Sprite mismatch and upload
        // again; loader.reset then forgets old texture names without deleting them, because they
        // belonged to the lost context.
        generation++;
        loader.reset();
        texts.clear();
        surfaceWidth = viewW;
        surfaceHeight = viewH;
        appliedTop = -1;
        blending = false;
        contextLost = false;
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glClearColor(0f, 0f, 0f, 1f);
    }

    /** glViewport plus an orthographic logicalW x logicalH projection, below the banner. */
    public static void setViewport(GL10 gl, int surfaceW, int surfaceH, int logicalW, int logicalH) {
        surfaceWidth = surfaceW;
        surfaceHeight = surfaceH;
        width = logicalW;
        height = logicalH;
        viewWidth = logicalW;
        // Logical units per surface pixel, used to map touches. Example: a 960x640 surface with a
        // 40 px banner gives scaleX 0.5 and scaleY 320/600, about 0.533.
        scaleX = logicalW / (float) surfaceW;
        scaleY = logicalH / (float) (surfaceH - viewY);
        // GL's viewport starts at the bottom edge, so the viewY pixels left out are at the top of
        // the surface, where the banner sits.
        gl.glViewport(0, 0, surfaceW, surfaceH - viewY);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Passing logicalH as bottom and 0 as top flips y, so logical y grows downward like screen
        // coordinates.
        gl.glOrthof(0f, logicalW, logicalH, 0f, -1f, 1f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        appliedTop = viewY;
    }

    /** Pushes the picture down by px surface pixels (the banner); applied on the next draw. */
    public final void setTopOffset(int px) {
        // Only the offset and the touch scale change here; begin() sees viewY differ from
        // appliedTop and calls setViewport on the next draw.
        viewY = px;
        scaleY = height / (float) (surfaceHeight - px);
    }

    /** Copies the touch rects (centre and half size, logical) to the static output arrays. */
    public static void setTouchAreas(int[] x, int[] y, int[] w, int[] h) {
        // Cloned, so later edits to the caller's arrays do not move these rects, unlike
        // ByteReader.setTouchAreas, which keeps the arrays as passed.
        touchX = x.clone();
        touchY = y.clone();
        touchWidth = w.clone();
        touchHeight = h.clone();
    }

    public static int rgb(int r, int g, int b) {
        // Components are not masked, so each must be 0..255 or it spills into its neighbour.
        return r << 16 | g << 8 | b;
    }

    public final void setAlpha(int a) {
        // a must be 0..255; 255 << 24 is negative as an int, which is why every reader uses >>> 24
        // to get 255, and so 1.0, back.
        alpha = a << 24;
    }

    public final void resetClip() {
        gl.glDisable(GL10.GL_SCISSOR_TEST);
    }

    /** Opaque fill, whatever the alpha. */
    public final void clear(int x, int y, int w, int h, int rgb) {
        // Takes a width and height (right is x + w), while fillRect takes the far corner directly.
        fill(x, y, x + w, y + h, rgb, 1f);
    }

    /** Fills from (left, top) to (right, bottom) with the setAlpha alpha; an alpha byte in color is ignored. */
    public final void fillRect(int left, int top, int right, int bottom, int color) {
        fill(left, top, right, bottom, color, (alpha >>> 24) / 255f);
    }

    public final void drawLine(int x1, int y1, int x2, int y2, int rgb) {
        GL10 gl = begin();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        color(gl, rgb, (alpha >>> 24) / 255f);
        // The 0.5 offsets put the endpoints on pixel centres, so a one-pixel line lands on the
        // intended row and column.
        quad[0] = x1 + translateX + 0.5f;
        quad[1] = y1 + 0.5f;
        quad[2] = x2 + translateX + 0.5f;
        quad[3] = y2 + 0.5f;
        // Only the first four floats are filled; position(0) rewinds so GL reads from the start.
        vertexBuffer.put(quad, 0, 4).position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glDrawArrays(GL10.GL_LINES, 0, 2);
        batchCount++;
    }

    public final void drawImage(Sprite img, int x, int y) {
        draw(img, 0, 0, img.width, img.height, x, y, img.width, img.height, 0);
    }

    public final void drawRegion(Sprite img, int srcX, int srcY, int w, int h, int x, int y) {
        draw(img, srcX, srcY, w, h, x, y, w, h, 0);
    }

    public final void drawRegion(Sprite img, int srcX, int srcY, int w, int h, int x, int y, int transform) {
        draw(img, srcX, srcY, w, h, x, y, w, h, transform);
    }

    /** Cell number frame of size fw x fh; cells run left to right and wrap at the image width. */
    public final void drawFrame(Sprite img, int frame, int fw, int fh, int x, int y) {
        drawFrame(img, frame, fw, fh, x, y, 0);
    }

    public final void drawFrame(Sprite img, int frame, int fw, int fh, int x, int y, int transform) {
        // Example: a 200-wide image with fw 64 has 3 columns, so frame 4 is column 1, row 1, with
        // source (64, fh). The max(1, ...) keeps a frame wider than the image from dividing by
        // zero.
        int columns = Math.max(1, img.width / fw);
        draw(img, frame % columns * fw, frame / columns * fh, fw, fh, x, y, fw, fh, transform);
    }

    /** Scaled about the image centre, so scale 1 draws at (x, y). */
    public final void drawImageScaled(Sprite img, int x, int y, float sx, float sy) {
        float w = img.width * sx;
        float h = img.height * sy;
        // Example: a 100x40 image at scale 0.5 becomes 50x20 and is drawn at (x + 25, y + 10),
        // keeping the same centre.
        draw(img, 0, 0, img.width, img.height, x + (img.width - w) / 2, y + (img.height - h) / 2, w, h, 0);
    }

    /** A 66x90 card cell drawn at the small 40x54 card size. */
    public final void drawCell(Sprite img, int srcX, int srcY, int x, int y) {
        // The source cell is always 66x90 and shrinks to 40x54; srcX and srcY pick the cell's
        // top-left in pixels.
        draw(img, srcX, srcY, 66, 90, x, y, 40, 54, 0);
    }

    public static int stringWidth(String s) {
        // Rounded up so a text bitmap is never narrower than its glyphs.
        return (int) Math.ceil(textPaint.measureText(s));
    }

    /** Width of the widest line once text is wrapped at maxWidth. */
    public static int fitTextWidth(int maxWidth, String text) {
        int widest = 0;
        // An empty text wraps to one empty line, giving 0; a null text throws in wrap when replace
        // is called on it.
        for (String line : wrap(text, maxWidth)) {
            widest = Math.max(widest, stringWidth(line));
        }
        return widest;
    }

    /** Text with its top-left at (x, y) and a one-pixel shadow down and right. */
    public final void drawText(String s, int x, int y, int color, int shadow) {
        // Colour and shadow are part of the key, so the same string in another colour gets its own
        // bitmap.
        String key = color + "," + shadow + "," + s;
        Sprite t = texts.get(key);
        if (t == null) {
            // Rendered at surface resolution and drawn at logical size.
            float k = surfaceWidth / (float) width;
            // The extra pixel in each direction leaves room for the shadow, which is offset one
            // logical pixel right and down.
            int w = stringWidth(s) + 1;
            int h = lineHeight + 1;
            Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(w * k), (int) Math.ceil(h * k), Bitmap.Config.ARGB_8888);
            android.graphics.Canvas c = new android.graphics.Canvas(bitmap);
            Paint p = new Paint(textPaint);
            p.setTextSize(textPaint.getTextSize() * k);
            // A baseline at -ascent puts the tallest glyphs at the bitmap's top edge.
            float baseline = -textPaint.ascent() * k;
            p.setColor(0xFF000000 | shadow);
            // The shadow is painted first so the main colour covers it; ORing 0xFF000000 makes
            // both opaque whatever high bits the arguments carry.
            c.drawText(s, k, baseline + k, p);
            p.setColor(0xFF000000 | color);
            c.drawText(s, 0f, baseline, p);
            t = new Sprite(bitmap, w, h);
            texts.put(key, t);
        }
        draw(t, 0, 0, t.width, t.height, x, y, t.width, t.height, 0);
    }

    /** One character; style is accepted but no style is drawn differently. */
    public final void drawGlyph(char c, int x, int y, int color, int shadow, int style) {
        drawText(String.valueOf(c), x, y, color, shadow);
    }

    /**
     * Word-wrapped block from line first on, wrapped at wrap (or width when wrap is 0); a null
     * text draws the lines wrapped last. Lines outside the screen are skipped.
     */
    public final void drawTextEx(String text, int lineHeight, int width, int first, int wrap, int x, int y, int color) {
        // With a null text, lines() returns the cached array whatever width or wrap is passed.
        String[] l = lines(text, wrap > 0 ? wrap : width);
        // y advances for every line, including skipped ones, so y is where line first is drawn.
        for (int i = first; i < l.length; i++, y += lineHeight) {
            // A line is drawn if any part of it can show. Example with lineHeight 20 and height
            // 320: y -19 draws, while y -20 and y 320 do not.
            if (y > -lineHeight && y < height) {
                drawText(l[i], x, y, color, 0);
            }
        }
    }

    /** Up to count lines from line first on, stopping bottom pixels above the screen bottom. */
    public final void drawScrollText(String text, int x, int width, int first, int count, int y, int bottom, int color) {
        String[] l = lines(text, width);
        // Stops when lines run out, when count lines are done, or when y reaches height - bottom;
        // it always steps by the font's lineHeight and never skips lines above the top.
        for (int i = first; i < l.length && i < first + count && y < height - bottom; i++, y += lineHeight) {
            drawText(l[i], x, y, color, 0);
        }
    }

    /** Wraps text at width for the text-block draws and returns the line count. */
    public final int wrapText(int width, String text) {
        // This also fills the wrap cache, so a following drawTextEx or drawScrollText with null
        // text draws these lines.
        return lines(text, width).length;
    }

    private String[] lines(String text, int width) {
        // The cache compares String references, not contents, so an equal string in a new object
        // is wrapped again, giving the same lines.
        if (text != null && (text != wrappedText || width != wrappedWidth)) {
            lines = wrap(text, width);
            wrappedText = text;
            wrappedWidth = width;
        }
        return lines;
    }

    /** Splits at newlines and %N, then breaks lines at width, at the last space when there is one. */
    private static String[] wrap(String text, int width) {
        ArrayList<String> out = new ArrayList<String>();
        // With limit -1, split keeps trailing empty strings, so a text ending in a newline gives a
        // final empty line, and the do-while emits each empty paragraph as one empty line.
        for (String para : text.replace("%N", "\n").split("\n", -1)) {
            int start = 0;
            do {
                // breakText counts how many characters fit in width; the max(1, ...) forces
                // progress when not even one fits, so a tiny width still terminates.
                int end = start + Math.max(1, textPaint.breakText(para, start, para.length(), true, width, null));
                if (end < para.length()) {
                    // Searches back from end, the first character that did not fit, and keeps the
                    // space at the end of the line. Example: in "aa bb cc" with five characters
                    // fitting, end is 5, a space is there, and the line is "aa bb ". A space at or
                    // before start gives no break, so a long word is cut mid-word.
                    int space = para.lastIndexOf(' ', end);
                    if (space > start) {
                        end = space + 1;
                    }
                }
                end = Math.min(end, para.length());
                out.add(para.substring(start, end));
                start = end;
            } while (start < para.length());
        }
        return out.toArray(new String[0]);
    }

    private GL10 begin() {
        GL10 gl = this.gl;
        if (appliedTop != viewY) {
            setViewport(gl, surfaceWidth, surfaceHeight, width, height);
        }
        // Only this flag guards the call; init sets it false so the new context gets GL_BLEND
        // enabled on its first draw.
        if (!blending) {
            gl.glEnable(GL10.GL_BLEND);
            blending = true;
        }
        return gl;
    }

    /**
     * Source rectangle (sx, sy, sw, sh) to the quad at (x, y) of size w x h. transform 1 mirrors
     * horizontally; bits 21, 22 and 23 turn the image 90, 180 and 270 degrees clockwise.
     */
    private void draw(Sprite img, int sx, int sy, int sw, int sh, float x, float y, float w, float h, int transform) {
        GL10 gl = begin();
        // A Sprite whose generation differs from the current one is uploaded before its texture is
        // bound.
        if (img.generation != generation) {
            img.upload(gl, loader);
        }
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, img.texture);
        // Textured draws use white with the current alpha, so the colour comes only from the
        // texture.
        gl.glColor4f(1f, 1f, 1f, (alpha >>> 24) / 255f);
        // Pixel source edges are multiplied by img.u and img.v to get texture coordinates.
        float u0 = sx * img.u;
        float u1 = (sx + sw) * img.u;
        // Mirroring swaps the left and right u before any turn is applied.
        if ((transform & 1) != 0) {
            float t = u0;
            u0 = u1;
            u1 = t;
        }
        float v0 = sy * img.v;
        float v1 = (sy + sh) * img.v;
        // Bits are tested in order 0x200000, 0x400000, 0x800000 and the first set one wins, so
        // combined bits still give a single turn.
        int turn = (transform & 0x200000) != 0 ? 1 : (transform & 0x400000) != 0 ? 2 : (transform & 0x800000) != 0 ? 3 : 0;
        // A quarter or three-quarter turn swaps the destination size, so a 30x60 region turned 90
        // degrees fills 60x30 at (x, y).
        if ((turn & 1) != 0) {
            float t = w;
            w = h;
            h = t;
        }
        // Image corners clockwise from top-left.
        float[] corner = {u0, v0, u1, v0, u1, v1, u0, v1};
        for (int i = 0; i < 4; i++) {
            // Each strip vertex takes the image corner turn steps back clockwise, and & 3 wraps
            // negatives. Example: with turn 1, the top-left vertex (STRIP 0) takes corner 3, the
            // image's bottom-left, which is where a clockwise quarter turn puts it.
            int c = (STRIP[i] - turn) & 3;
            coords[2 * i] = corner[2 * c];
            coords[2 * i + 1] = corner[2 * c + 1];
        }
        texBuffer.put(coords).position(0);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
        // translateX shifts draws horizontally only; y gets no offset.
        strip(gl, x + translateX, y, x + translateX + w, y + h);
    }

    private void fill(float left, float top, float right, float bottom, int rgb, float a) {
        GL10 gl = begin();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        color(gl, rgb, a);
        strip(gl, left + translateX, top, right + translateX, bottom);
    }

    private static void color(GL10 gl, int rgb, float a) {
        // Only the low 24 bits of rgb are used; alpha comes from the separate argument.
        gl.glColor4f((rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f, a);
    }

    private void strip(GL10 gl, float x0, float y0, float x1, float y1) {
        quad[0] = x0;
        quad[1] = y0;
        quad[2] = x1;
        quad[3] = y0;
        quad[4] = x0;
        quad[5] = y1;
        quad[6] = x1;
        quad[7] = y1;
        // All eight floats are written, then position(0) rewinds for GL.
        vertexBuffer.put(quad).position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        // The order TL, TR, BL, BR makes two triangles that cover the rectangle.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        batchCount++;
    }

    private static FloatBuffer floats() {
        // Eight floats of four bytes each, direct and in native order as GL10 pointer calls need.
        return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
