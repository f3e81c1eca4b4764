/*
 * Drives EndActivity, the result screen, through Robolectric with a round's outcome passed as
 * Intent extras. It checks what the screen writes to the default SharedPreferences: the EXP
 * credited, MAX_LVL advanced and the LEVEL_<n>_STARS rating, where n is LEVEL*3+SUB_LEVEL. It also
 * checks the title, the hits line, the one-time share bonus and the back button.
 */
package ru.bellato.sniperfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class EndActivityTest {

	SharedPreferences opt = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Builds and fully starts the result screen for one round; TOTAL is always "5/9" here, so only
	 * the hit counts vary between calls.
	 */
	EndActivity end(boolean win, int exp, int headshots, int perfect, int fine, int good) {
		Intent intent = new Intent().putExtra("WIN", win).putExtra("EXP", exp).putExtra("TOTAL", "5/9")
				.putExtra("HEADSHOTS_INT", headshots).putExtra("PERFECT_INT", perfect)
				.putExtra("FINE_INT", fine).putExtra("GOOD_INT", good);
		return Robolectric.buildActivity(EndActivity.class, intent).setup().get();
	}

	int starsShown(EndActivity activity) {
		return shadowOf(activity.findViewById(R.id.stars).getBackground()).getCreatedFromResId();
	}

	@Test
	public void aWinIsCreditedRatedAndSharedOnce() {
		// LEVEL 1, SUB_LEVEL 2 is level 5, the highest open one, so the win raises MAX_LVL from 5
		// to 6 and 1000 + 700 gives 1700 EXP; two headshots with one perfect, fine and good hit
		// rate three stars.
		opt.edit().putLong("EXP", 1000).putInt("LEVEL", 1).putInt("SUB_LEVEL", 2).putInt("MAX_LVL", 5).commit();
		EndActivity activity = end(true, 700, 2, 1, 1, 1);
		assertEquals(1700, opt.getLong("EXP", 0));
		assertEquals(6, opt.getInt("MAX_LVL", 0));
		assertEquals(3, opt.getInt("LEVEL_5_STARS", 0));
		assertEquals(R.drawable.star_3, starsShown(activity));
		assertEquals(activity.getString(R.string.end_title_win),
				((TextView) activity.findViewById(R.id.end_title)).getText().toString());
		assertEquals(activity.getString(R.string.st_hits) + " 5/9",
				((TextView) activity.findViewById(R.id.end_total_hits)).getText().toString());

		// Sharing starts a chooser and pays 500 EXP once (1700 to 2200), recorded in SHARED; the
		// second click pays nothing.
		activity.findViewById(R.id.share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(2200, opt.getLong("EXP", 0));
		assertTrue(opt.getBoolean("SHARED", false));
		assertEquals(R.drawable.share,
				shadowOf(activity.findViewById(R.id.share).getBackground()).getCreatedFromResId());
		activity.findViewById(R.id.share).performClick();
		assertEquals(2200, opt.getLong("EXP", 0));

		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void starsAndTheOpenedLevelOnlyRise() {
		// Level 5 already holds three stars and MAX_LVL is 8: a replay without headshots shows two
		// stars but keeps the stored three, and leaves MAX_LVL alone because level 5 is not the
		// highest open level.
		opt.edit().putInt("LEVEL", 1).putInt("SUB_LEVEL", 2).putInt("MAX_LVL", 8).putInt("LEVEL_5_STARS", 3).commit();
		EndActivity replay = end(true, 100, 0, 1, 1, 1);
		assertEquals(R.drawable.star_2, starsShown(replay));
		assertEquals(3, opt.getInt("LEVEL_5_STARS", 0));
		assertEquals(8, opt.getInt("MAX_LVL", 0));

		// LEVEL 2, SUB_LEVEL 2 is level 8, the highest open one, so this one-star win opens level
		// 9; a loss on level 9 then writes no stars and opens nothing, yet still credits its EXP,
		// giving 100 + 100 + 50 = 250.
		opt.edit().putInt("LEVEL", 2).putInt("SUB_LEVEL", 2).commit();
		end(true, 100, 0, 0, 1, 3);
		assertEquals(1, opt.getInt("LEVEL_8_STARS", 0));
		assertEquals(9, opt.getInt("MAX_LVL", 0));

		opt.edit().putInt("LEVEL", 3).putInt("SUB_LEVEL", 0).commit();
		EndActivity lost = end(false, 50, 3, 0, 0, 0);
		assertEquals(9, opt.getInt("MAX_LVL", 0));
		assertFalse(opt.contains("LEVEL_9_STARS"));
		assertEquals(250, opt.getLong("EXP", 0));
		assertEquals(lost.getString(R.string.end_title_lose),
				((TextView) lost.findViewById(R.id.end_title)).getText().toString());
	}

	@Test
	public void aRecreatedResultScreenCreditsTheRoundOnce() {
		opt.edit().putLong("EXP", 1000).commit();
		// Only WIN and EXP are given; recreating the activity must not credit the 300 EXP again,
		// so 1000 becomes 1300 and not 1600.
		Intent intent = new Intent().putExtra("WIN", false).putExtra("EXP", 300);
		Robolectric.buildActivity(EndActivity.class, intent).setup().recreate();
		assertEquals(1300, opt.getLong("EXP", 0));
	}
}
