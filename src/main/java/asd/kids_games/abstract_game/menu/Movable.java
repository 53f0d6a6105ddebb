/*
 * Moves a FrameLayout toward positions[targetPositionId]. Each step moves the width, height, left
 * margin and top margin by stepLenght toward the target, snaps each one to the target once it is
 * closer than one step, then reapplies the layout params. setPosition jumps straight to a
 * position. positions must be filled before step is called.
 */
package asd.kids_games.abstract_game.menu;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * 
 *         view, который пошагово перемещается к целевой позиции
 * 
 */
public class Movable {

	public FrameLayout controlledView;
	public int targetPositionId = 0;
	public FrameLayout.LayoutParams viewParams;
	public Position positions[];
	public int stepLenght = 1;

	@SuppressLint("RtlHardcoded")
	public Movable(FrameLayout controlledView) {
		this.controlledView = controlledView;

		viewParams = (FrameLayout.LayoutParams) controlledView.getLayoutParams();
		// A view not yet in a parent has no params, so a new 0x0 set is used and attached by
		// setPosition or step.
		if (viewParams == null)
			viewParams = new FrameLayout.LayoutParams(0, 0);
		// Left/top gravity makes the margins act as offsets from the parent's top-left corner.
		viewParams.gravity = Gravity.LEFT | Gravity.TOP;

	}

	public void step() {
		int delta = (positions[targetPositionId].w - viewParams.width);
		// E.g. width 100 with a step of 5: a target of 103 snaps to 103, 110 gives 105 and 90
		// gives 95.
		if (Math.abs(delta) < stepLenght)
			viewParams.width = positions[targetPositionId].w;
		else if (delta < 0)
			viewParams.width = viewParams.width - stepLenght;
		else
			viewParams.width += stepLenght;

		delta = (positions[targetPositionId].h - viewParams.height);
		if (Math.abs(delta) < stepLenght)
			viewParams.height = positions[targetPositionId].h;
		else if (delta < 0)
			viewParams.height = viewParams.height - stepLenght;
		else
			viewParams.height += stepLenght;

		delta = (positions[targetPositionId].left - viewParams.leftMargin);
		if (Math.abs(delta) < stepLenght)
			viewParams.leftMargin = positions[targetPositionId].left;
		else if (delta < 0)
			viewParams.leftMargin = viewParams.leftMargin - stepLenght;
		else
			viewParams.leftMargin += stepLenght;

		delta = (positions[targetPositionId].top - viewParams.topMargin);
		if (Math.abs(delta) < stepLenght)
			viewParams.topMargin = positions[targetPositionId].top;
		else if (delta < 0)
			viewParams.topMargin = viewParams.topMargin - stepLenght;
		else
			viewParams.topMargin += stepLenght;

		controlledView.setLayoutParams(viewParams);

	}

	public void setPosition(Position p) {

		viewParams.width = p.w;
		viewParams.height = p.h;
		viewParams.leftMargin = p.left;
		viewParams.topMargin = p.top;
		controlledView.setLayoutParams(viewParams);
	}

}
