package ru.bellato.sniperfull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game's surface, inflated from game.xml: it creates the round's GameState and runs a
 * GameManager on it while the surface exists.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback
{
	
	public GameState state;
	
	private GameManager manager;
	
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		state=new GameState(context);
		getHolder().addCallback(this);
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		// Each new surface gets a new GameManager because start() runs a thread, and a thread can
		// start only once. The GameState lives on across surfaces.
		manager=new GameManager(holder, state);
		manager.setRunning(true);
		manager.start();
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stop the loop and wait for it to end, so that no frame is drawn after the surface is
		// gone. An interrupt is passed back to the calling thread.
		manager.setRunning(false);
		try {
			manager.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
}
