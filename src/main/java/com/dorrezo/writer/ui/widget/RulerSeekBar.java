/*
 * SeekBar that paints rulerCount evenly spaced vertical tick bars behind its track and thumb. The
 * spacing is computed in onDraw and cached in tickSpacing. Size changes and count changes reset it
 * to zero so the next draw computes it again.
 */
package com.dorrezo.writer.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.dorrezo.writer.R;

public class RulerSeekBar extends AppCompatSeekBar {
	private Paint rulerPaint;
	private int rulerCount = 5, rulerWidth = 2, rulerColor = 0xFF553322;
	int tickSpacing = 0;

	public RulerSeekBar(Context context) {
		super(context);
		initPaint();
	}

	public RulerSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RulerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint() {
		rulerPaint = new Paint();
		rulerPaint.setColor(rulerColor);
		rulerPaint.setAntiAlias(true);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			// On API 21 and later the track is drawn unbroken under the thumb.
			setSplitTrack(false);
		}
	}


	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (getWidth() > 0 && rulerCount > 0) {
			if (tickSpacing == 0) {
				// The inner width is split into rulerCount+1 gaps so no tick lands on either end:
				// 600px of inner width and 5 ticks give 100px, with ticks ending at 100, 200
				// through 500.
				tickSpacing = (getWidth() - getPaddingLeft() - getPaddingRight()) / (rulerCount + 1);
			}
			// Ticks span the full height minus two dp_2 units at the top and at the bottom.
			int startY = getResources().getDimensionPixelSize(R.dimen.dp_2) * 2;
			int endY = getHeight() - getResources().getDimensionPixelSize(R.dimen.dp_2) * 2;
			int startX;
			for (int i = 1; i <= rulerCount; i++) {
				// Each bar ends on its grid point and extends rulerWidth to the left, so with
				// width 2 the first bar runs from 98 to 100.
				startX = getPaddingLeft() + (tickSpacing * i) - rulerWidth;
				canvas.drawRect(startX, startY, startX + rulerWidth, endY, rulerPaint);
			}
		}
		// Drawing the ticks before super places the track and thumb on top of them.
		super.onDraw(canvas);
	}

	public void setRulerColor(int color) {
		rulerColor = color;
		if (rulerPaint != null) {
			rulerPaint.setColor(color);
			requestLayout();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Forces the next draw to compute the spacing again for the new width.
		tickSpacing = 0;
	}

	public void setRulerCount(int count) {
		rulerCount = count;
		tickSpacing = 0;
		requestLayout();
	}

	public void setRulerWidth(int width) {
		rulerWidth = width;
		requestLayout();
	}

	public void setShowTopOfThumb(boolean showTop) {
		requestLayout();
	}

}
