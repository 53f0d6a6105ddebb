/*
 * Maps touch gestures to game actions. A tap is passed to the renderer in screen-centred
 * coordinates. Vertical swipes, and upward diagonal ones, append a save point one step up or down
 * from the last one. Other gestures do nothing.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.TouchControlAbstract;

import dvortsov.alexey.tample_story.Level;

public class LevelTouchControl extends TouchControlAbstract {

    public LevelTouchControl() {
        onlyOnes=true;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v,event);
    }
    @Override
    public void click(float x, float y) {
        // Pixels become the range -0.5 to 0.5 with y flipped so that up is positive: a tap at the
        // centre gives (0, 0), and the top-left gives (-0.5, 0.5).
        ActivityAbstract.getGameViewASD().gameRendererASD.clickOnScreen(x/ ActivityAbstract.getScreenW()-0.5f,0.5f-y/ ActivityAbstract.getScreenH());
    }


    @Override
    public void down(float x, float y) {

    }

    @Override
    public void up(float x, float y) {

    }



    @Override
    public void verticalSwipe(boolean isBottomToTop) {

        Level lvl = (Level)ActivityAbstract.getLevel();
        // Swipes act only while the game runs and no views are stacked on top; savePoints must not
        // be empty.
        if (!lvl.isGameOver && ActivityAbstract.getActiveViewStack().isEmpty()) {
            synchronized (lvl.savePoints) {
                int[] sp = lvl.savePoints.get(lvl.savePoints.size()-1);
                int[] newPoint = new int[]{sp[0], sp[1]+(isBottomToTop ? 1 : -1)};
                // The second coordinate must stay within 0 to 1001, so an upward swipe from [3,
                // 1001] would give 1002 and is dropped.
                if (newPoint[1] >= 0 && newPoint[1] < 1002) {
                    lvl.savePoints.add(newPoint);
                }
            }
        }
    }

    @Override
    public void horizontalSwipe(boolean isLeftToRight) {
    }

    @Override
    public void diagonalSwipe(boolean isLeftToRight, boolean isBottomToTop) {
        // Only upward diagonals act, the same as an upward vertical swipe.
        if(isBottomToTop) verticalSwipe(isBottomToTop);
    }

    @Override
    public void zoom(float zoom) {
    }

    @Override
    public void move(float x, float y) {

    }

    @Override
    public void drag(float x, float y) {

    }
}
