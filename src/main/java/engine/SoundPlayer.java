/*
 * Wraps Android MediaPlayer for background music and short effects, all opened from assets on
 * STREAM_MUSIC. Each effect gets one player in a 32-slot array, opened by load or on first play
 * and reused by seeking to 0. Music has a single player that is released and reopened whenever the
 * track changes. The enabled flag gates every start, and resumeAll only restarts music that
 * pauseAll paused.
 */
package engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Music and sound effects on the music stream. Sound id n is the asset "snd" + n + ".ogg"; a
 * missing file plays nothing.
 */
public final class SoundPlayer {
    // Effect ids the game plays (menu move, confirm, button, menu).
    private static final int[] EFFECTS = {14, 15, 16, 23};
    private Context context;
    /**
     * Indexed by sound id, so effect ids must be 0..31.
     */
    private final MediaPlayer[] effects = new MediaPlayer[32];
    private MediaPlayer music;
    private int musicId = -1;
    private boolean musicPaused;
    private boolean enabled = true;

    public final void attach(Context activity) {
        context = activity;
    }

    /** Prepares the effect players. */
    public final void load() {
        for (int id : EFFECTS) {
            if (effects[id] == null) {
                effects[id] = open(id, false);
            }
        }
    }

    /** Sound on or off; off stops the music. */
    public final void setMusicEnabled(boolean on) {
        enabled = on;
        if (!on) {
            stopMusic();
        }
    }

    /** One-shot effect, restarted if it is still playing. */
    public final void play(int id) {
        if (!enabled) {
            return;
        }
        // A missing asset leaves the slot null, so the file is looked up again on every later play
        // of that id.
        if (effects[id] == null) {
            effects[id] = open(id, false);
        }
        MediaPlayer p = effects[id];
        if (p != null) {
            p.seekTo(0);
            p.start();
        }
    }

    /** Starts music id; the same music already playing goes on unless restart is set. */
    public final void playMusic(int id, boolean loop, boolean restart) {
        // Keeps going only when the same id has a player that is still playing and no restart is
        // asked for. A finished non-looping track is not playing, so asking for it again starts it
        // over.
        if (!enabled || id == musicId && music != null && music.isPlaying() && !restart) {
            return;
        }
        // The old player is released and musicId reset before the new one opens, so a failed open
        // leaves no music and musicId at -1.
        stopMusic();
        music = open(id, loop);
        if (music != null) {
            musicId = id;
            music.start();
        }
    }

    public final void stopMusic() {
        if (music != null) {
            music.release();
            music = null;
        }
        musicId = -1;
        musicPaused = false;
    }

    public final void pauseAll() {
        if (music != null && music.isPlaying()) {
            music.pause();
            musicPaused = true;
        }
    }

    public final void resumeAll() {
        if (musicPaused) {
            musicPaused = false;
            // musicPaused is only set while music is non-null and playing, and stopMusic clears
            // it, so music is non-null here.
            music.start();
        }
    }

    /** Stops the music and every effect. */
    public final void reset() {
        stopMusic();
        // Effects are only paused, not released; play seeks to 0 before starting, so each one
        // restarts from the beginning.
        for (MediaPlayer p : effects) {
            if (p != null && p.isPlaying()) {
                p.pause();
            }
        }
    }

    /** Frees every player. */
    public final void release() {
        stopMusic();
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                effects[i].release();
                effects[i] = null;
            }
        }
    }

    private MediaPlayer open(int id, boolean loop) {
        try {
            // Any exception while opening or preparing, such as a missing file, makes this return
            // null.
            AssetFileDescriptor fd = context.getAssets().openFd("snd" + id + ".ogg");
            try {
                MediaPlayer p = new MediaPlayer();
                p.setAudioStreamType(AudioManager.STREAM_MUSIC);
                p.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                p.setLooping(loop);
                p.prepare();
                return p;
            } finally {
                // The descriptor is closed in finally, whether or not the player was set up.
                fd.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
