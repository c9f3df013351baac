/*
 * Plots shared calls on a Google map. onCreateView opens the database and reads the
 * comma-separated call codes from the fragment arguments, and onViewCreated requests the map.
 * onMapReady then looks each code up in TbChamado, places a marker at each found call's origin and
 * fits the camera to all of them once the map has loaded.
 */
package app.calls;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.model.Chamado;
import br.com.midemex.util.LatLngBoundsBuilder;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class SharedCallsMapFragment extends Fragment implements OnMapReadyCallback {

    public String cdsChamados = "";

    public GoogleMap gMap;
    public SQLiteDatabase db;
    /**
     * Calls found for the shared codes, kept in the order the codes were listed, with the first
     * getting a different marker.
     */
    public ArrayList aParadas = new ArrayList();

    public SharedCallsMapFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 1) Open the readable DB
        db = DbConnector.getHelper(getActivity()).getReadableDatabase();

        // 2) Read the shared call codes from the arguments
        cdsChamados = getArguments().getString("cdsChamadoCompartilhado");
        if (cdsChamados == null) cdsChamados = "";

        return inflater.inflate(R.layout.callshared_map_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        // Load the SupportMapFragment and register this fragment as callback

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_shared_calls_map_fragment_map);

        mapFragment.getMapAsync(this); // fires onMapReady(...)
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        this.gMap = googleMap;
        // For example, "12,15" runs two queries. An empty string splits into one empty code, which
        // matches no row, so nothing is drawn and the camera is not moved.
        String[] ids = cdsChamados.split(",");
        ArrayList lista = new ArrayList();
        for (int i = 0; i < ids.length; i++) {
            Cursor cursor = db.query("TbChamado",
                new String[]{"cdChamado", "cdFilial", "nrChamado", "dsLogradouroOrigem", "dsReferenciaOrigem", "dsPreferencia", "nrLatLngOrigem", "nrLatLngDestino", "dsEnderecoDestino"},
                "cdChamado = ?", new String[]{ids[i]}, null, null, null);
            cursor.moveToFirst();
            // Codes with no stored call are skipped, so the list can be shorter than ids.
            if (cursor.getCount() > 0) {
                Chamado chamado = new Chamado.ChamadoBuilder().setCdChamado(cursor.getInt(0)).setCdFilial(cursor.getInt(1)).setNrChamado(cursor.getString(2)).setDsLogradouroOrigem(cursor.getString(3)).setDsReferenciaOrigem(cursor.getString(4)).setDsPreferencia(cursor.getString(5)).setNrLatLngOrigem(cursor.getString(6)).setNrLatLngDestino(cursor.getString(7)).setDsLogradouroDestino(cursor.getString(8)).build();
                lista.add(chamado);
            }
            cursor.close();
        }
        this.aParadas = lista;
        for (int i = 0; i < this.aParadas.size(); i++) {
            // The origin is stored as a "lat,lng" string, so "-23.5,-46.6" gives lat -23.5 and lng
            // -46.6. A value without a comma or with a non-numeric part throws here.
            float lat = Float.parseFloat(((Chamado) this.aParadas.get(i)).getNrLatLngOrigem().split(",")[0]);
            float lng = Float.parseFloat(((Chamado) this.aParadas.get(i)).getNrLatLngOrigem().split(",")[1]);
            // The first call gets bg_bullet and every later one gets bg_completed_bullet.
            int tipoMarcador = i == 0 ? 99 : 101;
            LatLng position = new LatLng(lat, lng);
            int icon = tipoMarcador == 101 ? R.drawable.bg_completed_bullet : R.drawable.bg_bullet;
            GoogleMap googleMap1 = this.gMap;
            MarkerOptions marker = new MarkerOptions();
            marker.position(position);
            marker.icon(BitmapDescriptorFactory.fromResource(icon));
            googleMap1.addMarker(marker);
        }
        LatLngBoundsBuilder builder = new LatLngBoundsBuilder();
        for (int i = 0; i < this.aParadas.size(); i++) {
            float lat = Float.parseFloat(((Chamado) this.aParadas.get(i)).getNrLatLngOrigem().split(",")[0]);
            float lng = Float.parseFloat(((Chamado) this.aParadas.get(i)).getNrLatLngOrigem().split(",")[1]);
            builder.include(new LatLng(lat, lng));
        }
        // The camera is fitted only when at least one call was found.
        if (this.aParadas.size() > 0) {
            LatLngBounds bounds = builder.build();
            int padding = 0;
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            // newLatLngBounds needs the map's laid-out size, so the move waits for the load
            // callback. A padding of 0 lets the outermost markers sit on the map edges.
            this.gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    gMap.moveCamera(cu);
                }
            });
        }
    }
}
