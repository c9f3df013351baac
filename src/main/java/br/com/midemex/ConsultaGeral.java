/*
 * Runs the PA queue board inside an activity. onCreate wires each view to a listener chosen by
 * kind number, starts and binds MideMexConnectionService, registers receivers for two local
 * broadcast actions and starts the one-second reply timer. A board reply reaches loadData, which
 * takes the user's PA codes, rereads TbConsultaGeral into queueCursor through refreshMatches, and
 * posts the load and countdown-restart runnables to the main handler. queueCursor, matches and
 * filterActive are shared by refreshMatches, showDetail, scrollToMatch and toggleFilterMatches.
 * releaseResources undoes the timers, receivers and binding that onCreate set up.
 */
package br.com.midemex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.XmlTagUtils;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import app.calls.QueueFragment;

/**
 * "Consulta Geral": the PA queue board as an activity, the older form of app.calls.QueueFragment,
 * which is the queue screen the app reaches. Nothing starts this activity; it holds only what its
 * listeners, runnables and timers (ConsultaGeral*, ConsultaTimerTask, ChatScreen...) use. It binds
 * the service, asks for the board (st 62) through ConsultaGeralRunnable, shows TbConsultaGeral as
 * QueueFragment.loadQueueData builds it, and counts down with two ConsultaTimerTask timers: the
 * second timer waits for a reply, the refresh timer counts to the next request.
 */
public class ConsultaGeral extends AppCompatActivity {
    public Context context;
    public Handler handler;
    public SQLiteDatabase database;
    public SharedPreferences preferences;
    public SharedPreferencesHelper secondaryPrefs;
    public SharedPreferencesHelper prefHelper;
    public ConnectionServiceCall connectionService;
    public ConsultaServiceConnection serviceConnection;
    public ConsultaGeralReceiver consultaGeralReceiver;
    public ConsultaGeralReceiver detailReceiver;
    public Timer secondTimer;
    public Timer refreshTimer;
    /**
     * Branch code from prefCdFilialAtual. The per-branch settings and the TbPA query in this class
     * are keyed by it.
     */
    public String filialCode = "";
    public String target = "";
    public String xmlData = "";
    public String timerState = "Parar";
    /**
     * Default wait-band labels as one comma-separated string. onCreate replaces them only under
     * the pairing rule described there.
     */
    public String timeBands = "20,30,40,1h+";
    /**
     * The user's PA codes, comma-separated. loadData takes them from each reply and refreshMatches
     * matches them against cdPA.
     */
    public String paCodes = "";
    /**
     * Person codes of the units of the PA last opened in showDetail, in the same order as its
     * detail rows.
     */
    public String[] itemIds = new String[0];
    public boolean hideUnitNames = false;
    public boolean filterActive = false;
    /**
     * Gate read by loadData: a reply that arrives while this is true is ignored.
     */
    public boolean loading = true;
    public boolean firstLoad = true;
    public boolean finishAfterLoad = false;
    public int pendingCount = 0;
    public int lastSize = 0;
    public int refreshSeconds = 30;
    public int lastPosition = 0;
    public Button startStopButton;
    public ImageButton backButton;
    public ImageButton toggleButton;
    public ImageButton listToggleButton;
    public LinearLayout bottomPanel;
    public LinearLayout loadingLayout;
    public ListView listView;
    public Dialog detailDialog;
    public ArrayList detailItems;
    public ArrayList selectedPAs = new ArrayList<>();
    /**
     * Positions in queueCursor whose cdPA is one of paCodes, in cursor order, so matches.get(0) is
     * the first such row in the chosen sort.
     */
    public final ArrayList matches = new ArrayList<>();
    /**
     * refreshMatches closes the previous cursor before replacing it. showDetail and column move
     * and read this cursor, so refreshMatches has to have run before a row is opened.
     */
    public Cursor queueCursor;
    public SimpleCursorAdapter cursorAdapter;
    public final ConsultaGeralRunnable stopRunnable = new ConsultaGeralRunnable(this, 0);
    public final ConsultaGeralRunnable startRunnable = new ConsultaGeralRunnable(this, 1);
    public final ConsultaGeralRunnable resetRunnable = new ConsultaGeralRunnable(this, 2);
    public final ConsultaGeralRunnable loadRunnable = new ConsultaGeralRunnable(this, 5);
    public final ConsultaGeralRunnable refreshRunnable = new ConsultaGeralRunnable(this, 6);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_queue);
        context = this;
        handler = new Handler(Looper.getMainLooper());
        database = DbConnector.getHelper(this).getReadableDatabase();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The two helpers use different stores: secondaryPrefs wraps the default
        // SharedPreferences, while prefHelper wraps the TbSharedPreferences database that holds
        // the per-branch keys read below.
        secondaryPrefs = new SharedPreferencesHelper(preferences);
        prefHelper = new SharedPreferencesHelper(DbSharedPreference.getHelper(this).getWritableDatabase());
        filialCode = preferences.getString("prefCdFilialAtual", "");
        target = prefHelper.getPreference(filialCode, "prefDespPDAVisuQTREsp", "0");
        // Custom time bands only when both lists are set, so labels and thresholds stay paired.
        String bands = prefHelper.getPreference(filialCode, "prefVisuQTRDescTempo", "");
        if (bands.length() > 1 && prefHelper.getPreference(filialCode, "prefVisuQTRNrTempo", "").length() > 1) {
            timeBands = bands;
        }

        loadingLayout = findViewById(R.id.mainpaxManager);
        // The PAXUnidade panel is built from the branch's status list. Its container is the panel
        // that model "1" shows in place of the list.
        loadingLayout.addView(new PAXUnidade(this, prefHelper.getListaStatusFilial(filialCode)));
        bottomPanel = findViewById(R.id.layConsultaGeralCab);
        listView = findViewById(R.id.lvConsultaGeral);
        startStopButton = findViewById(R.id.btnPara);
        backButton = findViewById(R.id.btnTempoPosi);
        toggleButton = findViewById(R.id.btnFiltroPosi);
        listToggleButton = findViewById(R.id.btnLista);
        listView.setOnItemClickListener(new ChatScreen(this, 1));
        listView.setOnScrollListener(new ScrollDispatcher(0, this));
        startStopButton.setOnClickListener(new ConsultaGeralClickListener(this, 3));
        backButton.setOnClickListener(new ConsultaGeralClickListener(this, 1));
        toggleButton.setOnClickListener(new ConsultaGeralClickListener(this, 4));
        listToggleButton.setOnClickListener(new ConsultaGeralClickListener(this, 2));
        findViewById(R.id.imageBotaoTopoViewCG).setOnClickListener(new ConsultaGeralClickListener(this, 5));
        // Model "1" shows only the PAXUnidade panel and hides the list, its header and both
        // toggles. Any other value, including the default "2", shows the list through showList.
        if (prefHelper.getPreference(filialCode, "cgTpModelo", "2").equals("1")) {
            toggleButton.setVisibility(View.GONE);
            listView.setVisibility(View.INVISIBLE);
            bottomPanel.setVisibility(View.INVISIBLE);
            listToggleButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            showList();
        }

        Intent intent = new Intent(this, MideMexConnectionService.class);
        serviceConnection = new ConsultaServiceConnection(this);
        // Starting the service before binding keeps it running after releaseResources unbinds.
        // BIND_AUTO_CREATE also creates it if it is not running yet.
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Kind 1 takes the board broadcast and kind 0 the show-detail broadcast. releaseResources
        // unregisters both.
        consultaGeralReceiver = new ConsultaGeralReceiver(this, 1);
        LocalBroadcastManager.getInstance(this).registerReceiver(consultaGeralReceiver, new IntentFilter("br.com.midemex.CONSULTA_GERAL"));
        detailReceiver = new ConsultaGeralReceiver(this, 0);
        LocalBroadcastManager.getInstance(this).registerReceiver(detailReceiver, new IntentFilter("br.com.midemex.CONSULTA_GERAL_MOSTRA_DET"));
        // A request counts as pending from the start, so the first reply is read.
        loading = false;
        startSecondTimer();
        // onCreate leaves the start/stop button disabled, with a wait label, while the first
        // request is pending.
        startStopButton.setText("Aguarde...");
        startStopButton.setEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes false because the activity is already being destroyed, so calling finish would
        // add nothing.
        releaseResources(false);
    }

    public final void startSecondTimer() {
        // The null check makes start idempotent: a second call while the timer runs adds no second
        // ticker. Ticks begin at once (delay 0) and run on the Timer's own thread, not on the UI
        // thread.
        if (secondTimer == null) {
            secondTimer = new Timer();
            secondTimer.scheduleAtFixedRate(new ConsultaTimerTask(this, 0), 0, 1000);
        }
    }

    public final void stopSecondTimer() {
        if (secondTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is nulled and the next
            // start builds a new Timer.
            secondTimer.cancel();
            secondTimer = null;
        }
    }

    public final void startRefreshTimer() {
        // Same idempotent start as startSecondTimer, but it ticks ConsultaTimerTask 1 every
        // second.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new ConsultaTimerTask(this, 1), 0, 1000);
        }
    }

    public final void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    // "Parar" stops the countdown to the next request, "Iniciar" starts it again.
    public static void toggleTimerState(ConsultaGeral consulta) {
        if (consulta.timerState.equals("Parar")) {
            // Stopping turns the button green, halts the refresh ticks and posts stopRunnable.
            // Resuming only turns it red and restarts the ticks, with no runnable posted.
            consulta.startStopButton.setBackgroundResource(R.drawable.botao_verde);
            consulta.stopRefreshTimer();
            consulta.timerState = "Iniciar";
            consulta.handler.post(consulta.stopRunnable);
        } else {
            consulta.startStopButton.setBackgroundResource(R.drawable.botao_vermelho);
            consulta.timerState = "Parar";
            consulta.startRefreshTimer();
        }
    }

    public final void toggleAutoScroll() {
        toggleFilterMatches();
    }

    public final void showList() {
        listView.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        listToggleButton.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    public final void selectItem(int position) {
        showDetail(position);
    }

    // The user's PA filter: picks PAs of TbPA, saved by ConsultaGeralOptionListener.
    public final void showPAPicker() {
        // Names come in nrOrdem order, so a checkbox index passed to MultiChoiceListener points at
        // the same entry in names.
        Cursor cursor = database.query("TbPA", new String[]{"dsCodigo"}, "cdFilial=?", new String[]{filialCode}, null, null, "nrOrdem asc");
        String[] names = new String[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            names[i] = cursor.getString(0);
        }
        cursor.close();
        // Each opening starts with an empty selection, and the null checked array shows no box
        // ticked, so earlier picks are not carried into the dialog.
        selectedPAs = new ArrayList<>();
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.SCR_CONSULTA_GERAL_FILTROS_LISTA))
                .setMultiChoiceItems(names, null, new MultiChoiceListener(this, names, 0))
                .setPositiveButton("OK", new ConsultaGeralOptionListener(this, 1))
                .setNegativeButton(getResources().getString(R.string.CANCELAR), null).create().show();
    }

    public final void releaseResources(boolean finish) {
        // Dismissed only while showing, so no dialog window is left attached to the activity when
        // it goes away.
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
        }
        stopRefreshTimer();
        stopSecondTimer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(consultaGeralReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(detailReceiver);
        // unbindService throws IllegalArgumentException when the connection is not bound, for
        // example on a second release. That exception is dropped here.
        try {
            unbindService(serviceConnection);
        } catch (Exception ignored) {
        }
        if (finish) {
            finish();
        }
    }

    /**
     * Reads TbConsultaGeral in the order picked in showSortDialog (cgTpOrdem 0 to 4 and its
     * cgTpOrdemDirec "asc"/"desc", nrOrdem breaking ties) and notes the row indices of the user's
     * PAs for scrollToMatch.
     */
    public final void refreshMatches() {
        String sortType = preferences.getString("cgTpOrdem", "0");
        String[] sortBy = {"nrOrdem", "nrDistancia", "dsPA", "nrQTR", "cast(dsCarros as INTEGER)"};
        // cgTpOrdem must be "0" to "4" to index sortBy. For example, "3" with cgTpOrdemDirec3
        // unset gives "nrQTR asc,nrOrdem asc".
        String sortOrder = sortBy[Integer.parseInt(sortType)] + " " + preferences.getString("cgTpOrdemDirec" + sortType, "asc") + ",nrOrdem asc";
        if (queueCursor != null) {
            queueCursor.close();
        }
        // Only rows with dsAux '2' or '3', or with a PA name that is not blank after ltrim, enter
        // the cursor. Any other row is never shown or matched.
        queueCursor = database.query("TbConsultaGeral", null, "dsAux= '2' or dsAux= '3' or ltrim(dsPA) <> ''", null, null, null, sortOrder);
        matches.clear();
        // "5,7" becomes ["5","7"]. An empty paCodes gives [""], and no row can match that because
        // an empty cdPA is skipped below.
        List<String> pas = Arrays.asList(paCodes.split(","));
        // Walks every row by position until moveToPosition fails past the last row. The cdPA value
        // "0" never counts as a match.
        for (int i = 0; queueCursor.moveToPosition(i); i++) {
            String cdPA = column("cdPA");
            if (!cdPA.isEmpty() && !cdPA.equals("0") && pas.contains(cdPA)) {
                matches.add(i);
            }
        }
    }

    private String column(String name) {
        // A null column reads as "", so the splits and equals checks in the callers never see
        // null.
        String value = queueCursor.getString(queueCursor.getColumnIndex(name));
        return value == null ? "" : value;
    }

    /**
     * The units of the PA at row position of queueCursor, one row each (position, unit, wait,
     * time), in a MensagemDialog. ChatScreen 0 opens a unit's profile by itemIds, and
     * MultiActionClickListener2 0 navigates to the PA's nrLat/nrLng.
     */
    public final void showDetail(int position) {
        queueCursor.moveToPosition(position);
        // Example: dsUnidade "12, 34", dsQTR "10:00<br>10:05<br>10:07" and nrTemposEspera
        // "300,120" give three rows. Row 3 has no unit and no wait, so its position and wait stay
        // blank.
        String[] units = column("dsUnidade").split(",");
        String[] times = column("dsQTR").split("<br>");
        String[] waits = column("nrTemposEspera").split(",");
        itemIds = column("cdPessoa").split(",");
        hideUnitNames = column("stOcultaUNVisuFila").equals("1");
        detailItems = new ArrayList();
        // The row count is the larger of the unit and time counts. Missing entries, and any wait
        // beyond the waits list, become blanks.
        for (int i = 0; i < Math.max(units.length, times.length); i++) {
            String unit = i < units.length && !hideUnitNames ? units[i].trim() : "";
            String wait = i < waits.length ? waits[i].trim() : "";
            HashMap<String, String> row = new HashMap<String, String>();
            // A position number appears only beside a unit name, so hiding the names also blanks
            // every position.
            row.put("nrPosicao", unit.isEmpty() ? "" : String.valueOf(i + 1));
            row.put("dsTaxi", " " + unit);
            row.put("dsHorario", " " + (i < times.length ? times[i].trim() : ""));
            // Each non-blank nrTemposEspera entry must be an integer, because it is parsed before
            // formatDuration.
            row.put("nrTempoEspera", wait.isEmpty() ? "" : " " + QueueFragment.formatDuration(Integer.parseInt(wait), false));
            detailItems.add(row);
        }
        detailDialog = new MensagemDialog(context, column("dsPA"));
        detailDialog.show();
        // The buttons are looked up after show(), because a Dialog's content views exist only once
        // the dialog has been created.
        detailDialog.findViewById(R.id.btnFechar).setOnClickListener(new ConsultaGeralClickListener(this, 0));
        detailDialog.findViewById(R.id.btnChamado).setOnClickListener(new MultiActionClickListener2(this, column("nrLat"), column("nrLng"), 0));
        ListView itemList = detailDialog.findViewById(R.id.lvListaPA);
        itemList.setAdapter(new SimpleAdapter(context, detailItems, R.layout.list_detail_paitem,
                new String[]{"nrPosicao", "dsTaxi", "nrTempoEspera", "dsHorario"},
                new int[]{R.id.lblNumero, R.id.lblTaxi, R.id.lblTmp, R.id.lblQTR}));
        itemList.setOnItemClickListener(new ChatScreen(this, 0));
    }

    // Scrolls to the first of the user's PAs while the filter is on.
    public final void scrollToMatch() {
        if (filterActive && !matches.isEmpty()) {
            // Posted to the list so the scroll runs after the list has been laid out.
            listView.post(new ScrollToPositionRunnable(this, (int) matches.get(0)));
        }
    }

    public final void toggleFilterMatches() {
        // Turning it on needs at least one match. Turning it off only resets the icon and flag.
        if (!filterActive) {
            if (!matches.isEmpty()) {
                toggleButton.setImageResource(R.drawable.bt_transparente1);
                filterActive = true;
                scrollToMatch();
            } else {
                Toast.makeText(context, getResources().getString(R.string.SCR_ALERTA_BAIRRO_FAVORITO), Toast.LENGTH_LONG).show();
            }
        } else {
            toggleButton.setImageResource(R.drawable.bt_transparente);
            filterActive = false;
        }
    }

    // DialogChoiceListener 0 reads the chosen mode code, with the screen model as its layout flag.
    public final void showOptionsDialog() {
        CharSequence[] labels = new CharSequence[]{
                getResources().getString(R.string.SCR_CONSULTA_GERAL_FILTROS_TODAS),
                getResources().getString(R.string.SCR_CONSULTA_GERAL_FILTROS_FAVORITAS),
                getResources().getString(R.string.SCR_CONSULTA_GERAL_FILTROS_DIRIGIDAS),
                getResources().getString(R.string.SCR_CONSULTA_GERAL_FILTROS_ESPERAS),
                getResources().getString(R.string.SCR_CONSULTA_GERAL_FILTROS_LISTA)};
        // Mode codes are indexed like labels, so a clicked item maps to the code at the same
        // index.
        CharSequence[] modes = new CharSequence[]{"0", "1", "2", "3", "4"};
        new AlertDialog.Builder(context).setTitle("Opções")
                .setItems(labels, new DialogChoiceListener(this, modes, prefHelper.getPreference(filialCode, "cgTpModelo", "2")))
                .create().show();
    }

    // Item index is the sort type ConsultaGeralOptionListener 0 stores for refreshMatches.
    public final void showSortDialog() {
        CharSequence[] labels = new CharSequence[]{
                getResources().getString(R.string.COD_ORDEM),
                getResources().getString(R.string.COD_DISTANCIA),
                getResources().getString(R.string.COD_PA),
                getResources().getString(R.string.COD_QTR),
                getResources().getString(R.string.COD_CARROS)};
        new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.COD_ORDENAR_POR))
                .setItems(labels, new ConsultaGeralOptionListener(this, 0)).create().show();
    }

    /**
     * Takes the board reply of a pending request (loading false): the user's PAs come in its second
     * "c". The list is then read again and the refresh countdown restarts (ConsultaGeralRunnable 4).
     */
    public final void loadData(String scr) {
        // Replies that arrive while loading is true change nothing: paCodes, matches and
        // queueCursor all stay as they were.
        if (loading) {
            return;
        }
        paCodes = XmlTagUtils.getElementText(XmlUtils.parseXml(scr), "c", 1, "");
        // refreshMatches runs before either runnable, so when loadRunnable runs on the main
        // thread, queueCursor and matches already reflect this reply.
        refreshMatches();
        handler.post(loadRunnable);
        handler.post(new ConsultaGeralRunnable(this, 4));
    }
}
