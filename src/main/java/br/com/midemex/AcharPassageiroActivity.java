/*
 * Shows the destination on a map and follows the device position for one ride, whose ride code and
 * destination come from the launching intent. onCreate reads those extras and a per-branch minimum
 * distance, builds the location request, starts and binds MideMexConnectionService, and registers
 * two local broadcast receivers. Once the map is ready, onMapReady places the destination marker,
 * frames the camera and calls requestLocationUpdates. That call either asks for fine location,
 * with onRequestPermissionsResult calling it again once granted, or registers locationListener on
 * the main looper. updateList and drawRoute replace the route polyline and reframe the camera.
 * onDestroy undoes each registration made in onCreate and removes the pending handler tasks.
 */
package br.com.midemex;


import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.login.ViewClickListener;
import app.tracking.DelayedMediaAction;

import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.LatLngBoundsBuilder;
import br.com.midemex.util.XmlUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows the destination on a map and tracks the device location. It also binds
 * MideMexConnectionService and listens for two local broadcasts about the passenger position.
 */
public class AcharPassageiroActivity extends androidx.appcompat.app.AppCompatActivity implements OnMapReadyCallback {

    // ── Constantes ────────────────────────────────────────────────────────────
    private static final int REQUEST_LOCATION = 529;
    /**
     * Assigned exactly once, in the static initializer below, so its value is always 0.
     */
    public static final int defaultCode;

    static {
        defaultCode = 0;
    }

    // ── Estado de localização ─────────────────────────────────────────────────
    public FusedLocationProviderClient fusedLocationClient;
    public LocationRequest locationRequest;
    /**
     * The same instance is passed to requestLocationUpdates and to removeLocationUpdates, so the
     * removal in onDestroy matches the registration.
     */
    public AcharPassageiroRef locationListener;
    /**
     * Set to true just before updates are requested; onDestroy removes the listener only when it
     * is set.
     */
    public boolean locationUpdatesActive;
    public LocationBroadcastReceiver positionReceiver;
    public LocationBroadcastReceiver permissionErrorReceiver;
    public AcharPassageiroServiceConnection serviceConnection;
    public ConnectionServiceCall service;

    // ── Estado do mapa ────────────────────────────────────────────────────────
    public GoogleMap map;
    public Polyline routeLine;
    public Marker originMarker;
    public Marker destinationMarker;
    public Marker passengerMarker;
    public Marker otherMarker;
    /**
     * When false, fitCameraToMarkers returns without moving the camera; it starts as true.
     */
    public boolean cameraFollow;
    public boolean mapReady;
    public final Handler retryHandler;
    public final Handler refreshHandler;

    public ArrayList markerList;
    /**
     * Replaced by updateList with the latest route points; the list created in the constructor
     * stays empty until then.
     */
    public ArrayList pendingPoints;

    // ── Dados recebidos da Activity anterior ──────────────────────────────────
    public String cdCorrida;
    /**
     * Destination coordinates are read from the extras as float and widened to double; 0.0 in
     * either one means no destination marker is drawn.
     */
    public double latitudeDestino;
    public double longitudeDestino;
    public int cdFilial;
    /**
     * Minimum distance from the branch preference; it stays 500 when that preference is empty.
     */
    public float minDistance;
    public boolean flag;
    public LatLng lastLatLng;
    public final String TAG;

    public DelayedMediaAction timeoutRunnable;
    public AcharPassageiroActivity activity;
    public android.app.Dialog pendingCallback;

    public final Handler mainHandler;
    public final AcharPassageiroTask timeoutTask;

    public final AcharPassageiroTask refreshTask;

    /**
     * All three handlers use the main looper, so the tasks posted to them run on the UI thread
     * alongside the map and marker code.
     */
    public AcharPassageiroActivity() {
        this.TAG = "AcharPassageiro";
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.timeoutTask = new AcharPassageiroTask(this, 0);
        this.markerList = new ArrayList<>();
        this.retryHandler = new Handler(Looper.getMainLooper());
        this.locationUpdatesActive = false;
        this.cameraFollow = true;
        this.cdFilial = 0;
        this.pendingPoints = new ArrayList<>();
        this.mapReady = false;
        this.serviceConnection = null;
        this.flag = false;
        this.minDistance = 500.0F;  // Default value
        this.latitudeDestino = 0.0;
        this.longitudeDestino = 0.0;
        this.pendingCallback = null;
        this.cdCorrida = "0";  // Default value
        this.refreshHandler = new Handler(Looper.getMainLooper());
        this.refreshTask = new AcharPassageiroTask(this, 1);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById can find the toolbar, the insets view or the
        // map fragment.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_achar_passageiro);
        this.setSupportActionBar((Toolbar) findViewById(R.id.toolbar2));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        View insetsView = findViewById(R.id.insetsView);
        WindowInsetsPaddingListener insetsListener = new WindowInsetsPaddingListener(insetsView, 1);
        WeakHashMap viewInsetsMap = u0.Q_2.a;
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(insetsView, insetsListener);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        activity = this;
        // If the map fragment is absent, onMapReady is never called, so neither the destination
        // marker nor the location updates are set up on that path.
        if (mapFragment != null) {
            mapFragment.getMapAsync(AcharPassageiroActivity.this);
        }
        // Repositório / helpers de dados
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SQLiteDatabase writableDatabase = DbSharedPreference.getHelper(this).getWritableDatabase();
        SharedPreferencesHelper dbHelper = new SharedPreferencesHelper(writableDatabase);
        // The current branch code must be an integer string; anything else makes parseInt throw a
        // NumberFormatException here.
        cdFilial = Integer.parseInt(new SharedPreferencesHelper(preferences).getCdFilialAtual());

        if (this.getIntent().getExtras() != null) {
            // Without extras, the defaults from the constructor stay: ride "0" and destination
            // 0.0, 0.0.
            this.cdCorrida = this.getIntent().getExtras().getString("cdCorrida", "0");
            this.latitudeDestino = this.getIntent().getExtras().getFloat("nrLatitudeDestino", 0.0f);
            this.longitudeDestino = this.getIntent().getExtras().getFloat("nrLongitudeDestino", 0.0f);
        }

        String minDistStr = dbHelper.getPreference(Integer.toString(cdFilial), "prefNrDistMinPosPassageiro");
        // An empty preference gives the 500 default; otherwise the text is parsed, so "300" gives
        // 300.0, and non-numeric text throws a NumberFormatException.
        minDistance = minDistStr.isEmpty() ? 500f : Float.parseFloat(minDistStr);

        // Inicializar fusedLocationClient
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Configurar localização
        long intervalMillis = 5000L;
        long fastestIntervalMillis = 500L;
        // Priority 102 is balanced power; updates every 5 s, at most every 500 ms.
        LocationRequest request = new LocationRequest.Builder(102, intervalMillis)
                .setMinUpdateIntervalMillis(fastestIntervalMillis)
                .setWaitForAccurateLocation(true)
                .build();
        // Kept in a field so requestLocationUpdates can reuse it, including the call made after
        // permission is granted.
        locationRequest = request;

        locationListener = new AcharPassageiroRef(AcharPassageiroActivity.this);

        findViewById(R.id.insetsView).setOnClickListener(new ViewClickListener(
                1, AcharPassageiroActivity.this));

        final Intent intent = new Intent(this, MideMexConnectionService.class);
        if (this.serviceConnection == null) {
            this.serviceConnection = new AcharPassageiroServiceConnection(this);
        }
        // Starting the service before binding keeps it running after the unbind in onDestroy; flag
        // 1 is Context.BIND_AUTO_CREATE.
        this.startService(intent);
        this.bindService(intent, serviceConnection, 1);

        // The same receiver class serves both broadcasts; the second argument (0 here, 1 below)
        // selects which one it handles.
        this.positionReceiver = new LocationBroadcastReceiver(this, 0);
        final IntentFilter filter = new IntentFilter();
        filter.setPriority(10);
        filter.addAction("br.com.midemex.RETORNO_POSICAO_PASSAGEIRO");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(positionReceiver, filter);

        this.permissionErrorReceiver = new LocationBroadcastReceiver(this, 1);
        final IntentFilter filter2 = new IntentFilter();
        filter2.setPriority(10);
        filter2.addAction("br.com.midemex.RETORNO_PERMISSAO_POS_PASSAGEIRO_ERRO");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(permissionErrorReceiver, filter2);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only remove the listener if it was registered, because permission may never have been
        // granted.
        if (this.locationUpdatesActive) {
            FusedLocationProviderClient client = this.fusedLocationClient;
            AcharPassageiroRef listener = this.locationListener;
            client.removeLocationUpdates(listener);
            this.locationUpdatesActive = false;
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(positionReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(permissionErrorReceiver);
        // Paired with the bindService in onCreate; the started service keeps running after this.
        unbindService(serviceConnection);
        this.refreshHandler.removeCallbacks(refreshTask);
        this.retryHandler.removeCallbacks(timeoutRunnable);
        this.mainHandler.removeCallbacks(timeoutTask);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // OnMapReadyCallback
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        googleMap.setOnCameraMoveStartedListener(new MapListener(this));

        // Both coordinates must be non-zero, so a destination exactly on the equator or on the
        // prime meridian is treated as absent.
        if (latitudeDestino != 0.0 && longitudeDestino != 0.0) {
            final LatLng destinoLatLng = new LatLng(latitudeDestino, longitudeDestino);
            if (this.passengerMarker == null) {
                // The drawable is drawn at 1.5 times its intrinsic size with no tint (colour
                // resource 0).
                BitmapDescriptor icon = createBitmapDescriptor(1.5f, R.drawable.novo_ask, 0);
                Marker marker = this.passengerMarker;
                if (marker == null) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(destinoLatLng);
                    markerOptions.icon(icon);
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.title(getString(R.string.indicador_destino));
                    this.passengerMarker = this.map.addMarker(markerOptions);
                } else {
                    marker.setPosition(destinoLatLng);
                    this.passengerMarker.setIcon(icon);
                }
            }
            // Sets the position whether the marker was just created or already existed.
            this.passengerMarker.setPosition(destinoLatLng);
            this.fitCameraToMarkers();
        }
        // Runs even when there is no destination, so tracking does not depend on the marker.
        this.requestLocationUpdates();
    }

    /**
     * Renders a drawable resource into a bitmap marker icon: a tint is applied only when
     * tintColorRes is non-zero, and the size is the intrinsic size times scale, truncated. For
     * example, 40x40 at scale 1.5 gives 60x60. A drawable without an intrinsic size reports -1,
     * which gives a non-positive bitmap size, and Bitmap.createBitmap throws on that.
     */
    public final BitmapDescriptor createBitmapDescriptor(float scale, int drawableRes, int tintColorRes) {
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, drawableRes);
        if (drawable == null) throw new IllegalArgumentException("Drawable inválido");

        // aplica tint se fornecido
        if (tintColorRes != 0) {
            int tintColor = androidx.core.content.ContextCompat.getColor(this, tintColorRes);
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            drawable = drawable.mutate();
            androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, tintColor);
        }

        // tamanho escalado
        int width = (int) (drawable.getIntrinsicWidth() * scale);
        int height = (int) (drawable.getIntrinsicHeight() * scale);
        drawable.setBounds(0, 0, width, height);

        // converte pra bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        // retorna BitmapDescriptor
        // retorna BitmapDescriptor
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // ActivityCompat.OnRequestPermissionsResultCallback
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, since a single permission is requested; any other
        // request code or a denial falls through to the toast.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocationUpdates();
            return;
        }
        Toast.makeText(this, R.string.mensagem_erro_final_corrida, Toast.LENGTH_SHORT).show();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Navegação
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public final boolean onSupportNavigateUp() {
        // Sends Up through the back dispatcher before the default handling, so Up behaves like
        // Back.
        this.getOnBackPressedDispatcher().onBackPressed();
        return super.onSupportNavigateUp();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Mapa
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Reposiciona a câmera para enquadrar os marcadores e a rota.
     * Se os limites forem inválidos, aproxima no marcador de origem.
     */
    public final void fitCameraToMarkers() {
        if (map == null || !cameraFollow) return;

        // Gathers the origin, destination and passenger markers that exist, plus every route
        // point, into one bounds.
        LatLngBoundsBuilder builder = new LatLngBoundsBuilder();

        if (originMarker != null) {
            builder.include(originMarker.getPosition());
        }

        if (destinationMarker != null) {
            builder.include(destinationMarker.getPosition());
        }

        if (passengerMarker != null) {
            builder.include(passengerMarker.getPosition());
        }

        // Pontos da rota
        if (routeLine != null) {
            List points = routeLine.getPoints();
            for (LatLng point : (List<LatLng>) points) {
                builder.include(point);
            }
        }

        try {
            int displayWidth = getResources().getDisplayMetrics().widthPixels;
            // Padding is 15% of the screen width on each side, so a 1080 px wide display gives
            // (int) 162.0 = 162 px.
            int padding = (int) (displayWidth * 0.15);
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        } catch (IllegalStateException e) {
            // bounds inválidos — só zoom no marcador origem
            if (originMarker != null) {
                // With no origin marker in this case, the camera does not move.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(originMarker.getPosition(), 15f));
            }
        }
    }

    /** The route to the passenger (from the route lookup): kept for the position checks and drawn. */
    public final void updateList(ArrayList points) {
        // Stored before drawing so the latest route is kept even though drawRoute only renders it.
        this.pendingPoints = points;
        drawRoute(points);
    }

    /**
     * Replaces any earlier route line so at most one polyline is on the map, then reframes the
     * camera. The map must already be ready, because map is null before onMapReady.
     */
    public final void drawRoute(List points) {
        if (routeLine != null) {
            routeLine.remove();
        }
        PolylineOptions routeOptions = new PolylineOptions();
        routeOptions.addAll(points);
        routeOptions.width(10f);
        routeLine = map.addPolyline(routeOptions);
        fitCameraToMarkers();
    }

    /**
     * Pede a permissão de localização, se faltar; senão registra o listener
     * para receber atualizações periódicas de localização.
     */
    public final void requestLocationUpdates() {
        // Without the permission it only asks for it; the answer arrives in
        // onRequestPermissionsResult with REQUEST_LOCATION, which calls this method again.
        if (!XmlUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            androidx.core.app.ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION
            );
            return;
        }

        // Set before registering so onDestroy knows there is a listener to remove.
        locationUpdatesActive = true;
        FusedLocationProviderClient client = this.fusedLocationClient;
        LocationRequest request = locationRequest;
        AcharPassageiroRef listener = locationListener;
        // Location callbacks are delivered on the main thread, where the map objects can be
        // touched.
        Looper looper = Looper.getMainLooper();
        client.requestLocationUpdates(request, listener, looper);
    }
}
