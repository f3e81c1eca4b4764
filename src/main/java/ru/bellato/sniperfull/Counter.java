/*
 * Draws a background sprite with a string that the caller passes on each frame. The text is
 * outlined white and filled black, and both are right-aligned on their own anchor. The text anchor
 * (x, y) is set apart from the bitmap's left and top, so the two can be placed independently.
 */
package ru.bellato.sniperfull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class Counter
{
	
	private Bitmap sprite;
	
	private int x;
	private int y;
	
	private int left;
	private int top;
	
	public Paint fPaint;
	private Paint bPaint;
	
	/**
	 * x is the right edge of the text, since the alignment is RIGHT, and y is its baseline; left
	 * and top place the bitmap.
	 */
	public Counter(int x, int y, int left, int top, Typeface font, Bitmap sprite, int textSize) {
		this.x=x;
		this.y=y;
		this.sprite=sprite;
		this.top=top;
		this.left=left;
		fPaint=new Paint();
		fPaint.setAntiAlias(true);
		fPaint.setStyle(Paint.Style.FILL);
		fPaint.setTextAlign(Paint.Align.RIGHT);
		fPaint.setColor(Color.BLACK);
		fPaint.setTypeface(font);
		fPaint.setTextSize(textSize);
		bPaint=new Paint();
		bPaint.setAntiAlias(true);
		bPaint.setStyle(Paint.Style.STROKE);
		bPaint.setTextAlign(Paint.Align.RIGHT);
		bPaint.setColor(Color.WHITE);
		bPaint.setTypeface(font);
		bPaint.setStrokeWidth(4);
		bPaint.setTextSize(textSize);
	}
	
	/**
	 * draw needs the sprite, so call this only when the counter is finished with.
	 */
	public void clear() {
		if (sprite!=null) {
			sprite.recycle();
			sprite=null;
		}
	}
	
	public void draw(Canvas canvas, String display) {
		canvas.drawBitmap(sprite, left, top, null);
		// The stroke is drawn before the fill so that the white outline frames the black glyphs.
		canvas.drawText(display, x, y, bPaint);
		canvas.drawText(display, x, y, fPaint);
	}
	
}
