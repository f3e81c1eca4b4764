/*
 * Checks the three level-select pages and the tutorial under Robolectric: which page holds a
 * level, how MAX_LVL and LEVEL_<n>_STARS decide which buttons are enabled and which star picture
 * they show, what a level click saves and opens, and how the pages link to each other.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LevelsActivityTest {

	SharedPreferences opt = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Levels 0 to 8 are on the first page, 9 to 16 on the second and 17 up on the third.
	 */
	Activity page(int level) {
		Class<? extends Activity> page = level <= 8 ? Levels_0_Activity.class
				: level <= 16 ? Levels_1_Activity.class : Levels_2_Activity.class;
		return Robolectric.buildActivity(page).setup().get();
	}

	/**
	 * Level buttons and their star views are found by resource name, level_<n> and
	 * level_<n>_stars.
	 */
	View level(Activity page, int level) {
		return page.findViewById(page.getResources().getIdentifier("level_" + level, "id", page.getPackageName()));
	}

	View stars(Activity page, int level) {
		return page.findViewById(page.getResources().getIdentifier("level_" + level + "_stars", "id",
				page.getPackageName()));
	}

	String opened(Activity activity, int button) {
		activity.findViewById(button).performClick();
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aLevelClickSavesItAndOpensTheTutorialOrTheGame() {
		// With MAX_LVL 23 all 24 levels are open; level i saves LEVEL i/3 and SUB_LEVEL i%3, so
		// level 14 saves 4 and 2. With the tutorial on by default each click opens
		// TutorialActivity; once TUTORIAL_ON is false it opens the game.
		opt.edit().putInt("MAX_LVL", 23).commit();
		for (int i = 0; i < 24; i++) {
			Activity page = page(i);
			level(page, i).performClick();
			assertEquals("level " + i, i / 3, opt.getInt("LEVEL", -1));
			assertEquals("level " + i, i % 3, opt.getInt("SUB_LEVEL", -1));
			assertEquals(TutorialActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
			assertTrue(page.isFinishing());
		}
		opt.edit().putBoolean("TUTORIAL_ON", false).commit();
		Activity page = page(12);
		level(page, 12).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void levelsAboveTheHighestOpenOneAreLockedUntilOpenAll() {
		// MAX_LVL 11 enables level 11 but not 12, whose stars are hidden; level 10 shows its two
		// stars, and level 9, with no saved key, shows star_0.
		opt.edit().putInt("MAX_LVL", 11).putInt("LEVEL_10_STARS", 2).commit();
		Activity page = page(9);
		assertTrue(level(page, 11).isEnabled());
		assertFalse(level(page, 12).isEnabled());
		assertEquals(View.INVISIBLE, stars(page, 12).getVisibility());
		assertEquals(R.drawable.star_2, shadowOf(stars(page, 10).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.star_0, shadowOf(stars(page, 9).getBackground()).getCreatedFromResId());
		// open_all enables level 16 on the same page without leaving it, yet a freshly opened
		// third page still locks level 17.
		page.findViewById(R.id.open_all).performClick();
		assertTrue(level(page, 16).isEnabled());
		assertFalse(page.isFinishing());
		assertTrue(level(page(0), 8).isEnabled());
		assertFalse(level(page(17), 17).isEnabled());
	}

	@Test
	public void nextAndBackMoveBetweenThePages() {
		assertEquals(Levels_1_Activity.class.getName(), opened(page(0), R.id.next));
		assertEquals(Levels_2_Activity.class.getName(), opened(page(9), R.id.next));
		assertEquals(Levels_0_Activity.class.getName(), opened(page(9), R.id.back));
		assertEquals(Levels_1_Activity.class.getName(), opened(page(17), R.id.back));
	}

	@Test
	public void theTutorialLeadsIntoTheGame() {
		Activity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		assertEquals(GameActivity.class.getName(), opened(tutorial, R.id.next));
	}
}
