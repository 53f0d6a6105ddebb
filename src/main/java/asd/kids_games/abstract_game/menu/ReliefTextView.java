/*
 * Auto-sizing text view that, on API 11 and up, draws through a software layer with an emboss mask
 * filter on its paint to give the letters relief; older versions draw plain text.
 */
package asd.kids_games.abstract_game.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.os.Build;
import android.view.View;

/**
 * 
 *         Выпуклый текст
 * 
 */
public class ReliefTextView extends AutoResizeTextView {

	private EmbossMaskFilter embossFilter = new EmbossMaskFilter(new float[] { 0.5f, 0.8f, 1 }, 0.8f, 3, 1f);
	private boolean useEmboss;

	@SuppressLint("NewApi")
	public ReliefTextView(Context context) {
		super(context);
		if (Build.VERSION.SDK_INT>=11)
			useEmboss = true;
		if (useEmboss)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (useEmboss) {
			getPaint().setMaskFilter(embossFilter);
		}
		super.onDraw(canvas);

	}

}
