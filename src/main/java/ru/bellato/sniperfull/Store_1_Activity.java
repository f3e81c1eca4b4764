/*
 * Runs the second page of the weapon store, with six buyable slots numbered 5 to 9 and 12. It
 * keeps the same preference keys as the first page: "EXP" for the balance, "SLOT_<n>_OPEN" for
 * unlocks and "GUN" for the chosen slot. Both pages therefore see one shared balance and set of
 * unlocks. onCreate loads the state and hides the locks of bought slots, and onClick either
 * selects an open slot, buys a locked one through changeExp, openSlot and resetLock, or returns to
 * Store_0_Activity through "back".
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

public class Store_1_Activity extends Activity implements View.OnClickListener {
	
	/**
	 * Six slots on this page; openSlots indexes 0..4 hold slots 5..9 and index 5 holds slot 12.
	 */
	public static final int USED_SLOTS = 6;
	
	/**
	 * Balance read from the shared "EXP" preference, so a purchase on either store page is visible
	 * here after onCreate.
	 */
	private long exp;
	private SoundManager manager;
	private SharedPreferences opt;
	/**
	 * Unlock flags in slot order 5, 6, 7, 8, 9, 12; each slot case in onClick checks its own index
	 * before selecting the gun.
	 */
	private boolean[] openSlots = new boolean[USED_SLOTS];
	private AdSupport ads;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.store_1);
		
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
			// Slot number is i + 4 except on the last pass, where it becomes 12; for example, i =
			// 1 gives "slot_5" and i = 6 gives "slot_12".
			tInt = String.valueOf(i == USED_SLOTS ? 12 : i + 4);
			openSlots[i - 1] = opt.getBoolean("SLOT_" + tInt + "_OPEN", false);
			tmp = (TextView)findViewById(res.getIdentifier("slot_" + tInt + "_unlock", "id", tPack));
			tmp.setTypeface(tf);
			Button button = (Button)findViewById(res.getIdentifier("slot_" + tInt, "id", tPack));
			Button lock = (Button)findViewById(res.getIdentifier("slot_" + tInt + "_lock", "id", tPack));
			// Bought slots lose their lock and price label and show their own drawable; locked
			// ones keep both listeners so a tap can buy or answer with the lock sound.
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
		findViewById(R.id.back).setOnClickListener(this);
		// Called once the balance is known and bought locks are hidden, so only purchasable locks
		// are coloured.
		resetLock();
		
		ads = new AdSupport(this, R.id.adContainer1);
		ads.getAds();
	}
	
	/**
	 * Frees the sound manager and ads and nulls the fields; the null checks around playSound
	 * depend on this.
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
		case R.id.back: {
			if (manager != null) manager.playSound(SoundManager.CLICK);
			Intent intent = new Intent(this, Store_0_Activity.class);
			startActivity(intent);
			// Disabling "back" blocks a repeated tap from launching another first page before
			// finish closes this one.
			findViewById(R.id.back).setEnabled(false);
			finish();
			break;
		}
		case R.id.slot_5: {
			if (openSlots[0]) {
				if (manager != null) manager.playSound(SoundManager.RELOAD);
				setGun(5);
				finish();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_5_lock: {
			// Price is checked against the current balance; on success the balance drops first,
			// then the slot opens, and resetLock passes over this slot because its lock is now
			// invisible.
			int t = ResourcesLoader.getSlotPrice(5);
			if (t <= exp) {
				if (manager != null) manager.playSound(SoundManager.CASH);
				changeExp(-t);
				openSlot(5);
				resetLock();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_6: {
			if (openSlots[1]) {
				if (manager != null) manager.playSound(SoundManager.RELOAD);
				setGun(6);
				finish();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_6_lock: {
			int t = ResourcesLoader.getSlotPrice(6);
			if (t <= exp) {
				if (manager != null) manager.playSound(SoundManager.CASH);
				changeExp(-t);
				openSlot(6);
				resetLock();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_7: {
			if (openSlots[2]) {
				if (manager != null) manager.playSound(SoundManager.RELOAD);
				setGun(7);
				finish();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_7_lock: {
			int t = ResourcesLoader.getSlotPrice(7);
			if (t <= exp) {
				if (manager != null) manager.playSound(SoundManager.CASH);
				changeExp(-t);
				openSlot(7);
				resetLock();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_8: {
			if (openSlots[3]) {
				if (manager != null) manager.playSound(SoundManager.RELOAD);
				setGun(8);
				finish();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_8_lock: {
			int t = ResourcesLoader.getSlotPrice(8);
			if (t <= exp) {
				if (manager != null) manager.playSound(SoundManager.CASH);
				changeExp(-t);
				openSlot(8);
				resetLock();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_9: {
			if (openSlots[4]) {
				if (manager != null) manager.playSound(SoundManager.RELOAD);
				setGun(9);
				finish();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_9_lock: {
			int t = ResourcesLoader.getSlotPrice(9);
			if (t <= exp) {
				if (manager != null) manager.playSound(SoundManager.CASH);
				changeExp(-t);
				openSlot(9);
				resetLock();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_12: {
			if (openSlots[5]) {
				if (manager != null) manager.playSound(SoundManager.RELOAD);
				setGun(12);
				finish();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		case R.id.slot_12_lock: {
			int t = ResourcesLoader.getSlotPrice(12);
			if (t <= exp) {
				if (manager != null) manager.playSound(SoundManager.CASH);
				changeExp(-t);
				openSlot(12);
				resetLock();
			} else {
				if (manager != null) manager.playSound(SoundManager.LOCK);
			}
			break;
		}
		}
	}
	
	/**
	 * Writes the selected slot number as "GUN" with a synchronous commit, so it is stored before
	 * the activity finishes.
	 */
	private void setGun(int value) {
		SharedPreferences.Editor ed = opt.edit();
		ed.putInt("GUN", value);
		ed.commit();
	}
	
	/**
	 * Index mapping for this page: slot 12 goes to the last index, others to number - 5, e.g. slot
	 * 7 to index 2.
	 */
	private void openSlot(int number) {
		openSlots[number == 12 ? USED_SLOTS - 1: number - 5] = true;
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
	 * Applies a signed change to exp, shows it in the title, stores it as "EXP" and recolours
	 * locks so affordability follows the new value.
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
	 * Visits each slot with the same number mapping as onCreate and recolours only visible locks:
	 * "lock" when exp is at least the slot price, "lock_default" when it is less. For example,
	 * with exp 500 and a price of 600 the lock stays "lock_default".
	 */
	private void resetLock() {
		Resources res = getResources();
		String pack = getPackageName();
		String tInt;
		Button button;
		int tRes;
		for (int i = 1; i <= USED_SLOTS; i++) {
			tInt = String.valueOf(i == USED_SLOTS ? 12 : i + 4);
			button = (Button)findViewById(res.getIdentifier("slot_" + tInt + "_lock", "id", pack));
			if (button.getVisibility() == View.VISIBLE) {
				// Asks for the price of slot 12 on the last pass and slot i + 4 on the others,
				// matching the view id built above.
				if (exp >= ResourcesLoader.getSlotPrice(i == USED_SLOTS ? 12 : i + 4)) {
					tRes = R.drawable.lock;
				} else {
					tRes = R.drawable.lock_default;
				}
				button.setBackgroundResource(tRes);
			}
		}
	}

}
