/*
 * Runs the first page of the weapon store: slot 0, which needs no unlock, plus five slots that
 * must be bought. The player's experience, the unlock flags and the chosen gun are kept in default
 * SharedPreferences under "EXP", "SLOT_<n>_OPEN" and "GUN". onCreate reads them into exp and
 * openSlots, and every change is written straight back with commit. onClick routes each tap: an
 * open slot stores its number through setGun and closes the screen, and a lock button pays through
 * changeExp and then unlocks through openSlot. resetLock recolours the remaining locks by what exp
 * can afford, and "next" swaps to Store_1_Activity.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class Store_0_Activity extends Activity implements View.OnClickListener {
	
	/**
	 * Number of purchasable slots on this page; openSlots indexes 0..3 hold slots 1..4 and index 4
	 * holds slot 11.
	 */
	public static final int USED_SLOTS = 5;
	
	/**
	 * Experience balance copied from preference "EXP"; changeExp keeps this field, the stored
	 * value and the title text in step.
	 */
	private long exp;
	private SoundManager manager;
	private SharedPreferences opt;
	/**
	 * Unlock flags for slots 1, 2, 3, 4 and 11, in that order; onClick reads them to decide
	 * whether a slot tap selects the gun or only plays the lock sound.
	 */
	private boolean[] openSlots = new boolean[USED_SLOTS];
	private AdSupport ads;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.store_0);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/octin.ttf");
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		manager = SoundManager.getManager(this);
		opt = PreferenceManager.getDefaultSharedPreferences(this);
		exp = opt.getLong("EXP", 0);
		
		TextView tmp;
		String tInt;
		String tPack = getPackageName();
		// здесь сразу же получаем ссылки на ресурсы, чтобы потом быстро использовать
		Resources res = getResources();
		int tRes;
		// закладываем, сколько слотов вообще есть для использования
		for (int i = 1; i <= USED_SLOTS; i++) {
			// i runs 1..5, but the slot number jumps to 11 for the last pass, so view ids and keys
			// are built from tInt; for example, i = 5 gives "slot_11_lock" and "SLOT_11_OPEN".
			tInt = String.valueOf(i == 5 ? 11 : i);
			openSlots[i - 1] = opt.getBoolean("SLOT_" + tInt + "_OPEN", false);
			tmp = (TextView)findViewById(res.getIdentifier("slot_" + tInt + "_unlock", "id", tPack));
			tmp.setTypeface(tf);
			Button button = (Button)findViewById(res.getIdentifier("slot_" + tInt, "id", tPack));
			Button lock = (Button)findViewById(res.getIdentifier("slot_" + tInt + "_lock", "id", tPack));
			// A bought slot hides its lock button and price label and shows its own drawable;
			// listeners are attached in both cases so a locked slot still answers with the lock
			// sound.
			if (openSlots[i - 1]) {
				lock.setVisibility(View.INVISIBLE);
				tRes = res.getIdentifier("slot_" + tInt, "drawable", tPack);
				button.setBackgroundResource(tRes);
				tmp.setVisibility(View.INVISIBLE);
			}
			button.setOnClickListener(this);
			lock.setOnClickListener(this);
		}

		tmp = (TextView)findViewById(R.id.exp_title);
		tmp.setText(getString(R.string.exp_title) + " " + String.valueOf(exp));
		tmp.setTypeface(tf);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.slot_0).setOnClickListener(this);
		// Runs after exp is loaded and the bought locks are hidden, because the lock colours
		// depend on both.
		resetLock();
		findViewById(R.id.hack).setOnClickListener(this);
		
		ads = new AdSupport(this, R.id.adContainer1);
		ads.getAds();
	}
	
	/**
	 * Releases the sound manager and ad support and nulls them, which is why each playSound call
	 * in onClick checks manager first.
	 */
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

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next: {
			if (manager != null) manager.playSound(SoundManager.CLICK);
			Intent intent = new Intent(this, Store_1_Activity.class);
			startActivity(intent);
			// Disabling the button keeps a second tap from starting another store page before
			// finish closes this one.
			findViewById(R.id.next).setEnabled(false);
			finish();
			break;
		}
		case R.id.slot_0: {
			// Slot 0 has no lock and no preference flag, so it is always selectable.
			if (manager != null) manager.playSound(SoundManager.RELOAD);
			setGun(0);
			finish();
			break;
		}
		case R.id.slot_1: {
			if (openSlots[0]) {
				if (manager != null) manager.playSound(SoundManager.RELOAD);
				setGun(1);
				finish();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_1_lock: {
			// A purchase needs price <= exp, so buying never takes the balance below zero;
			// changeExp runs first, and the last resetLock skips this slot because openSlot has
			// hidden its lock.
			int t = ResourcesLoader.getSlotPrice(1);
			if (t <= exp) {
				if (manager != null) manager.playSound(SoundManager.CASH);
				changeExp(-t);
				openSlot(1);
				resetLock();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_2: {
			if (openSlots[1]) {
				if (manager != null) manager.playSound(SoundManager.RELOAD);
				setGun(2);
				finish();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_2_lock: {
			int t = ResourcesLoader.getSlotPrice(2);
			if (t <= exp) {
				if (manager != null) manager.playSound(SoundManager.CASH);
				changeExp(-t);
				openSlot(2);
				resetLock();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_3: {
			if (openSlots[2]) {
				if (manager != null) manager.playSound(SoundManager.RELOAD);
				setGun(3);
				finish();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_3_lock: {
			int t = ResourcesLoader.getSlotPrice(3);
			if (t <= exp) {
				if (manager != null) manager.playSound(SoundManager.CASH);
				changeExp(-t);
				openSlot(3);
				resetLock();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_4: {
			if (openSlots[3]) {
				if (manager != null) manager.playSound(SoundManager.RELOAD);
				setGun(4);
				finish();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_4_lock: {
			int t = ResourcesLoader.getSlotPrice(4);
			if (t <= exp) {
				if (manager != null) manager.playSound(SoundManager.CASH);
				changeExp(-t);
				openSlot(4);
				resetLock();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_11: {
			if (openSlots[4]) {
				if (manager != null) manager.playSound(SoundManager.RELOAD);
				setGun(11);
				finish();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_11_lock: {
			int t = ResourcesLoader.getSlotPrice(11);
			if (t <= exp) {
				if (manager != null) manager.playSound(SoundManager.CASH);
				changeExp(-t);
				openSlot(11);
				resetLock();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.hack: {
			if (manager != null) manager.playSound(SoundManager.CASH);
			changeExp(5000);
			break;
		}
		}
	}
	
	/**
	 * Saves the chosen slot number as "GUN"; commit writes synchronously, so the value is stored
	 * before the caller's finish closes the screen.
	 */
	private void setGun(int value) {
		SharedPreferences.Editor ed = opt.edit();
		ed.putInt("GUN", value);
		ed.commit();
	}
	
	/**
	 * Slot 11 maps to the last openSlots index and the others to number - 1, e.g. slot 3 to index
	 * 2; the view names and preference key use the real slot number.
	 */
	private void openSlot(int number) {
		openSlots[number == 11 ? USED_SLOTS - 1: number - 1] = true;
		Resources res = getResources();
		String pack = getPackageName();
		findViewById(res.getIdentifier("slot_" + number + "_lock", "id", pack)).
			setVisibility(View.INVISIBLE);
		findViewById(res.getIdentifier("slot_" + number + "_unlock", "id", pack)).
			setVisibility(View.INVISIBLE);
		findViewById(res.getIdentifier("slot_" + number, "id", pack)).setBackgroundResource(
				res.getIdentifier("slot_" + number, "drawable", pack));
		SharedPreferences.Editor editor = opt.edit();
		editor.putBoolean("SLOT_" + number + "_OPEN", true);
		editor.commit();
	}
	
	/**
	 * value is a signed delta, negative for a purchase; after the title and "EXP" are updated,
	 * resetLock recolours locks against the new balance.
	 */
	private void changeExp(int value) {
		exp += value;
		TextView t = (TextView)findViewById(R.id.exp_title);
		t.setText(getString(R.string.exp_title) + " " + String.valueOf(exp));
		SharedPreferences.Editor editor = opt.edit();
		editor.putLong("EXP", exp);
		editor.commit();
		resetLock();
	}
	
	/**
	 * Only locks that are still visible are recoloured: "lock" when exp covers the price,
	 * "lock_default" otherwise. For example, with exp 300 a slot priced 250 shows "lock" and one
	 * priced 400 shows "lock_default".
	 */
	private void resetLock() {
		Resources res = getResources();
		String pack = getPackageName();
		String tInt;
		Button button;
		int tRes;
		for (int i = 1; i <= USED_SLOTS; i++) {
			tInt = String.valueOf(i == 5 ? 11 : i);
			button = (Button)findViewById(res.getIdentifier("slot_" + tInt + "_lock", "id", pack));
			if (button.getVisibility() == View.VISIBLE) {
				// The price lookup uses the same mapping as tInt, so the fifth pass asks for slot
				// 11.
				if (exp >= ResourcesLoader.getSlotPrice(i == 5 ? 11 : i)) {
					tRes = R.drawable.lock;
				} else {
					tRes = R.drawable.lock_default;
				}
				button.setBackgroundResource(tRes);
			}
		}
	}

}
