/*
 * Base for a level with one ball: each levelStep advances the ball and the sparks, and once winASD
 * or gameOverASD sets isGameOver and a frame delay, levelStep counts that delay down, then asks
 * for feedback, shows the menu and shows an ad. start marks the level started and lets the
 * subclass enable its controls.
 */
package asd.kids_games.abstract_game.gameplay;

import android.util.Log;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.util.Storage;

/**
 * 
 *         абстрактный класс реализующий уровень с одним шариком
 * 
 */
public abstract class LevelAbstract extends AnyLevel {

	public ActivityAbstract activityAbstract;

	public boolean isStarted;
	public boolean isWin, isGameOver;
	public BallASD ballASD;
	public Iskri iskri;
	public int mapWidth = 12;
	public int levelScore = 0;
	public int framesDelay, gameOverFramesDelay = 60, winFramesDelay = 60;

	public LevelAbstract(ActivityAbstract activityAbstract, int levelId) {
		this.activityAbstract = activityAbstract;
		this.levelId = levelId;
		iskri = new Iskri();
	}

	public abstract void enableControl();

	public void stopCurrentLevelAfterGO() {
		ActivityAbstract.askFeedback();
		activityAbstract.showMenu();
		ActivityAbstract.getAdsControl().showAD();

	}

	public boolean levelStep() {
		ballASD.step();
		iskri.step();
		// The exit runs only when the counter equals zero; the decrement after it takes the
		// counter negative, so later frames do not run it again.
		if (isGameOver) {
			if (framesDelay == 0)
				stopCurrentLevelAfterGO();
			framesDelay--;
		}
		return true;
	}

	public void winASD() {
		Log.e("", "win");
		isGameOver = true;
		isWin = true;
		// Keeps the best score for this level and raises the stored level id to at least the next
		// one, so neither stored value ever goes down.
		Storage.setInt("level_" + levelId, activityAbstract,
				Math.max(levelScore, Storage.getInt("level_" + levelId, activityAbstract)));
		Storage.setInt("levelId", activityAbstract, Math.max(levelId + 1, Storage.getInt("levelId", activityAbstract)));
		framesDelay = winFramesDelay;
	}

	public void gameOverASD() {
		isGameOver = true;
		Log.e("", "gameOver");
		framesDelay = gameOverFramesDelay;
	}

	public void start() {
		isStarted = true;
		enableControl();
	}

	@Override
	public boolean isStarted() {
		return isStarted;
	}

}
