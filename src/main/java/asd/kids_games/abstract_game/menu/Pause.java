/*
 * Pause overlay: creating it removes every view on the active-view stack, pushes itself onto the
 * stack and adds a resume button to the main frame. Pressing the button removes the overlay; back
 * removes it and shows the menu.
 */
package asd.kids_games.abstract_game.menu;

import android.graphics.Color;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.R;

/**
 *         Пауза
 * 
 */
public class Pause implements ActivityAbstract.ActiveView {
	private ActivityAbstract activity;
	private ResumeButton resumeButton;

	public Pause(ActivityAbstract activity) {
		this.activity = activity;
		// activity must be assigned before this line, since the ResumeButton constructor reads it
		// for the label.
		resumeButton = new ResumeButton();

		// Walks from the top down, so entries leaving the stack during the walk do not shift the
		// ones still to be visited.
		for (int i = ActivityAbstract.getActiveViewStack().size() - 1; i >= 0; i--)
			ActivityAbstract.getActiveViewStack().get(i).remove();

		ActivityAbstract.getActiveViewStack().add(this);
	}

	@Override
	public void backPressed() {
		remove();
		activity.showMenu();
	}

	@Override
	public void remove() {

		ActivityAbstract.getActiveViewStack().remove(this);
		resumeButton.removeFromMainFrame();
	}

	class ResumeButton extends MyButton {
		public ResumeButton() {
			super(
					new Position((int) (ActivityAbstract.getScreenH() * 0.14f) * 3, (int) (ActivityAbstract.getScreenH() * 0.14f), (int) (ActivityAbstract.getScreenH() * 0.34f),
							(int) (ActivityAbstract.getScreenW() - ActivityAbstract.getScreenH() * 0.14f * 3) / 2),
					R.drawable.button_0_fon, R.drawable.button_0_decor, activity.getString(R.string.resume), null, Color.WHITE, activity,
					MenuAbstract.buttonsColor, MenuAbstract.buttonPressedColor);

			ActivityAbstract.getMainFrame().addView(controlledView, viewParams);

		}

		void removeFromMainFrame() {
			ActivityAbstract.getMainFrame().removeView(controlledView);
		}

		@Override
		public void click() {
			remove();
		}
	}

}
