/*
 * Routes callbacks from many unrelated interfaces to one object chosen at construction. Each
 * instance keeps a kind code and a target, and most methods cast the target to the type their role
 * expects, then forward the call or read its state. Among the callbacks, only onSuccess, onError,
 * openOrClosePanel and onMenuNavigationSelected branch on kind. The rest assume the target already
 * has the right type, so calling one that does not match the instance's target fails with
 * ClassCastException. The constructors pick the kind and, for some kinds, build or look up the
 * target themselves; both fields are final, so an instance never changes role.
 */
package br.com.midemex;

import app.adapter.CodeSpinnerAdapter;
import app.background.BackgroundTask;
import base.ToolbarHost;
import base.WindowCallback;
import compat.CompatImpl;
import executor.ExecutorHub;
import app.form.listeners.RgListLoader;
import insets.InsetsHolder;
import menu.MenuBuilder;
import menu.MenuCallback;
import menu.MenuItemImpl;
import menu.MenuPresenter;
import nav.NavHost;
import quirk.QuirkRegistry;
import state.ViewState;
import storage.StorageCallback;
import br.com.midemex.util.httpRequestUtil.RequestCallback;
import br.com.midemex.util.httpRequestUtil.RequestError;
import app.ui2.ActivityListFragment;
import app.ui2.ChamadoDetailFragment;
import app.ui2.ChamadoDetailFragment2;
import xml.XmlWrapper;

import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.Toast;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.midemex.formulariosCandidatura.FormularioRenavamActivity;
import br.com.midemex.formulariosCandidatura.FormularioRgActivity;
import br.com.midemex.model.TipoVeiculo;
import br.com.midemex.model.Veiculo;
import br.com.midemex.util.BitmapCallback;
import br.com.midemex.util.XmlUtils;

import telemetry.zai;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.measurement.internal.Q_2;
import com.google.android.gms.measurement.internal.X_2;
import com.google.android.gms.measurement.internal.Y0_2;
import com.google.android.gms.measurement.internal.Y_2;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.internal.ObjectConstructor;

import io.michaelrocks.libphonenumber.android.Phonemetadata;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

import kotlin.jvm.internal.Intrinsics;

import org.w3c.dom.Element;

public final class DispatchingWrapper implements BitmapCallback, Continuation<Bundle, Object>, RemoteCall, com.google.android.gms.measurement.internal.H_2, MenuPresenter, ActionMenuView.OnMenuItemClickListener, RequestCallback, BottomNavigationView.OnNavigationItemSelectedListener, Toolbar.OnMenuItemClickListener, MenuCallback, StorageCallback, ObjectConstructor {

    /** Selects which of the wrapped roles this instance plays. */
    public final int kind;

    /**
     * Object the callbacks work on; its runtime type must match the role selected by kind. For
     * kind 24 it can be null, because acquireUnstableContentProviderClient returns null when no
     * provider serves the URI, which is why close and query check for null.
     */
    public final Object target;

    /**
     * Pairs a kind with a caller-supplied target without checking that they agree; a mismatch only
     * surfaces as a ClassCastException when a callback fires.
     */
    public DispatchingWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void ignoreMenu(MenuBuilder menu) {
    }

    /** The toolbar's menu callback (library branch, kind 9): nothing to do when a menu mode changes. */
    public void r(k.k_2 menu) {
    }

    /**
     * Handles a successful text response. Kind 15 fills the vehicle-type spinner of a
     * FormularioRenavamActivity from the XML; any other kind treats the target as a
     * FormularioRgActivity and hands the XML to a background loader.
     */
    @Override
    public void onSuccess(String str) {
        Object activity = this.target;
        switch (this.kind) {
            case 15:
                FormularioRenavamActivity formularioRenavamActivity = (FormularioRenavamActivity) activity;
                Context context = formularioRenavamActivity.self;
                try {
                    // An empty body shows the toast and leaves both the list and the adapter
                    // untouched.
                    if (str.isEmpty()) {
                        Log.d("FormularioRenavam", "xml vazio");
                        Toast.makeText(context, formularioRenavamActivity.getResources().getString(R.string.nao_foi_possivel_carregar_tipos_veiculo), Toast.LENGTH_LONG).show();
                        return;
                    }
                    Element parse = XmlUtils.parseXml(str);
                    // The count of ObTipoVeiculo rows drives the loop, and index i reads the i-th
                    // CdTipoVeiculo and DsTipoVeiculo anywhere in the document, so code and
                    // description elements must line up one per row; a missing element makes
                    // item(i) null and the resulting exception lands in the catch below.
                    int length = parse.getElementsByTagName("ObTipoVeiculo").getLength();
                    if (length <= 0) {
                        Log.d("FormularioRenavam", "rowsLength=0, xml = " + str);
                        Toast.makeText(context, formularioRenavamActivity.getResources().getString(R.string.nao_foi_possivel_carregar_tipos_veiculo), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // New types are appended to the activity's list without clearing it, and the
                    // adapter's copy is then replaced with the whole list, so the spinner shows
                    // everything held in tiposVeiculo.
                    ArrayList tiposVeiculo = formularioRenavamActivity.tiposVeiculo;
                    for (int i = 0; i < length; i++) {
                        // An element with no text child yields an empty string instead of failing
                        // on item(0). Example: <CdTipoVeiculo>3</CdTipoVeiculo> gives "3".
                        String nodeValue = parse.getElementsByTagName("CdTipoVeiculo").item(i).getChildNodes().item(0) != null ? parse.getElementsByTagName("CdTipoVeiculo").item(i).getChildNodes().item(0).getNodeValue() : "";
                        String nodeValue2 = parse.getElementsByTagName("DsTipoVeiculo").item(i).getChildNodes().item(0) != null ? parse.getElementsByTagName("DsTipoVeiculo").item(i).getChildNodes().item(0).getNodeValue() : "";
                        // An empty code string makes Integer.parseInt throw NumberFormatException,
                        // which the catch below turns into the same toast; "3" becomes 3.
                        TipoVeiculo build = new TipoVeiculo.TipoVeiculoBuilder().setCdTipoVeiculo(Integer.parseInt(nodeValue)).setDsTipoVeiculo(nodeValue2).build();
                        tiposVeiculo.add(build);
                    }
                    CodeSpinnerAdapter codeSpinnerAdapter = formularioRenavamActivity.adapterTipoVeiculo;
                    ArrayList adapterItems = codeSpinnerAdapter.items;
                    // Clearing and refilling the adapter's own list before notifyDataSetChanged
                    // keeps the spinner in step with tiposVeiculo.
                    adapterItems.clear();
                    adapterItems.addAll(tiposVeiculo);
                    codeSpinnerAdapter.notifyDataSetChanged();
                    Veiculo veiculo = formularioRenavamActivity.veiculo;
                    // When an existing vehicle with a type is being edited, the spinner moves to
                    // that type's position as found by indexOfVeiculo; this runs after the refill
                    // because the positions only exist once the adapter holds the items.
                    if (veiculo != null && veiculo.getTipoVeiculo() != null) {
                        formularioRenavamActivity.spTipoVeiculo.setSelection(formularioRenavamActivity.adapterTipoVeiculo.indexOfVeiculo(formularioRenavamActivity.veiculo.getTipoVeiculo()), true);
                    }
                } catch (Exception e) {
                    Log.e("FormularioRenavam", e.getMessage());
                    Toast.makeText(context, formularioRenavamActivity.getResources().getString(R.string.nao_foi_possivel_carregar_tipos_veiculo), Toast.LENGTH_LONG).show();
                    return;
                }
                break;
            default:
                // Every kind other than 15 reaches this branch, so the target must be a
                // FormularioRgActivity.
                FormularioRgActivity formularioRgActivity = (FormularioRgActivity) activity;
                if (str != null && !str.isEmpty()) {
                    // A new single-thread executor per response runs RgListLoader off the calling
                    // thread; shutdown right after execute lets that one task finish and then lets
                    // the thread end, since no further work is accepted.
                    ExecutorService rgExecutor = Executors.newSingleThreadExecutor();
                    rgExecutor.execute(new RgListLoader(formularioRgActivity, str, 0));
                    rgExecutor.shutdown();
                    return;
                } else {
                    // A null or empty response skips loading and shows the states error toast.
                    Toast.makeText(formularioRgActivity.self, formularioRgActivity.getResources().getString(R.string.nao_foi_possivel_carregar_estados), Toast.LENGTH_LONG).show();
                    return;
                }
        }
    }

    /**
     * Forwards all five arguments unchanged to i on the target, which must be a Y0_2.
     */
    @Override
    public void d(String str, int i, IOException e, byte[] bArr, Map map) {
        ((Y0_2) this.target).i(str, i, e, bArr, map);
    }

    /**
     * Only kind 9 acts. With the toolbar's overflow showing, it reports the panel as closed.
     * Otherwise it reports the menu opened only if onPreparePanel accepts it, so a refusal leaves
     * the panel untouched. Other kinds ignore the call.
     */
    @Override
    public void openOrClosePanel(MenuBuilder menuBuilder) {
        switch (kind) {
            case 9:
                ToolbarHost toolbarHost = (ToolbarHost) this.target;
                boolean isOverflowShowing = toolbarHost.holder.toolbar.isOverflowShowing();
                WindowCallback windowCallback = toolbarHost.windowCallback;
                if (isOverflowShowing) {
                    windowCallback.onPanelClosed(108, menuBuilder);
                    return;
                } else if (windowCallback.onPreparePanel(0, null, menuBuilder)) {
                    windowCallback.onMenuOpened(108, menuBuilder);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Kind 9 never consumes the selection. Other kinds read a0 from a NavigationViewHost target
     * and report true only when that listener exists and itself returns true; a null listener
     * means unhandled.
     */
    @Override
    public boolean onMenuNavigationSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        switch (kind) {
            case 9:
                return false;
            default:
                NavigationView.OnNavigationItemSelectedListener itemSelectedListener = ((nav.NavigationViewHost) this.target).a0;
                if (itemSelectedListener == null || !itemSelectedListener.onNavigationItemSelected(menuItem)) {
                    return false;
                }
                return true;
        }
    }

    /**
     * Re-selecting the menu already held in currentMenu returns false with no side effects.
     * Otherwise the submenu's id is stored as selectedId before the host's callback is asked, so
     * the id is updated even when there is no callback or it declines. The cast requires the
     * submenu to be a MenuItemImpl.
     */
    @Override
    public boolean onSubMenuSelected(MenuBuilder subMenu) {
        NavHost navHost = (NavHost) this.target;
        if (subMenu == navHost.currentMenu) {
            return false;
        }
        navHost.selectedId = ((MenuItemImpl) subMenu).info.id;
        MenuCallback menuCallback = navHost.callback;
        if (menuCallback != null) {
            return menuCallback.onSubMenuSelected(subMenu);
        }
        return false;
    }

    /**
     * When the closed menu is a MenuItemImpl, hides the presenter's host first, then passes the
     * close on to the NavHost callback if one is set.
     */
    @Override
    public void onMenuClosed(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
        if (menuBuilder instanceof MenuItemImpl) {
            ((MenuItemImpl) menuBuilder).presenter.getHost().setShown(false);
        }
        MenuCallback menuCallback = ((NavHost) this.target).callback;
        if (menuCallback != null) {
            menuCallback.onMenuClosed(menuBuilder, allMenusAreClosing);
        }
    }

    /**
     * True only when a time has been recorded in j0 and the milliseconds since then exceed the
     * limit returned by U.z. Example: recorded at 1000, now 5000, limit 3000 gives 4000 > 3000, so
     * true; with a limit of 4000 the strict comparison gives false. Nothing recorded returns false
     * before the clock is read.
     */
    public boolean isUploadDue() {
        if (hasRecordedTime()) {
            Y_2 measurement = (Y_2) this.target;
            long currentTimeMillis = System.currentTimeMillis();
            Q_2 prefs = measurement.V;
            // The same static call on prefs precedes each read or write of it in this class.
            Y_2.l(prefs);
            if (currentTimeMillis - prefs.j0.a() > measurement.U.z(null, com.google.android.gms.measurement.internal.x_2.R)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Stores a URI-style summary of an event and stamps when it was stored; hasRecordedTime and
     * isUploadDue read that stamp back through j0. u() runs on the scheduler on every call, and
     * the store is skipped when e() reports true.
     */
    public void logEvent(String str, Bundle bundle) {
        Y_2 measurement = (Y_2) this.target;
        X_2 scheduler = measurement.X;
        Y_2.n(scheduler);
        scheduler.u();
        if (!measurement.e()) {
            String uri = null;
            // An empty bundle leaves uri null, so nothing is stored and the timestamp stays as it
            // was. Otherwise the name becomes the path, with an empty name replaced by auto, and
            // each bundle key becomes a query parameter. Example: name "" and bundle {a="1"} give
            // auto?a=1.
            if (!bundle.isEmpty()) {
                Uri.Builder builder = new Uri.Builder();
                if (true == str.isEmpty()) {
                    str = "auto";
                }
                builder.path(str);
                for (String key : bundle.keySet()) {
                    builder.appendQueryParameter(key, bundle.getString(key));
                }
                uri = builder.build().toString();
            }
            if (!TextUtils.isEmpty(uri)) {
                Q_2 prefs = measurement.V;
                Y_2.l(prefs);
                // The URI and the current time are written together; the time is what isUploadDue
                // later compares against.
                prefs.i0.h(uri);
                Y_2.l(prefs);
                long currentTimeMillis = System.currentTimeMillis();
                prefs.j0.b(currentTimeMillis);
            }
        }
    }

    /**
     * Moves the processed bitmap and its string onto the MideMex UI thread by wrapping them in a
     * BackgroundTask.
     */
    @Override
    public void onBitmapProcessed(Bitmap bitmap, String str) {
        ((MideMex) this.target).runOnUiThread(new BackgroundTask(this, str, bitmap, 3));
    }

    /**
     * A stored time of zero or below counts as nothing recorded.
     */
    public boolean hasRecordedTime() {
        Q_2 prefs = ((Y_2) this.target).V;
        Y_2.l(prefs);
        return prefs.j0.a() > 0;
    }

    /**
     * Releases the provider client from the kind 24 constructor. A null client, left when no
     * provider matched the URI, is skipped.
     */
    @Override
    public void close() {
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        if (contentProviderClient != null) {
            contentProviderClient.release();
        }
    }

    /**
     * Passes the selected item's id to the ChamadoDetailFragment and always reports the selection
     * as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        ((ChamadoDetailFragment) this.target).handleMenuAction(menuItem.getItemId());
        return true;
    }

    /**
     * Every item other than action_listar_historico is reported as handled without doing anything.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.action_listar_historico) {
            return true;
        }
        ChamadoDetailFragment2 chamadoDetailFragment2 = (ChamadoDetailFragment2) this.target;
        int cdChamado = chamadoDetailFragment2.chamado.getCdChamado();
        FragmentManager fragmentManager = chamadoDetailFragment2.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Any earlier dialog under the same tag is removed in the same transaction that show
        // receives, so repeated taps leave one list on screen rather than stacking copies.
        Fragment existing = chamadoDetailFragment2.getActivity().getSupportFragmentManager().findFragmentByTag("listaAtividadeCorridaConcluidaDialog");
        if (existing != null) {
            transaction.remove(existing);
        }
        ActivityListFragment activityListFragment = new ActivityListFragment();
        // Before show, the dialog is given a fresh empty list, the fragment's context and the
        // ticket code from cdChamado as taskType.
        activityListFragment.items = new ArrayList();
        activityListFragment.context = chamadoDetailFragment2.context;
        activityListFragment.taskType = cdChamado;
        Log.d("AtividadeCorrida", Integer.toString(cdChamado));
        activityListFragment.show(transaction, "listaAtividadeCorridaConcluidaDialog");
        return true;
    }

    /**
     * Kind 15 only shows the vehicle-type toast, without logging. Any other kind logs the
     * failure's message and exception under FormularioRg and shows the states toast.
     */
    @Override
    public void onError(RequestError failure) {
        switch (this.kind) {
            case 15:
                FormularioRenavamActivity formularioRenavamActivity = (FormularioRenavamActivity) this.target;
                Context renavamContext = formularioRenavamActivity.self;
                String string2 = formularioRenavamActivity.getString(R.string.nao_foi_possivel_carregar_tipos_veiculo);
                Toast.makeText(renavamContext, string2, Toast.LENGTH_LONG).show();
                return;
            default:
                Exception exception = failure.exception;
                String str = failure.message;
                Log.e("FormularioRg", str, exception);
                FormularioRgActivity formularioRgActivity = (FormularioRgActivity) this.target;
                Context rgContext = formularioRgActivity.self;
                String string = formularioRgActivity.getResources().getString(R.string.nao_foi_possivel_carregar_estados);
                Toast.makeText(rgContext, string, Toast.LENGTH_LONG).show();
                return;
        }
    }

    /**
     * Turns a registration reply bundle into its token or an IOException;
     * getResult(IOException.class) rethrows an IOException from the task as is. Keys are checked
     * in order: registration_id, then unregistered, then error, so a bundle carrying both a token
     * and an error still returns the token. Examples: a null bundle or {} gives
     * SERVICE_NOT_AVAILABLE (the latter after a logged warning), {error=RST} gives
     * INSTANCE_ID_RESET, and {error=X} gives an IOException with message X.
     */
    @Override
    public Object then(Task<Bundle> request) throws IOException {
        Bundle bundle = (Bundle) request.getResult(IOException.class);
        if (bundle == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String string = bundle.getString("registration_id");
        if (string != null) {
            return string;
        }
        String string2 = bundle.getString("unregistered");
        if (string2 != null) {
            return string2;
        }
        String string3 = bundle.getString("error");
        if ("RST".equals(string3)) {
            throw new IOException("INSTANCE_ID_RESET");
        } else if (string3 != null) {
            throw new IOException(string3);
        } else {
            String valueOf = String.valueOf(bundle);
            // The buffer is sized for the 21 characters of the "Unexpected response: " prefix plus
            // the bundle text.
            Log.w("FirebaseInstanceId", XmlWrapper.append(new StringBuilder(valueOf.length() + 21), "Unexpected response: ", valueOf), new Throwable());
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }

    /**
     * Tests a number against the national pattern compiled by the ListenerAdapter target. An empty
     * pattern never matches. Otherwise lookingAt first rejects input whose start does not fit, and
     * matches then requires the whole input to fit. Example: pattern \d{3} on "1234" passes
     * lookingAt but fails matches, so false.
     */
    public boolean matchesPattern(CharSequence charSequence, Phonemetadata.PhoneNumberDesc numberDesc) {
        Matcher matcher;
        String str = numberDesc.getNationalNumberPattern();
        if (str.length() == 0 || !(matcher = ((ListenerAdapter) this.target).getCompiledPattern(str).matcher(charSequence)).lookingAt()) {
            return false;
        }
        return matcher.matches();
    }

    /**
     * Calls zae on the client's service with the target as argument, then completes the task
     * source with a null result; the result is set only after zae returns without throwing.
     */
    @Override
    public void accept(Object client, Object source) {
        ((zai) ((com.google.android.gms.common.internal.service.b_2) client).v()).zae((com.google.android.gms.common.internal.n_2) this.target);
        ((TaskCompletionSource) source).setResult(null);
    }

    /**
     * Sets the view to GONE only while it is attached to a parent, but always makes the ViewState
     * target VISIBLE.
     */
    public void hideView(View view) {
        if (view.getParent() != null) {
            view.setVisibility(View.GONE);
        }
        ViewState viewState = (ViewState) this.target;
        viewState.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new instance through the no-argument constructor held as target. An exception
     * thrown by the constructor body is unwrapped from InvocationTargetException and becomes the
     * cause, so the caller sees the real failure; IllegalAccessException becomes an
     * AssertionError.
     */
    @Override
    public Object construct() {
        Constructor constructor = (Constructor) this.target;
        try {
            // A null argument array is accepted as an empty argument list.
            return constructor.newInstance(null);
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", e.getTargetException());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Kind 4: rejects a null wrapper up front, so later casts of target never see null.
     */
    public DispatchingWrapper(IObjectWrapper iObjectWrapper) {
        this.kind = 4;
        com.google.android.gms.common.internal.Preconditions.checkNotNull(iObjectWrapper);
        this.target = iObjectWrapper;
    }

    /**
     * Builds the target from the kind alone. Kind 22 opens a private SharedPreferences file from
     * the application context returned by ExecutorHub.appContext. Kind 29 looks up
     * ExtraCroppingQuirk in QuirkRegistry. Every other kind gets a new ListenerAdapter(100).
     */
    public DispatchingWrapper(int i) {
        this.kind = i;
        switch (i) {
            case 22:
                Context appContext = ExecutorHub.appContext();
                SharedPreferences sharedPreferences = appContext.getSharedPreferences("com.facebook.AuthenticationTokenManager.SharedPreferences", Context.MODE_PRIVATE);
                Intrinsics.checkNotNull(sharedPreferences, "FacebookSdk.getApplicationContext()\n              .getSharedPreferences(\n                  AuthenticationTokenManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)");
                this.target = sharedPreferences;
                return;
            case 29:
                this.target = (ExtraCroppingQuirk) QuirkRegistry.instance.find(ExtraCroppingQuirk.class);
                return;
            default:
                this.target = new ListenerAdapter(100);
                return;
        }
    }

    /**
     * Kind 27 from a view: on API 30 and above the insets holder keeps the view itself, and
     * earlier versions use CompatImpl instead.
     */
    public DispatchingWrapper(View view) {
        this.kind = 27;
        if (Build.VERSION.SDK_INT >= 30) {
            InsetsHolder insetsHolder = new InsetsHolder(2, view);
            insetsHolder.view = view;
            this.target = insetsHolder;
        } else {
            this.target = new CompatImpl(2, view);
        }
    }

    /**
     * Kind 27 from an existing controller, with no view attached; the holder is given the
     * controller field instead.
     */
    public DispatchingWrapper(WindowInsetsController windowInsetsController) {
        this.kind = 27;
        InsetsHolder insetsHolder = new InsetsHolder(2, null);
        insetsHolder.controller = windowInsetsController;
        this.target = insetsHolder;
    }

    /**
     * Kind 26: a null Handler makes GestureDetector use the looper of the constructing thread, so
     * this must be built on a thread that has a looper.
     */
    public DispatchingWrapper(Context context, GestureDetector.OnGestureListener gestureListener) {
        this.kind = 26;
        this.target = new GestureDetector(context, gestureListener, null);
    }

    /**
     * Kind 24: acquires an unstable provider client for the URI. The client may be null when no
     * provider serves the URI, and close must be called to release it.
     */
    public DispatchingWrapper(Context context, Uri uri) {
        this.kind = 24;
        this.target = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    /**
     * Runs a query whose selection is fixed to "query = ?", with strArr2 supplying the value and
     * strArr as the projection. Returns null when no client was acquired or the provider fails
     * with RemoteException, so callers must handle a null cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] strArr, String[] strArr2) {
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        if (contentProviderClient == null) {
            return null;
        }
        try {
            return contentProviderClient.query(uri, strArr, "query = ?", strArr2, null, null);
        } catch (RemoteException e) {
            Log.w("FontsProvider", "Unable to query the content provider", e);
            return null;
        }
    }

    /**
     * Gets the logger W from Y_2.d called with the Service target, applying the static n check
     * before returning it.
     */
    public com.google.android.gms.measurement.internal.F_2 getServiceLogger() {
        com.google.android.gms.measurement.internal.F_2 logger = Y_2.d((Service) this.target, null, null).W;
        Y_2.n(logger);
        return logger;
    }
}
