package com.ly.a11.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ly.a11.scene.GameView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads asset bitmaps and draws parts of them on a Canvas2. The screen is 480x800.
 */
public final class ImageLoader {
	public static Paint paint = new Paint();
	// Anchor of a text block in its box for drawTextLines: centred both ways.
	public static int textStyle = 16 | 65536;

	/** Decodes an asset image; throws when it cannot be opened or decoded. */
	public static Bitmap loadBitmap(String path) throws IOException {
		InputStream in = GameView.getAssets().open(path);
		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (bmp == null) {
			throw new IOException("cannot decode " + path);
		}
		return bmp;
	}

	/** Draws the (sx, sy, sw, sh) part of bmp at (x, y) by the anchor. Only transform 0 is used. */
	public static void drawRegion(Canvas2 c, Bitmap bmp, int sx, int sy, int sw, int sh,
			int transform, int x, int y, int anchor) {
		int dx = Canvas2.left(x, sw, anchor);
		int dy = Canvas2.top(y, sh, anchor);
		c.getCanvas().drawBitmap(bmp, new Rect(sx, sy, sx + sw, sy + sh),
				new Rect(dx, dy, dx + sw, dy + sh), c.getPaint());
	}

	/** Draws bmp scaled by s (1.5 = one and a half times) centred on (cx, cy). */
	public static void drawScaled(Canvas2 c, Bitmap bmp, int cx, int cy, float s) {
		float w = bmp.getWidth() * s;
		float h = bmp.getHeight() * s;
		c.getCanvas().drawBitmap(bmp, null,
				new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2), c.getPaint());
	}

	/** Draws bmp from (x, y), cut to w x h. */
	public static void drawBar(Canvas2 c, Bitmap bmp, int x, int y, int w, int h) {
		Canvas canvas = c.getCanvas();
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
		canvas.drawBitmap(bmp, x, y, c.getPaint());
		canvas.restore();
	}

	/** Fills the whole screen with the argb colour; the paint is left alone. */
	public static void fill(Canvas2 c, int argb) {
		resetClip(c);
		c.getCanvas().drawColor(argb);
	}

	/** Clips to the box (x, top, w, h) and draws the lines from y down, left aligned. */
	public static void drawText(Canvas2 c, String[] lines, int x, int y, int w, int h, int top) {
		c.clipRect(x, top, w, h);
		int fh = c.getFontHeight();
		for (int i = 0; i < lines.length; i++) {
			c.drawString(lines[i], x, y + i * fh, 0);
		}
	}

	/** Draws the lines as one block placed in the box (x, y, w, h) by the anchor style. */
	public static void drawTextLines(Canvas2 c, String[] lines, int x, int y, int w, int h,
			int style) {
		int fh = c.getFontHeight();
		int ty = y;
		if ((style & 65536) != 0) {
			ty = y + ((h - lines.length * fh) >> 1);
		} else if ((style & 1048576) != 0) {
			ty = y + h - lines.length * fh;
		}
		int tx = x;
		if ((style & 16) != 0) {
			tx = x + (w >> 1);
		} else if ((style & 256) != 0) {
			tx = x + w;
		}
		int anchor = style & (16 | 256);
		for (int i = 0; i < lines.length; i++) {
			c.drawString(lines[i], tx, ty + i * fh, anchor);
		}
	}

	/** Gives back the full 480x800 clip. */
	public static void resetClip(Canvas2 c) {
		c.clipRect(0, 0, 480, 800);
	}
}
