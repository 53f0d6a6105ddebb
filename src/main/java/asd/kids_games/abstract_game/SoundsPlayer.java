/*
 * Plays short sounds through one SoundPool while keeping its own count of active streams.
 * loadSound loads a raw resource into the pool and returns the index of its LoadedSound, which
 * playSound takes. Before each play, entries whose stored duration has elapsed are dropped; if the
 * cap is still reached, the lowest-priority stream is stopped unless it outranks the new sound.
 * Playing and stopping use the pool of the shared player from SoundsAbstract.getPlayer(), and the
 * active list is copy-on-write with its changes made under its own lock.
 */
package asd.kids_games.abstract_game;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SoundsPlayer {

    private final ArrayList<LoadedSound> loadedSounds;
    private final CopyOnWriteArrayList<ActiveSound> activeSounds;

    private int maxStreams;
    private SoundPool soundPool;

    public SoundsPlayer(int maxSoundsPerSoundPoolForLessThenSDK14, int maxSoundsPerSoundPoolForMoreThenSDK14) {
        loadedSounds = new ArrayList<LoadedSound>();
        activeSounds = new CopyOnWriteArrayList<ActiveSound>();
        // With the values from SoundsAbstract the cap is 2 below API 14 and 5 from 14 on; below
        // API 21 the pool is built with the older constructor on the music stream.
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT < 14) {
                maxStreams = maxSoundsPerSoundPoolForLessThenSDK14;
            } else {
                maxStreams = maxSoundsPerSoundPoolForMoreThenSDK14;
            }
            if (Build.VERSION.SDK_INT < 21) {
                createLegacySoundPool();
            } else {
                createSoundPool();
            }
        }
    }


    SoundPool getSoundPool() {
        return soundPool;
    }

    @SuppressLint("NewApi")
    private void createSoundPool() {
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attrs)
                .setMaxStreams(maxStreams)
                .build();
    }

    @SuppressWarnings("deprecation")
    private void createLegacySoundPool() {
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
    }

    public void playSound(int soundIndex, float gain, int priority) {
        releaseFinishedSounds();
        // soundIndex is the index returned by loadSound, not a resource or pool id.
        LoadedSound sound = loadedSounds.get(soundIndex);
        // When all streams are busy, replace the lowest-priority sound unless it outranks this one
        if (activeSounds.size() >= maxStreams) {
            // Strict less-than keeps the earliest of equal priorities. Example with cap 5 and
            // priorities 3, 1, 2, 1, 4: the first 1 is chosen; a new sound of priority 0 is
            // dropped, while one of priority 1 or more replaces it.
            ActiveSound lowPriorSound = activeSounds.get(0);
            for (int j = 1; j < activeSounds.size(); j++) {
                if (activeSounds.get(j).priority < lowPriorSound.priority) {
                    lowPriorSound = activeSounds.get(j);
                }
            }
            if (lowPriorSound.priority > priority) {
                return;
            } else {
                lowPriorSound.stop();
            }
        }
        new ActiveSound(sound, priority).play(gain);
    }

    private void releaseFinishedSounds() {

        // stop removes entries, and walking backwards keeps the indexes of unvisited entries
        // valid.
        for (int i = activeSounds.size() - 1; i >= 0; i--) {
            ActiveSound activeSound = activeSounds.get(i);
            // End times are estimated from the start time and the stored length, not reported by
            // the pool; each sound is played once without looping.
            if (System.currentTimeMillis() - activeSound.startTime > activeSound.sound.durationMs) {
                activeSound.stop();
            }
        }
    }

    public int loadSound(int rawId, int category, int durationMs) {
        int poolId = getSoundPool().load(ActivityAbstract.getActivity(), rawId, 0);
        if (durationMs <= 0) {
            // A length of 0 or less is measured with SoundUtility; if that still gives 0 or less,
            // 1000 ms is assumed so the entry is still released later.
            durationMs = (int) SoundUtility.getDurationOfSound(ActivityAbstract.getActivity(), rawId);
        }
        if (durationMs <= 0) durationMs = 1000;
        Log.d("load loadedSound", "duration=" + durationMs);
        LoadedSound sound = new LoadedSound(poolId, category, durationMs);
        loadedSounds.add(sound);
        // LoadedSound keeps identity equality, so this is the position just appended, the list
        // size minus one.
        return loadedSounds.indexOf(sound);
    }

    public class LoadedSound {
        final int soundPoolId;
        final int category;
        final int durationMs;

        public LoadedSound(int soundPoolId, int category, int duration) {
            this.soundPoolId = soundPoolId;
            this.category = category;
            durationMs = duration;
        }
    }

    class ActiveSound {
        LoadedSound sound;
        int streamId;
        long startTime;
        int priority;

        ActiveSound(LoadedSound loadedSound, int priority) {
            sound = loadedSound;
            this.priority = priority;
        }

        void play(float gain) {
            synchronized (activeSounds) {
                activeSounds.add(this);
                streamId = SoundsAbstract.getPlayer().getSoundPool()
                        .play(sound.soundPoolId,  SoundsAbstract.volume * gain,
                                  SoundsAbstract.volume * gain, priority, 0,
                                1);
                // startTime is taken right after the pool call and inside the lock, so
                // releaseFinishedSounds measures from when the stream started.
                startTime = System.currentTimeMillis();
            }

        }

        public void stop() {
            SoundsAbstract.getPlayer().getSoundPool().stop(streamId);
            synchronized (activeSounds) {
                activeSounds.remove(this);
            }
        }
    }

}
