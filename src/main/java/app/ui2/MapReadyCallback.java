package app.ui2;

import br.com.midemex.ListenerAdapter;

/**
 * Hands the map to the fragment once it is ready.
 */
public final class MapReadyCallback implements com.google.android.gms.maps.D_2 {
    public final ChamadoDetailFragment2 fragment;

    public MapReadyCallback(ChamadoDetailFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void d(com.google.android.gms.maps.A_2 map) {
        // addMarker reads this field, so it must be set before any marker is added.
        this.fragment.map = map;
        this.fragment.map.f(new ListenerAdapter(13, this));
    }
}
