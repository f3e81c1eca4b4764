package ru.bellato.sniperfull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A shootable sprite figure with four nested hit zones. Once hit, it plays its sprite frames
 * through and then stops being drawn.
 */
public class Target {
	
	public static final boolean DRAW_BORDERS = false;
	public static final long FRAME_TIMEOUT = 50;
	public static final long MOVE_TIMEOUT = 50;
	public static final float SPEED_COEF = 0.1f;
	
	private Bitmap[] sprites;
	private int left;
	private int top;
	private int spriteHeight, spriteWidth;
	private int state;
	private int frame;
	private int leftG, rightG, topG, bottomG;
	private int leftN, rightN, topN, bottomN;
	private int leftE, rightE, topE, bottomE;
	private int leftH, rightH, topH, bottomH;
	private long point;
	SoundManager manager;
	private boolean dynTarget = false;
	private long dPoint;
	private int sPos, ePos;
	private int speed;
	private boolean forward;
	private Paint bPaint;
	
	public Target(Bitmap[] spritesV, int leftV, int topV, 
			SoundManager managerV, int rangeV, boolean fastV) {
		sprites = spritesV;
		left = leftV;
		top = topV;
		manager = managerV;
		// frame is still 0 here, so the size comes from the first sprite; all frames are assumed
		// to share it.
		spriteHeight = sprites[frame].getHeight();
		spriteWidth = sprites[frame].getWidth();
		reCalcBorders();
		if (rangeV != 0) {
			// если не статическая цель
			dynTarget = true;
			// Speed is 10% of the sprite width per move step. For example, a 120 px sprite moves
			// 12 px, or 18 px when fastV is set.
			speed = (int)(spriteWidth * SPEED_COEF);
			if (fastV) {
				speed = (int)(speed * 1.5);
			}
			// A negative rangeV means movement to the left of the start point; a positive one means
			// movement to the right, where the end is reduced by the sprite width so the sprite
			// stays inside the range.
			sPos = left + rangeV;
			ePos = left;
			if (rangeV > 0) {
				sPos = left;
				ePos = left + rangeV - spriteWidth;
				forward = true;
			}
		}
	}

	/**
	 * Zones are offsets from the left/top corner given as fractions of the sprite size. For
	 * example, with a width of 100 the H zone spans x from left+33 to left+63.
	 */
	private void reCalcBorders() {
		// вот тут пересчитываем границы
		// границы НЕОбъекта - там все табличные значения от 0 до 1
		leftG = left + (int)(spriteWidth * 0.08);
		rightG = leftG + (int)(spriteWidth * 0.82);
		topG = top + (int)(spriteHeight * 0.25);
		bottomG = topG + (int)(spriteHeight * 0.52);
		leftN = left + (int)(spriteWidth * 0.24);
		rightN = leftN + (int)(spriteWidth * 0.5);
		topN = top + (int)(spriteHeight * 0.33);
		bottomN = topN + (int)(spriteHeight * 0.35);
		leftE = left + (int)(spriteWidth * 0.38);
		rightE = leftE + (int)(spriteWidth * 0.22);
		topE = top + (int)(spriteHeight * 0.43);
		bottomE = topE + (int)(spriteHeight * 0.14);
		leftH = left + (int)(spriteWidth * 0.33);
		rightH = leftH + (int)(spriteWidth * 0.3);
		topH = top + (int)(spriteHeight * 0.03);
		bottomH = topH + (int)(spriteHeight * 0.2);
	}
	
	private void update(long cTime) {
		// Frames advance at most once every 50 ms, whatever the draw rate.
		if (cTime - point >= FRAME_TIMEOUT) {
			point = cTime;
			// если мы не вышли за пределы, то переключаем кадр
			if (frame + 1 < sprites.length) {
				frame += 1;
			} else {
				// если вышли, то меняем состояние
				state = 2;
			}
		}
	}
	
	private void updateMovement(long cTime) {
		if (cTime - dPoint >= MOVE_TIMEOUT) {
			dPoint = cTime;
			if (forward) {
				left += speed;
				// The target overshoots ePos or sPos by up to one step before it turns around.
				if (left > ePos) {
					forward = !forward;
				}
			} else {
				left -= speed;
				if (left < sPos) {
					forward = !forward;
				}
			}
			// Borders must follow the moved sprite, or hit tests would use the old position.
			reCalcBorders();
		}
	}
	
	public void draw(Canvas screen) {
		// рисуем, если еще не вышли за экран
		// state:
		// 0 - стоим, 1 - стреляем (в это время не повышаем кадр), 2 - вышли за экран
		if (state != 2) {
			long cTime = System.currentTimeMillis();
			if (state == 1) {
				// если стреляем - меняем кадры
				update(cTime);
			}
			if (dynTarget) {
				updateMovement(cTime);
			}
			// собственно прорисовка
			screen.drawBitmap(sprites[frame], left, top, null);
		}
	}
	
	private void drawBorders(Canvas canvas) {
		drawSquare(canvas, leftG, rightG, topG, bottomG, bPaint);
		drawSquare(canvas, leftN, rightN, topN, bottomN, bPaint);
		drawSquare(canvas, leftE, rightE, topE, bottomE, bPaint);
		drawSquare(canvas, leftH, rightH, topH, bottomH, bPaint);
	}
	
	public void clear() {
		// перед удалением в GC надо почистить все за собой
		if (sprites != null) {
			// Each bitmap is recycled, so the sprite array must not be shared with another live
			// Target.
			for (Bitmap sprite : sprites) sprite.recycle();
			sprites = null;
		}
		if (manager != null) {
			manager.clear();
			manager = null;
		}
	}
	
	public int hitTest(int xFrom, int yFrom) {
		// возвращает постоянную, которая показывает в какую часть тела попали
		//  0 - не попал, 1 - Ж, 2 - Ч, 3 - Г, 4 - КРИТ
		// state:
		// 0 - стоим, 1 - стреляем (в это время не повышаем кадр), 2 - вышли за экран
		int result = 0;
		// Only a standing target can be hit, and only once: the first hit sets state 1, so later
		// shots return 0.
		if (state == 0) {
			// Zones are tested from smallest to largest, H, then E, then N, then G. Overlapping
			// zones therefore give the higher result.
			if (xFrom >= leftH && xFrom <= rightH && yFrom >= topH && yFrom <= bottomH) {
				state = 1;
				if (manager != null) manager.playSound(SoundManager.HIT);
				return 4;
			}
			if (xFrom >= leftE && xFrom <= rightE && yFrom >= topE && yFrom <= bottomE) {
				state = 1;
				if (manager != null) manager.playSound(SoundManager.HIT);
				return 3;
			}
			if (xFrom >= leftN && xFrom <= rightN && yFrom >= topN && yFrom <= bottomN) {
				state = 1;
				if (manager != null) manager.playSound(SoundManager.HIT);
				return 2;
			}
			if (xFrom >= leftG && xFrom <= rightG && yFrom >= topG && yFrom <= bottomG) {
				state = 1;
				if (manager != null) manager.playSound(SoundManager.HIT);
				return 1;
			}
		}
		return result;
	}
	
	public void drawSquare(Canvas canvas, int left, int right, int top, int bottom, Paint paint) {
		canvas.drawLine(left, top, right, top, paint);
		canvas.drawLine(right, top, right, bottom, paint);
		canvas.drawLine(right, bottom, left, bottom, paint);
		canvas.drawLine(left, bottom, left, top, paint);
	}

}
