/*
 * Holds one game session and draws it each frame. Until resources are loaded and the player taps,
 * it shows a level loading screen and starts a ResourcesLoader on the first frame. After that it
 * draws the scene, turns each new gun hit into a point, a flash and a score. When bullets or
 * targets run out, a black curtain covers the screen, and then the handler gets one message. Touch
 * handling and drawing both lock the gun, so touches never change its fields mid-frame.
 */
package ru.bellato.sniperfull;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

public class GameState {

	public Gun gun;

	public Bitmap pointer;
	public int pointerSize2;

	public Bitmap background;
	public Bitmap foreground;
	public Bitmap pointBack;

	public int exp;
	public int shoots;
	public int hits;
	private int height;

	public int fHits;
	public int gHits;
	public int pHits;
	public int hShots;

	private int backTop;
	private int width;
	private int width2;
	private Typeface face;
	private Paint fPaint;
	private Paint bPaint;
	private Paint lPaint;
	private ResourcesLoader preloader;
	private int textX;
	private int textY;

	public int targetsActive;

	public boolean gameEnd;

	/**
	 * Right edge of the end curtain. Once it reaches width, the scene is no longer drawn.
	 */
	private int eRight = 0;

	public static final float END_SPEED_COEF = 0.03f;
	/**
	 * Set on the first frame to 3% of width. For example, 720 px gives 21 px per frame, so about
	 * 35 frames cover the screen.
	 */
	private int endSpeed;

	public static final String TAP_TO_BEGIN = "TAP ANYWHERE TO BEGIN";
	public static final String LOADING = "LOADING...";

	public boolean loaded;
	public boolean gameBegin;

	private SharedPreferences opt;
	private int level;

	private Context context;

	private int forgrnX = 0;
	private int forgrnY = 0;

	private ArrayList<Point> points = new ArrayList<Point>();
	private ArrayList<HitTitle> titles = new ArrayList<HitTitle>();

	public ArrayList<Target> targets = new ArrayList<Target>();

	public static final float BACK_COEF = 0.08f;
	public static final float TEXT_COEF = 0.08f;
	public static final float OFFSET_COEF = 0.01f;

	public Handler handler;

	private Bitmap loadingBack;

	private boolean windDisabled = false;

	public Counter targetsCounter;
	public Counter bulletsCounter;

	public Flash flash;
	public Flag flag;

	private int fps;
	private int fCounter;
	private long ts;

	public static final boolean SHOW_FPS = false;

	/**
	 * Recycles and drops the bitmaps and helpers, so drawState must not run on this object
	 * afterwards.
	 */
	public void clear() {
		this.context = null;
		this.preloader = null;
		if (gun != null) {
			gun.clear();
		}
		if (background != null) {
			background.recycle();
			background = null;
		}
		if (foreground != null) {
			foreground.recycle();
			foreground = null;
		}
		clearPoints();
		clearTargets();
		if (pointBack != null) {
			pointBack.recycle();
			pointBack = null;
		}
		if (bulletsCounter != null) {
			bulletsCounter.clear();
			bulletsCounter = null;
		}
		if (targetsCounter != null) {
			targetsCounter.clear();
			targetsCounter = null;
		}
		if (flag != null) {
			flag.clear();
			flag = null;
		}
		if (flash != null) {
			flash.clear();
			flash = null;
		}
		if (pointer != null) {
			pointer.recycle();
			pointer = null;
		}
	}

	/**
	 * Touches are ignored once the game has ended. Each pressed bonus has its counter saved and
	 * its pressed flag reset, so it is saved once. If several are pressed in one touch, the toast
	 * shows the last one checked.
	 */
	public void onTouch(MotionEvent p) {
		if (!gameEnd) {
			synchronized (gun) {
				gun.onTouch(p);

				int hint = 0;

				if (gun.bRate.pressed) {
					SharedPreferences.Editor ed = opt.edit();
					ed.putInt("ITEM_1_COUNTER", gun.bRate.counter);
					ed.commit();
					gun.bRate.pressed = false;
					hint = R.string.bonus_1_title;
				}

				if (gun.bAdd.pressed) {
					SharedPreferences.Editor ed = opt.edit();
					ed.putInt("ITEM_0_COUNTER", gun.bAdd.counter);
					ed.commit();
					gun.bAdd.pressed = false;
					// Undoes the red that drawState sets when bullets drop to 3 or fewer.
					if (gun.bullets > 3) {
						bulletsCounter.fPaint.setColor(Color.BLACK);
					}
					hint = R.string.bonus_2_title;
				}

				if (gun.bSnip.pressed) {
					SharedPreferences.Editor ed = opt.edit();
					ed.putInt("ITEM_2_COUNTER", gun.bSnip.counter);
					ed.commit();
					gun.bSnip.pressed = false;
					// Wind then stays off for the rest of this session, for both hits and the
					// pointer.
					windDisabled = true;

					hint = R.string.bonus_3_title;
				}

				if (hint != 0) {
					Toast t = Toast.makeText(context, context.getString(hint),
							Toast.LENGTH_SHORT);
					t.show();
				}
			}
		}
	}

	/**
	 * The stored level, default 0, picks the loading image "level_<level>_pre" in drawState.
	 */
	public GameState(Context context) {
		this.context = context;

		fPaint = new Paint();
		fPaint.setAntiAlias(true);
		fPaint.setStyle(Paint.Style.FILL);
		fPaint.setTextSize(16f);
		fPaint.setFakeBoldText(true);
		fPaint.setTextAlign(Paint.Align.CENTER);
		fPaint.setColor(Color.WHITE);

		// This font is used both for the status text and for hit titles.
		face = Typeface.createFromAsset(context.getAssets(), "fonts/octin.ttf");

		lPaint = new Paint();
		lPaint.setAntiAlias(true);
		lPaint.setStyle(Paint.Style.FILL);
		lPaint.setColor(Color.WHITE);
		lPaint.setTextAlign(Paint.Align.LEFT);
		lPaint.setTypeface(face);

		bPaint = new Paint();
		bPaint.setStyle(Paint.Style.FILL);
		bPaint.setColor(Color.BLACK);

		opt = PreferenceManager.getDefaultSharedPreferences(context);
		level = opt.getInt("LEVEL", 0);

	}

	private void clearPoints() {
		for (Point p : points) {
			p.clear();
		}
		points.clear();
	}

	private void drawPoints(Canvas canvas) {
		for (Point p : points) {
			p.draw(canvas);
		}
	}

	private void drawTargets(Canvas canvas) {
		for (Target t : targets) {
			t.draw(canvas);
		}
	}

	private void clearTargets() {
		for (Target t : targets) {
			t.clear();
		}
		targets.clear();
	}

	public void drawState(Canvas canvas) {
		if (loaded && gameBegin) {
			if (loadingBack != null) {
				loadingBack.recycle();
				loadingBack = null;
			}
			// Drawing order sets layering: background, points, targets, foreground, flag, flash,
			// then gun and pointer on top.
			if (eRight < width) {
				canvas.drawBitmap(background, 0f, 0f, null);
				drawPoints(canvas);
				drawTargets(canvas);
				if (foreground != null) {
					canvas.drawBitmap(foreground, forgrnX, forgrnY, null);
				}
				flag.draw(canvas);
				flash.draw(canvas);
				synchronized (gun) {
					gun.draw(canvas);
					// newHit is cleared after use, so each shot is counted once in shoots.
					if (gun.newHit) {
						int hX = gun.hitX;
						int hY = gun.hitY;
						if (!windDisabled) {
							hX = flag.applyWind(hX, hY);
						}

						// Wind shifts the hit before the point, flash and hit test use it, so
						// scoring uses the shifted position.
						points.add(new Point(hX, hY, pointBack));
						flash.show(hX, hY);
						titlesProcessing(hX, hY);
						gun.newHit = false;
						shoots++;
						if (gun.bullets <= 3) {
							bulletsCounter.fPaint.setColor(Color
									.parseColor("#FF3333"));
						}
						// A shot re-enables the rate bonus if it still has uses left.
						if (gun.bRate.disabled && gun.bRate.counter > 0) {
							gun.bRate.disabled = false;
						}
					}
					if (pointer != null) {
						int hX = gun.hPoint;
						int vY = gun.vPoint;
						if (!windDisabled) {
							hX = flag.applyWind(hX, vY);
						}
						canvas.drawBitmap(pointer, hX - pointerSize2, vY
								- pointerSize2, null);
					}
					bulletsCounter.draw(canvas, String.valueOf(gun.bullets));
					targetsCounter.draw(canvas, String.valueOf(targetsActive));
					// The end check runs every frame, so the curtain starts on the frame after the
					// last bullet or target.
					if (gun.bullets == 0 || targetsActive == 0) {
						if (!gameEnd) {
							gameEnd = true;
						}
					}
				}
				drawTitles(canvas);
				// after the game ends a black curtain slides in from the left
				if (gameEnd) {
					eRight += endSpeed;
				}
			} else {
				// Nulling the handler makes the message go out only once.
				if (handler != null) {
					handler.sendMessage(new Message());
					handler = null;
				}
			}
			// The curtain is drawn in both branches, so it keeps covering the screen after the
			// scene stops.
			if (gameEnd) {
				canvas.drawRect(0f, 0f, eRight, height, bPaint);
			}
		} else {
			// A height of zero means the size is not yet known. For example, height 800 gives
			// backTop 736, offset 8, text at (8, 792) and text size 64.
			if (height == 0) {
				width = canvas.getWidth();
				height = canvas.getHeight();

				width2 = width / 2;
				backTop = (int) (height - BACK_COEF * height);

				int offset = (int) (OFFSET_COEF * height);
				textX = offset;
				textY = height - offset;

				lPaint.setTextSize(TEXT_COEF * height);

				endSpeed = (int) (END_SPEED_COEF * width);
			}
			// The loader needs the measured size, so it must start after the block above. It
			// starts only once.
			if (preloader == null) {
				preloader = new ResourcesLoader(this, width, height, context);
				preloader.start();
			}
			if (loadingBack == null) {
				Resources r = context.getResources();
				String pName = context.getPackageName();
				Drawable d = r.getDrawable(r.getIdentifier("level_" + level
						+ "_pre", "drawable", pName));
				loadingBack = ResourcesLoader.loadBitmap(d, width, height,
						Bitmap.Config.RGB_565);
			}
			canvas.drawBitmap(loadingBack, 0f, 0f, null);
			canvas.drawRect(0f, backTop, width, height, bPaint);
			if (loaded) {
				canvas.drawText(TAP_TO_BEGIN, textX, textY, lPaint);
			} else {
				canvas.drawText(LOADING, textX, textY, lPaint);
			}
		}
		if (SHOW_FPS) {
			drawDebugInfo(canvas);
		}
	}

	/**
	 * Every target is tested, so one shot can score on several. Code 2 gives 100, 3 gives 300, 4
	 * gives 400, and any other nonzero code gives 50. Each scoring target lowers targetsActive.
	 */
	private void titlesProcessing(int hX, int hY) {
		for (Target t : targets) {
			int h = t.hitTest(hX, hY);
			if (h != 0) {
				String t1 = "+50 GOOD!";
				int ex = 50;
				if (h == 2) {
					t1 = "+100 FINE!";
					ex = 100;
					fHits++;
				} else if (h == 3) {
					t1 = "+300 PERFECT!";
					ex = 300;
					pHits++;
				} else if (h == 4) {
					t1 = "+400 HEADSHOT!";
					ex = 400;
					hShots++;
				}
				titles.add(new HitTitle(hX, hY, height, face, t1));
				targetsActive--;
				exp += ex;
				// Any nonzero code other than 2 to 4 counts as a good hit.
				if (ex == 50) {
					gHits++;
				}
				hits++;
			}
		}
	}

	private void drawTitles(Canvas canvas) {
		Iterator<HitTitle> it = titles.iterator();
		while (it.hasNext()) {
			HitTitle t = it.next();
			// Removing through the iterator avoids modifying the list during the loop.
			if (t.remove) {
				it.remove();
			} else {
				t.draw(canvas);
			}
		}
	}

	/**
	 * Counts frames in one-second windows and shows the previous window's count. Because ts starts
	 * at 0, the first call only starts a window.
	 */
	private void drawDebugInfo(Canvas canvas) {
		long tm = System.currentTimeMillis();
		if (tm - ts < 1000) {
			fCounter++;
		} else {
			fps = fCounter;
			fCounter = 0;
			ts = tm;
		}
		canvas.drawText("FPS: " + fps, width2, 21f, fPaint);
	}

}
