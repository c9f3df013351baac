/*
 * Runs one of many unrelated background jobs, chosen by commandCode, so that one Runnable type can
 * be posted to handlers, views or executors. Each constructor stores its arguments in the three
 * untyped slots first, second and third. Which slot gets which argument differs between
 * constructors, and run() casts the slots back using the layout of the selected code. Codes 11, 13
 * and 14 call private helpers, and code 12 passes its HTTP outcome to onNetworkResponse, which
 * wraps it in a new object for a scheduler. Any code without its own case, including the 19 set by
 * the no-argument constructor, runs the Callable, Consumer and Handler default branch.
 */
package app.background;

import app.device.RequestParams;
import app.event.EventRecord;
import app.fragment.ViewStateUtils;
import app.widget.HeaderScrollBehavior;

import android.app.Service;
import android.app.job.JobParameters;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.OverScroller;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import androidx.core.util.Consumer;

import br.com.midemex.DispatchingWrapper;
import br.com.midemex.Enums.TipoApp;
import br.com.midemex.ListenerAdapter;
import br.com.midemex.R;
import br.com.midemex.DelayedTask;
import br.com.midemex.MideMex;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.c2_2;
import com.google.android.gms.internal.measurement.i0_2;
import com.google.android.gms.internal.measurement.zzf;
import com.google.android.gms.internal.measurement.zzt;
import com.google.android.gms.measurement.internal.C0_2;
import com.google.android.gms.measurement.internal.F_2;
import com.google.android.gms.measurement.internal.L0_2;
import com.google.android.gms.measurement.internal.N0_2;
import com.google.android.gms.measurement.internal.Q_2;
import com.google.android.gms.measurement.internal.S_2;
import com.google.android.gms.measurement.internal.X_2;
import com.google.android.gms.measurement.internal.Y0_2;
import com.google.android.gms.measurement.internal.Y_2;
import com.google.android.gms.measurement.internal.Z0_2;
import com.google.android.gms.measurement.internal.b_2;
import com.google.android.gms.measurement.internal.c1_2;
import com.google.android.gms.measurement.internal.f1;
import com.google.android.gms.measurement.internal.p_2;
import com.google.android.gms.measurement.internal.u0_2;
import com.google.android.gms.measurement.internal.w0_2;
import com.google.android.gms.measurement.internal.x0_2;
import com.google.android.gms.measurement.internal.x_2;
import com.google.android.gms.measurement.internal.zzed;
import com.google.android.gms.measurement.internal.zzgh;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.messaging.d_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import com.google.android.gms.common.stats.ConnectionTracker;

/**
 * Immutable dispatch code plus three mutable slots; one instance can be reposted to run the same
 * case again, as the scroll animation case does.
 */
public final class BackgroundTask implements Runnable {

    /**
     * Untyped argument slots whose meaning depends on commandCode and on the constructor that
     * filled them; a layout mismatch shows up only as a ClassCastException inside run().
     */
    public Object first;
    public Object second;
    public Object third;

    /**
     * Selects the default branch. The caller must then set first to a Callable, second to the
     * Consumer of its result and third to the Handler that gets the reply.
     */
    public BackgroundTask() {
        // No case in run() matches 19, so this always reaches the default branch.
        this.commandCode = 19;
    }

    // selects which task run() performs
    public final int commandCode;

    /**
     * Rotating layout: ref1 goes to third, ref2 to first and ref3 to second, so callers must order
     * arguments for the case they select.
     */
    public BackgroundTask(Object ref1, Object ref2, Object ref3, int commandCode) {
        this.commandCode = commandCode;
        this.third = ref1;
        this.first = ref2;
        this.second = ref3;
    }

    /**
     * Stores the arguments in order, ref1 to first, ref2 to second and ref3 to third; case 2 fits
     * this layout, with the list in first and the record in second.
     */
    public BackgroundTask(Object ref1, Object ref2, Object ref3, int commandCode, boolean uniqueKey) {
        this.commandCode = commandCode;
        this.first = ref1;
        this.second = ref2;
        this.third = ref3;
    }

    /**
     * A String second argument selects this overload, which rotates the other way: ref1 to second,
     * ref2 to third and ref3 to first. This matches case 3, which reads the wrapper from second,
     * the message from third and the bitmap from first.
     */
    public BackgroundTask(Object ref1, String ref2, Object ref3, int commandCode) {
        this.commandCode = commandCode;
        this.second = ref1;
        this.third = ref2;
        this.first = ref3;
    }

    /**
     * Layout for case 0: logger in first, request object in second, request key in third.
     */
    public BackgroundTask(EventLogger eventLogger, i0_2 requestObject, String requestKey) {
        this.commandCode = 0;
        this.first = eventLogger;
        this.second = requestObject;
        this.third = requestKey;
    }

    /**
     * Layout for case 9: the event goes into first and the service into second, matching the casts
     * in that case.
     */
    public BackgroundTask(zzgh measurementService, p_2 event, String appId) {
        this.commandCode = 9;
        this.second = measurementService;
        this.first = event;
        this.third = appId;
    }

    /**
     * Layout for case 6: service in first, bundle in second, referrer string in third.
     */
    public BackgroundTask(zzgh measurementService, String referrer, Bundle bundle) {
        this.commandCode = 6;
        this.first = measurementService;
        this.third = referrer;
        this.second = bundle;
    }

    /**
     * Layout for case 11: the service goes into second. In storeAppInstanceId, the action in third
     * selects the storage path and the request key in first is the value that gets stored.
     */
    public BackgroundTask(zzgh measurementService, String action, String requestKey, String token, long eventTime) {
        this.commandCode = 11;
        this.second = measurementService;
        this.third = action;
        this.first = requestKey;
    }

    /**
     * Layout for case 12. checkNotEmpty throws on a null or empty id string before any slot is
     * filled, so a bad id never yields a half-built task.
     */
    public BackgroundTask(x0_2 client, String AppInstanceID, URL serviceUrl, ListenerAdapter adapter) {
        this.commandCode = 12;
        this.second = client;
        Preconditions.checkNotEmpty(AppInstanceID);
        this.first = serviceUrl;
        this.third = adapter;
    }

    @Override
    public final void run() {
        // Each case casts the slots back to the types its constructor stored; codes with no case
        // fall through to default.
        switch (commandCode) {
            case 0: {
                EventLogger eventLogger = (EventLogger) this.first;
                i0_2 requestObject = (i0_2) this.second;
                String requestKey = (String) this.third;
                // Marks the request's record with its event name and builds the parameters
                // attached to the request before it is sent.
                EventRecord record = (EventRecord) requestObject.i;
                record.eventName = EventName.INPUT_IMAGE_CONSTRUCTION;
                EventOptions options = (EventOptions) record.options;
                String label;
                // A missing options object, a null label and an empty label all give the same
                // fallback label "NA".
                if (options != null) {
                    label = options.label;
                    if (label == null || label.isEmpty()) {
                        label = "NA";
                    }
                } else {
                    label = "NA";
                }
                RequestParams params = new RequestParams();
                params.appId = eventLogger.appId;
                params.appVersion = eventLogger.appVersion;
                ImmutableArrayList languages;
                // Locking on the class makes the locale list be computed at most once and shared
                // by all threads; later calls reuse the cached list.
                synchronized (EventLogger.class) {
                    languages = EventLogger.cachedLanguages;
                    if (languages == null) {
                        LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
                        // language tags of the system locales, collected in a growing array
                        Object[] tags = new Object[4];
                        int count = 0;
                        int index = 0;
                        while (index < localeList.size()) {
                            Locale locale = localeList.get(index);
                            String tag = locale.toLanguageTag();
                            // The array grows only when it is full. Growth is about 1.5 times plus
                            // one, so with 4 slots full, adding a fifth tag gives 4 + 2 + 1 = 7
                            // slots.
                            int newCount = count + 1;
                            int length = tags.length;
                            if (length < newCount) {
                                int newCapacity = length + (length >> 1) + 1;
                                // Fallback capacity of twice the highest one bit of count, used
                                // when the 1.5 times growth still falls short of newCount.
                                if (newCapacity < newCount) {
                                    int highestOneBit = Integer.highestOneBit(count);
                                    newCapacity = highestOneBit + highestOneBit;
                                }
                                // A capacity that overflowed to a negative value is clamped to
                                // Integer.MAX_VALUE rather than passed to copyOf.
                                if (newCapacity < 0) {
                                    newCapacity = Integer.MAX_VALUE;
                                }
                                tags = Arrays.copyOf(tags, newCapacity);
                            }
                            tags[count] = tag;
                            index++;
                            count = newCount;
                        }
                        // An empty locale list maps to the shared EMPTY instance, not a new
                        // zero-length list.
                        if (count == 0) {
                            languages = ImmutableArrayList.EMPTY;
                        } else {
                            languages = new ImmutableArrayList(count, tags);
                        }
                        EventLogger.cachedLanguages = languages;
                    }
                }
                params.languages = languages;
                params.enabled = Boolean.TRUE;
                params.optionsLabel = label;
                params.requestKey = requestKey;
                // Uses the result of idTask when its g() check passes; otherwise it asks idSource
                // for an id.
                params.instanceId = eventLogger.idTask.g() ? (String) eventLogger.idTask.e() : eventLogger.idSource.a();
                params.schemaVersion = 10;
                params.extraInfo = eventLogger.extraInfo;
                requestObject.Q = params;
                // The request goes to the transport only after its parameters are attached in Q,
                // so the transport sees the full request.
                eventLogger.transport.a(requestObject);
                break;
            }
            case 1: {
                // Drives a fling frame by frame: while the scroller is still moving, the current Y
                // becomes the header offset and the task reposts itself; when the scroller stops,
                // the layout is settled and its lift state is updated.
                View layout = (View) this.second;
                if (layout != null) {
                    HeaderScrollBehavior scrollState = (HeaderScrollBehavior) this.third;
                    final OverScroller scroller = scrollState.scroller;
                    // A null layout or null scroller ends the loop quietly, with no repost.
                    if (scroller != null) {
                        boolean computeScrollOffset = scroller.computeScrollOffset();
                        CoordinatorLayout parent = (CoordinatorLayout) this.first;
                        if (computeScrollOffset) {
                            scrollState.setHeaderOffset(parent, layout, scrollState.scroller.getCurrY());
                            // Reposting this same object for the next animation frame keeps the
                            // loop going until computeScrollOffset returns false.
                            layout.postOnAnimation(this);
                        } else {
                            HeaderScrollBehavior behavior = scrollState;
                            AppBarLayout appBarLayout = (AppBarLayout) layout;
                            behavior.C(parent, appBarLayout);
                            // The extra lift update runs only when the app bar lifts on scroll.
                            if (appBarLayout.isLiftOnScroll()) {
                                appBarLayout.setLifted(behavior.shouldLift(HeaderScrollBehavior.z(parent)));
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                ArrayList<androidx.fragment.app.Q_2> mDestroyed = (ArrayList<androidx.fragment.app.Q_2>) first;
                androidx.fragment.app.Q_2 rec = (androidx.fragment.app.Q_2) second;
                // The contains check makes a repeated run for the same record a no-op, so the
                // saved state is applied at most once.
                if (mDestroyed.contains(rec)) {
                    mDestroyed.remove(rec);
                    ViewStateUtils.applyState(rec.c.v0, rec.a);
                }
                break;
            }
            case 3: {
                final DispatchingWrapper target = (DispatchingWrapper) second;
                final String picturePath = (String) third;

                try {
                    // A non-empty string is shown to the user as a long toast; an empty string
                    // means the bitmap in first should be cropped for the activity's current
                    // action.
                    if (!picturePath.equals("")) {
                        Toast.makeText(((MideMex) target.target).self, picturePath, Toast.LENGTH_LONG).show();
                    } else {

                        MideMex mideMex = (MideMex) target.target;

                        Bitmap bitmap = (Bitmap) this.first;

                        mideMex.cropPhoto(bitmap, mideMex.currentAction);
                    }
                } catch (Exception e) {
                    Toast.makeText(((MideMex) target.target).activityRef, "3357: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    final StringWriter sw = new StringWriter();
                    final PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    Log.e("MideMex", sw.toString());
                    Log.e("MideMex", "3352: " + e.getMessage());

                }
                break;
            }
            case 4: {
                final MideMex target = (MideMex) this.second;
                String MOBILE_APP_KEY = (String) third;
                try {


                    // An empty response is handled as a failed service call in the else branch
                    // below.
                    String xmlResult = (String) first;
                    if (!((String) first).equals("")) {

                        org.w3c.dom.Element documentElement = br.com.midemex.util.XmlUtils.parseXml(xmlResult);
                        // Reads each element's first text child. A missing tag or empty element
                        // makes item(0) or a child null, and the resulting NullPointerException is
                        // handled by the generic catch below as a service error.
                        String statusLoginCodePageCode = documentElement.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
                        String statusLoginMessage = documentElement.getElementsByTagName("msg").item(0).getChildNodes().item(0).getNodeValue();
                        // Only status "1" stores the returned data and closes the login dialog;
                        // any other status shows the returned msg and reopens the dialog.
                        if (statusLoginCodePageCode.equals("1")) {
                            final String token = documentElement.getElementsByTagName("dsFaturaEletronicaToken").item(0).getChildNodes().item(0).getNodeValue();
                            final String statusBluetooth = documentElement.getElementsByTagName("stBluetooth").item(0).getChildNodes().item(0).getNodeValue();

                            target.driverPrefix = documentElement.getElementsByTagName("nrPrefixoMotorista").item(0).getChildNodes().item(0).getNodeValue();
                            target.lastRequestKey = documentElement.getElementsByTagName("dsNomeMotorista").item(0).getChildNodes().item(0).getNodeValue();
                            target.currentPlate = documentElement.getElementsByTagName("dsNomeFilial").item(0).getChildNodes().item(0).getNodeValue();
                            final String fullName = documentElement.getElementsByTagName("uiPessoaMotorista").item(0).getChildNodes().item(0).getNodeValue();
                            target.deviceCode = documentElement.getElementsByTagName("cdPessoaMotorista").item(0).getChildNodes().item(0).getNodeValue();

                            final String infoRequests;
                            // arrAceite may be empty. In that case infoRequests is "" and
                            // requestedPermissions keeps its earlier value.
                            if (documentElement.getElementsByTagName("arrAceite").item(0).getChildNodes().getLength() > 0) {
                                infoRequests = documentElement.getElementsByTagName("arrAceite").item(0).getChildNodes().item(0).getNodeValue();
                            } else {
                                infoRequests = "";
                            }

                            if (!infoRequests.trim().equals("")) {
                                // Splits on a literal pipe, so "A|B" becomes ["A", "B"].
                                target.requestedPermissions = infoRequests.split("\\|");
                            }

                            target.preferencesHelper.setPreference("dsFaturaEletronicaToken", token);
                            target.preferencesHelper2.setPreference(MOBILE_APP_KEY, "uiPessoaMotorista", "string", fullName);
                            target.preferencesHelper2.setPreference(MOBILE_APP_KEY, "cdPessoaMotorista", "int", target.deviceCode);

                            // Any stBluetooth value other than "1" is stored as "0".
                            if (statusBluetooth.equals("1")) {
                                target.preferencesHelper.setPreference("stBluetooth", "1");
                            } else {
                                target.preferencesHelper.setPreference("stBluetooth", "0");
                            }

                            target.loginDialog.dismiss();

                            // prefLogou is set to "1" only here; every failure path below writes
                            // "0".
                            target.preferencesHelper2.setPreference(MOBILE_APP_KEY, "prefLogou", "int", "1");


                            // Because of short-circuiting, showSavedLoginDialog is not called for
                            // that driver type and initSystem runs at once. For other types,
                            // initSystem runs only when showSavedLoginDialog returns false.
                            if (br.com.midemex.util.DriverAppColumns.driverType == TipoApp.MOTORISTA.getId() || !target.showSavedLoginDialog()) {
                                target.initSystem();
                            }

                        } else {

                            target.preferencesHelper2.setPreference(MOBILE_APP_KEY, "prefLogou", "int", "0");
                            Toast.makeText(target.activityRef, statusLoginMessage, Toast.LENGTH_LONG).show();

                            if (!target.loginDialog.isShowing()) {
                                target.loginDialog.show();
                            }
                        }

                    } else {

                        target.preferencesHelper2.setPreference(MOBILE_APP_KEY, "prefLogou", "int", "0");
                        Toast.makeText(target.activityRef, "8355: " + target.getResources().getString(R.string.var_calling_service_error), Toast.LENGTH_LONG).show();
                        // A dialog cannot be shown for an activity that is destroyed or finishing,
                        // so the login dialog is reopened only while the activity is alive.
                        if (!target.destroyed && !target.activityRef.isFinishing()) {
                            if (target.loginDialog != null && !target.loginDialog.isShowing()) {
                                target.loginDialog.show();
                            }
                        }
                    }


                } catch (Exception e) {
                    // Parse or runtime failures are handled like an empty response: logged-out
                    // flag, error toast, and the login dialog shown again if possible.
                    target.preferencesHelper2.setPreference(MOBILE_APP_KEY, "prefLogou", "int", "0");
                    Toast.makeText(target.activityRef, "8362: " + target.getResources().getString(R.string.var_calling_service_error), Toast.LENGTH_LONG).show();
                    if (!target.activityRef.isFinishing()) {
                        if (target.loginDialog != null && !target.loginDialog.isShowing()) {
                            target.loginDialog.show();
                        }
                    }
                } finally {
                    // The progress dialog is cancelled on every path, success or failure, unless
                    // the activity is already finishing.
                    if (!target.activityRef.isFinishing() && target.progressDialog != null) {
                        target.progressDialog.cancel();
                    }
                }
                break;
            }
            case 5: {
                // Queries the install referrer service through the connection in third and, when
                // the reply carries campaign data that has not yet been logged, logs it as a
                // campaign event. The connection in second is unbound at the end.
                S_2 referrerConnection = (S_2) this.third;
                zzf referrerService = (zzf) this.first;
                Y_2 measurement = (Y_2) referrerConnection.b.i;
                X_2 scheduler = measurement.X;
                Y_2.n(scheduler);
                scheduler.u();
                Bundle request = new Bundle();
                request.putString("package_name", referrerConnection.a);
                Bundle response = null;
                try {
                    // The request carries only the package name. A null reply is logged and leaves
                    // response null, which skips straight to the unbind.
                    Bundle result = referrerService.zzd(request);
                    if (result == null) {
                        F_2 logger = measurement.W;
                        Y_2.n(logger);
                        logger.T.a("Install Referrer Service returned a null response");
                    } else {
                        response = result;
                    }
                } catch (Exception e) {
                    F_2 logger = measurement.W;
                    Y_2.n(logger);
                    String message = e.getMessage();
                    logger.T.b(message, "Exception occurred while retrieving the Install Referrer");
                }
                X_2 workerScheduler = measurement.X;
                Y_2.n(workerScheduler);
                workerScheduler.u();
                if (response != null) {
                    // Converts seconds to milliseconds, for example 120 becomes 120000. A missing
                    // key reads as 0 and is logged as a missing install timestamp.
                    long installBeginMillis = response.getLong("install_begin_timestamp_seconds", 0L) * 1000L;
                    F_2 logger = measurement.W;
                    if (installBeginMillis == 0L) {
                        Y_2.n(logger);
                        logger.W.a("Service response is missing Install Referrer install timestamp");
                    } else {
                        String referrer = response.getString("install_referrer");
                        if (referrer != null && !referrer.isEmpty()) {
                            Y_2.n(logger);
                            logger.b0.b(referrer, "InstallReferrer API result");
                            c1_2 utils = measurement.Z;
                            Y_2.l(utils);
                            // Prefixing "?" lets the referrer parse as a query string, so
                            // "utm_medium=cpc" becomes "?utm_medium=cpc".
                            Bundle campaign = utils.p0(Uri.parse(referrer.length() != 0 ? "?".concat(referrer)
                                    : new String("?")));
                            if (campaign == null) {
                                Y_2.n(logger);
                                logger.T.a("No campaign params defined in Install Referrer result");
                            } else {
                                String medium = campaign.getString("medium");
                                // Only a medium other than "organic" or "(not set)" needs a click
                                // timestamp; the others go on to the duplicate check without one.
                                if (medium != null && !"(not set)".equalsIgnoreCase(medium)
                                        && !"organic".equalsIgnoreCase(medium)) {
                                    long clickMillis = response.getLong("referrer_click_timestamp_seconds", 0L) * 1000L;
                                    if (clickMillis == 0L) {
                                        Y_2.n(logger);
                                        logger.T.a("Install Referrer is missing click timestamp for ad campaign");
                                        ConnectionTracker tracker = ConnectionTracker.getInstance();
                                        S_2 serviceConnection = (S_2) this.second;
                                        tracker.unbindService(measurement.f, serviceConnection);
                                        // This early return skips the unbind at the end of the
                                        // case, so the connection is unbound here first.
                                        return;
                                    }
                                    campaign.putLong("click_timestamp", clickMillis);
                                }
                                Q_2 settings = measurement.V;
                                Y_2.l(settings);
                                // Comparing with the stored install time means each install's
                                // campaign is logged at most once. The time is stored, and the
                                // event logged, only when e() returns true.
                                if (installBeginMillis == settings.T.a()) {
                                    Y_2.n(logger);
                                    logger.b0.a("Install Referrer campaign has already been logged");
                                } else if (measurement.e()) {
                                    Y_2.l(settings);
                                    // The install time is saved before the campaign event is sent,
                                    // so a repeated run finds it and logs a duplicate notice
                                    // instead.
                                    settings.T.b(installBeginMillis);
                                    Y_2.n(logger);
                                    logger.b0.b("referrer API", "Logging Install Referrer campaign from sdk with ");
                                    campaign.putString("_cis", "referrer API");
                                    u0_2 analytics = measurement.d0;
                                    Y_2.m(analytics);
                                    analytics.M("auto", "_cmp", campaign);
                                }
                            }
                        } else {
                            Y_2.n(logger);
                            logger.T.a("No referrer defined in Install Referrer response");
                        }
                    }
                }
                ConnectionTracker tracker = ConnectionTracker.getInstance();
                S_2 serviceConnection = (S_2) this.second;
                tracker.unbindService(measurement.f, serviceConnection);
                break;
            }
            case 6: {
                String referrer = (String) this.third;
                Bundle bundle = (Bundle) this.second;
                ((zzgh) this.first).zzv(referrer, bundle);
                break;
            }
            case 7: {
                zzgh measurementService = (zzgh) this.third;
                // k() is called first; then a null result from the entry's Q.g() selects q, and
                // any other value selects p.
                zzgh.zzw(measurementService).k();
                b_2 conditionalEntry = (b_2) this.first;
                Object value = conditionalEntry.Q.g();
                f1 params = (f1) this.second;
                if (value == null) {
                    zzgh.zzw(measurementService).q(conditionalEntry, params);
                } else {
                    zzgh.zzw(measurementService).p(conditionalEntry, params);
                }
                break;
            }
            case 8: {
                zzgh measurementService = (zzgh) this.third;
                p_2 event = (p_2) this.first;
                f1 params = (f1) this.second;
                // The event is first passed through zzb with the parameters, and the returned
                // event is what R receives.
                p_2 processedEvent = measurementService.zzb(event, params);
                zzgh.zzw(measurementService).k();
                zzgh.zzw(measurementService).R(processedEvent, params);
                break;
            }
            case 9: {
                zzgh measurementService = (zzgh) this.second;
                zzgh.zzw(measurementService).k();
                // The event in first and the app id in third go to P after k() is called.
                zzgh.zzw(measurementService).P((p_2) this.first, (String) this.third);
                break;
            }
            case 10: {
                zzgh measurementService = (zzgh) this.third;
                zzgh.zzw(measurementService).k();
                Z0_2 mEventToSend = (Z0_2) this.first;
                Object mAttributeToSend = mEventToSend.g();
                f1 params = (f1) this.second;
                // A null g() on the item selects n, and any other value selects m, each called
                // with the same parameters.
                if (mAttributeToSend == null) {
                    zzgh.zzw(measurementService).n(mEventToSend, params);
                } else {
                    zzgh.zzw(measurementService).m(mEventToSend, params);
                }
                break;
            }
            case 11:
                storeAppInstanceId();
                break;
            case 12: {
                x0_2 client = (x0_2) this.second;
                X_2 scheduler = ((Y_2) client.f_2).X;
                Y_2.n(scheduler);
                scheduler.z();
                URL serviceUrl = (URL) this.first;
                HttpURLConnection urlConnection = null;
                int responseCode = 0;
                byte[] byteArrayOutputStream;
                Map<String, List<String>> map = null;
                try {
                    // The status code and headers are read before the body, so a failure while
                    // reading the body still reports them.
                    urlConnection = client.z(serviceUrl);
                    responseCode = urlConnection.getResponseCode();
                    map = urlConnection.getHeaderFields();
                    InputStream in = null;
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        in = urlConnection.getInputStream();
                        byte[] buffer = new byte[1024];
                        int c;
                        // Copies the body in 1024-byte chunks until read returns end of stream.
                        while ((c = in.read(buffer)) > 0) {
                            baos.write(buffer, 0, c);
                        }
                        byteArrayOutputStream = baos.toByteArray();
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                } catch (IOException e) {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    onNetworkResponse(responseCode, e, null, map);
                    return;
                } catch (Throwable th) {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    onNetworkResponse(responseCode, null, null, map);
                    throw th;
                }
                // On success, the connection is closed before the full body is reported.
                urlConnection.disconnect();
                onNetworkResponse(responseCode, null, byteArrayOutputStream, map);
                break;
            }
            case 13:
                fetchAppInstanceId();
                break;
            case 14:
                fetchAppInstanceIdDirect();
                break;
            case 15: {
                f1 mDefaultEventParameters = (f1) this.first;
                L0_2 mBridge = (L0_2) this.third;
                zzed service = mBridge.R;
                Y_2 am = (Y_2) mBridge.f_2;

                // With no bound service the defaults are not sent and only a log entry is written;
                // a remote failure during the send is logged the same way.
                if (service == null) {
                    F_2 logger = am.W;
                    Y_2.n(logger);
                    logger.T.a("Failed to send default event parameters to service");
                } else {
                    try {
                        service.zzt((Bundle) this.second, mDefaultEventParameters);
                    } catch (RemoteException e) {
                        F_2 logger = am.W;
                        Y_2.n(logger);
                        logger.T.b(e, "Failed to send default event parameters to service");
                    }
                }
                break;
            }
            case 16: {
                DispatchingWrapper wrapper = (DispatchingWrapper) this.first;
                ((F_2) this.second).b0.a("AppMeasurementJobService processed last upload request.");
                ((N0_2) (Service) wrapper.target).c((JobParameters) this.third);
                break;
            }
            case 17: {
                ListenerAdapter am = (ListenerAdapter) this.second;
                c1_2 f = (c1_2) ((Y0_2) am.target).K();
                Y0_2 target = (Y0_2) am.target;
                target.h().getClass();
                // Builds an "_err" event stamped with the current wall-clock time from the bundle
                // in first. It must not be null, and it is passed on with the app id string in
                // third.
                p_2 am2 = f.T((String) this.third, "_err", (Bundle) this.first, "auto", System.currentTimeMillis(), false);
                Preconditions.checkNotNull(am2);
                target.P(am2, (String) this.third);
                break;
            }
            case 18: {
                d_2 intentService = (d_2) this.first;
                // Forwards the intent and its completion source to the service's intent handler.
                intentService._lambda$processIntent$0$EnhancedIntentService((Intent) this.second, (TaskCompletionSource) this.third);
                break;
            }
            default: {
                Object result = null;
                try {
                    result = ((Callable) this.first).call();
                } catch (Exception e) {
                    // a failed call is delivered as a null result
                }
                // Posting to the handler makes the consumer receive the result, possibly null, on
                // that handler's thread.
                DelayedTask reply = new DelayedTask((Consumer) this.second, result, 28, false);
                ((Handler) this.third).post(reply);
                break;
            }
        }
    }

    private final void storeAppInstanceId() {
        // A null third slot sends the value to G(); otherwise the value is written to a0 under the
        // store's own lock after u() is called.
        if ((String) this.third == null) {
            C0_2 store = zzgh.zzw((zzgh) this.second).Y.c0;
            Y_2.m(store);
            store.G((String) this.first);
            return;
        }
        C0_2 store = zzgh.zzw((zzgh) this.second).Y.c0;
        Y_2.m(store);
        String value = (String) this.first;
        store.u();
        synchronized (store) {
            String current = store.a0;
            if (current != null) {
                current.equals(value);
            }
            store.a0 = value;
        }
    }

    private final void fetchAppInstanceId() {
        AtomicReference atomicReference = (AtomicReference) this.first;
        // The whole fetch holds the reference's monitor, so a thread waiting on the same object
        // wakes only after the outcome has been written.
        synchronized (atomicReference) {
            try {
                c2_2.b();
                L0_2 bridge = (L0_2) this.third;
                Y_2 measurement = (Y_2) bridge.f_2;
                // When C(...) is true for that flag and consent is not granted, the cached ids in
                // the analytics and settings objects are cleared and the reference is set to null.
                if (measurement.U.C(null, x_2.t0)) {
                    Q_2 settings = measurement.V;
                    Y_2.l(settings);
                    if (!settings.B().e()) {
                        F_2 logger = measurement.W;
                        Y_2.n(logger);
                        logger.Y.a("Analytics storage consent denied; will not get app instance id");
                        u0_2 analytics = measurement.d0;
                        Y_2.m(analytics);
                        analytics.U.set(null);
                        Q_2 storedSettings = measurement.V;
                        Y_2.l(storedSettings);
                        storedSettings.U.h(null);
                        atomicReference.set(null);
                        return;
                    }
                }
                zzed service = bridge.R;
                if (service == null) {
                    F_2 logger = measurement.W;
                    Y_2.n(logger);
                    logger.T.a("Failed to get app instance id");
                    // With no bound service, the reference keeps whatever it held before, and the
                    // finally block still notifies.
                    return;
                }
                // A non-null id is cached in both the analytics and settings objects; F() then
                // runs after every call that reached the service.
                atomicReference.set(service.zzl((f1) this.second));
                String str = (String) atomicReference.get();
                if (str != null) {
                    u0_2 analytics = measurement.d0;
                    Y_2.m(analytics);
                    analytics.U.set(str);
                    Q_2 settings = measurement.V;
                    Y_2.l(settings);
                    settings.U.h(str);
                }
                bridge.F();
            } catch (RemoteException e) {
                F_2 logger = ((Y_2) ((L0_2) this.third).f_2).W;
                Y_2.n(logger);
                logger.T.b(e, "Failed to get app instance id");
            } finally {
                // Notifying in finally wakes a waiter on every exit, including the early returns
                // and a remote failure.
                atomicReference.notify();
            }
        }
    }

    /**
     * Same steps as fetchAppInstanceId, but the outcome goes to the receiver in second instead of
     * an AtomicReference. Its finally block always delivers str, which stays null on denied
     * consent, a missing service or a remote failure.
     */
    private final void fetchAppInstanceIdDirect() {
        f1 params = (f1) this.first;
        zzt receiver = (zzt) this.second;
        L0_2 bridge = (L0_2) this.third;
        Y_2 measurement = (Y_2) bridge.f_2;
        String str = null;
        try {
            c2_2.b();
            boolean consentDenied = false;
            if (measurement.U.C(null, x_2.t0)) {
                Q_2 settings = measurement.V;
                Y_2.l(settings);
                consentDenied = !settings.B().e();
            }
            if (consentDenied) {
                F_2 logger = measurement.W;
                Y_2.n(logger);
                logger.Y.a("Analytics storage consent denied; will not get app instance id");
                u0_2 analytics = measurement.d0;
                Y_2.m(analytics);
                analytics.U.set(null);
                Q_2 storedSettings = measurement.V;
                Y_2.l(storedSettings);
                storedSettings.U.h(null);
            } else {
                zzed service = bridge.R;
                if (service == null) {
                    F_2 logger = measurement.W;
                    Y_2.n(logger);
                    logger.T.a("Failed to get app instance id");
                } else {
                    str = service.zzl(params);
                    if (str != null) {
                        u0_2 analytics = measurement.d0;
                        Y_2.m(analytics);
                        analytics.U.set(str);
                        Q_2 settings = measurement.V;
                        Y_2.l(settings);
                        settings.U.h(str);
                    }
                    bridge.F();
                }
            }
        } catch (RemoteException e) {
            F_2 logger = measurement.W;
            Y_2.n(logger);
            logger.T.b(e, "Failed to get app instance id");
        } finally {
            c1_2 utils = measurement.Z;
            Y_2.l(utils);
            utils.Y(receiver, str);
        }
    }

    /**
     * Wraps the status code, error, body and headers, together with this task, into a new w0_2
     * object and passes it to the scheduler's C method instead of handling them here.
     */
    public void onNetworkResponse(int statusCode, IOException error, byte[] responseBody, Map headers) {
        X_2 scheduler = ((Y_2) ((x0_2) this.second).f_2).X;
        Y_2.n(scheduler);
        scheduler.C(new w0_2(this, statusCode, error, responseBody, headers));
    }
}
