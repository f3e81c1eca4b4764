/*
 * Shows the second page of the level picker, levels 9 to 16, with back and next controls to its
 * neighbours. onCreate builds each button and star view id from the loop index, shows saved star
 * counts and disables levels above the stored MAX_LVL, clamped to this page's top. A tapped level
 * stores its LEVEL and SUB_LEVEL pair in default shared preferences and then starts the tutorial
 * or the game. Navigation and open-all taps leave preferences unwritten. The sound and ad helpers
 * are created in onCreate and released in onDestroy.
 */
package ru.bellato.sniperfull;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/** Menu of selecting levels */
public class Levels_1_Activity extends Activity implements OnClickListener {
	
	/** The from level (inclusive) */
	public static final int FROM_LVL = 9;
	
	/** The to level (inclusive) */
	public static final int TO_LVL = 16;
	
	/** The max available level. */
	public static final int MAX_AVAILABLE_LVL = 16;
	
	/**
	 * Sound helper; it is nulled in onDestroy, so every use checks for null first.
	 */
	private SoundManager manager;
	private AdSupport ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.levels_1);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		manager = SoundManager.getManager(this);
		
		final Typeface face = Typeface.createFromAsset(getAssets(), "fonts/octin.ttf");
    	TextView lvlTitle = (TextView)findViewById(R.id.lvl_title);
    	lvlTitle.setTypeface(face);
		
		final Resources res = getResources();
		final String pack = getPackageName();
		
		SharedPreferences opt = PreferenceManager.getDefaultSharedPreferences(this);
		// Clamped to 16. Example: a saved 12 enables 9 to 12 and disables 13 to 16, while any
		// saved value below 9, including the default 0, disables every button on this page.
		final int maxAvailableLVL = Math.min(opt.getInt("MAX_LVL", 0), MAX_AVAILABLE_LVL);
		for(int i = FROM_LVL; i <= TO_LVL; i++) {
			// The layout must hold level_9 to level_16 and their level_N_stars views, since a name
			// with no matching id gives a null view and the next call throws.
			Button levelBtn = (Button)findViewById(res.getIdentifier("level_" + i, "id", pack));			
			levelBtn.setTypeface(face);
			levelBtn.setOnClickListener(this);
			
			ImageView levelStar = (ImageView)findViewById(res.getIdentifier("level_" + i + "_stars", "id", pack));
			// Get stars for i level
			int stars = opt.getInt("LEVEL_" + i + "_STARS", 0);
			// Stars read as 0 when nothing is saved for the level, selecting star_0.
			levelStar.setBackgroundResource(res.getIdentifier("star_" + stars, "drawable", pack));

			
			if (i > maxAvailableLVL) {
				levelBtn.setEnabled(false);
				levelStar.setVisibility(View.INVISIBLE);
			}
		}
			
		View openAll = findViewById(R.id.open_all);
        openAll.setOnClickListener(this);
        
		Button previousLvl = (Button)findViewById(R.id.back);
		previousLvl.setTypeface(face);
		previousLvl.setOnClickListener(this);
		
		Button nextLvl = (Button)findViewById(R.id.next);
		nextLvl.setTypeface(face);
		nextLvl.setOnClickListener(this);
		
		ads = new AdSupport(this, R.id.adContainer1);
		ads.getAds();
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
		if (manager != null) {
			manager.playSound(SoundManager.RELOAD);
		}
		// True only for level buttons; the navigation and open-all cases clear it so nothing is
		// committed.
		boolean select = true;
		
		SharedPreferences opt = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor pref = opt.edit();
		
		// Same split as the first page: LEVEL i / 3 and SUB_LEVEL i % 3, so level_9 gives LEVEL 3,
		// SUB_LEVEL 0 and level_16 gives LEVEL 5, SUB_LEVEL 1.
		switch (v.getId()) {
		case R.id.level_9:
			pref.putInt("LEVEL", 3);
			pref.putInt("SUB_LEVEL", 0);
			break;

		case R.id.level_10:
			pref.putInt("LEVEL", 3);
			pref.putInt("SUB_LEVEL", 1);
			break;
			
			
		case R.id.level_11:
			pref.putInt("LEVEL", 3);
			pref.putInt("SUB_LEVEL", 2);
			break;
			
		case R.id.level_12:
			pref.putInt("LEVEL", 4);
			pref.putInt("SUB_LEVEL", 0);
			break;
			
		case R.id.level_13:
			pref.putInt("LEVEL", 4);
			pref.putInt("SUB_LEVEL", 1);
			break;
			
		case R.id.level_14:
			pref.putInt("LEVEL", 4);
			pref.putInt("SUB_LEVEL", 2);
			break;
			
		case R.id.level_15:
			pref.putInt("LEVEL", 5);
			pref.putInt("SUB_LEVEL", 0);
			break;
			
		case R.id.level_16:
			pref.putInt("LEVEL", 5);
			pref.putInt("SUB_LEVEL", 1);
			break;

		case R.id.open_all:	
			// Unlock all level buttons of this page
			select = false;
			final Resources res = getResources();
			final String pack = getPackageName();
			// Enabling is only visual and not saved; reopening the page recomputes the locks from
			// MAX_LVL.
			for(int i = FROM_LVL; i <= TO_LVL; i++) {
				Button levelBtn = (Button)findViewById(res.getIdentifier("level_" + i, "id", pack));
				levelBtn.setEnabled(true);
			}
			break;
			
		case R.id.next:
			select = false;
			// Go to next levels menu page
			Intent nextMenuActivity = new Intent(this, Levels_2_Activity.class);
			startActivity(nextMenuActivity);
			// The current page finishes, so only the newly opened page sits above the screen that
			// opened this one.
			finish();
			break;
		
		case R.id.back:
			select = false;
			// Go to previous levels menu page
			Intent prevMenuActivity = new Intent(this, Levels_0_Activity.class);
			startActivity(prevMenuActivity);
			// As with next, this page finishes, so Back from the first page does not return here.
			finish();			
		}
		
		if (select) {
			// Save preferences
			pref.commit();
			
			// TUTORIAL_ON defaults to true, so the tutorial screen is shown unless the flag was
			// stored as false.
			if (opt.getBoolean("TUTORIAL_ON", true)) {
				Intent tutorialActivity = new Intent(this, TutorialActivity.class);
				startActivity(tutorialActivity);
			} else {
				Intent gameActivity = new Intent(this, GameActivity.class);
				startActivity(gameActivity);
			}
			// Closing the picker means Back from the game or tutorial skips this page.
			finish();
		}
	}
}
