/*
 * Builds a dark settings panel as a FrameLayout. create must run first, because it makes the frame
 * that addVolumeControl and addAbout add their rows to. create also pushes the panel onto the
 * active view stack, so a back press reaches backPressed. remove takes the frame out of the parent
 * menu's menuFrame and pops the panel from that stack.
 */
package asd.kids_games.abstract_game.menu;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.R;

/**
 * Settings panel over the menu: volume, about text and a Close button. Back closes it as well.
 */
public class SettingsAbstract implements ActivityAbstract.ActiveView {
	public FrameLayout frame;
	private final MenuAbstract parent;
	/**
	 * The shorter screen side is read once, at construction, and every panel size scales from it.
	 */
	private final int size = Math.min(ActivityAbstract.getScreenW(), ActivityAbstract.getScreenH());

	public SettingsAbstract(MenuAbstract parent) {
		this.parent = parent;
	}

	public void create() {
		frame = new FrameLayout(ActivityAbstract.getActivity());
		// Black at alpha 0xcc, about 80% opaque, so the menu still shows through.
		frame.setBackgroundColor(Color.parseColor("#cc000000"));
		// Taps on the panel don't reach the menu beneath it.
		frame.setClickable(true);
		ActivityAbstract.getActiveViewStack().add(this);
		CloseButton closeButton = new CloseButton();
		frame.addView(closeButton.controlledView, closeButton.viewParams);
	}

	public void addVolumeControl() {
		SeekBar volume = new SeekBar(ActivityAbstract.getActivity());
		volume.setMax(100);
		// The volume float from 0 to 1 maps to 0 to 100, so 0.5 becomes 50. The listener is
		// attached only after this, so this first setProgress writes nothing back.
		volume.setProgress((int) (ActivityAbstract.getSound().getVolume() * 100));
		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				ActivityAbstract.getSound().setVolume(progress / 100f);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// On a 1920x1080 screen, size is 1080: the row is 135 high and 864 wide, with its top at
		// 384 and its left at (1920-864)/2 = 528.
		frame.addView(volume, panelParams(size / 8, 0.2f));
	}

	public void addAbout() {
		TextView about = new TextView(ActivityAbstract.getActivity());
		about.setText(R.string.about);
		about.setTextColor(Color.WHITE);
		about.setGravity(Gravity.CENTER);
		frame.addView(about, panelParams(ActivityAbstract.getScreenH() / 4, 0.35f));
	}

	/**
	 * A row of the panel, 0.8 of the shorter screen side wide and centred, its top at topShare of
	 * the screen height.
	 */
	@SuppressLint("RtlHardcoded")
	private FrameLayout.LayoutParams panelParams(int height, float topShare) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (size * 0.8f), height);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.topMargin = (int) (ActivityAbstract.getScreenH() * topShare);
		// Half of the width the row leaves free goes to each side, which centres it.
		params.leftMargin = (ActivityAbstract.getScreenW() - params.width) / 2;
		return params;
	}

	@Override
	public void remove() {
		parent.menuFrame.removeView(frame);
		ActivityAbstract.getActiveViewStack().remove(this);
	}

	@Override
	public void backPressed() {
		remove();
	}

	class CloseButton extends MyButton {
		CloseButton() {
			// Half of size wide and a sixth of size high, with its top at 0.7 of the screen height
			// and centred across the screen.
			super(new Position(size / 2, size / 6, (int) (ActivityAbstract.getScreenH() * 0.7f),
							(ActivityAbstract.getScreenW() - size / 2) / 2),
					R.drawable.button_0_fon, R.drawable.button_0_decor, ActivityAbstract.getActivity().getString(R.string.Close),
					null, -1, ActivityAbstract.getActivity(), MenuAbstract.buttonsColor, MenuAbstract.buttonPressedColor);
		}

		@Override
		public void click() {
			// A tap on Close does what a back press does.
			remove();
		}
	}
}
