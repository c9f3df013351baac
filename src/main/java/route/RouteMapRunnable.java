package route;

import android.graphics.Color;

import br.com.midemex.MideMex;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

/**
 * Draws the ride's route on the main screen's map, on the UI thread: a marker at the origin and at
 * the destination, a line through the stops between them, and the camera fitted to all of them.
 */
public final class RouteMapRunnable implements Runnable {
    public final MideMex mideMex;
    public final GoogleMap map;
    public final LatLng destination;
    public final LatLng origin;
    public final ArrayList<LatLng> waypoints;
    public final int kind;

    public RouteMapRunnable(MideMex mideMex, GoogleMap map, LatLng destination, LatLng origin, ArrayList<LatLng> waypoints, int kind) {
        this.mideMex = mideMex;
        this.map = map;
        this.destination = destination;
        this.origin = origin;
        this.waypoints = waypoints;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.map == null || this.origin == null || this.destination == null) {
            return;
        }
        this.map.clear();
        this.map.addMarker(new MarkerOptions().position(this.origin));
        this.map.addMarker(new MarkerOptions().position(this.destination));
        PolylineOptions line = new PolylineOptions().color(Color.BLUE).width(8.0F).add(this.origin);
        LatLngBounds.Builder bounds = new LatLngBounds.Builder().include(this.origin).include(this.destination);
        for (LatLng stop : this.waypoints) {
            line.add(stop);
            bounds.include(stop);
        }
        this.map.addPolyline(line.add(this.destination));
        this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 80));
    }
}
