/*
 * Plays one background track at a time through a single MediaPlayer, with every call holding the
 * object's lock. preload builds and prepares a player for a path, or keeps the current one if that
 * path is already loaded. play preloads and then starts from the beginning. pause, resume, stop
 * and rewind act on the player it holds, and end releases it and clears the path. The volume
 * outlives each player, so a new track starts at the last level set.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import org.egret.egretframeworknative.EgretContext;

/**
 * One background track over MediaPlayer. Paths starting with "/" are files, others assets. A
 * stopped track is rewound and stays silent until played again.
 */
class BackgroundMusicPlayer {
    private static final String TAG = "BackgroundMusicPlayer";
    private final Context context;
    private MediaPlayer player;
    private String path;
    private float volume = 1f;
    /**
     * Set only by pause and cleared by every other playback call, so resume restarts only a track
     * that this object paused.
     */
    private boolean paused = false;

    BackgroundMusicPlayer(Context context) {
        this.context = context;
    }

    synchronized void preload(String fileName) {
        // With a live player for the same path, the prepared player is kept, so repeated play
        // calls do not reload the track.
        if (player != null && fileName.equals(path)) {
            return;
        }
        // Releases any earlier player before building a new one, so at most one player exists.
        end();
        try {
            player = new MediaPlayer();
            if (fileName.startsWith("/")) {
                player.setDataSource(fileName);
            } else {
                AssetFileDescriptor fd = context.getAssets().openFd(fileName);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            }
            player.prepare();
            player.setVolume(volume, volume);
            path = fileName;
        } catch (Exception e) {
            EgretContext.error(TAG, "cannot play " + fileName + ": " + e);
            // On any failure the half-built player is released and player stays null, so later
            // calls do nothing until a load succeeds.
            end();
        }
    }

    synchronized void play(String fileName, boolean isLoop) {
        preload(fileName);
        if (player != null) {
            player.setLooping(isLoop);
            player.seekTo(0);
            player.start();
            paused = false;
        }
    }

    synchronized void stop() {
        // Only a track that is playing or paused is rewound; one that never started or has
        // completed is left as it is.
        if (player != null && (player.isPlaying() || paused)) {
            player.pause();
            player.seekTo(0);
        }
        paused = false;
    }

    synchronized void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    synchronized void resume() {
        if (player != null && paused) {
            player.start();
            paused = false;
        }
    }

    synchronized void rewind() {
        if (player != null) {
            player.seekTo(0);
            player.start();
            paused = false;
        }
    }

    synchronized boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    synchronized void setVolume(float volume) {
        // Clamped to 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0.
        this.volume = Math.max(0f, Math.min(1f, volume));
        if (player != null) {
            player.setVolume(this.volume, this.volume);
        }
    }

    synchronized float getVolume() {
        return volume;
    }

    synchronized void end() {
        if (player != null) {
            player.release();
            player = null;
        }
        path = null;
        paused = false;
    }
}
