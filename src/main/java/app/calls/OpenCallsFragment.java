/*
 * Shows open calls of one type, QRV by default or PROG when the "tpChamado" argument says so, read
 * from the local table TbChamadoEmAberto. On view creation it empties that table, binds the
 * connection service, starts the host activity's call timer and schedules a DelayedTask every 10
 * seconds on a single-thread scheduler. loadCalls rebuilds four parallel lists ordered by
 * distance, updates the bottom navigation badge and swaps in a new adapter through UI-thread
 * runnables. ButtonUpdateTask drives the start/stop bar. onDestroy unbinds the service, stops the
 * activity timers and shuts the scheduler down.
 */
package app.calls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BaseBundle;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.ui2.ChamadoListDialog;
import app.ui2.TextSizeAdapter;

import br.com.midemex.PasQtrsEChamadosEmAbertoActivity;
import br.com.midemex.MultiItemClickListener;
import br.com.midemex.R;
import br.com.midemex.RepeatingUiRunnable;
import br.com.midemex.DelayedTask;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OpenCallsFragment extends androidx.fragment.app.Fragment {
    public AlertDialog dialog;
    public ArrayAdapter adapter;
    public String branchCode;

    public String callType;
    /**
     * Holds "Parar" while running or "Iniciar" while stopped. It starts as "Parar" and is flipped
     * by ButtonUpdateTask mode 0.
     */
    public String buttonState;
    public String fontSize;
    public String pendingFilter;

    public Context context;
    public ChamadoListDialog helper;
    public ConnectionServiceCall serviceCall;
    public FragmentServiceConnection serviceConnection;

    /**
     * Created once per instance and shut down in onDestroy. It runs the periodic DelayedTask on
     * its own thread, not the UI thread.
     */
    public final ScheduledExecutorService scheduler;
    /**
     * Handle of the current periodic task. It is cancelled before a new one is scheduled, so at
     * most one poll from this fragment is active.
     */
    private ScheduledFuture<?> pollFuture;
    public TextView statusText;
    public SQLiteDatabase database;
    public SharedPreferences preferences;
    public SharedPreferencesHelper preferencesHelper;


    public ListView listView;

    /**
     * descriptions, userIds, branches and callIds are parallel lists: index i in each refers to
     * the same table row. loadCalls clears and refills all four together.
     */
    public final ArrayList<String> descriptions;
    public final ArrayList<String> userIds;
    public final ArrayList<String> branches;
    public final ArrayList<String> callIds;


    public OpenCallsFragment() {
        context = null;
        serviceConnection = null;
        descriptions = new ArrayList();
        userIds = new ArrayList();
        branches = new ArrayList();
        callIds = new ArrayList();
        buttonState = "Parar";
        helper = null;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        callType = "QRV";
        branchCode = "";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The writable database is opened on each view creation. It is kept for the table wipe in
        // onViewCreated and the queries in loadCalls.
        database = br.com.midemex.data.DbConnector.getHelper(getContext())
                .getWritableDatabase();

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferencesHelper = new SharedPreferencesHelper(DbSharedPreference.getHelper(getContext()).getWritableDatabase());

        // Arguments, when present, decide the call type. PROG selects scheduled rows in loadCalls
        // and makes the list button visible.
        BaseBundle bundle = getArguments();
        if (bundle != null) {
            callType = bundle.getString("tpChamado");
        }

        return inflater.inflate(R.layout.fragment_open_calls, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service is unbound only if a connection was created and context is still set.
        // Clearing context afterwards makes ButtonUpdateTask skip its resource lookup.
        if (context != null && serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        context = null;
        if (getActivity() instanceof PasQtrsEChamadosEmAbertoActivity) {
            ((PasQtrsEChamadosEmAbertoActivity) getActivity()).stopTimers();
        }
        // shutdown lets a running task finish. If the task has not ended within 800 ms, or the
        // wait is interrupted, shutdownNow interrupts it.
        scheduler.shutdown();
        try {
            if (!scheduler.awaitTermination(800L, TimeUnit.MILLISECONDS)) {
                scheduler.shutdownNow();
            }
        } catch (InterruptedException ignored) {
            scheduler.shutdownNow();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        android.view.View listButton;
        context = getContext();
        helper = new ChamadoListDialog(context);

        TextView emptyText = view.findViewById(R.id.txt_no_data);
        emptyText.setVisibility(View.GONE);

        statusText = view.findViewById(R.id.texto_barra);
        listButton = view.findViewById(R.id.bt_listar);

        // Only the PROG list makes the list button visible here.
        if (callType.equals("PROG")) {
            listButton.setVisibility(View.VISIBLE);
        }

        listButton.setOnClickListener(new CallsDialogClickListener(this, 1));

        // Branch code and font size come from the default shared preferences, with "" and "1" as
        // fallbacks.
        branchCode = preferences.getString("prefCdFilialAtual", "");
        fontSize = preferences.getString("prefFontSizeKey", "1");

        listView = view.findViewById(R.id.lista_chamados);
        listView.setFooterDividersEnabled(false);
        listView.setVisibility(View.VISIBLE);

        if (pendingFilter == null) {
            pendingFilter = "";
        }


        try {
            // Rows left from earlier are dropped before the first poll refills the table. A
            // failure here is only logged.
            database.delete("TbChamadoEmAberto", null, null);
        } catch (Exception ex) {
            Log.e("ChamadoEmAberto", ex.getMessage());
        }

        // Item clicks, the empty-text view and the status bar each get a listener keyed by a mode
        // number.
        listView.setOnItemClickListener(new MultiItemClickListener(5, this));
        emptyText.setOnClickListener(new CallsDialogClickListener(this, 2));
        statusText.setOnClickListener(new CallsDialogClickListener(this, 3));


        // An existing connection object is reused, so onDestroy unbinds the same object that
        // bindService received.
        if (serviceConnection == null) {
            serviceConnection = new FragmentServiceConnection(this);
        }

        Intent intent = new Intent(context, MideMexConnectionService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        if (getActivity() instanceof PasQtrsEChamadosEmAbertoActivity) {
            ((PasQtrsEChamadosEmAbertoActivity) getActivity()).startChamadosTimer();
        }


        // Until the first poll result arrives, the bar shows the updating text and ignores taps.
        statusText.setText(context.getResources().getString(R.string.atualizando));
        statusText.setEnabled(false);

        // The DelayedTask runs at once and then every 10 seconds on the scheduler thread.
        DelayedTask task = new DelayedTask(26, this, (Button) listButton);

        // An earlier periodic task is cancelled without interrupting it, so a recreated view does
        // not leave two polls running.
        if (pollFuture != null) {
            pollFuture.cancel(false);
        }
        pollFuture = scheduler.scheduleAtFixedRate(task, 0, 10, TimeUnit.SECONDS);

    }

    /**
     * Pushes a start/stop state to the QRV list when visuTipo is "2" or "3", and also to the PROG
     * list when it is "3". Each list goes through ButtonUpdateTask mode 0, which flips the state
     * it finds. So passing "Parar" sets the state to Parar, and the task then shows the start
     * background, stops the QRV timer and ends at "Iniciar". An empty newState keeps each list's
     * current state. The activity's timerCounter is the number shown in the label, and any other
     * host activity makes this a no-op.
     */
    public void updateStatus(String newState) {

        if (getActivity() instanceof PasQtrsEChamadosEmAbertoActivity) {
            PasQtrsEChamadosEmAbertoActivity mainActivity = (PasQtrsEChamadosEmAbertoActivity) getActivity();

            int index = mainActivity.timerCounter;
            if (mainActivity.visuTipo.equals("2") || mainActivity.visuTipo.equals("3")) {
                OpenCallsFragment qrvFragment = mainActivity.qrvFragment;
                qrvFragment.buttonState = newState.equals("") ? qrvFragment.buttonState : newState;
                // A null getActivity() skips the update, so requireActivity() is only reached after this check.
                if (qrvFragment.getActivity() != null) {
                    qrvFragment.requireActivity().runOnUiThread(new ButtonUpdateTask(qrvFragment, index, 0));
                }
            }

            if (mainActivity.visuTipo.equals("3")) {
                OpenCallsFragment progFragment = mainActivity.progFragment;
                progFragment.buttonState = newState.equals("") ? progFragment.buttonState : newState;
                if (progFragment.getActivity() != null) {
                    progFragment.requireActivity().runOnUiThread(new ButtonUpdateTask(progFragment, index, 0));
                }
            }
        }
    }

    /**
     * Rebuilds the parallel lists from TbChamadoEmAberto, nearest first (vlDistancia ascending).
     * PROG takes rows with stProgramada "1", and any other callType takes "0". With shouldUpdate false only
     * the lists change; the badge and adapter stay untouched.
     */
    public void loadCalls(boolean shouldUpdate) {
        String query;
        if (callType.equals("PROG")) {
            query = "SELECT cdChamado,dsChamado,dsJIDUsuario,cdFilial,cdPAOrigem,stProgramada FROM TbChamadoEmAberto WHERE 1=1 AND stProgramada=\"1\"";
        } else {
            query = "SELECT cdChamado,dsChamado,dsJIDUsuario,cdFilial,cdPAOrigem,stProgramada FROM TbChamadoEmAberto WHERE 1=1 AND stProgramada=\"0\"";
        }
        // Commas in vlDistancia are replaced by dots and the value is cast to real, so "12,5"
        // sorts as the number 12.5 rather than as text.
        String query2 = query + " ORDER BY cast(replace(vlDistancia, ',', '.') as real) asc";

        Cursor cursor = database.rawQuery(query2, null);
        descriptions.clear();
        userIds.clear();
        branches.clear();
        callIds.clear();

        // Column 0 goes to callIds, 1 to descriptions, 2 to userIds and 3 to branches. An empty
        // result is already after last at moveToFirst, so nothing is added.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            descriptions.add(cursor.getString(1));
            callIds.add(cursor.getString(0));
            userIds.add(cursor.getString(2));
            branches.add(cursor.getString(3));
        }

        // The row count is taken before the cursor closes and drives the badge below.
        int i = cursor.getCount();
        cursor.close();
        if (shouldUpdate) {
            if (getActivity() instanceof PasQtrsEChamadosEmAbertoActivity) {
                PasQtrsEChamadosEmAbertoActivity p = (PasQtrsEChamadosEmAbertoActivity) getActivity();
                String tipo = callType;
                if (p.bottomNav != null) {
                    // Menu item whose badge shows the count: 1 for QRV calls, 2 otherwise
                    int orderIndex = tipo.equals("QRV") ? 1 : 2;

                    com.google.android.material.bottomnavigation.BottomNavigationView n = p.bottomNav;
                    com.google.android.material.badge.BadgeDrawable mgr = n.getOrCreateBadge(n.getMenu().getItem(orderIndex).getItemId());
                    mgr.setBackgroundColor(p.getResources().getColor(R.color.badge_fundo));
                    mgr.setBadgeTextColor(p.getResources().getColor(R.color.badge_texto));
                    int pQtdeChamadosAnterior = mgr.getNumber();
                    // A count that differs from the badge's current number starts a thread running
                    // RepeatingUiRunnable with the normal and alternate badge colors. A badge at 3
                    // with 4 rows starts it; 4 and 4 do not.
                    if (pQtdeChamadosAnterior != i) {
                        n = p.bottomNav;
                        com.google.android.material.badge.BadgeDrawable blinkBadge = n.getOrCreateBadge(n.getMenu().getItem(orderIndex).getItemId());
                        int cor = p.getResources().getColor(R.color.badge_fundo);
                        int altCor = p.getResources().getColor(R.color.badge_fundo_alternado);
                        new Thread(new RepeatingUiRunnable(p, blinkBadge, cor, altCor)).start();
                    }

                    // Zero rows hide the badge; otherwise the badge shows the row count.
                    if (i < 1) {
                        mgr.setVisible(false);
                    } else {
                        mgr.setVisible(true);
                        mgr.setNumber(i);
                    }
                }
            }

            // UiUpdateRunnable mode 2 is queued only when an old adapter exists. A new
            // TextSizeAdapter over the same descriptions list then replaces it, and mode 3 is
            // queued. Off the UI thread, both runnables run later, when adapter already refers to
            // the new one; on the UI thread, runOnUiThread runs them at once.
            if (getActivity() != null && adapter != null) {
                requireActivity().runOnUiThread(new UiUpdateRunnable(this, 2));
            }
            adapter = new TextSizeAdapter(this, context, descriptions, 1);
            if (getActivity() != null) {
                requireActivity().runOnUiThread(new UiUpdateRunnable(this, 3));
            }
        }

    }

    /**
     * Queues a mode 1 repaint of statusText. Does nothing once getActivity() is null.
     */
    public void updateButton(int index) {
        if (getActivity() == null) {
            return;
        }
        requireActivity().runOnUiThread(new ButtonUpdateTask(this, index, 1));
    }
}
