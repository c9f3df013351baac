/*
 * Hands the ready GoogleMap to the detail fragment, whose addMarker needs it, and then registers a
 * ListenerAdapter as the map's loaded callback.
 */
package app.ui2;

import br.com.midemex.ListenerAdapter;

public final class MapReadyCallback implements com.google.android.gms.maps.OnMapReadyCallback {
    public final ChamadoDetailFragment2 fragment;

    public MapReadyCallback(ChamadoDetailFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMapReady(com.google.android.gms.maps.GoogleMap map) {
        this.fragment.map = map;
        this.fragment.map.setOnMapLoadedCallback(new ListenerAdapter(13, this));
    }
}
