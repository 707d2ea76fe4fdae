/*
 * Wraps one decoded Android Bitmap as a GL ES 1.x texture drawn at a chosen logical size. The
 * constructors fix the sizes: the logical size, the texture size padded to powers of two, and the
 * u/v texture step per logical pixel. upload is called later with a live GL10. It converts ARGB
 * pixels to RGBA bytes in a padded direct buffer and creates the texture. It then stamps
 * Canvas.generation and hands the sprite to the ResourceLoader.
 */
package engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One decoded image. The GL texture is made on the first draw, when the GL10 is known, and made
 * again after Canvas.init on a new surface; the bitmap is kept for that.
 */
public final class Sprite {
    final Bitmap bitmap;
    final int width;
    final int height;
    // Texture size, padded to powers of two for GL ES 1.x.
    final int texWidth;
    final int texHeight;
    // Texture coordinate per logical pixel.
    final float u;
    final float v;
    int texture;
    // Canvas.generation at upload; a mismatch means the texture belongs to a lost surface.
    int generation;

    /** Decodes a complete PNG (indexed PNGs included) from png[0..len). */
    public Sprite(byte[] png, int len) {
        // BitmapFactory.decodeByteArray returns null for data it cannot decode, and the chained
        // constructor then throws NullPointerException at getWidth.
        this(BitmapFactory.decodeByteArray(png, 0, len));
    }

    private Sprite(Bitmap bitmap) {
        this(bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    /** A bitmap drawn at width x height logical pixels (text is rendered at surface resolution). */
    Sprite(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        texWidth = powerOfTwo(bitmap.getWidth());
        texHeight = powerOfTwo(bitmap.getHeight());
        // Example: a 200-pixel-wide bitmap drawn at width 100 pads to texWidth 256, so u = 200 /
        // 25600. Then 100 logical pixels span 200/256 of the texture, which is exactly the
        // bitmap's columns.
        u = bitmap.getWidth() / (float) (texWidth * width);
        v = bitmap.getHeight() / (float) (texHeight * height);
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /** Uploads the pixels as an RGBA texture, padded with transparent pixels. */
    final void upload(GL10 gl, ResourceLoader loader) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Big-endian ints put the bytes in R, G, B, A order whatever the native order is.
        IntBuffer rgba = ByteBuffer.allocateDirect(texWidth * texHeight * 4).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
        for (int y = 0; y < h; y++) {
            // Each row starts at a multiple of texWidth, so the padding columns and rows are never
            // written and keep the direct buffer's initial zeros, which are transparent.
            rgba.position(y * texWidth);
            for (int x = 0; x < w; x++) {
                int argb = pixels[y * w + x];
                // Rotates 0xAARRGGBB to 0xRRGGBBAA; for example 0x80FF0000 becomes 0xFF000080.
                rgba.put(argb << 8 | argb >>> 24);
            }
        }
        // glTexImage2D reads from the buffer's position, which after the loop sits at the end of
        // the last row.
        rgba.position(0);
        int[] name = new int[1];
        gl.glGenTextures(1, name, 0);
        texture = name[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, texWidth, texHeight, 0, GL10.GL_RGBA,
                GL10.GL_UNSIGNED_BYTE, rgba);
        generation = Canvas.generation;
        loader.add(this);
    }

    /**
     * Smallest power of two not below n: 100 gives 128, 128 stays 128, and 0 or 1 give 1.
     */
    private static int powerOfTwo(int n) {
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }
}
