/*
 * Lets a single child view be dragged, flung and pinch-zoomed inside a frame. Touches go to a
 * gesture detector for drags and flings and to a scale detector for pinches. Both work on shared
 * scale and offset fields and write them to the child's scale and translation. Drags may run past
 * the edges by an overscroll margin. snapToBounds later animates the child back inside the edges,
 * or centers it on any axis where it is smaller than the frame.
 */
package com.quasatia.stopsnearme.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class ZoomView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

  private ScaleGestureDetector scaleDetector;
  private GestureDetectorCompat gestureDetector;
  private float scale = 1f;
  private float minScale = 0.35f;
  private float maxScale = 1.5f;
  View content;
  private boolean scaling = false;
  private float offsetX = 0;
  private float offsetY = 0;
  /**
   * Extra travel allowed past the edges during a drag or fling, given in dp; initViews converts it
   * to pixels.
   */
  private float overscroll = 50;
  /**
   * Set by a fling or a snap and cleared by a drag; onTouchEvent skips its own delayed snap while
   * this is set.
   */
  private boolean snapping = false;
  private Scroller scroller;

  GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

      snapping = false;

      if (scaling) return false;

      offsetX -= distanceX;
      offsetY -= distanceY;

      content = getChildAt(0);

      // Half of how much wider the scaled child is than the frame, which is the largest centered
      // offset that still covers the edges. Example: a 1000 px child at scale 0.5 in a 400 px
      // frame gives 50; with 100 px overscroll the offset stays in -150..150.
      float widthDiff = ((content.getWidth() * scale) - getWidth()) / 2;
      float maxAllowedX = widthDiff + overscroll;
      float minAllowedX = -widthDiff - overscroll;
      // When the child is no wider than the frame, no horizontal limit is applied here;
      // snapToBounds centers it afterwards.
      if (widthDiff > 0) {

        if (offsetX > maxAllowedX) {
          offsetX = maxAllowedX;
        }
        if (offsetX < minAllowedX) {
          offsetX = minAllowedX;
        }
      }


      float heightDiff = ((content.getHeight() * scale) - getHeight()) / 2;
      float maxAllowedY = heightDiff + overscroll;
      float minAllowedY = -heightDiff - overscroll;
      if (heightDiff > 0) {
        if (offsetY > maxAllowedY) {
          offsetY = maxAllowedY;
        }
        if (offsetY < minAllowedY) {
          offsetY = minAllowedY;
        }
      }

      content.setTranslationX(offsetX);
      content.setTranslationY(offsetY);

      return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      snapping = true;
      float widthDiff = ((content.getWidth() * scale) - getWidth()) / 2;
      float maxAllowedX = widthDiff + overscroll;
      float heightDiff = ((content.getHeight() * scale) - getHeight()) / 2;
      float maxAllowedY = heightDiff + overscroll;

      // The scroller computes the decelerating path from a third of the fling speed, within the
      // same overscroll limits as a drag.
      scroller.fling((int)offsetX, (int)offsetY, (int)velocityX / 3, (int)velocityY / 3, (int)-maxAllowedX, (int)maxAllowedX, (int)-maxAllowedY, (int)maxAllowedY);

      // This 0..1 animator only serves as a frame clock that polls the scroller for its position,
      // and it cancels itself once the scroller finishes.
      final ValueAnimator flingAnimator = ValueAnimator.ofFloat(0, 1);
      flingAnimator.setDuration(scroller.getDuration());
      flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            offsetX = scroller.getCurrX();
            offsetY = scroller.getCurrY();
            content.setTranslationX(offsetX);
            content.setTranslationY(offsetY);
          } else {
            flingAnimator.cancel();
          }
        }
      });
      flingAnimator.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
          // Also runs after the cancel above, because cancelling a running animator reports its
          // end, so every fling finishes with a snap.
          snapToBounds();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      });
      flingAnimator.start();

      return true;
    }
  };

  public ZoomView(Context context) {
    super(context);
    initViews();
  }

  public ZoomView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews(){

    gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
    scaleDetector = new ScaleGestureDetector(getContext(), this);

    overscroll *= getContext().getResources().getDisplayMetrics().density;
    content = getChildAt(0);
    scroller = new Scroller(getContext());
  }

  private void snapToBounds(){
    snapping = true;
    content = getChildAt(0);

    // Uses the same limits as a drag but without overscroll; an axis where the child is smaller
    // than the frame is centered at offset zero.
    float widthDiff = ((content.getWidth() * scale) - getWidth()) / 2;
    float maxAllowedX = widthDiff;
    float minAllowedX = -widthDiff;
    if (widthDiff < 0){
      offsetX = 0;
    } else {
      if (offsetX > maxAllowedX) {
        offsetX = maxAllowedX;
      }
      if (offsetX < minAllowedX) {
        offsetX = minAllowedX;
      }
    }

    float heightDiff = ((content.getHeight() * scale) - getHeight()) / 2;
    float maxAllowedY = heightDiff;
    float minAllowedY = -heightDiff;
    if (heightDiff < 0){
      offsetY = 0;
    } else {
      if (offsetY > maxAllowedY) {
        offsetY = maxAllowedY;
      }
      if (offsetY < minAllowedY) {
        offsetY = minAllowedY;
      }
    }

    content.animate()
            .translationX(offsetX)
            .translationY(offsetY);
  }

  private void resetScale(){
    content = getChildAt(0);
    if (content == null) return;
    // Each new size restarts from the smallest scale; the offsets are left unchanged.
    scale = minScale;

    content.setScaleX(scale);
    content.setScaleY(scale);
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {

    content = getChildAt(0);

    scale *= detector.getScaleFactor();
    // Truncates to two decimals, so 1.237 becomes 1.23.
    scale = (int)(scale * 100) / 100f;
    // During a pinch the scale may go 0.1 past each limit, to 0.25..1.6; onScaleEnd animates it
    // back into 0.35..1.5.
    scale = scale < minScale - 0.1f ? minScale - 0.1f : scale;
    scale = scale > maxScale + 0.1f ? maxScale + 0.1f : scale;

    content.setScaleX(scale);
    content.setScaleY(scale);

    return true;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    scaling = true;
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {

    scale *= detector.getScaleFactor();
    scale = (int)(scale * 100) / 100f;

    if (scale < minScale){
      scale = minScale;
      content.animate()
              .scaleX(scale)
              .scaleY(scale);
    } else if (scale > maxScale){
      scale = maxScale;
      content.animate()
              .scaleX(scale)
              .scaleY(scale);
    }
    scaling = false;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    if (w == 0) return;

    resetScale();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    gestureDetector.onTouchEvent(event);
    scaleDetector.onTouchEvent(event);
    // The gesture detector has already run the fling callback for this lift, so a fling sets
    // snapping before the posted check runs.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!snapping) {
            snapToBounds();
          }
        }
      }, 10);
    }

    return true;
  }

  /**
   * Removes the previously set child before adding the new one, because the gesture code reads
   * child 0 as the content.
   */
  public void setView (View view){
    if (content != null){
      removeView(content);
    }
    content = view;
    addView(view);
  }
}
