/*
 * Builds and shows a list of points, identified by PA codes, from an XML payload, keeping the
 * working rows in the SQLite table TbConsultaGeral. loadQueueData parses the payload and inserts
 * one row per point, holding its units and its upcoming times grouped by how many minutes ahead
 * they are. It can also place the user's unit at a set position, and then calls sortQueue, which
 * swaps in a freshly sorted queueCursor and recomputes matchingPositions. showPositionDetail and
 * scrollToMatch read that cursor, so sortQueue must run before them. updateQtdCounts fills
 * per-point call counts in TbPA and updateConsultaGeralCounts copies them onto the loaded rows, so
 * it must follow each load; filialId, read in onCreateView, keys every branch preference and
 * query.
 */
package app.calls;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.DialogClickListener2;
import br.com.midemex.MensagemDialog;
import br.com.midemex.MultiDialogClickListener;
import br.com.midemex.MultiItemClickListener;
import br.com.midemex.ScrollDispatcher;
import br.com.midemex.PAXUnidade;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.CsvConverter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import convert.Converters;
import app.adapter.ChatActionClickListener;
import app.adapter.MultiTypeAdapter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressLint("NewApi")
public class QueueFragment extends Fragment {
    /**
     * Set in onViewCreated; loadQueueData and showPositionDetail look up their labels through it,
     * so neither may run before the view exists.
     */
    public View rootView = null;
    public MensagemDialog infoDialog;
    public DataBroadcastReceiver consultaGeralReceiver;
    public DataBroadcastReceiver consultaDetReceiver;
    public boolean hideItems = false;
    /**
     * Branch preference prefDespPDAVisuQTREsp, default "0": "1" shows the wait-time header above
     * the list, and "2" hides the same header inside the detail dialog.
     */
    public String displayMode = "";
    public SharedPreferences preferences;
    public MainServiceConnection serviceConnection = null;
    public ConnectionServiceCall connectionService;
    public Handler handler;
    public LinearLayout queueLayout;
    public Context context;
    public final String initialPa = "";
    /**
     * When true, loadQueueData skips posting its TabClickListener task; the StatusUpdateTask it
     * posts afterwards still goes out.
     */
    public boolean silent = false;
    /**
     * Refresh timer owned by toggleRefresh; cancelRefreshTimer and cleanup cancel it and set it
     * back to null, so the next start creates a new one.
     */
    public Timer timer = null;
    /**
     * One-second TickTask loop created by onViewCreated only while this is null; cleanup nulls it,
     * so a recreated view starts a fresh loop.
     */
    public Timer timerLoop = null;
    /**
     * Doubles as the refresh state: "Parar" while the refresh timer runs, "Iniciar" after
     * toggleRefresh has stopped it.
     */
    public String buttonLabel = "Parar";
    public ImageButton listToggleButton;
    public ImageButton toggleButton;
    public ImageButton sortButton;
    public ImageButton filterButton;
    public Button actionButton;
    public SQLiteDatabase database;
    public SharedPreferencesHelper appPrefs;
    public SharedPreferencesHelper filialPrefs;
    /**
     * Comma list of minute thresholds from prefVisuQTRNrTempo; loadQueueData uses it for the time
     * buckets only when both it and prefVisuQTRDescTempo are longer than one character.
     */
    public String timeSpanPref = "";
    /**
     * Comma list of the header labels for the time buckets, reset to "20,30,40,1h+" at the start
     * of every loadQueueData call.
     */
    public String timeRanges = "";
    /**
     * Comma list of the user's point codes, taken from the second c element. It decides
     * matchingPositions, which unit names the detail dialog hides, and which rows get the user's
     * unit inserted. It keeps its previous value when a payload has fewer c elements.
     */
    public String paCodes = "";
    /**
     * Parallel to paCodes: entry k is the one-based position at which the user's unit is placed in
     * the point named by entry k of paCodes.
     */
    public String extraCodes = "";
    /**
     * Read from prefDsSiglaUsuario with each "-" turned into "—"; loadQueueData finds the user's
     * unit by this prefix and inserts it into the user's points.
     */
    public String userSigla = "";
    public String filialId;
    public ListView queueList;
    /**
     * Compared with the first match in scrollToMatch to pick the offset of the scroll target.
     */
    public int lastPosition = 0;
    /**
     * Zero-based queueCursor row indexes whose cdPA appears in paCodes, cleared and rebuilt by
     * every sortQueue call; scrollToMatch uses only the first entry.
     */
    public final ArrayList matchingPositions = new ArrayList<>();
    /**
     * Rows of the detail dialog, each a map with the keys nrPosicao, dsTaxi, dsHorario,
     * nrTempoEspera and cdPessoa, rebuilt by every showPositionDetail call.
     */
    public ArrayList listItems;
    /**
     * Owned by this fragment: sortQueue replaces it and closes the previous cursor, and onDestroy
     * closes the last one.
     */
    public Cursor queueCursor;
    /**
     * Set only by toggleFilterMatches; scrollToMatch does nothing while it is false.
     */
    public boolean filterActive = false;
    public String countryCode;
    public boolean showQrv = false;
    public boolean showProg = false;
    public int pendingCount = 0;
    public int pendingTotal = 0;
    /**
     * loadQueueData rebuilds TbConsultaGeral only while this is false; when it is true the method
     * refreshes the header labels and returns.
     */
    public boolean dataLoaded = true;
    public boolean isFirstLoad = true;
    public int refreshSeconds = 20;
    public LinearLayout mapLayout;
    public AlertDialog listDialog;
    /**
     * Per origin point, the number of TbChamadoEmAberto rows with stProgramada "0"; progCounts
     * holds the same for "1". updateQtdCounts rebuilds both.
     */
    public final HashMap<String, Integer> qrvCounts = new HashMap<>();
    public final HashMap<String, Integer> progCounts = new HashMap<>();
    public ArrayList pendingList = new ArrayList<>();
    public ArrayList statusList;
    /**
     * Keys "1" to "4" of the time-bucket labels that loadQueueData left visible, with "4" added
     * first when present.
     */
    public final ArrayList tagKeys = new ArrayList<>();
    public SimpleCursorAdapter cursorAdapter;
    /**
     * Five tasks of one class, told apart by the codes 0 to 4. toggleRefresh posts stateRunnable,
     * and onDestroy removes pending posts of timerRunnable, stateRunnable, refreshRunnable and
     * mytimerrun.
     */
    public final StatusUpdateTask stateRunnable = new StatusUpdateTask(this, 0);
    public final StatusUpdateTask refreshRunnable = new StatusUpdateTask(this, 1);
    public final StatusUpdateTask mytimerrun = new StatusUpdateTask(this, 2);
    public final StatusUpdateTask timerRunnable = new StatusUpdateTask(this, 3);
    public final StatusUpdateTask updateRunnable = new StatusUpdateTask(this, 4);

    /**
     * Splits seconds into days, hours, minutes and seconds and joins the non-zero parts with d, h,
     * m and s suffixes; a day part suppresses minutes and seconds in both modes. With
     * ignoreSmallParts true, seconds appear only when there is no minute part or nothing else was
     * written, so 0 gives "0s", 125 gives "2m" and 3605 gives "1h5s". With it false, seconds
     * appear only when there is no hour part, so 0 gives "", 125 gives "2m5s" and 3605 gives "1h".
     * 90061 gives "1d1h" either way.
     */
    public static String formatDuration(int seconds, boolean ignoreSmallParts) {
        int days = seconds / 86400;
        int remainder = seconds % 86400;
        int hours = remainder / 3600;
        int minutes = (remainder % 3600) / 60;
        int secs = remainder % 60;

        String result = "";
        if (days > 0) {
            result += days + "d";
        }
        if (hours > 0) {
            result += hours + "h";
        }
        if (ignoreSmallParts) {
            if (!result.contains("d")) {
                if (minutes > 0) {
                    result += minutes + "m";
                }
                // Reads as (no minute part and seconds above 0) or nothing written yet; the second
                // case is what turns 0 into "0s".
                if (!result.contains("m") && secs > 0 || result.equals("")) {
                    result += secs + "s";
                }
            }
        } else {
            if (!result.contains("d")) {
                if (minutes > 0) {
                    result += minutes + "m";
                }
                if (!result.contains("h") && secs > 0) {
                    result += secs + "s";
                }
            }
        }
        return result;
    }

    /**
     * Runs before onViewCreated and sets up everything that method reads: the readable database,
     * the default preferences, the per-branch preference store and a handler on the main looper.
     * filialId comes from prefCdFilialAtual in the default preferences and keys every later branch
     * lookup and branch-scoped query.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater,
                        ViewGroup container, Bundle savedInstanceState) {
        this.context = getContext();
        this.database = DbConnector.getHelper(getContext()).getReadableDatabase();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        this.appPrefs = new SharedPreferencesHelper(this.preferences);
        this.filialPrefs = new SharedPreferencesHelper(
                DbSharedPreference.getHelper(getContext()).getWritableDatabase());
        this.handler = new Handler(Looper.getMainLooper());
        filialId = this.preferences.getString("prefCdFilialAtual", "");
        displayMode = this.filialPrefs.getPreference(filialId,
                "prefDespPDAVisuQTREsp", "0");
        this.countryCode = this.filialPrefs.getPreference(filialId,
                "prefCdPais", "");
        return inflater.inflate(R.layout.fragment_queue, container, false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        //Cancelar qualquer Handler, Runnable, Thread, etc. aqui
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(stateRunnable);
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(mytimerrun);

        cleanup();

        if (queueCursor != null) {
            queueCursor.close();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // cgTpModelo defaults to "2". "1" switches to the map layout, and "2" shows the list, its
        // header and the list toggle while hiding the map area; any other value leaves visibility
        // as onViewCreated set it. onViewCreated hides queueLayout, so list mode is what makes it
        // visible here.
        String screenType = filialPrefs.getPreference(filialId,
                "cgTpModelo", "2");
        if (screenType.equals("1")) {
            this.showMapMode();
        }
        if (screenType.equals("2")) {
            this.queueList.setVisibility(View.VISIBLE);
            this.queueLayout.setVisibility(View.VISIBLE);
            this.listToggleButton.setVisibility(View.VISIBLE);
            this.mapLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;

        // topLayout and mapLayout are both looked up by R.id.mainpaxManager, so the PAXUnidade
        // view added here sits inside the area that showMapMode and onResume show and hide.
        LinearLayout topLayout = view.findViewById(R.id.mainpaxManager);
        this.queueLayout = view.findViewById(R.id.layConsultaGeralCab);
        // queueLayout starts hidden; onResume in list mode, or loadQueueData while the list is
        // visible, shows it.
        this.queueLayout.bringToFront();
        this.queueLayout.setVisibility(View.GONE);
        // The branch status list is shared: PAXUnidade receives it here, and showStatusDialog
        // later copies it into its adapter.
        this.statusList = filialPrefs.getListaStatusFilial(filialId);
        PAXUnidade unitView = new PAXUnidade(getContext(), this.statusList);
        topLayout.addView(unitView);
        this.queueList = view.findViewById(R.id.lvConsultaGeral);
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.list_daler_item, null);
        TextView lblZona = view.findViewById(R.id.lblDrQTRCompl);
        // The label is set by country code 351 first and then by the branch ids 133, 83 and 157;
        // the branch checks come later, so they override the country text.
        if (this.countryCode.equals("351")) {
            lblZona.setText("ZONAS");
        }
        if (filialId.equals("133") || filialId.equals("83")) {
            lblZona.setText("Praça");
        }
        if (filialId.equals("157")) {
            lblZona.setText("Área");
        }
        // Branch display settings: the time thresholds used by loadQueueData, and whether the QRV
        // and PROG header columns are shown ("1" shows them, default "0").
        this.timeSpanPref = filialPrefs.getPreference(filialId,
                "prefVisuQTRNrTempo", "");
        this.showQrv = filialPrefs.getPreference(filialId,
                "prefVisuQtdQrv", "0").equals("1");
        this.showProg = filialPrefs.getPreference(filialId,
                "prefVisuQtdProg", "0").equals("1");
        // Blanks leftover qtdQRV and qtdPROG values in TbPA and TbConsultaGeral before anything is
        // displayed; resetPaCounts relies on filialId, which onCreateView has already set.
        this.resetPaCounts();
        this.resetQueueCounts();
        this.queueList.setOnItemClickListener(new MultiItemClickListener(6, this));
        this.queueList.setOnScrollListener(new ScrollDispatcher(1, this));
        this.mapLayout = view.findViewById(R.id.mainpaxManager);
        this.actionButton = view.findViewById(R.id.btnPara);
        this.listToggleButton = view.findViewById(R.id.btnLista);
        this.toggleButton = view.findViewById(R.id.btnFiltroPosi);
        this.sortButton = view.findViewById(R.id.btnTempoPosi);
        this.filterButton = view.findViewById(R.id.btnOpcoes);

        this.userSigla = filialPrefs.getPreference(filialId,
                "prefDsSiglaUsuario", "");
        // loadQueueData matches unit names with startsWith against this value, so the user's unit
        // is found only if its name carries the same em dash.
        this.userSigla = userSigla.replace("-", "—");

        // Mode "1" swaps the filter-position button for the options button; any other mode hides
        // the options button.
        String screenType = filialPrefs.getPreference(filialId,
                "cgTpModelo", "2");
        if (screenType.equals("1")) {
            this.toggleButton.setVisibility(View.GONE);
            this.filterButton.setVisibility(View.VISIBLE);
        } else {
            this.filterButton.setVisibility(View.GONE);
        }

        filterActive = false;
        refreshSeconds = 30;

        sortButton.setOnClickListener(new ActionClickListener(this, 1));
        toggleButton.setOnClickListener(new ActionClickListener(this, 2));
        actionButton.setOnClickListener(new ActionClickListener(this, 3));
        listToggleButton.setOnClickListener(new ActionClickListener(this, 4));
        view.findViewById(R.id.imageBotaoTopoViewCG).setOnClickListener(new ActionClickListener(this, 5));
        filterButton.setOnClickListener(new ActionClickListener(this, 6));

        // The service is started and then bound with flag 1, Context.BIND_AUTO_CREATE.
        // loadQueueData reads the device position through connectionService; if that call fails,
        // the failure is caught there and the position stays unknown.
        Intent intent = new Intent(this.context,
                MideMexConnectionService.class);
        if (this.serviceConnection == null) {
            this.serviceConnection = new MainServiceConnection(this);
        }
        this.context.startService(intent);
        this.context.bindService(intent, this.serviceConnection, 1);
        // A receiver left over from an earlier view is unregistered before its replacement is
        // made, so recreating the view does not leave two receivers on one action.
        if (this.consultaGeralReceiver != null) {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.consultaGeralReceiver);
        }
        // Code 0 receives the CONSULTA_GERAL action; the receiver with code 1 below receives
        // CONSULTA_GERAL_MOSTRA_DET.
        this.consultaGeralReceiver = new DataBroadcastReceiver(this, 0);
        IntentFilter filter = new IntentFilter();
        filter.setPriority(10);
        filter.addAction("br.com.midemex.CONSULTA_GERAL");

        LocalBroadcastManager.getInstance(this.context).registerReceiver(consultaGeralReceiver, filter);

        if (this.consultaDetReceiver != null) {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.consultaDetReceiver);
        }
        this.consultaDetReceiver = new DataBroadcastReceiver(this, 1);
        filter = new IntentFilter();
        filter.setPriority(10);
        filter.addAction("br.com.midemex.CONSULTA_GERAL_MOSTRA_DET");

        this.context.bindService(intent, serviceConnection, 1);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(consultaDetReceiver, filter);

        // Created only when absent, so repeated view creation on the same instance does not stack
        // loops; java.util.Timer runs TickTask on its own background thread, not on the main
        // thread.
        if (timerLoop == null) {
            timerLoop = new Timer();
            timerLoop.scheduleAtFixedRate(new TickTask(this, 0), 0, 1000);
            // Executa a cada 1 segundo(1000 = 1 Segundo)
        }

        // Marks the table as not loaded, so the next loadQueueData call rebuilds it, and disables
        // the action button with a wait text.
        dataLoaded = false;
        this.actionButton.setText("Aguarde...");
        this.actionButton.setEnabled(false);
        String initialData = initialPa;
        // An empty payload ends setup here and leaves dataLoaded false. With a payload, the data
        // is loaded before updateConsultaGeralCounts runs, because loading deletes and reinserts
        // every row, which would drop counts copied earlier.
        if (initialData.isEmpty()) {
            return;
        }
        try {
            this.loadQueueData(initialData);
            this.updateConsultaGeralCounts();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * buttonLabel "Parar" means the refresh timer is running. Stopping turns the button green,
     * cancels the timer, flips the label and posts stateRunnable to the main handler. Starting
     * turns it red and creates a timer that runs TickTask code 1 at once and then every second; it
     * does so only when no timer exists, so repeated starts do not create a second timer.
     */
    public final void toggleRefresh() {
        if (buttonLabel.equals("Parar")) {
            this.actionButton.setBackgroundResource(R.drawable.botao_verde);
            this.cancelRefreshTimer();
            buttonLabel = "Iniciar";
            handler.post(stateRunnable);

        } else {
            this.actionButton.setBackgroundResource(R.drawable.botao_vermelho);
            buttonLabel = "Parar";
            if (timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TickTask(this, 1), 0, 1000);
                // Executa a cada 1 segundo(1000 = 1 Segundo)
            }
        }
    }

    //Este método ordena por um determinado parâmetro
    public final void sortQueue() {
        // cgTpOrdem in the default preferences picks the sort column: 0 nrOrdem, 1 nrDistancia, 2
        // dsPA, 3 nrQTR, 4 dsCarros read as an integer. showOrderDialog lists the same numbers in
        // the same order.
        int sortType = Integer.parseInt(preferences.getString("cgTpOrdem", "0"));

        // Rows whose dsAux is exactly "2" or "3" are blanked first. Normal rows store their whole
        // payload entry in dsAux, so only these marker rows match.
        ContentValues values = new ContentValues();

        values.put("nrQTR", 0);
        values.put("dsPA", "");
        values.put("dsQTR", "");
        values.put("dsCarros", "");

        database.update("TbConsultaGeral", values, "dsAux= '2' or dsAux= '3'", null);
        values.clear();

        // The direction is stored per sort type under "cgTpOrdemDirec" plus the type number,
        // defaults to "asc", and goes straight into the ORDER BY clause.
        String shardPrefs = preferences.getString("cgTpOrdemDirec" + sortType, "asc");
        String sortBy = "";

        // Each case gives the marker rows an extreme value in the sort column so they fall to the
        // end in either direction. For example, with distance ascending, real rows hold kilometres
        // such as 1.0 or 3.2 while the markers hold 999999999; with distance descending the
        // markers get -1.
        switch (sortType) {
            case 0:
                sortBy = "nrOrdem";
                if (shardPrefs.equals("asc")) {
                    values.put("nrOrdem", 999999999);
                } else {
                    values.put("nrOrdem", -1);
                }

                database.update("TbConsultaGeral", values, "dsAux= '2' or dsAux= '3'", null);
                break;

            case 1:
                sortBy = "nrDistancia";
                if (shardPrefs.equals("asc")) {
                    values.put("nrDistancia", 999999999);
                } else {
                    values.put("nrDistancia", -1);
                }

                database.update("TbConsultaGeral", values, "dsAux= '2' or dsAux= '3'", null);
                break;

            case 2:
                sortBy = "dsPA";
                if (shardPrefs.equals("asc")) {
                    values.put("dsPA", "ZZZ");
                } else {
                    values.put("dsPA", "0");
                }
                database.update("TbConsultaGeral", values, "dsAux= '2' or dsAux= '3'", null);
                break;

            case 3:
                sortBy = "nrQTR";
                if (shardPrefs.equals("asc")) {
                    values.put("nrQTR", 999);
                } else {
                    values.put("nrQTR", -1);
                }
                database.update("TbConsultaGeral", values, "dsAux= '2' or dsAux= '3'", null);
                break;

            case 4:
                sortBy = "cast(dsCarros as INTEGER)";

                if (shardPrefs.equals("asc")) {
                    values.put("dsCarros", "999");
                } else {
                    values.put("dsCarros", "-1");
                }

                database.update("TbConsultaGeral", values, "dsAux= '2' or dsAux= '3'", null);
                break;
        }

        String sortDirection = shardPrefs;
        // Ties are broken by payload order; for example, type 1 descending gives "nrDistancia
        // desc,nrOrdem asc".
        String sortOrder = sortBy + " " + sortDirection + ",nrOrdem asc";

        // No modelo "1" ordena somente pela ordem sequencial.
        if (this.filialPrefs.getPreference(filialId, "cgTpModelo", "2").equals("1"))
            sortOrder = "nrOrdem asc";

        // Code relies on this column order by index: showPositionDetail reads indexes 7 to 15, and
        // the loop below reads cdPA at index 10.
        String[] columns = {
                "_id",                          // 0
                "dsPA",                         // 1
                "dsCarros",                     // 2
                "ds1",                          // 3
                "ds2",                          // 4
                "ds3",                          // 5
                "ds4",                          // 6
                "dsAux",                        // 7
                "nrLat",                        // 8
                "nrLng",                        // 9
                "cdPA",                         // 10
                "dsUnidade",                    // 11
                "dsQTR",                        // 12
                "cdPessoa",                     // 13
                "stOcultaUNVisuFila",           // 14
                "nrTemposEspera",               // 15
                "maxNrTempoEspera",             // 16
                "qtdQRV",                       // 17
                "qtdPROG",                      // 18
                "cdStatus",                     // 19
                "stAnotadoEmPA",                // 20
                "paTemUnidadeDesanotada"        // 21
        };
        // The old cursor is held until the adapter has switched to the new one.
        // CursorAdapter.changeCursor closes the old cursor itself, so the isClosed check avoids
        // closing it twice. The rows selected are the marker rows plus every row whose dsPA is not
        // blank once leading spaces are trimmed.
        Cursor cursorAnterior = queueCursor;
        queueCursor = this.database.query(
                "TbConsultaGeral", columns, "dsAux= '2' or dsAux= '3' or ltrim(dsPA) <> ''",
                null, null, null, sortOrder);
        if (cursorAdapter != null) {
            cursorAdapter.changeCursor(queueCursor);
        }
        if (cursorAnterior != null && !cursorAnterior.isClosed()) {
            cursorAnterior.close();
        }
        // matchingPositions is rebuilt by walking the whole cursor with a counter, so each stored
        // value is that row's list position. With paCodes "12,40" and rows whose cdPA is 7, 12,
        // null and 40, the result is [1, 3]. Rows with an empty or "0" cdPA are skipped, so an
        // empty paCodes, which splits into one empty string, yields no matches.
        ArrayList tempMatchingPositions = matchingPositions;
        tempMatchingPositions.clear();
        String[] arrayPas = this.paCodes.split(",");
        if (arrayPas.length > 0) {
            queueCursor.moveToFirst();
            int pa = 0;
            while (!queueCursor.isAfterLast()) {
                String currentCdPa = queueCursor.getString(10);
                if (currentCdPa != null && !currentCdPa.equals("") && !currentCdPa.equals("0")) {
                    for (String searchPa : arrayPas) {
                        if (searchPa.equals(currentCdPa)) {
                            tempMatchingPositions.add(pa);
                        }
                    }
                }
                pa++;
                queueCursor.moveToNext();
            }
        }

    }

    /**
     * Opens the detail dialog for one list row. position indexes queueCursor as built by the last
     * sortQueue, so the list and this cursor must hold the same rows. Every per-unit column is a
     * parallel comma list read at the same index, and the dialog rows, counts and title are all
     * derived from them.
     */
    public final void showPositionDetail(int position) {
        String fullTaxiName;

        queueCursor.moveToPosition(position);
        String valueAux = queueCursor.getString(7);
        String positionLat = queueCursor.getString(8);
        String positionLng = queueCursor.getString(9);
        String targetPa = queueCursor.getString(10);
        String unitsList = queueCursor.getString(11);
        String durationList = queueCursor.getString(12);
        if (durationList == null) {
            durationList = "";
        }
        String personList = queueCursor.getString(13);
        String hideUnitFleetView = queueCursor.getString(14);
        String waitTimes = queueCursor.getString(15);
        // Looked up by name, these resolve to indexes 19 and 20 of sortQueue's column list.
        int cdStatusColumnIndex = queueCursor.getColumnIndex("cdStatus");
        String cdStatus = queueCursor.getString(cdStatusColumnIndex);
        int stAnotadoEmPAColumnIndex = queueCursor.getColumnIndex("stAnotadoEmPA");
        String stAnotadoEmPA = queueCursor.getString(stAnotadoEmPAColumnIndex);
        // Normal rows keep their payload entry in dsAux, so the text before the first "-" is the
        // point name: "Centro-A1,B2|..." gives "Centro". Rows added without units store the name
        // itself.
        if (!valueAux.isEmpty()) {
            String[] taxiNameAux = valueAux.split("-");
            if (taxiNameAux.length > 0) {
                fullTaxiName = taxiNameAux[0];
            } else {
                fullTaxiName = "";
            }
        } else {
            fullTaxiName = "";
        }

        // With prefDespPDAVisuQTRUNPA "1", unit names are hidden unless the row's cdPA is one of
        // paCodes, and an empty paCodes hides them on every row. A row whose stOcultaUNVisuFila is
        // "1" hides them regardless of the preference.
        String getPosPAsVisuFila = this.filialPrefs.getPreference(filialId, "prefDespPDAVisuQTRUNPA", "0");
        this.hideItems = false;
        if (getPosPAsVisuFila.equals("1")) {
            // Ocultar quando o PA não está entre os PAs do usuário
            String[] arrayPas;
            if (!this.paCodes.isEmpty()) {
                arrayPas = this.paCodes.split(",");
                this.hideItems = true;
                for (String searchPa : arrayPas) {
                    if (searchPa.equals(targetPa)) {
                        this.hideItems = false;
                        break;
                    }
                }
            } else {
                this.hideItems = true;
            }
        }
        if (hideUnitFleetView.equals("1")) {
            this.hideItems = true;
        }
        String taxiName = fullTaxiName;
        // Non-breaking spaces keep a multi-word point name on one line in the title.
        taxiName = taxiName.replace(" ", "\u00A0");
        int vehicleCount = 0;
        int timeCount = 0;
        this.listItems = new ArrayList();

        // Unit names are split on commas, and the space added before each later name is removed by
        // trim inside the loop. loadQueueData joined the times with "<br>", so splitting on it
        // gives one "HH:mm" or "HH:mm - tag" per entry.
        String[] unidadeArray = unitsList.replace(",", ", ").split(",");
        String[] arrayTimes = durationList.split("<br>");

        String[] arrayWaitTimes = waitTimes.split(",");
        String[] statusArray = cdStatus.split(",");
        String[] stAnotadoArray = stAnotadoEmPA.split(",");
        String[] pessoaArray = personList.split(",");
        int i = 0;
        // Runs to the longer of the unit and time lists, so a point with 3 units and 5 times gives
        // 5 rows, the last two without a unit. Status defaults to "0" when its list is shorter;
        // the other parallel values default to empty.
        while (i < Math.max(unidadeArray.length, arrayTimes.length)) {
            String vehicle = (unidadeArray.length > i ? unidadeArray[i] : "").trim();
            String time = (arrayTimes.length > i ? arrayTimes[i] : "").trim();
            String status = (statusArray.length > i ? statusArray[i] : "0").trim();
            String unidadeDesembarcada = (stAnotadoArray.length > i ? stAnotadoArray[i] : "").trim();
            String pessoa = (pessoaArray.length > i ? pessoaArray[i] : "").trim();
            String waitTime;
            // Wait times are in seconds; formatDuration with ignoreSmallParts false turns "125"
            // into "2m5s".
            if (arrayWaitTimes.length > i && !arrayWaitTimes[i].isEmpty()) {
                waitTime = formatDuration(Integer.parseInt(arrayWaitTimes[i]), false);
            } else {
                waitTime = "";
            }

            if (!vehicle.isEmpty()) {
                vehicleCount += 1;
            }
            if (!time.isEmpty()) {
                timeCount += 1;
            }
            // Rows where both unit and time are empty are skipped, and numbering uses
            // listItems.size() + 1, so skipped rows leave no gaps. A row without a unit name,
            // whether hidden or time-only, shows no number.
            if (!vehicle.isEmpty() || !time.isEmpty()) {
                String posicaoMostrar = String.valueOf(this.listItems.size() + 1);
                if (this.hideItems) {
                    vehicle = "";
                }
                posicaoMostrar = vehicle.isEmpty() ? "" : posicaoMostrar;
                // Status and the stAnotadoEmPA flag are appended to the unit after ";", so all
                // three reach the view binder in the one dsTaxi value, for example "A1;2;1". A
                // flag of "0" also blanks the position number.
                if (!status.isEmpty()) {
                    vehicle = vehicle + ";" + status;
                }

                if (!unidadeDesembarcada.isEmpty()) {
                    vehicle = vehicle + ";" + unidadeDesembarcada;
                    if (unidadeDesembarcada.equals("0")) {
                        posicaoMostrar = "";
                    }
                }
                HashMap<String, String> firstRow = new HashMap<String, String>();
                firstRow.put("nrPosicao", posicaoMostrar);
                firstRow.put("dsTaxi", " " + vehicle);
                firstRow.put("dsHorario", " " + time);
                firstRow.put("nrTempoEspera", " " + waitTime);
                firstRow.put("cdPessoa", " " + pessoa);
                this.listItems.add(firstRow);
            }
            i++;
        }

        // Lists longer than three rows get one trailing empty row.
        if (this.listItems.size() > 3) {
            // linha vazia ao final da lista
            HashMap<String, String> emptyRow = new HashMap<String, String>();
            emptyRow.put("nrPosicao", "");
            emptyRow.put("dsTaxi", "");
            emptyRow.put("dsHorario", "");
            emptyRow.put("nrTempoEspera", "");
            emptyRow.put("cdPessoa", "");
            this.listItems.add(emptyRow);
        }

        // informações do PA exibido
        TextView labelTaxi = rootView.findViewById(R.id.lblDrQTRCompl);
        // The title is HTML-formatted text holding the column label, the point name, the number of
        // non-empty units and the number of non-empty times, each value wrapped in a yellow font
        // tag.
        String title = "&nbsp;" + labelTaxi.getText().toString() + ": <font color=\"#ffff00\">" + taxiName + "</font>";
        title += " | ";
        title = title + getResources().getString(R.string.MSG_TAXI_FILA) + ": <font color=\"#ffff00\">" + vehicleCount + "</font>";
        title += " | " + getResources().getString(R.string.COD_TEMPO);
        title = title + ": <font color=\"#ffff00\">" + timeCount + "</font>";
        infoDialog = new MensagemDialog(this.context, title);

        // Ajustando a largura da Dialog para preencher a largura da tela
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Window attributes are copied from the dialog, widened to the screen width, and applied
        // after show().
        lp.copyFrom(infoDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        infoDialog.show();
        infoDialog.getWindow().setAttributes(lp);

        ((Button) this.infoDialog.findViewById(R.id.btnFechar)).setOnClickListener(new ActionClickListener(this, 7));
        ((Button) this.infoDialog.findViewById(R.id.btnChamado)).setOnClickListener(new ChatActionClickListener(this, positionLat, positionLng));
        ((ImageButton) this.infoDialog.findViewById(R.id.btnOpcoes)).setOnClickListener(new ActionClickListener(this, 0));
        ListView itemList = this.infoDialog.findViewById(R.id.lvListaPA);
        // Binds four of the five row keys to the row views; SimpleAdapter hands each value to
        // StatusViewBinder before binding it.
        SimpleAdapter adapter = new SimpleAdapter(this.context, this.listItems, R.layout.list_detail_paitem,
                new String[]{"nrPosicao", "dsTaxi", "nrTempoEspera", "dsHorario"},
                new int[]{R.id.lblNumero, R.id.lblTaxi, R.id.lblTmp, R.id.lblQTR});
        // displayMode "2" hides the wait-time header inside the dialog.
        if (this.displayMode.equals("2")) {
            this.infoDialog.findViewById(R.id.lblDsTmp).setVisibility(View.GONE);
        }
        adapter.setViewBinder(new StatusViewBinder(this));
        itemList.setAdapter(adapter);
        itemList.setOnItemClickListener(new app.ui2.ItemClickHandler(this, 2));
        adapter.notifyDataSetChanged();

    }

    /**
     * Hides the list, its header and the list toggle, and shows the map area and the options
     * button; the list branch in onResume undoes this except for the options button.
     */
    public final void showMapMode() {
        this.queueList.setVisibility(View.INVISIBLE);
        this.queueLayout.setVisibility(View.INVISIBLE);
        this.listToggleButton.setVisibility(View.GONE);
        this.mapLayout.setVisibility(View.VISIBLE);
        this.filterButton.setVisibility(View.VISIBLE);

    }

    /**
     * Scrolls the list near the first of the user's points, but only while filterActive is on and
     * cgTpModelo is "2". If the list was last further down than the match, the target is one row
     * after it; if further up, two rows before it; otherwise the match itself. A target below 1 or
     * past the cursor count falls back to the match. For match 10, lastPosition 25 gives 11 and
     * lastPosition 3 gives 8; for match 1 with lastPosition 0 the target -1 falls back to 1.
     */
    public final void scrollToMatch() {
        if (this.filterActive) {
            String filialScreenModel = filialPrefs.getPreference(filialId,
                    "cgTpModelo", "2");
            boolean shouldScrollAndScreenModelIsCompact = filialScreenModel.equals("2");
            if (shouldScrollAndScreenModelIsCompact && this.matchingPositions.size() > 0) {
                int position = (int) this.matchingPositions.get(0);
                int scrollTarget = position;
                if (this.lastPosition > position) {
                    scrollTarget = position + 1;
                } else {
                    if (this.lastPosition < position) {
                        scrollTarget = position - 2;
                    }
                }
                if (this.queueCursor.getCount() < scrollTarget || scrollTarget < 1) {
                    scrollTarget = position;
                }
                this.queueList.post(new androidx.emoji2.text.CallScreenRunnable(scrollTarget, this, 5));
            }
        }

    }

    // alterna a rolagem até os PAs do usuário
    public final void toggleFilterMatches() {
        // Turning the filter on needs at least one match from the last sortQueue; otherwise a
        // toast is shown and the filter stays off. Turning it off only restores the icon and the
        // flag, without scrolling.
        if (!this.filterActive) {
            if (!this.matchingPositions.isEmpty()) {
                this.toggleButton.setImageResource(R.drawable.bt_transparente1);
                this.filterActive = true;
                this.scrollToMatch();
            } else {
                Toast.makeText(this.context, getResources().getString(R.string.SCR_ALERTA_BAIRRO_FAVORITO), Toast.LENGTH_LONG).show();
            }

        } else {
            this.toggleButton.setImageResource(R.drawable.bt_transparente);
            this.filterActive = false;
        }
    }

    /**
     * labels and modes are passed together, so entry k of one goes with entry k of the other. With
     * prefDespPDAVisuQTRUNPA "1", the option for mode "1" is dropped. Country code 351 then
     * replaces both arrays with three entries for modes "2", "3" and "4", overriding the earlier
     * choice.
     */
    public final void showSortOptions() {
        CharSequence[] labels = new CharSequence[]{
                getResources().getString(R.string.SCR_CONSULTA_GERAL_FILTROS_TODAS),
                getResources().getString(R.string.SCR_CONSULTA_GERAL_FILTROS_FAVORITAS),
                getResources().getString(R.string.SCR_CONSULTA_GERAL_FILTROS_DIRIGIDAS),
                getResources().getString(R.string.SCR_CONSULTA_GERAL_FILTROS_ESPERAS),
                getResources().getString(R.string.SCR_CONSULTA_GERAL_FILTROS_LISTA)};
        String getPosPAsVisuFila = filialPrefs.getPreference(filialId,
                "prefDespPDAVisuQTRUNPA", "0");
        CharSequence[] modes = new CharSequence[]{"0", "1", "2", "3", "4"};
        if (getPosPAsVisuFila.equals("1")) {
            labels = new CharSequence[]{
                    getResources().getString(R.string.SCR_CONSULTA_GERAL_FILTROS_TODAS),
                    getResources().getString(R.string.SCR_CONSULTA_GERAL_FILTROS_DIRIGIDAS),
                    getResources().getString(R.string.SCR_CONSULTA_GERAL_FILTROS_ESPERAS),
                    getResources().getString(R.string.SCR_CONSULTA_GERAL_FILTROS_LISTA)};
            modes = new CharSequence[]{"0", "2", "3", "4"};
        }
        // Se Portugal
        if (this.countryCode.equals("351")) {
            labels = new CharSequence[]{
                    "Filtro de Zona por Veículo ou Agendamento",
                    "Filtro Zonas Selecionadas",
                    "Filtro Lista Todas Zonas"};
            modes = new CharSequence[]{"2", "3", "4"};
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("Opções");
        builder.setItems(labels, new DialogClickListener2(this, modes, 3));
        builder.create().show();

    }

    /**
     * Each label carries sortLabel's marker for the active sort, such as " [A]" after the current
     * column when ascending; item k corresponds to cgTpOrdem value k in sortQueue.
     */
    public final void showOrderDialog() {
        CharSequence[] labels = new CharSequence[]{
                getResources().getString(R.string.COD_ORDEM) + this.sortLabel(0),
                getResources().getString(R.string.COD_DISTANCIA) + this.sortLabel(1),
                getResources().getString(R.string.COD_PA) + this.sortLabel(2),
                getResources().getString(R.string.COD_QTR) + this.sortLabel(3),
                getResources().getString(R.string.COD_CARROS) + this.sortLabel(4)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(getResources().getString(R.string.COD_ORDENAR_POR));
        builder.setItems(labels, new FilterOrderClickListener(this, 1));
        builder.create().show();

    }

    /**
     * The Intent only carries the call type and the selected point to ChamadoEmAbertoDialog; the
     * dialog is sized to the full screen after show() and closes on a touch outside it.
     */
    public final void openChamadoDialog(String comandoChamado, String idPa) {
        Intent intent = new Intent();
        intent.putExtra("tpChamado", comandoChamado);
        intent.putExtra("paSelecionado", idPa);
        app.ui2.ChamadoEmAbertoDialog chamadoEmAbertoDialog = new app.ui2.ChamadoEmAbertoDialog(this.context, intent);

        // Ajustando a largura e a altura da Dialog para preencher a tela
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(chamadoEmAbertoDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        chamadoEmAbertoDialog.setCanceledOnTouchOutside(true);

        chamadoEmAbertoDialog.show();
        chamadoEmAbertoDialog.getWindow().setAttributes(lp);
    }

    /**
     * Returns early while a previous status dialog is still showing, so repeated taps do not stack
     * dialogs. The status list is copied into the adapter's own items list with clear and addAll,
     * so the adapter does not hold statusList itself.
     */
    public final void showStatusDialog() {

        if (this.listDialog != null && this.listDialog.isShowing()) {
            return;
        }
        View dialogView = null;
        LayoutInflater inflater = getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_list_status, null);

        // cria o alerta
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.SCR_CHAT_ATUAL_ALERTA_STATUS);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setPositiveButton(R.string.CANCELAR, new MultiDialogClickListener(25));
        this.listDialog = alertDialogBuilder.create();
        this.listDialog.show();

        MultiTypeAdapter multiTypeAdapter = new MultiTypeAdapter(new factory.ItemFactory(16));
        List listData = this.statusList;
        List<Object> targetListLg = multiTypeAdapter.items;
        targetListLg.clear();
        targetListLg.addAll(listData);
        multiTypeAdapter.notifyDataSetChanged();

        // Remover a toolbar do dialog
        Toolbar toolbar = dialogView.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        RecyclerView recyclerViewListStatus = dialogView.findViewById(R.id.recyclerViewListStatus);
        recyclerViewListStatus.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerViewListStatus.setAdapter(multiTypeAdapter);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait (1) and landscape (2) reach scrollToMatch; any other orientation value
        // returns through the default branch, which is listed first.
        switch (newConfig.orientation) {
            default:
                return;
            case 2:
            case 1:
        }
        this.scrollToMatch();

    }

    /**
     * Recounts open calls per origin point. Both count tables are blanked first, so points with no
     * remaining calls end up empty. Rows with stProgramada "0" go to qrvCounts and rows with "1"
     * to progCounts: (P1,"0"), (P1,"0"), (P2,"1") give qrv {P1=2} and prog {P2=1}. Counts are
     * written to TbPA for the current branch only; codes without a TbPA row in that branch update
     * nothing and are left out of the log.
     */
    public final void updateQtdCounts() {
        this.resetPaCounts();
        this.resetQueueCounts();
        HashMap qrvMap = this.qrvCounts;
        qrvMap.clear();
        HashMap progMap = this.progCounts;
        progMap.clear();
        Cursor querycursor = this.database.rawQuery("SELECT cdPAOrigem,stProgramada FROM TbChamadoEmAberto WHERE stProgramada=\"1\" OR stProgramada=\"0\"", null);
        querycursor.moveToFirst();
        while (!querycursor.isAfterLast()) {
            int tabelaQuntd = 0;
            String cdPA = querycursor.getString(0);
            String stProgramada = querycursor.getString(1);
            if (stProgramada.equals("0")) {
                if (qrvMap.containsKey(cdPA)) {
                    tabelaQuntd = (int) qrvMap.get(cdPA);
                }
                qrvMap.put(cdPA, tabelaQuntd + 1);
            } else {
                if (progMap.containsKey(cdPA)) {
                    tabelaQuntd = (int) progMap.get(cdPA);
                }
                progMap.put(cdPA, tabelaQuntd + 1);
            }
            querycursor.moveToNext();
        }
        querycursor.close();
        String usedPas = "";
        for (Map.Entry entry : (Set<Map.Entry>) qrvMap.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("qtdQRV", (int) entry.getValue());
            int updatedRows = this.database.update("TbPA", values, "cdPA=? AND cdFilial=?",
                    new String[]{String.valueOf(entry.getKey()), filialId});
            if (updatedRows > 0) {
                usedPas = usedPas + (String) entry.getKey() + ", ";
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) progMap.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("qtdPROG", (int) entry.getValue());
            int updatedRows = this.database.update("TbPA", values, "cdPA=? AND cdFilial=?",
                    new String[]{String.valueOf(entry.getKey()), filialId});
            if (updatedRows > 0) {
                usedPas = usedPas + (String) entry.getKey() + ", ";
            }
        }
        Log.d("coluna_prog_qrv", "Atualizei a TbPA com o qtdPROG. PAS atualizados: " + usedPas);

    }

    /**
     * Each step has its own try, so a failure in one, such as cancelling a null timer, does not
     * stop the steps after it; onDestroy calls this after removing the handler posts.
     */
    public final void cleanup() {
        try {
            if (this.infoDialog != null && this.infoDialog.isShowing()) {
                this.infoDialog.dismiss();
            }
        } catch (Exception e) {
        }

        try {
            this.timer.cancel();
            this.timer = null;
        } catch (Exception e) {
        }

        try {
            this.timerLoop.cancel();
            this.timerLoop = null;
        } catch (Exception e) {
        }

        try {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.consultaDetReceiver);
        } catch (Exception e) {
        }
        try {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.consultaGeralReceiver);
        } catch (Exception e) {
        }
        try {
            this.requireActivity().unbindService(this.serviceConnection);
        } catch (Exception e) {
        }

    }

    /**
     * Cancelling a null timer throws inside the try and is ignored; setting the field to null lets
     * toggleRefresh create a new timer on its next start.
     */
    public final void cancelRefreshTimer() {
        try {
            this.timer.cancel();
            this.timer = null;
        } catch (Exception e) {
        }

    }

    /**
     * Returns " [A]" or " [D]" for the active sort type and "" for every other position, reading
     * the direction the same way sortQueue does.
     */
    public final String sortLabel(int position) {
        int sortType = Integer.parseInt(this.preferences.getString("cgTpOrdem", "0"));
        String label = "";
        if (position == sortType) {
            if (this.preferences.getString("cgTpOrdemDirec" + sortType, "asc").equals("asc")) {
                label = " [A]";
            } else {
                label = " [D]";
            }
        }

        return label;
    }

    /**
     * Finds rows with a positive QRV or PROG count and sets both columns to the empty string, one
     * update per _id.
     */
    public final void resetQueueCounts() {
        Log.d("coluna_qrv", "Zerei os qtdQRV da TbConsultaGeral");
        Cursor c = this.database.rawQuery("SELECT DISTINCT _id FROM TbConsultaGeral WHERE qtdQRV > 0 OR qtdPROG > 0", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String currentId = c.getString(0);
            ContentValues values = new ContentValues();
            values.put("qtdQRV", "");
            values.put("qtdPROG", "");
            this.database.update("TbConsultaGeral", values, "_id=?", new String[]{String.valueOf(currentId)});
            c.moveToNext();
        }
        c.close();

    }

    /**
     * Same as resetQueueCounts but on TbPA, limited to the current branch and keyed by both cdPA
     * and cdFilial.
     */
    public final void resetPaCounts() {
        Log.d("coluna_qrv", "Zerei os qtdQRV e qtdPROG da TbPA");
        String sql = "SELECT DISTINCT cdPA FROM TbPA WHERE (qtdQRV > 0 OR qtdPROG > 0) AND cdFilial='" + this.filialId + "'";
        Cursor c = this.database.rawQuery(sql, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String currentCdPA = c.getString(0);
            ContentValues values = new ContentValues();
            values.put("qtdQRV", "");
            values.put("qtdPROG", "");
            this.database.update("TbPA", values, "cdPA=? AND cdFilial=?",
                    new String[]{String.valueOf(currentCdPA), String.valueOf(this.filialId)});
            c.moveToNext();
        }
        c.close();

    }

    /**
     * Rebuilds TbConsultaGeral from the XML payload scr, then sorts it and posts UI tasks; it
     * needs rootView and an attached activity. Header labels are refreshed on every call, but the
     * table is rebuilt only while dataLoaded is false. The payload must carry a parsable dt
     * element: otherwise date stays null and Calendar.setTime throws NullPointerException after
     * parsing.
     */
    public final void loadQueueData(String scr) {

        ContentValues values;

        Element localElement = null;
        String latLng = "";
        // The device position arrives as "lat,lng". If the service call fails, latLng stays "",
        // which splits into one element, so both coordinates stay 0 and every distance below keeps
        // its default of 1.0.
        try {
            latLng = this.connectionService.GetLatLngAtual();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] latLngArray = latLng.split(",");
        float locationLat = 0.0f;
        float locationLng = 0.0f;
        if (latLngArray.length == 2) {
            locationLat = Float.parseFloat(latLngArray[0]);
            locationLng = Float.parseFloat(latLngArray[1]);
        }
        // Defaults are the labels "20,30,40,1h+" with thresholds of 20, 30 and 40 minutes. Both
        // branch preferences must be longer than one character to replace them, so a threshold
        // list such as "5" is ignored.
        this.timeRanges = "20,30,40,1h+";
        String loadedTimeRange = this.filialPrefs.getPreference(filialId, "prefVisuQTRDescTempo", "");
        String maxPref = "20,30,40";
        if (loadedTimeRange.length() > 1 && this.timeSpanPref.length() > 1) {
            this.timeRanges = loadedTimeRange;
            maxPref = this.timeSpanPref;
        }
        String[] splitPref = maxPref.split(",");
        String[] splitRange = this.timeRanges.split(",");
        int maxTimeSpan1 = -1;
        int maxTimeSpan2 = -1;
        int maxTimeSpan3 = -1;
        values = new ContentValues();
        TextView lblQrvWidget = rootView.findViewById(R.id.lblDsTmp);
        if (this.displayMode.equals("1")) {
            lblQrvWidget.setVisibility(View.VISIBLE);
        } else {
            lblQrvWidget.setVisibility(View.GONE);
        }

        TextView lblQrv = rootView.findViewById(R.id.lblQRV);
        if (this.showQrv) {
            lblQrv.setVisibility(View.VISIBLE);
        } else {
            lblQrv.setVisibility(View.GONE);
        }
        TextView lblProg = rootView.findViewById(R.id.lblPROG);
        if (this.showProg) {
            lblProg.setVisibility(View.VISIBLE);
        } else {
            lblProg.setVisibility(View.GONE);
        }

        TextView lblTime1 = rootView.findViewById(R.id.lblTag1);
        TextView lblTime2 = rootView.findViewById(R.id.lblTag2);
        TextView lblTime3 = rootView.findViewById(R.id.lblTag3);
        TextView lblTime4 = rootView.findViewById(R.id.lblTag4);
        ImageView imgTimeFilter = rootView.findViewById(R.id.imgFiltroAtrasado);
        this.tagKeys.clear();
        String lastLabel = "";

        // Thresholds and labels are taken in pairs; a bucket missing either its threshold or its
        // label keeps -1 as its threshold.
        if (splitRange.length > 0 && splitPref.length > 0) {
            maxTimeSpan1 = Integer.parseInt(splitPref[0]);
            lblTime1.setText(splitRange[0]);
        }

        if (splitRange.length > 1 && splitPref.length > 1) {
            maxTimeSpan2 = Integer.parseInt(splitPref[1]);
            lblTime2.setText(splitRange[1]);
        }
        if (splitRange.length > 2 && splitPref.length > 2) {
            maxTimeSpan3 = Integer.parseInt(splitPref[2]);
            lblTime3.setText(splitRange[2]);
        }

        // The fourth label is shown only when the label list contains "1h+", and it takes the last
        // label, whatever its index.
        if (this.timeRanges.contains("1h+")) {
            lastLabel = splitRange[splitRange.length - 1];
        }
        if (!lastLabel.isEmpty()) {
            lblTime4.setText(lastLabel);
            this.tagKeys.add("4");
        } else {
            lblTime4.setVisibility(View.GONE);
            imgTimeFilter.setVisibility(View.GONE);
        }

        // Visibility rests on a substring test of the label text: threshold 20 shows with the
        // default labels because "20" occurs in "20,30,40,1h+", and a missing threshold (-1) stays
        // hidden unless "-1" occurs.
        if (this.timeRanges.contains("" + maxTimeSpan1)) {
            lblTime1.setVisibility(View.VISIBLE);
            this.tagKeys.add("1");
        } else {
            lblTime1.setVisibility(View.GONE);
        }

        if (this.timeRanges.contains("" + maxTimeSpan2)) {
            lblTime2.setVisibility(View.VISIBLE);
            this.tagKeys.add("2");
        } else {
            lblTime2.setVisibility(View.GONE);
        }

        if (this.timeRanges.contains("" + maxTimeSpan3)) {
            lblTime3.setVisibility(View.VISIBLE);
            this.tagKeys.add("3");
        } else {
            lblTime3.setVisibility(View.GONE);
        }

        // The header follows the list and is shown here only while the list is visible.
        if (this.queueList.getVisibility() == View.VISIBLE) {
            this.queueLayout.setVisibility(View.VISIBLE);
        }
        if (dataLoaded) {
            return;
        }
        // Excluir todos os registros da tabela temporária
        this.database.delete("TbConsultaGeral", null, null);

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // If the parser rejects this feature, the exception is ignored and parsing continues
            // with the parser's default settings.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // parser sem suporte a este recurso
        }

        Date date = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String code = "";
        String xmlContent = "";
        String currentDateStr = "";

        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            InputStream is = new ByteArrayInputStream(scr.getBytes());
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(is);
            localElement = document.getDocumentElement();
            // The root holds up to three c elements, read by position: the queue encoding, the
            // user's point codes, and their target positions. Only the first text node of each is
            // read, and an empty element yields "". dt holds the server time as "yyyy-MM-dd
            // HH:mm:ss", rewritten as "dd/MM/yyyy HH:mm:ss"; if that conversion fails, xmlContent
            // keeps the raw text and date stays null.
            int nrLength = localElement.getElementsByTagName("c").getLength();
            // Dados da fila principal
            if (nrLength > 0) {
                code = (localElement.getElementsByTagName("c")
                        .item(0).getChildNodes().getLength() > 0) ? localElement
                        .getElementsByTagName("c").item(0)
                        .getChildNodes().item(0).getNodeValue() : "";
            }
            // PAs do Usuário
            if (localElement.getElementsByTagName("c").getLength() > 1)
                this.paCodes = (localElement.getElementsByTagName("c")
                        .item(1).getChildNodes().getLength() > 0) ? localElement
                        .getElementsByTagName("c").item(1)
                        .getChildNodes().item(0).getNodeValue() : "";
            if (localElement.getElementsByTagName("c").getLength() > 2)
                this.extraCodes = (localElement.getElementsByTagName("c")
                        .item(2).getChildNodes().getLength() > 0) ? localElement
                        .getElementsByTagName("c").item(2)
                        .getChildNodes().item(0).getNodeValue() : "";
            // Data e Hora do servidor
            if (localElement.getElementsByTagName("dt").getLength() > 0) {
                xmlContent = localElement.getElementsByTagName("dt")
                        .item(0).getChildNodes().item(0).getNodeValue();
                try {
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    date = dateFormat2.parse(xmlContent);
                    SimpleDateFormat dateFormat1 = new SimpleDateFormat(
                            "dd/MM/yyyy HH:mm:ss");
                    xmlContent = dateFormat1.format(date);
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            // Any parse error is printed and the method goes on with whatever was read; code stays
            // "" when no first c element was read.
            e.printStackTrace();
        }
        // The calendar starts at the server time and moves one day ahead to give tomorrow's date
        // string; today's string comes from the server time itself.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Incrementar um dia
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        currentDateStr = dateFormat.format(date);
        String tomorrowDateStr = dateFormat.format(calendar.getTime());
        // The server hour is the hour field of the reformatted time, so a value ending in "
        // 23:10:00" gives 23.
        int serverHour = Integer.parseInt(xmlContent.split(" ")[1]
                .split(":")[0]);
        // Entries are separated by "_" and their fields by "-". Field 0 is the point name, 1 the
        // unit section, 2 comma-separated "HH:mm" times, 3 "|"-separated tags parallel to the
        // times, 4 "lat,lng", and 5 a comma list whose first item becomes stOcultaUNVisuFila. An
        // empty code still gives one empty entry, so the final pass that adds points without units
        // runs even for an empty queue.
        String[] codsPorPonteiro = code.split("_");
        int i = 0;
        String mapAddr = "";
        while (i < codsPorPonteiro.length) {
            String tmpCodesByX = codsPorPonteiro[i];
            String[] tmpCodes1ByMenos = tmpCodesByX.split("-");
            String paName = tmpCodes1ByMenos[0];
            String unitList = "";
            if (tmpCodes1ByMenos.length > 1) {
                unitList = tmpCodes1ByMenos[1];
            }
            String unitsAtTime = "";
            String unitsWithWaitTime = "";
            String unitsWithTag = "";
            String unitsHidden = "";
            // A unit section containing "|" must have five parts: unit names, values stored as
            // cdPessoa, wait seconds, status tags and stAnotadoEmPA flags, each a comma list
            // parallel to the names. Limit -1 keeps empty parts, so "A1,B2|p1,p2|30,90||1,0" still
            // yields five.
            if (unitList.contains("|")) {
                String[] strArray = unitList.split("\\|", -1);
                if (strArray.length > 0) {
                    unitList = strArray[0];
                    unitsAtTime = strArray[1];
                    unitsWithWaitTime = strArray[2];
                    unitsWithTag = strArray[3];
                    unitsHidden = strArray[4];
                }
            }
            int nrCarros = 0;
            int nrMoved = 0;
            String temUnidadeDesanotada = "0";
            // nrCarros counts unit names and nrMoved counts "0" flags. Units "A1,B2,C3" with flags
            // "1,0,1" give 3 and 1, so dsCarros becomes "2" and paTemUnidadeDesanotada becomes
            // "1".
            if (!unitList.isEmpty()) {
                nrCarros = unitList.split(",").length;
                String[] stAnotadoPlaceArray = unitsHidden.split(",");
                for (String anotadoPa : stAnotadoPlaceArray) {
                    if (anotadoPa.equals("0")) {
                        nrMoved++;
                        temUnidadeDesanotada = "1";
                    }
                }
            }

            // The longest wait across the units is kept: "30,125,90" gives 125 seconds, which
            // formatDuration(125, true) shows as "2m". Empty entries are skipped, and all-zero
            // waits leave the value empty.
            String[] arrayTempoEspera = unitsWithWaitTime.split(",");
            int contaTempo = 0;
            for (String waitTime : arrayTempoEspera) {
                if (!waitTime.isEmpty()) {
                    int waitValue = Integer.parseInt(waitTime);
                    if (waitValue > contaTempo) {
                        contaTempo = waitValue;
                    }
                }
            }
            String tempoEspera = "";
            if (contaTempo > 0) {
                tempoEspera = formatDuration(contaTempo, true);
            }
            String[] arrayCode = null;
            if (tmpCodes1ByMenos.length > 2) {
                mapAddr = tmpCodes1ByMenos[2];
                if (!mapAddr.isEmpty()) {
                    arrayCode = mapAddr.split(",");
                }
            }
            // An empty tag field still yields one empty string, so index 0 can be read; a missing
            // field gives an empty array, and every time then gets no tag.
            String[] arrayTimes = new String[0];
            if (tmpCodes1ByMenos.length > 3) {
                mapAddr = tmpCodes1ByMenos[3];
                arrayTimes = mapAddr.isEmpty() ? new String[]{""}
                        : mapAddr.split("\\|");
            }
            String[] data;
            if (tmpCodes1ByMenos.length > 4) {
                // "-" separates fields, so negative coordinates arrive with "+" and are turned
                // back here: "+23.5,+46.6" gives -23.5 and -46.6. Anything other than exactly two
                // parts leaves both coordinates at 0.
                data = tmpCodes1ByMenos[4].replace("+", "-").split(",");
            } else {
                data = null;
            }
            String vezStr = "0";
            if (tmpCodes1ByMenos.length > 5) {
                vezStr = tmpCodes1ByMenos[5].split(",")[0];
            }
            float latAxis = 0;
            float lngAxis = 0;

            if (data != null && data.length == 2) {
                latAxis = Float.parseFloat(data[0]);
                lngAxis = Float.parseFloat(data[1]);
            }

            StringBuilder sb = new StringBuilder();
            int n0 = 0;
            int n1 = 0;
            int n2 = 0;
            int n3 = 0;

            // Each time must be exactly five characters and is compared with the server time. A
            // time whose hour is below the server hour is taken as tomorrow, so at 23:10 "00:15"
            // is 65 minutes ahead. A time in or after the server hour counts as today, so at 14:30
            // "14:10" is in the past and is neither counted nor listed.
            if (arrayCode != null) {
                for (int idx = 0; idx < arrayCode.length; idx++) {
                    String hora = arrayCode[idx].trim();
                    String tag = arrayTimes.length > idx ? arrayTimes[idx].trim() : "";
                    if (hora.length() == 5) {
                        // Checando se estamos além a meia noite
                        Date date2;
                        String dateTimeStr = Integer
                                .parseInt(hora.split(":")[0]) < serverHour ? tomorrowDateStr
                                : currentDateStr;
                        dateTimeStr = dateTimeStr + " " + hora;
                        try {
                            date2 = dateTimeFormat.parse(dateTimeStr);
                        } catch (ParseException e) {
                            date2 = null;
                            e.printStackTrace();
                        }
                        Calendar currentTime = Calendar.getInstance();
                        Calendar parsedTime = Calendar.getInstance();
                        currentTime.setTime(date);
                        parsedTime.setTime(date2);
                        long currentTimeMillis = currentTime.getTimeInMillis();
                        long diffMillis = (parsedTime.getTimeInMillis() - currentTimeMillis);
                        long diffMinutes = diffMillis / (60 * 1000);
                        long diffHours = diffMillis / (60 * 60 * 1000);

                        boolean filtrar = true;
                        // Buckets also require diffHours 0, that is, less than 60 minutes ahead.
                        // With thresholds 20, 30 and 40, a time 15 minutes ahead counts in n1, 25
                        // in n2, 35 in n3, and 45 or 65 in n0. If every threshold is -1, all
                        // future times land in n0.
                        if (diffMillis < 0) {
                            // horário já passou, não acrescentar
                            filtrar = false;
                        } else if (diffMinutes <= maxTimeSpan1 && diffHours == 0) {
                            n1++;
                        } else if (diffMinutes > maxTimeSpan1 && diffMinutes <= maxTimeSpan2 && diffHours == 0) {
                            n2++;
                        } else if (diffMinutes > maxTimeSpan2 && diffMinutes <= maxTimeSpan3 && diffHours == 0) {
                            n3++;
                        } else {
                            n0++;
                        }
                        // Listed times are joined with "<br>", and a tag other than "-" is
                        // appended after " - ", for example "14:40<br>15:05 - X". nrQTR below
                        // still counts past and malformed times.
                        if (filtrar) {
                            if (tag.equals("-")) {
                                tag = "";
                            }
                            sb.append(sb.toString().isEmpty() ? "" : "<br>");
                            sb.append(hora);
                            sb.append(tag.isEmpty() ? "" : " - " + tag);
                        }
                    }
                }
            }
            // Zero counts are stored as empty text, so those columns show blank.
            String ds1Value = "";
            if (n1 > 0) {
                ds1Value = String.valueOf(n1);
            }
            String ds2Value = "";
            if (n2 > 0) {
                ds2Value = String.valueOf(n2);
            }
            String ds3Value = "";
            if (n3 > 0) {
                ds3Value = String.valueOf(n3);
            }
            String ds4Value = "";
            if (n0 > 0) {
                ds4Value = String.valueOf(n0);
            }

            // Straight-line distance in kilometres, converted from the metres returned by
            // distanceBetween; 1.0 is kept whenever either position has a 0 coordinate.
            float distance = 1.0f;

            if (locationLat != 0 && locationLng != 0 && latAxis != 0
                    && lngAxis != 0) {
                float[] results = new float[1];
                Location.distanceBetween(locationLat, locationLng, latAxis,
                        lngAxis, results);
                distance = results[0] / 1000;

            }
            int nrQTR = arrayCode == null ? 0
                    : arrayCode.length;
            String cdPA = paName.replace(" ", "\u00A0");
            // Only points with units or times get a row here. _id and dsPA hold the name with
            // non-breaking spaces, nrOrdem holds the entry index for now, and dsAux keeps the raw
            // entry that showPositionDetail and sortQueue read.
            if (nrCarros > 0 || nrQTR > 0) {
                String newNrCarros = String.valueOf(nrCarros - nrMoved);
                if (newNrCarros.equals("0")) {
                    newNrCarros = "";
                }
                // populando a tabela que contém os dados da pagina de consulta geral
                values.clear();
                values.put("_id", cdPA);
                values.put("dsPA", cdPA);
                values.put("dsCarros", newNrCarros);
                values.put("dsUnidade", unitList);
                values.put("cdPessoa", unitsAtTime);
                values.put("nrTemposEspera", unitsWithWaitTime);
                values.put("maxNrTempoEspera", tempoEspera);
                values.put("nrQTR", nrQTR);
                values.put("dsQTR", sb.toString());
                values.put("ds1", ds1Value);
                values.put("ds2", ds2Value);
                values.put("ds3", ds3Value);
                values.put("ds4", ds4Value);
                values.put("nrOrdem", i);
                values.put("nrLat", latAxis);
                values.put("nrLng", lngAxis);
                values.put("dsAux", tmpCodesByX);
                values.put("nrDistancia", distance);
                values.put("stOcultaUNVisuFila", vezStr);
                values.put("cdStatus", unitsWithTag);
                values.put("stAnotadoEmPA", unitsHidden);
                values.put("paTemUnidadeDesanotada", temUnidadeDesanotada);
                this.database.insert("TbConsultaGeral", null, values);
                values.clear();
            }
            // Adicionando os pontos sem taxis se houverem
            if (i == codsPorPonteiro.length - 1) {
                String cd = this.filialPrefs.getPreference(filialId,
                        "cgTpPAFiltro", "T");
                String pas = this.filialPrefs.getPreference(filialId,
                        "cgDsPAs", "");
                if (cd.equals("S") && pas.isEmpty()) {
                    cd = "P";
                }
                if (!cd.equals("P")) {
                    String sql = "SELECT a.dsCodigo,a.nrOrdem,b.dsPA,a.nrLat,a.nrLng,a.cdPA FROM TbPA a ";
                    sql += " Left JOIN TbConsultaGeral b ON a.dsCodigo=b.dsPA";
                    sql += " WHERE a.cdFilial='" + filialId + "' ";
                    // For "S", the select keeps the listed codes and the marker rows, and rows of
                    // TbConsultaGeral outside both are deleted first. With cgDsPAs "A,B" the
                    // delete condition reads dsPA <> 'A' and dsPA <> 'B' and dsAux <> '2' and
                    // dsAux <> '3', so loaded rows for other points are dropped as well.
                    if (cd.equals("S")) {
                        StringBuilder sb1 = new StringBuilder();
                        StringBuilder stringBuilder1 = new StringBuilder();
                        String[] splitPas = pas.split(",");
                        int k = 0;
                        int nrLength1 = splitPas.length;
                        while (k < nrLength1) {
                            String currentPas = splitPas[k];
                            String separator = sb1.toString().isEmpty() ? ""
                                    : " or ";
                            sb1.append(separator);
                            sb1.append(" a.dsCodigo = '").append(currentPas)
                                    .append("'");
                            stringBuilder1
                                    .append(
                                            stringBuilder1.toString()
                                                    .isEmpty() ? "" : " and ");
                            stringBuilder1.append(" dsPA <> '")
                                    .append(currentPas).append("'");
                            k++;
                        }
                        sb1.append(
                                sb1.toString().isEmpty() ? "" : " or ");
                        sb1.append(" dsAux= '2' or dsAux= '3'");
                        stringBuilder1
                                .append(
                                        stringBuilder1.toString().isEmpty()
                                                ? "" : " and ");
                        stringBuilder1.append(" dsAux <> '2' ")
                                .append(" and dsAux <> '3'");
                        sql += " AND (" + sb1 + ")";
                        // Excluir todos os registros da tabela temporária que nao estao na consulta principal
                        this.database.delete("TbConsultaGeral",
                                stringBuilder1.toString(), null);
                    }

                    // The left join leaves dsPA null for points that have no row yet. These are
                    // inserted with empty counts, nrQTR "0", their TbPA order and cdPA, and dsAux
                    // set to their own name; points that already have a row only get their TbPA
                    // nrOrdem.
                    Cursor cursor = this.database.rawQuery(sql, new String[0]);
                    for (cursor.moveToFirst(); !cursor
                            .isAfterLast(); cursor
                            .moveToNext()) {
                        String cdCodigo = cursor.getString(0);
                        String nrOrdem = cursor.getString(1);
                        String dsPA = cursor.getString(2);
                        latAxis = cursor.getFloat(3);
                        lngAxis = cursor.getFloat(4);
                        String cdPAId = cursor.getString(5);
                        distance = 1.0f;
                        if (locationLat != 0 && locationLng != 0
                                && latAxis != 0
                                && lngAxis != 0) {
                            float[] results = new float[1];
                            Location.distanceBetween(locationLat,
                                    locationLng, latAxis, lngAxis, results);
                            distance = results[0] / 1000;
                        }
                        // Inserir PAs que nao tem unidades e ainda nao estao na lista
                        if (dsPA == null) {
                            cdPA = cdCodigo.replace(" ", "\u00A0");
                            String stOcultaUNVisuFila = "0";
                            String cdStatus = "";
                            String stAnotadoEmPA = "";
                            String paTemUnidadeDesanotada = "";
                            values.put("_id", cdPA);
                            values.put("dsPA", cdPA);
                            values.put("dsCarros", "");
                            values.put("dsUnidade", "");
                            values.put("cdPessoa", "");
                            values.put("nrTemposEspera", "");
                            values.put("maxNrTempoEspera", "");
                            values.put("nrQTR", "0");
                            values.put("ds1", "");
                            values.put("ds2", "");
                            values.put("ds3", "");
                            values.put("ds4", "");
                            values.put("nrOrdem", nrOrdem);
                            values.put("dsAux", cdPA);
                            values.put("nrLat", latAxis);
                            values.put("nrLng", lngAxis);
                            values.put("cdPA", cdPAId);
                            values.put("nrDistancia", distance);
                            values.put("stOcultaUNVisuFila", stOcultaUNVisuFila);
                            values.put("cdStatus", cdStatus);
                            values.put("stAnotadoEmPA", stAnotadoEmPA);
                            values.put("paTemUnidadeDesanotada", paTemUnidadeDesanotada);
                            this.database.insert("TbConsultaGeral", null,
                                    values);
                            values.clear();
                            continue;
                        } else {
                            // Atualiza a ordem do PA na consulta geral
                            values.clear();
                            values.put("nrOrdem", nrOrdem);
                            this.database.update("TbConsultaGeral", values,
                                    "dsPA = ?", new String[]{String.valueOf(cdCodigo)});
                            values.clear();
                        }
                    }

                    cursor.close();
                }
            }
            i++;
        }

        // cdPA and nrOrdem are reloaded from this branch's TbPA by the trimmed dsPA. Rows with no
        // matching code get NULL in both columns, replacing the entry index stored earlier.
        String sql2 = "UPDATE TbConsultaGeral SET cdPA = (SELECT cdPA FROM TbPA WHERE dsCodigo = ltrim(rtrim(TbConsultaGeral.dsPA)) AND cdFilial = ?);";
        this.database.execSQL(sql2, new Object[]{filialId});

        String sql4 = "UPDATE TbConsultaGeral SET nrOrdem = (SELECT nrOrdem FROM TbPA WHERE dsCodigo = ltrim(rtrim(TbConsultaGeral.dsPA)) AND cdFilial = ?);";
        this.database.execSQL(sql4, new Object[]{filialId});

        if (!this.paCodes.isEmpty()) {
            // Coloca a unidade do usuário na posição informada para cada um dos seus PAs
            CsvConverter listConverter = new CsvConverter(1);
            CsvConverter textConverter = new CsvConverter(2);

            String[] listPas = this.paCodes.split(",");
            String[] liqsPorPonteiros = this.extraCodes.split(",");
            String[] where = new String[]{
                    "cdPA",
                    "dsUnidade",
                    "cdPessoa",
                    "nrTemposEspera",
                    "stAnotadoEmPA",
                    "cdStatus"
            };

            // Builds one placeholder per code: paCodes "12, 40" gives "cdPA IN (?,?)" with the
            // arguments trimmed to "12" and "40".
            String[] paArgs = this.paCodes.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int k = 0; k < paArgs.length; k++) {
                paArgs[k] = paArgs[k].trim();
                placeholders.append(k == 0 ? "?" : ",?");
            }
            String pas = "cdPA" + " IN (" + placeholders + ")";

            try {
                // try-with-resources closes the cursor. The transaction opened inside is marked
                // successful only after every row is processed, and the outer finally ends it,
                // which rolls back after an exception.
                try (Cursor cursorUnidadeCriança = database.query("TbConsultaGeral", where, pas, paArgs, null, null, null)) {
                    database.beginTransaction();
                    String targetCdPa;
                    int positionToChangePa;
                    while (cursorUnidadeCriança.moveToNext()) {
                        targetCdPa = cursorUnidadeCriança.getString(0);
                        // Each column is a comma list parallel to the unit names; CsvConverter
                        // code 1 turns it into a list that is then edited in place.
                        List<String> unidades = (List<String>) Converters.toList(listConverter, cursorUnidadeCriança.getString(1));
                        List<String> listaPessoas = (List<String>) Converters.toList(listConverter, cursorUnidadeCriança.getString(2));
                        List<String> nrTemposEspera = (List<String>) Converters.toList(listConverter, cursorUnidadeCriança.getString(3));
                        List<String> lgStAnotadoEmPA = (List<String>) Converters.toList(listConverter, cursorUnidadeCriança.getString(4));
                        List<String> status = (List<String>) Converters.toList(listConverter, cursorUnidadeCriança.getString(5));

                        // All five lists are padded with "" to the longest length so one index
                        // addresses the same unit in each; for example, 3 units and 2 people give
                        // a third, empty person.
                        int unidadesLength = unidades.size();
                        int listaPessoasLength = listaPessoas.size();
                        int lgStAnotadoEmPALength = lgStAnotadoEmPA.size();
                        int statusLength = status.size();
                        int ceoPA = unidadesLength;
                        ceoPA = Math.max(ceoPA, listaPessoasLength);
                        ceoPA = Math.max(ceoPA, nrTemposEspera.size());
                        ceoPA = Math.max(ceoPA, lgStAnotadoEmPALength);
                        ceoPA = Math.max(ceoPA, statusLength);

                        while (unidades.size() < ceoPA) unidades.add("");
                        while (listaPessoas.size() < ceoPA) listaPessoas.add("");
                        while (nrTemposEspera.size() < ceoPA) nrTemposEspera.add("");
                        while (lgStAnotadoEmPA.size() < ceoPA) lgStAnotadoEmPA.add("");
                        while (status.size() < ceoPA) status.add("");

                        // The target index is the extraCodes entry at the same place as this row's
                        // code in paCodes, minus one. A code missing from paCodes, or a position
                        // of 0, leaves -1 and the row is skipped. paCodes "12,40" with extraCodes
                        // "1,3" gives point 40 the target index 2.
                        int ceoPonteiro = -1;
                        positionToChangePa = 0;
                        for (; positionToChangePa < listPas.length; positionToChangePa++)
                            if (listPas[positionToChangePa].equals(targetCdPa)) {
                                ceoPonteiro = Integer.parseInt(liqsPorPonteiros[positionToChangePa]) - 1;
                                break;
                            }
                        if (ceoPonteiro == -1) continue;

                        // Verificar se a unidade do usuário está na lista de unidades
                        int foundIndex = -1;
                        // The first unit whose name starts with userSigla is taken out of every
                        // list together with its values, and the target drops by one if that unit
                        // sat before it. Units [A,U,B,C] with position 4 give target 3, which
                        // becomes 2, so the result is [A,B,U,C]. When no unit is found, the user's
                        // unit is inserted with empty values.
                        boolean shouldWaitTimeBeReplaced = false;
                        for (int k = 0; k < unidades.size(); k++) {
                            String unidadeCriança = unidades.get(k);
                            if (unidadeCriança != null && unidadeCriança.startsWith(userSigla)) {
                                foundIndex = k;
                                shouldWaitTimeBeReplaced = true;
                                break;
                            }
                        }

                        String dsTempo = "";
                        String dsPessoa = "";
                        String novoNAnotadoNumber = "";
                        String status0 = "";
                        if (foundIndex != -1) {
                            dsPessoa = listaPessoas.get(foundIndex);
                            dsTempo = shouldWaitTimeBeReplaced ? nrTemposEspera.get(foundIndex) : "";
                            novoNAnotadoNumber = shouldWaitTimeBeReplaced ? lgStAnotadoEmPA.get(foundIndex) : "";
                            status0 = status.get(foundIndex);

                            unidades.remove(foundIndex);
                            listaPessoas.remove(foundIndex);
                            nrTemposEspera.remove(foundIndex);
                            lgStAnotadoEmPA.remove(foundIndex);
                            status.remove(foundIndex);

                            if (foundIndex < ceoPonteiro) {
                                ceoPonteiro--;
                            }
                        }

                        // If the target lies past the end of the list, "???" placeholders with "0"
                        // values fill the gap first, so [A] with target 3 becomes [A,???,???,U].
                        while (ceoPonteiro > unidades.size()) {
                            unidades.add("???");
                            listaPessoas.add("0");
                            nrTemposEspera.add("0");
                            lgStAnotadoEmPA.add("0");
                            status.add("");
                        }
                        unidades.add(ceoPonteiro, userSigla);
                        listaPessoas.add(ceoPonteiro, dsPessoa);
                        nrTemposEspera.add(ceoPonteiro, dsTempo);
                        lgStAnotadoEmPA.add(ceoPonteiro, novoNAnotadoNumber);
                        status.add(ceoPonteiro, status0);

                        // contando quantos estao anotados
                        int contadorStAnotadoEmPA1 = 0;
                        // dsCarros is recounted as the number of "1" flags, so "0"-flagged
                        // placeholders and a user unit inserted with an empty flag are not
                        // counted; flags [1,0,,1] give 2.
                        for (String stAnotadoEmPA1 : lgStAnotadoEmPA) {
                            if (stAnotadoEmPA1.equals("1")) {
                                contadorStAnotadoEmPA1++;
                            }
                        }
                        ContentValues pas1 = new ContentValues();
                        pas1.put("dsUnidade", (String) Converters.toText(textConverter, unidades));
                        pas1.put("cdPessoa", (String) Converters.toText(textConverter, listaPessoas));
                        pas1.put("nrTemposEspera", (String) Converters.toText(textConverter, nrTemposEspera));
                        pas1.put("dsCarros", contadorStAnotadoEmPA1);
                        pas1.put("stAnotadoEmPA", (String) Converters.toText(textConverter, lgStAnotadoEmPA));
                        pas1.put("cdStatus", (String) Converters.toText(textConverter, status));

                        // Every row with this cdPA gets the rebuilt lists, joined back to text
                        // with CsvConverter code 2.
                        positionToChangePa = database.update("TbConsultaGeral", pas1, "cdPA = ?", new String[]{targetCdPa});
                    }
                    database.setTransactionSuccessful();
                }
            } finally {
                database.endTransaction();
            }
        }
        // Excluir todos os registros vazios da tabela temporária de consulta geral
        String sql = " dsAux <> '2' and dsAux <> '3' and ltrim(dsPA) = ''";
        // This condition is the complement of the filter in sortQueue's query, so the deleted rows
        // are ones the list would not show.
        this.database.delete("TbConsultaGeral", sql, null);
        // Ordenar o conteúdo da tabela temporária de consulta geral após carregar a consulta
        this.sortQueue();
        // silent suppresses only the TabClickListener task; the StatusUpdateTask with code 5 is
        // posted to the UI thread either way. Both calls go through requireActivity, which throws
        // IllegalStateException once the fragment is detached.
        boolean flag = true;
        if (this.silent) {
            flag = false;
        }
        if (flag) {
            requireActivity().runOnUiThread(new app.ui2.TabClickListener(2, this));
        }
        requireActivity().runOnUiThread(new StatusUpdateTask(this, 5));
    }

    /**
     * Copies per-point call counts from TbPA onto the shown rows whose dsPA equals a dsCodigo of
     * this branch with a positive count, storing values above 9 as "+9", so 12 becomes "+9" and 3
     * stays "3". loadQueueData deletes and reinserts every row, so this must run after each load,
     * and after updateQtdCounts to get fresh numbers.
     */
    public final void updateConsultaGeralCounts() {

        String sql0 = "SELECT DISTINCT a._id, b.qtdQRV, b.qtdPROG FROM TbConsultaGeral a JOIN TbPA b on b.cdFilial='"
                + filialId
                + "' AND a.dsPA=b.dsCodigo AND (b.qtdQRV > 0 OR b.qtdPROG > 0) WHERE a.dsAux= '2' or a.dsAux= '3' or ltrim(a.dsPA) <> ''";

        String validQrvId = "";
        Cursor cursor = this.database.rawQuery(sql0, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String currentId = cursor.getString(0);
            String currentQrv = cursor.getString(1);
            String currentProg = cursor.getString(2);
            if (validQrvId.equals("")) {
                validQrvId = currentId;
            }
            if (currentQrv != null && !currentQrv.equals("")) {
                if (Integer.parseInt(currentQrv) > 9) {
                    currentQrv = "+9";
                }
            }
            if (currentProg != null && !currentProg.equals("")) {
                if (Integer.parseInt(currentProg) > 9) {
                    currentProg = "+9";
                }
            }
            ContentValues values = new ContentValues();
            values.put("qtdQRV", currentQrv);
            values.put("qtdPROG", currentProg);
            this.database.update("TbConsultaGeral", values, "_id=?", new String[]{String.valueOf(currentId)});
            cursor.moveToNext();
        }
        cursor.close();
        Log.d("coluna_qrv", "Atualizei os dados da tabela de consulta geral com o qtdQRV");

    }

}
