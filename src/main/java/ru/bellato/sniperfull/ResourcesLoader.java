/*
 * Builds every bitmap, counter, sound manager and game object for one level on its own thread,
 * writes them into the shared GameState, and sets that state's loaded flag last. run reads the
 * level, sub-level, gun and vibration settings from the default shared preferences. It scales each
 * drawable to a fraction of the screen size through loadBitmap and parses the level's XML layout
 * in loadLocation, which fills state.flag and state.targets. The Gun is built after loadLocation
 * because it reads state.flag.direction. Static price tables for slots and items are exposed to
 * other callers.
 */
package ru.bellato.sniperfull;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Загрузчик игровых ресурсов.
 * 
 * Запускается в отдельном потоке и по завершении выставляет флаг loaded в состоянии игры.
 */

public class ResourcesLoader extends Thread {

	/**
	 * Resource type passed to getIdentifier, so drawables can be found by names built at run time,
	 * such as "level_2_b".
	 */
	public static final String DRAWABLE = "drawable";
	
	// флажок 4 кадра
	public static final int FLAG_FRAMES = 4;
	
	// цель 5 кадров
	public static final int TARGET_FRAMES = 5;
	
	// коэффициенты для мировых декораций
	public static final float BB_SIZE_COEF = 0.15f;
	/**
	 * W_WIDTH_COEF and W_HEIGHT_COEF size the "watch" sprite in the gun's sprite map, against
	 * screen width and height respectively.
	 */
	public static final float W_WIDTH_COEF = 0.175f;
	public static final float W_HEIGHT_COEF = 0.42f;
	/**
	 * Foreground height is used only outside levels 1 to 7; on a 480-pixel-high screen it gives
	 * (int)(480 * 0.6) = 288.
	 */
	public static final float FOREGROUND_H_COEF = 0.6f;
	/**
	 * Background height for level 1 only; on a 480-pixel-high screen it gives 362.
	 */
	public static final float LVL_1_BACK_COEF = 0.755f;
	
	// коэффициенты для размеров вспышки
	public static final float FLASH_WIDTH_COEF = 0.11f;
	/**
	 * Flash frame size; on an 800x480 screen each frame is 88x96.
	 */
	public static final float FLASH_HEIGHT_COEF = 0.2f;
	
	// коэффициенты для экранных декораций
	public static final float POINTER_COEF = 0.048f;
	/**
	 * Counter icon size as fractions of width and height; the same size serves both counters.
	 */
	public static final float ICON_X_COEF = 0.11f;
	public static final float ICON_Y_COEF = 0.14f;
	/**
	 * COUNTER_X and COUNTER_Y place the targets counter text, while the B_COUNTER pair places the
	 * bullets counter text.
	 */
	public static final float COUNTER_X_COEF = 0.11f;
	public static final float COUNTER_Y_COEF = 0.125f;
	public static final float B_COUNTER_X_COEF = 0.08f;
	public static final float B_COUNTER_Y_COEF = 0.025f;
	/**
	 * Gap between bonus buttons, as a fraction of width; it is also used at 1.5 times its value as
	 * the margin before the first button.
	 */
	public static final float B_INT_COEF = 0.016f;
	public static final float FIRE_WIDTH_COEF = 0.117f;
	public static final float FIRE_HEIGHT_COEF = 0.346f;

	// коэффициент для отверстия от пули
	public static final float BULLET_HOLE_COEF = 0.012f;
	
	// коэффициенты для спрайта оружия
	public static final float GUN_COEF = 0.792f;
	/**
	 * Both gun sprite sizes are squares measured against height; the shot sprite is larger (0.85
	 * versus 0.792).
	 */
	public static final float GUN_SHOT_COEF = 0.85f;
	
	// коэффициент для текстовых блоков в счетчиках
	public static final float TEXT_TARGETS_COEF = 0.14f;
	/**
	 * Text sizes of the targets and bullets counters, as fractions of height.
	 */
	public static final float TEXT_BULLETS_COEF = 0.1f;
	
	// размеры спрайта dynamic_beat
	public static final float DN_BEAT_WIDTH_COEF = 0.09f;
	/**
	 * dynamic_beat sprite size, relative to width and height.
	 */
	public static final float DN_BEAT_HEIGHT_COEF = 0.15f;
	
	// размеры спрайта static_beat
	public static final float ST_BEAT_WIDTH_COEF = 0.16f;
	/**
	 * static_beat sprite size, relative to width and height.
	 */
	public static final float ST_BEAT_HEIGHT_COEF = 0.16f;
	
	/**
	 * Used only to pick a random wind direction for the flag or vane.
	 */
	private final Random random = new Random();
	
	/**
	 * Target of all loaded objects; it is set to null at the end of run.
	 */
	private GameState state;
	private Context context;
	private int width;
	/**
	 * Screen size in pixels; every size coefficient in this class is multiplied by one of these
	 * two values.
	 */
	private int height;
	
	/**
	 * Only stores the arguments; nothing is loaded until the thread runs.
	 */
	public ResourcesLoader(GameState state, int width, int height, Context context) {
		this.state = state;
		this.width = width;
		this.height = height;
		this.context = context;
	}
	
	@Override
	public void run() {
		
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		
		// получить настройки программы
		SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(context);
		// Level and sub-level default to 0, and gun defaults to 0, which gunCoef handles with its
		// fallback set.
		int level = preferences.getInt("LEVEL", 0);
		int subLevel = preferences.getInt("SUB_LEVEL", 0);
		int gun = preferences.getInt("GUN", 0);
		boolean vibroOn = preferences.getBoolean("VIBRO_ON", true);
		
		// размеры проложки и заднего фона
		int backW = width;
		int backH = height;
		int fw = width;
		// By default the background fills the screen and the foreground takes 60% of its height.
		int fh = (int)(height * FOREGROUND_H_COEF);
		
		// в первой локации задний фон ниже, а проложка на всю высоту
		if (level == 1) {
			// Level 1 gets a shorter background and a full-height foreground.
			backH = (int)(height * LVL_1_BACK_COEF);
			fh = height;
		} else if (level == 2 || level == 3 || level == 4 
				|| level == 5 || level == 6 || level == 7) {
			// Levels 2 to 7 keep a full-screen background but raise the foreground to full height.
			fh = height;
		}
		
		// загружаем задний фон и проложку
		state.background = loadBitmap(
				resources.getDrawable(resources.getIdentifier("level_" + level + "_b", 
						DRAWABLE, packageName)), backW, backH, Config.RGB_565);
		// The foreground keeps an alpha channel (ARGB_8888); the background above is stored in
		// RGB_565, which has none.
		state.foreground = loadBitmap(
				resources.getDrawable(resources.getIdentifier("level_" + level + "_f", 
						DRAWABLE, packageName)), fw, fh, Config.ARGB_8888);
		
		// загружаем спрайты вспышки
		Bitmap[] f = new Bitmap[2];
		for (int i = 0; i < f.length; ++i) {
			// Loads flash_0 and flash_1 at the same size.
			f[i] = loadBitmap(resources.getDrawable(
					resources.getIdentifier("flash_" + i, DRAWABLE, packageName)),
					(int)(width * FLASH_WIDTH_COEF), (int)(height * FLASH_HEIGHT_COEF), 
					Config.ARGB_8888);
		}
		
		state.flash = new Flash(f);
		
		// шрифт
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/octin.ttf");
		
		// координаты для счетчиков и их иконок
		int cx = (int)(width * COUNTER_X_COEF);
		int cy = (int)(height * COUNTER_Y_COEF);
		int cix = (int)(width * ICON_X_COEF);
		int ciy = (int)(height * ICON_Y_COEF);
		
		int bcx = (int)(width * B_COUNTER_X_COEF);
		int bcy = (int)(height * B_COUNTER_Y_COEF);
		
		Bitmap targetsIcon = loadBitmap(resources.getDrawable(R.drawable.targets_icon), 
				cix, ciy, Config.ARGB_8888);
		// Icons share one size; the targets counter is placed from the right edge (width - cx,
		// width - cix) and the bullets counter from the bottom edge (height - bcy, height - ciy).
		Bitmap bulletsIcon = loadBitmap(resources.getDrawable(R.drawable.bullets_icon), 
				cix, ciy, Config.ARGB_8888);
		
		// счетчик целей
		state.targetsCounter = new Counter(width - cx, cy, width - cix, 0, 
				typeface, targetsIcon, (int)(height * TEXT_TARGETS_COEF));
		
		// счетчик пуль
		state.bulletsCounter = new Counter(bcx, height - bcy, 0, height - ciy, 
				typeface, bulletsIcon, (int)(height * TEXT_BULLETS_COEF));
		
		
		// загружаем отвертие в заднем фоне от пули
		int bulletHoleSize = (int)(height * BULLET_HOLE_COEF);
		// Square hole sprite; on a 480-pixel-high screen its side is (int)(480 * 0.012) = 5.
		state.pointBack = loadBitmap(resources.getDrawable(R.drawable.bullet_hole), 
				bulletHoleSize, bulletHoleSize, Config.ARGB_8888);
		
		// размеры спрайта оружия в состоянии обзора и прицеливания
		int gun_x_size = (int)(height * GUN_COEF);
		// On a 480-pixel-high screen the default sprite is 380 pixels and the shot sprite is 408.
		int gun_s_size = (int)(height * GUN_SHOT_COEF);
		
		// загружаем спрайты состояний
		HashMap<String, Bitmap> gunSprites = new HashMap<String, Bitmap>();
		// Both gun entries come from the same gun_<gun> drawable and differ only in size.
		gunSprites.put("gun_default", loadBitmap(
				resources.getDrawable(resources.getIdentifier("gun_" + gun, 
						DRAWABLE, packageName)), gun_x_size, gun_x_size, Config.ARGB_8888));
		
		gunSprites.put("gun_shot", loadBitmap(
				resources.getDrawable(resources.getIdentifier("gun_" + gun, 
						DRAWABLE, packageName)), gun_s_size, gun_s_size, Config.ARGB_8888));
		
		// размеры кнопок
		int fire_w_size = (int)(width * FIRE_WIDTH_COEF);
		// Button sizes mix width and height coefficients, so their aspect follows the screen's
		// aspect ratio.
		int fire_h_size = (int)(height * FIRE_HEIGHT_COEF);
		int st_w_size = (int)(width * ST_BEAT_WIDTH_COEF);
		int st_h_size = (int)(height * ST_BEAT_HEIGHT_COEF);
		int dn_w_size = (int)(width * DN_BEAT_WIDTH_COEF);
		int dn_h_size = (int)(height * DN_BEAT_HEIGHT_COEF);
		int w_w_size = (int)(width * W_WIDTH_COEF);
		int w_h_size = (int)(height * W_HEIGHT_COEF);
		
		// загружаем спрайты кнопок
		gunSprites.put("fire_default", loadBitmap(resources
				.getDrawable(R.drawable.fire_default), fire_w_size, fire_h_size, Config.ARGB_8888));
		gunSprites.put("fire_pressed", loadBitmap(resources
				.getDrawable(R.drawable.fire_pressed), fire_w_size, fire_h_size, Config.ARGB_8888));
		gunSprites.put("static_beat", loadBitmap(resources
				.getDrawable(R.drawable.static_beat), st_w_size, st_h_size, Config.ARGB_8888));
		gunSprites.put("dynamic_beat", loadBitmap(resources
				.getDrawable(R.drawable.dynamic_beat), dn_w_size, dn_h_size, Config.ARGB_8888));
		gunSprites.put("watch", loadBitmap(resources
				.getDrawable(R.drawable.watch), w_w_size, w_h_size, Config.ARGB_8888));
		
		// создаем звуковые менейджеры для локации, оружия и кнопок
		SoundManager soundManager = SoundManager.getManager(context);
		SoundManager locationSoundManager = SoundManager.getManager(context);
		SoundManager buttonsSoundManager = SoundManager.getManager(context);
		
		// создаем вибро сервис
		Vibrator vibro = null;
		
		// Vibrator stays null when vibration is off in the preferences.
		if (vibroOn) {
			vibro = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		
		// номер звука выстрела в зависимости от оружия
		int soundShotType = SoundManager.SHOT_0;
		
		// Guns 2 and 5 use SHOT_2, guns 4 and 7 use SHOT_4, and every other gun keeps SHOT_0.
		if (gun == 2 || gun == 5) {
			soundShotType = SoundManager.SHOT_2;
		} else if (gun == 4 || gun == 7) {
			soundShotType = SoundManager.SHOT_4;
		}
		
		// загружаем коэффициенты для оружия
		HashMap<String, Object> gunCoef = gunCoef(gun);
		
		// загружаем локацию
		loadLocation("level_" + level + "_" + subLevel, locationSoundManager,
				(Float)gunCoef.get("WIND_COEF"), level >= 5);
		
		// задник вспышки для оружия номер 10
		Bitmap muzzleFlash = null;
		
		// Only gun 10 gets a muzzle flash, sized to half the default gun sprite; other guns pass
		// null to Gun.
		if (gun == 10) {
			muzzleFlash = loadBitmap(resources.getDrawable(
					R.drawable.flash), 
					gun_x_size / 2, gun_x_size / 2, Config.ARGB_8888);
		}
		
		//создаем экземпляр оружия
		state.gun = new Gun(gunSprites,	soundManager, vibro, soundShotType,
				height, width, gunCoef, state.flag.direction, muzzleFlash);
		
		// количество патронов в обойне
		int bullets = getBulletsCount(level * 3 + subLevel);
		// The bullet table is indexed by level * 3 + subLevel; for level 2, sub-level 1 the index
		// is 7, which gives 10 bullets.
		state.gun.bullets = bullets;
		
		// для оружия номер 9 загружаем указатель
		if (gun == 9) {
			// The pointer is square, and half its side is stored in state.pointerSize2.
			int pointerSize = (int)(height * POINTER_COEF);
			state.pointerSize2 = pointerSize / 2;
			state.pointer = loadBitmap(resources.getDrawable(
					R.drawable.pointer), pointerSize, pointerSize, Config.ARGB_8888);
			
			state.gun.pointerEnabled = true;
		}
		
		// размеры бонусных кнопок и отступ между ними
		int bbSize = (int)(width * B_INT_COEF);
		int sizeX = (int)(height * BB_SIZE_COEF);
		int bbcx = cix + (int)(bbSize * 1.5);
		int bbcy = height - sizeX;
		
		// создаем бонусную кнопку
		BonusButton bRate = new BonusButton(bbcx, bbcy, typeface, 
				loadBitmap(resources.getDrawable(
						R.drawable.icon_1_default), sizeX, sizeX, Config.ARGB_8888),
				loadBitmap(resources.getDrawable(
						R.drawable.icon_1_disabled), sizeX, sizeX, Config.ARGB_8888),
				buttonsSoundManager);

		// Stored count for item 1, defaulting to 2; a count of 0 starts the button disabled.
		bRate.counter = preferences.getInt("ITEM_1_COUNTER", getDefValue(1));
		if (bRate.counter == 0) {
			bRate.disabled = true;
		}
		
		state.gun.bRate = bRate;
		
		// Each next button shifts right by one side plus one gap, so on 800x480 the second button
		// is at 106 + 72 + 12 = 190.
		bbcx = bbcx + sizeX + bbSize;
		BonusButton bAdd = new BonusButton(bbcx, bbcy, typeface, 
				loadBitmap(resources.getDrawable(R.drawable.icon_0_default), 
					sizeX, sizeX, Config.ARGB_8888),
				loadBitmap(resources.getDrawable(R.drawable.icon_0_disabled), 
					sizeX, sizeX, Config.ARGB_8888),
				buttonsSoundManager);
		
		// Item 0 count defaults to 1.
		bAdd.counter = preferences.getInt("ITEM_0_COUNTER", getDefValue(0));
		if (bAdd.counter == 0) {
			bAdd.disabled = true;
		}
		
		state.gun.bAdd = bAdd;
		
		bbcx = bbcx + sizeX + bbSize;
		BonusButton bSnip = new BonusButton(bbcx, bbcy, typeface, 
				loadBitmap(resources.getDrawable(R.drawable.icon_2_default), 
					sizeX, sizeX, Config.ARGB_8888),
				loadBitmap(resources.getDrawable(R.drawable.icon_2_disabled), 
					sizeX, sizeX, Config.ARGB_8888),
				buttonsSoundManager);
		
		// Item 2 count defaults to 1.
		bSnip.counter = preferences.getInt("ITEM_2_COUNTER", getDefValue(2));
		if (bSnip.counter == 0) {
			bSnip.disabled = true;
		}
		
		state.gun.bSnip = bSnip;

		
		// True only for gun 10.
		state.gun.noBlack = gun == 10;
		
		// Counts every entry in state.targets after loadLocation has appended the targets of this
		// layout.
		state.targetsActive = state.targets.size();
		
		// Set only after every other state field has been assigned.
		state.loaded = true;

		// Dropping these references stops the finished thread object from holding the game state
		// and Context.
		state = null;
		context = null;
		
		super.run();
	}
	
	/**
	 * Возвращает количество бонусных выстрелов
	 * в зависимости от номера бонуса
	 * @param bonus
	 * @return
	 */
	
	private int getDefValue(int bonus) {
		// Bonus 1 gets 2 shots; bonus 2 and every other number, including 0, get 1.
		int res = 1;
		if (bonus == 1) {
			res = 2;
		} else if (bonus == 2) {
			res = 1;
		}
		return res;
	}
	
	/**
	 * Возвращает количество пуль
	 * @param levelNum
	 * @return
	 */
	
	private int getBulletsCount(int levelNum) {
		// Indexes 1 to 23 have their own counts; any other index, including 0 (level 0, sub-level
		// 0) and values above 23, gets 18.
		int bullets = 18;
		if (levelNum == 1) {
			bullets = 12;
		} else if (levelNum == 2) {
			bullets = 6;
		} else if (levelNum == 3) {
			bullets = 12;
		} else if (levelNum == 4) {
			bullets = 12;
		} else if (levelNum == 5) {
			bullets = 10;
		} else if (levelNum == 6) {
			bullets = 10;
		} else if (levelNum == 7) {
			bullets = 10;
		} else if (levelNum == 8) {
			bullets = 8;
		} else if (levelNum == 9) {
			bullets = 10;
		} else if (levelNum == 10) {
			bullets = 12;
		} else if (levelNum == 11) {
			bullets = 6;
		} else if (levelNum == 12) {
			bullets = 8;
		} else if (levelNum == 13) {
			bullets = 4;
		} else if (levelNum == 14) {
			bullets = 6;
		} else if (levelNum == 15) {
			bullets = 8;
		} else if (levelNum == 16) {
			bullets = 10;
		} else if (levelNum == 17) {
			bullets = 11;
		} else if (levelNum == 18) {
			bullets = 7;
		} else if (levelNum == 19) {
			bullets = 9;
		} else if (levelNum == 20) {
			bullets = 10;
		} else if (levelNum == 21) {
			bullets = 8;
		} else if (levelNum == 22) {
			bullets = 10;
		} else if (levelNum == 23) {
			bullets = 13;
		}
		return bullets;
	}
	
	/**
	 * Возвращает переменные для настройки оружия
	 * @param number
	 * @return
	 */
	
	private HashMap<String, Object> gunCoef(int number) {
		
		// A new map is built on each call; values are boxed as Float, Long and Boolean, so callers
		// must cast to those types, as run does with WIND_COEF.
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		if (number == 1) {
			map.put("HEART_BEAT_COEF", 0.1f);
			map.put("DIST_COEF", 0.07f);
			map.put("RAN_OFFSET_COEF", 0.01f);
			map.put("WIND_COEF", 0.08f);
			map.put("GUN_READY", 800L);
			map.put("SHOW_WIND", false);
		} else if (number == 2) {
			map.put("HEART_BEAT_COEF", 0.06f);
			map.put("DIST_COEF", 0.05f);
			map.put("RAN_OFFSET_COEF", 0.03f);
			map.put("WIND_COEF", 0.05f);
			map.put("GUN_READY", 500L);
			map.put("SHOW_WIND", false);
		} else if (number == 3) {
			map.put("HEART_BEAT_COEF", 0.1f);
			map.put("DIST_COEF", 0.03f);
			map.put("RAN_OFFSET_COEF", 0.01f);
			map.put("WIND_COEF", 0.03f);
			map.put("GUN_READY", 800L);
			// Gun 3 is the only gun with SHOW_WIND true.
			map.put("SHOW_WIND", true);
		} else if (number == 4) {
			map.put("HEART_BEAT_COEF", 0.08f);
			map.put("DIST_COEF", 0.05f);
			map.put("RAN_OFFSET_COEF", 0.02f);
			map.put("WIND_COEF", 0.05f);
			map.put("GUN_READY", 500L);
			map.put("SHOW_WIND", false);
		} else if (number == 5) {
			map.put("HEART_BEAT_COEF", 0.1f);
			map.put("DIST_COEF", 0.05f);
			map.put("RAN_OFFSET_COEF", 0.03f);
			map.put("WIND_COEF", 0.01f);
			map.put("GUN_READY", 500L);
			map.put("SHOW_WIND", false);
		} else if (number == 6) {
			map.put("HEART_BEAT_COEF", 0.08f);
			map.put("DIST_COEF", 0.03f);
			map.put("RAN_OFFSET_COEF", 0.02f);
			map.put("WIND_COEF", 0.03f);
			map.put("GUN_READY", 800L);
			map.put("SHOW_WIND", false);
		} else if (number == 7) {
			map.put("HEART_BEAT_COEF", 0.07f);
			map.put("DIST_COEF", 0.02f);
			map.put("RAN_OFFSET_COEF", 0.01f);
			map.put("WIND_COEF", 0.02f);
			map.put("GUN_READY", 800L);
			map.put("SHOW_WIND", false);
		} else if (number == 8) {
			map.put("HEART_BEAT_COEF", 0.1f);
			map.put("DIST_COEF", 0.08f);
			map.put("RAN_OFFSET_COEF", 0.01f);
			map.put("WIND_COEF", 0.09f);
			map.put("GUN_READY", 800L);
			map.put("SHOW_WIND", false);
		} else if (number == 9) {
			map.put("HEART_BEAT_COEF", 0.1f);
			map.put("DIST_COEF", 0.09f);
			map.put("RAN_OFFSET_COEF", 0.01f);
			map.put("WIND_COEF", 0.09f);
			map.put("GUN_READY", 800L);
			map.put("SHOW_WIND", false);
		} else if (number == 10) {
			// Gun 10 has zero distance and wind coefficients.
			map.put("HEART_BEAT_COEF", 0.1f);
			map.put("DIST_COEF", 0.0f);
			map.put("RAN_OFFSET_COEF", 0.01f);
			map.put("WIND_COEF", 0.0f);
			map.put("GUN_READY", 500L);
			map.put("SHOW_WIND", false);
		} else if (number == 11) {
			// Gun 11 has a zero heart beat coefficient.
			map.put("HEART_BEAT_COEF", 0.0f);
			map.put("DIST_COEF", 0.05f);
			map.put("RAN_OFFSET_COEF", 0.01f);
			map.put("WIND_COEF", 0.05f);
			map.put("GUN_READY", 500L);
			map.put("SHOW_WIND", false);
		} else if (number == 12) {
			map.put("HEART_BEAT_COEF", 0.1f);
			map.put("DIST_COEF", 0.04f);
			map.put("RAN_OFFSET_COEF", 0.02f);
			map.put("WIND_COEF", 0.04f);
			map.put("GUN_READY", 800L);
			map.put("SHOW_WIND", false);
		} else {
			// Fallback set for gun 0 and for any number outside 1 to 12.
			map.put("HEART_BEAT_COEF", 0.1f);
			map.put("DIST_COEF", 0.06f);
			map.put("RAN_OFFSET_COEF", 0.025f);
			map.put("WIND_COEF", 0.08f);
			map.put("GUN_READY", 800L);
			map.put("SHOW_WIND", false);
		}
		
		return map;
	}
	
	/**
	 * Загружает локацию из xml файла
	 * @param level
	 * @param soundManager
	 * @param windCoef
	 * @param fastTargets
	 */
	
	private void loadLocation(String level, SoundManager soundManager, 
			float windCoef, boolean fastTargets) {
		
		// Reads context, so this must run before run sets context to null.
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		
		try {
			
			// переменные указывают координаты и размеры обьекта
			// в долях от размеров экрана
			float left_coef = 0f;
			float top_coef = 0f;
			float width_coef = 0f;
			float height_coef = 0f;
			
			float move_coef = 0f;
			
			// The layout is an XML resource named from level and sub-level, for example level_2_1.
			XmlPullParser xpp = resources.getXml(resources.getIdentifier(level, "xml", packageName));
			
			// The loop checks the current event, handles it, then advances with next() at the
			// bottom, until END_DOCUMENT.
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("target")) {
						
						// Attributes are read by position, not by name, so the XML must list left,
						// top, width, height and move in that order.
						left_coef = Float.parseFloat(xpp.getAttributeValue(0));
						top_coef = Float.parseFloat(xpp.getAttributeValue(1));
						width_coef = Float.parseFloat(xpp.getAttributeValue(2));
						height_coef = Float.parseFloat(xpp.getAttributeValue(3));
						
						move_coef = Float.parseFloat(xpp.getAttributeValue(4));
						
					}
				} else if (xpp.getEventType() == XmlPullParser.TEXT) {
					
					// Text inside a target tag names the sprite set and turns the stored fractions
					// into pixels; for example, 0.1 of an 800-pixel width is 80.
					int sizeX = (int)(width_coef * width);
					int sizeY = (int)(height_coef * height);
					int left = (int)(left_coef * width);
					int top = (int)(top_coef * height);
					// The movement range is measured against width.
					int range = (int)(move_coef * width);
					
					// The text "flag" or "vane" builds the wind flag; any other text is treated as
					// a target sprite prefix.
					if (xpp.getText().equals("flag") || xpp.getText().equals("vane")) {
						
						Bitmap[] flags = new Bitmap[FLAG_FRAMES];
						
						// Direction is 0, 1 or 2.
						int dir = random.nextInt(3);
						
						// загрузить спрайты для флажка со случайным направлением ветра
						// 4 кадра для анимации 
						
						for (int i = 0; i < flags.length; ++i) {
							// Frame names follow <text>_<dir>_0<i>, for example flag_2_03.
							flags[i] = loadBitmap(resources.getDrawable(
									resources.getIdentifier(xpp.getText()+"_"+dir+"_0" 
											+ i, DRAWABLE, packageName)), sizeX, sizeY, Config.ARGB_8888);
							
							// при направлении 1 загружается только первый кадр,
							// поэтому останавливаем цикл
							
							if (dir == 1) {
								// With direction 1 only frame 0 is loaded, and the remaining array
								// slots stay null.
								break;
							}
						}
						
						// если направление ноль - значит отрицательное
						int drc = 0;
						// Direction 0 becomes -1, 2 becomes +1, and 1 stays 0.
						if (dir == 0) {
							drc = -1;
						} else if (dir == 2) {
							drc = 1;
						}
						
						// A later flag or vane in the same layout replaces the earlier one.
						state.flag = new Flag(flags, left, top, 
								drc, height, windCoef);
						
					} else {
						
						Bitmap[] targets = new Bitmap[TARGET_FRAMES];
						
						// 5 кадров анимации
						for (int i = 0; i < targets.length; ++i) {
							// Target frames are <text>_0 through <text>_4.
							targets[i] = loadBitmap(resources.getDrawable(
									resources.getIdentifier(xpp.getText() + "_" 
											+ i, DRAWABLE, packageName)), sizeX, sizeY, Config.ARGB_8888);
						}
						
						// Targets are appended to any already in state.targets; fastTargets is
						// true from level 5 upward.
						state.targets.add(new Target(targets, left, top, 
								soundManager, range, fastTargets));
					}
				}
				
				xpp.next();
			}
			
		} catch (XmlPullParserException e) {
			// A parse or read error is only printed; the targets added so far remain, and run goes
			// on to finish loading.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
 	/**
 	 * Конвертирует объект Drawable в Bitmap в
 	 * указанном контейнере и определенных размеров
 	 * @param sprite
 	 * @param width
 	 * @param height
 	 * @param conf
 	 * @return
 	 */
	
	public static Bitmap loadBitmap(Drawable sprite, int width, int height, Config conf) {
		// A width or height that truncates to 0 makes createBitmap throw, so every coefficient
		// product must be at least 1 pixel.
		Bitmap bm = Bitmap.createBitmap(width, height, conf);
		Canvas canvas = new Canvas(bm);
		// The drawable is stretched to fill the whole bitmap, ignoring its own aspect ratio.
		sprite.setBounds(0, 0, width, height);
		sprite.draw(canvas);
		return bm;
	}

	/**
	 * Возвращает стоимость слота по номеру
	 * @param slot
	 * @return
	 */
	
	public static int getSlotPrice(int slot) {
		// Slots 1 to 9, 11 and 12 have prices; slot 10, 0 and any other number return 0.
		int res = 0;
		if (slot == 1) {
			res = 2500;
		} else if (slot == 2) {
			res = 5000;
		} else if (slot == 3) {
			res = 20000;
		} else if (slot == 4) {
			res = 10000;
		} else if (slot == 5) {
			res = 7500;
		} else if (slot == 6) {
			res = 25000;
		} else if (slot == 7) {
			res = 50000;
		} else if (slot == 8) {
			res = 15000;
		} else if (slot == 9) {
			res = 150000;
		} else if (slot == 11) {
			res = 30000;
		} else if (slot == 12) {
			res = 20000;
		}
		return res;
	}
	
	/**
	 * Возвращает стоимость предмета по номеру
	 * @param item
	 * @return
	 */
	
	public static int getItemPrice(int item) {
		// Item 1 costs 500 and item 2 costs 1000; any other item, including 0, costs 2000.
		int res = 2000;
		if (item == 1) {
			res = 500;
		} else if (item == 2) {
			res = 1000;
		}
		return res;
	}
}
