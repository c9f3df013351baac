/*
 * Starts moving a map marker to a target by posting one MarkerAnimationTask with the start time,
 * an ease-in-out interpolator, both positions and its Handler.
 */
package app.device;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.actions.ActivityAction;
import app.animation.MarkerAnimationTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public abstract class MarkerAnimator {

    public static void animateMarkerTo(Marker marker, final LatLng finalPosition) {
        final ActivityAction proj = new ActivityAction(23);
        LatLng startPosition = marker.getPosition();
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        handler.post(new MarkerAnimationTask(start, interpolator, marker, proj, startPosition, finalPosition, handler));
    }
}
