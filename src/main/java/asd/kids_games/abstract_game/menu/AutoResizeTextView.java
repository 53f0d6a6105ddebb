/*
 * Shrinks the text size so the text fits the view's inner box. By default fitTextToBox steps the
 * size down from a capped start until both the wrapped height and the widest unwrapped line fit.
 * It runs on the first draw, on each text change and on a layout after a size change. After
 * addKostil, a global layout listener takes over: it wraps the view to its content, lowers the
 * size one pixel per pass until the content fits the recorded original box, then restores that
 * box, while the setTextSize overrides refuse to grow the size.
 */
package asd.kids_games.abstract_game.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

	public interface OnTextResizeListener {
		public void onTextResize(TextView textView, float oldSize, float newSize);
	}

	private OnTextResizeListener mTextResizeListener;

	public boolean resizeKostil = false;

	private boolean mNeedsResize = false;
	private float mTextSize;

	private float mMaxTextSize = 0;
	private float mMinTextSize = 1;
	private float mSpacingMult = 1.0f;
	private float mSpacingAdd = 0.0f;
	private boolean mAddEllipsis = true;

	private int mLastHeight = 0;

	private int maxLineWidth = 0;

	public AutoResizeTextView(Context context) {
		super(context);
		resetMaxTextSize();
		setTextSize(300);
		// Runs once, on the first draw, when the real width and height are known; calls made
		// before that return early because the box is zero.
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				fitTextToBox(getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight(),
						getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop());
				return true;
			}
		});
	}

	/**
	 * Color held back while addKostil's layout passes are still pending, and applied when they
	 * finish.
	 */
	int pendingColor;

	@Override
	public void setTextColor(int color) {
		if (resizeKostil && (originalSize == null)) {
			pendingColor = color;
		} else
			super.setTextColor(color);

	}

	public void addKostil() {
		resizeKostil = true;
		setTextColor(0);
		ViewTreeObserver.OnGlobalLayoutListener myOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				ViewGroup.LayoutParams lp = getLayoutParams();
				float textSize = getTextSize();
				float w = getWidth();
				float h = getHeight();

				// The first pass records the original box and text size, then switches to
				// WRAP_CONTENT so the next pass reports the text's natural size.
				if (originalSize == null) {
					originalSize = new float[3];
					originalSize[0] = w;
					originalSize[1] = h;
					originalSize[2] = textSize;
					lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					setLayoutParams(lp);
				} else if (((w > originalSize[0]) || (h > originalSize[1])) &&
						(textSize > 2) && (textSize <= originalSize[2])) {
					// Wrapped content is still larger than the original box, so drop one pixel,
					// which triggers another pass; e.g. a 200x80 box with 40px text measuring 230
					// wide goes to 39px and is checked again.
					setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(1, textSize - 1));
					Log.e("RESIZE", getText() + " tSize=" + textSize + "  w=" + w +
							"  h=" + h);
				} else {
					// Content fits, or can shrink no further: restore the original box, stop
					// listening and apply any color held back meanwhile.
					lp.width = (int) originalSize[0];
					lp.height = (int) originalSize[1];
					setLayoutParams(lp);
					if (Build.VERSION.SDK_INT < 16) {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					setTextColor(pendingColor);
				}
			}
		};
		getViewTreeObserver().addOnGlobalLayoutListener(myOnGlobalLayoutListener);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		fitTextToBox(getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight(),
				getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only sets the flag; onLayout does the refit with the new bounds.
		if (w != oldw || h != oldh) {
			mNeedsResize = true;
		}
	}

	public void setOnResizeListener(OnTextResizeListener onTextResizeListener) {
		mTextResizeListener = onTextResizeListener;
	}

	@Override
	public void setTextSize(float textSize) {
		// Once addKostil has recorded the original box, sizes above the current one are ignored,
		// so the shrink loop cannot be undone.
		if (resizeKostil && (originalSize != null) && (textSize > getTextSize())) { // уменьшает но не увеличивает!
			Log.e("RESIZE", getText() + " STOP  tSize=" + textSize);
		} else {
			super.setTextSize(textSize);
			mTextSize = getTextSize();
		}
	}

	@Override
	public void setTextSize(int unit, float size) {
		if (resizeKostil && (originalSize != null) && (size > getTextSize())) { // уменьшает но не увеличивает!
			Log.e("RESIZE", getText() + " STOP  tSize=" + size);
		} else {
			super.setTextSize(unit, size);
			mTextSize = getTextSize();
		}
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		super.setLineSpacing(add, mult);
		mSpacingMult = mult;
		mSpacingAdd = add;
	}

	private void resetMaxTextSize() {
		mMaxTextSize = 300;
		requestLayout();
		invalidate();
	}

	// Getters / Setters
	public float getMaxTextSize() {
		return mMaxTextSize;
	}

	public void setMinTextSize(float minTextSize) {
		mMinTextSize = minTextSize;
		requestLayout();
		invalidate();
	}

	public float getMinTextSize() {
		return mMinTextSize;
	}

	public void setAddEllipsis(boolean addEllipsis) {
		mAddEllipsis = addEllipsis;
	}

	public boolean getAddEllipsis() {
		return mAddEllipsis;
	}

	float originalSize[];

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed || mNeedsResize) {
			int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();

			// Skipped once addKostil has recorded the original box, so the two resizing schemes do
			// not fight.
			if (!resizeKostil || (originalSize == null)) {
				fitTextToBox(widthLimit, heightLimit);
			}
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private void fitTextToBox(int widthLimit, int heightLimit) {
		CharSequence text = getText();
		if (text == null || (text.length() == 0) || heightLimit <= 0 || widthLimit <= 0 || mTextSize == 0)
			return;
		TextPaint textPaint = getPaint();
		float oldTextSize = textPaint.getTextSize();

		// Starts from the cached pixel size, capped by mMaxTextSize when that is positive, cut to
		// whole pixels.
		int targetTextSize = (int) (mMaxTextSize > 0 ? Math.min(mTextSize, mMaxTextSize) : mTextSize);

		int textHeight = measureTextHeight(text, textPaint, widthLimit, targetTextSize);
		int textWidht = measureMaxLineWidth(targetTextSize);
		// Takes bigger steps when far off: halve if the height is more than three times the limit,
		// take 2 off if 90% of it still exceeds the limit, else take 1 off. With a limit of 100:
		// height 400 halves (400/3 = 133), 120 takes 2 off (108), 105 takes 1 off (94.5).
		while ((textHeight > heightLimit || textWidht > widthLimit) && (targetTextSize > mMinTextSize)) {
			if ((textHeight / 3) > heightLimit)
				targetTextSize = targetTextSize / 2;
			else if ((textHeight * 0.9) > heightLimit)
				targetTextSize = (int) Math.max(targetTextSize - 2, mMinTextSize);
			else
				targetTextSize = (int) Math.max(targetTextSize - 1, mMinTextSize);
			textHeight = measureTextHeight(text, textPaint, widthLimit, targetTextSize);
			textWidht = measureMaxLineWidth(targetTextSize);
		}

		// The text is cut and given an ellipsis only when the minimum size still overflows
		// vertically.
		if (mAddEllipsis && (targetTextSize == mMinTextSize) && (textHeight > heightLimit)) {

			TextPaint paint = new TextPaint(textPaint);

			StaticLayout staticLayout = new StaticLayout(text, paint, widthLimit, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, false);

			if (staticLayout.getLineCount() > 0) {

				// Takes the line before the one that contains heightLimit; if not even the first
				// line fits, the text is cleared.
				int lastLine = staticLayout.getLineForVertical(heightLimit) - 1;
				if (lastLine < 0) {
					setText("");
				} else {

					int start = staticLayout.getLineStart(lastLine);
					int end = staticLayout.getLineEnd(lastLine);
					float lineWidth = staticLayout.getLineWidth(lastLine);

					float ellipseWidth = textPaint.measureText("...");

					// Drops characters from the end of that line until the line plus the ellipsis
					// fits the width.
					while (widthLimit < (lineWidth + ellipseWidth)) {
						lineWidth = textPaint.measureText(text.subSequence(start, --end + 1).toString());
					}
					// setText runs fitTextToBox again through onTextChanged, this time with the
					// shorter text.
					setText(text.subSequence(0, end) + "...");
				}

			}
		}

		setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
		setLineSpacing(mSpacingAdd, mSpacingMult);

		if (mTextResizeListener != null)
			mTextResizeListener.onTextResize(this, oldTextSize, targetTextSize);

		mNeedsResize = false;
	}

	/**
	 * Width of the widest explicit line at the given size, ignoring wrapping, so a long single
	 * line forces shrinking until it fits unwrapped.
	 */
	private int measureMaxLineWidth(int targetTextSize) {

		Paint paint = new Paint(getPaint());
		maxLineWidth = 0;
		String[] lines = getText().toString().split(System.getProperty("line.separator"));

		for (String line : lines) {
			paint.setTextSize(targetTextSize);
			maxLineWidth = (int) Math.max(paint.measureText(line), maxLineWidth);
		}

		return maxLineWidth;
	}

	/**
	 * Height of the text wrapped to the given width, using the view's spacing and font padding;
	 * the result is also kept in mLastHeight.
	 */
	private int measureTextHeight(CharSequence source, TextPaint paint, int deviceWidth, float textSize) {
		String text = source.toString();
		text.replace("<font  color='red'>", "");
		text.replace("</font>", "");

		TextPaint textPaint = new TextPaint(paint);

		textPaint.setTextSize(textSize);

		StaticLayout mStaticLayout = new StaticLayout(text, textPaint, deviceWidth, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);

		mLastHeight = mStaticLayout.getHeight();

		return mStaticLayout.getHeight();
	}

}
