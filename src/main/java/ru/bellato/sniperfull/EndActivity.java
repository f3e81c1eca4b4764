/*
 * Shows the result of a round, read from the intent extras that GameOverHandler fills in. It adds
 * the round's EXP to the stored total. On a win it also unlocks the next level when the highest
 * open level was played and records the best star rating. It then shows the hit statistics as they
 * were passed. The share button sends a text and, the first time only, adds a 500 EXP bonus that
 * the persisted "SHARED" flag tracks.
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

public class EndActivity extends Activity implements OnClickListener
{
	
	/**
	 * Mirrors the stored "SHARED" flag; once it is true, sharing gives no further bonus.
	 */
	boolean shared;
	/**
	 * EXP earned in this round only, not the stored total.
	 */
	private int exp;
	
	private SoundManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.end);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		manager=SoundManager.getManager(this);
		// Assumes the intent carries extras; a null Bundle here would throw at the first get.
		Bundle extras=getIntent().getExtras();
		boolean win=extras.getBoolean("WIN");
		exp=extras.getInt("EXP");
		SharedPreferences opt=PreferenceManager.getDefaultSharedPreferences(this);
		long sExp=opt.getLong("EXP", 0);
		SharedPreferences.Editor editor=opt.edit();
		// The EXP is added on the first creation only; a re-creation after rotation or a process
		// restart brings a saved state and must not count the same round again.
		if (savedInstanceState==null) {
			editor.putLong("EXP", sExp+exp);
		}
		if (win) {
			int maxLevel=opt.getInt("MAX_LVL", 0);
			int currentLevel=opt.getInt("LEVEL", 0);
			// Flattens the level to one index, LEVEL*3+SUB_LEVEL: LEVEL 2 with SUB_LEVEL 1 gives
			// 7, the key LEVEL_7_STARS.
			currentLevel=currentLevel*3+opt.getInt("SUB_LEVEL", 0);
			// Only winning the highest unlocked level opens a new one; replaying an older level
			// leaves MAX_LVL as it is.
			if (currentLevel==maxLevel) {
				maxLevel++;
				editor.putInt("MAX_LVL", maxLevel);
			}
			int hShots=extras.getInt("HEADSHOTS_INT");
			int pHits=extras.getInt("PERFECT_INT");
			int fHits=extras.getInt("FINE_INT");
			int gHits=extras.getInt("GOOD_INT");
			int stars=getStars(hShots, pHits, fHits, gHits);
			int oldStars=opt.getInt("LEVEL_"+currentLevel+"_STARS", 0);
			// Keeps the best rating, so a weaker replay never lowers the stored stars.
			if (stars>oldStars) {
				editor.putInt("LEVEL_"+currentLevel+"_STARS", stars);
			}
			ImageView img=(ImageView)findViewById(R.id.stars);
			Resources res=getResources();
			// The star image is found by the name star_1, star_2 or star_3 and must exist as a
			// drawable.
			img.setBackgroundResource(res.getIdentifier("star_"+stars, "drawable", this.getPackageName()));
		}
		// A single commit writes the EXP, MAX_LVL and star changes together.
		editor.commit();
		Typeface font=Typeface.createFromAsset(this.getAssets(), "fonts/octin.ttf");
		TextView endTitle=(TextView)findViewById(R.id.end_title);
		if (win) {
			endTitle.setText(getString(R.string.end_title_win));
		} else {
			endTitle.setText(getString(R.string.end_title_lose));
		}
		endTitle.setTypeface(font);
		TextView expTitle=(TextView)findViewById(R.id.end_exp);
		expTitle.setText(getString(R.string.end_exp_title)+" "+exp);
		expTitle.setTypeface(font);
		TextView pfTitle=(TextView)findViewById(R.id.end_pf_hits);
		pfTitle.setText(getString(R.string.st_pf_hits)+" "+extras.getString("PERFECT"));
		pfTitle.setTypeface(font);
		TextView fnTitle=(TextView)findViewById(R.id.end_fn_hits);
		fnTitle.setText(getString(R.string.st_fn_hits)+" "+extras.getString("FINE"));
		fnTitle.setTypeface(font);
		TextView gdTitle=(TextView)findViewById(R.id.end_gd_hits);
		gdTitle.setText(getString(R.string.st_gd_hits)+" "+extras.getString("GOOD"));
		gdTitle.setTypeface(font);
		TextView tlTitle=(TextView)findViewById(R.id.end_total_hits);
		tlTitle.setText(getString(R.string.st_hits)+" "+extras.getString("TOTAL"));
		tlTitle.setTypeface(font);
		TextView hsTitle=(TextView)findViewById(R.id.end_hs);
		hsTitle.setText(getString(R.string.st_hs)+" "+extras.getString("HEADSHOTS"));
		hsTitle.setTypeface(font);
		Button share=(Button)findViewById(R.id.share);
		share.setOnClickListener(this);
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		shared=opt.getBoolean("SHARED", false);
		if (shared) {
			share.setBackgroundResource(R.drawable.share);
		} else {
			share.setBackgroundResource(R.drawable.share_exp);
		}
	}
	
	/**
	 * Rates a win from the hit counts. It gives 3 when headshots plus perfect exceed fine plus
	 * good, for example h2 p3 f1 g2, where 5 > 3. Otherwise it gives 2 when headshots plus perfect
	 * plus fine exceed good, for example h0 p1 f2 g2, where 3 > 2, and 1 in every other case. Ties
	 * fall to the lower rating.
	 */
	private int getStars(int h, int p, int f, int g) {
		int hp=h+p;
		int fg=f+g;
		if (hp>fg) {
			return 3;
		} else if ((hp+f)>g) {
			return 2;
		} else {
			return 1;
		}
	}
	
	@Override
	protected void onDestroy() {
		if (manager!=null) {
			manager.clear();
			manager=null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// The click sound plays for every button, before the switch.
		if (manager!=null) {
			manager.playSound(SoundManager.CLICK);
		}
		switch (v.getId()) {
			case R.id.share: {
				Intent intent=new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The shared text quotes this round's EXP, not the stored total.
				intent.putExtra(Intent.EXTRA_TEXT, "I got "+exp+" exp in Shooting club 2 https://play.google.com/store/apps/details?id="+getPackageName()+" Beat that!");
				startActivity(Intent.createChooser(intent, getString(R.string.title_share)));
				// The bonus is granted when the chooser is started, whether or not the user
				// finishes sharing.
				if (!shared) {
					shared=true;
					Button share=(Button)findViewById(R.id.share);
					share.setBackgroundResource(R.drawable.share);
					SharedPreferences opt=PreferenceManager.getDefaultSharedPreferences(this);
					// Re-reads the stored total, which already includes this round's EXP from
					// onCreate, and adds 500 to it.
					long sExp=opt.getLong("EXP", 0);
					SharedPreferences.Editor editor=opt.edit();
					editor.putLong("EXP", sExp+500);
					editor.putBoolean("SHARED", true);
					editor.commit();
				}
				break;
			}
			case R.id.back: {
				finish();
				break;
			}
		}
	}
	
}
