/*
 * Plays rounds of the game under Robolectric on an 800x480 landscape canvas: tests open
 * GameActivity and take its GameView's GameState. They either let the view's surface callbacks run
 * the GameManager thread, or create a GameManager themselves and draw frames one at a time with
 * refreshCanvas. Touches go straight to the activity's onTouch, shots are placed by setting the
 * gun's hit point, and results are read from the state, the saved preferences and the Intent that
 * starts EndActivity. Two tests run ResourcesLoader directly to check every level and gun.
 */
package ru.bellato.sniperfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameActivityTest {

	/**
	 * Canvas size in pixels; every tap coordinate below, such as the bonus buttons at y 444, is
	 * given in this space.
	 */
	static final int W = 800, H = 480;

	GameActivity activity;
	GameView view;
	GameState state;
	GameManager manager;
	Canvas canvas = new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));

	Context context = RuntimeEnvironment.getApplication();
	SharedPreferences opt = PreferenceManager.getDefaultSharedPreferences(context);

	void choose(int level, int subLevel, int gun) {
		opt.edit().putInt("LEVEL", level).putInt("SUB_LEVEL", subLevel).putInt("GUN", gun).commit();
	}

	void open(int level, int subLevel, int gun) {
		choose(level, subLevel, gun);
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		view = (GameView) activity.findViewById(R.id.gameFrame);
		state = view.state;
	}

	/**
	 * Makes a GameManager without starting its thread, so a frame is drawn only when a test calls
	 * refreshCanvas; one frame is drawn before waiting for the round to load.
	 */
	void start(int level, int subLevel, int gun) throws Exception {
		open(level, subLevel, gun);
		manager = new GameManager(view.getHolder(), state);
		manager.refreshCanvas(canvas);
		waitForLoading();
	}

	/**
	 * Polls every 20 ms for up to 20 seconds and fails the test if loading has not finished by
	 * then.
	 */
	void waitForLoading() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!state.loaded && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(state.loaded);
	}

	/**
	 * Sends a one-pointer event straight to the activity's touch handler, with down time and event
	 * time both set to now.
	 */
	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		activity.onTouch(view, MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** One event with a pointer for each {id, x, y}. */
	void touches(int action, float[]... pointers) {
		// Each pointer's id is its first element cast to int, so ids follow the test's choice and
		// not the array order.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
		for (int i = 0; i < pointers.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = (int) pointers[i][0];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[i][1];
			coords[i].y = pointers[i][2];
		}
		long t = SystemClock.uptimeMillis();
		activity.onTouch(view, MotionEvent.obtain(t, t, action, pointers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** The device's surface: every frame is drawn on the one 800x480 bitmap, and counted when posted. */
	class BitmapSurface extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Atomic because the GameManager thread posts frames while the test thread reads the
		 * count.
		 */
		final AtomicInteger posted = new AtomicInteger();

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas c) {
			posted.incrementAndGet();
		}
	}

	@Test
	public void aRoundPlaysFromLoadingToTheEndScreen() throws Exception {
		// Level 4, sub-level 1 with gun 10 loads four bullets; here the view's own surfaceCreated
		// starts the manager thread, so frames run without the test.
		open(4, 1, 10);
		BitmapSurface surface = new BitmapSurface();
		view.surfaceCreated(surface);
		waitForLoading();
		assertEquals(4, state.gun.bullets);
		// The first tap only begins the round; the drag after it moves the gun by its horizontal
		// offset, so left grows by 50.
		touch(MotionEvent.ACTION_DOWN, W / 2, H / 2);
		assertTrue(state.gameBegin);
		int left = state.gun.left;
		touch(MotionEvent.ACTION_DOWN, W / 2, H / 2);
		touch(MotionEvent.ACTION_MOVE, W / 2 + 50, H / 2 + 30);
		touch(MotionEvent.ACTION_UP, W / 2 + 50, H / 2 + 30);
		assertEquals(left + 50, state.gun.left);
		Counter bullets = state.bulletsCounter;
		long end = System.currentTimeMillis() + 30000;
		// Fires at the bottom-right corner while bullets remain, until the round clears
		// state.handler or 30 seconds pass.
		while (state.handler != null && System.currentTimeMillis() < end) {
			if (state.gun.bullets > 0) {
				touch(MotionEvent.ACTION_DOWN, W - 2, H - 2);
				touch(MotionEvent.ACTION_UP, W - 2, H - 2);
			}
			Thread.sleep(40);
		}
		// surfaceDestroyed joins the thread, so no frame may be posted in the 200 ms after it.
		view.surfaceDestroyed(surface);
		int posted = surface.posted.get();
		Thread.sleep(200);
		assertEquals(posted, surface.posted.get());
		// Running the main looper lets the finished round start EndActivity; the TOTAL denominator
		// matches the four bullets, and the bullet counter's paint ends red.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EndActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, Integer.parseInt(next.getStringExtra("TOTAL").split("/")[1]));
		assertEquals(Color.parseColor("#FF3333"), bullets.fPaint.getColor());
		assertTrue(activity.isFinishing());
	}

	/** One standing 100x100 target at (300, 200), with no wind unless a test sets it. */
	Target placeTarget() {
		// Fills every target frame slot with a blank 100x100 bitmap; only the target's position
		// and size matter for hits.
		Bitmap[] frames = new Bitmap[ResourcesLoader.TARGET_FRAMES];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		}
		Target target = new Target(frames, 300, 200, null, 0, false);
		state.targets.clear();
		state.targets.add(target);
		state.targetsActive = 1;
		state.flag.direction = 0;
		return target;
	}

	/**
	 * Sets the hit point and newHit, then draws one frame so the manager scores the shot.
	 */
	void shootAt(int x, int y) {
		state.gun.hitX = x;
		state.gun.hitY = y;
		state.gun.newHit = true;
		manager.refreshCanvas(canvas);
	}

	@Test
	public void targetZonesScoreFromHeadToOuterBodyAndOnlyOnce() {
		// Each row is x, y and the expected zone score for a target at (300, 200): 4 at the head,
		// then 3, 2 and 1 further out, and 0 at (395, 240) and (348, 290), which lie inside the
		// 100x100 box but outside every scored zone.
		int[][] shots = {{348, 213, 4}, {349, 250, 3}, {330, 240, 2}, {315, 240, 1}, {395, 240, 0}, {348, 290, 0}};
		for (int[] shot : shots) {
			Bitmap[] frames = {Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)};
			Target target = new Target(frames, 300, 200, null, 0, false);
			assertEquals(shot[0] + "," + shot[1], shot[2], target.hitTest(shot[0], shot[1]));
			// After a scoring shot the target answers 0 even at the head, while after a miss the
			// head still scores 4, so each target scores once.
			assertEquals(shot[2] == 0 ? 4 : 0, target.hitTest(348, 213));
		}
	}

	@Test
	public void aHeadshotOnTheLastTargetWinsTheRound() throws Exception {
		start(0, 0, 0);
		touch(MotionEvent.ACTION_DOWN, W / 2, H / 2);
		placeTarget();
		// A headshot is worth 400 EXP, and hitting the only target ends the round at once.
		shootAt(348, 213);
		assertEquals(400, state.exp);
		assertEquals(0, state.targetsActive);
		assertTrue(state.gameEnd);
		// Draws up to 100 more frames until the round clears state.handler, then runs the main
		// looper so EndActivity is started.
		for (int i = 0; i < 100 && state.handler != null; i++) {
			manager.refreshCanvas(canvas);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Intent end = shadowOf(activity).getNextStartedActivity();
		assertTrue(end.getBooleanExtra("WIN", false));
		assertEquals(400, end.getIntExtra("EXP", 0));
		assertEquals("1/1", end.getStringExtra("TOTAL"));
		assertEquals("1/1", end.getStringExtra("HEADSHOTS"));
		assertEquals(1, end.getIntExtra("HEADSHOTS_INT", 0));
		assertEquals("0/1", end.getStringExtra("PERFECT"));
	}

	@Test
	public void windMovesTheHoleUntilTheSniperBonusTurnsItOff() throws Exception {
		start(0, 0, 0);
		touch(MotionEvent.ACTION_DOWN, W / 2, H / 2);
		placeTarget();
		Bitmap[] flags = new Bitmap[ResourcesLoader.FLAG_FRAMES];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		}
		// Replaces the still flag placed above with one carrying wind, so the same head shot
		// drifts off and scores nothing.
		state.flag = new Flag(flags, 0, 0, 1, H, 0.08f);
		shootAt(348, 213);
		assertEquals(0, state.exp);
		assertEquals(1, state.targetsActive);
		// The bonus button at (310, 444) spends the last ITEM_2_COUNTER, disables bSnip and shows
		// its toast; after that the head shot lands and pays 400.
		touch(MotionEvent.ACTION_DOWN, 310, 444);
		assertEquals(0, opt.getInt("ITEM_2_COUNTER", -1));
		assertTrue(state.gun.bSnip.disabled);
		assertEquals(context.getString(R.string.bonus_3_title), ShadowToast.getTextOfLatestToast());
		shootAt(348, 213);
		assertEquals(400, state.exp);
	}

	@Test
	public void bonusButtonsSaveWhatIsLeftOfThem() throws Exception {
		start(0, 0, 0);
		touch(MotionEvent.ACTION_DOWN, W / 2, H / 2);
		// Each bonus saves its count minus one at once: the one at (142, 444) leaves
		// ITEM_1_COUNTER at 1, and the one at (226, 444) raises bullets to 20 and leaves
		// ITEM_0_COUNTER at 0, so its second tap adds nothing.
		touch(MotionEvent.ACTION_DOWN, 142, 444);
		assertEquals(1, opt.getInt("ITEM_1_COUNTER", -1));
		assertTrue(state.gun.bRate.disabled);
		assertEquals(context.getString(R.string.bonus_1_title), ShadowToast.getTextOfLatestToast());
		touch(MotionEvent.ACTION_DOWN, 226, 444);
		assertEquals(20, state.gun.bullets);
		assertEquals(0, opt.getInt("ITEM_0_COUNTER", -1));
		assertEquals(context.getString(R.string.bonus_2_title), ShadowToast.getTextOfLatestToast());
		touch(MotionEvent.ACTION_DOWN, 226, 444);
		assertEquals(20, state.gun.bullets);
	}

	@Test
	public void theSecondFingerKeepsDraggingAfterTheFirstLifts() throws Exception {
		start(0, 0, 0);
		touch(MotionEvent.ACTION_DOWN, W / 2, H / 2);
		touch(MotionEvent.ACTION_DOWN, W / 2, H / 2);
		int shift = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		float[] first = {0, W / 2, H / 2}, second = {1, W / 2 + 20, H / 2};
		// Pointer 1 goes down 20 px to the right; the POINTER_UP with no index bits then lifts
		// pointer 0.
		touches(MotionEvent.ACTION_POINTER_DOWN | (1 << shift), first, second);
		touches(MotionEvent.ACTION_POINTER_UP, first, second);
		int left = state.gun.left;
		// Pointer 1 moves from W/2+20 to W/2+70 and the gun follows by that 50 px, showing the
		// drag passed to the remaining finger.
		touches(MotionEvent.ACTION_MOVE, new float[] {1, W / 2 + 70, H / 2 + 30});
		assertEquals(left + 50, state.gun.left);
	}

	@Test
	public void backAsksBeforeLeavingTheRound() throws Exception {
		start(0, 0, 0);
		// Back pauses the heartbeat and asks for confirmation; the negative button resumes it and
		// stays in the round, the positive one finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(state.gun.heartBeat.onHold);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.exit_confirm), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(state.gun.heartBeat.onHold);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void everyLevelLoadsOneFlagAndNoMoreTargetsThanBullets() {
		// Runs ResourcesLoader synchronously for all 24 level and sub-level pairs; each must load,
		// have a flag and have between 1 and bullets targets.
		for (int level = 0; level < 8; level++) {
			for (int subLevel = 0; subLevel < 3; subLevel++) {
				choose(level, subLevel, 0);
				GameState loaded = new GameState(context);
				new ResourcesLoader(loaded, W, H, context).run();
				String name = "level_" + level + "_" + subLevel;
				assertTrue(name, loaded.loaded);
				assertNotNull(name, loaded.flag);
				assertTrue(name, loaded.targetsActive > 0 && loaded.targetsActive <= loaded.gun.bullets);
			}
		}
	}

	@Test
	public void gunNineShowsThePointerAndGunTenDrawsNoMask() {
		// Of guns 0 to 12, only gun 9 gets a pointer with pointerEnabled, and only gun 10 sets
		// noBlack.
		for (int gun = 0; gun <= 12; gun++) {
			choose(0, 0, gun);
			GameState loaded = new GameState(context);
			new ResourcesLoader(loaded, W, H, context).run();
			assertEquals("gun " + gun, gun == 9, loaded.pointer != null && loaded.gun.pointerEnabled);
			assertEquals("gun " + gun, gun == 10, loaded.gun.noBlack);
		}
	}
}
