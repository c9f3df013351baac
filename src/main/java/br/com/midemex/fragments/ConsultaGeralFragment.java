/*
 * Builds a list of points (PA) from a reply XML delivered by a bound service, showing unit counts
 * and upcoming times sorted into minute buckets. A request goes out in reqChamado, and the reply
 * arrives as a queue id on a local broadcast. trataXML rebuilds the SQLite table TbConsultaGeral
 * from that reply and merges rows from TbPA, then ExecutaOrdem re-queries the table into the
 * cursor that the list adapter shows. Two Timer counters post to the main thread through mHandler:
 * one re-sends a request after a reply timeout, the other schedules the next automatic request.
 * The flag ctrSender decides whether a reply rebuilds the table at all.
 */
package br.com.midemex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.ConsultaGeralDet;
import br.com.midemex.PAXUnidade;
import br.com.midemex.R;
import br.com.midemex.adapter.StatusUnidadeAdapter;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.dialog.ChamadoEmAberto;
import br.com.midemex.model.StatusUnidade;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.FilaEventoXml;
import br.com.midemex.util.Utils;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds one screen's state, shared between UI callbacks, two broadcast receivers and two timer
 * threads. The timer threads change only counters and timer fields and post Runnables; views, the
 * database and the cursor are used from the main thread.
 */
public class ConsultaGeralFragment extends Fragment {
    final String DEBUG_TAG = "ConsultaGeralFragment";
    View currentView = null;
    Context context;
    SQLiteDatabase db;
    private SharedPreferences prefs;
    private SharedPreferencesHelper prefsHelper;
    private SharedPreferencesHelper prefsHelperDB;
    /**
     * Recomputed by MostraPADet for each detail dialog. When true, the dialog blanks unit names
     * and position numbers and refuses the profile action on a row click.
     */
    boolean stOcultaUNVisuFila = false;
    /**
     * cdFilial comes from the default preferences and keys every per-branch preference read
     * through prefsHelperDB. Each parsed reply replaces cdPAs and nrPosPAs, taken from its second
     * and third <c> elements. They are comma lists aligned by index: cdPAs "12,40" with nrPosPAs
     * "1,3" pairs code 40 with position 3.
     */
    String cdFilial, prefDespPDAVisuQTREsp = "", prefVisuQTRNrTempo = ""
            , cdPais, cdPAs = "", nrPosPAs = "", dsSiglaUsuario = "";
    /**
     * Codes ticked in the selPA dialog, rebuilt from empty every time that dialog opens.
     */
    private ArrayList<String> paSel;
    /**
     * Last first-visible row index reported by onScroll. PosicionaPA compares it with the target
     * row to choose the scroll offset.
     */
    private int nrListfirstVisibleItem = 0;
    /**
     * Cursor row indexes whose cdPA column matches an entry of cdPAs, rebuilt by
     * ResgataPosPAIndice after each query. PosicionaPA scrolls to the first of them, and
     * ReqPosicaoPA refuses follow mode while the list is empty.
     */
    private final ArrayList<Integer> arrIndicePosPA = new ArrayList<>();
    /**
     * Follow mode. While it is true, refreshes, rotations and re-sorts scroll the list to the
     * first matching PA, and a touch scroll turns it off.
     */
    private boolean stLocation;
    private boolean stMostraQtdQrv;
    private boolean stMostraQtdProg;
    /**
     * Created once and reused for both bindService calls and the final unbind. service stays null
     * until onServiceConnected and becomes null again after a disconnect, so reqChamado sends
     * nothing in those windows.
     */
    private ServiceConnection callConnectService = null;
    private ConnectionServiceCall service;
    /**
     * timerCA drives the countdown to the next automatic request, and timerOut drives the wait for
     * a reply. Each is null while stopped, which is what enableTimer and enableTimerOut test
     * before creating a new timer.
     */
    private Timer timerCA = null;
    private Timer timerOut = null;
    /**
     * Current cursor over TbConsultaGeral, replaced by every ExecutaOrdem call. MostraPADet and
     * ResgataPosPAIndice read its columns by position, so they depend on the column order in
     * ExecutaOrdem's arrColumns.
     */
    Cursor resultConsultaGeral;
    SimpleCursorAdapter simpleCursorAdapter;
    /**
     * Auto-refresh state shown on the status button. "Parar" means the countdown timer runs and
     * the button offers to stop it; "Iniciar" means it is stopped.
     */
    private  String dsCtrTimer = "Parar";
    ListView list;
    View header1;
    private Handler mHandler;
    private ImageButton btnAtualizar;
    private ImageButton btnOrdem;
    private ImageButton btnLocation;
    private ImageButton btnLegenda;
    private Button btnChamadoAtualizacao;
    private LinearLayout llPAXUnidade;
    LinearLayout rlTop;
    ConsultaGeralDet conGD;
    String XML = "";
    private String dsCabecalho = "";
    /**
     * False until the first rebuilt reply. That first reply creates the list adapter and, in unit
     * mode, notifies the unit panel; later replies only requery.
     */
    boolean ctrN = false;
    /**
     * Seconds counted by timerCA. Reaching nrTimerReq sends a request and resets the count to 0,
     * and values of 5 or more enable the manual refresh button.
     */
    private int nrCtrReq = 0;
    /**
     * Seconds waited for a reply. iniTimer resets it to 0 after a rebuilt reply, and the timeout
     * resets it when it re-sends.
     */
    private int nrCtrOut = 0;
    /**
     * False from the moment a request is sent until iniTimer runs after a rebuilt reply. trataXML
     * clears and refills the table only while it is false, so a reply arriving with no request
     * outstanding just refreshes the headers.
     */
    private boolean ctrSender = true;
    /**
     * Re-entrancy gate for the CONSULTA_GERAL receiver: a broadcast arriving while another is
     * still being processed is dropped, not queued.
     */
    private boolean ctrSendRec = true;
    /**
     * Tick count for the request countdown. onViewCreated sets it to 30, and the reply timeout
     * fires at nrTimerReq + 20, i.e. 50 ticks.
     */
    private int nrTimerReq = 20;
    /**
     * Open calls per cdPA, read from TbChamadoEmAberto: rows with stProgramada "0" count here and
     * rows with "1" in mapPasComProg. mostrarOpcoesPA reads both maps to decide which extra
     * options to offer.
     */
    private final HashMap<String,Integer> mapPasComQrv = new HashMap<>();
    private final HashMap<String, Integer> mapPasComProg = new HashMap<>();
    ArrayList<HashMap<String, String>> mylistGeralDet;
    /**
     * Status definitions for the branch. They supply colors in the detail dialog through
     * getInfoStatus, the unit panel and the legend.
     */
    private ArrayList<StatusUnidade> listaStatusFilial = new ArrayList<>();
    AlertDialog alertLegendaStatus;
    /**
     * Tags "1" to "4" of the time-bucket columns whose headers are visible. trataXML rebuilds it,
     * and coordenaColunasTabela hides the matching row cells of columns not listed.
     */
    private ArrayList<String> listColunasExibidas = new ArrayList<>();

    /**
     * Reads the branch code first because every other per-branch preference, here and later, is
     * looked up by it. The database handles opened here serve the rest of the fragment's life.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getContext();
        db = DbConnector.getHelper(getContext()).getReadableDatabase();
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefsHelper = new SharedPreferencesHelper(prefs);
        prefsHelperDB = new SharedPreferencesHelper(DbSharedPreference.getHelper(getContext()).getWritableDatabase());
        // Handler on the main looper, so Runnables posted from Timer threads update views on the
        // UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        cdFilial = prefs.getString("prefCdFilialAtual", "");
        prefDespPDAVisuQTREsp = prefsHelperDB.getPreference(cdFilial,"prefDespPDAVisuQTREsp", "0");
        cdPais = prefsHelperDB.getPreference(cdFilial,"prefCdPais", "");

        return inflater.inflate(R.layout.act_consultageral, container, false);
    }


    /**
     * Wires views, listeners, the service binding and both broadcast receivers. It then starts the
     * reply timeout as if a request were outstanding, so the first reply that arrives is parsed
     * into the table.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        LinearLayout llpaxunidade = currentView.findViewById(R.id.llPAXUnidade);

        // The column header bar stays hidden until trataXML finds the list visible and shows it.
        rlTop = currentView.findViewById(R.id.rlTop);
        rlTop.bringToFront();
        rlTop.setVisibility(View.GONE);

        // Loaded before the unit panel is built, because PAXUnidade receives this list.
        listaStatusFilial = prefsHelperDB.getListaStatusFilial(cdFilial);

        llpaxunidade.addView(new PAXUnidade(getContext(), listaStatusFilial));
        list = currentView.findViewById(R.id.lstConsultaGeral);
        header1 = getLayoutInflater().inflate(R.layout.act_consultageral_header, null);
        TextView tvPA = currentView.findViewById(R.id.tvPA);

        // Certain country and branch codes replace the PA column label. The branch checks run
        // after the country check, so they win when both match.
        if (cdPais.equals("351")) {
            tvPA.setText("ZONAS");
        }

        if ((cdFilial.equals("133")) || (cdFilial.equals("83"))) {
            tvPA.setText("Praça");
        }

        if ((cdFilial.equals("157"))) {
            tvPA.setText("Área");
        }

        prefVisuQTRNrTempo = prefsHelperDB.getPreference(cdFilial, "prefVisuQTRNrTempo", "");
        // Preference strings equal to "1" become true. These flags control the QRV and PROG
        // columns in the headers and rows.
        stMostraQtdQrv = prefsHelperDB.getPreference(cdFilial, "prefVisuQtdQrv", "0").equals("1");
        stMostraQtdProg = prefsHelperDB.getPreference(cdFilial, "prefVisuQtdProg", "0").equals("1");

        // Clears QRV and PROG counts left in TbPA and TbConsultaGeral by an earlier session before
        // any new reply is shown.
        removerQtdQrvTbPA();
        removerQtdQrvTbConsultaGeral();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
                // A row tap either opens the detail directly or first offers QRV/PROG options,
                // depending on the counts in the two maps.
                mostrarOpcoesPA(arg2);
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // scrollState 1 is a touch-driven scroll. With follow mode on, ReqPosicaoPA
                // toggles it off, so dragging the list stops automatic positioning.
                if ((scrollState == 1) && (stLocation)) {
                    ReqPosicaoPA();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                nrListfirstVisibleItem = firstVisibleItem;

                // Recolors the number of each visible row whose hidden cdPA text equals an entry
                // of cdPAs, wrapping it in an orange font tag. For example, cdPAs "12,40" and a
                // visible row with cdPA "40" gets its number recolored. Rows with an empty or "0"
                // code are skipped. An empty cdPAs splits into one empty entry, which can only
                // equal those skipped codes, so nothing is colored.
                if (visibleItemCount > 0) {
                    String[] arrCdPas = cdPAs.split(",");

                    if (arrCdPas.length > 0) {
                        for (int i = 0; i < visibleItemCount; i++) {
                            View currentChild = view.getChildAt(i);

                            if(currentChild !=null) {
                                TextView cdPA = currentChild.findViewById(R.id.cdPA);

                                if(cdPA!=null) {
                                    String dsCdPABuffer = cdPA.getText().toString();

                                    if (!dsCdPABuffer.isEmpty() && !dsCdPABuffer.equals("0")) {
                                        for (String s : arrCdPas) {
                                            if (s.equals(dsCdPABuffer)) {
                                                TextView tvNumber = currentChild.findViewById(R.id.textNumber);
                                                tvNumber.setText(Utils.fromHTML("<font color=#ffaa00>" + tvNumber.getText().toString() + "</font>"));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        llPAXUnidade = currentView.findViewById(R.id.llPAXUnidade);
        btnChamadoAtualizacao = currentView.findViewById(R.id.btnChamadoAtualizacao);

        ImageButton btnOpcoes = currentView.findViewById(R.id.btnOpcoes);
        btnOrdem = currentView.findViewById(R.id.btnOrdem);

        btnLocation = currentView.findViewById(R.id.btnLocation);
        btnAtualizar = currentView.findViewById(R.id.btnAtualizar);
        btnLegenda = currentView.findViewById(R.id.btnLegenda);

        dsSiglaUsuario = prefsHelperDB.getPreference(cdFilial,"prefDsSiglaUsuario","");
        // Hyphens in the user's unit prefix become em dashes. The repositioning step of trataXML
        // later matches this prefix with startsWith against unit names.
        dsSiglaUsuario = dsSiglaUsuario.replace("-","—");

        String tpModelo = prefsHelperDB.getPreference(cdFilial,"cgTpModelo","2");

        // cgTpModelo "1" is the per-unit panel mode, where location follow is hidden and the
        // legend button appears. Any other value, default "2", shows the quantity list.
        if(tpModelo.equals("1")) {
            btnLocation.setVisibility(View.GONE);
            btnLegenda.setVisibility(View.VISIBLE);
        }
        else {
            btnLegenda.setVisibility(View.GONE);
        }

        // Follow mode starts off on every view creation, and the request countdown length is set
        // to 30 ticks whatever the field held before.
        stLocation = false;

        nrTimerReq = 30;

        btnAtualizar.setOnClickListener(v -> atualizar());

        btnLocation.setOnClickListener(v -> ReqPosicaoPA());

        // An empty argument makes ControleTempo flip between stopping and starting the countdown.
        // Exceptions thrown by these button handlers are swallowed.
        btnChamadoAtualizacao.setOnClickListener(v -> {
            try {
                ControleTempo("");
            } catch (Throwable throwable) {
            }
        });

        btnOrdem.setOnClickListener(v -> {
            try {
                ShowOrdem();
            } catch (Throwable throwable) {
            }
        });

        btnOpcoes.setOnClickListener(v -> {
            try {
                ShowOpcoes();
            } catch (Throwable throwable) {
            }
        });

        btnLegenda.setOnClickListener(v -> abrirLegendaStatus());

        // startService keeps the service running beyond this binding, and bindService with
        // BIND_AUTO_CREATE delivers the binder to callConnectService.
        Intent serviceIntent = new Intent(context, MideMexConnectionService.class);

        if (callConnectService == null) {
            callConnectService =  new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service1) {
                    // On a connection while no cached reply exists, a request is posted at once
                    // instead of waiting for the countdown.
                    service = ConnectionServiceCall.Stub.asInterface(service1);
                    if (XML.isEmpty()) {
                        mHandler.post(reqChamado);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // With service null, reqChamado skips sending and trataXML falls back to an
                    // empty device position.
                    service = null;
                }
            };
        }

        context.startService(serviceIntent);
        context.bindService(serviceIntent, callConnectService, Context.BIND_AUTO_CREATE);

        // Any receiver left from an earlier view of this fragment is unregistered before being
        // replaced; otherwise two receivers would process the same reply.
        if (consultaGeral != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(consultaGeral);
        }
        consultaGeral = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries only an id; the XML itself is read from the FilaEventoXml
                // queue under that id.
                String idXML = intent.getStringExtra("dataId");
                FilaEventoXml.EventoXml evento = FilaEventoXml.getInstance().ler(idXML);
                String xmlEvento = evento.getXml();

                // finally reopens the gate even when parsing throws, so one bad reply does not
                // block later ones.
                if (ctrSendRec) {
                    ctrSendRec = false;

                    try {
                        // Order matters. QRV/PROG counts are rebuilt in TbPA first, then trataXML
                        // clears and refills TbConsultaGeral, and only then can updateQrvPas copy
                        // the counts into the new rows. Calling updateQrvPas before trataXML would
                        // write into rows about to be deleted.
                        atualizarQtdQrvPorPA();

                        String xmlConsultaGeral = xmlEvento;
                        Log.e("ConsultaGeralFragment", xmlConsultaGeral);
                        trataXML(xmlConsultaGeral);
                        updateQrvPas();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        ctrSendRec = true;
                    }
                }
            }
        };

        IntentFilter filter1 = new IntentFilter();
        filter1.setPriority(10);
        filter1.addAction("br.com.midemex.CONSULTA_GERAL");
        LocalBroadcastManager.getInstance(context).registerReceiver(consultaGeral, filter1);

        if (csr != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(csr);
        }
        csr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The index defaults to 0 when the extra is absent, and MostraPADet uses it
                // directly as a cursor position.
                int nrIndice = intent.getIntExtra("nrIndice", 0);
                MostraPADet(nrIndice);
            }
        };

        IntentFilter filterx = new IntentFilter();
        filterx.setPriority(10);
        filterx.addAction("br.com.midemex.CONSULTA_GERAL_MOSTRA_DET");
        context.bindService(serviceIntent, callConnectService, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(context).registerReceiver(csr, filterx);

        // Marks a request as outstanding and disables the status button with a waiting label.
        // iniTimer re-enables it after the first rebuilt reply.
        enableTimerOut();
        ctrSender = false;
        btnChamadoAtualizacao.setText("Aguarde...");
        btnChamadoAtualizacao.setEnabled(false);

        if (!XML.isEmpty()) {
            try {
                trataXML(XML);
                updateQrvPas();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public BroadcastReceiver consultaGeral;

    /**
     * Toggles follow mode. Turning it on needs at least one matching row index and scrolls there
     * at once. Turning it off only resets the icon and the flag.
     */
    public void ReqPosicaoPA() {
        if (!stLocation) {
            if (!arrIndicePosPA.isEmpty()) {
                btnLocation.setImageResource(R.drawable.location_blue);
                stLocation = true;

                PosicionaPA();
            } else {
                Toast.makeText(context, getResources().getString(R.string.textSemPosPonto), Toast.LENGTH_LONG).show();
            }
        } else {
            btnLocation.setImageResource(R.drawable.location_silver);
            stLocation = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both orientations re-run PosicionaPA, which does nothing unless follow mode is on.
        switch (newConfig.orientation){
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
                PosicionaPA();
                break;
        }
    }

    /**
     * Scrolls to the first row in arrIndicePosPA, only with follow mode on and in quantity mode
     * "2". The target is offset by the current scroll position: one row past it when the list is
     * scrolled below it, two rows before it when above, unchanged when equal. For example, target
     * 10 with first visible row 3 gives 8. The offset is kept only if it is at least 1 and within
     * the cursor count; target 1 with first visible 0 gives -1, so 1 is used.
     */
    public void PosicionaPA(){
        if(stLocation) {
            if(prefsHelperDB.getPreference(cdFilial,"cgTpModelo","2").equals("2")){
                if(arrIndicePosPA.size()>0) {
                    final int posicaoPa = arrIndicePosPA.get(0);
                    int posicaoPaAux = 0;

                    if(this.nrListfirstVisibleItem > posicaoPa) {
                        posicaoPaAux = posicaoPa + 1;
                    }
                    else if(this.nrListfirstVisibleItem < posicaoPa) {
                        posicaoPaAux = posicaoPa - 2;
                    }
                    else {
                        posicaoPaAux=posicaoPa;
                    }

                    final int posicaoPaFinal =
                            resultConsultaGeral.getCount() >= posicaoPaAux && posicaoPaAux >= 1 ?
                                    posicaoPaAux :
                                    posicaoPa;

                    // Posted to the list so the selection runs after pending layout. setSelection
                    // jumps, and smoothScrollToPosition then settles on the same row.
                    list.post(new Runnable() {
                        @Override
                        public void run() {
                            list.setSelection(posicaoPaFinal);
                            list.smoothScrollToPosition(posicaoPaFinal);
                        }
                    });
                }
            }
        }
    }

    public BroadcastReceiver csr;

    /**
     * Builds the detail dialog for cursor row nrIndice. Columns are read by position from
     * ExecutaOrdem's arrColumns: 7 dsAux, 8 nrLat, 9 nrLng, 10 cdPA, 11 dsUnidade, 12 dsQTR, 13
     * cdPessoa, 14 stOcultaUNVisuFila, 15 nrTemposEspera. Only cdStatus and stAnotadoEmPA are
     * looked up by name, and dsLat and dsRota hold latitude and longitude.
     */
    public void MostraPADet(int nrIndice) {
        resultConsultaGeral.moveToPosition(nrIndice);

        String dsAux = resultConsultaGeral.getString(7);
        String dsLat = resultConsultaGeral.getString(8);
        String dsRota = resultConsultaGeral.getString(9);
        String dscdPA = resultConsultaGeral.getString(10);
        String dsUnidade = resultConsultaGeral.getString(11);
        String dsQTR = resultConsultaGeral.getString(12);
        if(dsQTR == null){ dsQTR = "";}
        String cdPessoa = resultConsultaGeral.getString(13);
        String stOculta = resultConsultaGeral.getString(14); //stOculta - Oculta todas as unidades numa PA
        String nrTemposEspera = resultConsultaGeral.getString(15);

        int indexcdStatus = resultConsultaGeral.getColumnIndex("cdStatus");
        String cdStatus = resultConsultaGeral.getString(indexcdStatus);

        int indexstAnotado = resultConsultaGeral.getColumnIndex("stAnotadoEmPA");
        String stAnotado = resultConsultaGeral.getString(indexstAnotado);

        String dsPA = "";
        String[] paux;

        // The PA name is the part of dsAux before its first hyphen. dsAux keeps the whole raw
        // segment for reply rows and just the code for placeholder rows added from TbPA.
        if(!dsAux.isEmpty()) {
            paux = dsAux.split("-");

            if (paux.length > 0) {
                dsPA = paux[0];
            }
        }

        // With the per-unit permission preference at "1", units are hidden unless this row's cdPA
        // is in cdPAs, and an empty cdPAs hides them for every PA. The server's own hide flag,
        // column 14 equal to "1", hides them too.
        String ckCfgDespQtrUnPa = prefsHelperDB.getPreference(cdFilial,"prefDespPDAVisuQTRUNPA","0");

        stOcultaUNVisuFila = false;
        if(ckCfgDespQtrUnPa.equals("1")) {
            //Verifica se possui permissão para visualizar a unidade
            if (!cdPAs.isEmpty()) {
                String[] arrCdPas = cdPAs.split(",");
                boolean stEncontrado = false;

                loop:
                for (String s : arrCdPas) {
                    if (s.equals(dscdPA)) {
                        stEncontrado = true;
                        break loop;
                    }
                }

                if (!stEncontrado) {
                    stOcultaUNVisuFila = true;
                }
            }
            else {
                stOcultaUNVisuFila = true;
            }
        }

        stOcultaUNVisuFila = stOculta.equals("1") || stOcultaUNVisuFila;

        final String finalDsLat = dsLat;
        final String finalDsRota = dsRota;

        // Spaces become non-breaking so the PA name stays on one line in the HTML title.
        dsPA = dsPA.replace(" ", "\u00A0");
        int total = 0;

        mylistGeralDet = new ArrayList<>();
        // Padding commas with spaces before splitting keeps a trailing empty entry that a plain
        // split would drop, so the unit list keeps its length. For example, "A," yields two
        // entries; the spaces are trimmed per entry below.
        String[] arrUnidades = dsUnidade.replace(","," , ").split(",");
        // Times were joined with "<br>" in trataXML and split back here. The unit and time lists
        // are independent and are paired only by index.
        String[] arrQTR = dsQTR.split("<br>");
        String[] arrTempoEspera = nrTemposEspera.split(",");
        String tempoEspera;

        String[] arrStatus = cdStatus.split(",");
        String[] arrAnotado = stAnotado.split(",");

        String[] arrCdPessoa = cdPessoa.split(",");
        int tamArr1 = arrUnidades.length;
        int tamArr2 = arrQTR.length;

        // Loops over the longer of the unit and time lists. Missing entries become empty strings,
        // and a missing status becomes "0".
        int tamArr3 = Math.max(tamArr1, tamArr2);
        int quantidadeQTR = 0;

        for (int i = 0; i < tamArr3; i++) {
            String dsTaxi = tamArr1 > i ? arrUnidades[i] : "";
                dsTaxi = dsTaxi.trim();
            String dshorario = tamArr2 > i ? arrQTR[i] : "";
                dshorario = dshorario.trim();

            String status = arrStatus.length > i ? arrStatus[i] : "0";
                status = status.trim();

            String anotado = arrAnotado.length > i ? arrAnotado[i] : "";
                anotado = anotado.trim();

            String CdPessoa = arrCdPessoa.length > i ? arrCdPessoa[i] : "";
                CdPessoa = CdPessoa.trim();

            tempoEspera = "";
            if(arrTempoEspera.length > i) {
                if(!arrTempoEspera[i].isEmpty()) {
                    // Wait seconds are formatted without the seconds part whenever hours are
                    // present, e.g. 3725 becomes "1h2m".
                    tempoEspera = converterTempo(Integer.parseInt(arrTempoEspera[i]), false);
                }
            }

            // Both totals are counted before units are hidden, so the title shows the real counts
            // even when names are blanked.
            if (!dsTaxi.isEmpty()) {
                total++;
            }

            if (!dshorario.isEmpty()) {
                quantidadeQTR++;
            }

            // Only rows with a unit or a time are listed. nrPosicao is the 1-based rank among
            // listed rows, blanked when the unit is hidden or empty or its anotado flag is "0".
            if((!dsTaxi.isEmpty()) || (!dshorario.isEmpty())) {
                String nrPosicao = String.valueOf(mylistGeralDet.size() + 1);

                if(stOcultaUNVisuFila) {
                    dsTaxi = "";
                }

                if (dsTaxi.isEmpty()) {
                    nrPosicao = "";
                }

                // Status and anotado travel inside dsTaxi after ";" separators, and the view
                // binder splits them off again. For example, "A12;3;1" displays "A12" in the color
                // of status 3.
                if(!status.isEmpty()) {
                    dsTaxi = dsTaxi+";"+status;
                }

                if(!anotado.isEmpty()) {
                    dsTaxi = dsTaxi+";"+anotado;
                    if(anotado.equals("0")) {
                        nrPosicao = "";
                    }
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("nrPosicao", nrPosicao);
                map.put("dsTaxi", " "+dsTaxi);
                map.put("dsHorario", " "+dshorario);
                map.put("nrTempoEspera", " "+tempoEspera);
                map.put("cdPessoa", " "+CdPessoa);

                mylistGeralDet.add(map);
            }
        }

        // When more than three rows are listed, one empty row is appended at the end.
        if(mylistGeralDet.size()>3) {
            HashMap<String, String> map = new HashMap<>();
            map.put("nrPosicao", "");
            map.put("dsTaxi", "");
            map.put("dsHorario", "");
            map.put("nrTempoEspera", "");
            map.put("cdPessoa", "");

            mylistGeralDet.add(map);
        }

        TextView tvPATitulo = currentView.findViewById(R.id.tvPA);
        // HTML title made of the column label from tvPA, the PA name, the unit count and the time
        // count, with the values in yellow.
        String sPA = "&nbsp;"+tvPATitulo.getText().toString()+": <font color=\"#ffff00\">"+dsPA+"</font>";
        sPA += " | "+getResources().getString(R.string.textCarros)+": <font color=\"#ffff00\">"+total+"</font>";
        sPA += " | "+getResources().getString(R.string.textHorarios)+": <font color=\"#ffff00\">"+quantidadeQTR+"</font>";

        conGD = new ConsultaGeralDet(context, sPA);
        Window window = conGD.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // The window's current attributes are copied and widened to full width, and they are
        // applied only after show().
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;

        conGD.show();
        window.setAttributes(wlp);

        //implement event on button close
        Button btnClose = conGD.findViewById(R.id.btnFechar);
        btnClose.setOnClickListener(v -> conGD.dismiss());

        //implement event on button Navegar
        Button btnNavegar = conGD.findViewById(R.id.btnNavegar);
        btnNavegar.setOnClickListener(v -> navegarPA(finalDsLat, finalDsRota));

        ImageButton btnLegenda = conGD.findViewById(R.id.btnLegenda);
        btnLegenda.setOnClickListener(v -> abrirLegendaStatus());

        ListView lstConsultaGeralDet = conGD.findViewById(R.id.lstConsultaGeralDet);
        // Keys and view ids are parallel arrays: nrPosicao, dsTaxi, nrTempoEspera and dsHorario go
        // to the four TextViews in that order. cdPessoa stays in each map for use by the row click
        // only.
        ListAdapter adapter = new SimpleAdapter(context, mylistGeralDet, R.layout.taxi_lst_consulta_geral_det,
                new String[]{"nrPosicao", "dsTaxi", "nrTempoEspera", "dsHorario"},
                new int[]{R.id.tvNrPosicao, R.id.tvDsTaxi, R.id.tvNrTempoEspera, R.id.tvDsHorario});

        // Preference value "2" hides the wait column header here, and the binder hides every wait
        // cell.
        if(prefDespPDAVisuQTREsp.equals("2")){
            conGD.findViewById(R.id.tvEspera).setVisibility(View.GONE);
        }

        ((SimpleAdapter) adapter).setViewBinder((view, data, valor) -> {
            // The binder handles the wait and unit cells itself by returning true, and leaves the
            // others to SimpleAdapter's default text binding.
            if(view.getId() == R.id.tvNrTempoEspera){
                if(prefDespPDAVisuQTREsp.equals("2")){
                    view.setVisibility(View.GONE);
                }
                else {
                    view.setVisibility(View.VISIBLE);
                    ((TextView) view).setText(valor);
                }

                return  true;
            }
            else  if(view.getId() == R.id.tvDsTaxi) {
                String[] arrDsTaxi = valor.split(";");
                // The TextView's default color list is stored once in a tag and restored before
                // each bind. Without this, a recycled row would keep the status color of the unit
                // it showed before.
                if (!(view.getTag(R.id.tvDsTaxi) instanceof ColorStateList)) {
                    view.setTag(R.id.tvDsTaxi, ((TextView) view).getTextColors());
                }
                ((TextView) view).setTextColor((ColorStateList) view.getTag(R.id.tvDsTaxi));

                // A value without a ";" part is shown in the default color.
                if(arrDsTaxi.length>1) {
                    valor = arrDsTaxi[0];

                    // The second part is parsed as the status code. A status missing from
                    // listaStatusFilial, or a color string that Color.parseColor rejects, leaves
                    // the default color.
                    int indexStatusUnidade = Integer.parseInt(arrDsTaxi[1]);
                    StatusUnidade statusUnidade = getInfoStatus(indexStatusUnidade);

                    if(statusUnidade!=null) {
                        try {
                            ((TextView) view).setTextColor(Color.parseColor(statusUnidade.getDsCor()));
                        }catch (Exception e) {}
                    }

                }

                ((TextView) view).setText(valor);

                return  true;
            }
            else {
                return false;
            }
        });

        lstConsultaGeralDet.setAdapter(adapter);

        // A row tap sends a profile request for that unit's person only when units are not hidden
        // and prefPDAVisuQTRDadoMoto is 0. A non-numeric preference also counts as 0. Otherwise a
        // toast says the view is not allowed.
        lstConsultaGeralDet.setOnItemClickListener((adapterView, view, position, id) -> {
            int dadosMoto = 0;

            try {
                dadosMoto = Integer.parseInt(prefsHelperDB.getPreference(cdFilial, "prefPDAVisuQTRDadoMoto", "0"));
            }catch (Exception e){
            }

            if (!(stOcultaUNVisuFila) && dadosMoto == 0) {
                String dsTaxi = mylistGeralDet.get(position).get("dsTaxi").trim();
                String cdPessoaSel = mylistGeralDet.get(position).get("cdPessoa").trim();

                if((!dsTaxi.isEmpty()) && (!cdPessoaSel.isEmpty())){
                    String cdFilialTemp = cdFilial;
                    // A cdPessoa of the form "person;branch" targets another branch. For example,
                    // "77;12" uses person 77 in branch 12 instead of cdFilial.
                    if(cdPessoaSel.contains(";")){
                        String[] arrCdPessoaFilial = cdPessoaSel.split(";");
                        cdPessoaSel = arrCdPessoaFilial[0];
                        cdFilialTemp = arrCdPessoaFilial[1];
                    }

                    String url = "https://portal.example/MotoPWA/#/perfil-simples?cdFilial="+cdFilialTemp+"&amp;cdPessoa="+cdPessoaSel;

                    Date data = new Date();
                    // Timestamp in the device's default time zone, formatted as yyyy-MM-dd
                    // HH:mm:ss.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dataFormatada = format.format(data);

                    // The message body is stored in FilaEventoXml under a random UUID, and only
                    // the id travels in the CALL_ACTION broadcast. The reply receiver reads
                    // replies through the same hand-off.
                    String dataId = UUID.randomUUID().toString();
                    FilaEventoXml.getInstance().adicionar(new FilaEventoXml.EventoXml(dataId, "<msg><st>186</st><dt>"+dataFormatada+"</dt><c>"+url+"</c></msg>"));
                    Intent intent = new Intent("br.com.midemex.CALL_ACTION");
                    intent.putExtra("dataId", dataId);
                    intent.putExtra("action", "xml");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
            else {
                Toast.makeText(context,getResources().getString(R.string.textPAQTRVisuUNPANaoPermitida),Toast.LENGTH_LONG).show();
            }
        });

        ((SimpleAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * Unit mode hides the quantity list, its header bar and the sort button, and shows the unit
     * panel and the legend button.
     */
    public void MostraPAXUnidade(){
        list.setVisibility(View.INVISIBLE);
        rlTop.setVisibility(View.INVISIBLE);
        btnOrdem.setVisibility(View.GONE);
        llPAXUnidade.setVisibility(View.VISIBLE);
        btnLegenda.setVisibility(View.VISIBLE);
    }

    /**
     * Quantity mode reverses MostraPAXUnidade, except that the legend button's visibility is left
     * unchanged.
     */
    public void MostraPAXQuantidade(){
        list.setVisibility(View.VISIBLE);
        rlTop.setVisibility(View.VISIBLE);
        btnOrdem.setVisibility(View.VISIBLE);
        llPAXUnidade.setVisibility(View.INVISIBLE);
    }

    /**
     * Labels in items2 and option codes in itemsRes are parallel arrays, and the click handler
     * maps the tapped position to its code, so both must change together. For example, with the
     * per-unit permission preference "1", position 1 maps to code "2". The country check replaces
     * both arrays with three options, codes 2 to 4.
     */
    public void ShowOpcoes(){

        CharSequence[] items2 = {getResources().getString(R.string.textPAQTROptFiltro0),getResources().getString(R.string.textPAQTROptFiltro1), getResources().getString(R.string.textPAQTROptFiltro2), getResources().getString(R.string.textPAQTROptFiltro3), getResources().getString(R.string.textPAQTROptFiltro4)};

        String ckCfgDespQtrUnPa = prefsHelperDB.getPreference(cdFilial,"prefDespPDAVisuQTRUNPA","0");
        CharSequence[] itemsRes ={"0","1", "2", "3", "4"};

        if(ckCfgDespQtrUnPa.equals("1")) {
            items2 = new CharSequence[]{getResources().getString(R.string.textPAQTROptFiltro0), getResources().getString(R.string.textPAQTROptFiltro2), getResources().getString(R.string.textPAQTROptFiltro3), getResources().getString(R.string.textPAQTROptFiltro4)};
            itemsRes = new CharSequence[]{"0","2", "3", "4"};
        }

        if (cdPais.equals("351")) {
            items2 = new CharSequence[]{"Filtro de Zona por Veículo ou Agendamento", "Filtro Zonas Selecionadas", "Filtro Lista Todas Zonas"};
            itemsRes = new CharSequence[]{"2", "3", "4"};
        }

        final CharSequence[] itemsOpt = itemsRes;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Opções");

        builder.setItems(items2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String sTemp = itemsOpt[item].toString();
                int value = Integer.parseInt(sTemp);

                // Codes 0 and 1 switch the display mode at once and store it. Codes 2 to 4 only
                // store the PA filter (P, S through selPA, or T), which trataXML applies when the
                // next reply is rebuilt.
                switch (value) {
                    case 0:
                        btnLocation.setVisibility(View.VISIBLE);
                        MostraPAXQuantidade();
                        prefsHelperDB.setPreference(cdFilial, "cgTpModelo", "int", "2");
                        break;
                    case 1:
                        btnLocation.setVisibility(View.GONE);
                        MostraPAXUnidade();
                        prefsHelperDB.setPreference(cdFilial, "cgTpModelo", "int", "1");
                        break;
                    case 2: //Filtro Zonas pelo Veículo ou Agendamento
                        prefsHelperDB.setPreference(cdFilial, "cgTpPAFiltro", "string", "P");
                        Toast.makeText(context,getResources().getString(R.string.textProxAtuFiltroSeraApli),Toast.LENGTH_LONG).show();
                        break;
                    case 3: //Filtro Zonas Selecionadas
                        selPA();
                        break;
                    case 4: //Listar Todas as Zonas
                        prefsHelperDB.setPreference(cdFilial, "cgTpPAFiltro", "string", "T");
                        Toast.makeText(context,getResources().getString(R.string.textProxAtuFiltroSeraApli),Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Marks the currently stored sort item with " [A]" or " [D]" according to its stored
     * direction; other items get "". For example, cgTpOrdem "2" with cgTpOrdemDirec2 "desc" gives
     * item 2 " [D]".
     */
    public String getSimboloOrdem(int nrItem){
        String simbolo = "";

        int iSel = Integer.parseInt(prefs.getString("cgTpOrdem", "0"));

        if(nrItem==iSel){
            String tpDirecao = prefs.getString("cgTpOrdemDirec"+iSel, "asc");

            if(tpDirecao.equals("asc")){
                simbolo  = " [A]";
            }
            else{
                simbolo  = " [D]";
            }
        }

        return simbolo;
    }

    /**
     * Both coordinate strings must be longer than two characters. The navigation message is queued
     * and broadcast like the profile request. Then the detail dialog is dismissed, and close()
     * stops both timers, unregisters the receivers and unbinds the service.
     */
    public void navegarPA(String dsLat, String dsRota){
        if((dsLat.length()>2) && (dsRota.length()>2)){

            String dataId = UUID.randomUUID().toString();
            FilaEventoXml.getInstance().adicionar(new FilaEventoXml.EventoXml(dataId, "<msg><st>69</st><c>navegarGPS</c><c>"+dsLat+","+dsRota+"</c><c>na</c></msg>"));
            Intent intent = new Intent("br.com.midemex.CALL_ACTION");
            intent.putExtra("dataId", dataId);
            intent.putExtra("action", "xml");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            conGD.dismiss();
            close();
        }
        else{
            Toast.makeText(context,getResources().getString(R.string.textCoordenadaNaoInformada),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Choosing the column already stored flips its stored direction. Choosing a different column
     * stores "asc" for it, because tpDirecao stays "" and falls into the else branch. For example,
     * with column 1 stored ascending, tapping 1 gives descending and tapping 3 gives column 3
     * ascending. ExecutaOrdem then re-queries, doDefineAdapter rebuilds the adapter, and
     * PosicionaPA re-scrolls.
     */
    public void ShowOrdem(){
        CharSequence[] items2 = {getResources().getString(R.string.textPAQTROrdem0)+this.getSimboloOrdem(0),getResources().getString(R.string.textPAQTROrdem1)+this.getSimboloOrdem(1), getResources().getString(R.string.textPAQTROrdem2)+this.getSimboloOrdem(2), getResources().getString(R.string.textPAQTROrdem3)+this.getSimboloOrdem(3), getResources().getString(R.string.textPAQTROrdem4)+this.getSimboloOrdem(4)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getResources().getString(R.string.textOrdemListagem));

        builder.setItems(items2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String tpAnterior = prefs.getString("cgTpOrdem", "");
                prefsHelper.setPreference("cgTpOrdem", String.valueOf(item));

                String tpDirecao = "";
                if(tpAnterior.equals(String.valueOf(item))){
                    tpDirecao = prefs.getString("cgTpOrdemDirec"+item, "asc");
                }

                if(tpDirecao.equals("asc")){
                    prefsHelper.setPreference("cgTpOrdemDirec"+item, "desc");
                }
                else{
                    prefsHelper.setPreference("cgTpOrdemDirec"+item, "asc");
                }

                ExecutaOrdem();

                mHandler.post(doDefineAdapter);
                PosicionaPA();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Walks the whole cursor and records the index of each row whose cdPA (column 10) equals an
     * entry of cdPAs; a code listed twice in cdPAs adds the same index twice. The cursor is left
     * past its last row, and readers reposition it before use.
     */
    public void ResgataPosPAIndice(){
        arrIndicePosPA.clear();

        String[] arrCdPas = cdPAs.split(",");

        if(arrCdPas.length>0){
            resultConsultaGeral.moveToFirst();

            String dsConteudoCor;
            int nrIndice = 0;

            while (resultConsultaGeral.isAfterLast() == false) {
                dsConteudoCor = resultConsultaGeral.getString(10);

                if (dsConteudoCor != null && !dsConteudoCor.equals("") && !dsConteudoCor.equals("0")) {
                    for (String s : arrCdPas) {
                        if (s.equals(dsConteudoCor)) {
                            arrIndicePosPA.add(nrIndice);
                        }
                    }
                }

                nrIndice++;
                resultConsultaGeral.moveToNext();
            }
        }

    }

    /**
     * Re-queries TbConsultaGeral in the stored sort order and swaps the new cursor into the list.
     * Rows with dsAux '2' or '3' first get their sort columns cleared. Then the chosen column is
     * set to an extreme value for the direction: 999999999 or 999 when ascending, -1 when
     * descending, for the numeric columns.
     */
    public void ExecutaOrdem(){
        int tpOrdem = Integer.parseInt(prefs.getString("cgTpOrdem", "0"));
        String txtOrdem = "";
        ContentValues valores = new ContentValues();
        valores.put("nrQTR", 0);
        valores.put("dsPA", "");
        valores.put("dsQTR", "");
        valores.put("dsCarros", "");
        // Clears all four sort columns on the dsAux '2'/'3' rows, so values set by an earlier sort
        // do not carry into this one.
        db.update("TbConsultaGeral", valores, "dsAux= '2' or dsAux= '3'", null);
        valores.clear();

        String tpDirecao = prefs.getString("cgTpOrdemDirec"+String.valueOf(tpOrdem), "asc");

        switch (tpOrdem){
            case 0: //Ordena coluna Ordem
                txtOrdem = "nrOrdem";

                if(tpDirecao.equals("asc")){
                    valores.put("nrOrdem", 999999999);
                }
                else{
                    valores.put("nrOrdem", -1);
                }

                db.update("TbConsultaGeral", valores, "dsAux= '2' or dsAux= '3'", null);
                break;
            case 1: //Ordena coluna Km
                txtOrdem = "nrDistancia";

                if(tpDirecao.equals("asc")){
                    valores.put("nrDistancia", 999999999);
                }
                else{
                    valores.put("nrDistancia", -1);
                }

                db.update("TbConsultaGeral", valores, "dsAux= '2' or dsAux= '3'", null);
                break;
            case 2: //Ordena coluna Cód
                txtOrdem = "dsPA";

                // For the name column, the extreme values are the strings "ZZZ" for ascending and
                // "0" for descending.
                if(tpDirecao.equals("asc")){
                    valores.put("dsPA", "ZZZ");
                }
                else{
                    valores.put("dsPA", "0");
                }


                db.update("TbConsultaGeral", valores, "dsAux= '2' or dsAux= '3'", null);
                break;
            case 3: //Ordena coluna QTR
                txtOrdem = "nrQTR";

                if(tpDirecao.equals("asc")){
                    valores.put("nrQTR", 999);
                }
                else{
                    valores.put("nrQTR", -1);
                }

                db.update("TbConsultaGeral", valores, "dsAux= '2' or dsAux= '3'", null);
                break;
            case 4: //Ordena coluna Carros
                // dsCarros is stored as text, so it is cast to INTEGER to sort numerically.
                txtOrdem = "cast(dsCarros as INTEGER)";

                if(tpDirecao.equals("asc")){
                    valores.put("dsCarros", "999");
                }
                else{
                    valores.put("dsCarros", "-1");
                }

                db.update("TbConsultaGeral", valores, "dsAux= '2' or dsAux= '3'", null);
                break;
        }

        valores = null;

        // Orders by the chosen column and direction, then by nrOrdem ascending as a tie-break;
        // column 3 descending gives "nrQTR desc,nrOrdem asc". Unit mode ignores the choice and
        // sorts by nrOrdem only.
        txtOrdem = txtOrdem+" "+tpDirecao+","+"nrOrdem asc";

        String tpModelo = prefsHelperDB.getPreference(cdFilial,"cgTpModelo","2");

        if(tpModelo.equals("1")){
            txtOrdem = "nrOrdem asc";
        }

        // This column order fixes the positional indexes used by MostraPADet and
        // ResgataPosPAIndice.
        String[] arrColumns = {"_id","dsPA","dsCarros","ds1","ds2","ds3","ds4","dsAux","nrLat","nrLng",
                "cdPA","dsUnidade", "dsQTR","cdPessoa","stOcultaUNVisuFila", "nrTemposEspera", "maxNrTempoEspera",
                "qtdQRV", "qtdPROG","cdStatus","stAnotadoEmPA","paTemUnidadeDesanotada"};

        // Rows with a blank name are excluded unless dsAux is '2' or '3'.
        String sql = "dsAux= '2' or dsAux= '3' or ltrim(dsPA) <> ''";

        Cursor cursorAnterior = resultConsultaGeral;
        resultConsultaGeral = db.query("TbConsultaGeral",arrColumns,sql,null,null,null,txtOrdem);

        // changeCursor swaps the new cursor in before the old one is closed, so the adapter never
        // holds a closed cursor. Before any adapter exists, the old cursor is just closed.
        if (simpleCursorAdapter != null) {
            simpleCursorAdapter.changeCursor(resultConsultaGeral);
        }

        if (cursorAnterior != null && !cursorAnterior.isClosed()) {
            cursorAnterior.close();
        }

        ResgataPosPAIndice();

    }

    /**
     * A non-empty argument forces the state; an empty one toggles it. In state "Parar" the
     * countdown is cancelled, the button turns red, and reqCount redraws the label with "Iniciar".
     * Otherwise the button turns green and the countdown restarts from the current nrCtrReq, since
     * enableTimer does not reset it.
     */
    private void ControleTempo(String valor){
        if (!valor.equals("")) {
            dsCtrTimer = valor;
        }

        if (dsCtrTimer.equals("Parar")) {
            btnChamadoAtualizacao.setBackgroundResource(R.drawable.button_red);
            disableTimer();
            dsCtrTimer = "Iniciar";
            mHandler.post(reqCount);
        }
        else {
            btnChamadoAtualizacao.setBackgroundResource(R.drawable.button_green);
            dsCtrTimer = "Parar";
            enableTimer();
        }
    }

    /**
     * Runs on the main thread after each countdown tick. It colors the button by state, shows a
     * label such as "12 - Parar", and enables manual refresh only once 5 or more ticks have
     * passed.
     */
    private final Runnable reqCount = new Runnable() {
        public void run() {

            if (dsCtrTimer.equals("Parar")) {
                btnChamadoAtualizacao.setBackgroundResource(R.drawable.button_green);
            } else {
                btnChamadoAtualizacao.setBackgroundResource(R.drawable.button_red);
            }

            btnChamadoAtualizacao.setText(Integer.toString(nrCtrReq) + " - " + dsCtrTimer);

            if (nrCtrReq >= 5) {
                btnAtualizar.setEnabled(true);
                btnAtualizar.setImageResource(R.drawable.ic_refresh);
            } else {
                btnAtualizar.setEnabled(false);
                btnAtualizar.setImageResource(R.drawable.ic_refresh_off);
            }
        }
    };

    /**
     * When timerCA is already null, the call throws and the catch swallows it, so stopping a
     * stopped timer has no effect.
     */
    public void disableTimer() {
        try {
            timerCA.cancel();
            timerCA = null;
        }catch (Exception e) {
        }
    }

    public void disableTimerOut() {
        try {
            timerOut.cancel();
            timerOut = null;
        }catch (Exception e){
        }
    }

    /**
     * Lists every dsCodigo in TbPA by nrOrdem in a multi-choice dialog with nothing pre-checked.
     * OK stores the ticked codes in tick order, comma-joined, as cgDsPAs and sets the filter to
     * "S"; ticking A1 then B2 stores "A1,B2". Cancel stores nothing, and any exception while
     * building the dialog is swallowed.
     */
    public void selPA(){
        try {
            String[] arrColumns = {"dsCodigo"};
            Cursor resultadoPA = db.query("TbPA", arrColumns, null, null, null, null, "nrOrdem asc");

            // The array is sized from getCount, so the loop fills exactly one slot per row.
            resultadoPA.moveToFirst();
            String[] items = new String[resultadoPA.getCount()];
            int i = 0;

            while (resultadoPA.isAfterLast() == false) {
                items[i] = resultadoPA.getString(0);
                i = i + 1;
                resultadoPA.moveToNext();
            }

            resultadoPA.close();

            final CharSequence[] itemsCode = items;
            paSel = new ArrayList<>();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getResources().getString(R.string.textSelecioneOsPAs));

            builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
                /* defino el evento click de los items */
                @Override
                public void onClick(DialogInterface dialog, int item, boolean isSelected) {
                    String itemSelected = (String) itemsCode[item];
                    // The loop scans a copy, so removing from paSel does not shift the indexes
                    // being scanned. An unticked code is removed, and a newly ticked one is
                    // appended once.
                    ArrayList<String> paSelTemp = new ArrayList<>(paSel);

                    Boolean boolFound = false;

                    for (int i = 0; i < paSelTemp.size(); i++) {
                        if (paSelTemp.get(i).equals(itemSelected)) {
                            if(!isSelected){
                                paSel.remove(i);
                            }

                            boolFound = true;
                        }
                    }

                    if (!boolFound && isSelected) {
                        paSel.add(itemSelected);
                    }

                }
            })

                    /* defino los botones positivo y negativo */
                    .setPositiveButton(getResources().getString(R.string.btnOK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Toast.makeText(context,getResources().getString(R.string.textProxAtuFiltroSeraApli),Toast.LENGTH_LONG).show();

                            StringBuilder str = new StringBuilder();
                            for (int i = 0; i < paSel.size(); i++) {
                                String itemSel = paSel.get(i);
                                String virgula = "";

                                if(!str.toString().equals("")) {
                                    virgula = ",";
                                }

                                str.append(virgula).append(itemSel);
                            }

                            prefsHelperDB.setPreference(cdFilial, "cgTpPAFiltro", "string", "S");
                            prefsHelperDB.setPreference(cdFilial, "cgDsPAs", "string", str.toString());
                        }
                    })

                    .setNegativeButton(getResources().getString(R.string.btnCancelar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            AlertDialog alert = builder.create();

            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Main-thread update for each reply-timeout tick: a yellow button showing the wait count, e.g.
     * "7 - Aguarde..".
     */
    private final Runnable reqCountOut = new Runnable() {
        public void run() {
            btnChamadoAtualizacao.setBackgroundResource(R.drawable.button_yellow);
            btnChamadoAtualizacao.setText(Integer.toString(nrCtrOut) + " - Aguarde..");
        }
    };

    /**
     * Disables manual refresh, then sends the request template, @…@ placeholders included, through
     * the service. After a successful send, the reply timeout starts and ctrSender marks the
     * request outstanding. If the send throws, manual refresh is re-enabled. With no service
     * bound, nothing is sent and the refresh button stays disabled.
     */
    private final Runnable reqChamado = new Runnable() {
        public void run() {
            btnAtualizar.setEnabled(false);
            btnAtualizar.setImageResource(R.drawable.ic_refresh_off);

            try{
                if(service != null) {

                        service.sendMessageServer("<msg><ref>@ref@</ref><st>62</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce></msg>");

                        enableTimerOut();
                        ctrSender = false;
                        btnChamadoAtualizacao.setText("Aguarde...");
                        btnChamadoAtualizacao.setEnabled(false);
                }
            }catch (Exception e){
                e.printStackTrace();
                btnAtualizar.setEnabled(true);
                btnAtualizar.setImageResource(R.drawable.ic_refresh);
            }

        }
    };

    /**
     * If no timeout timer exists, starts one-second ticks on a Timer thread, the first at once.
     * The counter is checked before it is incremented, so with nrTimerReq 30 the tick at about 50
     * seconds finds 50. That tick cancels the timer and re-sends through reqChamado; every other
     * tick increments and posts reqCountOut.
     */
    public void enableTimerOut() {
        if (timerOut == null) {

            timerOut = new Timer();

            TimerTask timerTaskOut = new TimerTask() {
                @Override
                public void run() {
                    if (nrCtrOut == nrTimerReq +20) {
                        disableTimerOut();
                        mHandler.post(reqChamado);
                        nrCtrOut = 0;
                    } else {
                        nrCtrOut++;
                        mHandler.post(reqCountOut);
                    }
                }
            };

            timerOut.scheduleAtFixedRate(timerTaskOut, 0, 1000);
        }
    }

    /**
     * Same pattern for the request countdown. With nrTimerReq 30, the tick at about 30 seconds
     * finds the count equal, cancels the timer, resets the count and posts reqChamado. Earlier
     * ticks increment and post reqCount. The timer is stored in timerCA only after scheduling.
     */
    public void enableTimer() {
        if (timerCA == null) {
            Timer timer = new Timer();

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (nrCtrReq == nrTimerReq) {
                        disableTimer();
                        nrCtrReq = 0;
                        mHandler.post(reqChamado);
                    } else {
                        nrCtrReq++;
                        mHandler.post(reqCount);
                    }
                }
            };

            timer.scheduleAtFixedRate(timerTask, 0, 1000);
            timerCA = timer;
        }
    }

    /**
     * Re-applies the stored display mode each time the fragment resumes. Values other than "1" and
     * "2" leave the views as they are.
     */
    @Override
    public void onResume() {
        super.onResume();

        String tpModelo = prefsHelperDB.getPreference(cdFilial,"cgTpModelo","2");

        if(tpModelo.equals("1")){
            MostraPAXUnidade();
        }

        if(tpModelo.equals("2")){
            MostraPAXQuantidade();
        }
    }

    /**
     * Pending Runnables are removed first so none runs against the views of a destroyed fragment.
     * close() then stops the timers and unbinds, and the cursor is closed last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(doDefineAdapter);
        mHandler.removeCallbacks(reqCount);
        mHandler.removeCallbacks(reqCountOut);
        mHandler.removeCallbacks(reqChamado);

        close();

        if (resultConsultaGeral != null) {
            resultConsultaGeral.close();
        }
    }

    /**
     * Each step has its own try, so a failing step does not skip the ones after it.
     * unbindFromService also unregisters both receivers.
     */
    public void close() {
        try {
            if (conGD != null && conGD.isShowing()) {
                conGD.dismiss();
            }
        } catch (Exception e) {
        }

        try {
            disableTimer();
        } catch (Exception e) {
        }

        try {
            disableTimerOut();
        } catch (Exception e) {
        }

        unbindFromService();
    }

    /**
     * Refreshes the column headers on every call. While a request is outstanding (ctrSender
     * false), it also rebuilds TbConsultaGeral from the reply. It clears the table, parses the <c>
     * and <dt> elements, and inserts one row per PA segment with time-bucket counts. It then
     * merges TbPA rows by the stored filter, copies cdPA and nrOrdem from TbPA, moves the user's
     * own unit to the server-given position, drops blank rows and re-queries.
     */
    public void trataXML(String xml) {
        try {
            String prefLatLngAtual;

            try {
                // The device position comes from the service as "lat,lng". An unbound service or
                // an error yields "", which leaves lat and lng at 0, so every distance defaults to
                // 1.
                prefLatLngAtual = this.service.GetLatLngAtual();
            } catch (Exception e) {
                e.printStackTrace();
                prefLatLngAtual = "";
            }

            String[] xy = prefLatLngAtual.split(",");//Posição ATUAL

            float lat = 0;
            float lng = 0;

            if(xy.length == 2) {
                lat = Float.parseFloat(xy[0]);
                lng = Float.parseFloat(xy[1]);
            }

            float vlDistancia = 0;

            // Default bucket labels are "20,30,40,1h+" with thresholds of 20, 30 and 40 minutes.
            // The preference pair replaces both only when each value is longer than one character,
            // so labels and thresholds stay in step.
            dsCabecalho = "20,30,40,1h+";

            String prefVisuQTR = prefsHelperDB.getPreference(cdFilial, "prefVisuQTRDescTempo", "");
            String tempoInteger ="20,30,40";

            if(prefVisuQTR.length()>1 && prefVisuQTRNrTempo.length()>1) {
                dsCabecalho = prefVisuQTR;
                tempoInteger = prefVisuQTRNrTempo;

            }

            String[] arrTempoInteger = tempoInteger.split(",");
            String[] arrCabecalho = dsCabecalho.split(",");

            int nr3 = -1;
            int nr2 = -1;
            int nr1 = -1;

            ContentValues values = new ContentValues();

            TextView tvEspera = currentView.findViewById(R.id.tvEspera);
            if(prefDespPDAVisuQTREsp.equals("1")){
                tvEspera.setVisibility(View.VISIBLE);
            }
            else {
                tvEspera.setVisibility(View.GONE);
            }

            TextView tvQrv = currentView.findViewById(R.id.textQRV);
            if(stMostraQtdQrv) {
                tvQrv.setVisibility(View.VISIBLE);
            }
            else{
                tvQrv.setVisibility(View.GONE);
            }

            TextView tvprog = currentView.findViewById(R.id.textPROG);
            if(stMostraQtdProg) {
                tvprog.setVisibility(View.VISIBLE);
            }
            else{
                tvprog.setVisibility(View.GONE);
            }

            TextView headerColumn01 = currentView.findViewById(R.id.headerColumn01);
            TextView headerColumn02 = currentView.findViewById(R.id.headerColumn02);
            TextView headerColumn03 = currentView.findViewById(R.id.headerColumn03);
            TextView headerColumn04 = currentView.findViewById(R.id.headerColumn04);
            ImageView imgHeader04 = currentView.findViewById(R.id.imgHeader04);

            String cb4 = "";

            listColunasExibidas.clear();

            // Each of the first three thresholds is parsed only when both a label and a number
            // exist for it; a missing one stays -1.
            if ((arrCabecalho.length > 0) && (arrTempoInteger.length > 0)) {
                nr1 = Integer.parseInt(arrTempoInteger[0]);
                headerColumn01.setText(arrCabecalho[0]);
            }

            if ((arrCabecalho.length > 1) && (arrTempoInteger.length > 1)) {
                nr2 = Integer.parseInt(arrTempoInteger[1]);
                headerColumn02.setText(arrCabecalho[1]);
            }

            if ((arrCabecalho.length > 2) && (arrTempoInteger.length > 2)) {
                nr3 = Integer.parseInt(arrTempoInteger[2]);
                headerColumn03.setText(arrCabecalho[2]);
            }

            // The fourth, open-ended column exists only when the labels contain "1h+", and it
            // takes the last label.
            if (dsCabecalho.contains("1h+")) {
                cb4 = arrCabecalho[(arrCabecalho.length - 1)];
            }

            if(!cb4.isEmpty()){
                headerColumn04.setText("" + cb4);
                listColunasExibidas.add("4");
            }
            else{
                headerColumn04.setVisibility(View.GONE);
                imgHeader04.setVisibility(View.GONE);
            }

            // A bucket column is visible when its threshold's digits appear anywhere in the label
            // text. With the defaults all three do, while an unset threshold looks for "-1", which
            // the default labels lack.
            if (dsCabecalho.contains("" + nr1)) {
                headerColumn01.setVisibility(View.VISIBLE);
                listColunasExibidas.add("1");
            } else {
                headerColumn01.setVisibility(View.GONE);
            }

            if (dsCabecalho.contains("" + nr2)) {
                headerColumn02.setVisibility(View.VISIBLE);
                listColunasExibidas.add("2");
            } else {
                headerColumn02.setVisibility(View.GONE);
            }

            if (dsCabecalho.contains("" + nr3)) {
                headerColumn03.setVisibility(View.VISIBLE);
                listColunasExibidas.add("3");
            } else {
                headerColumn03.setVisibility(View.GONE);
            }

            // The header bar is shown only if the list itself is visible, which it is not in unit
            // mode.
            if (list.getVisibility() == View.VISIBLE) {
                rlTop.setVisibility(View.VISIBLE);
            }

            // Replies that arrive while no request is outstanding stop here, after the header
            // refresh.
            if (!ctrSender) {
                // The table is emptied before parsing, so every row shown afterwards comes from
                // this reply or from TbPA.
                db.delete("TbConsultaGeral", null, null);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder;
                Document doc;
                Element base;
                String dsLocal = "", dsAux;
                int contanr1 = 0, contanr2 = 0, contanr3 = 0, contanr4 = 0;
                int nrQTRTotal = 0;
                int tamLocal = 0;

                SimpleDateFormat sdfData = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat sdfHoraDia = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                Date dtPesquisa = null;
                String dtAtual = "";

                try {
                    docBuilder = dbf.newDocumentBuilder();
                    doc = docBuilder.parse(new ByteArrayInputStream(xml.getBytes()));
                    // The first <c> element holds the whole PA list. The second and third, when
                    // present, replace cdPAs and nrPosPAs, and <dt> holds the server time as
                    // yyyy-MM-dd HH:mm:ss.
                    base = doc.getDocumentElement();

                    //Etapa 1.1- Extraindo resultado de todos os locais
                    dsLocal = (base.getElementsByTagName("c").getLength() > 0 && base.getElementsByTagName("c").item(0).getChildNodes().getLength() > 0) ? base.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue() : "";

                    if(base.getElementsByTagName("c").getLength() > 1) {
                        cdPAs = base.getElementsByTagName("c").item(1).getChildNodes().getLength() > 0 ? base.getElementsByTagName("c").item(1).getChildNodes().item(0).getNodeValue() : "";
                    }

                    if(base.getElementsByTagName("c").getLength() > 2) {
                        nrPosPAs = base.getElementsByTagName("c").item(2).getChildNodes().getLength() > 0 ? base.getElementsByTagName("c").item(2).getChildNodes().item(0).getNodeValue() : "";
                    }

                    if(base.getElementsByTagName("dt").getLength() > 0) {
                        dtAtual = base.getElementsByTagName("dt").item(0).getChildNodes().item(0).getNodeValue();

                        SimpleDateFormat formatterData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                        try {
                            // The server time becomes dtPesquisa, the reference that every time
                            // difference below is measured from. dtAtual is reformatted as
                            // dd/MM/yyyy HH:mm:ss so its hour can be read after the space.
                            dtPesquisa = formatterData.parse(dtAtual);
                            dtAtual = format.format(dtPesquisa);
                        } catch (Exception e) {
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Calendar c = Calendar.getInstance();
                c.setTime(dtPesquisa);
                // Tomorrow's date is used for times whose hour is earlier than the server's
                // current hour.
                c.add(Calendar.DATE, 1);  //+1 dia

                String dataAtual = sdfData.format(dtPesquisa);
                String dataAmanha = sdfData.format(c.getTime());

                int tamDtAtual = dtAtual.split(" ").length;
                String hora = "";
                if(tamDtAtual==2){
                    hora = dtAtual.split(" ")[1];
                }
                String[] arrHora = hora.split(":");

                int nrHoraAtual = Integer.parseInt(arrHora[0]);

                //Etapa 2- Quebrar Um Locais em Várias PAs
                String[] locais = dsLocal.split("_");
                // PA segments are separated by "_", and each segment's fields by "-": [0] name,
                // [1] unit block, [2] comma list of times, [3] pipe list of observations, [4]
                // "lat,lng" coordinates, [5] flags whose first entry is the hide flag. The
                // counters restart for every segment.
                tamLocal = locais.length;

                for (int nrParsePalocal = 0; nrParsePalocal < tamLocal; nrParsePalocal++) {
                    contanr1 = 0;
                    contanr2 = 0;
                    contanr3 = 0;
                    contanr4 = 0;
                    nrQTRTotal = 0;

                    String paAux = locais[nrParsePalocal];
                    //Etapa 3- Extraindo o horário e a unidade
                    dsAux = paAux;
                    String[] arrQTR = paAux.split("-");
                    String dsPA = arrQTR[0];

                    // Coluna dsUnidade
                    String dsUnidade = "";

                    if(arrQTR.length > 1) {
                        dsUnidade = arrQTR[1];
                    }

                    // Carregar unidades e os dados das unidades
                    String dsCdPessoa = "";
                    String dsQTR = "";
                    String dsOBS = "";
                    String dsCoord = "";
                    String dsOcultaUNFila = "";

                    String dsStatus = "";
                    String dsAnotado = "";
                    String dsTempoEspera = "";
                    String dsUnidCdUnidDesanotada = "0";
                    int nrQtdUnidades = 0;
                    int nrQtdUnidDesanotadas = 0;

                    if (dsUnidade.contains("|")) {
                        // A unit block containing "|" holds five aligned comma lists: unit names,
                        // person codes, wait seconds, status codes and anotado flags. The limit -1
                        // keeps empty trailing fields so each index exists. Without "|", the whole
                        // block is unit names only.
                        String[] tempUnidade = dsUnidade.split("\\|", -1);
                        if (tempUnidade.length > 0) {
                            dsUnidade = tempUnidade[0];
                            dsCdPessoa = tempUnidade[1];
                            dsTempoEspera = tempUnidade[2];
                            dsStatus = tempUnidade[3];
                            dsAnotado = tempUnidade[4];
                        }
                    }

                    // Coluna paTemUnidadeDesanotada
                    if(!dsUnidade.isEmpty()) {
                        // Any unit whose anotado flag is "0" counts as desanotada and sets the
                        // row's paTemUnidadeDesanotada flag to "1".
                        nrQtdUnidades = dsUnidade.split(",").length;

                        //verifica se a fila possui unidade desanotada
                        String[] arrAnotadoTemp = dsAnotado.split(",");

                        for (String s : arrAnotadoTemp){
                            if(s.equals("0")){
                                nrQtdUnidDesanotadas ++;
                                dsUnidCdUnidDesanotada = "1";
                            }
                        }
                    }

                    // Coluna dsTempoEspera
                    String[] arrTempoEspera2 = dsTempoEspera.split(",");
                    // The longest wait among the units, formatted with converterTempo(…, true),
                    // fills maxNrTempoEspera. Zero or no waits leaves it empty; "60,3725" gives
                    // "1h2m".
                    String dsMaxTempoEsperaFormatado = "";
                    int nrTempoEspera2 = 0;

                    for (String s : arrTempoEspera2){
                        if(!s.isEmpty()) {
                            int nrTempoEspera3 = Integer.parseInt(s);

                            if (nrTempoEspera3 > nrTempoEspera2) {
                                nrTempoEspera2 = nrTempoEspera3;
                            }
                        }
                    }

                    if(nrTempoEspera2>0) {
                        dsMaxTempoEsperaFormatado = converterTempo(nrTempoEspera2, true);
                    }

                    // Coluna dsQTR
                    if (arrQTR.length > 2) {
                        dsQTR = arrQTR[2];
                    }

                    String[] arrHorario = null;
                    if(!dsQTR.isEmpty()) {
                        arrHorario = dsQTR.split(",");
                    }

                    // Coluna dsOBS
                    String[] arrHorarioOBS = new String[0];
                    // Observations are paired with times by index. An empty observation field
                    // becomes one empty entry.
                    if (arrQTR.length > 3) {
                        dsOBS = arrQTR[3];
                        if(!dsOBS.isEmpty()) {
                            arrHorarioOBS = dsOBS.split("\\|");
                        }
                        else{
                            arrHorarioOBS = new String[]{""};
                        }
                    }

                    // Coluna dsCoord
                    String[] arrCoord = null;
                    if (arrQTR.length > 4) {
                        dsCoord = arrQTR[4];
                        // Every "+" in the coordinates field becomes "-" before Float.parseFloat
                        // reads it, so "+23.5,+46.6" yields -23.5 and -46.6.
                        dsCoord = dsCoord.replace("+","-");
                        arrCoord = dsCoord.split(",");
                    }

                    if (arrQTR.length > 5) {
                        String[] aux = arrQTR[5].split(",");
                        dsOcultaUNFila = aux[0]; //dsOcultaUNFila(0) - 0 = EXIBE, 1 = OCULTA
                    }
                    else {
                        dsOcultaUNFila = "0"; //EXIBE
                    }

                    float nrLatitude = 0;
                    float nrLongitude = 0;

                    if ((arrCoord != null) && (arrCoord.length == 2)) {
                        nrLatitude = Float.parseFloat(arrCoord[0]);
                        nrLongitude = Float.parseFloat(arrCoord[1]);
                    }

                    dsQTR = "";

                    if (arrHorario != null) {
                        for (int nrPaHorario = 0; nrPaHorario < arrHorario.length; nrPaHorario++) {
                            String horarioAux = arrHorario[nrPaHorario];
                            horarioAux = horarioAux.trim();

                            String obs = "";
                            if (arrHorarioOBS.length > nrPaHorario) {
                                obs = arrHorarioOBS[nrPaHorario];
                                obs = obs.trim();
                            }

                            // Only "HH:mm" entries are considered, and a time whose hour is
                            // earlier than the server's current hour counts as tomorrow. With
                            // server time 22:10, "01:30" is tomorrow, 3h20 ahead, while "22:05" is
                            // today and 5 minutes past.
                            if (horarioAux.length() == 5) {
                                String[] hora1 = horarioAux.split(":");

                                String dataComparacao = dataAtual;
                                int nrHoraComparacao = Integer.parseInt(hora1[0]);

                                if(nrHoraComparacao < nrHoraAtual) {
                                    dataComparacao = dataAmanha;
                                }

                                dataComparacao = dataComparacao + " " + horarioAux;

                                Date dtHorario;
                                try {
                                    dtHorario = sdfHoraDia.parse(dataComparacao);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    dtHorario = null;
                                }

                                // Compara o horário com a data recebida do servidor
                                Calendar dataBase = Calendar.getInstance();
                                Calendar dataDia1 = Calendar.getInstance();
                                dataBase.setTime(dtPesquisa);
                                dataDia1.setTime(dtHorario);

                                // Minutes and whole hours between the server time and the
                                // scheduled time; diferencaHoras is 0 only for gaps under one
                                // hour.
                                long diferenca = (dataDia1.getTimeInMillis() -  dataBase.getTimeInMillis());
                                long diferencaMin = diferenca / 60000;
                                long diferencaHoras = diferenca / 3600000;

                                boolean adicionaQTR = true;

                                // Past times are neither counted nor listed. A future time lands
                                // in the first bucket whose threshold it does not exceed within
                                // the hour, otherwise in the fourth. With 20/30/40: 15 minutes
                                // goes to ds1, 25 to ds2, 35 to ds3, and 45 or 70 to ds4.
                                if(diferenca<0) {
                                    adicionaQTR = false;
                                }
                                else {
                                    if (diferencaMin <= nr1 && diferencaHoras == 0) {
                                        contanr1 = contanr1 + 1;
                                    } else if (diferencaMin > nr1 && diferencaMin <= nr2 && diferencaHoras == 0) {
                                        contanr2 = contanr2 + 1;
                                    } else if (diferencaMin > nr2 && diferencaMin <= nr3 && diferencaHoras == 0) {
                                        contanr3 = contanr3 + 1;
                                    } else {
                                        contanr4 = contanr4 + 1;
                                    }
                                }

                                if (adicionaQTR) {
                                    // An observation of "-" means none. Kept times are joined with
                                    // "<br>", giving e.g. "08:15 - obs<br>09:00".
                                    if (obs.equals("-")) {
                                        obs = "";
                                    }

                                    String pipeline = (dsQTR.isEmpty()) ? "" : "<br>";
                                    dsQTR = dsQTR + pipeline + horarioAux+(obs.isEmpty() ? "" : " - "+obs);
                                }
                            }
                        }
                    }

                    String dsVslQtq1 = contanr1 > 0 ? String.valueOf(contanr1) : "";
                    String dsVslQtq2 = contanr2 > 0 ? String.valueOf(contanr2) : "";
                    String dsVslQtq3 = contanr3 > 0 ? String.valueOf(contanr3) : "";
                    String dsVslQtq4 = contanr4 > 0 ? String.valueOf(contanr4) : "";

                    // Verifica se existe dados para a latitude e longitude informada
                    vlDistancia = 1;

                    // Distance in kilometres from the device position, or 1 when either position
                    // is 0.
                    if (lat != 0 && lng != 0 && nrLatitude != 0 && nrLongitude != 0) {
                        float[] dist = new float[1];
                        Location.distanceBetween(lat, lng, nrLatitude, nrLongitude, dist);
                        vlDistancia = dist[0] / 1000;
                    }

                    dsPA = dsPA.replace(" ", "\u00A0");

                    // nrQTR counts every time in the segment, past ones included, while dsQTR
                    // lists only the future ones.
                    nrQTRTotal = arrHorario == null ? 0 : arrHorario.length;

                    // A segment becomes a row only when it has units or times. Its name, with
                    // non-breaking spaces, is both _id and dsPA.
                    if((nrQtdUnidades > 0) || (nrQTRTotal > 0)) {
                        ContentValues valoresFila = new ContentValues();

                        // dsCarros counts units whose anotado flag is not "0", blank when none;
                        // three units with flags "1,0,1" show 2.
                        int nrQtdUnidadesAnotadas = nrQtdUnidades - nrQtdUnidDesanotadas;

                        valoresFila.clear();
                        valoresFila.put("_id", dsPA);
                        valoresFila.put("dsPA", dsPA);
                        valoresFila.put("dsCarros",(nrQtdUnidadesAnotadas==0 ? "" : String.valueOf(nrQtdUnidadesAnotadas)));
                        valoresFila.put("dsUnidade", dsUnidade);
                        valoresFila.put("cdPessoa", dsCdPessoa);
                        valoresFila.put("nrTemposEspera", dsTempoEspera);
                        valoresFila.put("maxNrTempoEspera", dsMaxTempoEsperaFormatado);
                        valoresFila.put("nrQTR", nrQTRTotal);
                        valoresFila.put("dsQTR", dsQTR);
                        valoresFila.put("ds1", dsVslQtq1);
                        valoresFila.put("ds2", dsVslQtq2);
                        valoresFila.put("ds3", dsVslQtq3);
                        valoresFila.put("ds4", dsVslQtq4);
                        // nrOrdem starts as the segment's position in the reply; the UPDATEs after
                        // the loop overwrite it from TbPA.
                        valoresFila.put("nrOrdem", nrParsePalocal);
                        valoresFila.put("nrLat", nrLatitude);
                        valoresFila.put("nrLng", nrLongitude);
                        valoresFila.put("dsAux", dsAux);
                        valoresFila.put("nrDistancia", vlDistancia);
                        valoresFila.put("stOcultaUNVisuFila",dsOcultaUNFila);
                        valoresFila.put("cdStatus",dsStatus);
                        valoresFila.put("stAnotadoEmPA",dsAnotado);
                        valoresFila.put("paTemUnidadeDesanotada",dsUnidCdUnidDesanotada);
                        db.insert("TbConsultaGeral", null, valoresFila);
                        valoresFila.clear();
                    }

                    // After the last segment, PAs from TbPA for this branch are merged according
                    // to the stored filter: "T" takes every PA, "S" only the selected codes, "P"
                    // none. "S" with an empty selection behaves as "P".
                    if ((nrParsePalocal == (tamLocal - 1))) {
                        String tpTab = prefsHelperDB.getPreference(cdFilial, "cgTpPAFiltro", "T");//P = por Veículo ou Agendamento, S = Selecionadas, T = Todas
                        String strPA = prefsHelperDB.getPreference(cdFilial, "cgDsPAs", "");

                        if(tpTab.equals("S") && strPA.isEmpty()){
                            tpTab = "P";
                        }

                        if (!tpTab.equals("P")) {
                            List<String> argsPA = new ArrayList<>();
                            String sqlPA = "SELECT a.dsCodigo,a.nrOrdem,b.dsPA,a.nrLat,a.nrLng,a.cdPA FROM TbPA a ";
                            sqlPA += " Left JOIN TbConsultaGeral b ON a.dsCodigo=b.dsPA WHERE a.cdFilial=? ";
                            argsPA.add(cdFilial);

                            // Selection mode also keeps rows with dsAux '2' or '3', and first
                            // deletes reply rows outside the selection. For selection "A1,B2", the
                            // query adds " AND ( a.dsCodigo = ? or a.dsCodigo = ? or dsAux= '2' or
                            // dsAux= '3')". The delete uses "dsPA <> ? and dsPA <> ? and dsAux <>
                            // '2' and dsAux <> '3'", with the codes bound in both.
                            if (tpTab.equals("S")) {

                                sqlPA = sqlPA + " AND (";
                                StringBuilder  strPASql = new StringBuilder();
                                StringBuilder  strPADel = new StringBuilder();
                                List<String> argsDel = new ArrayList<>();

                                String[] arrPa = strPA.split(",");

                                for (String s : arrPa) {
                                    String dsPATemp = s;
                                    strPASql.append(!strPASql.toString().isEmpty() ? " or " : "")
                                            .append(" a.dsCodigo = ?");
                                    argsPA.add(dsPATemp);

                                    strPADel.append(!strPADel.toString().isEmpty() ? " and " : "")
                                            .append(" dsPA <> ?");
                                    argsDel.add(dsPATemp);
                                }

                                strPASql.append((!strPASql.toString().isEmpty() ? " or " : "")).append(" dsAux= '2' or dsAux= '3'");
                                strPADel.append((!strPADel.toString().isEmpty() ? " and " : "")).append(" dsAux <> '2'  and dsAux <> '3'");

                                sqlPA = sqlPA + strPASql + ")";

                                db.delete("TbConsultaGeral", strPADel.toString(), argsDel.toArray(new String[0]));
                            }

                            Cursor myCursor = db.rawQuery(sqlPA, argsPA.toArray(new String[0]));
                            myCursor.moveToFirst();

                            String dsCodigo;
                            String nrOrdem;
                            String dsPAConsulta;
                            float nrLatitudePA;
                            float nrLongitudePA;
                            String cdPA;

                            while (myCursor.isAfterLast() == false) {
                                dsCodigo = myCursor.getString(0);
                                nrOrdem = myCursor.getString(1);
                                dsPAConsulta = myCursor.getString(2);
                                nrLatitudePA = myCursor.getFloat(3);
                                nrLongitudePA = myCursor.getFloat(4);
                                cdPA = myCursor.getString(5);

                                vlDistancia = 1;
                                if (lat != 0 && lng != 0 && nrLatitudePA != 0 && nrLongitudePA != 0) {
                                    float[] dist = new float[1];
                                    Location.distanceBetween(lat, lng, nrLatitudePA, nrLongitudePA, dist);
                                    vlDistancia = dist[0] / 1000;
                                }

                                // A null joined name means the reply had no row for this PA, so an
                                // empty placeholder row is inserted with TbPA's order, coordinates
                                // and cdPA. Otherwise only nrOrdem is updated from TbPA.
                                if(dsPAConsulta==null){
                                    String arrCdPasStr = dsCodigo.replace(" ","\u00A0");

                                    values = new ContentValues();
                                    values.put("_id", arrCdPasStr);
                                    values.put("dsPA", arrCdPasStr);
                                    values.put("dsCarros","");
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
                                    values.put("dsAux", arrCdPasStr);
                                    values.put("nrLat", nrLatitudePA);
                                    values.put("nrLng", nrLongitudePA);
                                    values.put("cdPA", cdPA);
                                    values.put("nrDistancia", vlDistancia);
                                    values.put("stOcultaUNVisuFila","0");
                                    values.put("cdStatus","");
                                    values.put("stAnotadoEmPA","");
                                    values.put("paTemUnidadeDesanotada","");
                                    db.insert("TbConsultaGeral", null, values);
                                    values.clear();
                                }
                                else{
                                    ContentValues valoresUpdate = new ContentValues();
                                    valoresUpdate.clear();
                                    valoresUpdate.put("nrOrdem", nrOrdem);
                                    db.update("TbConsultaGeral", valoresUpdate, "dsPA = ?", new String[]{dsCodigo});
                                    valoresUpdate.clear();
                                }

                                myCursor.moveToNext();
                            }

                            myCursor.close();
                        }
                    }
                }

                // cdPA and nrOrdem are taken from this branch's TbPA by trimmed name, for every row.
                // A row whose name matches no TbPA code gets NULL in both.
                db.execSQL("UPDATE TbConsultaGeral SET cdPA = (SELECT cdPA FROM TbPA WHERE dsCodigo = ltrim(rtrim(TbConsultaGeral.dsPA)) AND cdFilial = ?);", new Object[]{cdFilial});
                db.execSQL("UPDATE TbConsultaGeral SET nrOrdem = (SELECT nrOrdem FROM TbPA WHERE dsCodigo = ltrim(rtrim(TbConsultaGeral.dsPA)) AND cdFilial = ?);", new Object[]{cdFilial});

                // Moves the user's own unit into the position the server assigns, in each PA
                // listed in cdPAs, keeping all five comma lists aligned.
                if (!cdPAs.isEmpty()) {

                    // Funções utilitárias
                    Function<String, List<String>> split = text ->
                            text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(",")));

                    // split turns an empty string into an empty list rather than a one-item list,
                    // so padding and counting start from the real length.
                    Function<List<String>, String> join = list -> TextUtils.join(",", list);

                    // Arrays de entrada
                    String[] arrCdPaParametro = cdPAs.split(",");
                    // nrPosPAs holds 1-based positions aligned by index with cdPAs.
                    String[] arraNrPosicaoParametro = nrPosPAs.split(",");

                    String[] columns = {"cdPA", "dsUnidade", "cdPessoa", "nrTemposEspera", "stAnotadoEmPA", "cdStatus"};

                    String[] placeholdersCdPa = new String[arrCdPaParametro.length];
                    Arrays.fill(placeholdersCdPa, "?");

                    // One bound ? per code in cdPAs.
                    try (Cursor cursor = db.query("TbConsultaGeral", columns, "cdPA IN (" + TextUtils.join(",", placeholdersCdPa) + ")", arrCdPaParametro, null, null, null)) {
                        // All updates run in one transaction. endTransaction in finally commits
                        // only if setTransactionSuccessful was reached; otherwise it rolls back.
                        db.beginTransaction();
                        while (cursor.moveToNext()) {
                            String cdPaDoBanco = cursor.getString(0);

                            List<String> arrUnidades = split.apply(cursor.getString(1));
                            List<String> arrCdPessoas = split.apply(cursor.getString(2));
                            List<String> arrTempos = split.apply(cursor.getString(3));
                            List<String> arrAnotados = split.apply(cursor.getString(4));
                            List<String> arrCdStatus = split.apply(cursor.getString(5));

                            // Garante arrays do mesmo tamanho
                            int len = Math.max(arrUnidades.size(), Math.max(arrCdPessoas.size(),
                                    Math.max(arrTempos.size(), Math.max(arrAnotados.size(), arrCdStatus.size()))));
                            while (arrUnidades.size() < len) arrUnidades.add("");
                            while (arrCdPessoas.size() < len) arrCdPessoas.add("");
                            while (arrTempos.size() < len) arrTempos.add("");
                            while (arrAnotados.size() < len) arrAnotados.add("");
                            while (arrCdStatus.size() < len) arrCdStatus.add("");

                            // Descobrir a posição desejada (primeira ocorrência)
                            int posicaoNoParametro = -1;
                            // The five lists were padded with "" to the length of the longest, so
                            // index i refers to the same unit in each. The target index comes from
                            // the first cdPAs entry equal to this row's code, minus one; rows
                            // without a match are skipped.
                            for (int i = 0; i < arrCdPaParametro.length; i++) {
                                if (arrCdPaParametro[i].equals(cdPaDoBanco)) {
                                    posicaoNoParametro = Integer.parseInt(arraNrPosicaoParametro[i]) - 1;
                                    break;
                                }
                            }
                            if (posicaoNoParametro == -1) continue; // ignora se não tem posição

                            // Valores originais a serem movidos
                            String cdPessoaMovido = "";
                            String tempoMovido = "";
                            String anotadoMovido = "";
                            String cdStatusMovido = "";

                            // Localizar se existe unidade com a sigla do usuário
                            int indexSigla = -1;
                            // The user's unit is the first name starting with dsSiglaUsuario. If
                            // none exists, empty values are inserted at the target position.
                            for (int i = 0; i < arrUnidades.size(); i++) {
                                String atual = arrUnidades.get(i);
                                if (atual != null && atual.startsWith(dsSiglaUsuario)) {
                                    indexSigla = i;
                                    break;
                                }
                            }

                            if (indexSigla != -1) {
                                // Extrair todos os valores alinhados
                                cdPessoaMovido = arrCdPessoas.get(indexSigla);
                                tempoMovido = arrTempos.get(indexSigla);
                                anotadoMovido = arrAnotados.get(indexSigla);
                                cdStatusMovido = arrCdStatus.get(indexSigla);

                                // Remove a unidade da posição atual
                                arrUnidades.remove(indexSigla);
                                arrCdPessoas.remove(indexSigla);
                                arrTempos.remove(indexSigla);
                                arrAnotados.remove(indexSigla);
                                arrCdStatus.remove(indexSigla);

                                // Se estava antes da posição desejada, reduz o índice
                                if (indexSigla < posicaoNoParametro) {
                                    // Removing an entry before the target shifts the target left
                                    // by one. With units A,B,ME1,C, prefix "ME" and position 4
                                    // (index 3), ME1 at index 2 is removed and the target becomes
                                    // 2, giving A,B,ME,C.
                                    posicaoNoParametro--;
                                }
                            }

                            // Expande listas se necessário
                            while (posicaoNoParametro > arrUnidades.size()) {
                                // A target beyond the list end is reached by padding with "???"
                                // units whose person, wait and anotado values are "0". Position 6
                                // in a three-unit list adds two fillers and inserts at index 5.
                                arrUnidades.add("???");
                                arrCdPessoas.add("0");
                                arrTempos.add("0");
                                arrAnotados.add("0");
                                arrCdStatus.add("");
                            }

                            // Inserir a unidade na posição correta
                            arrUnidades.add(posicaoNoParametro, dsSiglaUsuario);
                            // The prefix itself, not the original unit name, goes into the unit
                            // list, together with the moved person, wait, anotado and status
                            // values.
                            arrCdPessoas.add(posicaoNoParametro, cdPessoaMovido);
                            arrTempos.add(posicaoNoParametro, tempoMovido);
                            arrAnotados.add(posicaoNoParametro, anotadoMovido);
                            arrCdStatus.add(posicaoNoParametro, cdStatusMovido);

                            // contagem de anotados
                            int contAnotado = 0;
                            // dsCarros is recomputed as the number of anotado flags equal to "1"
                            // in the rearranged list.
                            for (String str : arrAnotados) {
                                if (str.equals("1")) {
                                    contAnotado++;
                                }
                            }

                            // Atualiza no banco
                            ContentValues valoresPA = new ContentValues();
                            valoresPA.put("dsUnidade", join.apply(arrUnidades));
                            valoresPA.put("cdPessoa", join.apply(arrCdPessoas));
                            valoresPA.put("nrTemposEspera", join.apply(arrTempos));
                            valoresPA.put("dsCarros", contAnotado);
                            valoresPA.put("stAnotadoEmPA", join.apply(arrAnotados));
                            valoresPA.put("cdStatus", join.apply(arrCdStatus));

                            db.update("TbConsultaGeral", valoresPA, "cdPA = ?", new String[]{cdPaDoBanco});
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                }

                // Rows with blank names are removed unless dsAux is '2' or '3'.
                String filter = " dsAux <> '2' and dsAux <> '3' and ltrim(dsPA) = ''";
                db.delete("TbConsultaGeral", filter, null);

                // Re-queries into a new cursor and recomputes the highlight indexes before the
                // list is refreshed.
                ExecutaOrdem();

                // Only the first rebuilt reply creates the adapter on the main thread, notifies
                // the unit panel in unit mode and starts the countdown. Every rebuilt reply then
                // goes through refreshLista(true), whose second iniTimer call leaves an already
                // running countdown alone.
                if (!ctrN) {
                    Activity activity = ConsultaGeralFragment.this.requireActivity();
                    activity.runOnUiThread(() -> {
                        mHandler.post(doDefineAdapter);

                        ctrN = true;

                        String tpModelo = prefsHelperDB.getPreference(cdFilial,"cgTpModelo","2");

                        if(tpModelo.equals("1")){
                            Intent aux = new Intent("br.com.midemex.CONSULTA_GERAL_PAXUNIDADE");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(aux);
                        }

                        iniTimer();
                    });
                }

                refreshLista(true);
            }
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Ends the waiting state: it marks no request outstanding, stops and resets the reply timeout,
     * starts the countdown if it is not running, and re-enables the status button.
     */
    private void iniTimer(){
        ctrSender = true;
        disableTimerOut();
        nrCtrOut = 0;
        enableTimer();
        btnChamadoAtualizacao.setEnabled(true);
    }

    /**
     * Creates the list adapter on the current cursor, skipped once the fragment has no context.
     * The from and to arrays are parallel: ten columns to ten views.
     */
    private final Runnable doDefineAdapter = new Runnable() {
        public void run() {
            if(getContext()==null){
                return;
            }

            String[] from = {"dsPA","dsCarros","maxNrTempoEspera","qtdQRV","qtdPROG","ds1","ds2","ds3","ds4","cdPA"};

            simpleCursorAdapter = new SimpleCursorAdapter(getContext(), R.layout.act_consultageral_item4, resultConsultaGeral, from,
            new int[]{R.id.textNumber, R.id.textCars, R.id.tvEspera, R.id.textQRV, R.id.textPROG, R.id.itemColumn01, R.id.itemColumn02, R.id.itemColumn03,R.id.itemColumn04, R.id.cdPA});

            SimpleCursorAdapter.ViewBinder binder = (v, c, collumIndex) -> coordenaColunasTabela(v, c, collumIndex);

            simpleCursorAdapter.setViewBinder(binder);

            list.setAdapter(simpleCursorAdapter);

            PosicionaPA();
        }
    };

    /**
     * Binds one cell of a list row; true means handled here, false leaves SimpleCursorAdapter's
     * default binding, which applies to dsPA and cdPA. Wait, QRV, PROG and bucket cells show only
     * when enabled; otherwise they are hidden with empty text. The dsCarros cell is always shown,
     * on a #333333 background when the PA has a desanotada unit and on black otherwise.
     */
    private boolean coordenaColunasTabela(View v, Cursor c, int collumIndex){
        String strCorrigida = "";
        boolean stTemDado = false;
        int viewState = View.GONE;

        int indexTempoEspera = c.getColumnIndex("maxNrTempoEspera");
        int indexQtdQrv = c.getColumnIndex("qtdQRV");
        int indexStProgramada = c.getColumnIndex("qtdPROG");
        int indexDsCarros = c.getColumnIndex("dsCarros");

        if (collumIndex == indexTempoEspera) {
            if(prefDespPDAVisuQTREsp.equals("1")){
                viewState = View.VISIBLE;
                strCorrigida = c.getString(collumIndex);
            }
            stTemDado = true;
        }
        else if (collumIndex == indexQtdQrv) {
            if(stMostraQtdQrv) {
                viewState = View.VISIBLE;
                strCorrigida = c.getString(collumIndex);
            }
            stTemDado = true;
        }
        else if (collumIndex == indexStProgramada) {
            if(stMostraQtdProg) {
                viewState = View.VISIBLE;
                strCorrigida = c.getString(collumIndex);
            }
            stTemDado = true;
        }
        else if (collumIndex == c.getColumnIndex("ds1")) {
            if(listColunasExibidas.contains("1")) {
                viewState = View.VISIBLE;
                strCorrigida = c.getString(collumIndex);
            }
            stTemDado = true;
        }
        else if (collumIndex == c.getColumnIndex("ds2")) {
            if(listColunasExibidas.contains("2")) {
                viewState = View.VISIBLE;
                strCorrigida = c.getString(collumIndex);
            }
            stTemDado = true;
        }
        else if (collumIndex == c.getColumnIndex("ds3")) {
            if(listColunasExibidas.contains("3")) {
                viewState = View.VISIBLE;
                strCorrigida = c.getString(collumIndex);
            }
            stTemDado = true;
        }
        else if (collumIndex == c.getColumnIndex("ds4")) {
            if(listColunasExibidas.contains("4")) {
                viewState = View.VISIBLE;
                strCorrigida = c.getString(collumIndex);
            }
            stTemDado = true;
        }
        else if (collumIndex == indexDsCarros){
            int paTemUnidadeDesanotada = c.getColumnIndex("paTemUnidadeDesanotada");
            String paTemUnidadeDesanotadText = c.getString(paTemUnidadeDesanotada);

            if(paTemUnidadeDesanotadText!=null && paTemUnidadeDesanotadText.equals("1"))
                v.setBackgroundColor(Color.parseColor("#333333"));
            else
                v.setBackgroundColor(Color.BLACK);

            strCorrigida = c.getString(collumIndex);
            viewState = View.VISIBLE;
            stTemDado = true;
        }
        else {
            stTemDado = false;
        }

        if (stTemDado) {
            v.setVisibility(viewState);
            ((TextView) v).setText(strCorrigida);
            return true;
        }

        return false;
    }

    /**
     * Re-runs the current cursor's query, redraws the list, notifies the unit panel in unit mode
     * and re-scrolls. It does nothing before the first adapter exists.
     */
    private final Runnable reqRefresh = new Runnable() {
        @Override
        public void run() {
            if(simpleCursorAdapter==null){
                return;
            }

            simpleCursorAdapter.getCursor().requery();
            simpleCursorAdapter.notifyDataSetChanged();
            String tpModelo = prefsHelperDB.getPreference(cdFilial,"cgTpModelo","2");

            if(tpModelo.equals("1")){
                Intent aux = new Intent("br.com.midemex.CONSULTA_GERAL_PAXUNIDADE");
                LocalBroadcastManager.getInstance(context).sendBroadcast(aux);
            }

            PosicionaPA();
        }
    };

    /**
     * Each step is in its own try, so one failure does not skip the others.
     */
    private void unbindFromService() {
        try{
            LocalBroadcastManager.getInstance(context).unregisterReceiver(csr);}catch (Exception e) {
        }

        try{
            LocalBroadcastManager.getInstance(context).unregisterReceiver(consultaGeral);}catch (Exception e) {
        }

        try{
            requireActivity().unbindService(callConnectService);}catch (Exception e) {
        }
    }

    /**
     * Formats seconds as days, hours, minutes and seconds, dropping zero parts, and once days
     * appear, everything below hours. With exibeSegundos, seconds show only when there are no
     * minutes or the text is otherwise empty; without it, only when there are no hours. So 3725
     * gives "1h2m" either way, and 65 gives "1m" with the option and "1m5s" without. 0 gives "0s"
     * with and "" without, and 90061 gives "1d1h".
     */
    public String converterTempo(int tempo, boolean exibeSegundos){
        int dias = tempo / 86400;
        int restanteDias = tempo % 86400;
        int horas = restanteDias / 3600;

        int minutos = (restanteDias % 3600) / 60;

        int segundos = tempo % 60;

        String textoTempo = "";

        if (dias > 0) {
            textoTempo += dias + "d";
        }

        if (horas > 0) {
            textoTempo += horas + "h";
        }

        if(exibeSegundos){
            if(!textoTempo.contains("d")) {
                if (minutos > 0) {
                    textoTempo += minutos + "m";
                }

                if ((!textoTempo.contains("m") && segundos > 0) || textoTempo.equals("")) {
                    textoTempo += segundos + "s";
                }
            }
        }
        else {
            if(!textoTempo.contains("d")) {

                if (minutos > 0) {
                    textoTempo += minutos + "m";
                }

                if (!textoTempo.contains("h") && segundos > 0) {
                    textoTempo += segundos + "s";
                }
            }
        }

        return textoTempo;
    }

    /**
     * Manual refresh acts only after more than 5 countdown ticks; it stops the countdown, resets
     * it and requests at once.
     */
    public void atualizar() {
        if (nrCtrReq > 5) {
            disableTimer();
            nrCtrReq = 0;
            mHandler.post(reqChamado);
        }
    }

    /**
     * Copies positive QRV and PROG counts from TbPA into the TbConsultaGeral rows with the same
     * name, storing counts over 9 as "+9". It must run after trataXML, which recreates those rows.
     */
    void updateQrvPas(){
        String sql = "SELECT DISTINCT a._id, b.qtdQRV, b.qtdPROG " +
                "FROM TbConsultaGeral a " +
                "JOIN TbPA b on b.cdFilial=? " +
                "AND a.dsPA=b.dsCodigo AND (b.qtdQRV > 0 OR b.qtdPROG > 0) " +
                "WHERE a.dsAux= '2' or a.dsAux= '3' or ltrim(a.dsPA) <> ''";

        Cursor resultadoPA = db.rawQuery(sql, new String[]{cdFilial});
        resultadoPA.moveToFirst();

        String id = "";
        String qtdQrv = "";
        String qtdProg = "";
        String ultimoId = "";

        while(!resultadoPA.isAfterLast()) {
            id = resultadoPA.getString(0);
            qtdQrv = resultadoPA.getString(1);
            qtdProg = resultadoPA.getString(2);

            if(ultimoId.equals("")) {
                ultimoId = id;
            }

            if (qtdQrv != null && !qtdQrv.equals("") && Integer.parseInt(qtdQrv) > 9) {
                qtdQrv = "+9";
            }

            if (qtdProg != null && !qtdProg.equals("") && Integer.parseInt(qtdProg) > 9) {
                qtdProg = "+9";
            }

            ContentValues valores = new ContentValues();
            valores.put("qtdQRV", qtdQrv);
            valores.put("qtdPROG", qtdProg);
            db.update("TbConsultaGeral", valores, "_id=?", new String[]{id});
            resultadoPA.moveToNext();
        }

        resultadoPA.close();
        Log.d("coluna_qrv", "Atualizei os dados da tabela de consulta geral com o qtdQRV");
    }

    /**
     * Posts reqRefresh and, when asked, restarts the countdown from the main thread;
     * requireActivity throws once the fragment is detached.
     */
    public void refreshLista(boolean isIniciaTimer) {
        ConsultaGeralFragment.this.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHandler.post(reqRefresh);

                if(isIniciaTimer){
                    iniTimer();
                }
            }
        });

    }

    /**
     * Rebuilds the counts in this order: clear both tables, count open calls per PA, then write
     * the counts to TbPA.
     */
    public void atualizarQtdQrvPorPA() {
        removerQtdQrvTbPA();
        removerQtdQrvTbConsultaGeral();
        montarMapaDePAsComQrv();
        updateTbPAComDadosQrv();
    }

    /**
     * Counts TbChamadoEmAberto rows per cdPAOrigem: stProgramada "0" goes into mapPasComQrv and
     * "1" into mapPasComProg. Rows (12,"0"), (12,"0") and (40,"1") give QRV {12=2} and PROG
     * {40=1}.
     */
    void montarMapaDePAsComQrv() {
        mapPasComQrv.clear();
        mapPasComProg.clear();

        Cursor cursor = db.rawQuery("SELECT cdPAOrigem,stProgramada FROM TbChamadoEmAberto WHERE stProgramada=\"1\" OR stProgramada=\"0\" ", null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            int qtd;
            String cdPa = cursor.getString(0);
            String stProgramada = cursor.getString(1);

            if (stProgramada.equals("0")) {
                qtd = 0;

                if(mapPasComQrv.containsKey(cdPa)) {
                    qtd = mapPasComQrv.get(cdPa);
                }

                mapPasComQrv.put(cdPa, qtd + 1);
            }
            else {
                qtd = 0;

                if(mapPasComProg.containsKey(cdPa)) {
                    qtd = mapPasComProg.get(cdPa);
                }

                mapPasComProg.put(cdPa, qtd + 1);
            }

            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Writes each count to this branch's TbPA row with that cdPA. Codes with no such row change
     * nothing and are left out of the log.
     */
    void updateTbPAComDadosQrv() {
        String pas = "";

        // atualiza com a quantidade de QRV
        for (Map.Entry pair : mapPasComQrv.entrySet()) {
            ContentValues valores = new ContentValues();
            valores.put("qtdQRV", (int) pair.getValue());

            int rowsAffected = db.update("TbPA", valores, "cdPA=? AND cdFilial=?", new String[]{(String) pair.getKey(), cdFilial});
            if (rowsAffected > 0) {
                pas += pair.getKey() + ", ";
            }
        }

        // atualiza com a quantidade de Programadas
        for (Map.Entry pair : mapPasComProg.entrySet()) {
            ContentValues valores = new ContentValues();
            valores.put("qtdPROG", (int) pair.getValue());

            int rowsAffected = db.update("TbPA", valores, "cdPA=? AND cdFilial=?", new String[]{(String) pair.getKey(), cdFilial});
            if (rowsAffected > 0) {
                pas += pair.getKey() + ", ";
            }
        }

        Log.d("coluna_prog_qrv", "Atualizei a TbPA com o qtdPROG. PAS atualizados: " + pas);
    }

    /**
     * Sets QRV and PROG to "" rather than 0 on each TbPA row of this branch that has a positive
     * count, so those cells show nothing.
     */
    public void removerQtdQrvTbPA() {
        Log.d("coluna_qrv", "Zerei os qtdQRV e qtdPROG da TbPA");

        String sql = "SELECT DISTINCT cdPA FROM TbPA WHERE (qtdQRV > 0 OR qtdPROG > 0) AND cdFilial=?";
        Cursor resultadoPA = db.rawQuery(sql, new String[]{cdFilial});
        resultadoPA.moveToFirst();

        while(!resultadoPA.isAfterLast()) {
            String cdPa = resultadoPA.getString(0);
            ContentValues valores = new ContentValues();
            valores.put("qtdQRV", "");
            valores.put("qtdPROG", "");

            db.update("TbPA", valores, "cdPA=? AND cdFilial=?", new String[]{cdPa, cdFilial});
            resultadoPA.moveToNext();
        }

        resultadoPA.close();
    }

    /**
     * Sets QRV and PROG to "" on each TbConsultaGeral row with a positive count, whatever its
     * branch.
     */
    public void removerQtdQrvTbConsultaGeral() {
        Log.d("coluna_qrv", "Zerei os qtdQRV da TbConsultaGeral");

        String sql = "SELECT DISTINCT _id FROM TbConsultaGeral WHERE qtdQRV > 0 OR qtdPROG > 0";
        Cursor resultadoPA = db.rawQuery(sql, null);
        resultadoPA.moveToFirst();

        while(!resultadoPA.isAfterLast()) {
            String id = resultadoPA.getString(0);
            ContentValues valores = new ContentValues();
            valores.put("qtdQRV", "");
            valores.put("qtdPROG", "");
            db.update("TbConsultaGeral", valores, "_id=?", new String[]{id});
            resultadoPA.moveToNext();
        }

        resultadoPA.close();
    }

    /**
     * Offers the detail view first, then QRV and PROG lists when the row's cdPA has a positive
     * count in the maps. With only the detail option, the dialog is skipped. itemsId parallels the
     * labels, so a tap maps back to its action.
     */
    void mostrarOpcoesPA(final int nrIndice) {
        resultConsultaGeral.moveToPosition(nrIndice);

        final ArrayList<String> itemsList = new ArrayList<>();
        final ArrayList<String> itemsIdList = new ArrayList<>();

        itemsList.add("Ver PA Detalhado");
        itemsIdList.add("det");

        String cdPA = "";

        final int indicePDColumn = resultConsultaGeral.getColumnIndex("cdPA");
        if (indicePDColumn > -1){
            cdPA = resultConsultaGeral.getString(indicePDColumn);

            if(mapPasComQrv.containsKey(cdPA) && mapPasComQrv.get(cdPA)>0 && mapPasComQrv.get(cdPA)>0) {
                String textoAccao = getString(R.string.textVerQrvsDestePA);
                itemsList.add(textoAccao);
                itemsIdList.add("qrv");
            }

            if(mapPasComProg.containsKey(cdPA) && mapPasComProg.get(cdPA)>0 && mapPasComProg.get(cdPA)>0) {
                String textoAccao = getString(R.string.verProgsDestePa);
                itemsList.add(textoAccao);
                itemsIdList.add("prog");
            }
        }

        if (itemsList.size() == 1) { // Abre normalmente
            MostraPADet(nrIndice);
            return;
        }

        // Criando as opções
        CharSequence[] items = itemsList.toArray(new CharSequence[itemsList.size()]);
        final CharSequence[] itemsId = itemsIdList.toArray(new CharSequence[itemsIdList.size()]);

        final String finalCdPA = cdPA;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) { // ver pa detalhado
                    MostraPADet(nrIndice);
                }else if (itemsId[which].equals("qrv")) { // Ver qrvs
                    abrirDialogChamadoEmAberto("PD", finalCdPA);
                } else if (itemsId[which].equals("prog")) {
                    abrirDialogChamadoEmAberto("PROG", finalCdPA);
                }

                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the open-calls dialog full screen, passing the type ("PD" for QRV, "PROG" for
     * programmed) and the PA code as Intent extras. The widened attributes are applied after
     * show().
     */
    void abrirDialogChamadoEmAberto(String tpChamado, String cdPa) {
        Intent intent = new Intent();
        intent.putExtra("tpChamado", tpChamado);
        intent.putExtra("paSelecionado", cdPa);

        ChamadoEmAberto dialog = new ChamadoEmAberto(context, intent);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        window.setAttributes(wlp);
    }

    /**
     * Linear search that returns the first status with this code, or null when none matches.
     */
    StatusUnidade getInfoStatus(int cdStatus) {
        for (StatusUnidade statusUnidade : listaStatusFilial) {
            if (statusUnidade.getCdStatus() == cdStatus) {
                return statusUnidade;
            }
        }

        return null;
    }

    /**
     * Does nothing while the legend is already showing. The legend reuses a RecyclerView layout
     * with its toolbar hidden and is filled with listaStatusFilial after the dialog is shown; taps
     * on its items do nothing.
     */
    void abrirLegendaStatus(){
        if (alertLegendaStatus != null && alertLegendaStatus.isShowing()) {
            return;
        }

        @SuppressLint("InflateParams")
        View view = getLayoutInflater().inflate(R.layout.act_recycle_view, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.textLegendaStatusUnidade);
            builder.setView(view);
            builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        alertLegendaStatus = builder.create();
        alertLegendaStatus.show();

        StatusUnidadeAdapter adapter = new StatusUnidadeAdapter(new StatusUnidadeAdapter.OnItemListener() {
            @Override
            public void onItemClick(StatusUnidade statusUnidade) {
            }
        });

        adapter.add(listaStatusFilial);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
            toolbar.setVisibility(View.GONE);

        RecyclerView recyclerView = view.findViewById(R.id.recycle_view_main);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
    }

}
