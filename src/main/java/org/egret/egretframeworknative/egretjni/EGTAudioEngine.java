/*
 * Static facade over one background-music player and one sound-effect player. Each call does
 * nothing, or returns 0, 0.0 or false, until initEGTAudioEngine creates the players, and again
 * after doEnd clears them. end() performs that teardown on a new thread.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.Context;

public class EGTAudioEngine {
    /**
     * Both players are null before initEGTAudioEngine and after doEnd, so the public methods that
     * use them check for null first.
     */
    private static BackgroundMusicPlayer _egtmusic;
    private static EGTSound _egtsound;

    /**
     * Each call builds new players and replaces any stored ones.
     */
    public static void initEGTAudioEngine(Context context) {
        _egtmusic = new BackgroundMusicPlayer(context);
        _egtsound = new EGTSound(context);
    }

    public static void setBackgroundMusicVolume(float volume) {
        if (_egtmusic != null)
            _egtmusic.setVolume(volume);
    }

    public static float getBackgroundMusicVolume() {
        return _egtmusic != null? _egtmusic.getVolume(): 0.0f;
    }

    public static void setEffectsVolume(float volume) {
        if (_egtsound != null)
            _egtsound.setVolume(volume);
    }

    public static float getEffectsVolume() {
        return _egtsound != null? _egtsound.getVolume(): 0.0f;
    }

    public static void playBackgroundMusic(String fileName, boolean isLoop) {
        if (_egtmusic != null)
            _egtmusic.play(fileName, isLoop);
    }

    public static void stopBackgroundMusic() {
        if (_egtmusic != null)
        	_egtmusic.stop();
    }

    public static void pauseBackgroundMusic() {
        if (_egtmusic != null)
        	_egtmusic.pause();
    }

    public static void resumeBackgroundMusic() {
        if (_egtmusic != null)
        	_egtmusic.resume();
    }

    public static void rewindBackgroundMusic() {
        if (_egtmusic != null)
        	_egtmusic.rewind();
    }

    public static boolean isBackgroundMusicPlaying() {
        return _egtmusic != null? _egtmusic.isPlaying(): false;
    }

    /**
     * Returns 0 when no sound player exists. Otherwise the id comes from EGTSound.play and is what
     * stopEffect, pauseEffect and resumeEffect take.
     */
    public static int playEffect(String fileName, boolean isLoop, float pitch, float pan, float gain) {
        return _egtsound != null? _egtsound.play(fileName, isLoop, pitch, pan, gain): 0;
    }

    public static void stopEffect(int nSoundId) {
        if (_egtsound != null)
        	_egtsound.stop(nSoundId);
    }

    public static void pauseEffect(int nSoundId) {
        if (_egtsound != null)
        	_egtsound.pause(nSoundId);
    }

    public static void pauseAllEffects() {
        if (_egtsound != null)
        	_egtsound.pauseAll();
    }

    public static void resumeEffect(int nSoundId) {
        if (_egtsound != null)
        	_egtsound.resume(nSoundId);
    }

    public static void resumeAllEffects() {
        if (_egtsound != null)
        	_egtsound.resumeAll();
    }

    public static void stopAllEffects() {
        if (_egtsound != null)
        	_egtsound.stopAll();
    }

    public static void preloadEffect(String fileName) {
        if (_egtsound != null)
        	_egtsound.preload(fileName);
    }

    public static void unloadEffect(String fileName) {
        if (_egtsound != null)
        	_egtsound.unload(fileName);
    }

    public static void preloadEffectAsync(String path, long key) {
        if (_egtsound != null)
        	_egtsound.preloadAsync(path, key);
    }

    public static void preloadBackgroundMusic(String fileName) {
        if (_egtmusic != null)
        	_egtmusic.preload(fileName);
    }

    /**
     * Returns at once, and AudioEndRunnable runs on its own thread. Until it finishes, the players
     * stay in place and calls still reach them.
     */
    public static void end() {
    	(new Thread(new AudioEndRunnable())).start();
    }

    /**
     * Synchronized so overlapping teardowns run one after another. Both players are ended before
     * the fields are cleared, after which the facade calls become no-ops.
     */
    static synchronized void doEnd() {
        _egtmusic.end();
        _egtsound.end();

        _egtmusic = null;
        _egtsound = null;
    }
}
