/*
 * Shows the first page of the level picker, levels 0 to 8, and turns a tap into a saved level
 * choice. onCreate finds each level button and star image by building resource names from the loop
 * index. It paints stars from saved counts and disables levels above the unlocked maximum stored
 * under MAX_LVL. onClick writes the LEVEL and SUB_LEVEL pair for the tapped button into default
 * shared preferences, then opens the tutorial or the game and closes this page; the open-all and
 * next controls skip that step.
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
public class Levels_0_Activity extends Activity implements OnClickListener {
	
	/** The from level (inclusive) */
	public static final int FROM_LVL = 0;
	
	/** The to level (inclusive) */
	public static final int TO_LVL = 8;
	
	/** The max available level. */
	public static final int MAX_AVAILABLE_LVL = 8;
	
	/**
	 * Sound helper fetched in onCreate and cleared in onDestroy; onClick checks it for null
	 * because onDestroy drops it.
	 */
	private SoundManager manager;
	private AdSupport ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.levels_0);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		manager = SoundManager.getManager(this);
		
		final Typeface face = Typeface.createFromAsset(getAssets(), "fonts/octin.ttf");
    	TextView lvlTitle = (TextView)findViewById(R.id.lvl_title);
    	lvlTitle.setTypeface(face);
		
		final Resources res = getResources();
		final String pack = getPackageName();
		
		SharedPreferences opt = PreferenceManager.getDefaultSharedPreferences(this);
		// MAX_LVL defaults to 0, so a fresh install enables only level 0, and the clamp to 8 means
		// any higher saved value enables every button on this page.
		final int maxAvailableLVL = Math.min(opt.getInt("MAX_LVL", 0), MAX_AVAILABLE_LVL);
		for(int i = FROM_LVL; i <= TO_LVL; i++) {
			// Ids are resolved by name, so the layout must hold level_0 to level_8 and matching
			// level_N_stars views; a missing one gives null and the next call throws.
			Button levelBtn = (Button)findViewById(res.getIdentifier("level_" + i, "id", pack));
			levelBtn.setTypeface(face);
			levelBtn.setOnClickListener(this);
			
			ImageView levelStar = (ImageView)findViewById(res.getIdentifier("level_" + i + "_stars", "id", pack));
			// Get stars for i level
			int stars = opt.getInt("LEVEL_" + i + "_STARS", 0);
			// The star count picks the drawable star_N; with nothing saved the count is 0 and
			// star_0 is used.
			levelStar.setBackgroundResource(res.getIdentifier("star_" + stars, "drawable", pack));
			
			// Example: MAX_LVL 5 leaves buttons 0 to 5 enabled and disables 6 to 8 with their
			// stars hidden.
			if (i > maxAvailableLVL) {
				levelBtn.setEnabled(false);
				levelStar.setVisibility(View.INVISIBLE);
			}
		}
			
		View openAll = findViewById(R.id.open_all);
        openAll.setOnClickListener(this);
        			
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
		// Stays true only for the level buttons; when true, the edits are committed and a game
		// screen is started below.
		boolean select = true;
		
		SharedPreferences opt = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor pref = opt.edit();
		
		// Each button i maps to LEVEL i / 3 and SUB_LEVEL i % 3, e.g. level_4 gives LEVEL 1,
		// SUB_LEVEL 1 and level_8 gives LEVEL 2, SUB_LEVEL 2.
		switch (v.getId()) {
		case R.id.level_0:
			pref.putInt("LEVEL", 0);
			pref.putInt("SUB_LEVEL", 0);
			break;

		case R.id.level_1:
			pref.putInt("LEVEL", 0);
			pref.putInt("SUB_LEVEL", 1);
			break;
			
			
		case R.id.level_2:
			pref.putInt("LEVEL", 0);
			pref.putInt("SUB_LEVEL", 2);
			break;
			
		case R.id.level_3:
			pref.putInt("LEVEL", 1);
			pref.putInt("SUB_LEVEL", 0);
			break;
			
		case R.id.level_4:
			pref.putInt("LEVEL", 1);
			pref.putInt("SUB_LEVEL", 1);
			break;
			
		case R.id.level_5:
			pref.putInt("LEVEL", 1);
			pref.putInt("SUB_LEVEL", 2);
			break;
			
		case R.id.level_6:
			pref.putInt("LEVEL", 2);
			pref.putInt("SUB_LEVEL", 0);
			break;
			
		case R.id.level_7:
			pref.putInt("LEVEL", 2);
			pref.putInt("SUB_LEVEL", 1);
			break;
			
		case R.id.level_8:
			pref.putInt("LEVEL", 2);
			pref.putInt("SUB_LEVEL", 2);
			break;

		case R.id.open_all:	
			// Unlock all level buttons of this page
			select = false;
			final Resources res = getResources();
			final String pack = getPackageName();
			// Only enables the buttons on screen; nothing is stored, so the next onCreate disables
			// locked levels again.
			for(int i = FROM_LVL; i <= TO_LVL; i++) {
				Button levelBtn = (Button)findViewById(res.getIdentifier("level_" + i, "id", pack));
				levelBtn.setEnabled(true);
			}
			break;
			
		case R.id.next:			
			select = false;
			// Go to next levels menu page
			Intent nextMenuActivity = new Intent(this, Levels_1_Activity.class);
			startActivity(nextMenuActivity);
			// Finishing removes this page, so Back from the next page returns to the screen
			// beneath it, not here.
			finish();
		}
		
		if (select) {
			// Save preferences
			pref.commit();
			
			// TUTORIAL_ON counts as on when it was never set, so a selection goes through the
			// tutorial screen until that flag is turned off.
			if (opt.getBoolean("TUTORIAL_ON", true)) {
				Intent tutorialActivity = new Intent(this, TutorialActivity.class);
				startActivity(tutorialActivity);
			} else {
				Intent gameActivity = new Intent(this, GameActivity.class);
				startActivity(gameActivity);
			}
			// This page is closed in either branch, so Back from the started screen skips it.
			finish();
		}
	}
}
