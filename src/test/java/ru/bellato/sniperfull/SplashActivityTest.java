package ru.bellato.sniperfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The program's start: the launcher screen, then every screen it can reach. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SplashActivityTest {

	@Test
	public void splashOpensTheMenuAfterItsTimeout() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onWindowFocusChanged(true);
		Intent next = null;
		long end = System.currentTimeMillis() + SplashActivity.TIMEOUT + 5000;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void everyScreenIsCreatedFromItsLayout() {
		Class<?>[] screens = {MenuActivity.class, OptionsActivity.class, Levels_0_Activity.class,
				Levels_1_Activity.class, Levels_2_Activity.class, TutorialActivity.class, GameActivity.class,
				Store_0_Activity.class, Store_1_Activity.class, Armory_0_Activity.class, EndActivity.class};
		for (Class<?> screen : screens) {
			Intent intent = new Intent().putExtra("WIN", true).putExtra("EXP", 100);
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
			assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView());
		}
	}
}
