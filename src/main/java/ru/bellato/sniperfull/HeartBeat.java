/*
 * Animates a heartbeat indicator: a marker sprite steps through PATTERN offsets inside a watch
 * sprite drawn at the canvas origin, waits beatTimeout ms on {0,0} and plays the beat sound each
 * time it lands there. Every other offset lasts FRAME_TIMEOUT ms. Gun reads x and y to sway shots,
 * sets onHold to freeze the animation, calls rateInc after a shot and slowDown for a bonus, while
 * rateDec eases the wait back up over time.
 */
package ru.bellato.sniperfull;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class HeartBeat {

    private Bitmap staticSprite;
    private Bitmap dynamicSprite;
    private Bitmap watchSprite;
    private SoundManager manager;

    // coefficient give shift from origin point
    public static final float SHIFT_H_COEF = 0.20f;
    /**
     * Marker step per unit of x or y, as a fraction of watch size; a 200 px wide watch gives 40
     * px.
     */
    public static final float SHIFT_V_COEF = 0.12f;
    // staticSprite offset from
    // top watchSprite edge relative to his height
    public static final float OFFSET_COEF = 0.24f;

    private int stTop, stLeft;

    private int shift_h;
    private int shift_v;

    private int zeroPointTop;
    private int zeroPointLeft;

    private int item;
    /**
     * Current marker offset, each in -1..1; both start at 0 with zero timestamps, so the first
     * update steps at once to PATTERN[1].
     */
    public int x;
    public int y;

    private int beatTimeout;

    private long bPoint;
    private long fPoint;
    private long rPoint;

    // 0.1s for animation
    public static final long FRAME_TIMEOUT = 100;

    // 2s for rate timeout decrease
    public static final long RATE_DEC_TIMEOUT = 2000;

    public boolean onHold;

    // beat marker shifts, a beat is played on {0, 0}
    public static final int[][] PATTERN = {
        {0, -1}, {0, 1}, {-1, 0}, {1, 0}, {0, 0}
    };

    public HeartBeat(Bitmap stSprite,
                     Bitmap dySprite,
                     Bitmap wSprite,
                     SoundManager m) {

        staticSprite = stSprite;
        dynamicSprite = dySprite;
        watchSprite = wSprite;

        manager = m;

        // sprite sizes & canvas for beat
        int watchSpriteWidth = watchSprite.getWidth();
        int watchSpriteHeight = watchSprite.getHeight();
        int stSpriteWidth = staticSprite.getWidth();
        int stSpriteHeight = staticSprite.getHeight();

        stTop = (int) (watchSpriteHeight * OFFSET_COEF);
        stLeft = (watchSpriteWidth / 2) - (stSpriteWidth / 2);

        shift_h = (int) (watchSpriteWidth * SHIFT_H_COEF);
        shift_v = (int) (watchSpriteHeight * SHIFT_V_COEF);

        zeroPointLeft = (watchSpriteWidth / 2) - (dynamicSprite.getWidth() / 2);
        // The zero point centres the marker on the static sprite.
        zeroPointTop = stTop + (stSpriteHeight / 2) - (dynamicSprite.getHeight() / 2);

        // 0.5s between beats
        beatTimeout = 500;

    }

    public void clear() {

        if (staticSprite != null) {

            staticSprite.recycle();
            staticSprite = null;

        }

        if (dynamicSprite != null) {

            dynamicSprite.recycle();
            dynamicSprite = null;

        }

        if (watchSprite != null) {

            watchSprite.recycle();
            watchSprite = null;

        }

    }

    /**
     * rateDec only raises waits below 500, so this 1500 ms wait stays until rateInc cuts it to
     * 100.
     */
    public void slowDown() {

        beatTimeout = 1500;

    }

    public void rateInc() {

        // After a shot beats come every 100 ms; rateDec then adds 100 ms every 2 s until the wait
        // reaches 500.
        if (beatTimeout > 100) beatTimeout = 100;

    }

    private void rateDec(long nowTime) {

        if ((nowTime - rPoint) >= RATE_DEC_TIMEOUT) {

            rPoint = nowTime;

            if (beatTimeout < 500) beatTimeout += 100;

        }

    }

    private void update() {

        long nowTime = System.currentTimeMillis();
        rateDec(nowTime);

        // The wait depends on the offset now shown: beatTimeout at centre, FRAME_TIMEOUT
        // elsewhere.
        if ((x == 0 && y == 0)
                ? (nowTime - bPoint >= beatTimeout)
                : nowTime - fPoint >= FRAME_TIMEOUT) {

            if (item == PATTERN.length - 1) {

                item = 0;

            } else {

                item++;

            }

            x = PATTERN[item][0];
            y = PATTERN[item][1];

            fPoint = nowTime;

            if (x == 0 && y == 0) {

                bPoint = nowTime;
                if (manager != null) manager.playSound(SoundManager.BEAT);

            }
        }
    }

    public void draw(Canvas CANVAS) {

        if (!onHold) update();

        CANVAS.drawBitmap(staticSprite,
                stLeft,
                stTop, null);

        CANVAS.drawBitmap(dynamicSprite,
                zeroPointLeft + shift_h * x,
                zeroPointTop + shift_v * y, null);

        CANVAS.drawBitmap(watchSprite, 0, 0, null);

    }

}
