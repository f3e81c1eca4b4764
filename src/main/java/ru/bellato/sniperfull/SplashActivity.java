package ru.bellato.sniperfull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * SplashActivity - заставка.
 * Через TIMEOUT миллисекунд после получения фокуса
 * TimerTask запускает Intent с меню игры
 */

public class SplashActivity extends Activity {

	public static final long TIMEOUT = 2000L;
	
	private Timer timer = new Timer();
	private boolean start;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus changes fire many times; the flag makes sure the menu is scheduled only once.
		if (!start) {
			start = true;
			
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// запустить активити меню
					Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
					// Runs on the Timer's thread, not the UI thread; finish() closes the splash so
					// Back does not return to it.
					startActivity(intent);
					finish();
				}
			}, TIMEOUT);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash before the timeout drops the pending menu start and ends the Timer's
		// thread.
		timer.cancel();
		super.onDestroy();
	}
}
