/*
 * A single Runnable carries one of many unrelated deferred actions, chosen by kind and applied to
 * target. The actions include screen button refreshes, badge blinking, network replies, a timeout
 * for a pending task, sign-in and analytics work, menu rebuilding, showing the keyboard and
 * sending a message about a call to the server. The caller fixes the kind and target pairing at
 * construction, and run() casts target to the type that kind expects. The two typed constructors
 * pin kind to 11 and 13, keep only the target and drop their second argument.
 */
package br.com.midemex;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import appbar.ToolbarHost;

import br.com.midemex.model.Chamado;
import br.com.midemex.service.ConnectionServiceCall;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zact;
import com.google.android.gms.tasks.TaskCompletionSource;

import drawable.StateDrawable;

import holder.ObjectHolder;

import menu.PanelMenu;

import setup.SetupParams;

import signin.SignInResultHandler;

import widget.CustomStateView;

import java.io.IOException;

public final class TaskRunner implements Runnable {
    /**
     * Chooses the case in run(), and target must be of the type that case casts to, or run()
     * throws ClassCastException. Only case 4 performs its cast inside a try that catches it.
     */
    public final int kind;
    public final Object target;

    public TaskRunner(int type, Object target) {
        this.kind = type;
        this.target = target;
    }

    /**
     * The flag is not stored; kind is always 11.
     */
    public TaskRunner(com.google.android.gms.measurement.internal.K_2 target, boolean flag) {
        this.kind = 11;
        this.target = target;
    }

    /**
     * The params argument is not stored; kind is always 13.
     */
    public TaskRunner(com.google.android.gms.measurement.internal.Y0_2 target, SetupParams params) {
        this.kind = 13;
        this.target = target;
    }

    public final void run() {
        switch (kind) {
            case 0: {
                ChamadosTimerTask chamadosTimerTask = (ChamadosTimerTask) target;
                // visuTipo "2" refreshes only the qrv button, and "3" refreshes both the qrv and
                // prog buttons with the same loadCounter. Any other value leaves both buttons as
                // they are.
                if (chamadosTimerTask.activity.visuTipo.equals("2") || chamadosTimerTask.activity.visuTipo.equals("3")) {
                    PasQtrsEChamadosEmAbertoActivity activity = chamadosTimerTask.activity;
                    activity.qrvFragment.updateButton(activity.loadCounter);
                }
                if (chamadosTimerTask.activity.visuTipo.equals("3")) {
                    PasQtrsEChamadosEmAbertoActivity activity = chamadosTimerTask.activity;
                    activity.progFragment.updateButton(activity.loadCounter);
                    return;
                }
                return;
            }
            case 1: {
                RepeatingUiRunnable repeatingUiRunnable = (RepeatingUiRunnable) target;
                try {
                    // Toggles the badge colour: if it is not montaIcone it becomes montaIcone,
                    // otherwise it becomes extra, so repeated runs alternate the two. For example,
                    // with montaIcone red and extra white, a white badge turns red and the next
                    // run turns it white again. Any exception is dropped.
                    int defaultColor = repeatingUiRunnable.tabBadge.getBackgroundColor();
                    int modeValue = repeatingUiRunnable.montaIcone;
                    if (defaultColor != modeValue) {
                        repeatingUiRunnable.tabBadge.setBackgroundColor(modeValue);
                    } else {
                        repeatingUiRunnable.tabBadge.setBackgroundColor(repeatingUiRunnable.extra);
                    }
                } catch (Exception ex) { }
                return;
            }
            case 2:
                ((Splash) target).finish();
                return;
            case 3: {
                // Cases 3 and 4 share a DelayedTask whose target is the NetworkTask and whose
                // value is the address. Case 3 cancels the progress dialog in its own try, so a
                // failure there does not stop the address from being stored or clickListener0 from
                // being posted.
                NetworkTask networkTask = (NetworkTask) ((DelayedTask) target).target;
                try {
                    networkTask.activity.progressDialog.cancel();
                } catch (Exception dlgex) { }
                try {
                    networkTask.activity.address = (String) ((DelayedTask) target).value;
                    networkTask.activity.mainHandler.post(networkTask.activity.clickListener0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            case 4:
                try {
                    NetworkTask networkTask2 = (NetworkTask) ((DelayedTask) target).target;
                    networkTask2.activity.address = (String) ((DelayedTask) target).value;
                    // Works like case 3, but leaves the progress dialog alone and posts
                    // clickListener1 instead.
                    networkTask2.activity.mainHandler.post(networkTask2.activity.clickListener1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            case 5: {
                // The toast uses activity.self as its context, and the shown string carries a
                // fixed "L159: " prefix.
                UsuarioFotoPerfilActivity activity = (UsuarioFotoPerfilActivity) target;
                String message = "L159: " + activity.getString(R.string.nao_foi_possivel_enviar_foto);
                Toast.makeText(activity.self, message, Toast.LENGTH_LONG).show();
                return;
            }
            case 6: {
                ViewPager viewPager = (ViewPager) target;
                // ViewPager's own end-of-scroll runnable (idle state, then populate) has no public
                // call; a layout pass repopulates the pages.
                viewPager.requestLayout();
                return;
            }
            case 7: {
                // A task that has already completed makes trySetException return false. In that
                // case the earlier result is kept and nothing is logged.
                IOException timeout = new IOException("TIMEOUT");
                // The warning is logged only when trySetException returns true.
                if (((TaskCompletionSource) target).trySetException(timeout)) {
                    Log.w("Rpc", "No response");
                    return;
                }
                return;
            }
            case 8:
                ((com.google.android.gms.common.api.internal.w_2) target).e();
                return;
            case 9: {
                // Disconnects the wrapped client with a reason that names its runtime class, as in
                // "<class name> disconnecting because it was signed out."
                Api.Client client = ((com.google.android.gms.common.api.internal.w_2) ((ListenerAdapter) target).target).b;
                StringBuilder sb = new StringBuilder();
                sb.append(client.getClass().getName());
                sb.append(" disconnecting because it was signed out.");
                client.disconnect(sb.toString());
                return;
            }
            case 10:
                ((SignInResultHandler) zact.zac((com.google.android.gms.common.api.internal.zact) target)).onResult(new com.google.android.gms.common.ConnectionResult(4));
                return;
            case 11:
                ((com.google.android.gms.measurement.internal.K_2) target).a.A();
                return;
            case 12: {
                // Handles the background event in this order: it logs "Application going to the
                // background" and sets a stored flag when the r0 setting is on. Then, unless
                // service.U.G() returns true, it records engagement time and passes the event
                // timestamp to the tracker. Finally it always logs an "_ab" event with whatever
                // the bundle holds.
                com.google.android.gms.measurement.internal.P0_2 backgroundEvent = (com.google.android.gms.measurement.internal.P0_2) target;
                com.google.android.gms.measurement.internal.d1_2 lifecycle = backgroundEvent.Q;
                ((com.google.android.gms.measurement.internal.S0_2) lifecycle.b).u();
                com.google.android.gms.measurement.internal.S0_2 session = (com.google.android.gms.measurement.internal.S0_2) lifecycle.b;
                com.google.android.gms.measurement.internal.F_2 logger = ((com.google.android.gms.measurement.internal.Y_2) session.f_2).W;
                com.google.android.gms.measurement.internal.Y_2.n(logger);
                logger.a0.a("Application going to the background");
                com.google.android.gms.measurement.internal.Y_2 service = (com.google.android.gms.measurement.internal.Y_2) session.f_2;
                if (service.U.C(null, com.google.android.gms.measurement.internal.x_2.r0)) {
                    com.google.android.gms.measurement.internal.Q_2 prefs = service.V;
                    com.google.android.gms.measurement.internal.Y_2.l(prefs);
                    prefs.e0.b(true);
                }
                Bundle bundle = new Bundle();
                if (!service.U.G()) {
                    com.google.android.gms.measurement.internal.R0_2 tracker = session.S;
                    tracker.c.c();
                    boolean engagementEnabled = service.U.C(null, com.google.android.gms.measurement.internal.x_2.j0);
                    long timestamp = backgroundEvent.i;
                    boolean hasEngagement = true;
                    if (engagementEnabled) {
                        long previous = tracker.b;
                        tracker.b = timestamp;
                        // _et is the time since the tracker's previous stamp, which is then
                        // replaced. For example, previous 10000 and timestamp 25000 give _et 15000
                        // and leave tracker.b at 25000.
                        bundle.putLong("_et", timestamp - previous);
                        com.google.android.gms.measurement.internal.C0_2 screens = service.c0;
                        com.google.android.gms.measurement.internal.Y_2.m(screens);
                        com.google.android.gms.measurement.internal.C0_2.F(screens.D(true), bundle, true);
                    } else {
                        // With the setting off, no _et is added and the tracker is told there was
                        // no engagement.
                        hasEngagement = false;
                    }
                    tracker.a(timestamp, false, hasEngagement);
                }
                com.google.android.gms.measurement.internal.u0_2 events = service.d0;
                com.google.android.gms.measurement.internal.Y_2.m(events);
                // Runs on every path, so the event carries an empty bundle when U.G() is true or
                // when the engagement setting is off.
                events.N("auto", "_ab", bundle, backgroundEvent.f);
                return;
            }
            case 13: {
                // Upload setup builds its components in a fixed sequence. Each component is
                // constructed, has y() called and only then is stored on the uploader. The config
                // receives the metadata source first, and checkNotNull throws if that source is
                // null, before any later component exists.
                com.google.android.gms.measurement.internal.Y0_2 uploader = (com.google.android.gms.measurement.internal.Y0_2) target;
                uploader.j().u();
                com.google.android.gms.measurement.internal.j_2 store = new com.google.android.gms.measurement.internal.j_2(uploader);
                store.y();
                uploader.Q = store;
                com.google.android.gms.measurement.internal.f config = uploader.G();
                com.google.android.gms.measurement.internal.T_2 metadataSource = uploader.f;
                com.google.android.gms.common.internal.Preconditions.checkNotNull(metadataSource);
                config.Q = metadataSource;
                com.google.android.gms.measurement.internal.M0_2 persistedState = new com.google.android.gms.measurement.internal.M0_2(uploader);
                persistedState.y();
                uploader.W = persistedState;
                com.google.android.gms.measurement.internal.i1_2 sessionComponent = new com.google.android.gms.measurement.internal.i1_2(uploader);
                sessionComponent.y();
                uploader.T = sessionComponent;
                com.google.android.gms.measurement.internal.J_2 jobComponent = new com.google.android.gms.measurement.internal.J_2(uploader, 1);
                jobComponent.y();
                uploader.V = jobComponent;
                com.google.android.gms.measurement.internal.T0_2 queueComponent = new com.google.android.gms.measurement.internal.T0_2(uploader);
                queueComponent.y();
                uploader.S = queueComponent;
                uploader.R = new com.google.android.gms.measurement.internal.K_2(uploader);
                // The two counters are compared only after all components are stored. A mismatch
                // is logged but does not stop setup, which still sets Z and goes on to A().
                if (uploader.d0 != uploader.e0) {
                    com.google.android.gms.measurement.internal.F_2 logger = uploader.g();
                    logger.T.c(uploader.d0, uploader.e0, "Not all upload components initialized");
                }
                uploader.Z = true;
                uploader.j().u();
                com.google.android.gms.measurement.internal.j_2 initializedStore = uploader.Q;
                com.google.android.gms.measurement.internal.Y0_2.F(initializedStore);
                initializedStore.z();
                // The time is written only while the stored value is 0, so once it is set this
                // branch does not overwrite it.
                if (uploader.W.W.a() == 0L) {
                    com.google.android.gms.measurement.internal.N_2 firstRunTime = uploader.W.W;
                    uploader.h().getClass();
                    firstRunTime.b(System.currentTimeMillis());
                }
                uploader.A();
                return;
            }
            case 14: {
                ToolbarHost toolbarHost = (ToolbarHost) target;
                // Rebuilds the toolbar menu through the window callback. Updates are paused while
                // the menu is cleared and repopulated. If either onCreatePanelMenu or
                // onPreparePanel returns false, the menu is cleared again and left empty.
                Window.Callback callback = toolbarHost.callback;
                Menu menu = toolbarHost.getMenu();
                PanelMenu panelMenu = menu instanceof PanelMenu ? (PanelMenu) menu : null;
                if (panelMenu != null) {
                    panelMenu.pauseUpdates();
                }
                try {
                    menu.clear();
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                    return;
                } finally {
                    // The finally block resumes updates after the normal return from the try and
                    // also when a callback throws.
                    if (panelMenu != null) {
                        panelMenu.resumeUpdates();
                    }
                }
            }
            case 15: {
                StateDrawable stateDrawable = (StateDrawable) target;
                // Refreshes the state first, so the redraw requested next uses the new state.
                stateDrawable.refreshState(true);
                stateDrawable.invalidateSelf();
                return;
            }
            case 16: {
                // Asks the input method service to show the soft keyboard for this view; flag 1 is
                // InputMethodManager.SHOW_IMPLICIT.
                View view = (View) target;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 1);
                return;
            }
            case 17: {
                com.google.android.gms.cloudmessaging.RideActionController controller = (com.google.android.gms.cloudmessaging.RideActionController) ((ObjectHolder) target).value;
                // The message keeps @ref@, @cp@ and @dt@ as literal placeholders and inserts only
                // the call's code into <c>.
                String xmlTX = "<msg><ref>@ref@</ref><st>148</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + ((Chamado)controller.chamado).getCdChamado() + "</c></msg>";
                try {
                    ((ConnectionServiceCall) controller.connectionService).sendMessageServer(xmlTX);
                } catch (RemoteException e) {
                    // A RemoteException is only printed, and the confirmation toast below is shown
                    // whether or not the send threw.
                    e.printStackTrace();
                }
                androidx.fragment.app.FragmentActivity frag = (androidx.fragment.app.FragmentActivity) controller.activity;
                AppHelpers.showFragmentToast(frag, R.string.enviado_para_base, frag, 1);
                return;
            }
            case 18: {
                CustomStateView stateView = (CustomStateView) target;
                // Clears pendingReset before the drawable state is refreshed.
                stateView.pendingReset = null;
                stateView.drawableStateChanged();
                return;
            }
            // Every kind not listed, including negative values and values above 18, treats target
            // as a Toolbar and opens its overflow menu.
            default:
                ((Toolbar) target).showOverflowMenu();
                return;
        }
    }
}
