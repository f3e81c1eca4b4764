/*
 * Draws a bitmap centred on a given point and can recycle that bitmap to free it.
 */
package ru.bellato.sniperfull;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Point {

  // мишень  
  private Bitmap background;
  // координаты
  private int x;
  private int y;
 
  public Point(int x, int y, Bitmap background) {
    // For example, a 40x20 bitmap given (100, 50) is drawn from (80, 40).
    this.x = x - background.getWidth() / 2;
    this.y = y - background.getHeight() / 2;
    this.background = background;
  }
 
  public void draw(Canvas canvas) {
    canvas.drawBitmap(background, x, y, null);
  }
  
  public void clear() {
    if (background != null) {
      background.recycle();
      background = null;
    }
  }
  
}
