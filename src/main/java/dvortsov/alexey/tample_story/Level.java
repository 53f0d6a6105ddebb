package dvortsov.alexey.tample_story;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.gameplay.BallASD;
import asd.kids_games.abstract_game.gameplay.LevelAbstract;

import java.util.ArrayList;

import unnamed.LevelTouchControl;

/**
 * A level of the game: the ball, and the save points that swipes add to.
 */
public class Level extends LevelAbstract {
    /**
     * Starts with one point. LevelTouchControl adds to it under the list's lock.
     */
    public ArrayList<int[]> savePoints = new ArrayList<>();

    public Level(ActivityAbstract activityAbstract, int levelId) {
        super(activityAbstract, levelId);
        ballASD = new BallASD();
        savePoints.add(new int[]{0, 0});
    }

    @Override
    public void enableControl() {
        ActivityAbstract.getGameViewASD().setOnTouchListener(new LevelTouchControl());
    }
}
