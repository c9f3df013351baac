/*
 * Runs one of many unrelated jobs picked by taskId. These include ride-screen dialogs and
 * ride-finish results, form filling and loading, camera cleanup and listing, app-event recording
 * and token refreshing. target and payload are untyped, and each case casts them to the types it
 * expects, so the creator must pair an id with matching objects or run throws ClassCastException.
 * Instances never change after construction, and run does all its work on whatever thread executes
 * it.
 */
package app.ui2;

import E.e1_2;

import H2.A5;
import H2.C6;
import H2.c7;
import H2.h6;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageWriter;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.form.listeners.RgListLoader;
import app.login.DialogActionListener;

import br.com.midemex.AdapterCallback;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioEnderecoActivity;
import br.com.midemex.formulariosCandidatura.FormularioRgActivity;
import br.com.midemex.model.Endereco;
import br.com.midemex.service.WsTerminal;
import br.com.midemex.util.FieldValidator;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MultiTaskRunnable implements Runnable {
    /**
     * Picks the branch in run: each value from 0 to 28 has its own case, and any other value runs
     * the default branch.
     */
    public final int taskId;
    public final Object target;
    /**
     * Argument for the chosen case; only cases 3 and 26 check it for null before use.
     */
    public final Object payload;

    public MultiTaskRunnable(int taskId, Object target, Object payload) {
        this.taskId = taskId;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Builds a case-1 task: the ride screen becomes the target and message becomes the dialog
     * text.
     */
    public MultiTaskRunnable(RideDetailFragment screen, String title, String message) {
        this.taskId = 1;
        this.target = screen;
        this.payload = message;
    }

    @Override
    public void run() {
        switch (taskId) {
            case 3: {
                FormularioRgActivity activity = (FormularioRgActivity) ((AdapterCallback) this.target).activity;
                String text = (String) payload;
                if (text != null) {
                    int defaultZero = FormularioRgActivity.DEFAULT_ZERO;
                    // Only non-empty text starts loading. A new single-thread executor runs one
                    // RgListLoader, and shutdown lets that task finish while refusing any more.
                    if (!text.isEmpty()) {
                        ExecutorService loaderExecutor = Executors.newSingleThreadExecutor();
                        loaderExecutor.execute(new RgListLoader(activity, text, 1));
                        loaderExecutor.shutdown();
                        return;
                    }
                }
                // Reached for null or empty text; a long toast is shown instead of loading.
                final String string = activity.getResources().getString(R.string.nao_foi_possivel_carregar_cidades);
                Toast.makeText(activity.self, string, Toast.LENGTH_LONG).show();
                return;
            }

            case 2: {
                int initialCode = FormularioEnderecoActivity.INITIAL_CODE;
                ((FormularioEnderecoActivity) this.target).fillFields((Endereco) this.payload);
                return;
            }

            case 28:
                ((y.g0_2) this.target).H((y.r0_2) this.payload);
                return;

            case 27: {
                y.d0_2 pendingSession = (y.d0_2) target;
                ((E.l0_2) payload).a(pendingSession);
                return;
            }

            case 26: {
                ((E.U_2) target).h();
                // The payload is optional: when it is null, only the target has h called.
                E.U_2 other = (E.U_2) payload;
                if (other != null) {
                    other.h();
                }
                return;
            }

            case 25: {
                y.t_2 cameraInitializer = (y.t_2) target;
                c0.i_2 completer = (c0.i_2) payload;
                r.l_2 cameraFactory = cameraInitializer.g;
                w.a_2 registry = cameraFactory.b;
                // The four collections are cleared and the counter is set to 0 while holding
                // registry.a, so other code that synchronizes on that object never sees a partly
                // reset registry.
                synchronized (registry.a) {
                    registry.c.clear();
                    registry.d.clear();
                    registry.f.clear();
                    registry.e.clear();
                    registry.g = 0;
                }
                cameraFactory.j.f();
                // The executor step and quit run only when cameraInitializer.f is set;
                // completer.a(null) is called in both paths.
                if (cameraInitializer.f != null) {
                    final Executor executor = cameraInitializer.d;
                    if (executor instanceof y.m_2) {
                        ((y.m_2) executor).a();
                    }
                    cameraInitializer.f.quit();
                }
                completer.a(null);
                return;
            }

            case 24: {
                P2.p_2 source = (P2.p_2) target;
                ((E.l0_2) payload).a(source);
                return;
            }

            case 23: {
                u1.g_2 sender = (u1.g_2) target;
                A1.d_2 callback = (A1.d_2) payload;
                // When G1.a_2.b returns true for the class, the whole block is skipped. Any
                // Throwable raised inside goes to G1.a_2.a with the same class instead of leaving
                // run; the later guarded cases follow the same pattern.
                if (!G1.a_2.b(u1.g_2.class)) {
                    try {
                        // A new ArrayList copy of sender.r is handed over, so later changes to
                        // sender.r do not alter the list passed here.
                        sender.d(new ArrayList<>(sender.r), callback);
                    } catch (Throwable t) {
                        G1.a_2.a(t, u1.g_2.class);
                    }
                }
                return;
            }

            case 22: {
                String tree = (String) target;
                r1.j_2 indexer = (r1.j_2) payload;
                if (!G1.a_2.b(r1.j_2.class)) {
                    try {
                        q5.d_2.e(indexer, "this$0");
                        // The tree is encoded with the charset in x5.a_2.a and its MD5 string is
                        // compared with indexer.d below; a null hash also counts as changed.
                        byte[] bytes = tree.getBytes(x5.a_2.a);
                        q5.d_2.d(bytes, "(this as java.lang.String).getBytes(charset)");
                        String hash = com.facebook.internal.K_2.v("MD5", bytes);
                        Date date = n1.b_2.Z;
                        n1.b_2 token = C6.b();
                        // Only send the tree when it changed since the last upload
                        if (hash == null || !hash.equals(indexer.d)) {
                            String tag = r1.j_2.e;
                            indexer.b(c7.a(tree, token, n1.y_2.b()), hash);
                        }
                    } catch (Throwable t) {
                        G1.a_2.a(t, r1.j_2.class);
                    }
                }
                return;
            }

            case 21: {
                r1.j_2 indexer = (r1.j_2) target;
                IndexingTask task = (IndexingTask) payload;
                if (!G1.a_2.b(r1.j_2.class)) {
                    try {
                        q5.d_2.e(indexer, "this$0");
                        try {
                            // Any earlier timer is cancelled first so one schedule runs per
                            // indexer. Clearing indexer.d makes the next hash check in case 22
                            // treat any tree as changed.
                            Timer previousTimer = indexer.c;
                            if (previousTimer != null) {
                                previousTimer.cancel();
                            }
                            indexer.d = null;
                            Timer timer = new Timer();
                            // The task runs at once and then every 1000 ms at a fixed rate.
                            timer.scheduleAtFixedRate(task, 0L, 1000L);
                            indexer.c = timer;
                        } catch (Exception ex) {
                            Log.e(r1.j_2.e, "Error scheduling indexing job", ex);
                        }
                    } catch (Throwable t) {
                        G1.a_2.a(t, r1.j_2.class);
                    }
                }
                return;
            }

            case 20: {
                String eventName = (String) target;
                Bundle parameters = (Bundle) payload;
                if (!G1.a_2.b(r1.c_2.class)) {
                    try {
                        final Context context = n1.y_2.a();
                        new o1.k_2(context, null).d(eventName, parameters);
                    } catch (Throwable t) {
                        G1.a_2.a(t, r1.c_2.class);
                    }
                }
                return;
            }

            case 19: {
                ((E.U_2) target).h();
                c4.g_2 writerHolder = (c4.g_2) payload;
                ((AtomicBoolean) writerHolder.Q).set(false);
                ImageWriter imageWriter = (ImageWriter) writerHolder.i;
                if (imageWriter != null) {
                    imageWriter.close();
                }
                return;
            }

            case 18: {
                final R0.b_2 presenceSource = (R0.b_2) target;
                final c0.i_2 completer = (c0.i_2) payload;
                try {
                    // Each camera id becomes its own one-element id list wrapped in y.o_2, so
                    // three ids yield a list of three entries.
                    final String[] cameraIds = ((s.q_2) presenceSource.U).c();
                    q5.d_2.d(cameraIds, "getCameraIdList(...)");
                    final ArrayList list = new ArrayList<>(cameraIds.length);
                    final int length = cameraIds.length;
                    for (int index = 0; index < length; index++) {
                        final String[] ids = new String[1];
                        ids[0] = cameraIds[index];
                        q5.d_2.b(ids[0]);
                        final ArrayList idList = new ArrayList<>(new h5.f(ids, true));
                        list.add(new y.o_2(idList, null));
                    }
                    Log.d("Camera2PresenceSrc", "[FetchData] Refreshed camera list: " + h5.i_2.l(list, null, null, null, null, 63));
                    // On success, the source gets the list with a null error and the completer
                    // gets the list. On s.a_2, the source gets null plus the wrapped error and
                    // completer.b receives that error.
                    presenceSource.h(list, null);
                    completer.a(list);
                } catch (s.a_2 accessException) {
                    Log.e("Camera2PresenceSrc", "[FetchData] Failed to get camera list for refresh.", accessException);
                    y.r_2 error = new y.r_2(accessException);
                    presenceSource.h(null, error);
                    completer.b(error);
                }
                return;
            }

            case 17: {
                final r.y_2 camera = (r.y_2) target;
                final String str = (String) payload;
                camera.w("Use case " + str + " INACTIVE", null);
                final LinkedHashMap attachInfos = (LinkedHashMap) camera.f_2.Q_3;
                if (attachInfos.containsKey(str)) {
                    final e1_2 attachInfo = (e1_2) attachInfos.get(str);
                    // The entry is removed only when both flags end up false: f is cleared here,
                    // and the entry stays if e is true. camera.M() runs in every path, even when
                    // the name is absent.
                    attachInfo.f = false;
                    if (!attachInfo.e) {
                        attachInfos.remove(str);
                    }
                }
                camera.M();
                return;
            }

            case 16:
                ((Surface) this.target).release();
                ((SurfaceTexture) this.payload).release();
                return;

            case 15: {
                E.S0_2 request = (E.S0_2) payload;
                ((E.P0_2) target).a(request);
                return;
            }

            case 14: {
                final HashSet matched = new HashSet<>();
                final HashSet pending = (HashSet) ((r.i_2) this.target).b;

                // Matching listeners are gathered first and removed after the loop, because
                // removing from pending while iterating it would throw
                // ConcurrentModificationException. A listener whose a returns true for the capture
                // result is dropped.
                for (final r.j_2 listener : (HashSet<r.j_2>) pending) {
                    if (listener.a((TotalCaptureResult) payload)) {
                        matched.add(listener);
                    }
                }
                if (!matched.isEmpty()) {
                    pending.removeAll(matched);
                }
                return;
            }

            case 13: {
                final r.k_2 session = (r.k_2) target;
                final long sessionId = session.p();
                H.i_2.e(A5.a(new r.g_2(session, sessionId)), (c0.i_2) payload);
                return;
            }

            case 12: {
                final V.c_2 listeners = ((r.k_2) this.target).l0;
                HashSet set = (HashSet) listeners.b;
                final E.q_2 resultListener = (E.q_2) payload;
                // The result listener is removed from both the set and the map held in listeners,
                // so neither keeps a stale entry.
                set.remove(resultListener);
                ((ArrayMap) listeners.c).remove(resultListener);
                return;
            }

            case 11: {
                final List list = (List) payload;
                final HashSet excluded = q1.k_2.a;
                final Integer key = (Integer) target;
                // Acts only when h5.i_2.i is false for q1.k_2.a and true for q1.k_2.b with this
                // key. Starting from e = 0, five calls prepend the list at index 0 and raise e to
                // 5. The sixth call clears b() and resets e to 0 without adding.
                if (!h5.i_2.i(excluded, key) && h5.i_2.i(q1.k_2.b, key)) {
                    if (q1.k_2.e >= 5) {
                        q1.k_2.b().clear();
                        q1.k_2.e = 0;
                    }
                    else {
                        q1.k_2.b().addAll(0, list);
                        ++q1.k_2.e;
                    }
                }
                return;
            }

            case 10: {
                final View view = (View) this.target;
                final p1.d_2 tracker = (p1.d_2) payload;
                if (G1.a_2.b(p1.d_2.class)) {
                    return;
                }
                try {
                    q5.d_2.e(tracker, "this$0");
                    // Only EditText views are passed to tracker.b; any other view does nothing.
                    if (view instanceof EditText) {
                        tracker.b(view);
                    }
                    return;
                }
                catch (Throwable t) {
                    G1.a_2.a(t, p1.d_2.class);
                    return;
                }
            }

            case 9: {
                Context context = (Context) target;
                o1.k_2 klogger = (o1.k_2) payload;
                final Bundle bundle = new Bundle();
                final String[] classNames = { "com.facebook.core.Core", "com.facebook.login.Login", "com.facebook.share.Share", "com.facebook.places.Places", "com.facebook.messenger.Messenger", "com.facebook.applinks.AppLinks", "com.facebook.marketing.Marketing", "com.facebook.gamingservices.GamingServices", "com.facebook.all.All", "com.android.billingclient.api.BillingClient", "com.android.vending.billing.IInAppBillingService" };
                final String[] bundleKeys = {"core_lib_included", "login_lib_included", "share_lib_included", "places_lib_included", "messenger_lib_included", "applinks_lib_included", "marketing_lib_included", "gamingservices_lib_included", "all_lib_included", "billing_client_lib_included", "billing_service_lib_included"};
                // One bit per library found on the classpath
                int bitmask = 0;
                // Pairs class names and bundle keys by index, so both arrays must keep the same
                // order and length of 11. j is also the bit position: finding only the first and
                // third classes gives 0b101 = 5.
                for (int j = 0; j < 11; ++j) {
                    final String className = classNames[j];
                    final String bundleKey = bundleKeys[j];
                    try {
                        // Class.forName both checks presence and initializes the class; a missing
                        // class only leaves its key and bit unset.
                        Class.forName(className);
                        bundle.putInt(bundleKey, 1);
                        bitmask |= 1 << j;
                    }
                    catch (ClassNotFoundException ex) {}
                }
                final SharedPreferences sharedPreferences = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE);
                // The new mask is stored with apply and the initialize event is logged only when
                // the mask differs from the stored one. An unchanged set of classes therefore logs
                // nothing on later runs.
                if (sharedPreferences.getInt("kitsBitmask", 0) != bitmask) {
                    sharedPreferences.edit().putInt("kitsBitmask", bitmask).apply();
                    klogger.f("fb_sdk_initialize", bundle);
                }
                return;
            }

            case 8: {
                o1.b_2 appIdPair = (o1.b_2) this.target;
                o1.r_2 eventState = (o1.r_2) payload;
                if (!G1.a_2.b(o1.h_2.class)) {
                    try {
                        o1.i_2.b(appIdPair, eventState);
                    } catch (Throwable t) {
                        G1.a_2.a(t, o1.h_2.class);
                    }
                }
                return;
            }

            case 7: {
                o1.b_2 appIdPair = (o1.b_2) this.target;
                o1.e_2 event = (o1.e_2) this.payload;
                if (!G1.a_2.b(o1.h_2.class)) {
                    try {
                        q5.d_2.e(appIdPair, "$accessTokenAppId");
                        final o1.AppEventCollection store = o1.h_2.a;
                        // The event is added under the store's lock, and only when find returns an
                        // entry for appIdPair.
                        synchronized (store) {
                            final o1.r_2 value = store.find(appIdPair);
                            if (value != null) {
                                value.a(event);
                            }
                        }
                        // With more than 100 entries in the store and a setting other than
                        // EXPLICIT_ONLY, o1.h_2.d runs now with EVENT_THRESHOLD. Otherwise a job
                        // is scheduled 15 seconds out, unless o1.h_2.c already holds one.
                        if (p3.e_2.g() != o1.j_2.EXPLICIT_ONLY && o1.h_2.a.size() > 100) {
                            o1.h_2.d(o1.n_2.EVENT_THRESHOLD);
                        }
                        else if (o1.h_2.c == null) {
                            o1.h_2.c = o1.h_2.b.schedule(o1.h_2.d, 15L, TimeUnit.SECONDS);
                        }
                    } catch (Throwable t) {
                        G1.a_2.a(t, o1.h_2.class);
                    }
                }
                return;
            }

            case 6: {
                final ArrayList callbacks = (ArrayList) target;
                final n1.H_2 requests = (n1.H_2) payload;
                q5.d_2.e(requests, "$requests");
                // Every callback receives its paired response before any refresh state is
                // processed.
                for (final Pair pair : (ArrayList<Pair>) callbacks) {
                    final n1.C_2 callback = (n1.C_2) pair.first;
                    final Object response = pair.second;
                    q5.d_2.d(response, "pair.second");
                    callback.a((n1.I_2) response);
                }

                // The finally block clears each state's in-progress flag even when continue skips
                // that state, because continue inside try still runs finally.
                for (final n1.d_2 refreshState : (ArrayList<n1.d_2>) requests.R) {
                    final n1.b_2 key = refreshState.b;
                    final I.k_2 refreshResult = refreshState.a;
                    final AtomicBoolean permissionsUpdated = refreshState.c;
                    final Set grantedSet = refreshState.d;
                    final Set declinedSet = refreshState.e;
                    final Set expiredSet = refreshState.f;
                    final n1.f manager = refreshState.g;
                    q5.d_2.e(manager, "this$0");
                    final AtomicBoolean inProgress = manager.d;
                    final String newToken = (String) refreshResult.c;
                    final int expiresAt = refreshResult.a;
                    final Long dataAccessExpiration = (Long) refreshResult.d;
                    final String domain = (String) refreshResult.e;
                    try {
                        final G2.v_2 holder = n1.f.f;
                        final n1.b_2 current = holder.n().c;
                        // A state is skipped when the holder has no current value or when the
                        // current W field is not the same as key.W.
                        if (current == null) {
                            continue;
                        }
                        final n1.b_2 latest = holder.n().c;
                        if ((latest == null ? null : latest.W) != key.W) {
                            continue;
                        }
                        // A state is also skipped when nothing changed: no permission update, no
                        // new token, and expiresAt equal to 0.
                        if (!permissionsUpdated.get() && newToken == null && expiresAt == 0) {
                            continue;
                        }
                        // Expiry order: absolute seconds in a, else b seconds from now, else the
                        // key's f. For example, a = 0 and b = 3600 gives now plus one hour. The
                        // 1000L literal makes each product a long, so large second counts do not
                        // overflow int.
                        Date expiry = key.f;
                        if (refreshResult.a != 0) {
                            expiry = new Date(refreshResult.a * 1000L);
                        }
                        else if (refreshResult.b != 0) {
                            expiry = new Date(refreshResult.b * 1000L + new Date().getTime());
                        }
                        // Each field keeps the key's value when the refresh gave none. The three
                        // permission sets are replaced only when permissionsUpdated is true.
                        final n1.b_2 result = new n1.b_2(newToken == null ? key.S : newToken, key.V, key.W,
                                !permissionsUpdated.get() ? key.i : grantedSet,
                                !permissionsUpdated.get() ? key.Q : declinedSet,
                                !permissionsUpdated.get() ? key.R : expiredSet, key.T, expiry, new Date(),
                                dataAccessExpiration != null ? new Date(dataAccessExpiration.longValue() * 1000L) : key.X,
                                domain == null ? key.Y : domain);
                        holder.n().c(result, true);
                    }
                    finally {
                        inProgress.set(false);
                    }
                }
                return;
            }

            case 5:
                ((l0.b_2) this.target).j((Typeface) this.payload);
                return;

            case 4:
                ((k1.b_2) target).k((String) payload);
                return;

            case 1: {
                final RideDetailFragment chamadoScreen = (RideDetailFragment) this.target;
                // paymentSkipped is set before the dialog appears, so it is true even if OK is
                // never tapped.
                chamadoScreen.paymentSkipped = true;
                final MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(chamadoScreen.requireContext());
                // Because the dialog cannot be cancelled, it is closed through the neutral OK
                // button handled by DialogButtonListener.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setMessage((String) payload);

                dialogBuilder.setNeutralButton(chamadoScreen.hostActivity.getResources().getString(R.string.ok_alerta), new DialogButtonListener(chamadoScreen, 0));
                dialogBuilder.setTitle(chamadoScreen.hostActivity.getResources().getString(R.string.atencao));

                dialogBuilder.show();
                return;
            }

            case 0: {
                final RideFinishTask serviceConnectionListener = (RideFinishTask) this.target;
                final RideDetailFragment owner = serviceConnectionListener.owner;
                // The progress dialog is dismissed first, whatever the status.
                owner.progressDialog.dismiss();
                final WsTerminal.Response response = (WsTerminal.Response) this.payload;
                final int status = response.status;
                // Status 1 posts a new RideFinishTask with both flags true to the handler. Status
                // 2 asks for confirmation through a dialog whose listener wraps this task. Any
                // other status shows response.msg in an alert.
                if (status == 1) {
                    owner.handler.post(new RideFinishTask(owner, true, true));
                    return;
                }
                if (status == 2) {
                    XmlUtils.showConfirmDialog(owner.hostActivity, owner.getString(R.string.pagamento_nao_confirmado), owner.getString(R.string.pagamento_ainda_nao_confirmado), new DialogActionListener(3, serviceConnectionListener));
                    return;
                }
                XmlUtils.showAlert(owner.hostActivity, owner.getString(R.string.atencao), response.msg, null);
                return;
            }

            default: {
                final String applicationId = (String) target;
                final o1.e_2 event = (o1.e_2) payload;
                if (G1.a_2.b(y1.a_2.class)) {
                    return;
                }
                try {
                    q5.d_2.e(applicationId, "$applicationId");
                    q5.d_2.e(event, "$event");
                    // h6.a wraps the single event into a list sent under CUSTOM_APP_EVENTS. The
                    // outer and inner guards use different classes, so each can skip or catch on
                    // its own.
                    final List events = h6.a(event);
                    if (!G1.a_2.b(y1.f.class)) {
                        try {
                            y1.f.a.b(y1.c_2.CUSTOM_APP_EVENTS, applicationId, events);
                        }
                        catch (Throwable t) {
                            G1.a_2.a(t, y1.f.class);
                        }
                    }
                }
                catch (Throwable t) {
                    G1.a_2.a(t, y1.a_2.class);
                }
                return;
            }
        }
    }
}
