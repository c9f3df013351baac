/*
 * Gathers many unrelated callback implementations in one class: each instance holds a target
 * object and a kind code, and each method casts target to the type it needs, so an instance works
 * only through the callbacks that match how it was built. The constructors choose kind and target.
 * Only C, r and l branch on kind; the other methods assume a fixed target type and throw
 * ClassCastException otherwise. The work covered includes ride-map position tracking, XML
 * fuel-type loading, delayed submenu opening, capture-session failure handling, content-provider
 * queries, a regex cache, Gson EnumSet construction and analytics session start.
 */
package br.com.midemex;

import app.adapter.CodeSpinnerAdapter;
import app.adapter.OnItemClickListener;
import compat.FragmentHolder;
import app.tracking.DelayedMediaAction;
import app.ui2.ChamadoDetailFragment;
import app.ui2.ChamadoDetailTask;
import app.ui2.CompletedRideFragment;

import H2.E7;
import H2.Y7;
import H2.i7;
import H2.j7;
import H2.t7;

import I2.O4_2;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.midemex.formulariosCandidatura.FormularioRenavamActivity;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.TipoCombustivel;
import br.com.midemex.model.Veiculo;
import br.com.midemex.util.BitmapCallback;
import br.com.midemex.util.httpRequestUtil.RequestCallback;
import br.com.midemex.util.httpRequestUtil.RequestError;
import br.com.midemex.util.XmlUtils;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.measurement.i0_2;
import com.google.android.gms.internal.measurement.i2_2;
import com.google.android.gms.internal.measurement.j2_2;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.measurement.internal.F_2;
import com.google.android.gms.measurement.internal.Q_2;
import com.google.android.gms.measurement.internal.S0_2;
import com.google.android.gms.measurement.internal.Y0_2;
import com.google.android.gms.measurement.internal.Y_2;
import com.google.android.gms.measurement.internal.u0_2;
import com.google.android.gms.measurement.internal.x_2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every interface method below reads this.target. Calling one on an instance built for another
 * purpose fails at its first cast.
 */
public class ListenerAdapter implements BitmapCallback, RequestCallback, BottomNavigationView.OnNavigationItemSelectedListener, com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback, com.google.android.gms.common.api.internal.l_2,
        com.google.android.gms.measurement.internal.b1_2, W2.d_2, com.google.android.gms.maps.p_2, OnItemClickListener,
        k1.b_2, androidx.core.view.OnApplyWindowInsetsListener, l.E0_2, k.i_2, ObjectConstructor, n1.D_2,
        H.c_2, r0.a_2 {

    /**
     * Holds the object that the active callback works on. Its runtime type is fixed by the
     * constructor used, and it stays null for the no-argument constructor.
     */
    public Object target;

    // Selects which of the implemented callbacks this instance serves
    public final int kind;

    /**
     * Builds an o1.k_2 from the context and application id and stores it as target, so
     * logAnalytics can forward events to it.
     */
    public ListenerAdapter(Context context, String applicationId) {
        this.kind = 23;
        o1.k_2 logger = new o1.k_2(context, applicationId);
        this.target = logger;
    }

    @Override
    public void onBitmapProcessed(Bitmap bitmap, String path) {
        // The decoded bitmap is wrapped in a DelayedTask of kind 11 and run on the activity's UI
        // thread, because views may only be touched there. The path argument is not used.
        DelayedTask bitmapRunnable = new DelayedTask(11, this, bitmap);
        ((UsuarioFotoPerfilActivity) this.target).runOnUiThread(bitmapRunnable);
    }

    @Override
    public void close() {
        // The target is null when the Uri constructor's acquireUnstableContentProviderClient found
        // no provider, so release runs only for a client that was actually acquired.
        ContentProviderClient provider = (ContentProviderClient) this.target;
        if (provider != null) {
            provider.release();
        }
    }

    @Override
    public void f(String eventName, Bundle params) {
        // With an empty or null event name, an error is logged through the app's log when the app
        // is known, and otherwise the event is dropped without notice. A valid event is wrapped in
        // an O4_2 (kind 17) together with its params and handed to j().C instead of being logged
        // inline.
        if (TextUtils.isEmpty(eventName)) {
            Y_2 app = ((Y0_2) this.target).Y;
            if (app != null) {
                F_2 log = app.W;
                Y_2.n(log);
                log.T.b("_err", "AppId not known when logging event");
            }
        } else {
            ((Y0_2) this.target).j().C(new O4_2(this, eventName, params, 17));
        }
    }

    @Override
    public void onError(RequestError task) {
        // The request's own message becomes the log text with the exception attached, while the
        // user sees only the generic fallback string.
        Exception exception = task.exception;
        Log.e("FormularioRenavam", task.message, exception);
        FormularioRenavamActivity activity = (FormularioRenavamActivity) this.target;
        String errorMessage = activity.getResources().getString(R.string.msg_error_report_fallback);
        Toast.makeText(activity.self, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClick(int position) {
        Log.d("CorridaConcluida", "posição clicada:" + position);
        CompletedRideFragment fragment = (CompletedRideFragment) this.target;
        // The clicked ride is stored first, so selectedChamado is already set when the detail task
        // runs.
        fragment.selectedChamado = (Chamado) fragment.rides.get(position);
        int rideId = ((Chamado) fragment.rides.get(position)).getCdChamado();
        // A missing branch preference falls back to "0", so parseInt below yields 0. A stored
        // value that is not numeric throws NumberFormatException before any request starts.
        String branchId = fragment.prefs.getString("prefCdFilialAtual", "0");
        String title = fragment.getResources().getString(R.string.msg_titulo_alerta_comunicacao);
        String message = fragment.getResources().getString(R.string.msg_recuperando_dados);
        CancelListener onCancelListener = new CancelListener(14);
        // The dialog is indeterminate and cancelable, and it is kept on the fragment. The detail
        // request then runs with the branch and ride ids against the DetalheChamado endpoint.
        fragment.progressDialog = ProgressDialog.show(fragment.app, title, message, true, true, onCancelListener);
        new ChamadoDetailTask(fragment, Integer.parseInt(branchId), rideId).execute("https://apipda.service.example/WsService/WsTerminal.asmx/DetalheChamado");
    }

    @Override
    public void i(Object o) {
        AcharPassageiroRef ref = (AcharPassageiroRef) o;
        Objects.requireNonNull(ref);
        // Only the newest fix is used, which is the last element of the result. An empty result
        // leaves location null.
        List results = ((LocationResult) this.target).getLocations();
        int size = results.size();
        Location location;
        if (size == 0) {
            location = null;
        } else {
            location = (Location) results.get(size - 1);
        }
        AcharPassageiroActivity activity = ref.activity;
        // Until the map exists the update is ignored, and lastLatLng stays unchanged.
        if (activity.map == null) {
            return;
        }
        LatLng newLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        LatLng lastLatLng = activity.lastLatLng;
        double lat1 = newLatLng.latitude;
        double lng1 = newLatLng.longitude;
        float rotation = 0.0f;
        // The marker rotation is the initial bearing from the previous fix to this one: atan2(sin
        // Δλ·cos φnew, cos φold·sin φnew − sin φold·cos φnew·cos Δλ). Moving due north gives Δλ =
        // 0, so y = 0 and the bearing is 0°. Moving due east along the equator gives x = 0 and y >
        // 0, so the bearing is 90°. The first fix has no previous point and keeps rotation 0.
        if (lastLatLng != null) {
            double lat2Rad = Math.toRadians(lastLatLng.latitude);
            double lng2Rad = Math.toRadians(lastLatLng.longitude);
            double lat1Rad = Math.toRadians(lat1);
            double lng1Rad = Math.toRadians(lng1) - lng2Rad;
            double y = Math.sin(lng1Rad) * Math.cos(lat1Rad);
            double x = (Math.cos(lat2Rad) * Math.sin(lat1Rad)) - (Math.sin(lat2Rad) * (Math.cos(lat1Rad) * Math.cos(lng1Rad)));
            double bearingDeg = Math.toDegrees(Math.atan2(y, x));
            rotation = (float) i7.a(bearingDeg, -180.0d, 180.0d);
        }
        // The origin marker is created once and made flat, so its rotation follows the map
        // surface. Later fixes only move and rotate it.
        if (activity.originMarker == null) {
            com.google.android.gms.maps.model.BitmapDescriptor originDescriptor = activity.createBitmapDescriptor(0.3f, R.drawable.pin_location, 0);
            com.google.android.gms.maps.model.Marker marker = activity.originMarker;
            if (marker == null) {
                com.google.android.gms.maps.GoogleMap googleMap = activity.map;
                com.google.android.gms.maps.model.MarkerOptions optionsBuilder = new com.google.android.gms.maps.model.MarkerOptions();
                optionsBuilder.position(newLatLng);
                optionsBuilder.icon(originDescriptor);
                optionsBuilder.anchor(0.5f, 0.5f);
                optionsBuilder.title(activity.getString(R.string.fa_your_location));
                activity.originMarker = googleMap.addMarker(optionsBuilder);
                com.google.android.gms.maps.model.Marker marker2 = activity.originMarker;
                Objects.requireNonNull(marker2);
                marker2.setFlat(true);
            } else {
                marker.setPosition(newLatLng);
                activity.originMarker.setIcon(originDescriptor);
            }
        }
        t7.a(activity.originMarker, newLatLng);
        com.google.android.gms.maps.model.Marker marker3 = activity.originMarker;
        Objects.requireNonNull(marker3);
        try {
            marker3.setRotation(rotation);
            // The new position becomes lastLatLng only after the rotation has been applied, so the
            // next bearing is measured from this fix.
            activity.lastLatLng = newLatLng;
            activity.fitCameraToMarkers();

            com.google.android.gms.maps.model.Marker destinationMarker = activity.destinationMarker;
            boolean nearDestination = false;
            // distanceBetween writes metres into results2[0]. Being within 50 m of the destination
            // marker counts as near it, even when the route check below finds nothing.
            if (destinationMarker != null) {
                LatLng destLatLng = destinationMarker.getPosition();
                float[] results2 = new float[1];
                Location.distanceBetween(newLatLng.latitude, newLatLng.longitude, destLatLng.latitude, destLatLng.longitude, results2);
                nearDestination = results2[0] <= 50.0f;
            }

            // Checks whether the current position lies on the pending route within the tolerance
            List<LatLng> pendingPoints = activity.pendingPoints;
            boolean nearRoutePoint = false;
            if (pendingPoints != null) {
                // A value of −1 means no route segment lies within the tolerance.
                int nearestIndex = -1;
                if (pendingPoints.size() != 0) {
                    // The tolerance is kept as the squared sine of a fixed angle so it can be
                    // compared directly with the haversine-style value computed in the loop,
                    // without taking an arcsine.
                    double toleranceSin = Math.sin(1.1772075663368236e-05d);
                    double thresholdSin2 = toleranceSin * toleranceSin;
                    double lat1Rad = Math.toRadians(lat1);
                    double lng1Rad = Math.toRadians(lng1);
                    LatLng firstPoint = pendingPoints.get(0);
                    double currentLatRad = Math.toRadians(firstPoint.latitude);
                    double currentLngRad = Math.toRadians(firstPoint.longitude);
                    // A latitude band around the position. Segments whose latitude span misses
                    // this band are skipped before any projection work.
                    double searchMinLat = lat1Rad - 2.354415132673647e-05d;
                    double searchMaxLat = lat1Rad + 2.354415132673647e-05d;
                    // Latitudes are converted to Mercator y = ln(tan(φ/2 + π/4)), and each segment
                    // is projected as a straight line in that space.
                    double firstTan = Math.tan(currentLatRad * 0.5d + 0.7853981633974483d);
                    double q1 = Math.log(firstTan);
                    double currentTan = Math.tan(lat1Rad * 0.5d + 0.7853981633974483d);
                    double q2 = Math.log(currentTan);
                    // The loop starts with point 0 as both ends, so the first pass tests a
                    // zero-length segment, which reduces to the distance to point 0.
                    int i = 0;
                    search:
                    for (LatLng candidate : pendingPoints) {
                        double nextLatRad = Math.toRadians(candidate.latitude);
                        double nextTan = Math.tan(nextLatRad * 0.5d + 0.7853981633974483d);
                        double q3 = Math.log(nextTan);
                        double nextLngRad = Math.toRadians(candidate.longitude);
                        double maxSearchLat = Math.max(currentLatRad, nextLatRad);
                        double minSearchLat = Math.min(currentLatRad, nextLatRad);
                        if (maxSearchLat >= searchMinLat && minSearchLat <= searchMaxLat) {
                            // Both longitude differences are passed through i7.a with bounds −π
                            // and π. The position's offset is also tried shifted by ±2π so a
                            // segment that crosses the antimeridian can still match.
                            double dLng1 = i7.a(nextLngRad - currentLngRad, -3.141592653589793d, 3.141592653589793d);
                            double dLng2 = i7.a(lng1Rad - currentLngRad, -3.141592653589793d, 3.141592653589793d);
                            double[] searchOffsets = {dLng2, dLng2 + 6.283185307179586d, dLng2 - 6.283185307179586d};
                            for (double dLng2Adj : searchOffsets) {
                                double dQ = q3 - q1;
                                double dLngAdj = (dQ * dQ) + (dLng1 * dLng1);
                                // mu is how far along the segment the projection falls. It is
                                // clamped to [0, 1] so the nearest point stays on the segment, and
                                // a zero-length segment (dLngAdj = 0) uses 0.
                                double mu = ((q2 - q1) * dQ + (dLng2Adj * dLng1)) / dLngAdj;
                                if (dLngAdj <= 0.0d || mu < 0.0d) {
                                    mu = 0.0d;
                                } else if (mu > 1.0d) {
                                    mu = 1.0d;
                                }
                                double projectedLng = mu * dLng1;
                                // Converts the projected Mercator y back to a latitude with
                                // 2·atan(e^y) − π/2.
                                double projectedLat = 2.0d * Math.atan(Math.exp(mu * dQ + q1)) - 1.5707963267948966d;
                                double sinLat2 = Math.sin((lat1Rad - projectedLat) * 0.5d);
                                double sinLng2 = Math.sin((dLng2Adj - projectedLng) * 0.5d);
                                double cosProduct = Math.cos(lat1Rad) * (sinLng2 * sinLng2);
                                // This is sin²(Δφ/2) + cos φ1·cos φ2·sin²(Δλ/2), the haversine of
                                // the separation, which is checked against the squared tolerance.
                                double distanceSquared = Math.cos(projectedLat) * cosProduct + (sinLat2 * sinLat2);
                                if (distanceSquared < thresholdSin2) {
                                    // i counts candidates, and a segment ends at candidate i, so
                                    // its start is i − 1. A hit between points 2 and 3 gives i = 3
                                    // and index 2. The zero-length first pass clamps to 0.
                                    nearestIndex = Math.max(0, i - 1);
                                    break search;
                                }
                            }
                        }
                        i++;
                        currentLatRad = nextLatRad;
                        q1 = q3;
                        currentLngRad = nextLngRad;
                    }
                }
                if (nearestIndex >= 0) {
                    nearRoutePoint = true;
                }
            }

            if (nearRoutePoint || nearDestination) {
                // At least two points are needed to form a segment. With fewer points, nothing is
                // trimmed even when the position is near the route.
                if (activity.pendingPoints != null && activity.pendingPoints.size() >= 2) {
                    double nearestDistance = Double.MAX_VALUE;
                    int nearestSegmentIndex = 0;
                    double bestT = 0.0d;
                    for (int i2 = 0; i2 < activity.pendingPoints.size() - 1; i2++) {
                        LatLng startPoint = (LatLng) activity.pendingPoints.get(i2);
                        LatLng endPoint = (LatLng) activity.pendingPoints.get(i2 + 1);
                        // Segments of zero length are skipped, which also avoids dividing by zero
                        // in rawT.
                        double segmentLength = j7.a(startPoint, endPoint) * 6371009.0d;
                        if (segmentLength != 0.0d) {
                            double startDistance = j7.a(startPoint, newLatLng) * 6371009.0d;
                            double endDistance = j7.a(endPoint, newLatLng) * 6371009.0d;
                            // The law of cosines gives the fraction along the segment where the
                            // position projects. With L = 100, a = 60 and b = 80, (10000 + 3600 −
                            // 6400) / 20000 = 0.36. Values outside [0, 1] are clamped to the
                            // nearer end.
                            double rawT = ((segmentLength * segmentLength) + (startDistance * startDistance) - (endDistance * endDistance)) / (segmentLength * 2.0d * segmentLength);
                            double t = Math.max(0.0d, Math.min(1.0d, rawT));
                            LatLng interpolatedPoint = j7.b(startPoint, endPoint, t);
                            double distance = j7.a(interpolatedPoint, newLatLng) * 6371009.0d;
                            if (distance < nearestDistance) {
                                nearestDistance = distance;
                                nearestSegmentIndex = i2;
                                bestT = t;
                            }
                        }
                    }

                    // If every segment had zero length, index 0 and t = 0 remain, so the trimmed
                    // route starts at the first point.
                    LatLng startRoutePoint = (LatLng) activity.pendingPoints.get(nearestSegmentIndex);
                    LatLng endRoutePoint = (LatLng) activity.pendingPoints.get(nearestSegmentIndex + 1);
                    LatLng projectedPoint = j7.b(startRoutePoint, endRoutePoint, bestT);
                    // The remaining route starts at the projected point on the nearest segment,
                    // followed by every vertex after that segment. The part already driven is
                    // dropped.
                    ArrayList<LatLng> remainingPoints = new ArrayList<>();
                    remainingPoints.add(projectedPoint);
                    for (int i3 = nearestSegmentIndex + 1; i3 < activity.pendingPoints.size(); i3++) {
                        remainingPoints.add((LatLng) activity.pendingPoints.get(i3));
                    }
                    activity.markerList = remainingPoints;
                    // The trimmed list is stored in markerList and timeoutTask is posted 500 ms
                    // later on mainHandler.
                    activity.mainHandler.postDelayed(activity.timeoutTask, 500L);
                }
            } else if (!activity.mapReady) {
                // Off route while the map is not ready: any pending retry is removed before the
                // new one is posted, so at most one retry waits, and it fires 1000 ms later.
                DelayedMediaAction timeoutTask = activity.timeoutRunnable;
                Handler handler = activity.retryHandler;
                if (timeoutTask != null) {
                    handler.removeCallbacks(timeoutTask);
                }
                DelayedMediaAction delayedRetry = new DelayedMediaAction(23, activity);
                activity.timeoutRunnable = delayedRetry;
                handler.postDelayed(delayedRetry, 1000L);
            }

            com.google.android.gms.maps.model.Marker passengerTarget = activity.destinationMarker;
            boolean reachedPassenger;
            // The reach test uses the destination marker when it exists and the passenger marker
            // otherwise. Both are measured in metres against activity.minDistance.
            if (passengerTarget == null) {
                LatLng passengerLatLng = activity.passengerMarker.getPosition();
                float[] results2 = new float[1];
                Location.distanceBetween(newLatLng.latitude, newLatLng.longitude, passengerLatLng.latitude, passengerLatLng.longitude, results2);
                reachedPassenger = results2[0] <= activity.minDistance;
            } else {
                LatLng passengerLatLng = passengerTarget.getPosition();
                float[] results2 = new float[1];
                Location.distanceBetween(newLatLng.latitude, newLatLng.longitude, passengerLatLng.latitude, passengerLatLng.longitude, results2);
                reachedPassenger = results2[0] <= activity.minDistance;
            }

            // refreshTask is posted only when the target is within minDistance and activity.flag
            // is false.
            if (!reachedPassenger || activity.flag) {
                return;
            }
            activity.refreshHandler.post(activity.refreshTask);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    @Override
    public void j(k.k_2 menu, k.m_2 item) {
        ((k.e_2) this.target).T.removeCallbacksAndMessages(menu);
    }

    @Override
    public void onSuccess(String response) {
        // self is the context used for toasts, and activity is used for resources and fields.
        FormularioRenavamActivity activity = (FormularioRenavamActivity) this.target;
        FormularioRenavamActivity mainActivity = activity.self;
        try {
            // An empty response means no data, so only the fallback toast is shown and the
            // existing list is left untouched.
            if (response.isEmpty()) {
                String errorMessage = activity.getResources().getString(R.string.msg_error_report_fallback);
                Toast.makeText(mainActivity, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                Element document = XmlUtils.parseXml(response);
                NodeList fuelNodes = document.getElementsByTagName("ObTipoCombustivel");
                int length = fuelNodes.getLength();
                ArrayList<TipoCombustivel> fuelTypes = activity.tiposCombustivel;
                // The list is cleared before the count is checked, so a reply with no
                // ObTipoCombustivel nodes leaves it empty and shows the error toast.
                fuelTypes.clear();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        // The code and description tags are read by the same index i, which
                        // assumes each ObTipoCombustivel has exactly one of each in document
                        // order. If a tag is absent, item(i) is null and the resulting exception
                        // reaches the catch below. An empty element has no child text node, so ""
                        // is used.
                        Node codeNode = document.getElementsByTagName("CdTipoCombustivel").item(i).getChildNodes().item(0);
                        String fuelCode = codeNode != null ? document.getElementsByTagName("CdTipoCombustivel").item(i).getChildNodes().item(0).getNodeValue() : "";
                        String fuelDescription = "";
                        if (document.getElementsByTagName("DsTipoCombustivel").item(i).getChildNodes().item(0) != null) {
                            fuelDescription = document.getElementsByTagName("DsTipoCombustivel").item(i).getChildNodes().item(0).getNodeValue();
                        }
                        fuelTypes.add(new TipoCombustivel.TipoCombustivelBuilder().setCdTipoCombustivel(fuelCode).setDsTipoCombustivel(fuelDescription).build());
                    }
                    CodeSpinnerAdapter fuelAdapter = activity.adapterCombustivel;
                    ArrayList<TipoCombustivel> adapterItems = fuelAdapter.items;
                    // The adapter's list is refilled from the parsed entries and the spinner is
                    // notified. With two ObTipoCombustivel nodes the spinner shows two entries.
                    adapterItems.clear();
                    adapterItems.addAll(fuelTypes);
                    fuelAdapter.notifyDataSetChanged();
                    Veiculo savedVehicle = activity.veiculo;
                    // When a saved vehicle already has a fuel type, the spinner is moved to that
                    // entry with animation.
                    if (savedVehicle != null && savedVehicle.getTipoCombustivel() != null) {
                        activity.spTipoCombustivel.setSelection(activity.adapterCombustivel.indexOfCombustivel(activity.veiculo.getTipoCombustivel()), true);
                    }
                } else {
                    String errorMessage2 = activity.getResources().getString(R.string.msg_error_report_fallback);
                    Toast.makeText(mainActivity, errorMessage2, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            Log.e("FormularioRenavam", ex.getMessage(), ex);
            String errorMessage3 = activity.getResources().getString(R.string.msg_error_report_fallback);
            Toast.makeText(mainActivity, errorMessage3, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void d(Object o) {
    }

    /** kind 13: the ride map of ChamadoDetailFragment2 has loaded; its markers are added as they come. */
    @Override
    public void onMapLoaded() {
    }

    /**
     * kind 28 with no target. Only methods that do not read target can be used on this instance.
     */
    public ListenerAdapter() {
        this.kind = 28;
    }

    private void failOpeningSession(Throwable throwable) {
        // Everything runs under the target's lock a. Only the states that r.v_2.k maps to 4, 5 or
        // 6 are handled; in any other state, and for a CancellationException, the failure is
        // ignored after d.t().
        synchronized (((r.P_2) this.target).a) {
            ((r.P_2) this.target).d.t();
            switch (r.v_2.k(((r.P_2) this.target).j)) {
                case 4:
                case 5:
                case 6:
                    if (!(throwable instanceof CancellationException)) {
                        E7.j("CaptureSession", "Opening session with fail ".concat(r.v_2.m(((r.P_2) this.target).j)), throwable);
                        ((r.P_2) this.target).e();
                        break;
                    }
                    break;
            }
        }
    }

    @Override
    public void C(Throwable throwable) {
        // kind 25 sends the failure to failOpeningSession. Any other kind treats target as an
        // r.j0_2.
        switch (this.kind) {
            case 25:
                failOpeningSession(throwable);
                break;
            default:
                // The failed entry runs p() and u.l() first. Then every entry listed before it in
                // cameraRepository.j() gets the same two calls, and the loop stops at the failed
                // entry, so later entries are untouched.
                r.j0_2 failedSession = (r.j0_2) this.target;
                failedSession.p();
                failedSession.u.l();
                r.Y_2 cameraRepository = failedSession.b;
                // j() must return an ArrayList, or this cast throws.
                Iterator<r.j0_2> iterator = ((ArrayList<r.j0_2>) cameraRepository.j()).iterator();
                while (iterator.hasNext()) {
                    r.j0_2 camera = iterator.next();
                    if (camera == failedSession) {
                        break;
                    }
                    camera.p();
                    camera.u.l();
                }
                // Removal from S happens under lock i, separately from the iteration above.
                synchronized (cameraRepository.i) {
                    ((LinkedHashSet) cameraRepository.S).remove(failedSession);
                }
                break;
        }
    }

    public void dismissDialog() {
        // target is an AdapterCallback whose own target is a FragmentHolder wrapping the
        // ChamadoDetailFragment.
        ChamadoDetailFragment fragment = (ChamadoDetailFragment) ((FragmentHolder) ((AdapterCallback) this.target).target).fragment;
        // The three receivers are unregistered and the service is unbound only while
        // serviceConnection is set. This avoids unbinding a service that was never bound.
        if (fragment.serviceConnection != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragment.activity).unregisterReceiver(fragment.corridaMsgReceiver);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragment.activity).unregisterReceiver(fragment.abreCorridaLocalReceiver);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragment.activity).unregisterReceiver(fragment.abreCorridaInicioReceiver);
            fragment.activity.unbindService(fragment.serviceConnection);
        }
        FragmentHolder container = (FragmentHolder) ((AdapterCallback) this.target).target;
        androidx.fragment.app.Fragment fragment2 = (ChamadoDetailFragment) container.fragment;
        androidx.fragment.app.FragmentManager fragmentManager = fragment2.getParentFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The dialog tagged "dialogCorridaColetaEntrega" is dismissed and removed in the same
        // transaction. When it is absent, the commit carries no changes.
        androidx.fragment.app.Fragment dialogFragment = fragment2.getParentFragmentManager().findFragmentByTag("dialogCorridaColetaEntrega");
        if (dialogFragment != null) {
            androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) dialogFragment;
            dialog.dismiss();
            transaction.remove(dialogFragment);
        }
        transaction.disallowAddToBackStack();
        // commit schedules the transaction instead of running it at once. The host fragment is
        // dismissed right after.
        transaction.commit();
        ((ChamadoDetailFragment) container.fragment).hostFragment.dismiss();
    }

    public int getScrollRange() {
        sheet.SideSheetFields sheetBehavior = (sheet.SideSheetFields) this.target;
        // Range is m − l, floored at 0. With m = 300 and l = 120 it returns 180, and with m < l it
        // returns 0.
        return Math.max(0, sheetBehavior.m - sheetBehavior.l);
    }

    public Pattern getCompiledPattern(String regex) {
        N3.a_2 cache = (N3.a_2) this.target;
        Pattern pattern;
        // Only the lookup holds the cache lock. A miss compiles outside it and stores the pattern
        // through l, so two threads missing at once may each compile the regex.
        synchronized (cache) {
            pattern = (Pattern) ((e5.a_2) cache.i).get(regex);
        }
        if (pattern == null) {
            pattern = Pattern.compile(regex);
            ((N3.a_2) this.target).l(regex, pattern);
        }
        return pattern;
    }

    @Override
    public androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat insets) {
        j0.InsetsLayout layout = (j0.InsetsLayout) this.target;
        // Repeated identical insets do nothing. A change records whether there is a top inset and
        // requests a new layout.
        if (!Objects.equals(layout.e0, insets)) {
            layout.e0 = insets;
            layout.f0 = insets.getSystemWindowInsetTop() > 0;
            boolean hasTopInset = layout.f0;
            // Drawing is skipped when there is neither a top inset nor a background, because
            // nothing would be drawn.
            layout.setWillNotDraw(!hasTopInset && layout.getBackground() == null);
            androidx.core.view.WindowInsetsCompat side = insets;
            if (!side.isConsumed()) {
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View child = layout.getChildAt(i);
                    WeakHashMap viewMap = viewsupport.ViewSupport.viewMap;
                    if (child.getFitsSystemWindows()) {
                        if (((j0.d_2) child.getLayoutParams()).a != null && side.isConsumed()) {
                            break;
                        }
                    }
                }
            }
            layout.requestLayout();
        }
        // The insets are returned unchanged, so they continue on to other listeners and children.
        return insets;
    }

    @Override
    public void b(k.k_2 menu, k.m_2 item) {
        k.e_2 popup = (k.e_2) this.target;
        Handler handler = popup.T;
        // A null token removes every pending message, including delayed opens of other submenus.
        handler.removeCallbacksAndMessages(null);
        ArrayList<k.d_2> visibleItems = popup.V;
        int count = visibleItems.size();
        int positionIndex = -1;
        // Finds the entry whose b is this exact menu. Identity comparison is used, not equals.
        for (int i = 0; i < count; i++) {
            if (menu == visibleItems.get(i).b) {
                positionIndex = i;
                break;
            }
        }

        // If the menu is not listed, nothing is posted after the queue was cleared. For the last
        // entry, nextMenu stays null.
        if (positionIndex != -1) {
            int nextPosition = positionIndex + 1;
            k.d_2 nextMenu = null;
            if (nextPosition < visibleItems.size()) {
                nextMenu = visibleItems.get(nextPosition);
            }
            Y7 caller = new Y7(this, nextMenu, item, menu, 3, false);
            long delay = SystemClock.uptimeMillis() + 200L;
            // The Y7 runs 200 ms from now with menu as its token, so j can cancel it if the menu
            // closes first.
            handler.postAtTime(caller, menu, delay);
        }
    }

    public ListenerAdapter(Context context, Uri uri) {
        this.kind = 27;
        // Returns null when no provider matches the Uri. close and e both accept the null target.
        this.target = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    public ListenerAdapter(Context context) {
        this.kind = 23;
        // Same as the two-argument constructor with a null application id.
        o1.k_2 logger = new o1.k_2(context, (String) null);
        this.target = logger;
    }

    public ListenerAdapter(int kind, Object target) {
        // General constructor. The kind chosen here decides the branch taken in C, r and l.
        this.kind = kind;
        this.target = target;
    }

    public ListenerAdapter(IObjectWrapper wrapper) {
        this.kind = 4;
        // Rejects a null wrapper at construction, so methods using it need no null check.
        com.google.android.gms.common.internal.Preconditions.checkNotNull(wrapper);
        this.target = wrapper;
    }

    public ListenerAdapter(int maxSize) {
        this.kind = 10;
        N3.a_2 cache = new N3.a_2(0);
        cache.f = maxSize;
        // Capacity is maxSize·4/3 + 1 with integer division: maxSize 30 gives 41 and maxSize 10
        // gives 14.
        cache.i = new e5.a_2(cache, maxSize * 4 / 3 + 1);
        this.target = cache;
    }

    public ListenerAdapter(String action, Bundle parameters) {
        this.kind = 1;
        // A null parameter bundle is replaced by an empty one. The path is d() + "/dialog/" +
        // action, so action "share" gives d() + "/dialog/share".
        Bundle dialogParams = parameters == null ? new Bundle() : parameters;
        this.target = com.facebook.internal.K_2.a(com.facebook.internal.K_2.o(), n1.y_2.d() + "/dialog/" + action, dialogParams);
    }

    @Override
    public void r(k.k_2 menu) {
        // kind 19 forwards to the action menu's m0 callback. Any other kind treats target as
        // toolbar fields and forwards to F0. Either callback may be null and is then skipped.
        switch (this.kind) {
            default:
                toolbar.ToolbarFields toolbar = (toolbar.ToolbarFields) this.target;
                l.j_2 overflowMenu = toolbar.f.k0;
                boolean isOverflowVisible = overflowMenu != null && overflowMenu.h();
                if (!isOverflowVisible) {
                    Iterator fragmentIterator = ((CopyOnWriteArrayList) toolbar.x0.Q).iterator();
                    if (fragmentIterator.hasNext()) {
                        throw N.e_2.C(fragmentIterator);
                    }
                }
                if (toolbar.F0 != null) {
                    toolbar.F0.r(menu);
                }
                break;
            case 19:
                toolbar.ActionMenuFields actionMenuView = (toolbar.ActionMenuFields) this.target;
                if (actionMenuView.m0 != null) {
                    actionMenuView.m0.r(menu);
                }
                break;
        }
    }

    @Override
    public Object construct() {
        Type type = (Type) this.target;
        // Only a parameterized EnumSet type with a class argument can be built. A raw EnumSet, or
        // an argument such as a wildcard or type variable, throws JsonIOException.
        if (!(type instanceof ParameterizedType)) {
            throw new com.google.gson.JsonIOException("Invalid EnumSet type: " + type.toString());
        }
        Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (!(elementType instanceof Class)) {
            throw new com.google.gson.JsonIOException("Invalid EnumSet type: " + type.toString());
        }
        // The set starts empty and the deserializer fills it. For example, EnumSet<TimeUnit>
        // yields EnumSet.noneOf(TimeUnit.class).
        return EnumSet.noneOf((Class) elementType);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // Because of erasure the cast is unchecked at runtime, so the throwable propagates
        // unchanged. The RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) throwable;
    }

    @Override
    public Cursor e(Uri uri, String[] projection, String[] selectionArgs) {
        // A null client, which means no provider was found, returns null. Callers must therefore
        // handle a null cursor.
        ContentProviderClient client = (ContentProviderClient) this.target;
        if (client == null) {
            return null;
        }
        try {
            // The selection is fixed to "query = ?", so selectionArgs should hold exactly one
            // value. The sort order and cancellation signal are null.
            return client.query(uri, projection, "query = ?", selectionArgs, null, null);
        } catch (RemoteException exception) {
            Log.w("FontsProvider", "Unable to query the content provider", exception);
            return null;
        }
    }

    public void logAnalytics(String eventName, Bundle params) {
        n1.y_2 sdk = n1.y_2.a;
        // Events reach the o1.k_2 target only while n1.O_2.b() is true. Otherwise they are
        // discarded.
        if (n1.O_2.b()) {
            ((o1.k_2) this.target).f(eventName, params);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        ChamadoDetailFragment fragment = (ChamadoDetailFragment) this.target;
        fragment.handleMenuAction(item.getItemId());
        // Returning true marks the tapped item as selected in the bottom navigation, whatever the
        // handler did.
        return true;
    }

    @Override
    public void addQueryParam(String key, String value) {
        try {
            // Only the value is URL-encoded, and the key is inserted as given: key q with value "a
            // b" gives "q=a+b". Locale.US keeps the formatting independent of the device locale.
            String queryPart = String.format(Locale.US, "%s=%s", key, URLEncoder.encode(value, "UTF-8"));
            ((ArrayList) this.target).add(queryPart);
        } catch (Throwable throwable) {
            // The checked UnsupportedEncodingException that URLEncoder declares is rethrown
            // without being wrapped.
            throw rethrow(throwable);
        }
    }

    public void checkForegroundState() {
        S0_2 sessionTracker = (S0_2) this.target;
        sessionTracker.u();
        Y_2 measurementApp = (Y_2) sessionTracker.f_2;
        Q_2 sessionController = measurementApp.V;
        Y_2.l(sessionController);
        Objects.requireNonNull(measurementApp.b0);
        // If D reports a timeout at the current time, Z is marked. A new session starts here only
        // when the process importance is 100, ActivityManager's foreground level.
        boolean sessionTimedOut = sessionController.D(System.currentTimeMillis());
        if (sessionTimedOut) {
            Q_2 sessionState = measurementApp.V;
            Y_2.l(sessionState);
            sessionState.Z.b(true);
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance == 100) {
                F_2 log = measurementApp.W;
                Y_2.n(log);
                log.b0.a("Detected application was in foreground");
                Objects.requireNonNull(measurementApp.b0);
                // Passes false, so no _aib flag is attached to this session.
                startSession(false, System.currentTimeMillis());
            }
        }
    }

    @Override
    public boolean l(k.k_2 menu, MenuItem item) {
        switch (this.kind) {
            case 19:
                ActionMenuView.OnMenuItemClickListener onMenuItemClickListener = ((toolbar.ActionMenuFields) this.target).r0;
                boolean handled = false;
                if (onMenuItemClickListener != null) {
                    DispatchingWrapper dispatcher = (DispatchingWrapper) onMenuItemClickListener;
                    toolbar.ToolbarFields toolbar = (toolbar.ToolbarFields) dispatcher.target;
                    Iterator fragmentIterator = ((CopyOnWriteArrayList) toolbar.x0.Q).iterator();
                    if (fragmentIterator.hasNext()) {
                        throw N.e_2.C(fragmentIterator);
                    }
                    Toolbar.OnMenuItemClickListener menuItemClickListener = toolbar.z0;
                    if (menuItemClickListener != null && menuItemClickListener.onMenuItemClick(item)) {
                        handled = true;
                    }
                }
                return handled;
            default:
                DispatchingWrapper dispatcher = ((toolbar.ToolbarFields) this.target).F0;
                return false;
        }
    }

    public void onSessionUpdate(boolean isForegroundSession, long timestampMillis) {
        S0_2 sessionTracker = (S0_2) this.target;
        sessionTracker.u();
        sessionTracker.z();
        Y_2 measurementApp = (Y_2) sessionTracker.f_2;
        Q_2 sessionController = measurementApp.V;
        Y_2.l(sessionController);
        // A timeout at this timestamp sets Z. The timestamp is always stored in c0, and a session
        // starts whenever Z is set, whether it was set just now or earlier.
        boolean sessionTimedOut = sessionController.D(timestampMillis);
        if (sessionTimedOut) {
            Q_2 sessionState = measurementApp.V;
            Y_2.l(sessionState);
            sessionState.Z.b(true);
        }
        Q_2 sessionState2 = measurementApp.V;
        Y_2.l(sessionState2);
        sessionState2.c0.b(timestampMillis);
        Q_2 sessionState3 = measurementApp.V;
        Y_2.l(sessionState3);
        boolean sessionEligible = sessionState3.Z.a();
        if (sessionEligible) {
            startSession(isForegroundSession, timestampMillis);
        }
    }

    public void startSession(boolean isForegroundSession, long timestampMillis) {
        S0_2 sessionTracker = (S0_2) this.target;
        sessionTracker.u();
        Y_2 measurementApp = (Y_2) sessionTracker.f_2;
        // Nothing is recorded unless measurementApp.e() is true.
        boolean eligible = measurementApp.e();
        if (eligible) {
            Q_2 sessionState = measurementApp.V;
            Y_2.l(sessionState);
            sessionState.c0.b(timestampMillis);
            Objects.requireNonNull(measurementApp.b0);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            F_2 log = measurementApp.W;
            Y_2.n(log);
            log.b0.b(elapsedRealtime, "Session started, time");
            // The session id is the timestamp in whole seconds: 12,345 ms gives 12.
            Long sessionIdSeconds = timestampMillis / 1000L;
            u0_2 eventLogger = measurementApp.d0;
            Y_2.m(eventLogger);
            // The id is passed to eventLogger.z under the name "_sid" with origin "auto", using
            // the same timestamp as the _s event below.
            eventLogger.z(timestampMillis, sessionIdSeconds, "auto", "_sid");
            Q_2 sessionState2 = measurementApp.V;
            Y_2.l(sessionState2);
            // Z is reset so that later onSessionUpdate calls do not start another session until D
            // reports a timeout again.
            sessionState2.Z.b(false);
            Bundle sessionParams = new Bundle();
            sessionParams.putLong("_sid", sessionIdSeconds);
            // _aib = 1 is added only when the h0 flag is enabled and the caller marked the session
            // as foreground.
            boolean autoFirstOpenFlag = measurementApp.U.C(null, x_2.h0) && isForegroundSession;
            if (autoFirstOpenFlag) {
                sessionParams.putLong("_aib", 1L);
            }
            u0_2 eventLogger2 = measurementApp.d0;
            Y_2.m(eventLogger2);
            eventLogger2.N("auto", "_s", sessionParams, timestampMillis);
            ((j2_2) i2_2.i.f.a()).getClass();
            boolean referrerEligible = measurementApp.U.C(null, x_2.m0);
            // When the m0 flag is on and a cached referrer is non-empty, a separate _ssr event
            // carries it as _ffr with the same timestamp.
            if (referrerEligible) {
                Q_2 sessionState3 = measurementApp.V;
                Y_2.l(sessionState3);
                String cachedReferrer = sessionState3.h0.g();
                if (!TextUtils.isEmpty(cachedReferrer)) {
                    Bundle referrerParams = new Bundle();
                    referrerParams.putString("_ffr", cachedReferrer);
                    u0_2 eventLogger3 = measurementApp.d0;
                    Y_2.m(eventLogger3);
                    eventLogger3.N("auto", "_ssr", referrerParams, timestampMillis);
                }
            }
        }
    }
}
