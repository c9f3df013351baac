/*
 * Receives location fixes for one of three screens, picked by kind, and reads and writes the
 * matching activity's fields directly. On a fix, each kind stores the location on its activity and
 * unregisters a listener. Kind 0 then searches for stations near the coordinates. Kinds 1 and 2
 * act only while the screen has no address yet: they show a progress task on the main thread and
 * run a GeocodeRunnable with the coordinates on the activity's executor. When a provider is
 * enabled, kind 0 asks for the last location and kind 1 requests location again. The other
 * callbacks do nothing for any kind.
 */
package br.com.midemex;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midemex.formulariosCandidatura.FormularioEnderecoActivity;

import java.util.concurrent.ExecutorService;

public final class GpsLocationListener implements LocationListener {
    public final int kind; // 0=CandidatarRadioActivity,1=UsuarioEnderecoActivity,2=FormularioEnderecoActivity
    public final AppCompatActivity target;

    public GpsLocationListener(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override public void onLocationChanged(Location location) {
        switch (kind) {
            case 0: {
                CandidatarRadioActivity candidatarRadioAtividade = (CandidatarRadioActivity) target;
                candidatarRadioAtividade.lastLocation = location;
                // Kinds 0 and 1 unregister the activity's locationListener field, so updates stop
                // here only if that field refers to this object; kind 2 unregisters this directly.
                candidatarRadioAtividade.locationManager.removeUpdates(candidatarRadioAtividade.locationListener);
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                candidatarRadioAtividade.fetchNearbyStations(latitude, longitude, "");
                return;
            }
            case 1: {
                UsuarioEnderecoActivity usuarioEnderecoAtividade = (UsuarioEnderecoActivity) target;
                usuarioEnderecoAtividade.lastLocation = location;
                usuarioEnderecoAtividade.locationManager.removeUpdates(usuarioEnderecoAtividade.locationListener);
                // Skipped when dadosCadastro already holds an address; the fix is still stored in
                // lastLocation.
                if ((usuarioEnderecoAtividade.lastLocation != null) && (usuarioEnderecoAtividade.dadosCadastro.getEndereco()==null)) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    Runnable targetRunnable = new UsuarioEnderecoLoadTask(usuarioEnderecoAtividade, 2);
                    ExecutorService executor = usuarioEnderecoAtividade.executor;
                    // When the executor is shut down, neither the UI task nor the GeocodeRunnable
                    // runs.
                    if (!executor.isShutdown()) {
                        // UsuarioEnderecoLoadTask in mode 2 is queued on the main thread before
                        // the GeocodeRunnable in mode 0 is submitted.
                        usuarioEnderecoAtividade.runOnUiThread(targetRunnable);
                        GeocodeRunnable geocodeRunnable = new GeocodeRunnable(usuarioEnderecoAtividade, latitude, longitude, 0);
                        executor.execute(geocodeRunnable);
                    }
                }
                return;
            }
            default: { // case 2
                FormularioEnderecoActivity formularioEnderecoAtividade = (FormularioEnderecoActivity) target;
                formularioEnderecoAtividade.lastLocation = location;
                formularioEnderecoAtividade.locationManager.removeUpdates(this);
                // Same rule as kind 1, but based on the form's endereco field.
                if ((formularioEnderecoAtividade.lastLocation != null) && (formularioEnderecoAtividade.endereco == null)) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    formularioEnderecoAtividade.runOnUiThread(new ShowProgressRunnable(formularioEnderecoAtividade, 2));
                    // Mode 1 of GeocodeRunnable serves this form; kind 1 uses mode 0.
                    GeocodeRunnable geocodeRunnable = new GeocodeRunnable(formularioEnderecoAtividade, latitude, longitude, 1);
                    formularioEnderecoAtividade.executor.execute(geocodeRunnable);
                }
            }
        }
    }
    @Override public void onProviderDisabled(String provider) {
        switch (kind) {
            case 0: {

                break;
            }
            case 1: {

                break;
            }
            default: { // case 2

                break;
            }
        }
    }
    /**
     * Only kinds 0 and 1 react when a provider is enabled; kind 2 does nothing.
     */
    @Override public void onProviderEnabled(String provider) {
        switch (kind) {
            case 0: {
                int i = CandidatarRadioActivity.DEFAULT_VALUE;
                CandidatarRadioActivity candidatarRadioActivity = (CandidatarRadioActivity) target;
                candidatarRadioActivity.obtainLastLocation();
                break;
            }
            case 1: {
                int i = UsuarioEnderecoActivity.DEFAULT_INDEX;
                UsuarioEnderecoActivity usuarioEnderecoActivity = (UsuarioEnderecoActivity) target;
                usuarioEnderecoActivity.requestLocation();
                break;
            }
            default: { // case 2

                break;
            }
        }
    }
    /**
     * Status changes are ignored for all three kinds, as is a disabled provider.
     */
    @Override public void onStatusChanged(String provider, int status, Bundle extras) {
        switch (kind) {
            case 0: {

                break;
            }
            case 1: {

                break;
            }
            default: { // case 2

                break;
            }
        }
    }

    // Unused no-op methods
    private void onGpsFix(String provider, int status, Bundle extras) {}
    private void onGpsUpdate(String provider, int status, Bundle extras) {}
    private void onGpsStatus(String provider, int status, Bundle extras) {}
    private void onGpsWarning(String provider) {}
    private void onGpsError(String provider) {}
    private void onGpsStop(String provider) {}
    private void onGpsStart(String provider) {}
}
