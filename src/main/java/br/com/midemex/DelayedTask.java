/*
 * Runs one of many unrelated deferred jobs, chosen by the integer kind given at construction, with
 * target and value cast to whatever that kind expects. Instances are built on one thread and
 * posted to a Handler or a new thread, so that a server response, a bitmap or a list of inbox
 * items reaches the screen that owns it. Some kinds chain: kinds 21 and 23 wait on a flag and post
 * a new task of kind 20 or 22, and kinds 9 and 10 hand this task to a new thread. A kind paired
 * with the wrong payload fails with ClassCastException, which that kind's own catch handles where
 * it has one; otherwise the outer catch rethrows it. Private helpers hold the longer jobs, such as
 * badge counting, dialog setup and connection-failure handling.
 */
package br.com.midemex;

import app.adapter.MultiTypeAdapter;
import app.background.BackgroundTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.util.Consumer;
import app.calls.InboxFragment;
import app.calls.MessageListCallback;
import app.calls.OpenCallsFragment;
import app.ui2.ChamadoEmAbertoDialog;
import app.ui2.ChamadoReceiver2;
import client.ServiceClient;
import connection.ClientConnectionCallback;
import font.TypefaceListener;
import font.TypefaceRequest;
import ipc.RequestFailure;
import ref.TrackedReference;
import screen.ScreenHolderAlt;
import signin.SignInResponseData;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.midemex.model.CaixaEntradaAppMensagemItem;
import br.com.midemex.util.XmlUtils;

import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.zact;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class DelayedTask implements Runnable {
    /**
     * Selects the branch in run; a value matching no case runs the reference-draining default.
     */
    public final int kind;
    public final Object target;
    /**
     * Not final, so a task can be given its value after construction, as kinds 21 and 23 do with
     * the task they post.
     */
    public Object value;

    /**
     * Leaves value null; set it before posting when the chosen kind reads it.
     */
    public DelayedTask(int kind, Object target){
        this.kind = kind;
        this.target = target;
    }

    /**
     * Takes value first and kind third; otherwise it fills the same three fields as the
     * three-argument constructor.
     */
    public DelayedTask(Object value, Object target, int kind, boolean marker){
        this.kind = kind;
        this.value = value;
        this.target = target;
    }

    public DelayedTask(int kind, Object target, Object value){
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        // Anything thrown by a branch and not caught inside it reaches the outer catch, which
        // rethrows it unchanged.
        try {
            switch (kind){
                case 0:
                    try{
                        RegistrarActivity regActivity = ((RegistrarRequestTask)this.target).activity;
                        // The response is stored on the activity before the listener is posted, so
                        // when secondListener runs on the handler it reads this value; kind 1 does
                        // the same but posts firstListener.
                        regActivity.serverResponse = (String) this.value;

                        regActivity.handler.post(regActivity.secondListener);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try{
                        RegistrarActivity regActivity = ((RegistrarRequestTask)this.target).activity;
                        regActivity.serverResponse = (String) this.value;

                        regActivity.handler.post(regActivity.firstListener);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Kinds 2 and 3 run the same badge logic; kind 3 reaches the callback through
                    // the adapter's activityRef.
                    this.executeRunnableDoRefreshCaixaEntrada((CaixaEntradaCallback)this.target, (List<CaixaEntradaAppMensagemItem>)this.value);
                    break;
                case 3:
                    this.executeRunnableDoRefreshCaixaEntrada((CaixaEntradaCallbackAdapter)this.target, (List<CaixaEntradaAppMensagemItem>)this.value);
                    break;
                case 4:
                    this.executeRunnableMessageBoxReceived((MainUiTask)this.target, (String) this.value);
                    break;
                case 5:
                    this.executeRunnableMsgAbreCorridaLocal((ActionClickListener2)this.target, (String) this.value);
                    break;
                case 6:
                    // Any failure while processing the estimate is dropped without being logged.
                    try {
                        ((NetworkTask)this.target).activity.processEstimateResponse((String) this.value);

                    } catch (Exception e) {
                    }
                    break;
                case 7:
                    this.executeRunnableExibeInfoMoto((MotoImageTask)this.target, (Bitmap) this.value);
                    break;
                case 8:
                    try {
                        this.executeRunnableShowAlias((LoginTask)this.target, (String) this.value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 9:
                    // Kinds 9 and 10 do no work here; each starts a new thread running a
                    // TaskRunner with this task, kind 3 or 4 respectively, so the work leaves the
                    // current thread.
                    try {
                        (new Thread(new TaskRunner(3, this))).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10:
                    try {
                        (new Thread(new TaskRunner(4, this))).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 11:
                    this.executeRunnableShowImage((ListenerAdapter)this.target, (Bitmap) this.value);
                    break;
                case 12: {
                    // Here value holds the connection and target holds the binder, the reverse of
                    // most other kinds.
                    com.google.android.gms.cloudmessaging.g_2 connection = (com.google.android.gms.cloudmessaging.g_2) this.value;
                    IBinder binder = (IBinder) this.target;
                    // Every update runs under the connection's lock, so other code that locks the
                    // same object sees the null-binder case or the new fields as one change.
                    synchronized (connection) {
                        if (binder == null) {
                            connection.a("Null service connection");
                        } else {
                            try {
                                connection.c = new ScreenHolderAlt(binder);
                            } catch (RemoteException e) {
                                // A RemoteException returns from run at once, skipping the field
                                // update and the executor step below.
                                connection.a(e.getMessage());
                                return;
                            }
                            // Only a successfully wrapped binder sets this field and schedules the
                            // follow-up task on the executor held by f.
                            connection.a = 2;
                            connection.f.b.execute(new com.google.android.gms.cloudmessaging.h_2(connection, 1));
                        }
                    }
                    break;
                }
                case 13:
                    timeoutRequest();
                    break;
                case 14: {
                    ClientConnectionCallback connectionCallback = (ClientConnectionCallback) this.target;
                    // The per-API entry is looked up by apiKey in the manager's map; with no entry
                    // the result is ignored.
                    com.google.android.gms.common.api.internal.w_2 apiConnection = (com.google.android.gms.common.api.internal.w_2) ((com.google.android.gms.common.api.internal.h_2) connectionCallback.manager).j
                            .get((com.google.android.gms.common.api.internal.b_2) connectionCallback.apiKey);
                    if (apiConnection != null) {
                        com.google.android.gms.common.ConnectionResult result = (com.google.android.gms.common.ConnectionResult) this.value;
                        // Error code 0 marks success; every other code is passed to l unchanged.
                        if (result.getErrorCode() == 0) {
                            connectionCallback.connected = true;
                            ServiceClient serviceClient = (ServiceClient) connectionCallback.client;
                            if (serviceClient.requiresAccount()) {
                                if (connectionCallback.connected) {
                                    IAccountAccessor accountAccessor = (IAccountAccessor) connectionCallback.accountAccessor;
                                    if (accountAccessor != null) {
                                        // With no account accessor nothing more happens, and the
                                        // remote service is not requested.
                                        serviceClient.getRemoteService(accountAccessor, (Set) connectionCallback.scopes);
                                    }
                                }
                            } else {
                                try {
                                    // Clients that need no account request the service with null
                                    // and their default scopes; a SecurityException is logged, the
                                    // client disconnected and a new failure result passed to l.
                                    serviceClient.getRemoteService(null, serviceClient.getDefaultScopes());
                                } catch (SecurityException e) {
                                    Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                                    serviceClient.disconnect("Failed to get service from broker.");
                                    apiConnection.l(new com.google.android.gms.common.ConnectionResult(10), null);
                                }
                            }
                        } else {
                            apiConnection.l(result, null);
                        }
                    }
                    break;
                }
                case 15: {
                    com.google.android.gms.common.api.internal.m_2 notifier = (com.google.android.gms.common.api.internal.m_2) this.value;
                    com.google.android.gms.common.api.internal.l_2 listener = (com.google.android.gms.common.api.internal.l_2) this.target;
                    Object notification = notifier.b;
                    // A null notification is skipped, so the listener is never called with null.
                    if (notification != null) {
                        listener.i(notification);
                    }
                    break;
                }
                case 16:
                    zact.zad((zact) this.target, (SignInResponseData) this.value);
                    break;
                case 17:
                    resolveConnectionResult();
                    break;
                case 18: {
                    com.google.android.gms.common.api.internal.N_2 lifecycleFragment = (com.google.android.gms.common.api.internal.N_2) this.target;
                    // The fragment's state is a level, and each threshold below adds one more call
                    // in order, so a level of 3 runs c, f and d but not g, and a level of 0 runs
                    // none.
                    int lifecycleState = lifecycleFragment.L0;
                    com.google.android.gms.common.api.internal.t_2 lifecycleHelper = (com.google.android.gms.common.api.internal.t_2) this.value;
                    if (lifecycleState > 0) {
                        Bundle savedState = lifecycleFragment.M0;
                        // With no saved state bundle, null is passed instead of a nested bundle.
                        lifecycleHelper.c(savedState != null ? savedState.getBundle("ConnectionlessLifecycleHelper") : null);
                    }
                    if (lifecycleFragment.L0 >= 2) {
                        lifecycleHelper.f();
                    }
                    if (lifecycleFragment.L0 >= 3) {
                        lifecycleHelper.d();
                    }
                    if (lifecycleFragment.L0 >= 4) {
                        lifecycleHelper.g();
                    }
                    break;
                }
                case 19: {
                    TaskCompletionSource completion = (TaskCompletionSource) this.target;
                    FirebaseMessaging messaging = (FirebaseMessaging) this.value;
                    Objects.requireNonNull(messaging);
                    try {
                        // Tasks.await blocks until the token task finishes and throws if called on
                        // the main thread, so this kind must run on a worker; either a thrown
                        // exception or the token is passed to the completion source.
                        completion.setResult(com.google.android.gms.tasks.Tasks.await(messaging.getToken()));
                    } catch (Exception e) {
                        completion.setException(e);
                    }
                    break;
                }
                case 20:
                case 22: {
                    // runs on the dialog's handler and releases the wait flag when done
                    DelayedTask waitingTask = (DelayedTask) this.target;
                    // waitingTask is the kind 21 or 23 task that built this one, so its target is
                    // the ChamadoReceiver2; callsLoaded is set true even when parsing throws, or
                    // the next waiting response would poll forever.
                    try {
                        ((ChamadoReceiver2) waitingTask.target).owner.processCallsXml((String) this.value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        ((ChamadoReceiver2) waitingTask.target).owner.callsLoaded = true;
                    }
                    break;
                }
                case 21:
                case 23: {
                    // waits until the previous response was handled, then posts this one
                    ChamadoEmAbertoDialog chamadoDialog = ((ChamadoReceiver2) this.target).owner;
                    try {
                        // Polls every 500 ms until the previous response has been handled; the try
                        // wraps the whole loop, so an interrupted sleep ends the wait early and
                        // the code goes on.
                        while (!chamadoDialog.callsLoaded) {
                            Thread.sleep(500L);
                        }
                    } catch (Exception e) {
                    }
                    // The flag is cleared before posting, so a later kind 21 or 23 task blocks
                    // until this response's processing sets it true again.
                    chamadoDialog.callsLoaded = false;
                    Handler dialogHandler = chamadoDialog.mainHandler;
                    // Kind 21 maps to 20 and 23 to 22; passing this task as target lets the posted
                    // task reach the same receiver.
                    DelayedTask responseTask = new DelayedTask(kind == 21 ? 20 : 22, this);
                    responseTask.value = (String) this.value;
                    dialogHandler.post(responseTask);
                    break;
                }
                case 24:
                    // A failure while updating distances is dropped without being logged.
                    try {
                        ((ChamadoEmAbertoDialog) ((HttpRequestTask) this.target).target).updateDistances((String) this.value);
                    } catch (Exception e) {
                    }
                    break;
                case 25: {
                    InboxFragment inboxFragment = ((MessageListCallback) this.target).fragment;
                    MultiTypeAdapter messageAdapter = inboxFragment.adapter;
                    ArrayList items = messageAdapter.items;
                    // The adapter's list is replaced wholesale rather than merged, so messages
                    // absent from the new list disappear.
                    items.clear();
                    List messages = (List) this.value;
                    items.addAll(messages);
                    messageAdapter.notifyDataSetChanged();
                    inboxFragment.progressBar.setVisibility(View.GONE);
                    // A non-empty idMensagem makes the fragment open that message once the list is
                    // loaded.
                    if (!inboxFragment.idMensagem.isEmpty()) {
                        inboxFragment.openRequestedMessage();
                    }
                    Objects.requireNonNull(inboxFragment);
                    // Example: three messages of which one is unread give a count of 1, shown as
                    // the badge of this fragment's tipo.
                    int unreadCount = 0;
                    for (CaixaEntradaAppMensagemItem item : (List<CaixaEntradaAppMensagemItem>) messages) {
                        if (!item.isStLido()) {
                            unreadCount++;
                        }
                    }
                    // The badge is set only when the hosting activity is a
                    // CaixaEntradaMensagemActivity; under any other host the count is unused.
                    if (inboxFragment.getActivity() instanceof CaixaEntradaMensagemActivity) {
                        ((CaixaEntradaMensagemActivity) inboxFragment.getActivity()).setTabBadge(unreadCount, inboxFragment.tipo);
                    }
                    break;
                }
                case 26: {
                    OpenCallsFragment openCallsFragment = (OpenCallsFragment) this.target;
                    // The query runs on the current thread, and the cursor is closed as soon as
                    // its row count is read.
                    Cursor chamadosCursor = openCallsFragment.helper.queryChamados();
                    int count = chamadosCursor.getCount();
                    chamadosCursor.close();
                    // The count is posted only while the fragment is attached, because
                    // requireActivity throws when getActivity is null.
                    if (openCallsFragment.getActivity() != null) {
                        openCallsFragment.requireActivity().runOnUiThread(new androidx.emoji2.text.CallScreenRunnable(count, this, 4));
                    }
                    break;
                }
                case 27: {
                    // Here value holds the request and target the Typeface; a request without a
                    // listener is ignored.
                    TypefaceListener typefaceListener = (TypefaceListener) ((TypefaceRequest) this.value).listener;
                    if (typefaceListener != null) {
                        typefaceListener.onTypefaceLoaded((Typeface) this.target);
                    }
                    break;
                }
                // Passes target to the Consumer held in value.
                case 28:
                    ((Consumer) this.value).accept(this.target);
                    break;
                default: {
                    // drains collected references until the tracked set is empty
                    ReferenceQueue queue = (ReferenceQueue) this.value;
                    while (!((Set) this.target).isEmpty()) {
                        try {
                            // remove blocks until a reference is enqueued, so the set is checked
                            // again only after each reference arrives; an interrupt is swallowed
                            // and the loop continues.
                            TrackedReference reference = (TrackedReference) queue.remove();
                            // A reference already gone from its registry was handled before and is
                            // skipped without being cleared.
                            if (!reference.registry.remove(reference)) {
                                continue;
                            }
                            reference.clear();
                            Objects.requireNonNull(reference.owner);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            sneakyThrow(throwable);
        }
    }

    /**
     * The cast to T is unchecked and erased, so the original throwable, checked or not, is thrown
     * unchanged without wrapping; the return type only lets a caller write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * Fails a request by id only if it is still pending: value holds the connection and target the
     * request, whose id is the key into e.
     */
    private void timeoutRequest() {
        com.google.android.gms.cloudmessaging.g_2 connection = (com.google.android.gms.cloudmessaging.g_2) this.value;
        int requestId = ((com.google.android.gms.cloudmessaging.j_2) this.target).a;
        synchronized (connection) {
            com.google.android.gms.cloudmessaging.j_2 request = (com.google.android.gms.cloudmessaging.j_2) connection.e.get(requestId);
            // A request already answered and removed from e is absent here, so a late timeout does
            // nothing.
            if (request != null) {
                Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                connection.e.remove(requestId);
                request.a(new RequestFailure("Timed out waiting for response"));
                connection.c();
            }
        }
    }

    /**
     * Turns a failed connection result into user action or a report, trying in order a resolution
     * intent, a dialog from S, a direct report and, for code 18, a waiting dialog.
     */
    private void resolveConnectionResult() {
        int noFlags = 0;
        // Nothing happens unless i is set on the helper.
        if (((com.google.android.gms.common.api.internal.t_2) this.target).i) {
            com.google.android.gms.common.ConnectionResult result = ((com.google.android.gms.common.api.internal.M_2) this.value).b;
            if (result.getErrorCode() != 0 && result.getResolution() != null) {
                // the failure has a resolution: start it through GoogleApiActivity
                com.google.android.gms.common.api.internal.t_2 callback = (com.google.android.gms.common.api.internal.t_2) this.target;
                Object lifecycleFragment = callback.f_2;
                Activity activity = callback.a();
                PendingIntent resolution = result.getResolution();
                com.google.android.gms.common.internal.Preconditions.checkNotNull(resolution);
                int failingClientId = ((com.google.android.gms.common.api.internal.M_2) this.value).a;
                int ignored = 0;
                // The resolution and failing client id travel as extras to GoogleApiActivity, and
                // the intent is handed to the lifecycle fragment with 1 before returning.
                Intent intent = new Intent(activity, GoogleApiActivity.class);
                intent.putExtra("pending_intent", resolution);
                intent.putExtra("failing_client_id", failingClientId);
                intent.putExtra("notify_manager", false);
                ((com.google.android.gms.common.api.internal.j_2) lifecycleFragment).a(intent, 1);
                return;
            }
            com.google.android.gms.common.api.internal.t_2 lifecycleHelper = (com.google.android.gms.common.api.internal.t_2) this.target;
            Activity activity = lifecycleHelper.a();
            // When S.b returns non-null for this error code, S.h takes over and nothing later
            // runs.
            if (lifecycleHelper.S.b(result.getErrorCode(), activity, null) != null) {
                lifecycleHelper.S.h(lifecycleHelper.a(), (com.google.android.gms.common.api.internal.j_2) lifecycleHelper.f_2, result.getErrorCode(), lifecycleHelper);
                return;
            }
            // Any code other than 18 clears Q and is reported to U with the failing client id.
            if (result.getErrorCode() != 18) {
                int clientId = ((com.google.android.gms.common.api.internal.M_2) this.value).a;
                lifecycleHelper.Q.set(null);
                lifecycleHelper.U.h(result, clientId);
                return;
            }
            // error 18: services are updating, show a progress dialog until the package is added
            com.google.android.gms.common.e_2 availability = lifecycleHelper.S;
            Activity dialogActivity = lifecycleHelper.a();
            Objects.requireNonNull(availability);
            ProgressBar progressBar = new ProgressBar(dialogActivity, null, android.R.attr.progressBarStyleLarge);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
            builder.setView(progressBar);
            builder.setMessage(com.google.android.gms.common.internal.q_2.c(dialogActivity, 18));
            builder.setPositiveButton("", null);
            AlertDialog dialog = builder.create();
            com.google.android.gms.common.e_2.f(dialogActivity, dialog, "GooglePlayServicesUpdatingDialog", lifecycleHelper);
            Context applicationContext = lifecycleHelper.a().getApplicationContext();
            // The receiver holds this task and the dialog, so a later package-added broadcast can
            // act on the dialog.
            ScreenHolderAlt dismissTask = new ScreenHolderAlt(this, dialog, 15, false);
            Objects.requireNonNull(lifecycleHelper.S);
            // Package broadcasts carry package: URIs, and a filter with no data scheme would not
            // match them.
            IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
            filter.addDataScheme("package");
            com.google.android.gms.common.api.internal.z_2 packageReceiver = new com.google.android.gms.common.api.internal.z_2(dismissTask);
            int sdkInt = Build.VERSION.SDK_INT;
            // From API 33 the overload taking a flags argument is used; older versions use the
            // two-argument form.
            if (sdkInt >= 33) {
                applicationContext.registerReceiver(packageReceiver, filter, sdkInt >= 33 ? 2 : noFlags);
            } else {
                applicationContext.registerReceiver(packageReceiver, filter);
            }
            // The context is stored on the receiver after registering so that later unregistration
            // can use it.
            packageReceiver.a = applicationContext;
            // When the check on h_2 fails, Q is cleared, message 3 goes to the manager's handler,
            // and the dialog and receiver are torn down at once.
            if (!com.google.android.gms.common.h_2.c(applicationContext)) {
                lifecycleHelper.Q.set(null);
                Handler managerHandler = lifecycleHelper.U.n;
                managerHandler.sendMessage(managerHandler.obtainMessage(3));
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Under the receiver's lock its context is nulled after unregistering, so a second
                // teardown skips unregisterReceiver.
                synchronized (packageReceiver) {
                    Context registeredContext = packageReceiver.a;
                    if (registeredContext != null) {
                        registeredContext.unregisterReceiver(packageReceiver);
                    }
                    packageReceiver.a = null;
                }
            }
        }
    }

    /**
     * Starts from the current badge count and raises it by one for each unread message not yet in
     * pendingMessages, so repeated refreshes with the same list do not count a message twice.
     */
    private void executeRunnableDoRefreshCaixaEntrada(CaixaEntradaCallback caixaEntradaCallback, List<CaixaEntradaAppMensagemItem> lstCaixaEntradaAppMensagemItem){
        MideMex mainActivity = caixaEntradaCallback.activity;
        int newBadgeCount = mainActivity.getMenuBadgeCount();

        for (CaixaEntradaAppMensagemItem itemCaixaEntrada : lstCaixaEntradaAppMensagemItem) {

            // Example: badge 1 and items [read A, unread B new, unread C already pending] put A
            // and C in sentMessages, add B to pendingMessages and set the badge to 2.
            if (itemCaixaEntrada.isStLido() || mainActivity.pendingMessages.contains(itemCaixaEntrada.getCdAppMensagem())) {
                mainActivity.sentMessages.add(itemCaixaEntrada.getCdAppMensagem());
                continue;
            }

            mainActivity.pendingMessages.add(itemCaixaEntrada.getCdAppMensagem());
            newBadgeCount++;
        }

        // The count is stored before updateMenuBadge runs, so the update shows the new number.
        mainActivity.setMenuBadge(newBadgeCount);
        mainActivity.updateMenuBadge();
    }

    /**
     * Same counting as the other overload, reached through the adapter's activityRef.
     */
    private void executeRunnableDoRefreshCaixaEntrada(CaixaEntradaCallbackAdapter caixaEntradaCallbackAdapter, List<CaixaEntradaAppMensagemItem> lstCaixaEntradaAppMensagemItem){
        CaixaEntradaCallback cxEntradaCallback = caixaEntradaCallbackAdapter.activityRef;

        int newBadgeCount = cxEntradaCallback.activity.getMenuBadgeCount();

        for (CaixaEntradaAppMensagemItem itemCaixaEntrada : lstCaixaEntradaAppMensagemItem) {

            if (itemCaixaEntrada.isStLido() || cxEntradaCallback.activity.pendingMessages.contains(itemCaixaEntrada.getCdAppMensagem())) {
                cxEntradaCallback.activity.sentMessages.add(itemCaixaEntrada.getCdAppMensagem());
                continue;
            }

            cxEntradaCallback.activity.pendingMessages.add(itemCaixaEntrada.getCdAppMensagem());
            newBadgeCount++;
        }

        cxEntradaCallback.activity.setMenuBadge(newBadgeCount);
        cxEntradaCallback.activity.updateMenuBadge();
    }

    private void executeRunnableMessageBoxReceived(MainUiTask mainUiTask, String xmlResponse) {

        MideMex mainActivity = mainUiTask.activity;

        // A dialog still showing is dismissed first, so the activity keeps at most one
        // confirmDialog.
        if ((mainActivity.confirmDialog != null) && (mainActivity.confirmDialog.isShowing()))
            mainActivity.confirmDialog.dismiss();

        mainActivity.confirmDialog = new Dialog(mainActivity);
        mainActivity.confirmDialog.setContentView(R.layout.dialog_generico_layout);
        mainActivity.confirmDialog.setTitle(mainActivity.getResources().getString(R.string.txt_aviso));

        mainActivity.confirmDialog.setOnKeyListener(new KeyBackListener(0, mainActivity));

        // The window type stays 0 unless an overlay is allowed: TYPE_APPLICATION_OVERLAY on API
        // 26+ when overlay drawing is granted, else TYPE_SYSTEM_ALERT when that permission is
        // held; with 0 the window keeps its default type.
        int ALERT_WINDOW_TYPE = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Settings.canDrawOverlays(mainActivity))
            ALERT_WINDOW_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else if (XmlUtils.hasPermission(mainActivity, "android.permission.SYSTEM_ALERT_WINDOW"))
            ALERT_WINDOW_TYPE = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        if (ALERT_WINDOW_TYPE != 0)
            mainActivity.confirmDialog.getWindow().setType(ALERT_WINDOW_TYPE);

        TextView messageView = mainActivity.confirmDialog.findViewById(R.id.tvDialogMensagem);
        messageView.setText(mainActivity.getResources().getString(R.string.txt_digite_nova_msg));
        Button okButton = mainActivity.confirmDialog.findViewById(R.id.btnDialogOk);
        Button cancelButton = mainActivity.confirmDialog.findViewById(R.id.btnDialogCancel);
        Button viewButton = mainActivity.confirmDialog.findViewById(R.id.btnDialogViewMessage);

        // All three buttons get the same XML response and differ only in kind 2, 3 or 4.
        okButton.setOnClickListener(new ActionClickListener2(2, mainActivity, xmlResponse));
        cancelButton.setOnClickListener(new ActionClickListener2(3, mainActivity, xmlResponse));
        viewButton.setOnClickListener(new ActionClickListener2(4, mainActivity, xmlResponse));

        mainActivity.confirmDialog.show();

        try {
            // The sound preference defaults to an empty string; a RemoteException from the service
            // is printed and the dialog stays open.
            String soundUri = mainActivity.preferences.getString("prefSoundMsgVariadaKey", "");
            mainActivity.connectionService.notificaUsuario(soundUri, "idMsgVariada", "");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void executeRunnableMsgAbreCorridaLocal(ActionClickListener2 actionClickListener, String cdChamado){
        Log.d("MideMex", "Enviou ABRE_CORRIDA_LOCAL");
        // Sent through LocalBroadcastManager, so only receivers registered there in this process get
        // it.
        Intent intent = new Intent("br.com.midemex.ABRE_CORRIDA_LOCAL");
        intent.putExtra("cdChamado", cdChamado);

        // The owner's activity supplies the context for the LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(actionClickListener.owner.activity).sendBroadcast(intent);
    }

    private void executeRunnableExibeInfoMoto(MotoImageTask motoImageTask, Bitmap thumbnail){
        MideMex activity = motoImageTask.activity;
        View drawerHeader = activity.navigationView.getHeaderView(0);

        Bitmap motoProfileBitmap = thumbnail;
        // A null bitmap leaves the profile image as it was, and a failure setting it is ignored.
        if (motoProfileBitmap != null) {
            try {
                CircleImageView profileImage = (CircleImageView) drawerHeader.findViewById(R.id.nav_header_profile_image);
                profileImage.setImageBitmap(motoProfileBitmap);
            } catch (Exception e) {
            }
        }

        TextView lblAlias = (TextView) drawerHeader.findViewById(R.id.tv_header_alias);
        TextView lblTitulo = (TextView) drawerHeader.findViewById(R.id.tv_header_titulo);
        String strConectadoEm = activity.serverUrl;

        if (lblTitulo != null) {
            // This title is overwritten below by the version text followed by serverUrl.
            lblTitulo.setText(strConectadoEm);
        }

        String strAlias = "";
        if (lblAlias != null) {
            // An empty lastRequestKey hides the alias label instead of showing blank text.
            if (!activity.lastRequestKey.equals("")) {
                strAlias = activity.lastRequestKey;
                lblAlias.setText(strAlias);
            } else {
                lblAlias.setVisibility(android.view.View.GONE);
            }
        }

        String strVersion = "2.235 - " + activity.serverUrl;
        lblTitulo = (TextView) drawerHeader.findViewById(R.id.tv_header_titulo);
        if (lblTitulo != null)
            lblTitulo.setText(strVersion);

        TextView lblConectadoEm = (TextView) activity.navigationView.getHeaderView(0).findViewById(R.id.tv_header_titulo);

        // The span covers the whole title text, so tapping anywhere on it fires SendXmlClickSpan.
        SendXmlClickSpan clickableSpan = new SendXmlClickSpan(activity);

        String textContent = lblConectadoEm != null ? lblConectadoEm.getText().toString() : "";
        Spannable spannableString = Spannable.Factory.getInstance().newSpannable(textContent);
        spannableString.setSpan(clickableSpan, 0, textContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without the title view the span is built but never shown.
        if(lblConectadoEm != null) {
            lblConectadoEm.setText(spannableString);
            lblConectadoEm.setMovementMethod(LinkMovementMethod.getInstance());
            lblConectadoEm.setLinkTextColor(Color.BLUE);
        }
    }

    private void executeRunnableShowAlias(LoginTask loginTask, String ipAddress) {

        MideMex digital = loginTask.digital;
        // The address is stored before the BackgroundTask is posted, so that task runs after the
        // field is set.
        digital.address = ipAddress;

        digital.mainHandler.post(new BackgroundTask(digital, loginTask.filialCode, ipAddress, 4));
    }

    private void executeRunnableShowImage(ListenerAdapter listenerAdapter, Bitmap bitmap){

        UsuarioFotoPerfilActivity usuarioFotoPerfilActivity = (UsuarioFotoPerfilActivity)listenerAdapter.target;
        try {
            // The bitmap is kept on the activity as well as shown in profileImage.
            usuarioFotoPerfilActivity.photoBitmap = bitmap;

            usuarioFotoPerfilActivity.profileImage.setImageBitmap(usuarioFotoPerfilActivity.photoBitmap);
            usuarioFotoPerfilActivity.profileImage.setVisibility(View.VISIBLE);

        }catch (Exception ex){
            Log.e("Perfil", ex.getMessage());
        }finally {
            // The progress dialog is dismissed even when showing the image throws.
            if(usuarioFotoPerfilActivity.progressDialog != null)
                usuarioFotoPerfilActivity.progressDialog.dismiss();
        }
    }

}
