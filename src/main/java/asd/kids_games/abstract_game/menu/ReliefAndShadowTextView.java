/*
 * Draws auto-sized text with a shadow and relief. On API 11 and up, each draw first paints the
 * text gray through a blur filter, then restores the color and paints it again, embossed, on top;
 * older versions draw plain text.
 */
package asd.kids_games.abstract_game.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.os.Build;
import android.view.View;

/**
 * 
 *         Выпуклый текст с тенью
 * 
 */
public class ReliefAndShadowTextView extends AutoResizeTextView {


	private EmbossMaskFilter embossFilter = new EmbossMaskFilter(new float[] { 0.5f, 0.8f, 1 }, 0.8f, 3, 1f);
	private BlurMaskFilter blurFilter = new BlurMaskFilter(5f, BlurMaskFilter.Blur.NORMAL);
	private boolean useShadowLayer;

	@SuppressLint("NewApi")
	public ReliefAndShadowTextView(Context context) {
		super(context);
		if (Build.VERSION.SDK_INT>=11)
			useShadowLayer = true;
		// A software layer makes the blur and emboss mask filters take effect.
		if (useShadowLayer)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null); 

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (useShadowLayer) {
			int color = getPaint().getColor();
			getPaint().setColor(Color.GRAY);

			getPaint().setMaskFilter(blurFilter);

			super.onDraw(canvas);
			getPaint().setColor(color);
			getPaint().setMaskFilter(embossFilter);
		}

		super.onDraw(canvas);

	}

}
