/*
 * Draws a draggable rifle sprite with a black mask around it, a fire button in the bottom-right
 * corner, a heartbeat indicator and three bonus buttons, and turns touches into shots. onTouch
 * splits each event into per-pointer calls to touch, which either drags the sprite within borders
 * or presses fire. fireDown builds a hit point from the sprite centre, the heartbeat marker, a
 * distance offset and random spread, then publishes it through newHit, hitX and hitY. draw must
 * run every frame, because it first ends the timed states (button press, shot sprite, reload,
 * flash) before painting. bRate, bAdd and bSnip are dereferenced without checks, so they must be
 * assigned before draw or onTouch.
 */
package ru.bellato.sniperfull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Random;

public class Gun {

    // TOUCH INFO
    public static final int INVALID_POINTER_ID = -1;
    /**
     * Pointer ids now holding the fire button and dragging the sprite; INVALID_POINTER_ID means
     * none, so up and move events from other pointers leave both states alone.
     */
    private int fireId = INVALID_POINTER_ID;
    private int gunId = INVALID_POINTER_ID;

    // TIMEOUT
    public static final long FLASH_TIMEOUT = 200;
    public static final long VIBRATE_TIMEOUT = 80;
    public static final long UPD_POINT_TIMEOUT = 50;
    public static final long GUN_RESET_TIMEOUT = 300;

    /**
     * Milliseconds after a shot before the next can fire, also how long the fire button stays
     * pressed after a down; read from coefs.
     */
    private long GUN_READY;
    /**
     * Timestamps from System.currentTimeMillis of the last aim update, fire press, shot and flash
     * start, each compared with its timeout in updateState or updatePoint.
     */
    private long pPoint;
    private long pointButton;
    private long pointShot;
    private long fPoint;

    // STATES
    private int gunState;
    /**
     * 0 draws fireDefault and 1 firePressed; gunState above likewise picks gunDefault or gunShot
     * and decides which sprite size the bounds use.
     */
    private int fireState;
    /**
     * False from a shot until GUN_READY ms later; meanwhile the heartbeat is frozen and a fire
     * press only lights the button.
     */
    private boolean gunReady = true;
    private boolean SHOW_WIND;

    // CONSTANTS
    public static final float REBOUND_COEF = 0.04f;
    public static final float TEXT_LEFT_COEF = 0.595f;
    public static final float TEXT_TOP_COEF = 0.215f;
    public static final float TEXT_SIZE_COEF = 0.08f;

    /**
     * Each scales a pixel span: HEART_BEAT_COEF the heartbeat sway, DIST_COEF a downward shift
     * that grows with the distance to the bottom edge, RAN_OFFSET_COEF the random spread.
     */
    private float HEART_BEAT_COEF;
    private float DIST_COEF;
    private float RAN_OFFSET_COEF;

    /**
     * Where inside the sprite the drag began, so the sprite keeps that grab point instead of
     * snapping its corner to the finger.
     */
    private int corrX;
    private int corrY;

    /**
     * Upward kick per shot, 4% of screen height; a height of 1080 gives 43 px.
     */
    private int rebound;

    /**
     * Sprite bounds in screen pixels; right and bottom are kept as left and top plus the size of
     * the sprite now shown.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Largest random shift per axis; zero turns the spread off, since nextInt needs a positive
     * bound.
     */
    private int randomOffsetSize;

    private int fireHeight;
    private int fireLeft;

    /**
     * Drag limits for left and top: the sprite may slide 60% of its size past the left, right and
     * top edges, but its top stays at most half its height above the bottom edge.
     */
    private int leftBorder;
    private int rightBorder;
    private int topBorder;
    private int bottomBorder;

    private int width, height;
    private int spriteWidth, spriteHeight;
    private int spriteWidthShot, spriteHeightShot;
    private int spriteWidth2, spriteHeight2;

    private Bitmap gunDefault, gunShot;
    private Bitmap fireDefault, firePressed;

    public static final boolean HEART_BEAT_OFF = false;

    // aim point
    public int vPoint;

    public static final boolean FIXED_POS = false;
    /**
     * Aim point refreshed by updatePoint: hPoint is the sprite centre x, vPoint the centre y plus
     * the distance offset, without heartbeat or random parts.
     */
    public int hPoint;
    public static final boolean DIST_OFFSET_OFF = false;

    // skip black mask around the scope
    public boolean noBlack;

    // point for new hit
    public int hitX, hitY;

    /**
     * Set with hitX and hitY on each shot; nothing in this class resets it.
     */
    public boolean newHit;

    // pointer
    public boolean pointerEnabled = false;

    // class for control HeartBeat
    public HeartBeat heartBeat;

    // numbers of bullets for gun not to be infinite
    public int bullets;

    // muzzle flash
    private Bitmap flash;
    /**
     * True for FLASH_TIMEOUT ms after a shot; the flash bitmap itself stays null when no bm is
     * given, and then nothing is drawn.
     */
    private boolean showFlash;

    /**
     * rPaint fills the mask; iPaint exists only when SHOW_WIND is set.
     */
    private Paint rPaint;
    private Paint iPaint;

    private String windText;
    private int textLeftOffset, textTopOffset;
    private int textLeftOffsetShot, textTopOffsetShot;

    private int xFlashOffset, yFlashOffset;

    private SoundManager manager;
    private Vibrator vibrator;
    private int fireSound;

    private final Random random = new Random();

    /**
     * coefs must hold all five keys with boxed Float, Long and Boolean values, since unboxing a
     * missing key throws NullPointerException and a wrong type ClassCastException; sMap must hold
     * every sprite key read here, and its bitmaps are recycled by clear.
     */
    public Gun(HashMap<String, Bitmap> sMap,
               SoundManager manager,
               Vibrator vibrator,
               int fireSound,
               int h, int w,
               HashMap<String, Object> coefs,
               int window,
               Bitmap bm) {

        // setting coefficient for helping capture
        HEART_BEAT_COEF = (float) coefs.get("HEART_BEAT_COEF");
        DIST_COEF = (float) coefs.get("DIST_COEF");
        RAN_OFFSET_COEF = (float) coefs.get("RAN_OFFSET_COEF");
        GUN_READY = (long) coefs.get("GUN_READY");
        SHOW_WIND = (boolean) coefs.get("SHOW_WIND");

        height = h;
        width = w;

        this.manager = manager;
        this.vibrator = vibrator;
        this.fireSound = fireSound;

        rPaint = new Paint();
        rPaint.setStyle(Paint.Style.FILL);
        rPaint.setColor(Color.BLACK);

        // loading gun pictures from map
        gunDefault = sMap.get("gun_default");
        gunShot = sMap.get("gun_shot");
        fireDefault = sMap.get("fire_default");
        firePressed = sMap.get("fire_pressed");

        spriteHeight = gunDefault.getHeight();
        spriteWidth = gunDefault.getWidth();

        // shot sprite sizes
        spriteHeightShot = gunShot.getHeight();
        spriteWidthShot = gunShot.getWidth();

        // preparing wind indicator
        if (SHOW_WIND) {

            iPaint = new Paint();
            iPaint.setAntiAlias(true);
            iPaint.setStyle(Paint.Style.FILL);
            iPaint.setTextAlign(Paint.Align.CENTER);
            iPaint.setFakeBoldText(true);
            iPaint.setColor(Color.parseColor("#339933"));
            // Wind text is sized at 8% of sprite height and placed at fixed fractions of each
            // sprite, so both sprites need their own offsets.
            iPaint.setTextSize((int) (spriteHeight * TEXT_SIZE_COEF));

            textLeftOffset = (int) (spriteWidth * TEXT_LEFT_COEF);
            textTopOffset = (int) (spriteHeight * TEXT_TOP_COEF);

            textLeftOffsetShot = (int) (spriteWidthShot * TEXT_LEFT_COEF);
            textTopOffsetShot = (int) (spriteHeightShot * TEXT_TOP_COEF);

            windText = "no";

            // window -1 shows "<<", 1 shows ">>", and any other value keeps "no".
            if (window == -1) {

                windText = "<<";

            } else if (window == 1) {

                windText = ">>";
            }

        }

        spriteWidth2 = spriteWidth / 2;
        spriteHeight2 = spriteHeight / 2;

        // Centres the sprite; width 1920 and sprite width 800 give left 560 and right 1360.
        left = width / 2 - spriteWidth2;
        top = height / 2 - spriteHeight2;
        right = left + spriteWidth;
        bottom = top + spriteHeight;

        fireHeight = fireDefault.getHeight();
        // The button is pinned to the bottom-right corner, so only its left edge and height are
        // kept.
        fireLeft = width - fireDefault.getWidth();

        // 60% of the sprite size
        int hOffset = (int) (spriteWidth * 0.6);
        int vOffset = (int) (spriteHeight * 0.6);

        // move over borders allowed
        leftBorder = -hOffset;
        rightBorder = width + hOffset;
        topBorder = -vOffset;
        bottomBorder = height - spriteHeight2;

        // gun rebound after shot
        rebound = (int) (height * REBOUND_COEF);

        randomOffsetSize = (int) (height * RAN_OFFSET_COEF);

        heartBeat = new HeartBeat(sMap.get("static_beat"),
                sMap.get("dynamic_beat"),
                sMap.get("watch"), manager);

        // Offsets centre the flash on the shot sprite, because the flash lasts 200 ms and the shot
        // sprite 300 ms, so the flash only ever shows over it.
        if (bm != null) {

            xFlashOffset = spriteWidthShot / 2 - bm.getWidth() / 2;
            yFlashOffset = spriteHeightShot / 2 - bm.getHeight() / 2;

            flash = bm;

        }
    }

    /**
     * Runs before anything is painted, so the current frame already shows each state that has just
     * expired.
     */
    private void updateState(long nowTime) {

        // Releases the button on time even while the finger stays down; touch also releases it on
        // up.
        if ((fireState == 1)
                && (nowTime - pointButton) > GUN_READY) {

            fireState = 0;

        }

        // Swaps back to the default sprite and shifts left and top by half the size difference,
        // undoing fireDown's shift so the centre stays put; a shot sprite 20 px wider moved left
        // by -10 and now moves it by +10.
        if ((gunState == 1)
                && (nowTime - pointShot) > GUN_RESET_TIMEOUT) {

            gunState = 0;

            left += (spriteWidthShot - spriteWidth) / 2;
            top += (spriteHeightShot - spriteHeight) / 2;
            right = left + spriteWidth;
            bottom = top + spriteHeight;

        }

        // Reload ends and the heartbeat resumes.
        if (!gunReady
                && (nowTime - pointShot) > GUN_READY) {

            gunReady = true;
            heartBeat.onHold = false;

        }

        if (showFlash
                && (nowTime - fPoint) > FLASH_TIMEOUT) {

            showFlash = false;

        }

    }

    /**
     * The mask blacks out the screen outside the sprite bounds in four rectangles, skipping each
     * side where the sprite reaches or passes that edge.
     */
    private void drawGun(Canvas CANVAS) {

        // строим тонер-маску
        if (!noBlack) {

            // слева
            if (left > 0) {

                CANVAS.drawRect(0, 0, left, height, rPaint);

            }

            // сверху
            if (top > 0) {

                CANVAS.drawRect(left, 0, width, top, rPaint);

            }

            // справа
            if (right < width) {

                CANVAS.drawRect(right, top, width, height, rPaint);

            }

            // снизу
            if (bottom < height) {

                CANVAS.drawRect(left, bottom, right, height, rPaint);

            }

        }

        // винтовка
        if (gunState == 0) {

            CANVAS.drawBitmap(gunDefault, left, top, null);

        } else {

            CANVAS.drawBitmap(gunShot, left, top, null);

        }

    }

    private void drawFire(Canvas CANVAS) {

        if (fireState == 0) {

            CANVAS.drawBitmap(fireDefault,
                    fireLeft, height - fireHeight, null);

        } else {

            CANVAS.drawBitmap(firePressed,
                    fireLeft, height - fireHeight, null);

        }

    }

    /**
     * The text moves with the sprite, its offset taken from whichever sprite gunState shows.
     */
    private void drawWindIndicator(Canvas CANVAS) {

        CANVAS.drawText(windText,
                left + (gunState == 0 ? textLeftOffset : textLeftOffsetShot),
                top + (gunState == 0 ? textTopOffset : textTopOffsetShot), iPaint);

    }

    /**
     * One timestamp serves the whole frame. The flash is painted before the gun, so the gun sprite
     * covers it, and the fire button, heartbeat and bonus buttons are painted last, on top.
     */
    public void draw(Canvas CANVAS) {

        long nowTime = System.currentTimeMillis();

        updateState(nowTime);

        // when pointer enabled in preferences
        if (pointerEnabled) updatePoint(nowTime);

        if (flash != null) drawFlash(CANVAS);

        drawGun(CANVAS);
        if (SHOW_WIND) drawWindIndicator(CANVAS);

        drawFire(CANVAS);

        heartBeat.draw(CANVAS);

        drawBonusButton(CANVAS);

    }

    private void drawFlash(Canvas CANVAS) {

        if (showFlash) CANVAS.drawBitmap(flash,
                left + xFlashOffset,
                top + yFlashOffset, null);

    }

    private void drawBonusButton(Canvas CANVAS) {

        bRate.draw(CANVAS);
        bAdd.draw(CANVAS);
        bSnip.draw(CANVAS);

    }

    /**
     * Throttled to once per UPD_POINT_TIMEOUT; with height 1080, centre y 540 and DIST_COEF 0.1,
     * vPoint = 540 + 54 = 594.
     */
    private void updatePoint(long nowTime) {

        if ((nowTime - pPoint) >= UPD_POINT_TIMEOUT) {

            pPoint = nowTime;

            int y = top + spriteHeight2;
            vPoint = y + (int) ((height - y) * DIST_COEF);
            hPoint = left + spriteWidth2;

        }

    }

    /**
     * Releases every bitmap and child object, each null-checked and nulled so repeat calls do
     * nothing; draw and onTouch must not run afterwards, since they dereference these fields.
     */
    public void clear() {

        if (heartBeat != null) {

            heartBeat.clear();
            heartBeat = null;

        }

        if (manager != null) {

            manager.clear();
            manager = null;

        }

        if (gunDefault != null) {

            gunDefault.recycle();
            gunDefault = null;

        }

        if (gunShot != null) {

            gunShot.recycle();
            gunShot = null;

        }

        if (fireDefault != null) {

            fireDefault.recycle();
            fireDefault = null;

        }

        if (firePressed != null) {

            firePressed.recycle();
            firePressed = null;

        }

        if (bRate != null) {

            bRate.clear();
            bRate = null;

        }

        if (bAdd != null) {

            bAdd.clear();
            bAdd = null;

        }

        if (bSnip != null) {

            bSnip.clear();
            bSnip = null;

        }

        if (flash != null) {

            flash.recycle();
            flash = null;

        }

    }

    /**
     * No right or bottom bound is needed, since the button sits in the corner and any point right
     * of and below its top-left lies on it.
     */
    private boolean inZoneFire(float x, float y) {

        return (x >= fireLeft && y >= (height - fireHeight));

    }

    /**
     * Inclusive test against the bounds of the sprite now shown.
     */
    private boolean inZoneGun(float x, float y) {

        return (x >= left && x <= right
                && y >= top && y <= bottom);

    }

    public BonusButton bRate;
    public BonusButton bAdd;
    public BonusButton bSnip;

    /**
     * With no bullets nothing changes, not even the button; otherwise the button lights up, and a
     * shot happens only while gunReady.
     */
    public void fireDown(int id) {

        // закончились патроны
        if (bullets == 0) return;

        fireState = 1;
        pointButton = System.currentTimeMillis();

        if (gunReady) {

            // выстрел звук
            if (manager != null) manager.playSound(fireSound);

            // выстрел вибротреск
            if (vibrator != null) vibrator.vibrate(VIBRATE_TIMEOUT);

            // -1 патрон
            bullets--;
            newHit = true;

            // The hit starts at the sprite centre.
            hitX = left + spriteWidth2;
            hitY = top + spriteHeight2;

            // offset caused by the heart beat
            int limit = (int) ((height - hitY) * HEART_BEAT_COEF);
            int pRan = limit > 0 ? random.nextInt(limit) : 0;
            int pN = random.nextInt(2);

            int limit2 = limit / 2;
            int pRan2 = limit2 > 0 ? random.nextInt(limit2) : 0;

            if (heartBeat.x != 0) {

                hitX += (limit - pRan2) * heartBeat.x;
                hitY += (pN == 1 ? -1 : 1) * pRan;

            } else if (heartBeat.y != 0) {

                hitY += (limit - pRan2) * heartBeat.y;
                hitX += (pN == 1 ? -1 : 1) * pRan;

            }

            // повышаем темп сердечного пульса
            heartBeat.rateInc();

            // position offset with distance
            int dOffset = (int) ((height - hitY) * DIST_COEF);
            hitY += (DIST_OFFSET_OFF ? 0 : dOffset);

            // Final spread: each axis moves by 0 to randomOffsetSize - 1 in a random direction.
            int ranX = randomOffsetSize > 0 ? random.nextInt(randomOffsetSize) : 0;
            int ranY = randomOffsetSize > 0 ? random.nextInt(randomOffsetSize) : 0;
            int nX = random.nextInt(2);
            int nY = random.nextInt(2);

            hitX += (nX == 1 ? -1 : 1) * ranX;
            hitY += (nY == 1 ? -1 : 1) * ranY;

            /**
             * STATE CHANGING
             */
            gunState = 1;
            // Shot and flash share the press timestamp, so the reset, reload and flash timers
            // start together.
            pointShot = pointButton;

            // The kick is clamped at topBorder.
            if ((top - rebound) > topBorder) {

                top -= rebound;

            } else {

                top = topBorder;

            }

            // Switches the bounds to the shot sprite, shifting by half the size difference so its
            // centre matches the default sprite's.
            left -= (spriteWidthShot - spriteWidth) / 2;
            top -= (spriteHeightShot - spriteHeight) / 2;
            right = left + spriteWidthShot;
            bottom = top + spriteHeightShot;

            // Freezes the heartbeat marker until updateState ends the reload.
            gunReady = false;
            heartBeat.onHold = true;

            showFlash = true;
            fPoint = pointButton;
        }
    }

    /**
     * Handles one pointer. On a down, the fire zone wins over the sprite zone, and the bonus
     * buttons are checked for every down wherever it lands.
     */
    private void touch(float x, float y, int action, int id) {

        switch (action) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {

                if (inZoneFire(x, y)) {

                    fireId = id;
                    fireDown(id);

                } else if (inZoneGun(x, y)) {

                    gunId = id;
                    corrX = (int) (x - left);
                    corrY = (int) (y - top);

                }

                // bonus buttons check
                if (!bRate.disabled) {

                    // A pressed rate button is used once: it disables itself and sets the
                    // heartbeat to 1500 ms beats.
                    bRate.touch(x, y);

                    if (bRate.pressed) {

                        bRate.disabled = true;
                        heartBeat.slowDown();

                    }

                }

                if (!bAdd.disabled) {

                    bAdd.touch(x, y);

                    if (bAdd.pressed) {

                        // bAdd stays enabled until its counter reads 0; each press adds two
                        // bullets.
                        if (bAdd.counter == 0) {

                            bAdd.disabled = true;

                        }

                        bullets += 2;

                    }

                }

                if (!bSnip.disabled) {

                    bSnip.touch(x, y);

                    if (bSnip.pressed) {

                        bSnip.disabled = true;

                    }

                }

                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_UP: {

                // Up, cancel or outside on the fire pointer releases the button; on the drag
                // pointer it only ends the drag.
                if (id == fireId) {

                    fireId = INVALID_POINTER_ID;
                    fireState = 0;

                } else if (id == gunId) {

                    gunId = INVALID_POINTER_ID;

                }

                break;

            }

            case MotionEvent.ACTION_MOVE: {

                if (id == fireId) {

                    // Sliding the fire finger off the button releases it.
                    if (!inZoneFire(x, y)) {

                        fireId = INVALID_POINTER_ID;
                        fireState = 0;

                    }

                    break;

                } else if (id == gunId) {

                    // The sprite follows only while the finger is inside its bounds, so a swipe
                    // that outruns the sprite stops the drag until the finger is back over it.
                    // Horizontal limits use the default width even while the shot sprite shows;
                    // with sprite width 800, leftBorder is -480, so newLeft -500 gives left -480.
                    if (inZoneGun(x, y)) {

                        int newTop = (int) (y - corrY);
                        int newLeft = (int) (x - corrX);
                        int newRight = newLeft + spriteWidth;

                        if (newLeft < leftBorder) {

                            left = leftBorder;

                        } else if (newRight > rightBorder) {

                            left = rightBorder - spriteWidth;

                        } else {

                            left = newLeft;

                        }

                        if (newTop < topBorder) {

                            top = topBorder;

                        } else if (newTop > bottomBorder) {

                            top = bottomBorder;

                        } else {

                            top = newTop;

                        }

                        // Right and bottom follow the sprite now shown.
                        right = left + (gunState == 0 ? spriteWidth : spriteWidthShot);
                        bottom = top + (gunState == 0 ? spriteHeight : spriteHeightShot);

                    }
                }

                break;

            }
        }

    }

    public void onTouch(MotionEvent EVENT) {

        // количество касаний
        int pointersCount = EVENT.getPointerCount();
        int action = EVENT.getAction();

        if (pointersCount > 1) {

            int xAction = action & MotionEvent.ACTION_MASK;
            // The action bits give the pointer's index, whose id goes to the main touch call; every
            // other pointer is then replayed as a move, or as a down if it holds fire so a held
            // button can shoot again.
            int xId = EVENT.getPointerId((action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT);

            // When findPointerIndex returns -1, the main call is skipped and every pointer goes
            // through the loop.
            int xIndex = EVENT.findPointerIndex(xId);

            int i;
            int x_action;
            int x_id;

            if (xIndex != -1) touch(
                    EVENT.getX(xIndex),
                    EVENT.getY(xIndex),
                    xAction,
                    xId);

            for (i = 0; i < pointersCount; i++) {

                if (i == xIndex) {

                    continue;

                }

                x_id = EVENT.getPointerId(i);
                // Each replayed down calls fireDown, which still shoots only while gunReady and
                // bullets remain.
                x_action = x_id == fireId ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;

                touch(EVENT.getX(i), EVENT.getY(i), x_action, x_id);

            }

        } else {

            // A single touch uses the id of the one pointer left, which need not be 0.
            touch(EVENT.getX(), EVENT.getY(), action, EVENT.getPointerId(0));

        }

    }

}
