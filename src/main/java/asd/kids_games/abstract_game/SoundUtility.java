package asd.kids_games.abstract_game;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundUtility {
    /**
     * Length of a raw sound in ms, or 0 when it can't be opened.
     */
    public static long getDurationOfSound(Context context, int rawId) {
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) {
            return 0;
        }
        long duration = player.getDuration();
        player.release();
        return duration;
    }
}
