/*
 * Plays short sound effects through one SoundPool with up to eight streams. preload maps each path
 * to a SoundPool sample id once and caches it. play hands out a new effect id and either starts
 * the sample now or queues the effect until SoundPool reports the load finished; onLoaded then
 * starts every queued effect. streams maps effect ids to stream ids, so stop, pause, resume and
 * setVolume can reach a running effect. Every access to the shared maps holds the object's lock,
 * including access from the load listener.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.egret.egretframeworknative.EgretContext;

/**
 * Sound effects over SoundPool. play returns an effect id at once; an effect whose sound is still
 * loading starts when the load completes. Paths starting with "/" are files, others assets.
 */
class EGTSound {
    private static final String TAG = "EGTSound";
    private static final int MAX_STREAMS = 8;

    private static final class Effect {
        final int id;
        final boolean loop;
        final float pitch;
        final float pan;
        final float gain;

        Effect(int id, boolean loop, float pitch, float pan, float gain) {
            this.id = id;
            this.loop = loop;
            this.pitch = pitch;
            this.pan = pan;
            this.gain = gain;
        }
    }

    private final Context context;
    private final SoundPool pool;
    /**
     * Path to sample id. An entry exists from the moment load is called, before loading has
     * finished.
     */
    private final HashMap<String, Integer> samples = new HashMap<>();
    /**
     * Sample ids whose load succeeded; only these are played at once.
     */
    private final HashSet<Integer> loaded = new HashSet<>();
    /**
     * Effects requested before their sample finished loading, keyed by sample id.
     */
    private final HashMap<Integer, ArrayList<Effect>> waiting = new HashMap<>();
    /**
     * Effect id to stream id for effects that got a stream. get returns 0 for an absent key, and
     * the code reads 0 as no stream.
     */
    private final SparseIntArray streams = new SparseIntArray();
    private float volume = 1f;
    /**
     * Starts at 1 so that 0 can mean failure from play.
     */
    private int nextEffectId = 1;

    EGTSound(Context context) {
        this.context = context;
        pool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).build();
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // A status of 0 means the load succeeded.
                onLoaded(sampleId, status == 0);
            }
        });
    }

    synchronized int preload(String fileName) {
        Integer sampleId = samples.get(fileName);
        if (sampleId == null) {
            try {
                if (fileName.startsWith("/")) {
                    sampleId = pool.load(fileName, 1);
                } else {
                    AssetFileDescriptor fd = context.getAssets().openFd(fileName);
                    sampleId = pool.load(fd, 1);
                    fd.close();
                }
            } catch (Exception e) {
                EgretContext.error(TAG, "cannot load " + fileName + ": " + e);
                // 0 marks a failed load. The path is not cached, so the next call tries again.
                return 0;
            }
            samples.put(fileName, sampleId);
        }
        return sampleId;
    }

    void preloadAsync(String fileName, long key) {
        // Starts the load the same way preload does; completion still arrives through the load
        // listener.
        preload(fileName);
    }

    synchronized void unload(String fileName) {
        Integer sampleId = samples.remove(fileName);
        if (sampleId != null) {
            pool.unload(sampleId);
            loaded.remove(sampleId);
            // Dropping the queue means effects still waiting on this sample never start.
            waiting.remove(sampleId);
        }
    }

    synchronized int play(String fileName, boolean isLoop, float pitch, float pan, float gain) {
        int sampleId = preload(fileName);
        if (sampleId == 0) {
            return 0;
        }
        // The first call gets id 1, the next 2 and so on, whether the sound starts now or waits.
        Effect effect = new Effect(nextEffectId++, isLoop, pitch, pan, gain);
        if (loaded.contains(sampleId)) {
            start(sampleId, effect);
        } else {
            if (!waiting.containsKey(sampleId)) {
                waiting.put(sampleId, new ArrayList<Effect>());
            }
            waiting.get(sampleId).add(effect);
        }
        return effect.id;
    }

    private synchronized void onLoaded(int sampleId, boolean success) {
        // The queue is removed even on failure, so the waiting effects are dropped and the sample
        // is not marked loaded.
        ArrayList<Effect> effects = waiting.remove(sampleId);
        if (!success) {
            EgretContext.error(TAG, "sound " + sampleId + " failed to load");
            return;
        }
        loaded.add(sampleId);
        if (effects != null) {
            for (Effect effect : effects) {
                start(sampleId, effect);
            }
        }
    }

    /**
     * pan runs from -1 (left only) to 1 (right only); pitch is the playback rate, 0.5 to 2.
     */
    private void start(int sampleId, Effect effect) {
        // Pan 0.5 gives left = volume·gain·0.5 and right = volume·gain; pan -0.5 is the reverse;
        // pan 0 leaves both sides at volume·gain.
        float left = volume * effect.gain * (effect.pan > 0 ? 1 - effect.pan : 1);
        float right = volume * effect.gain * (effect.pan < 0 ? 1 + effect.pan : 1);
        // Pitch is clamped, e.g. 3 becomes 2 and 0.1 becomes 0.5.
        float rate = Math.max(0.5f, Math.min(2f, effect.pitch));
        // A loop value of -1 repeats until stopped and 0 plays once; the priority is 1.
        int streamId = pool.play(sampleId, left, right, 1, effect.loop ? -1 : 0, rate);
        // A stream id of 0 means SoundPool did not play it. The effect then gets no entry, and
        // later calls on it do nothing.
        if (streamId != 0) {
            streams.put(effect.id, streamId);
        }
    }

    synchronized void stop(int effectId) {
        int streamId = streams.get(effectId);
        if (streamId != 0) {
            pool.stop(streamId);
            streams.delete(effectId);
        }
        // An effect still waiting for its sample is also removed from its queue so it never
        // starts. The loop walks backwards so that removing by index does not skip the next
        // element.
        for (ArrayList<Effect> effects : waiting.values()) {
            for (int i = effects.size() - 1; i >= 0; i--) {
                if (effects.get(i).id == effectId) {
                    effects.remove(i);
                }
            }
        }
    }

    synchronized void pause(int effectId) {
        int streamId = streams.get(effectId);
        if (streamId != 0) {
            pool.pause(streamId);
        }
    }

    synchronized void resume(int effectId) {
        int streamId = streams.get(effectId);
        if (streamId != 0) {
            pool.resume(streamId);
        }
    }

    synchronized void pauseAll() {
        // autoPause acts on every active stream of the pool, not only those recorded in streams.
        pool.autoPause();
    }

    synchronized void resumeAll() {
        pool.autoResume();
    }

    synchronized void stopAll() {
        for (int i = 0; i < streams.size(); i++) {
            pool.stop(streams.valueAt(i));
        }
        streams.clear();
        waiting.clear();
    }

    synchronized void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
        // Running effects get the master volume on both sides, which replaces the gain and pan
        // they started with.
        for (int i = 0; i < streams.size(); i++) {
            pool.setVolume(streams.valueAt(i), this.volume, this.volume);
        }
    }

    synchronized float getVolume() {
        return volume;
    }

    synchronized void end() {
        // Stops every stream before releasing the pool; the pool cannot be used after release.
        stopAll();
        pool.release();
    }
}
