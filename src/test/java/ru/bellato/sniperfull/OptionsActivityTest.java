/*
 * Tests OptionsActivity under Robolectric: the sound, vibration and tutorial switches, whose flags
 * and button words are saved and shown again on reopening, and the promo-code dialog, which adds
 * EXP once per code.
 */
package ru.bellato.sniperfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class OptionsActivityTest {

	SharedPreferences opt = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	OptionsActivity options() {
		return Robolectric.buildActivity(OptionsActivity.class).setup().get();
	}

	/**
	 * Reads the label a switch button currently shows.
	 */
	String word(OptionsActivity options, int button) {
		return ((Button) options.findViewById(button)).getText().toString();
	}

	/**
	 * Opens the promo dialog, types the code into its text field, confirms it and runs the main
	 * looper so any resulting toast is shown.
	 */
	void enterCode(OptionsActivity options, String code) {
		options.findViewById(R.id.promo).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachSwitchFlipsItsFlagAndWord() {
		OptionsActivity options = options();
		int[] buttons = {R.id.sound, R.id.vibration, R.id.tutorial};
		String[] flags = {"SOUND_ON", "VIBRO_ON", "TUTORIAL_ON"};
		int[] offWords = {R.string.sound_off, R.string.vibration_off, R.string.tutorial_off};
		int[] onWords = {R.string.sound_on, R.string.vibration_on, R.string.tutorial_on};
		// All three flags start on, so the first click turns each off; a new screen reads the off
		// state back and a second click turns it on again.
		for (int i = 0; i < buttons.length; i++) {
			options.findViewById(buttons[i]).performClick();
			assertFalse(flags[i], opt.getBoolean(flags[i], true));
			assertEquals(options.getString(offWords[i]), word(options, buttons[i]));
		}
		OptionsActivity reopened = options();
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(options.getString(offWords[i]), word(reopened, buttons[i]));
			reopened.findViewById(buttons[i]).performClick();
			assertTrue(flags[i], opt.getBoolean(flags[i], false));
			assertEquals(options.getString(onWords[i]), word(reopened, buttons[i]));
		}
		reopened.findViewById(R.id.back).performClick();
		assertTrue(reopened.isFinishing());
	}

	@Test
	public void eachPromoCodePaysOnce() {
		opt.edit().putLong("EXP", 100).commit();
		OptionsActivity options = options();
		// The three codes pay 5000, 10000 and 15000 in turn, so 100 EXP grows to 5100, 15100 and
		// 30100, each marked by CODE_<amount>_ACT.
		String[] codes = {"093232763", "124269922", "946491351"};
		int[] pays = {5000, 10000, 15000};
		long exp = 100;
		for (int i = 0; i < codes.length; i++) {
			enterCode(options, codes[i]);
			exp += pays[i];
			assertEquals(exp, opt.getLong("EXP", 0));
			assertTrue(opt.getBoolean("CODE_" + pays[i] + "_ACT", false));
			assertEquals("+" + pays[i] + " exp has been added", ShadowToast.getTextOfLatestToast());
		}
		// A used code and an unknown one get the same toast and leave EXP unchanged; an empty
		// entry shows no toast at all.
		enterCode(options, codes[1]);
		assertEquals("Code is invalid or already activated", ShadowToast.getTextOfLatestToast());
		enterCode(options, "12345");
		assertEquals("Code is invalid or already activated", ShadowToast.getTextOfLatestToast());
		assertEquals(exp, opt.getLong("EXP", 0));
		int toasts = ShadowToast.shownToastCount();
		enterCode(options, "");
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
