/*
 * Moves a map marker to a new position and turns it to a new rotation. Two object animators run
 * side by side on the same marker, each for three seconds. The position path comes from the passed
 * interpolator, and the rotation path is built here so that it takes the shorter turn.
 */
package com.quasatia.stopsnearme.animation.marker;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.util.Property;

import com.quasatia.stopsnearme.animation.Interpolator;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MarkerAnimator {

  public static void animateMarker(final Marker marker, final LatLng point, final Interpolator interpolator, Float angle) {

    //Animate position change
    TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {

      //Method is used to interpolate the marker animation.
      @Override
      public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
        // Passes each frame's fraction and the two end positions to the supplied interpolator, so
        // the interpolator decides the path the marker follows.
        return interpolator.interpolate(fraction,startValue,endValue);
      }
    };

    Property<Marker,LatLng> property = Property.of(Marker.class, LatLng.class, "position");
    // Only the end value is given, so the animator reads the start value from the marker's current
    // position through the named property.
    ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, point);
    animator.setDuration(3000);
    animator.start();

    //Animate marker rotation
    TypeEvaluator<Float> typeRotationEvaluator = new TypeEvaluator<Float>() {
      @Override
      public Float evaluate(float fraction, Float startValue, Float endValue) {
        // Turns the short way round, so going from 350 to 10 degrees turns 20 degrees.
        float diff = endValue - startValue;
        if (diff > 180) diff -= 360;
        if (diff < -180) diff += 360;
        // The result is not wrapped into 0..360, so going from 350 to 10 at fraction 0.5 gives
        // 360.
        return startValue + (diff * fraction);
      }
    };

    Property<Marker,Float> rotationProperty = Property.of(Marker.class, Float.class, "rotation");
    ObjectAnimator rotationAnimator = ObjectAnimator.ofObject(marker, rotationProperty, typeRotationEvaluator, angle);
    rotationAnimator.setDuration(3000);
    rotationAnimator.start();
  }
}
