/*
 * Floating button that runs a two-way animation on touch. First it slides movingView to endPoint,
 * hides itself while circleView grows, and places a temporary button showing changeToText in
 * rootLayout. A second touch, or a click on that temporary button, fades it out, restores this
 * button, shrinks circleView and slides movingView back. The expanded flag picks the direction,
 * and ZMaterialButtonListener hears each stage. Callers must set endPoint, movingView, circleView
 * and rootLayout before the first touch; with no endPoint, a touch in the collapsed state does
 * nothing.
 */
package com.quasatia.stopsnearme.buttons;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.quasatia.stopsnearme.animation.DpConverter;

public class ZMaterialButton extends FontFloatingActionButton implements View.OnTouchListener{

    private boolean activeStatus;
    public ViewGroup rootLayout;
    public ViewGroup movingView;
    public View circleView;
    public Point endPoint;
    String originalText, changeToText;
    public ZMaterialButtonListener listener;

    /**
     * Converted to pixels and used as circleView's scale factor, not as a size: at density 3 it
     * scales the circle by 39.
     */
    int expandedSizeDp = 13;

    FontFloatingActionButton tempIcon;

    /**
     * True from the end of the expand animation until returnToStart; onTouch reads it to choose
     * the direction.
     */
    boolean expanded = false;

    public ZMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouch(attrs);

    }

    private void moveToEndPoint() {
        Log.d("Button", "move");
        if(endPoint == null){
            return;
        }
        if (listener != null) {
            listener.onMoveStart();
        }

        Log.i("zButton", "animate");
        Log.d("zButton", "moving to end point "+endPoint);
        // Translation is relative to movingView's laid-out position, so endPoint acts as an
        // offset, which returnToStart undoes by animating back to 0.
        final ViewPropertyAnimator moveAnimator = movingView.animate();

        moveAnimator.translationX(endPoint.x).translationY(endPoint.y)
                .setDuration(200).setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // Listeners are cleared on end and cancel because a view's
                        // ViewPropertyAnimator is shared between calls. Left attached, this one
                        // would call expand again when returnToStart animates movingView.
                        moveAnimator.setListener(null);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        moveAnimator.setListener(null);
                        Log.d("Button", "button move anim ended");
                        expand();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
    }

    private void setupTouch(AttributeSet attrs) {
        // Runs the base initView with the attributes, so label now refers to the TextView created
        // in this call, and routes that label's touches to onTouch.
        super.initView(getContext(), attrs);
        label.setOnTouchListener(this);
        setActiveStatus(false);
    }

    private void expand() {
        Log.d("Button", "expand");

        // The button shrinks out of sight while circleView grows after a 50 ms delay; the
        // temporary button later stands in for it.
        animate().scaleX(0).scaleY(0).setDuration(200).setInterpolator(new DecelerateInterpolator());
        final ViewPropertyAnimator zoomAnimator = circleView.animate().scaleX(DpConverter.dpToPx(getContext(), expandedSizeDp)).scaleY(DpConverter.dpToPx(getContext(), expandedSizeDp)).setStartDelay(50).setDuration(200).setInterpolator(new DecelerateInterpolator());
        zoomAnimator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                zoomAnimator.setListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.d("Button", "zoom button zoom anim ended");
                zoomAnimator.setListener(null);

                if(rootLayout != null && listener != null){
                    listener.onExpand();
                }
                // The temporary button copies this button's size and movingView's current X and Y,
                // starts at scale 0 and scales in. It stays in rootLayout until reduce removes it.
                tempIcon = new FontFloatingActionButton(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(), getHeight());
                tempIcon.setLayoutParams(params);
                tempIcon.label.setText(changeToText);
                tempIcon.setX(movingView.getX());
                tempIcon.setY(movingView.getY());
                tempIcon.setScaleX(0);
                tempIcon.setScaleY(0);
                rootLayout.addView(tempIcon);

                tempIcon.label.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("Button", "temporary Icon click");
                        reduce();
                    }
                });

                tempIcon.animate().scaleX(1).scaleY(1).setInterpolator(new DecelerateInterpolator());
                expanded = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void reduce() {
        Log.d("Button", "reduce");

        rootLayout.setBackgroundColor(Color.TRANSPARENT);

        if(listener!=null){
            listener.onReduce();
        }

        // Three animations start together. The temporary button fades over 150 ms and is removed
        // at the end, this button scales back to 1 over 200 ms, and circleView shrinks over 300
        // ms; only that last one triggers returnToStart.
        final ViewPropertyAnimator alphaAnimator = tempIcon.animate();
        alphaAnimator.alpha(0).setStartDelay(0).setDuration(150).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                alphaAnimator.setListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.d("Button", "temp icon scale 0 anim ended");
                alphaAnimator.setListener(null);
                rootLayout.removeView(tempIcon);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animate().scaleX(1).scaleY(1).setDuration(200).setStartDelay(0).setInterpolator(new LinearInterpolator());

        final ViewPropertyAnimator scaleAnimator = circleView.animate();
        scaleAnimator.scaleX(0).scaleY(0).setDuration(300).setStartDelay(0).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                scaleAnimator.setListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.d("Button", "zoom button scale 1 anim ended");
                scaleAnimator.setListener(null);
                returnToStart();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });


    }

    private void returnToStart() {
        Log.d("Button", "return");

        // The overshoot interpolator makes movingView pass its origin before settling. expanded
        // resets as the slide starts, not when it ends.
        movingView.animate().translationX(0).translationY(0).setDuration(300).setStartDelay(0)
                .setInterpolator(new OvershootInterpolator());
        expanded = false;

        if(listener!=null){
            listener.onReturn();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d("Button", "on touch");

        // Only ACTION_DOWN changes state. The event is also passed to this button's own
        // onTouchEvent, and returning false lets the label handle it too.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            Log.d("Button", "on touch down expaned "+expanded);
            if(expanded){
                reduce();
            }else{
                moveToEndPoint();
            }
        }
        super.onTouchEvent(event);
        return false;
    }

    public void setActiveStatus(boolean activeStatus) {
        this.activeStatus = activeStatus;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public void setChangeToText(String changeToText) {
        this.changeToText = changeToText;
    }

    public void setEndPoint(Point p) {
        this.endPoint = p;
    }

}
