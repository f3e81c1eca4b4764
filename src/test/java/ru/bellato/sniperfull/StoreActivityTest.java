/*
 * Tests the armory and both store pages under Robolectric, seeding and reading the default
 * SharedPreferences: EXP, ITEM_<n>_COUNTER stock, SLOT_<n>_OPEN purchases, the chosen GUN and the
 * LEVEL_<n>_STARS ratings that gate the last armory item.
 */
package ru.bellato.sniperfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The armory and the two store pages, where EXP is spent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StoreActivityTest {

	SharedPreferences opt = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	<T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	String text(Activity activity, int view) {
		return ((TextView) activity.findViewById(view)).getText().toString();
	}

	/**
	 * Returns the drawable resource id a view's background was created from.
	 */
	int picture(Activity activity, int view) {
		return shadowOf(activity.findViewById(view).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theArmorySellsItemsForExp() {
		// Stock shows 1, 2 and 1 before any purchase. Item 0 costs 2000 (2600 to 600, stock 2),
		// item 1 costs 500 (600 to 100, stock 3), and item 2 costs more than the 100 left, so its
		// click changes nothing and never writes ITEM_2_COUNTER.
		opt.edit().putLong("EXP", 2600).commit();
		Armory_0_Activity armory = open(Armory_0_Activity.class);
		assertEquals(armory.getString(R.string.exp_title) + " 2600", text(armory, R.id.exp_title));
		assertEquals("1", text(armory, R.id.item_0));
		assertEquals("2", text(armory, R.id.item_1));
		assertEquals("1", text(armory, R.id.item_2));
		armory.findViewById(R.id.item_0).performClick();
		assertEquals(600, opt.getLong("EXP", 0));
		assertEquals(armory.getString(R.string.exp_title) + " 600", text(armory, R.id.exp_title));
		assertEquals(2, opt.getInt("ITEM_0_COUNTER", 0));
		assertEquals("2", text(armory, R.id.item_0));
		armory.findViewById(R.id.item_1).performClick();
		assertEquals(100, opt.getLong("EXP", 0));
		assertEquals("3", text(armory, R.id.item_1));
		armory.findViewById(R.id.item_2).performClick();
		assertEquals(100, opt.getLong("EXP", 0));
		assertEquals("1", text(armory, R.id.item_2));
		assertFalse(opt.contains("ITEM_2_COUNTER"));
		armory.findViewById(R.id.back).performClick();
		assertTrue(armory.isFinishing());
	}

	@Test
	public void theEagleOpensOnlyWithThreeStarsOnAllTwentyFourLevels() {
		SharedPreferences.Editor editor = opt.edit();
		// Level 23 is rated two stars and the rest three, which keeps item 3 disabled: its click
		// sets no GUN and stays on the screen. With all 24 levels at three stars the click saves
		// GUN 10 and finishes.
		for (int i = 0; i < 24; i++) {
			editor.putInt("LEVEL_" + i + "_STARS", i == 23 ? 2 : 3);
		}
		editor.commit();
		Armory_0_Activity locked = open(Armory_0_Activity.class);
		assertEquals(R.drawable.item_3_disabled, picture(locked, R.id.item_3));
		locked.findViewById(R.id.item_3).performClick();
		assertFalse(opt.contains("GUN"));
		assertFalse(locked.isFinishing());
		opt.edit().putInt("LEVEL_23_STARS", 3).commit();
		Armory_0_Activity open = open(Armory_0_Activity.class);
		open.findViewById(R.id.item_3).performClick();
		assertEquals(10, opt.getInt("GUN", 0));
		assertTrue(open.isFinishing());
	}

	@Test
	public void aLockBuysItsSlotAndAnOpenSlotIsChosen() {
		// With 6000 EXP slot 2's lock shows lock and slot 3's shows lock_default; a click on
		// locked slot 1 selects nothing, and slot 3's lock spends nothing.
		opt.edit().putLong("EXP", 6000).commit();
		Store_0_Activity store = open(Store_0_Activity.class);
		assertEquals(R.drawable.lock, picture(store, R.id.slot_2_lock));
		assertEquals(R.drawable.lock_default, picture(store, R.id.slot_3_lock));
		store.findViewById(R.id.slot_1).performClick();
		assertFalse(store.isFinishing());
		store.findViewById(R.id.slot_3_lock).performClick();
		assertEquals(6000, opt.getLong("EXP", 0));
		// Buying slot 1 costs 2500, leaving 3500, saves SLOT_1_OPEN, hides both lock views and
		// shows the slot's own picture; slot 2's lock then shows lock_default. Choosing the open
		// slot saves GUN 1 and finishes.
		store.findViewById(R.id.slot_1_lock).performClick();
		assertEquals(3500, opt.getLong("EXP", 0));
		assertEquals(store.getString(R.string.exp_title) + " 3500", text(store, R.id.exp_title));
		assertTrue(opt.getBoolean("SLOT_1_OPEN", false));
		assertEquals(View.INVISIBLE, store.findViewById(R.id.slot_1_lock).getVisibility());
		assertEquals(View.INVISIBLE, store.findViewById(R.id.slot_1_unlock).getVisibility());
		assertEquals(R.drawable.slot_1, picture(store, R.id.slot_1));
		assertEquals(R.drawable.lock_default, picture(store, R.id.slot_2_lock));
		store.findViewById(R.id.slot_1).performClick();
		assertEquals(1, opt.getInt("GUN", 0));
		assertTrue(store.isFinishing());

		Store_0_Activity again = open(Store_0_Activity.class);
		assertEquals(R.drawable.slot_1, picture(again, R.id.slot_1));
		// Slot 0 is selectable without any purchase and saves GUN 0.
		again.findViewById(R.id.slot_0).performClick();
		assertEquals(0, opt.getInt("GUN", -1));
	}

	@Test
	public void slotElevenAndTwelveKeepTheirPlaceOnTheirPages() {
		// Slot 11 sits on the first page and slot 12 on the second; buying slot 12 takes all 20000
		// EXP, leaving 0.
		opt.edit().putLong("EXP", 20000).putBoolean("SLOT_11_OPEN", true).commit();
		Store_0_Activity first = open(Store_0_Activity.class);
		assertEquals(View.INVISIBLE, first.findViewById(R.id.slot_11_lock).getVisibility());
		assertEquals(R.drawable.lock, picture(first, R.id.slot_3_lock));
		first.findViewById(R.id.slot_11).performClick();
		assertEquals(11, opt.getInt("GUN", 0));

		Store_1_Activity second = open(Store_1_Activity.class);
		assertEquals(R.drawable.lock, picture(second, R.id.slot_12_lock));
		assertEquals(R.drawable.lock_default, picture(second, R.id.slot_6_lock));
		second.findViewById(R.id.slot_12_lock).performClick();
		assertTrue(opt.getBoolean("SLOT_12_OPEN", false));
		assertEquals(0, opt.getLong("EXP", -1));
		second.findViewById(R.id.slot_12).performClick();
		assertEquals(12, opt.getInt("GUN", 0));
	}

	@Test
	public void hackNextAndBackMoveBetweenThePages() {
		Store_0_Activity first = open(Store_0_Activity.class);
		// With no EXP saved, the hack button leaves it at 5000; next opens the second page, and
		// back there returns to the first and finishes the second.
		first.findViewById(R.id.hack).performClick();
		assertEquals(5000, opt.getLong("EXP", 0));
		first.findViewById(R.id.next).performClick();
		assertEquals(Store_1_Activity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		Store_1_Activity second = open(Store_1_Activity.class);
		second.findViewById(R.id.back).performClick();
		assertEquals(Store_0_Activity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertTrue(second.isFinishing());
	}
}
