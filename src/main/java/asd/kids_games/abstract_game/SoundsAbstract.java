/*
 * Keeps the effect and music volumes, stored through Storage, and gives access to one shared
 * SoundsPlayer created on first use. The effect volume is static because each ActiveSound
 * multiplies it into its gain when it starts playing.
 */
package asd.kids_games.abstract_game;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import asd.kids_games.abstract_game.util.Storage;

import java.util.ArrayList;
import java.util.List;

public class SoundsAbstract {
    private MediaPlayer musicPlayer;
    private float musicVolume;
    static float volume;
    static SoundsPlayer player;

    public static int WIN = -1;
    public static int FAIL = -1;
    public static int BONUS = -1;

    static List<Integer> soundIds = new ArrayList<Integer>();

    static public int maxSoundsPerSoundPoolForLessThenSDK14 = 2;
  static public int maxSoundsPerSoundPoolForMoreThenSDK14 = 5;
  
  public SoundsAbstract() {
        SharedPreferences set = ActivityAbstract.getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // On a first run, with no "volume" key in the "settings" preferences, the defaults 1 and
        // 0.2 are written through the setters before both values are read back.
        if (!set.contains("volume")) {
            setVolume(1);
            setMusicVolume(0.2f);
        }
        volume = Storage.getFloat("volume", ActivityAbstract.getActivity());
        musicVolume = Storage.getFloat("musicVolume", ActivityAbstract.getActivity());

  }

    static SoundsPlayer getPlayer() {
        if (player == null) {
            player = new SoundsPlayer(maxSoundsPerSoundPoolForLessThenSDK14, maxSoundsPerSoundPoolForMoreThenSDK14);
        }
        return player;
    }

    public void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Any Throwable from the player is printed and logged with the sound index, and the game
     * carries on.
     */
    public void playSound(int soundIndex, float gain, int priority) {
        try {
            player.playSound(soundIndex, gain, priority);
        }catch (Throwable e){
            e.printStackTrace();
            Log.e("ERROR","cant play sound "+soundIndex);
        }
    }

    public static int loadSound(int sound_raw_id) {
      // Category 1 and duration 0 make the player measure the sound's length itself; the returned
      // value is the index playSound expects.
      return getPlayer().loadSound(sound_raw_id,1,0);
    }
  public void setVolume(float newVolume) {
        volume = newVolume;
        Storage.setFloat("volume", ActivityAbstract.getActivity(), newVolume);
      if (musicPlayer != null) {
          // Music plays at the product of both volumes, for example 1 × 0.2 = 0.2 on each channel.
          musicPlayer.setVolume(volume * musicVolume,
                volume * musicVolume);
      }
    }

  public void setMusicVolume(float newVolume) {
    musicVolume = newVolume;
    Storage.setFloat("musicVolume", ActivityAbstract.getActivity(), newVolume);
    if (musicPlayer != null) {
          musicPlayer.setVolume(volume * musicVolume,
                volume * musicVolume);
        }
    }

    public float getVolume() {
        return volume;
    }
}
