/*
 * Runs the main menu: each button opens the level picker, armory, store or options, and a one-time
 * bonus adds experience. Background music and a frame animation run while the menu is in front:
 * onResume starts them, onPause releases the music and stops the animation. Exiting by the exit
 * button or Back ends the process, or first shows a rating dialog until the user has accepted it.
 * The default shared preferences SOUND_ON, MAX_LVL, BONUS_USED, EXP and VOTE_OFF drive these
 * choices.
 */
package ru.bellato.sniperfull;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

/// Main menu
public class MenuActivity extends Activity implements OnClickListener, OnKeyListener {
	/**
	 * Background music player; non-null only between onResume and onPause, and only when sound is
	 * on and creation succeeded.
	 */
	private MediaPlayer mp;
	
	/**
	 * Frame animation built on the first focus change; it stays null before that, so onResume and
	 * onPause check it.
	 */
	private AnimationDrawable twoAnimation;
	private SoundManager manager;
	private AdSupport ads;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.menu);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		manager = SoundManager.getManager(this);
		
		Button startBtn = (Button)findViewById(R.id.start);
		startBtn.setOnClickListener(this);
		
		Button storeBtn = (Button)findViewById(R.id.store);
		storeBtn.setOnClickListener(this);
		
		Button armoryBtn = (Button)findViewById(R.id.armory);
		armoryBtn.setOnClickListener(this);
		
		Button optionsBtn = (Button)findViewById(R.id.options);
		optionsBtn.setOnClickListener(this);
		
		Button exitBtn = (Button)findViewById(R.id.exit);
		exitBtn.setOnClickListener(this);
		
		ads = new AdSupport(this, R.id.adContainer1);
		ads.getAds();
		
		// Button for getting bonus experience (if not used yet)
		Button bonus = (Button)findViewById(R.id.banner);
		SharedPreferences opt = PreferenceManager.getDefaultSharedPreferences(this);
		// BONUS_USED defaults to false, so the banner stays clickable until the bonus has been
		// claimed once.
		boolean bonus_used = opt.getBoolean("BONUS_USED", false);
		if (bonus_used) {
			bonus.setVisibility(View.INVISIBLE);
		} else
			bonus.setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {	
		// Built and started only on the first focus change; later calls skip this block and leave
		// restarts to onResume.
		if (twoAnimation == null) {
			ImageView two = (ImageView)findViewById(R.id.two);
    		two.setBackgroundResource(R.anim.two_anim);	
    		twoAnimation = (AnimationDrawable)two.getBackground();
    		
			twoAnimation.start();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Play music if needed
		boolean soundOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SOUND_ON", true);
		// A player is created only when none exists and SOUND_ON, default true, is set;
		// MediaPlayer.create can return null, hence the second check.
		if (mp == null) {
			if (soundOn) mp = MediaPlayer.create(this, R.raw.back_music);	
			if (mp != null) {
				mp.setLooping(true);
				mp.start();
			}
		}
		
		// The helper from onCreate or an earlier resume is cleared and a new one fetched, so each
		// return to the menu uses a freshly obtained helper.
		if (manager != null) {
			manager.clear();
			manager = null;
		}
		if (twoAnimation != null && !twoAnimation.isRunning()) {
			twoAnimation.start();
		}

		manager = SoundManager.getManager(this);
		
		super.onResume();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		if (mp != null) {
			// Releasing rather than pausing makes onResume build a new player and reread SOUND_ON,
			// so a change made in options applies on return.
			mp.release();
			mp = null;
		}
		if (twoAnimation != null) {
			twoAnimation.stop();
		}
		super.onPause();
	} 
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if (manager != null) {
			manager.clear();
			manager = null;
		}
		if (ads != null) {
			ads.clear();
			ads = null;
		}
		super.onDestroy();
	}



	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {	
		SharedPreferences opt = PreferenceManager.getDefaultSharedPreferences(this);
		switch(v.getId()) {
		case R.id.start:
			if (manager != null) {
	    		manager.playSound(SoundManager.RELOAD);
	    	}
			Intent levels =  new Intent(this, Levels_0_Activity.class);	
			
			// Opens the page holding the highest unlocked level. Example: MAX_LVL 20 opens the
			// third page, 12 the second, and 0 to 8 the first. The menu is not finished and stays
			// underneath.
			final int max_level = opt.getInt("MAX_LVL", 0);
			if (max_level > 16)
				levels = new Intent(this, Levels_2_Activity.class);
			else if (max_level > 8)
				levels = new Intent(this, Levels_1_Activity.class);
			
			startActivity(levels);
			break;
			
		case R.id.armory:		
			if (manager != null) {
	    		manager.playSound(SoundManager.CLICK);
	    	}
			Intent armory = new Intent(this, Armory_0_Activity.class);
			startActivity(armory);		
			break;	
			
		case R.id.store:
			if (manager != null) {
	    		manager.playSound(SoundManager.CLICK);
	    	}
			Intent storeActivity = new Intent(this, Store_0_Activity.class);
			startActivity(storeActivity);		
			break;
			
		case R.id.options:
			if (manager != null) {
	    		manager.playSound(SoundManager.CLICK);
	    	}
			Intent options = new Intent(this, OptionsActivity.class);
			startActivity(options);
			break;
			
		case R.id.exit:
			if (manager != null) {
	    		manager.playSound(SoundManager.CLICK);
	    	}
			// VOTE_OFF is set once the rating dialog is accepted; after that, exit ends the
			// process without asking.
			boolean votingOff = opt.getBoolean("VOTE_OFF", false);
			if (votingOff)
				System.exit(0);
			else
				VoteOnExit();
			break;
			
		case R.id.banner:
			if (manager != null) {
				manager.playSound(SoundManager.CASH);
			}
			// Adds 50000 to EXP (default 0) and sets BONUS_USED in one commit; e.g. 1200 becomes
			// 51200.
			long sExp = opt.getLong("EXP", 0);
			
			SharedPreferences.Editor opRef = opt.edit();
			
			opRef.putLong("EXP", sExp + 50000);
			opRef.putBoolean("BONUS_USED", true);
			
			opRef.commit();

			Toast bonus = Toast.makeText(getApplicationContext(), "+50 000 exp has been added", Toast.LENGTH_SHORT);
			bonus.show();
			
			// Dropping the listener and hiding the view stops a second tap in this session; later
			// sessions rely on BONUS_USED in onCreate.
			Button bonusView = (Button)findViewById(R.id.banner);
			bonusView.setOnClickListener(null);
			bonusView.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	/** Show dialog in game voting */
	private void VoteOnExit() {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.vote);
		dialog.setTitle(getResources().getText(R.string.voteTitle));
		// Cancelable, so Back dismisses the dialog and returns to the menu without exiting.
		dialog.setCancelable(true);
		
		Button buttonOk = (Button)dialog.findViewById(R.id.voteOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				Context ctx = getApplicationContext();
				
				SharedPreferences opt = PreferenceManager.getDefaultSharedPreferences(ctx);
				SharedPreferences.Editor opRef = opt.edit();
				// VOTE_OFF is stored before the store is opened, so the dialog is not offered
				// again even when no store app exists.
				opRef.putBoolean("VOTE_OFF", true);
				opRef.commit();
				
				// Play Market (open market for this app)
				try {
					// The market scheme needs an installed store app; with no handler
					// startActivity throws ActivityNotFoundException and a toast is shown instead.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (ActivityNotFoundException compEx) {
					Toast notfound = Toast.makeText(ctx, "Play Store required", Toast.LENGTH_SHORT);
					notfound.show();
				}
				dialog.dismiss();
				// After OK the menu is finished rather than the process ended, unlike the other
				// exit paths.
				finish();
			}
		});
		
		Button buttonCancel = (Button)dialog.findViewById(R.id.voteCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				// Cancel ends the process without storing anything, so the dialog appears again on
				// the next exit.
				System.exit(0);
			}
		});
		
		dialog.show();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        
        // Back follows the same rule as the exit button, and the key is reported handled so the
        // default Back handling does not also finish the menu while the dialog is up.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	SharedPreferences opt = PreferenceManager.getDefaultSharedPreferences(this);
        	boolean votingOff = opt.getBoolean("VOTE_OFF", false);
        	if (votingOff)
        		System.exit(0);
        	else
        		VoteOnExit();
            handled = true;
        } else  
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }
}
