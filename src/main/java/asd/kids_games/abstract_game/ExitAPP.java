/*
 * An exit-confirmation overlay that pushes itself onto the active-view stack as soon as it is
 * built. If the in-house ad is ready, it puts exit, resume and store-link buttons into the ad's
 * frame; otherwise it finishes the activity at once. A back press within one second of opening
 * exits, and a later one only closes the overlay. remove takes down the ad frame and pops this
 * view off the stack.
 */
package asd.kids_games.abstract_game;

import android.util.Log;

import asd.kids_games.abstract_game.menu.MenuAbstract;
import asd.kids_games.abstract_game.menu.MyButton;
import asd.kids_games.abstract_game.menu.Position;

/**
 * окно закрытия приложения
 */
public class ExitAPP implements ActivityAbstract.ActiveView {
    private int size;
    private AdsControl.MyAD.MyAdFrame adFrame;
    private long openTime;

    public ExitAPP() {
        Log.d("ActivityASD", "ExitAPP");
        // The shorter screen side, used to size and place the three buttons.
        size = Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH());
        openTime = System.currentTimeMillis();
        // Pushed before the ad check, so it is on the stack even when the activity finishes at
        // once.
        ActivityAbstract.getActiveViewStack().add(this);

        if (ActivityAbstract.getAdsControl().myAD.isReady()) {
            adFrame = ActivityAbstract.getAdsControl().myAD.getMyAdFrame();
            new ExitButton();
            new ResumeButton();
            new TryNewGameButton();
        } else {//сразу закрываем
            ActivityAbstract.getActivity().finish();
        }
    }

    @Override
    public void backPressed() {
        // A back press 600 ms after opening finishes the activity; one after 1000 ms or more only
        // removes the overlay.
        if (System.currentTimeMillis() - openTime < 1000) {//если быстро - выйдем
            ActivityAbstract.getActivity().finish();
        } else {
            remove();
        }
    }

    @Override
    public void remove() {
        // Drops the ad frame holding the buttons, then pops this view.
        if (adFrame != null) adFrame.remove();
        if (ActivityAbstract.getActiveViewStack() != null) {
            ActivityAbstract.getActiveViewStack().remove(this);

        }
    }

    /**
     * играть
     */
    class TryNewGameButton extends MyButton {

        public TryNewGameButton() {

            super(new Position(size/2, size / 6, ActivityAbstract.getScreenH() / 2 - size / 2, ActivityAbstract.getScreenW() / 2 - size / 4),
                    R.drawable.button_0_fon, R.drawable.button_0_decor, ActivityAbstract.getActivity().getString(R.string.tryNewGame),
                    null, -1, ActivityAbstract.getActivity(), MenuAbstract.buttonsColor, MenuAbstract.buttonPressedColor);
            // The button view goes into the ad frame's layout rather than into the main frame.
            adFrame.adFrame.addView(controlledView, viewParams);
        }

        @Override
        public void click() {
            adFrame.openMarket();
        }
    }
    class ResumeButton extends MyButton {

        public ResumeButton() {

            super(new Position(size/3, size / 6, ActivityAbstract.getScreenH() / 2 + size / 6 * 2,  ActivityAbstract.getScreenW() / 2 ),
                    R.drawable.button_0_fon, R.drawable.button_0_decor, ActivityAbstract.getActivity().getString(R.string.resume),
                    null, -1, ActivityAbstract.getActivity(), MenuAbstract.buttonsColor, MenuAbstract.buttonPressedColor);
            adFrame.adFrame.addView(controlledView, viewParams);
        }

        @Override
        public void click() {
            // Resume only closes the overlay and leaves the activity running.
            ExitAPP.this.remove();

        }
    }

    /**
     * выход
     */
    class ExitButton extends MyButton {

        public ExitButton() {

            super(new Position(size/3, size/6, ActivityAbstract.getScreenH()/2 + size / 6*2, ActivityAbstract.getScreenW()/2  - size / 3),
                    R.drawable.button_0_fon, R.drawable.button_0_decor, ActivityAbstract.getActivity().getString(R.string.exit),
                    null, -1, ActivityAbstract.getActivity(), MenuAbstract.buttonsColor, MenuAbstract.buttonPressedColor);
            adFrame.adFrame.addView(controlledView, viewParams);
        }

        @Override
        public void click() {

            ActivityAbstract.getActivity().finish();
        }
    }


}
