/*
 * Draws an on-canvas button showing a counter and hit-tests touches against the sprite's
 * rectangle. The constructor derives that rectangle and the text layout from spriteDefault's size.
 * A touch inside the rectangle decrements counter, sets pressed and plays the reload sound. The
 * public flags disabled and pressed are left for the caller to set or reset. draw picks the sprite
 * by disabled and writes the counter twice, as a white stroke and then a black fill.
 */
package ru.bellato.sniperfull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BonusButton
{
	
	/**
	 * Text size relative to the sprite height: an 80 px sprite gets 40 px text.
	 */
	public static final float TEXT_COEF=0.5f;
	
	private Bitmap spriteDefault;
	private Bitmap spriteDisabled;
	
	public Paint fPaint;
	private Paint bPaint;
	
	public boolean disabled;
	public boolean pressed;
	
	private int left;
	private int top;
	private int right;
	private int bottom;
	
	/**
	 * The number shown on the button; touch lowers it by one per hit inside the rectangle.
	 */
	public int counter;
	
	private int x;
	private int y;
	
	private SoundManager manager;
	
	public BonusButton(int left, int top, Typeface font, Bitmap spriteDefault, Bitmap spriteDisabled, SoundManager manager) {
		this.top=top;
		this.left=left;
		this.spriteDefault=spriteDefault;
		this.spriteDisabled=spriteDisabled;
		this.manager=manager;
		int height=spriteDefault.getHeight();
		int width=spriteDefault.getWidth();
		int textSize=(int)(TEXT_COEF*height);
		right=left+width;
		bottom=top+height;
		fPaint=new Paint();
		fPaint.setAntiAlias(true);
		fPaint.setStyle(Paint.Style.FILL);
		fPaint.setTextAlign(Paint.Align.CENTER);
		fPaint.setColor(Color.BLACK);
		fPaint.setTypeface(font);
		fPaint.setTextSize(textSize);
		bPaint=new Paint();
		bPaint.setAntiAlias(true);
		bPaint.setStyle(Paint.Style.STROKE);
		bPaint.setTextAlign(Paint.Align.CENTER);
		bPaint.setColor(Color.WHITE);
		bPaint.setTypeface(font);
		bPaint.setStrokeWidth(4);
		bPaint.setTextSize(textSize);
		// Centred text anchor: the baseline sits at 70% of the height, so with top 100 and height
		// 80, y is 156.
		x=left+width/2;
		y=(int)(top+(height*0.7));
	}
	
	/**
	 * Recycles both sprites and clears the sound manager; draw needs the sprites, so call this
	 * only when the button is finished with.
	 */
	public void clear() {
		if (spriteDefault!=null) {
			spriteDefault.recycle();
			spriteDefault=null;
		}
		if (spriteDisabled!=null) {
			spriteDisabled.recycle();
			spriteDisabled=null;
		}
		if (manager!=null) {
			manager.clear();
			manager=null;
		}
	}
	
	/**
	 * Edges are inclusive, so a point exactly on the right or bottom edge counts as a hit.
	 */
	private boolean inZone(float x, float y) {
		if (x>=left && x<=right && y>=top && y<=bottom) {
			return true;
		}
		return false;
	}
	
	public void touch(float x, float y) {
		if (inZone(x, y)) {
			counter--;
			pressed=true;
			if (manager!=null) {
				manager.playSound(SoundManager.RELOAD);
			}
		}
	}
	
	public void draw(Canvas canvas) {
		if (disabled) {
			canvas.drawBitmap(spriteDisabled, left, top, null);
		} else {
			canvas.drawBitmap(spriteDefault, left, top, null);
		}
		// The white stroke is drawn first so that the black fill sits on top of it and the outline
		// shows around the digits.
		canvas.drawText(String.valueOf(counter), x, y, bPaint);
		canvas.drawText(String.valueOf(counter), x, y, fPaint);
	}
	
}
