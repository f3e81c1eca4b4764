/*
 * Runs the shop screen, where the stored EXP buys consumable items and unlocks one gun. onCreate
 * loads the "EXP" total and each slot's "ITEM_i_COUNTER" from the default SharedPreferences and
 * shows the counts on the item_0 to item_2 buttons. A purchase in onClick checks the price from
 * ResourcesLoader, then calls changeExp and addItem, and each of those commits to preferences at
 * once. The item_3 button works only when eagleSetup has found three stars on every one of the 24
 * level keys. Pressing it then stores "GUN" as 10 and closes the screen.
 */
package ru.bellato.sniperfull;

import android.app.Activity;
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
import android.widget.TextView;

public class Armory_0_Activity extends Activity implements OnClickListener
{
	
	/**
	 * Number of slots that are looked up by id name in onCreate; item_3 is wired on its own below.
	 */
	public static final int USED_SLOTS=3;
	
	/**
	 * In-memory copy of the stored "EXP" total; changeExp updates this field, the label and the
	 * preference together.
	 */
	private long exp;
	
	private SharedPreferences opt;
	
	private SoundManager manager;
	
	/**
	 * Set by eagleSetup and read by onClick to decide whether item_3 can be taken.
	 */
	private boolean eagleOpen;
	
	private AdSupport ads;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.armory_0);
		Typeface font=Typeface.createFromAsset(this.getAssets(), "fonts/octin.ttf");
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		manager=SoundManager.getManager(this);
		opt=PreferenceManager.getDefaultSharedPreferences(this);
		exp=opt.getLong("EXP", 0);
		Resources res=getResources();
		String packageName=getPackageName();
		// Buttons are resolved by the name "item_"+i, so the layout must define ids item_0 to
		// item_2.
		for (int i=0; i<USED_SLOTS; i++) {
			Button item=(Button)findViewById(res.getIdentifier("item_"+i, "id", packageName));
			item.setOnClickListener(this);
			// An unbought slot shows its getDefValue default, so slot 1 first shows 2.
			item.setText(String.valueOf(opt.getInt("ITEM_"+i+"_COUNTER", getDefValue(i))));
			item.setTypeface(font);
		}
		TextView expTitle=(TextView)findViewById(R.id.exp_title);
		expTitle.setText(getString(R.string.exp_title)+" "+exp);
		expTitle.setTypeface(font);
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		Button item_3=(Button)findViewById(R.id.item_3);
		item_3.setOnClickListener(this);
		eagleSetup();
		//--------------------------Объявления-------------------------------------
		ads=new AdSupport(this, R.id.adContainer1);
		ads.getAds();
	}
	
	/**
	 * Gives the starting count for a slot with no stored counter: slot 1 gives 2, and slot 2 or
	 * any other number, 0 included, gives 1.
	 */
	private int getDefValue(int num) {
		switch (num) {
			case 1: {
				return 2;
			}
			case 2: {
				return 1;
			}
		}
		return 1;
	}
	
	/**
	 * Checks the keys LEVEL_0_STARS to LEVEL_23_STARS and stops at the first one that is not
	 * exactly 3. For example, 2 stars on level 5 breaks the loop at i=5, greys out item_3 and
	 * leaves it locked.
	 */
	private void eagleSetup() {
		boolean open=true;
		for (int i=0; i<24; i++) {
			int stars=opt.getInt("LEVEL_"+i+"_STARS", 0);
			if (stars!=3) {
				Button eagle=(Button)findViewById(R.id.item_3);
				eagle.setBackgroundResource(R.drawable.item_3_disabled);
				open=false;
				break;
			}
		}
		if (open) {
			eagleOpen=true;
		} else {
			eagleOpen=false;
		}
	}
	
	@Override
	protected void onDestroy() {
		if (manager!=null) {
			manager.clear();
			manager=null;
		}
		if (ads!=null) {
			ads.clear();
			ads=null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back: {
				if (manager!=null) {
					manager.playSound(SoundManager.CLICK);
				}
				finish();
				break;
			}
			case R.id.item_0: {
				// The price may equal the EXP: 100 EXP buys a 100-EXP item and leaves 0.
				int price=ResourcesLoader.getItemPrice(0);
				if (exp>=price) {
					if (manager!=null) {
						manager.playSound(SoundManager.CASH);
					}
					// The EXP is deducted before the item is added, and each call commits its own
					// preference.
					changeExp(-price);
					addItem(0);
				} else {
					if (manager!=null) {
						manager.playSound(SoundManager.LOCK);
					}
				}
				break;
			}
			case R.id.item_1: {
				int price=ResourcesLoader.getItemPrice(1);
				if (exp>=price) {
					if (manager!=null) {
						manager.playSound(SoundManager.CASH);
					}
					changeExp(-price);
					addItem(1);
				} else {
					if (manager!=null) {
						manager.playSound(SoundManager.LOCK);
					}
				}
				break;
			}
			case R.id.item_2: {
				int price=ResourcesLoader.getItemPrice(2);
				if (exp>=price) {
					if (manager!=null) {
						manager.playSound(SoundManager.CASH);
					}
					changeExp(-price);
					addItem(2);
				} else {
					if (manager!=null) {
						manager.playSound(SoundManager.LOCK);
					}
				}
				break;
			}
			case R.id.item_3: {
				if (eagleOpen) {
					if (manager!=null) {
						manager.playSound(SoundManager.RELOAD);
					}
					// Saves the gun choice and leaves the shop; the screen that reads "GUN" gets
					// it from preferences.
					SharedPreferences.Editor editor=opt.edit();
					editor.putInt("GUN", 10);
					editor.commit();
					finish();
				} else {
					if (manager!=null) {
						manager.playSound(SoundManager.LOCK);
					}
				}
				break;
			}
		}
	}

	private void addItem(int num) {
		// Reads the count from preferences, not from the button text, so the first purchase starts
		// from the default: slot 1 goes from 2 to 3.
		int count=opt.getInt("ITEM_"+num+"_COUNTER", getDefValue(num));
		count++;
		SharedPreferences.Editor editor=opt.edit();
		editor.putInt("ITEM_"+num+"_COUNTER", count);
		editor.commit();
		Resources res=getResources();
		String packageName=getPackageName();
		Button item=(Button)findViewById(res.getIdentifier("item_"+num, "id", packageName));
		item.setText(String.valueOf(count));
	}
	
	/**
	 * The value is negative for purchases and is widened to long when added to exp.
	 */
	private void changeExp(int value) {
		exp+=value;
		TextView expTitle=(TextView)findViewById(R.id.exp_title);
		expTitle.setText(getString(R.string.exp_title)+" "+exp);
		SharedPreferences.Editor editor=opt.edit();
		editor.putLong("EXP", exp);
		editor.commit();
	}
	
}
