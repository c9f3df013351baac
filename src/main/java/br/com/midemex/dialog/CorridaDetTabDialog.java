/*
 * Shows a full-screen dialog with one tab per ride (chamado) row from the local TbChamado table,
 * each tab hosting a CorridaDetFragment, including tabs for the rides shared with the requested
 * ones. onCreateView reads the requested ride codes from the arguments. For each one, adicionaTabs
 * adds pages and labels, and defineTabs sets status icons and selects the chosen tab. listChamado,
 * listChamadoFilial, mapeamentoTabChamado and the adapter's pages grow together, so one tab index
 * finds its ride, branch, mapping and fragment. bindToService binds the connection service and
 * registers local broadcast receivers that reload tabs, forward actions to a tab's fragment, show
 * messages or store an authorization result; unbindFromService undoes both.
 */
package br.com.midemex.dialog;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import br.com.midemex.R;
import br.com.midemex.MideMex;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.MideMexUtils;
import br.com.midemex.util.Utils;
import br.com.midemex.util.XmlTagUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Element;

public class CorridaDetTabDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    //Inicio - Variável AIDLs service
    private Intent aimConServ;
    /**
     * Set when the bind completes and cleared on disconnect, so it stays null until
     * onServiceConnected has run.
     */
    private ConnectionServiceCall service;

    /**
     * Reused for every registration; bindToService builds a fresh filter before each
     * registerReceiver call, so receivers do not share actions.
     */
    private IntentFilter intentFilter;
    public BroadcastReceiver csr;
    public BroadcastReceiver csrInicio;
    public BroadcastReceiver csrLocal;
    public BroadcastReceiver csrCM;

    //Inicio - Banco de dados local.
    SQLiteDatabase db;

    /**
     * Wraps the default SharedPreferences and holds app-wide keys such as cdChamadoAberto.
     */
    private SharedPreferencesHelper prefsHelper;
    /**
     * Wraps the DbSharedPreference database; its keys are read and written per branch code, as in
     * getPreference(cdFilial, key, default).
     */
    private SharedPreferencesHelper prefsHelperDB;

    TabLayout tabLayout;
    ViewPager viewPager;
    final String TAG = "CorridaDetTabDialog";
    CustomAdapter adapter;
    /**
     * True while onCreateView builds the tabs, so selections made during the build do not write
     * the open or current ride preferences.
     */
    boolean stNovaTab = false;
    MideMexUtils mideMexUtils;
    private ServiceConnection callConnectService = null;
    CorridaDetTabDialog app = null;
    /**
     * Parallel to listChamadoFilial: index i holds the ride and branch of tab i, in the order tabs
     * were added.
     */
    private final ArrayList<String> listChamado = new ArrayList<>();
    private final ArrayList<String> listChamadoFilial = new ArrayList<>();
    /**
     * One entry per tab, in tab order, giving the numbers shown in its label: ordem for a root
     * ride and ordem.subordem for a shared child.
     */
    ArrayList<MapeamentoTabChamadoItem> mapeamentoTabChamado = new ArrayList<>();
    /**
     * Read from the prefCdFilialAtual preference, empty when unset; liberarBotaoLocal uses it as
     * the branch key.
     */
    String cdFilialAtual = "";
    String cdChamadoSelecionado = "";
    String cdStatusChamadoSelecionado = "";
    /**
     * The rides named in the cdsChamado argument, ordered numerically; they are the only rides the
     * reload receiver and recriarFragmento rebuild from.
     */
    ArrayList<ItemChamado> itemsChamado = new ArrayList<>();
    public BroadcastReceiver brResultEditaAutorizacao;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.setStyle(androidx.fragment.app.DialogFragment.STYLE_NO_TITLE, R.style.full_screen_dialog);
        View v = inflater.inflate(R.layout.taxi_corridadettab, container, false);
        // Strips the window title before content is shown, so the layout fills the whole dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        DbConnector dbConnector = DbConnector.getHelper(getContext());
        db = dbConnector.getReadableDatabase();
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefsHelper = new SharedPreferencesHelper(SP);
        DbSharedPreference dbc = DbSharedPreference.getHelper(getContext());
        SQLiteDatabase sp = dbc.getWritableDatabase();
        prefsHelperDB = new SharedPreferencesHelper(sp);
        mideMexUtils = new MideMexUtils(getContext());
        cdFilialAtual = SP.getString("prefCdFilialAtual", "");
        app = this;
        cdChamadoSelecionado = getArguments().getString("cdChamadoSelecionado");
        cdStatusChamadoSelecionado = getArguments().getString("cdStatusChamadoSelecionado");
        // Turns the comma list into a quoted SQL list, e.g. "10,11" becomes "10','11", which the
        // query wraps as in ('10','11').
        String cdsChamado = getArguments().getString("cdsChamado").replace(",", "','");
        // Inicio da captura das corridas selecionadas.
        Cursor curso = db.query("TbChamado", new String[]{"cdsChamadoCompartilhado", "cdChamado", "cdStatus"}, "cdChamado in ('" + cdsChamado + "')", null, null, null, "cast(cdChamado as INTEGER)");
        // With no matching rows, moveToFirst fails, isAfterLast is already true, and itemsChamado
        // stays empty, giving a dialog with no tabs.
        curso.moveToFirst();
        while (!curso.isAfterLast()) {
            ItemChamado ic = new ItemChamado();
            ic.cdsChamadoCompartilhado = curso.getString(0);
            ic.cdChamado = curso.getString(1);
            ic.cdStatus = curso.getInt(2);
            itemsChamado.add(ic);
            curso.moveToNext();
        }
        curso.close();

        tabLayout = v.findViewById(R.id.tabLayout);
        viewPager = v.findViewById(R.id.masterViewPager);
        adapter = new CustomAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // Tabs are built from the adapter's page titles, so each later addFragment plus
        // notifyDataSetChanged adds a tab at the same index.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // The tab index matches the parallel lists because tabs, listChamado and
                        // listChamadoFilial are appended in the same step of adicionaTabs.
                        int position = tab.getPosition();
                        String cdChamado = listChamado.get(position);
                        String cdFilial = listChamadoFilial.get(position);
                        // Skipped during the initial build, so only a user or later selection
                        // changes the open ride and the branch's current ride.
                        if (!stNovaTab) {
                            prefsHelper.setPreference("cdChamadoAberto", cdChamado);
                            String cdChamadoAtual = prefsHelperDB.getPreference(cdFilial, "prefCdChamadoAtual", "");
                            for (ItemChamado itemChamado : itemsChamado) {
                                // The branch's current ride moves to this tab's ride only if some
                                // loaded item lists the stored current ride among its shared
                                // rides, or when no current ride is stored.
                                if (cdChamadoAtual.isEmpty() || Arrays.asList(itemChamado.cdsChamadoCompartilhado.split(",")).contains(cdChamadoAtual)) {
                                    prefsHelperDB.setPreference(cdFilial, "prefCdChamadoAtual", "int", cdChamado);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                }
        );

        // The service intent must exist before bindToService, which binds with it.
        aimConServ = new Intent(getContext(), MideMexConnectionService.class);
        bindToService();
        stNovaTab = true;

        // Each pass may add several tabs, then defineTabs refreshes icons on all tabs so far and
        // selects the requested ride's tab once it exists.
        for (int i = 0; i < itemsChamado.size(); i++) {
            adicionaTabs(itemsChamado.get(i));
            if (itemsChamado.get(i).cdChamado.equalsIgnoreCase(cdChamadoSelecionado)) {
                defineTabs(itemsChamado.get(i).cdChamado);
            } else {
                defineTabs("");
            }
        }
        stNovaTab = false;
        return v;
    }

    /**
     * Walks listChamado to the given position; any position outside the list, negative included,
     * gives "".
     */
    public String chamadoTab(int posicao) {
        int x = 0;
        for (String cdChamado : listChamado) {
            if (posicao == x) {
                return cdChamado;
            }
            x++;
        }
        return "";
    }

    /**
     * Linear search used to skip rides that already have a tab, e.g. a ride listed both as a
     * requested item and as a shared ride of another item.
     */
    public boolean existTab(String cdChamado) {
        for (String item : listChamado) {
            if (cdChamado.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads a ride and every ride in its shared list, then, for each one without a tab, creates
     * its fragment, records its ride and branch, computes its mapping entry and adds a page
     * labelled from that entry.
     */
    public void adicionaTabs(ItemChamado itemChamado) {
        String filtro = "cdChamado='" + itemChamado.cdChamado + "'";

        if (!itemChamado.cdsChamadoCompartilhado.equalsIgnoreCase("")) {
            // The shared list goes in unquoted, so "10,11" yields cdChamado='12' OR cdChamado in
            // (10,11).
            filtro += " OR cdChamado in (" + itemChamado.cdsChamadoCompartilhado + ")";
        }

        Cursor query = db.query("TbChamado", new String[]{"cdChamado", "cdStatus", "cdsChamadoCompartilhado", "cdFilial"}, filtro, null, null, null, "cdChamado asc");

        try {
            query.moveToFirst();

            // The branch abbreviation is appended to labels only when more than one synchronized
            // branch exists.
            boolean temMaisDeUmaFilial = mideMexUtils.getFiliaisRadiosSincronizadas().size() > 1;

            while (!query.isAfterLast()) {
                String cdChamado = query.getString(0);
                int cdStatus = query.getInt(1);
                String cdsChamadoCompartilhado = query.getString(2);
                String cdFilial = query.getString(3);
                // "0" marks a root ride; otherwise this holds the first code of its shared list,
                // see getCdChamadoPai.
                String cdChamadoPai = getCdChamadoPai(cdChamado, cdsChamadoCompartilhado);

                if (!existTab(cdChamado)) {
                    CorridaDetFragment cdf;
                    cdf = new CorridaDetFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("cdChamado", cdChamado);
                    bundle.putString("cdFilial", cdFilial);
                    // The selected ride's tab gets the status passed in the arguments instead of
                    // the status stored in the table.
                    if (cdChamadoSelecionado.equals(cdChamado)) {
                        bundle.putString("cdStatus", cdStatusChamadoSelecionado);
                    } else {
                        bundle.putString("cdStatus", Integer.toString(cdStatus));
                    }
                    cdf.setArguments(bundle);
                    listChamado.add(cdChamado);
                    listChamadoFilial.add(cdFilial);

                    // A root ride takes the next ordem after the last mapping entry, or 1 on an
                    // empty list; with the last entry at ordem 2 it gets 3, subordem 0.
                    if (cdChamadoPai.equalsIgnoreCase("0")) {
                        int maior = -1;
                        if (!mapeamentoTabChamado.isEmpty()) {
                            maior = mapeamentoTabChamado.get(mapeamentoTabChamado.size() - 1).ordem;
                        }
                        MapeamentoTabChamadoItem mapeamentoTabChamadoPai = new MapeamentoTabChamadoItem();
                        mapeamentoTabChamadoPai.cdChamado = cdChamado;
                        mapeamentoTabChamadoPai.cdChamadoPai = cdChamadoPai;
                        mapeamentoTabChamadoPai.subordem = 0;
                        mapeamentoTabChamadoPai.ordem = (maior == -1) ? 1 : maior + 1;
                        mapeamentoTabChamado.add(mapeamentoTabChamadoPai);
                    } else {
                        // Buscar se existe um chamado compartilhado anterior
                        MapeamentoTabChamadoItem mapeamentoTabChamadoItemUltimoFilho = null;
                        MapeamentoTabChamadoItem mapeamentoTabChamadoItemAtual = null;
                        int x = -1;
                        int cont = 0;
                        // Finds the parent's mapping entry and its index x, and counts siblings
                        // already mapped under the same parent, keeping the last one seen.
                        for (int cm = 0; cm < mapeamentoTabChamado.size(); cm++) {
                            if (mapeamentoTabChamado.get(cm).cdChamado.equalsIgnoreCase(cdChamadoPai)) {
                                mapeamentoTabChamadoItemAtual = mapeamentoTabChamado.get(cm);
                                x = cm;
                            } else if (mapeamentoTabChamado.get(cm).cdChamadoPai.equalsIgnoreCase(cdChamadoPai)) {
                                cont++;
                                mapeamentoTabChamadoItemUltimoFilho = mapeamentoTabChamado.get(cm);
                            }
                        }

                        MapeamentoTabChamadoItem mapeamentoTabChamadoItem = new MapeamentoTabChamadoItem();
                        mapeamentoTabChamadoItem.cdChamado = cdChamado;
                        mapeamentoTabChamadoItem.cdChamadoPai = cdChamadoPai;
                        // A child shares its parent's ordem; with no mapped parent it falls back
                        // to the last entry's ordem plus one, or 1 on an empty list.
                        mapeamentoTabChamadoItem.ordem = (mapeamentoTabChamadoItemAtual != null) ? mapeamentoTabChamadoItemAtual.ordem : 1;

                        if (x == -1) {
                            if (!mapeamentoTabChamado.isEmpty()) {
                                mapeamentoTabChamadoItem.ordem = mapeamentoTabChamado.get(mapeamentoTabChamado.size() - 1).ordem + 1;
                            }
                        }

                        // The first child of a mapped parent gets subordem 1, and of an unmapped
                        // parent 0, so its label has no suffix. A later child of a mapped parent
                        // takes the last sibling's subordem plus one, a value also written back
                        // into that sibling's entry.
                        if (cont == 0) {
                            mapeamentoTabChamadoItem.subordem = (x > -1) ? 1 : 0;
                        } else {
                            if (x > -1) {
                                mapeamentoTabChamadoItemUltimoFilho.subordem++;
                                mapeamentoTabChamadoItem.subordem = mapeamentoTabChamadoItemUltimoFilho.subordem;
                            }
                        }

                        mapeamentoTabChamado.add(mapeamentoTabChamadoItem);
                    }
                    // The entry just appended is the last one, whichever branch above ran.
                    MapeamentoTabChamadoItem mapeamentoTabChamadoItemInserido = mapeamentoTabChamado.get(mapeamentoTabChamado.size() - 1);

                    // Label examples: ordem 3, subordem 0 shows "3"; ordem 2, subordem 1 shows
                    // "2.1"; with several branches the branch's prefDsSiglaFilial follows in
                    // parentheses.
                    String ordem = "N/D";
                    if (mapeamentoTabChamadoItemInserido != null) {
                        ordem = "" + mapeamentoTabChamadoItemInserido.ordem;
                        if (mapeamentoTabChamadoItemInserido.subordem > 0) {
                            ordem += "." + mapeamentoTabChamadoItemInserido.subordem;
                        }
                        if (temMaisDeUmaFilial) {
                            ordem += " (" + prefsHelperDB.getPreference(cdFilial, "prefDsSiglaFilial", "") + ")";
                        }
                    }

                    // notifyDataSetChanged makes the linked TabLayout add the matching tab right
                    // away, keeping tab and list indexes aligned.
                    adapter.addFragment(ordem, cdf);
                    adapter.notifyDataSetChanged();
                }

                query.moveToNext();
            }

        } catch (Exception e) {
            // Any failure ends the loop with a toast. Tabs added before it remain, and the finally
            // block still closes the cursor.
            Toast.makeText(getContext(), "Não possível carregar as informações das corridas selecionadas, tente novente", Toast.LENGTH_SHORT).show();
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            query.close();
        }
    }


    @Override
    public int getTheme() {
        return R.style.DialogThemeFullScreen;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * For each tab in listChamado order, reads the ride's status and sets the matching icon, then
     * selects the tab whose ride equals cdChamadoSel; passing "" only refreshes icons. An
     * exception on any tab, such as a missing tab at that index, stops the rest and is only
     * printed.
     */
    public void defineTabs(String cdChamadoSel) {
        try {
            int x = 0;
            for (String cdChamado : listChamado) {
                // The ride code is inserted unquoted, so the comparison is numeric, e.g. cdChamado
                // = 12.
                Cursor cur = db.query("TbChamado", new String[]{"cdChamado", "cdStatus"}, "cdChamado = " + cdChamado, null, null, null, null);
                // A ride with no row keeps status 0 and so shows the clock_question icon.
                int status = 0;
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    status = cur.getInt(1);
                }
                cur.close();

                Drawable img = getResources().getDrawable(R.drawable.clock_question);

                // Statuses 22 and 3 map to correto1, 4 to correto2, 5 and 217 to flag_end, 216 to
                // ex; any other value keeps clock_question.
                if (status == 22 || status == 3) {
                    img = getResources().getDrawable(R.drawable.correto1);
                } else if (status == 4) {
                    img = getResources().getDrawable(R.drawable.correto2);
                } else if (status == 5 || status == 217) {
                    img = getResources().getDrawable(R.drawable.flag_end);
                } else if (status == 216) {
                    img = getResources().getDrawable(R.drawable.ex);
                }
                // The drawable needs bounds before use as a tab icon; 80 by 80 pixels is applied
                // to every status.
                img.setBounds(0, 0, 80, 80);
                tabLayout.getTabAt(x).setIcon(img);
                if (cdChamado.equals(cdChamadoSel)) {
                    tabLayout.getTabAt(x).select();
                }
                x++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the service connection only once, but builds and registers new receivers on each
     * call. Each receiver is registered with LocalBroadcastManager, so only broadcasts sent
     * through it inside the app reach them.
     */
    private void bindToService() {
        if (callConnectService == null) {
            callConnectService = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    service = ConnectionServiceCall.Stub.asInterface(iBinder);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    service = null;
                }
            };
        }

        // On a reload request, rebuilds tabs only for a ride among the loaded items; existTab
        // limits this to shared rides that have no tab yet, then icons are refreshed without
        // changing the selection.
        csr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String cdChamadoTexto = intent.getStringExtra("cdChamado");
                    for (ItemChamado itemChamado : itemsChamado) {
                        if (itemChamado.cdChamado.equalsIgnoreCase(cdChamadoTexto)) {
                            adicionaTabs(itemChamado);
                            defineTabs("");
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        };

        intentFilter = new IntentFilter();
        intentFilter.setPriority(10);
        intentFilter.addAction("br.com.midemex.CORRIDADET_TAB_RELOAD");
        // BIND_AUTO_CREATE starts the service if needed; the result arrives later through
        // onServiceConnected.
        getContext().bindService(aimConServ, callConnectService, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(csr, intentFilter);

        // Finds the tab by its mapping index, equal to the adapter page index, and forwards the
        // start action to that fragment with a null view.
        csrInicio = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String cdChamado = intent.getStringExtra("cdChamado");
                for (int i = 0; i < mapeamentoTabChamado.size(); i++) {
                    if (mapeamentoTabChamado.get(i).cdChamado.equals(cdChamado)) {
                        CorridaDetFragment cdf = (CorridaDetFragment) adapter.getItem(i);
                        cdf.onInicio(null);
                        break;
                    }
                }
            }
        };

        intentFilter = new IntentFilter();
        intentFilter.setPriority(10);
        intentFilter.addAction("br.com.midemex.ABRE_CORRIDA_INICIO");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(csrInicio, intentFilter);

        // Same lookup as csrInicio, but forwards the location action to the ride's fragment.
        csrLocal = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String cdChamado = intent.getStringExtra("cdChamado");
                for (int i = 0; i < mapeamentoTabChamado.size(); i++) {
                    if (mapeamentoTabChamado.get(i).cdChamado.equals(cdChamado)) {
                        CorridaDetFragment cdf = (CorridaDetFragment) adapter.getItem(i);
                        cdf.onLocal(null);
                        break;
                    }
                }
            }
        };

        intentFilter = new IntentFilter();
        intentFilter.setPriority(10);
        intentFilter.addAction("br.com.midemex.ABRE_CORRIDA_LOCAL");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(csrLocal, intentFilter);

        // Shows the broadcast dsMsg text in an alert with a single OK button, unless the fragment
        // is no longer attached to a context.
        csrCM = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Context contextProx = getContext();
                if (contextProx == null) {
                    return;
                }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setMessage(intent.getStringExtra("dsMsg"));
                alertDialog.setNeutralButton(context.getResources().getString(R.string.btnOK), (dialog, which) -> {
                });
                alertDialog.setTitle(context.getResources().getString(R.string.textAtencao));
                alertDialog.show();
            }
        };

        intentFilter = new IntentFilter();
        intentFilter.setPriority(10);
        intentFilter.addAction("br.com.midemex.CORRIDA_MSG");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(csrCM, intentFilter);

        // Passes the xml extra on to onResultadoEditaAutorizacao only while the fragment still has
        // a context.
        brResultEditaAutorizacao = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Context contextProx = getContext();

                if (contextProx == null) {
                    return;
                }

                String xml = intent.getStringExtra("xml");

                onResultadoEditaAutorizacao(xml);
            }
        };

        intentFilter = new IntentFilter();
        intentFilter.addAction("br.com.midemex.RESULTADO_EDITA_AUTORIZACAO");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(brResultEditaAutorizacao, intentFilter);
    }

    /**
     * Runs from both onDestroyView and onDestroy. Unregistering an unknown receiver in
     * LocalBroadcastManager does nothing, and any exception from the unbind, such as on the second
     * call or with no activity, is swallowed.
     */
    private void unbindFromService() {

        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(csr);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(csrInicio);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(csrLocal);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(csrCM);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(brResultEditaAutorizacao);
            Log.d(TAG, "Limpou broadcasts");
        }

        if (callConnectService != null) {
            try {
                getActivity().unbindService(callConnectService);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        unbindFromService();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        unbindFromService();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The local variable holds the stored current ride of the current branch, not a branch code;
     * only the fragment showing that ride gets its location button released.
     */
    public void liberarBotaoLocal() {
        String cdFilialAtual = prefsHelperDB.getPreference(this.cdFilialAtual, "prefCdChamadoAtual", "");
        for (int x = 0; x < adapter.getCount(); x++) {
            CorridaDetFragment cdf = (CorridaDetFragment) adapter.getItem(x);
            if (cdf.cdChamado != null) {
                if (cdf.cdChamado.equals(cdFilialAtual)) {
                    cdf.liberarBotalLocal();
                }
            }
        }
    }

    /**
     * Returns the first code of the shared list as the parent, or "0" when the list is empty or
     * begins with this ride. With "10,11,12", ride 11 gives "10" and ride 10 gives "0"; "," splits
     * to an empty array and also gives "0".
     */
    private String getCdChamadoPai(String cdChamadoAtual, String cdsChamadoCompartilhado) {
        if (cdsChamadoCompartilhado.equalsIgnoreCase("")) {
            return "0";
        }

        ArrayList<String> compartilhados = new ArrayList<>(Arrays.asList(cdsChamadoCompartilhado.split(",")));

        if (compartilhados.isEmpty()) {
            return "0";
        }

        if (cdChamadoAtual.equalsIgnoreCase(compartilhados.get(0))) {
            return "0";
        } else {
            return compartilhados.remove(0);
        }
    }

    /**
     * Reads the first two "c" elements of the XML as the authorization code and text, defaulting
     * to "", and stores the text on that TbChamadoAutorizacao row, marked with stPreencheuPDA 1.
     */
    private void onResultadoEditaAutorizacao(String xml) {
        if (xml == null || xml.isEmpty()) {
            return;
        }

        Element doc = Utils.textToXML(xml);

        String cdCorridaAutorizacao = XmlTagUtils.getElementText(doc, "c", 0, "");
        String dsAutorizacao = XmlTagUtils.getElementText(doc, "c", 1, "");

        ContentValues cv = new ContentValues();
        cv.put("dsAutorizacao", dsAutorizacao);
        cv.put("stPreencheuPDA", 1);
        int r = db.update("TbChamadoAutorizacao", cv, "cdCorridaAutorizacao=?", new String[]{cdCorridaAutorizacao});

        // Only when a row changed is the selected ride broadcast for display again.
        if (r > 0) {
            Log.d(TAG, "onResultadoEditaAutorizacao");
            Intent intent = new Intent("br.com.midemex.MOSTRA_CHAMADO");
            intent.putExtra("cdChamado", cdChamadoSelecionado);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Clears the adapter and the three parallel lists together so indexes stay aligned, then
     * rebuilds as onCreateView does. Here stNovaTab is false, so selecting the tab also writes the
     * open and current ride preferences.
     */
    public void recriarFragmento(String cdChamadoItem) {
        adapter.clearTabs();
        listChamado.clear();
        listChamadoFilial.clear();
        mapeamentoTabChamado.clear();

        for (int i = 0; i < itemsChamado.size(); i++) {
            adicionaTabs(itemsChamado.get(i));
            if (itemsChamado.get(i).cdChamado.equalsIgnoreCase(cdChamadoItem)) {
                defineTabs(itemsChamado.get(i).cdChamado);
            } else {
                defineTabs("");
            }
        }

        // Screen reload and menu opening happen only when the host is the MideMex activity.
        if (getActivity() != null && getActivity() instanceof MideMex) {
            ((MideMex) getActivity()).LoadTela();
            getActivity().openOptionsMenu();
        }
    }
}
