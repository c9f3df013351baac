/*
 * Shows on a map the origin points of the calls whose codes come comma-separated in the
 * "cdsChamadoCompartilhado" argument. onViewCreated asks the child map fragment for its map, and
 * onMapReady loads the matching TbChamado rows through getListaCorridas. It adds one marker per
 * row with criarMarker, the first as a pickup and the rest as deliveries. centralizarMapaEmMarkers
 * then fits the camera to all origins once the map has loaded.
 */
package br.com.midemex.fragments;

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

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MapaCorridaCompartilhadaFragment extends Fragment implements OnMapReadyCallback {

    SQLiteDatabase db;

    private SupportMapFragment supportMapFragment;
    private GoogleMap mMap;

    /**
     * Never null after onCreateView, since a missing argument becomes "".
     */
    private String cdsChamadoCompartilhado = "";

    List<Chamado> chamados;

    public MapaCorridaCompartilhadaFragment() {

        // Construtor requerido à sub-classe
        chamados = new ArrayList<Chamado>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        db = DbConnector.getHelper(getActivity()).getReadableDatabase();

        // getArguments() is used without a check, so the fragment needs an arguments Bundle.
        cdsChamadoCompartilhado = getArguments().getString("cdsChamadoCompartilhado");

        if (cdsChamadoCompartilhado == null) {

            cdsChamadoCompartilhado = "";
        }

        return inflater.inflate(R.layout.fragment_mapa_corrida_compartilhada, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

        super.onViewCreated(view, savedInstanceState);

        // The map fragment is found by id in the inflated layout; onMapReady runs only after it
        // supplies the map.
        supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        supportMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // Rows are loaded only here, so chamados stays empty until the map is ready.
        String[] vetCdsChamadoCompartilhado = cdsChamadoCompartilhado.split(",");

        chamados = getListaCorridas(vetCdsChamadoCompartilhado);

        for(int i=0; i<chamados.size(); i++){

            char tipoMarker = 'e';

            // Only the first row, in code order, gets the pickup marker; every later row gets a
            // delivery marker.
            if(i==0){

                tipoMarker = 'c';
            }

            // nrLatLngOrigem must hold "latitude,longitude" as two numbers; both parts are parsed
            // as float.
            criarMarker(tipoMarker, Float.parseFloat(chamados.get(i).getNrLatLngOrigem().split(",")[0]), Float.parseFloat(chamados.get(i).getNrLatLngOrigem().split(",")[1]));
        }

        centralizarMapaEmMarkers();
    }


    /**
     * Same lookup as in the list fragment but reading only the nine columns the map needs; codes
     * without a row are skipped and the order of the codes is kept.
     */
    public List<Chamado> getListaCorridas(String[] vetCdsChamado) {

        List<Chamado> listaChamados = new ArrayList<Chamado>();

        for (int i=0; i<vetCdsChamado.length; i++) {

            Cursor cursorChamado = db.query(
                    "TbChamado",
                    new String[] {
                            "cdChamado",
                            "cdFilial",
                            "nrChamado",
                            "dsLogradouroOrigem",
                            "dsReferenciaOrigem",
                            "dsPreferencia",
                            "nrLatLngOrigem",
                            "nrLatLngDestino",
                            "dsEnderecoDestino"
                    },
                    "cdChamado = ?",
                    new String[] { vetCdsChamado[i] },
                    null,
                    null,
                    null
            );

            cursorChamado.moveToFirst();

            if(cursorChamado.getCount() > 0){

                Chamado itemChamado = new Chamado.ChamadoBuilder()
                        .setCdChamado(cursorChamado.getInt(0))
                        .setCdFilial(cursorChamado.getInt(1))
                        .setNrChamado(cursorChamado.getString(2))
                        .setDsLogradouroOrigem(cursorChamado.getString(3))
                        .setDsReferenciaOrigem(cursorChamado.getString(4))
                        .setDsPreferencia(cursorChamado.getString(5))
                        .setNrLatLngOrigem(cursorChamado.getString(6))
                        .setNrLatLngDestino(cursorChamado.getString(7))
                        .setDsLogradouroDestino(cursorChamado.getString(8))
                        .build();

                listaChamados.add(itemChamado);
            }

            cursorChamado.close();
        }

        return listaChamados;
    }

    /**
     * Adds one marker at the given position on mMap, so it must only be called after onMapReady
     * has set mMap.
     */
    void criarMarker(char tipo, float latitude, float longitude){

        LatLng sydney = new LatLng(latitude, longitude);

        int imgRes = 0;

        // Only 'e' selects the delivery icon; any other character gets the pickup icon.
        if(tipo == 'e') {

            imgRes = R.drawable.marker_entrega;
        }
        else{
            imgRes = R.drawable.marker_coleta;
        }

        mMap.addMarker(new MarkerOptions()
                .position(sydney)
                .icon(BitmapDescriptorFactory.fromResource(imgRes)));
    }

    /**
     * Builds bounds from every origin and moves the camera to fit them once the map has finished
     * loading.
     */
    void centralizarMapaEmMarkers(){

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for(int i=0; i<chamados.size(); i++){

            float latitude = Float.parseFloat(chamados.get(i).getNrLatLngOrigem().split(",")[0]);
            float longitude = Float.parseFloat(chamados.get(i).getNrLatLngOrigem().split(",")[1]);

            LatLng latlng = new LatLng(latitude, longitude);

            builder.include(latlng);
        }

        // LatLngBounds.Builder.build throws when no point was included, so an empty list leaves
        // the camera unchanged.
        if(chamados.size() > 0) {

            LatLngBounds bounds = builder.build();

            int padding = 0; // offset from edges of the map in pixels
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

            // newLatLngBounds needs the map to have its size, so the move waits for the loaded
            // callback instead of running at once.
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    mMap.moveCamera(cu);
                }
            });
        }
    }
}
