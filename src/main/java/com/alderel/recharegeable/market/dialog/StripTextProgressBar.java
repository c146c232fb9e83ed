/*
 * A horizontal progress bar that paints its whole-number percentage as centred black text on top
 * of the standard bar drawn by the superclass.
 */
package com.alderel.recharegeable.market.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** 横条进度条，中间显示百分比文字 */
public class StripTextProgressBar extends ProgressBar {
	private Paint paint;

	public StripTextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		// The size is 14 scaled pixels, so the text follows the user's font-size setting.
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int max = getMax();
		// The percentage is integer division; a max of 0 shows 0% instead of dividing by zero. For
		// example, progress 37 of max 150 gives 3700/150 = 24.
		String text = (max > 0 ? getProgress() * 100 / max : 0) + "%";
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		float x = (getWidth() - rect.width()) / 2f;
		// The baseline sits half the text height below the centre, so the glyphs appear vertically
		// centred.
		float y = (getHeight() + rect.height()) / 2f;
		canvas.drawText(text, x, y, paint);
	}
}
