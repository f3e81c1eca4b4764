/*
 * Animates a wind flag and computes the wind drift for a point. While direction is non-zero, each
 * draw advances the frame at most once every 150 ms and loops back to frame 0. applyWind shifts an
 * x coordinate by an amount that grows with the distance of the given top above height, scaled by
 * windCoef and direction.
 */
package ru.bellato.sniperfull;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Flag
{
	
	public static final long FRAME_TIMEOUT=150;
	
	/**
	 * The sign gives the side of the wind and zero means calm; at zero the flag does not animate
	 * and applyWind returns initX unchanged.
	 */
	public int direction;
	
	private float windCoef;
	
	private Bitmap[] sprites;
	
	private int left;
	private int top;
	
	private int frame;
	/**
	 * Time of the last frame change; it starts at 0, so the first windy draw advances at once.
	 */
	private long point;
	
	private int height;
	
	public Flag(Bitmap[] sprites, int left, int top, int direction, int height, float windCoef) {
		this.windCoef=windCoef;
		this.sprites=sprites;
		this.left=left;
		this.top=top;
		this.direction=direction;
		this.height=height;
	}
	
	private void update() {
		// the flag stays still when there is no wind
		if (direction!=0) {
			long current=System.currentTimeMillis();
			if ((current-point)>=FRAME_TIMEOUT) {
				point=current;
				if ((frame+1)<sprites.length) {
					frame++;
				} else {
					frame=0;
				}
			}
		}
	}
	
	public void draw(Canvas canvas) {
		update();
		canvas.drawBitmap(sprites[frame], left, top, null);
	}
	
	public void clear() {
		if (sprites!=null) {
			for (Bitmap sprite: sprites) {
				if (sprite!=null) {
					sprite.recycle();
				}
			}
			sprites=null;
		}
	}
	
	public int applyWind(int initX, int top) {
		// With height 500, top 300, windCoef 0.1 and direction -1, shift = (int)(-20.0) = -20;
		// fractions are cut toward zero.
		int shift=(int)((height-top)*windCoef*direction);
		return initX+shift;
	}
	
}
