// Stand-in for android-maps-utils' internal SphericalUtil helpers (library internal, minified H2.j7): angular distance and interpolation.
package H2;

import com.google.android.gms.maps.model.LatLng;

public final class j7 {
    /** Angle in radians between two points on the sphere (haversine). */
    public static double a(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat1 - lat2;
        double dLng = Math.toRadians(from.longitude) - Math.toRadians(to.longitude);
        double h = Math.sin(dLat * 0.5d) * Math.sin(dLat * 0.5d) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng * 0.5d) * Math.sin(dLng * 0.5d);
        return 2.0d * Math.asin(Math.sqrt(h));
    }

    /** The point at fraction t of the way from a to b. */
    public static LatLng b(LatLng from, LatLng to, double t) {
        return new LatLng(from.latitude + (to.latitude - from.latitude) * t, from.longitude + (to.longitude - from.longitude) * t);
    }
}
