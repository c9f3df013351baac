/*
 * Shows one call, given as a JSON argument, in a full-screen dialog fragment: addresses, phones,
 * notes, and title/detail lines built from the call's rows in the local TbChamadoAutorizacao
 * table. onCreateView opens the databases and preferences, parses the call and wires the toolbar
 * and two bottom navigation bars. onViewCreated then fills the views, picks the bar menus through
 * updateBottomMenu, binds the connection service and registers three local broadcast receivers,
 * which onDestroyView releases. handleMenuAction turns a menu item id into a call on
 * actionController, a dialog or a background load. The authorization rows set isManifesto, so they
 * must be read before the menus are chosen.
 */
package app.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.action.ActionRunnable;
import app.adapter.PessoaOcorrenciaAdapter;
import androidx.appcompat.app.AppCompatActivity;
import app.base.ListItemClickListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.overlay.ActionClickListener;
import app.ui.overlay.ConfirmInvoiceListener;

import br.com.midemex.AdapterCallback;
import br.com.midemex.AppHelpers;
import br.com.midemex.DialogButtonListener;
import br.com.midemex.DialogClickListener2;
import br.com.midemex.DispatchingWrapper;
import br.com.midemex.KeyBackListener;
import br.com.midemex.ListenerAdapter;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.ChamadoAutorizacao;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

/**
 * Detail screen for one call (Chamado), using the full-screen theme from getTheme(). It shows origin,
 * destination, phones, notes and the authorization lines, and chooses the bottom menus from the
 * call status.
 */
public class ChamadoDetailFragment extends androidx.fragment.app.DialogFragment {
    /**
     * Target of most menu actions: handleMenuAction reads its handler, activity, chamado and
     * historyDialog directly and calls its sendStart, sendArrival and navigate methods.
     */
    public com.google.android.gms.cloudmessaging.RideActionController actionController;
    public Toolbar toolbar;
    public BottomNavigationView bottomNavMain;
    public BottomNavigationView bottomNavSecondary;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView; the null checks there cover a
     * view that was torn down before registration.
     */
    public RefreshReceiver abreCorridaInicioReceiver;
    public MessageReceiver corridaMsgReceiver;
    public RefreshReceiver abreCorridaLocalReceiver;

    /**
     * Parsed by Gson from the "jsonChamado" argument; onViewCreated fills the detail views only
     * when this is non-null.
     */
    public Chamado chamado;
    public ChamadoAutorizacao chamadoAutorizacao;
    public SharedPreferences preferences;
    public SharedPreferencesHelper preferencesHelper;
    /**
     * Backed by the DbSharedPreference database rather than default preferences, and read per
     * branch with filialCode as the first key, e.g. for the "prefChaTempo" time list.
     */
    public SharedPreferencesHelper dbPreferencesHelper;
    public SQLiteDatabase database;
    public TextView logradouroOrigemView;
    public TextView logradouroDestinoView;
    public TextView telefone1View;
    public TextView telefone2View;
    public TextView preferenciaView;
    public TextView observacaoView;
    public TextView numeroChamadoView;
    public LinearLayout autorizacoesLayout;
    public Intent serviceIntent;
    /**
     * Created lazily in onViewCreated; a non-null value means bindService was called, which is
     * what onDestroyView checks before unbinding.
     */
    public CorridaConnection serviceConnection = null;
    public ConnectionServiceCall connectionService;
    /**
     * Branch code from "prefCdFilialAtual", "0" when unset, used as the key for branch-scoped
     * preferences.
     */
    public String filialCode;
    public ChamadoDetailFragment hostFragment;
    public IntentFilter receiverFilter;
    public String sharedChamadoCodes = "";
    public final ArrayList pendingItems = new ArrayList();
    /**
     * Used as the Context for the service intent, databases, preferences and new views; the code
     * here reads it but never assigns it, so it must be non-null before onCreateView runs.
     */
    public androidx.fragment.app.FragmentActivity activity;
    /**
     * Emptied each time the finish action starts a new occurrence load.
     */
    public ArrayList pessoaOcorrencias = new ArrayList();
    /**
     * Starts true and changes only for call type "6"; updateBottomMenu reads it to choose between
     * the list and inter start menus.
     */
    public Boolean isManifesto = true;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view in its own dialog.
        View view = inflater.inflate(R.layout.fragment_chamado_detail, container, false);
        new Handler();
        // Kept so onViewCreated can bind to the connection service with the same intent.
        serviceIntent = new Intent(activity, MideMexConnectionService.class);
        database = DbConnector.getHelper(activity).getReadableDatabase();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferencesHelper = new SharedPreferencesHelper(preferences);
        // A second helper over the writable preference database, separate from the
        // default-preferences helper above.
        dbPreferencesHelper = new SharedPreferencesHelper(DbSharedPreference.getHelper(activity).getWritableDatabase());
        // requireDialog throws IllegalStateException if the fragment has no dialog; the no-title
        // feature is requested here because a window feature has to be requested before the
        // dialog's content is set.
        requireDialog();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        filialCode = preferences.getString("prefCdFilialAtual", "0");
        logradouroOrigemView = (TextView) view.findViewById(R.id.logradouroOrigemView);
        logradouroDestinoView = (TextView) view.findViewById(R.id.logradouroDestinoView);
        telefone1View = (TextView) view.findViewById(R.id.nrTelefone1View);
        telefone2View = (TextView) view.findViewById(R.id.nrTelefone2View);
        preferenciaView = (TextView) view.findViewById(R.id.dsPreferenciaView);
        observacaoView = (TextView) view.findViewById(R.id.dsObsView);
        numeroChamadoView = (TextView) view.findViewById(R.id.nrChamadoView);
        autorizacoesLayout = (LinearLayout) view.findViewById(R.id.llAutorizacaoView);
        bottomNavMain = (BottomNavigationView) view.findViewById(R.id.bottom_nav_menu);
        bottomNavSecondary = (BottomNavigationView) view.findViewById(R.id.bottom_nav_menu2);
        // getArguments() must be non-null here, or both argument reads throw NullPointerException.
        sharedChamadoCodes = getArguments().getString("cdsChamadoCompartilhado");
        String chamadoJson = getArguments().getString("jsonChamado");
        // A null or missing JSON string makes Gson return null, which leaves chamado null and
        // skips the fill in onViewCreated.
        chamado = new com.google.gson.Gson().fromJson(chamadoJson, Chamado.class);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The host activity must be a AppCompatActivity, or this cast throws ClassCastException.
        AppCompatActivity base = (AppCompatActivity) activity;

        // Makes the fragment's own toolbar the activity's action bar; the left-arrow navigation
        // icon and its click listener are set after that.
        base.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_24px);
        toolbar.setNavigationOnClickListener(new ActionClickListener(12, this));
        bottomNavMain.setOnNavigationItemSelectedListener(new DispatchingWrapper(12, this));
        bottomNavSecondary.setOnNavigationItemSelectedListener(new ListenerAdapter(12, this));
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        LinearLayout.LayoutParams layoutParams;
        TextView line1;
        TextView line2;
        // Alias for this fragment; each self.x reference below is the same field as this.x.
        final ChamadoDetailFragment self = this;


        // Only the view filling depends on chamado; the service binding, receiver registration and
        // key listener after this block always run.
        if (self.chamado != null) {
            self.toolbar.setTitle(self.chamado.getNrChamado());
            // Keeps the text up to two characters before the first "-": "1234 - A" has the dash at
            // index 5, so substring(0, 4) gives "1234". A number with no dash, or a dash at index
            // 0, gives a negative end index and substring throws StringIndexOutOfBoundsException.
            String chamadoCode = self.chamado.getNrChamado().substring(0, self.chamado.getNrChamado().indexOf("-") - 1);
            self.numeroChamadoView.setText(chamadoCode);
            int chamadoId = self.chamado.getCdChamado();
            // Clears earlier lines so a second pass does not add the authorization lines twice.
            self.autorizacoesLayout.removeAllViews();

            // The column list is one comma-joined string, which SQLite accepts as a single select
            // list; getInt and getString below use its order: 0 id, 1 password, 2 description, 3
            // start flag, 4 end flag. The call id is concatenated into the WHERE clause as an
            // integer.
            Cursor authCursor = self.database.query("TbChamadoAutorizacao", new String[]{"cdCorridaAutorizacao,dsSenha,dsAutorizacao,stInicio,stFinal"}, "cdChamado=" + chamadoId, null, null, null, null);

            if (authCursor.getCount() > 0) {
                authCursor.moveToFirst();

                while(!authCursor.isAfterLast()) {
                    int inicioFlag = authCursor.getInt(3);
                    int finalFlag = authCursor.getInt(4);
                    // Only the id, password and description go into the model; the two flags are
                    // read into locals above.
                    chamadoAutorizacao = new ChamadoAutorizacao.ChamadoAutorizacaoBuilder()
                            .setCdChamadoAutorizacao(authCursor.getInt(0))
                            .setDsSenha(authCursor.getString(1))
                            .setDsAutorizacao(authCursor.getString(2)).build();

                    // For call type "6", each row overwrites isManifesto, so the last row decides.
                    // The search is case-insensitive: "Manifesto 12" sets it true, and any row
                    // without the word sets it false.
                    if (self.chamado.getCdTipoChamado().equals("6")) {
                        if (chamadoAutorizacao.getDsAutorizacao().toLowerCase().indexOf("manifesto") > -1) {
                            isManifesto = true;
                        } else {
                            isManifesto = false;
                        }
                    }
                        // One description can hold several parts joined by " / ", and each part
                        // adds a title line and a detail line.
                        String[] parts = chamadoAutorizacao.getDsAutorizacao().split(" / ");

                        // Each part holds "<strong>title</strong> detail"; the detail drops its last character
                        for (int j = 0; j < parts.length; j++) {
                            // With a part "<strong>Senha</strong> 123;", the title runs from after
                            // the 8-character "<strong>" up to "</strong>", giving "Senha". The
                            // detail starts after the 10-character "</strong> " and ends before
                            // the last character, giving "123". A part without these tags makes
                            // substring throw.
                            String title = self.chamadoAutorizacao.getDsAutorizacao().split(" / ")[j].substring(self.chamadoAutorizacao.getDsAutorizacao().split(" / ")[j].indexOf("<strong>") + 8, self.chamadoAutorizacao.getDsAutorizacao().split(" / ")[j].indexOf("</strong>"));
                            String detail = self.chamadoAutorizacao.getDsAutorizacao().split(" / ")[j].substring(self.chamadoAutorizacao.getDsAutorizacao().split(" / ")[j].indexOf("</strong> ") + 10, self.chamadoAutorizacao.getDsAutorizacao().split(" / ")[j].length() - 1);

                            line1 = new TextView(activity);
                            line1.setTypeface(Typeface.DEFAULT_BOLD);
                            line1.setTextSize(18.0F);
                            line1.setText(title);
                            if (line1.getParent() != null) {
                                ((ViewGroup) line1.getParent()).removeView(line1);
                            }

                            self.autorizacoesLayout.addView(line1);
                            // The bottom margin of fab_margin goes only on the detail line, so it
                            // sets each title/detail pair apart from the next pair.
                            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.fab_margin));
                            line2 = new TextView(activity);
                            line2.setText(detail);
                            line2.setTextSize(18.0F);
                            line2.setLayoutParams(layoutParams);
                            if (line2.getParent() != null) {
                                ((ViewGroup) line2.getParent()).removeView(line2);
                            }
                            self.autorizacoesLayout.addView(line2);
                        }

                        // Advances once per row, after all parts of that row are added; the loop
                        // ends when the cursor passes the last row.
                        authCursor.moveToNext();

                }

            }

            // Closed on every path, including when the query returns no rows.
            authCursor.close();

            // Runs after the authorization loop so that isManifesto reflects the rows just read.
            self.updateBottomMenu(self.chamado.getCdStatus());
            self.logradouroOrigemView.setText(self.chamado.getDsLogradouroOrigem());
            self.logradouroDestinoView.setText(self.chamado.getDsLogradouroDestino());
            // A phone shorter than 2 characters, such as "" or "0", hides its view; the text is
            // still set below.
            if (self.chamado.getNrTelefone1().length() < 2) {
                self.telefone1View.setVisibility(View.GONE);
            }

            if (self.chamado.getNrTelefone2().length() < 2) {
                self.telefone2View.setVisibility(View.GONE);
            }

            self.telefone1View.setText(self.chamado.getNrTelefone1());
            self.telefone2View.setText(self.chamado.getNrTelefone2());
            self.observacaoView.setText(self.chamado.getDsObs());
            self.preferenciaView.setText(self.chamado.getDsPreferencia());
    }

            // Reuses an existing connection object, so the same object is passed to bindService
            // and later to unbindService.
            if (self.serviceConnection == null) {
                self.serviceConnection = new CorridaConnection(self);
            }

            // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not running.
            self.activity.bindService(self.serviceIntent, self.serviceConnection, 1);
            // The same RefreshReceiver class serves two actions, built with mode 0 for
            // ABRE_CORRIDA_INICIO and mode 1 for ABRE_CORRIDA_LOCAL.
            self.abreCorridaInicioReceiver = new RefreshReceiver(self, 0);
            // A new IntentFilter is built for each receiver because receiverFilter is reused, and
            // each registration keeps its own filter with a single action.
            self.receiverFilter = new IntentFilter();
            self.receiverFilter.setPriority(10);
            self.receiverFilter.addAction("br.com.midemex.ABRE_CORRIDA_INICIO");
            LocalBroadcastManager.getInstance(self.activity).registerReceiver(self.abreCorridaInicioReceiver, self.receiverFilter);
            self.abreCorridaLocalReceiver = new RefreshReceiver(self, 1);
            self.receiverFilter = new IntentFilter();
            self.receiverFilter.setPriority(10);
            self.receiverFilter.addAction("br.com.midemex.ABRE_CORRIDA_LOCAL");
            LocalBroadcastManager.getInstance(self.activity).registerReceiver(self.abreCorridaLocalReceiver, self.receiverFilter);
            self.corridaMsgReceiver = new MessageReceiver(self.activity);
            self.receiverFilter = new IntentFilter();
            self.receiverFilter.setPriority(10);
            self.receiverFilter.addAction("br.com.midemex.CORRIDA_MSG");
            LocalBroadcastManager.getInstance(self.activity).registerReceiver(self.corridaMsgReceiver, self.receiverFilter);
            // Key events on the dialog go to KeyBackListener, built with code 1 and this fragment.
            self.getDialog().setOnKeyListener(new KeyBackListener(1, self));
            self.hostFragment = this;

    }

    @Override
    public void onDestroyView() {
        // Undoes what onViewCreated set up: it unbinds only when a connection object exists and
        // unregisters only receivers that were created, then calls the superclass last.
        if (serviceConnection != null) {
            activity.unbindService(serviceConnection);
        }
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        if (abreCorridaInicioReceiver != null) {
            manager.unregisterReceiver(abreCorridaInicioReceiver);
        }
        if (abreCorridaLocalReceiver != null) {
            manager.unregisterReceiver(abreCorridaLocalReceiver);
        }
        if (corridaMsgReceiver != null) {
            manager.unregisterReceiver(corridaMsgReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public final int getTheme() {
        return R.style.FullscreenAppTheme;
    }

    /**
     * Dispatches on a bottom-bar menu item id; ids that match no case are ignored.
     */
    public final void handleMenuAction(int actionId) {
        // Declared outside the switch because the navigation case assigns it inside a try block.
        String longitude = "";
        switch (actionId) {
            // The central-communication and service-confirmation actions post an ActionRunnable,
            // with code 0 or 1, to the controller's Handler instead of running it directly.
            case R.id.navComunicacaoCentral: {
                com.google.android.gms.cloudmessaging.RideActionController controller = this.actionController;
                ((Handler) controller.handler).post(new ActionRunnable(controller, 0));
                return;
            }
            case R.id.navConfirmacoesServico: {
                com.google.android.gms.cloudmessaging.RideActionController controller = this.actionController;
                ((Handler) controller.handler).post(new ActionRunnable(controller, 1));
                return;
            }
            case R.id.navDarPrevisao: {
                // The branch's time list is comma-separated: "5 min,10 min" gives two choices. An
                // empty or unset value leaves options empty, so the nine defaults below are used.
                String timeOptions = this.dbPreferencesHelper.getPreference(this.filialCode, "prefChaTempo", "");
                com.google.android.gms.cloudmessaging.RideActionController controller = this.actionController;
                CharSequence[] options = new String[0];
                if (!timeOptions.equals("")) {
                    options = timeOptions.split("\\,");
                }
                // Fallback choices when no list is configured for the branch
                CharSequence[] defaultOptions = new CharSequence[9];
                Context context = (androidx.fragment.app.FragmentActivity) controller.activity;
                defaultOptions[0] = "0 " + context.getResources().getString(R.string.minuto);
                defaultOptions[1] = "5 " + context.getResources().getString(R.string.minutos);
                defaultOptions[2] = "10 " + context.getResources().getString(R.string.minutos);
                defaultOptions[3] = "15 " + context.getResources().getString(R.string.minutos);
                defaultOptions[4] = "20 " + context.getResources().getString(R.string.minutos);
                defaultOptions[5] = "30 " + context.getResources().getString(R.string.minutos);
                defaultOptions[6] = "40 " + context.getResources().getString(R.string.minutos);
                defaultOptions[7] = "50 " + context.getResources().getString(R.string.minutos);
                defaultOptions[8] = "60 " + context.getResources().getString(R.string.minutos);
                if (options.length <= 0) {
                    options = defaultOptions;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.em_quanto_tempo_chega));
                // DialogClickListener2 gets the controller, the same options array that is shown
                // and code 4.
                builder.setItems(options, new DialogClickListener2(controller, options, 4));
                builder.create().show();
                return;
            }
            case R.id.navFinalizar: {
                // Starts from an empty list, then runs OccurrenceLoadTask with the occurrence-list
                // endpoint as its only argument.
                this.pessoaOcorrencias = new ArrayList();
                OccurrenceLoadTask occurrenceLoadTask = new OccurrenceLoadTask(this);
                String endPoint = "http://api.terminal.example/WsService/WsTerminal.asmx/GetListaPessoaOcorrencia";
                occurrenceLoadTask.execute(new String[]{endPoint});
                return;
            }
            case R.id.navHistorico: {
                com.google.android.gms.cloudmessaging.RideActionController controller = this.actionController;
                // Dismisses a history dialog that is still showing before a new one replaces it in
                // controller.historyDialog, so only one stays open.
                Dialog currentDialog = (MessageDialog) controller.historyDialog;
                if (currentDialog != null && currentDialog.isShowing()) {
                    ((MessageDialog) controller.historyDialog).dismiss();
                }
                String cdChamado = Integer.toString(((Chamado) controller.chamado).getCdChamado());
                androidx.fragment.app.FragmentActivity owner = (androidx.fragment.app.FragmentActivity) controller.activity;
                controller.historyDialog = new MessageDialog(owner, cdChamado);
                // Width and height -1 are MATCH_PARENT; the copied attributes are applied after
                // show(), once the dialog's window is showing.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(((MessageDialog) controller.historyDialog).getWindow().getAttributes());
                params.width = -1;
                params.height = -1;
                ((MessageDialog) controller.historyDialog).show();
                ((MessageDialog) controller.historyDialog).getWindow().setAttributes(params);
                return;
            }
            case R.id.navIniciar:
                this.actionController.sendStart();
                return;
            case R.id.navLocal:
                // Arrival is sent with an AdapterCallback built with code 14 and this fragment.
                this.actionController.sendArrival(new AdapterCallback(14, this));
                return;
            case R.id.navNavegar: {
                // The preferred GPS app, "" when unset, is passed through to navigate.
                String preference = preferences.getString("prefNavegadorGPSKey", "");
                com.google.android.gms.cloudmessaging.RideActionController controller = this.actionController;
                Chamado target = (Chamado) controller.chamado;
                String latitude = "";
                // "-23.5,-46.6" gives latitude "-23.5" and longitude "-46.6". Without a comma, the
                // second index throws and is caught, so latitude keeps the whole text and
                // longitude stays "". A null coordinate string throws before either is set, so
                // both stay "".
                try {
                    latitude = target.getNrLatLngOrigem().split(",")[0];
                    longitude = target.getNrLatLngOrigem().split(",")[1];
                } catch (Exception ignored) {}
                String dsLogradouroOrigem = target.getDsLogradouroOrigem();
                // Only the part before the first "/" is used as the address
                String address = target.getDsLogradouroOrigem().split("\\/").length > 1
                        ? target.getDsLogradouroOrigem().split("\\/")[0] : dsLogradouroOrigem;
                // The toast appears only when both the coordinate text (5 characters or fewer) and
                // the address (2 characters or fewer) are too short; if either one is usable,
                // navigate runs.
                if (target.getNrLatLngOrigem().length() <= 5 && address.length() <= 2) {
                    androidx.fragment.app.FragmentActivity owner = (androidx.fragment.app.FragmentActivity) controller.activity;
                    AppHelpers.showFragmentToast(owner, R.string.endereco_nao_informado, owner, 1);
                    break;
                }
                controller.navigate(latitude, longitude, address, preference, 0);
                break;
            }
            // Asks for confirmation before refusing: the yes button gets ConfirmInvoiceListener
            // with code 7 and the controller, and the no button gets DialogButtonListener with
            // code 27.
            case R.id.navRecusarCorrida: {
                com.google.android.gms.cloudmessaging.RideActionController controller = this.actionController;
                Context context = (androidx.fragment.app.FragmentActivity) controller.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getResources().getString(R.string.deseja_recusar_corrida));
                builder.setPositiveButton(context.getResources().getString(R.string.sim_confirmar), new ConfirmInvoiceListener(7, controller));
                builder.setNegativeButton(context.getResources().getString(R.string.nao_confirmar), new DialogButtonListener(27));
                builder.setTitle(context.getResources().getString(R.string.atencao));
                builder.show();
                return;
            }
            default:
                break;
        }

    }

    /**
     * The adapter uses the fragment dialog's context and the builder uses the activity. The list
     * is looked up after show(), and its click listener gets this fragment, the adapter, the open
     * dialog and code 1. getDialog() must be non-null.
     */
    public final void showListDialog(final ArrayList items) {
        PessoaOcorrenciaAdapter adapter = new PessoaOcorrenciaAdapter(this.getDialog().getContext(), 0, items);
        ArrayList itemsCopy = new ArrayList(items);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(this.activity.getResources().getString(R.string.text_ocorrencias));
        LayoutInflater inflater = this.getDialog().getLayoutInflater();
        int layoutResource = R.layout.dialog_list;
        View view = inflater.inflate(layoutResource, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ListItemClickListener(this, adapter, dialog, 1));
    }

    /**
     * Both bars are made visible first, then hidden again for the statuses that need it. Where
     * both bars get the same menu, the main bar hides grupoMenu2 and the secondary bar hides
     * grupoMenu1, which splits one menu across the two.
     */
    public final void updateBottomMenu(int status) {
        this.bottomNavMain.setVisibility(View.VISIBLE);
        this.bottomNavSecondary.setVisibility(View.VISIBLE);
        int menuRes;
        if (status == 3) {
            // inflateMenu adds items to the ones already there, so status 3 inflates only when no
            // navLocal item view is found in the main bar. A second call with status 3 then leaves
            // the menus as they are.
            if (this.bottomNavMain.findViewById(R.id.navLocal) == null) {
                // Call type "6" with isManifesto false gets the inter menu; every other
                // combination gets the list menu. For example, type "6" whose last authorization
                // lacks "manifesto" gets inter.
                if (this.chamado.getCdTipoChamado().equals("6")) {
                    if (this.isManifesto) {
                        menuRes = R.menu.menu_bottom_inicio_list;
                        this.bottomNavMain.inflateMenu(menuRes);
                        this.bottomNavSecondary.inflateMenu(menuRes);
                    } else {
                        menuRes = R.menu.menu_bottom_inicio_inter;
                        this.bottomNavMain.inflateMenu(menuRes);
                        this.bottomNavSecondary.inflateMenu(menuRes);
                    }
                } else {
                    menuRes = R.menu.menu_bottom_inicio_list;
                    this.bottomNavMain.inflateMenu(menuRes);
                    this.bottomNavSecondary.inflateMenu(menuRes);
                }
                this.bottomNavMain.getMenu().setGroupVisible(R.id.grupoMenu2, false);
                this.bottomNavSecondary.getMenu().setGroupVisible(R.id.grupoMenu1, false);
            }
        } else {
            // Status 4 inflates the start/finish menu with the same group split and returns;
            // unlike status 3, it does not check for items already present.
            if (status == 4) {
                menuRes = R.menu.menu_bottom_inicio_fim;
                this.bottomNavMain.inflateMenu(menuRes);
                this.bottomNavSecondary.inflateMenu(menuRes);
                this.bottomNavMain.getMenu().setGroupVisible(R.id.grupoMenu2, false);
                this.bottomNavSecondary.getMenu().setGroupVisible(R.id.grupoMenu1, false);
                return;
            }

            // Statuses 5, 217 and 301 hide both bars.
            if (status == 5) {
                this.bottomNavMain.setVisibility(View.GONE);
                this.bottomNavSecondary.setVisibility(View.GONE);
            } else if (status != 217 && status != 301) {
                // Status 22 picks menus the same way as status 3, but without the navLocal check.
                if (status == 22) {
                    if (this.chamado.getCdTipoChamado().equals("6")) {
                        if (this.isManifesto) {
                            menuRes = R.menu.menu_bottom_inicio_list;
                            this.bottomNavMain.inflateMenu(menuRes);
                            this.bottomNavSecondary.inflateMenu(menuRes);
                        } else {
                            menuRes = R.menu.menu_bottom_inicio_inter;
                            this.bottomNavMain.inflateMenu(menuRes);
                            this.bottomNavSecondary.inflateMenu(menuRes);
                        }
                    } else {
                        menuRes = R.menu.menu_bottom_inicio_list;
                        this.bottomNavMain.inflateMenu(menuRes);
                        this.bottomNavSecondary.inflateMenu(menuRes);
                    }

                    this.bottomNavMain.getMenu().setGroupVisible(R.id.grupoMenu2, false);
                    this.bottomNavSecondary.getMenu().setGroupVisible(R.id.grupoMenu1, false);
                } else {
                    // Any other status shows the plain start menu on the main bar only; the refuse
                    // item is hidden when stRecusarCorrida is 0.
                    menuRes = R.menu.menu_bottom_inicio;
                    this.bottomNavMain.inflateMenu(menuRes);
                    this.bottomNavSecondary.setVisibility(View.GONE);
                    if (this.chamado.getStRecusarCorrida() == 0) {
                        this.bottomNavMain.getMenu().findItem(R.id.navRecusarCorrida).setVisible(false);
                    }
                }
            } else {
                this.bottomNavMain.setVisibility(View.GONE);
                this.bottomNavSecondary.setVisibility(View.GONE);
            }
        }

    }
}
