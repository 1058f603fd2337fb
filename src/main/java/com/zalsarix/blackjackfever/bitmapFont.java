package com.zalsarix.blackjackfever;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.HashMap;

/**
 * Draws text from a glyph sheet laid out for a 400 pixel wide canvas. Each character is a
 * rectangle of the sheet; text is scaled by scale x canvas width / 400.
 */
public class bitmapFont {

	private class Glyph {
		Rect source;
		int advance;
		int xOffset;
	}

	private Bitmap mBitmap;
	private int mCanvasWidth;
	private HashMap<Character, Glyph> glyphs = new HashMap<Character, Glyph>();

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public void setCanvasDimensions(int width, int height) {
		mCanvasWidth = width;
	}

	/**
	 * Adds the glyph of one character: its rectangle on the sheet, how far the pen moves after
	 * it and how far from the pen it is drawn. The sheet has one page, and glyphs are looked up
	 * by character, not by code.
	 */
	public void addFont(String character, String code, int page, int x, int y, int width, int height, int advance, int xOffset) {
		Glyph glyph = new Glyph();
		glyph.source = new Rect(x, y, x + width, y + height);
		glyph.advance = advance;
		glyph.xOffset = xOffset;
		glyphs.put(character.charAt(0), glyph);
	}

	// A character with no glyph of its own takes the space's.
	private Glyph getGlyph(char character) {
		Glyph glyph = glyphs.get(character);
		return glyph != null ? glyph : glyphs.get(' ');
	}

	/**
	 * Draws one line of text with its vertical centre at y. Align 1 centres the line on x; any
	 * other value starts it at x.
	 */
	public void drawText(Canvas canvas, String text, float x, float y, float scale, int align, Paint paint) {
		// Glyph sizes are in pixels of a 400 wide canvas. At scale 1 on an 800 wide canvas the
		// factor is 2, so an advance of 30 moves the pen 60.
		float factor = scale * mCanvasWidth / 400f;
		float pen = x;
		// textLength truncates to whole pixels, so a centred line may start up to half a pixel
		// right of the exact centre.
		if (align == 1) pen -= textLength(text, scale) / 2f;
		for (int i = 0; i < text.length(); i++) {
			Glyph glyph = getGlyph(text.charAt(i));
			float left = pen + glyph.xOffset * factor;
			// Each glyph is centred on y by its own height, not by a shared line height.
			float top = y - glyph.source.height() * factor / 2;
			canvas.drawBitmap(mBitmap, glyph.source, new RectF(left, top, left + glyph.source.width() * factor, top + glyph.source.height() * factor), paint);
			pen += glyph.advance * factor;
		}
	}

	/** The width that drawText gives the line: the sum of its advances. */
	public int textLength(String text, float scale) {
		int advances = 0;
		for (int i = 0; i < text.length(); i++) {
			advances += getGlyph(text.charAt(i)).advance;
		}
		// The sum is scaled once: three advances of 30 at factor 2 give 180.
		return (int) (advances * scale * mCanvasWidth / 400f);
	}
}
