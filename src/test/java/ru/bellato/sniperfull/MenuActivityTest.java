/*
 * Tests MenuActivity under Robolectric: its animated logo, the buttons that open the level, store,
 * armory and options screens, the one-time EXP banner, and the rate-the-game dialog shown on exit
 * or back.
 */
package ru.bellato.sniperfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MenuActivityTest {

	SharedPreferences opt = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	MenuActivity menu() {
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	String opened(Activity activity, int button) {
		activity.findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuAnimatesAndOpensEveryScreen() {
		MenuActivity menu = menu();
		// The animation on view two is running once the window gains focus.
		menu.onWindowFocusChanged(true);
		assertTrue(((AnimationDrawable) menu.findViewById(R.id.two).getBackground()).isRunning());
		assertEquals(Levels_0_Activity.class.getName(), opened(menu, R.id.start));
		assertEquals(Store_0_Activity.class.getName(), opened(menu, R.id.store));
		assertEquals(Armory_0_Activity.class.getName(), opened(menu, R.id.armory));
		assertEquals(OptionsActivity.class.getName(), opened(menu, R.id.options));
	}

	@Test
	public void startOpensThePageThatHoldsTheHighestOpenLevel() {
		// Start opens the level page that holds MAX_LVL, with the same bounds as the level pages:
		// 8 is on the first, 9 and 16 on the second, 17 on the third.
		int[] maxLevels = {8, 9, 16, 17};
		Class<?>[] pages = {Levels_0_Activity.class, Levels_1_Activity.class, Levels_1_Activity.class,
				Levels_2_Activity.class};
		for (int i = 0; i < maxLevels.length; i++) {
			opt.edit().putInt("MAX_LVL", maxLevels[i]).commit();
			assertEquals(pages[i].getName(), opened(menu(), R.id.start));
		}
	}

	@Test
	public void theBonusPaysOnce() {
		// The banner adds 50 000 EXP to what is saved, 7 becoming 50 007, records BONUS_USED, then
		// hides itself and drops its listener; a new menu starts with it hidden.
		opt.edit().putLong("EXP", 7).commit();
		MenuActivity menu = menu();
		View banner = menu.findViewById(R.id.banner);
		banner.performClick();
		assertEquals(50007, opt.getLong("EXP", 0));
		assertTrue(opt.getBoolean("BONUS_USED", false));
		assertEquals("+50 000 exp has been added", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertFalse(banner.hasOnClickListeners());
		assertEquals(View.INVISIBLE, menu().findViewById(R.id.banner).getVisibility());
	}

	@Test
	public void exitAsksForAVoteThatOpensTheMarket() {
		MenuActivity menu = menu();
		// Exit shows the vote dialog; its OK button saves VOTE_OFF, opens the game's store page
		// and finishes the menu.
		menu.findViewById(R.id.exit).performClick();
		Dialog vote = ShadowDialog.getLatestDialog();
		assertTrue(vote.isShowing());
		assertEquals(menu.getString(R.string.voteTitle), shadowOf(vote).getTitle().toString());
		vote.findViewById(R.id.voteOk).performClick();
		assertTrue(opt.getBoolean("VOTE_OFF", false));
		Intent market = shadowOf(menu).getNextStartedActivity();
		assertEquals("market://details?id=ru.bellato.sniperfull", market.getDataString());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void backAsksTheSameAndToastsWhenNoStoreIsThere() {
		// VOTE_OFF is set false so the dialog appears on back; checkActivities makes starting an
		// activity nothing can handle fail, as on a device without the store app, and the menu
		// then shows a toast and still finishes.
		opt.edit().putBoolean("VOTE_OFF", false).commit();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MenuActivity menu = menu();
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.voteOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Play Store required", ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());
	}
}
