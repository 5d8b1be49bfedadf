package com.ly.a11.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Wraps an android Canvas and a Paint. Anchors are bit sets: 1 left, 16 h-centre, 256 right, 4096
 * top, 65536 v-centre, 1048576 bottom; 0 means left|top.
 */
public final class Canvas2 {
	private Canvas canvas = null;
	private Paint paint = new Paint();
	// Save count of the canvas when it was set; the clip above it is ours.
	private int baseCount = 1;

	public final void setCanvas(Canvas c) {
		// A new canvas starts at its own save count; the same canvas gets its full clip back.
		if (c != canvas) {
			canvas = c;
			baseCount = c.getSaveCount();
		}
		canvas.restoreToCount(baseCount);
	}

	public final Canvas getCanvas() {
		return canvas;
	}

	public final void setPaint(Paint p) {
		paint = p;
	}

	public final Paint getPaint() {
		return paint;
	}

	/** x of the left edge for a box w wide at x with this anchor. */
	static int left(int x, int w, int anchor) {
		if ((anchor & 16) != 0) {
			return x - (w >> 1);
		}
		if ((anchor & 256) != 0) {
			return x - w;
		}
		return x;
	}

	/** y of the top edge for a box h high at y with this anchor. */
	static int top(int y, int h, int anchor) {
		if ((anchor & 65536) != 0) {
			return y - (h >> 1);
		}
		if ((anchor & 1048576) != 0) {
			return y - h;
		}
		return y;
	}

	public final void drawBitmap(Bitmap bmp, int x, int y, int anchor) {
		canvas.drawBitmap(bmp, left(x, bmp.getWidth(), anchor), top(y, bmp.getHeight(), anchor), paint);
	}

	/** Replaces the clip with the rect (x, y, w, h). */
	public final void clipRect(int x, int y, int w, int h) {
		clipRect((float) x, (float) y, (float) w, (float) h);
	}

	public final void clipRect(float x, float y, float w, float h) {
		canvas.restoreToCount(baseCount);
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public final void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	/** Outline of the rect; the paint goes back to fill. */
	public final void drawRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + w, y + h, paint);
		paint.setStyle(Paint.Style.FILL);
	}

	/** Draws s so that its box sits at (x, y) by the anchor; the baseline is worked out. */
	public final void drawString(String s, int x, int y, int anchor) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float bx = left(x, (int) paint.measureText(s), anchor);
		float by;
		if ((anchor & 65536) != 0) {
			by = y - (fm.ascent + fm.descent) / 2;
		} else if ((anchor & 1048576) != 0) {
			by = y - fm.descent;
		} else {
			by = y - fm.ascent;
		}
		canvas.drawText(s, bx, by, paint);
	}

	public final void setColor(int argb) {
		paint.setColor(argb);
	}

	public final void setAlpha(int a) {
		paint.setAlpha(a);
	}

	public final void setTextSize(int size) {
		paint.setTextSize(size);
	}

	/** Ascent to descent of the paint's font, in pixels. */
	public final int getFontHeight() {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		return fm.descent - fm.ascent;
	}
}
