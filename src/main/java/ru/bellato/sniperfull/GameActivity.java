/*
 * Hosts the GameView and passes its touches to the GameState that it shares. The first touch after
 * loading only starts the game, and later touches go to state.onTouch, all under a lock on the
 * state object. The back key pauses the gun's heartBeat and asks for confirmation, and No resumes
 * it. On game over, GameOverHandler copies the round's figures into an EndActivity intent, clears
 * the state, starts that screen and finishes this one.
 */
package ru.bellato.sniperfull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;

public class GameActivity extends Activity implements OnKeyListener, OnTouchListener
{
	
	public GameOverHandler handler;
	
	private GameState state;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.game);
		GameView gameView=(GameView)findViewById(R.id.gameFrame);
		gameView.setOnTouchListener(this);
		// The state is created by GameView; this activity only holds a reference to it.
		state=gameView.state;
		// The Handler is created on the UI thread, so handleMessage runs there whichever thread
		// sends the message.
		state.handler=new GameOverHandler(new Intent(this, EndActivity.class));
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
			case R.id.gameFrame: {
				if (state!=null) {
					// Locks the state so that touch changes do not interleave with other code
					// holding the same lock.
					synchronized (state) {
						if (state.loaded) {
							// The first touch after loading is used up to start the game and is
							// not passed on as a shot.
							if (!state.gameBegin) {
								state.gameBegin=true;
							} else {
								state.onTouch(event);
							}
						}
					}
				}
				break;
			}
		}
		try {
			// Sleeps the UI thread 32 ms on each touch event, which slows the rate at which events
			// are handled.
			Thread.sleep(32);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the catch cleared.
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}
	
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		return false;
	}
	
	private void showExitConfirm() {
		Resources res=getResources();
		final AlertDialog.Builder builder=new AlertDialog.Builder(this);
		String message=res.getString(R.string.exit_confirm);
		String yes=res.getString(R.string.yes);
		String no=res.getString(R.string.no);
		builder.setMessage(message).setCancelable(false).setPositiveButton(yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		}).setNegativeButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The null checks cover a state already cleared by GameOverHandler.
				if (state!=null && state.gun!=null && state.gun.heartBeat!=null) {
					state.gun.heartBeat.onHold=false;
				}
				dialog.cancel();
			}
		});
		AlertDialog alert=builder.create();
		alert.show();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if (state!=null && state.gun!=null && state.gun.heartBeat!=null) {
				// Pauses the heartbeat while the dialog is open. super is skipped for back, so
				// leaving goes only through the dialog's Yes.
				state.gun.heartBeat.onHold=true;
			}
			showExitConfirm();
			result=false;
		} else {
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	class GameOverHandler extends Handler
	{
		
		private Intent intent;
		
		public GameOverHandler(Intent intent) {
			this.intent=intent;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// A win means no targets remain active.
			intent.putExtra("WIN", state.targetsActive==0);
			intent.putExtra("EXP", state.exp);
			// The string extras read "part/whole", for example "7/10", for display; the _INT
			// extras feed EndActivity's star rating.
			intent.putExtra("TOTAL", state.hits+"/"+state.shoots);
			intent.putExtra("PERFECT", state.pHits+"/"+state.hits);
			intent.putExtra("FINE", state.fHits+"/"+state.hits);
			intent.putExtra("GOOD", state.gHits+"/"+state.hits);
			intent.putExtra("HEADSHOTS", state.hShots+"/"+state.hits);
			intent.putExtra("HEADSHOTS_INT", state.hShots);
			intent.putExtra("PERFECT_INT", state.pHits);
			intent.putExtra("FINE_INT", state.fHits);
			intent.putExtra("GOOD_INT", state.gHits);
			// The state is cleared and nulled before this screen leaves, which is why the other
			// handlers check it for null.
			state.clear();
			state=null;
			startActivity(intent);
			finish();
			super.handleMessage(msg);
		}
		
	}
	
}
