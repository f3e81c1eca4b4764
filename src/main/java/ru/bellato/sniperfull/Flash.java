/*
 * Plays a one-shot animation centred on a point. show resets it to frame 0, and each draw moves on
 * one frame after 80 ms. After the last frame has been shown for 80 ms, the flash hides itself
 * until show is called again.
 */
package ru.bellato.sniperfull;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Flash
{
	
	public static final long FRAME_TIMEOUT=80;
	
	private Bitmap[] sprites;
	
	private int x;
	private int y;
	
	private int frame;
	private long point;
	
	private int corrX;
	private int corrY;
	
	private boolean visible;
	
	public Flash(Bitmap[] sprites) {
		this.sprites=sprites;
		// Centring offsets are taken from the first frame and applied to every frame.
		corrX=sprites[0].getWidth()/2;
		corrY=sprites[0].getHeight()/2;
	}
	
	public void show(int x, int y) {
		this.x=x-corrX;
		this.y=y-corrY;
		visible=true;
		frame=0;
		point=System.currentTimeMillis();
	}
	
	private void update() {
		long current=System.currentTimeMillis();
		// With 3 frames, frames 0 to 2 each show about 80 ms, and the next tick hides the flash,
		// so it lasts about 240 ms.
		if ((current-point)>=FRAME_TIMEOUT) {
			point=current;
			if ((frame+1)<sprites.length) {
				frame++;
			} else {
				visible=false;
			}
		}
	}
	
	public void draw(Canvas canvas) {
		if (visible) {
			update();
			canvas.drawBitmap(sprites[frame], x, y, null);
		}
	}
	
	public void clear() {
		for (int i=0; i<sprites.length; i++) {
			if (sprites[i]!=null) {
				sprites[i].recycle();
				sprites[i]=null;
			}
		}
	}

}
