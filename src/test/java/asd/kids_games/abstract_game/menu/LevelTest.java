/*
 * Plays levels through MainActivity: choosing one in the level row, starting it from the menu
 * button, moving by swipes on the game view, and ending it by a win or a game over. Helpers pick
 * the row of level buttons, start a level, and send a down, move, up gesture at x 100. The tests
 * read the state the game leaves behind: the current level, its save points, the stored scores and
 * unlock, and the menu coming back.
 */
package asd.kids_games.abstract_game.menu;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.GLES.GameRendererASD;
import asd.kids_games.abstract_game.util.Storage;
import dvortsov.alexey.tample_story.Level;
import asd.kids_games.abstract_game.GameHarness;
import dvortsov.alexey.tample_story.MainActivity;
import unnamed.LevelTouchControl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Level select, start, play by swipes, and the end of a level, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelTest extends GameHarness {
    private final Context app = RuntimeEnvironment.getApplication();
    private LinearLayout levelRow() {
        // The row is the first child of the scrollable level menu. It holds a spacer, then the
        // level buttons, then the locks.
        return (LinearLayout) ActivityAbstract.menuAbstract.levelSelect.scrollableMenu.getChildAt(0);
    }

    private Level startLevel() {
        game = start();
        click(ActivityAbstract.menuAbstract.startButton.buttonFrame);
        return (Level) ActivityAbstract.getLevel();
    }

    /**
     * fromY and toY are screen pixels, so a drop in y, as from 300 to 150, moves the finger up.
     */
    private void swipe(float fromY, float toY) {
        View view = ActivityAbstract.getGameViewASD();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void levelSelectShowsUnlockedAndLockedLevelsAndSelectsTheTappedOne() {
        // levelId 2 opens levels 0 to 2, shown as 1 to 3. The two later levels are locks without
        // text, hence six children but only four texts.
        Storage.setInt("levelId", app, 2);
        game = start();
        // a spacer, levels 1 to 3, and two locks
        assertEquals(Arrays.asList("", "1", "2", "3"), texts(levelRow()));
        assertEquals(6, levelRow().getChildCount());
        assertTrue(((FrameLayout) levelRow().getChildAt(5)).getChildAt(0) instanceof ImageView);
        assertEquals(2, ActivityAbstract.getLevel().levelId);

        click(levelRow().getChildAt(1));
        // Child 1 is the button labelled 1, which selects level 0.
        assertEquals(0, ActivityAbstract.getLevel().levelId);

        MenuAbstract.LevelSelect select = ActivityAbstract.menuAbstract.levelSelect;
        assertEquals(0, select.targetPositionId);
        click(select.levelsShowHideButton.buttonFrame);
        // The show/hide button moves the row's target position from 0 to 1. A fresh start reads
        // the 1 back, so the value is stored.
        assertEquals(1, select.targetPositionId);
        stop(game);
        game = start();
        assertEquals(1, ActivityAbstract.menuAbstract.levelSelect.targetPositionId);
    }

    @Test
    public void startStartsTheSelectedLevelAndTheLoopStepsIt() {
        Storage.setInt("levelId", app, 1);
        game = start();
        click(levelRow().getChildAt(1));
        Level level = (Level) ActivityAbstract.getLevel();
        MenuAbstract menu = ActivityAbstract.menuAbstract;

        click(menu.startButton.buttonFrame);
        // Starting keeps the selected level object, removes the menu and its frame, leaves no
        // active view and hands touches to LevelTouchControl. The start is also logged under the
        // Tracker tag.
        assertSame(level, ActivityAbstract.getLevel());
        assertTrue(level.isStarted());
        assertNull(ActivityAbstract.menuAbstract);
        assertNull(menu.menuFrame.getParent());
        assertTrue(ActivityAbstract.getActiveViewStack().isEmpty());
        assertTrue(shadowOf(ActivityAbstract.getGameViewASD()).getOnTouchListener() instanceof LevelTouchControl);
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream()
                .anyMatch(log -> log.msg.contains("start noVR game. levelID=1   control=swipes")));

        level.ballASD.speed.setX(0.5f);
        // Once the ball has a speed, the game loop must move it without further input.
        waitFor("the ball to move", () -> level.ballASD.position.getX() > 2);
    }

    @Test
    public void swipesAddSavePointsAndTapsReachTheRenderer() {
        Level level = startLevel();
        float[] tap = new float[2];
        // The renderer is replaced by one that only records the tap, so the normalized coordinates
        // can be checked.
        ActivityAbstract.getGameViewASD().gameRendererASD = new GameRendererASD() {
            @Override
            public void clickOnScreen(float x, float y) {
                tap[0] = x;
                tap[1] = y;
            }
        };

        swipe(300, 150);
        // A level starts with one save point. A swipe up appends a new one, {0, 1} here, and the
        // swipe down then appends {0, 0}.
        assertEquals(2, level.savePoints.size());
        assertArrayEquals(new int[]{0, 1}, level.savePoints.get(1));

        swipe(150, 300);
        assertArrayEquals(new int[]{0, 0}, level.savePoints.get(2));

        int w = ActivityAbstract.getScreenW(), h = ActivityAbstract.getScreenH();
        // A swipe with no movement counts as a tap at (100, h/4). The x becomes 100/w − 0.5,
        // measured from the centre, and the y becomes 0.25 of the height; with w = 400, x would be
        // −0.25.
        swipe(h / 4f, h / 4f);
        assertEquals(-0.5f + 100f / w, tap[0], 1e-4);
        assertEquals(0.25f, tap[1], 1e-4);
    }

    @Test
    public void swipesStayWithinTheLimitsAndStopWithTheGame() {
        Level level = startLevel();
        // below 0
        swipe(150, 300);
        assertEquals(1, level.savePoints.size());
        // one gesture gives one swipe however far it goes
        long t = SystemClock.uptimeMillis();
        View view = ActivityAbstract.getGameViewASD();
        // The two moves in this one gesture go 150 and then 300 pixels from the start, yet they
        // add a single point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 250, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(2, level.savePoints.size());
        // up to 1001
        level.savePoints.add(new int[]{0, 1001});
        // When the last point is {0, 1001}, a swipe up adds nothing, so 1001 is the top.
        swipe(300, 150);
        assertEquals(3, level.savePoints.size());
        // not under a view of the stack
        level.savePoints.add(new int[]{0, 5});
        // A Pause on the active stack makes the game view ignore the swipe. Clearing the stack
        // afterwards means the last check tests only the game over.
        new Pause(game.get());
        swipe(300, 150);
        assertEquals(4, level.savePoints.size());
        ActivityAbstract.clearActiveStack();
        // not after game over
        level.gameOverASD();
        swipe(300, 150);
        assertEquals(4, level.savePoints.size());
    }

    @Test
    public void winKeepsTheBestScoreUnlocksTheNextLevelAndReturnsToTheMenu() {
        Level level = startLevel();
        // Waited for so that the win has an interstitial to show on the way back to the menu.
        waitFor("an interstitial to be ready", () -> ActivityAbstract.getAdsControl().canShowInterstitialAd());
        level.levelScore = 30;
        level.winASD();
        // Winning level 0 with 30 stores that score under level_0 and opens level 1.
        assertEquals(30, Storage.getInt("level_0", app));
        assertEquals(1, Storage.getInt("levelId", app));

        waitFor("the menu", () -> ActivityAbstract.menuAbstract != null);
        // The menu's score label shows the stored 30, and the win counts one toward
        // feedback_count.
        assertEquals("Score: 30", ActivityAbstract.score.getText().toString());
        assertEquals(1, Storage.getInt("feedback_count", app));
        waitFor("the interstitial", () -> ActivityAbstract.getAdsControl().lastAdTime > 0);

        // a weaker replay of level 0 keeps both the score and the unlock
        Level replay = new Level(game.get(), 0);
        replay.levelScore = 10;
        replay.winASD();
        assertEquals(30, Storage.getInt("level_0", app));
        assertEquals(1, Storage.getInt("levelId", app));
    }

    @Test
    public void gameOverUnlocksNothingAndReturnsToTheMenu() {
        Level level = startLevel();
        level.levelScore = 30;
        level.gameOverASD();
        waitFor("the menu", () -> ActivityAbstract.menuAbstract != null);
        assertEquals(0, Storage.getInt("level_0", app));
        assertEquals(0, Storage.getInt("levelId", app));
    }
}
