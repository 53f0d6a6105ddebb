/*
 * Builds a button as a FrameLayout holding a tinted background image plus an optional decor image,
 * icon and relief text, all sized from one Position. A touch listener takes every event: it tints
 * the background with pressedColor while the finger is inside, restores buttonColor otherwise, and
 * clicks only when the finger is lifted inside. The click listener then calls click(), which
 * subclasses override, and sends any Throwable to analytics.
 */
package asd.kids_games.abstract_game.menu;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.util.UtilMetods;

/**
 * 
 *         Кнопка - она может перемещаться по экрану
 * 
 */
public abstract class MyButton extends Movable {

	public FrameLayout buttonFrame;

	public ImageView fon;
	public ReliefAndShadowTextView reliefAndShadowTextView;
	int backgroundId;
	public int buttonColor;

	public MyButton(Position position, int backgroundId, int decorId, String text, Integer viewId, int textColor, Activity activity,
			int buttonColor, final int pressedColor, float iconScale) {

		super(new FrameLayout(activity));
		this.backgroundId = backgroundId;
		positions = new Position[1];
		positions[0] = position;
		buttonFrame = controlledView;
		setPosition(position);
		fon = new ImageView(activity);
		fon.setImageBitmap(UtilMetods.getBitmap(activity, backgroundId, position.w, position.h, 0));
		// Multiply tint: the colors of the background bitmap are scaled by buttonColor.
		fon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);

		this.buttonColor = buttonColor;

		buttonFrame.addView(fon);

		if (decorId != 0) {
			ImageView decor = new ImageView(activity);
			decor.setImageBitmap(UtilMetods.getBitmap(activity, decorId, position.w, position.h, 0));
			buttonFrame.addView(decor);
		}
		if (viewId != null) {
			ImageView iv = new ImageView(activity);
			int ix = (int) (position.w * iconScale), iy = (int) (position.h * iconScale);
			// The insets make the icon area square on the shorter side: for w=300, h=100 and scale
			// 0.25, iy=25 leaves 50 px of height, so ix=(300-50)/2=125 and the icon is 50x50.
			if (position.w > position.h)
				ix = (position.w - (position.h - iy * 2)) / 2;
			else
				iy = (position.h - (position.w - ix * 2)) / 2;

			iv.setPadding(ix, iy, ix, iy);

			iv.setImageBitmap(UtilMetods.getBitmap(activity, viewId, position.w - ix * 2, position.h - iy * 2, 0));
			buttonFrame.addView(iv);
		}
		if (text != null) {
			reliefAndShadowTextView = new ReliefAndShadowTextView(activity);

			reliefAndShadowTextView.setTextColor(textColor);
			reliefAndShadowTextView.setText(text);
			reliefAndShadowTextView.setGravity(Gravity.CENTER);
			// The text keeps a 10% margin on every side.
			reliefAndShadowTextView.setPadding(position.w / 10, position.h / 10, position.w / 10, position.h / 10);

			buttonFrame.addView(reliefAndShadowTextView);
		}

		buttonFrame.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent me) {
				switch (me.getAction()) {

				case MotionEvent.ACTION_DOWN:
					fon.setColorFilter(pressedColor, PorterDuff.Mode.MULTIPLY);
					break;
				case MotionEvent.ACTION_UP:
					fon.setColorFilter(MyButton.this.buttonColor, PorterDuff.Mode.MULTIPLY);

					if (isTouchInside(v, (int) me.getX(), (int) me.getY()))
						v.performClick();
					break;
				case MotionEvent.ACTION_MOVE:
					// While the finger is held, the tint follows it in and out of the bounds.
					if (isTouchInside(v, (int) me.getX(), (int) me.getY()))
						fon.setColorFilter(pressedColor, PorterDuff.Mode.MULTIPLY);
					else
						fon.setColorFilter(MyButton.this.buttonColor, PorterDuff.Mode.MULTIPLY);

					break;
				case MotionEvent.ACTION_CANCEL:
					fon.setColorFilter(MyButton.this.buttonColor, PorterDuff.Mode.MULTIPLY);
					break;
				}
				// Returning true takes every event, so a click comes only from performClick on a
				// release inside the bounds.
				return true;
			}
		});

		buttonFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					click();

				} catch (Throwable tr) {
					ActivityAbstract.getMyAnalitics().sendError(tr);
				}

			}
		});
	}

	public MyButton(Position position, int background, int decorId, String text, Integer viewId, int textColor, Activity activity,
			int buttonColor, int pressedColor) {
		// Icon scale defaults to a quarter of the button size.
		this(position, background, decorId, text, viewId, textColor, activity, buttonColor, pressedColor, 0.25f);
	}

	/**
	 * Reused for every hit test; getDrawingRect gives local coordinates, which match
	 * MotionEvent.getX/getY.
	 */
	Rect hitRect = new Rect();

	private boolean isTouchInside(View v, int x, int y) {
		v.getDrawingRect(hitRect);
		return hitRect.contains(x, y);
	}

	/**
	 * Переопределяется;
	 */
	public void click() {
	}

	public void setVisible(boolean b) {
		// INVISIBLE keeps the button's space in the layout.
		buttonFrame.setVisibility(b ? View.VISIBLE : View.INVISIBLE);

	}

}
