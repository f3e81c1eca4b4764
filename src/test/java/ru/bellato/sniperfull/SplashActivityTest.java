/*
 * Checks that the splash screen, once its window has focus, opens MenuActivity and finishes after
 * SplashActivity.TIMEOUT, and that destroying it earlier cancels the switch.
 */
package ru.bellato.sniperfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The program's start: the launcher screen opens the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SplashActivityTest {

	@Test
	public void splashOpensTheMenuAfterItsTimeout() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onWindowFocusChanged(true);
		Intent next = null;
		// The switch happens in real time, so the test polls every 50 ms for up to TIMEOUT plus
		// five seconds.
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
	public void leavingTheSplashEarlyOpensNoMenu() throws Exception {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();
		splash.onWindowFocusChanged(true);
		// The activity is paused, stopped and destroyed before TIMEOUT; half a second past it
		// nothing has been started.
		controller.pause().stop().destroy();
		Thread.sleep(SplashActivity.TIMEOUT + 500);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
