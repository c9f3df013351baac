/*
 * Finds the user's location and requests establishments near it from a web service, filtered by a
 * search query and an activity type. onCreate wires the views and reads the launch extras. It then
 * attaches the search and location listeners and calls checkPermissions. With all three
 * permissions held, checkPermissions reads the best last known location and the device id at once;
 * otherwise onRequestPermissionsResult resumes the same steps. obtainLastLocation either passes a
 * cached fix to fetchNearbyStations or asks for one network update delivered to locationListener.
 * goToDashboard closes any progress dialog and moves on to DashboardFrotaActivity.
 */
package br.com.midemex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MultiTypeAdapter;
import androidx.appcompat.app.AppCompatActivity;
import app.dispatch.DispatchTask;

import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CandidatarRadioActivity extends AppCompatActivity {
    //region Constants

    private static final int PERMISSION_CODE = 100;
    /**
     * Used as cdTipoAtividade when the launch intent carries no "email" extra.
     */
    public static final int DEFAULT_VALUE = 0;

    //endregion

    //region Members

    public final Handler handler = new Handler();
    public final CandidatarRadioActivity self = this;

    public ProgressDialog progressDialog = null;

    public SharedPreferencesHelper preferencesHelper;

    public LocationManager locationManager;
    public GpsLocationListener locationListener;

    public String userId = "";
    public String searchText;

    public SearchView searchView;
    public MultiTypeAdapter adapter;

    public int cdTipoAtividade = DEFAULT_VALUE;
    public final ArrayList stationList = new ArrayList();
    public String deviceId = "";

    public Location lastLocation;

    public final RadioListLoader callbackHelper = new RadioListLoader(this);
    public final DispatchTask reloadTask = new DispatchTask(23, this);

    //endregion

    //region Lifecycle

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_candidatar_radio);

        // Builds the fused location client; the instance is not kept
        com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        adapter = new MultiTypeAdapter(new ArrayList(), this, 8);

        preferencesHelper = new SharedPreferencesHelper(PreferenceManager.getDefaultSharedPreferences(this.self));
        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog.setCancelable(false);

        searchView = (SearchView) findViewById(R.id.car_search);
        searchView.setVisibility(View.VISIBLE);
        searchView.setQueryHint(getResources().getString(R.string.search_your_city_desc));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.act_cad_rcv);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Adiciona ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.ct_radio_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();

        BaseBundle extras = getIntent().getExtras();

        // Extras are read only when an "email" key is present; of the values read, only userId and
        // cdTipoAtividade are stored.
        if (extras != null && extras.containsKey("email")) {
            extras.getString("email");
            userId = extras.getString("userId");
            cdTipoAtividade = extras.getInt("cdTipoAtividade");
            extras.getInt("cdTipoCondutor");
        }

        searchView.setOnQueryTextListener(new SearchQueryListener(0, this));
        locationListener = new GpsLocationListener(this, 0);

        // Called last so the views, the adapter and locationListener all exist before any location
        // lookup can reach fetchNearbyStations or request an update.
        checkPermissions();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so a pending single update is not delivered after the activity
        // is gone.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results follow the order requested in checkPermissions: index 0 coarse location, 1 fine
        // location, 2 phone state, where 0 means granted. Either location grant starts the lookup,
        // and the phone-state grant alone enables the device id. An empty result array asks for
        // all three again.
        if (requestCode == PERMISSION_CODE) {
            if (grantResults.length > 0) {
                if (grantResults[0] == 0 || grantResults[1] == 0) {
                    obtainLastLocation();
                }

                if (grantResults[2] == 0) {
                    deviceId = XmlUtils.getDeviceId(this.self);
                }

            } else {
                this.checkPermissions();
            }
        }
    }

    //endregion

    //region Public

    public static void goToDashboard(CandidatarRadioActivity activity) {
        // The dialog is dismissed before finishing so it is not left attached to a closing
        // activity.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.startActivity(new Intent(activity, DashboardFrotaActivity.class));
        activity.finish();
    }

    public final void checkPermissions() {
        // The value 0 is PERMISSION_GRANTED; all three must hold for the direct path, and if any
        // is missing all three are requested again with PERMISSION_CODE.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0
            && androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0
            && androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == 0) {

            obtainLastLocation();
            deviceId = XmlUtils.getDeviceId(this.self);
        } else {
            ActivityCompat.requestPermissions(this,
                new String[]{
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.READ_PHONE_STATE"}, PERMISSION_CODE);
        }
    }

    public final void obtainLastLocation() {
        CandidatarRadioActivity activity = this.self;
        boolean filter = true;
        // Passing true returns only providers that are currently enabled.
        List providers = locationManager.getProviders(filter);

        try {
            // Providers are checked in the fixed order gps, network, passive, and only enabled
            // ones are queried.
            List criteria = Arrays.asList(new String[]{"gps", "network", "passive"});
            Location lastBest = null;

            Iterator iterator = criteria.iterator();

            // Picks the most accurate last known location among the enabled providers
            while (iterator.hasNext()) {
                String criterion = (String) iterator.next();

                if (providers.contains(criterion)) {
                    Location last = locationManager.getLastKnownLocation(criterion);
                    // A smaller accuracy radius wins, and ties keep the earlier provider because
                    // the test is strict: gps at 20 m against network at 15 m picks network, while
                    // 15 m against 15 m keeps gps.
                    if (last != null && (lastBest == null || last.getAccuracy() < lastBest.getAccuracy())) {
                        lastBest = last;
                    }
                }
            }

            if (lastBest != null) {
                this.lastLocation = lastBest;
                // A cached fix is stored and searched at once with an empty query, so no fresh
                // update is requested.
                this.fetchNearbyStations(lastBest.getLatitude(), lastBest.getLongitude(), "");
                return;
            }

            // With no cached fix, one network update is requested; the null looper delivers the
            // callback on the calling thread's looper.
            locationManager.requestSingleUpdate("network", locationListener, null);
        } catch (SecurityException unlikely) {
            // getLastKnownLocation and requestSingleUpdate throw SecurityException without
            // location permission, which ends here in a toast instead of a crash.
            Toast.makeText(activity, getString(R.string.gps_unavailable), Toast.LENGTH_LONG).show();
        }
    }

    public final void fetchNearbyStations(double latitude, double longitude, String query) {
        HashSet items = XmlUtils.entries;
        ProgressBar progressBar = (ProgressBar) this.self.findViewById(R.id.progress_bar);
        LinearLayout layout = (LinearLayout) this.self.findViewById(R.id.frt_lyt);

        if (progressBar != null || layout != null) {
            // The progress bar is shown and the list container hidden while the request is
            // running.
            progressBar.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
        }

        ServerPostTask helper = new ServerPostTask(this, 1);
        // All parameters are sent as strings: endpoint, latitude, longitude, query, activity type.
        // For example, latitude -23.5 becomes "-23.5" and cdTipoAtividade 0 becomes "0".
        helper.execute(new String[]{
            "http://apipda.dispatch.example/WsService/ws.asmx/GetListaEstabByLatLong",
            Double.toString(latitude),
            Double.toString(longitude), query,
            Integer.toString(cdTipoAtividade)});
    }

    //endregion
}
