/*
 * Runs the render loop on its own thread: while the running flag is set it polls the clock and,
 * when enough time has passed, locks the holder's canvas, has the shared state draw into it under
 * a lock on that state, then posts it. Clearing the flag through setRunning ends the loop.
 */
package ru.bellato.sniperfull;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class GameManager extends Thread {

	private SurfaceHolder holder;
	private GameState state;

	private boolean running;

	public static final int FPS_LIMIT = 31;
	/**
	 * Integer division gives 1000 / 31 = 32, and needUpdate needs a gap strictly above that, so
	 * frames are at least 33 ms apart.
	 */
	public static final int SKIP_TIME = 1000 / FPS_LIMIT;
	
	private long point;

	public GameManager(SurfaceHolder holder, GameState state) {
		this.holder = holder;
		this.state = state;
	}

	public void setRunning(boolean on) {
		running = on;
	}
	
	public void refreshCanvas(Canvas c) {
		synchronized (state) {
			state.drawState(c);
		}
	}

	private boolean needUpdate() {
		boolean update = false;
		long now = System.currentTimeMillis();
		if (now - point > SKIP_TIME){
			point = now;
			update = true;
		}
		return update;
	}

	@Override
	public void run() {
		Canvas c;
		while (running) {
			if (needUpdate()) {
				c = null;
				try {
					c = holder.lockCanvas(null);
					synchronized (holder) {
						refreshCanvas(c);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}

}
