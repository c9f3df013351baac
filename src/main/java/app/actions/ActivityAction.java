package app.actions;

import com.google.android.gms.maps.model.LatLng;

/**
 * Action picked by kind. Kind 23 moves a map position in a straight line between two points
 * (MarkerAnimator).
 */
public final class ActivityAction {
    public final int kind;

    public ActivityAction(int kind) {
        this.kind = kind;
    }

    /**
     * The point at fraction (0 to 1) of the way from a to b. The longitude takes the short way
     * across the 180th meridian.
     */
    public final LatLng interpolate(float fraction, LatLng a, LatLng b) {
        double lat = (b.latitude - a.latitude) * fraction + a.latitude;
        double lngDelta = b.longitude - a.longitude;
        if (Math.abs(lngDelta) > 180) {
            lngDelta -= Math.signum(lngDelta) * 360;
        }
        double lng = lngDelta * fraction + a.longitude;
        return new LatLng(lat, lng);
    }
}
