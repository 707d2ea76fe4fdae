/*
 * Tracks texture names next to weak references to their Sprites, so a texture can be deleted once
 * the game drops its image. add() runs on the GL thread at each upload and first sweeps the lists,
 * deleting textures whose Sprite has been collected. reset() forgets everything when a new surface
 * makes the old names invalid.
 */
package engine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps the GL texture of every uploaded Sprite. The game frees images by dropping references;
 * once such a Sprite is collected, its texture is deleted on the GL thread at the next upload.
 */
public final class ResourceLoader {
    private final Canvas canvas;
    private final ArrayList<WeakReference<Sprite>> sprites = new ArrayList<WeakReference<Sprite>>();
    private final ArrayList<Integer> textures = new ArrayList<Integer>();

    public ResourceLoader(Canvas canvas) {
        this.canvas = canvas;
    }

    /** Called after the game releases its images: collect them so their textures can go. */
    public final void clear() {
        System.gc();
    }

    /** Records a new upload (GL thread) after deleting the textures of collected sprites. */
    final void add(Sprite sprite) {
        GL10 gl = canvas.gl;
        // Walks backward so removing index i does not shift entries still to be visited; the two
        // lists stay index-aligned.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            if (sprites.get(i).get() == null) {
                gl.glDeleteTextures(1, new int[]{textures.get(i)}, 0);
                sprites.remove(i);
                textures.remove(i);
            }
        }
        sprites.add(new WeakReference<Sprite>(sprite));
        // The name is stored separately because the Sprite is already gone when its texture must
        // be deleted.
        textures.add(sprite.texture);
    }

    /** A new surface: the old texture names died with the old context. */
    final void reset() {
        sprites.clear();
        textures.clear();
    }
}
