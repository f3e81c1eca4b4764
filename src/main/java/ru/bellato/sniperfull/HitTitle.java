/*
 * Shows a floating text label that rises by speed pixels every FRAME_TIMEOUT ms and, after
 * TOTAL_FRAMES steps, sets remove and stops drawing. The text is painted twice, a white outline
 * under a black fill, so it reads on any background.
 */
package ru.bellato.sniperfull;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class HitTitle {

    private int x;
    private int y;
    private int speed;
    private int frame;

    public boolean remove;

    private long point;
    private String text;

    // 25 frames used for show hit title
    public static final int TOTAL_FRAMES = 25;
    public static final long FRAME_TIMEOUT = 30;
    public static final float SPEED_COEF = 0.010f;
    public static final float TEXT_COEF  = 0.060f;

    private Paint fPaint;
    private Paint bPaint;

    public HitTitle(int X, int Y, int h, Typeface font, String t) {

        x  = X;
        y  = Y;
        text = t;

        fPaint = new Paint();
        fPaint.setAntiAlias(true);
        fPaint.setStyle(Paint.Style.FILL);
        fPaint.setTextAlign(Paint.Align.CENTER);
        fPaint.setColor(Color.BLACK);
        fPaint.setTypeface(font);
        fPaint.setTextSize(h * TEXT_COEF);

        bPaint = new Paint();
        bPaint.setAntiAlias(true);
        bPaint.setStyle(Paint.Style.STROKE);
        bPaint.setTextAlign(Paint.Align.CENTER);
        bPaint.setColor(Color.WHITE);
        bPaint.setTypeface(font);
        bPaint.setStrokeWidth(3);
        bPaint.setTextSize(h * TEXT_COEF);

        // For h 1080 the step is 10 px, about 250 px over 25 steps taking roughly 750 ms.
        speed = (int) (h * SPEED_COEF);

    }

    private void updateFrame() {

        long nowTime = System.currentTimeMillis();

        // point starts at 0, so the first draw steps at once.
        if ((nowTime - point) >= FRAME_TIMEOUT) {

            point = nowTime;
            y -= speed;
            frame++;

            if (frame == TOTAL_FRAMES) remove = true;

        }

    }

    public void draw(Canvas CANVAS) {

        if (!remove) {

            updateFrame();

            // The outline goes first so the fill covers its inner half.
            CANVAS.drawText(text, x, y, bPaint);
            CANVAS.drawText(text, x, y, fPaint);

        }

    }
}
