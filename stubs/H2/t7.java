// Stand-in for a maps-utils marker animation helper (library internal, minified H2.t7): moves the marker to the position.
package H2;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public final class t7 {
    public static void a(Marker marker, LatLng position) {
        if (marker != null) {
            marker.setPosition(position);
        }
    }
}
