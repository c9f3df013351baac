/*
 * Moves a map marker from startPosition to finalPosition over DURATION ms by one Runnable that
 * reposts itself on the same handler, easing each frame's elapsed fraction before placing the
 * marker.
 */
package app.animation;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.actions.ActivityAction;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * One frame of MarkerAnimator: moves the marker along the way from startPosition to finalPosition
 * and posts itself again, about every 16 ms, until DURATION has passed since start.
 */
public final class MarkerAnimationTask implements Runnable {
    public static final float DURATION = 3000f;
    public final long start;
    public final AccelerateDecelerateInterpolator interpolator;
    public final Marker marker;
    public final ActivityAction latLngInterpolator;
    public final LatLng startPosition;
    public final LatLng finalPosition;
    public final Handler handler;

    public MarkerAnimationTask(long start, AccelerateDecelerateInterpolator interpolator, Marker marker, ActivityAction latLngInterpolator, LatLng startPosition, LatLng finalPosition, Handler handler) {
        this.start = start;
        this.interpolator = interpolator;
        this.marker = marker;
        this.latLngInterpolator = latLngInterpolator;
        this.startPosition = startPosition;
        this.finalPosition = finalPosition;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Elapsed uptime over DURATION, capped at 1: 1500 ms after start gives 0.5 and 4000 ms
        // gives 1, so a late frame never carries the marker past finalPosition.
        float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / DURATION);
        float v = interpolator.getInterpolation(t);
        marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));
        // Only a fraction below 1 schedules another frame; the frame that reaches 1 eases to 1 and
        // leaves the marker on finalPosition, which ends the loop.
        if (t < 1f) {
            handler.postDelayed(this, 16);
        }
    }
}
