/*
 * Moves a view around a circle centered on the view's own middle, one frame step at a time. Each
 * frame finds the point on the circle for the current time. Only the shift from the previous
 * frame's point is applied as the translation.
 */
package com.quasatia.stopsnearme.views.circular_motion;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class RotationAnimation extends Animation {

  private View target;
  private float startAngle;
  private float pivotX;
  private float pivotY;
  private float radius;
  private float lastX;
  private float lastY;
  private float deltaX;
  private float deltaY;

  public RotationAnimation(View target, float radius, float startAngle) {
    this.target = target;
    this.radius = radius;
    this.startAngle = startAngle;
  }

  @Override protected void applyTransformation(float interpolatedTime, Transformation transformation) {
    if (interpolatedTime == 0) {
      transformation.getMatrix().setTranslate(deltaX, deltaY);
      return;
    }

    // Example: at time 0.25 with a start angle of 90, the angle is 180 degrees, which gives x =
    // pivotX - radius and y = pivotY.
    float angle = (float) Math.toRadians((360 * interpolatedTime) % 360 + startAngle);
    float x = (float) (pivotX + radius * Math.cos(angle));
    float y = (float) (pivotY + radius * Math.sin(angle));
    deltaX = x - lastX;
    deltaY = y - lastY;
    lastX = x;
    lastY = y;

    transformation.getMatrix().setTranslate(deltaX, deltaY);
  }

  @Override public void initialize(int width, int height, int parentWidth, int parentHeight) {
    // The center comes from the target's layout position, and the previous point starts at that
    // center.
    pivotX = width / 2 + target.getLeft();
    pivotY = height / 2 + target.getTop();
    lastX = pivotX;
    lastY = pivotY;
  }

  @Override public boolean willChangeBounds() {
    return true;
  }
}
