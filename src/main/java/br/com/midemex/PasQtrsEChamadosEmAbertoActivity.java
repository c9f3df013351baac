/*
 * Shows, for the current filial, a queue tab plus optional QRV and PROG call tabs under a coloured
 * status header, fed by local broadcasts and a bound connection service. loadChamados turns each
 * call list from the server into rows of TbChamadoEmAberto using the nrCtr flag (0 stale, 1
 * superseded, 2 current). It asks a web service for missing distances. refreshChamados then
 * deletes every row not at 2. The distance reply comes back through handleResponse and
 * updateDistances, which write kilometres by nrOrdem and reload the tabs. processIntent handles
 * navigation requests and PA updates, and chooseNavigation routes them to Google or Waze
 * navigation.
 */
package br.com.midemex;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.GpsStatus;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.MideMexUtils;
import br.com.midemex.util.TimedValue;
import br.com.midemex.util.TimedValueCache;
import br.com.midemex.util.XmlUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.DecimalFormat;
import java.util.Timer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.calls.OpenCallsFragment;
import app.calls.QueueFragment;
import app.calls.UiUpdateRunnable;
import br.com.midemex.util.LayoutUtil;
import app.task.DispatchTask;
import strings.StringUtils2;

/**
 * Activity that owns the shared database handles, preference readers, fragments, receivers, timers
 * and wake lock for the call screen. Most fields are public, and every helper object it creates
 * (receivers, runnables, timer tasks, listeners) is given this activity.
 */
public class PasQtrsEChamadosEmAbertoActivity extends AppCompatActivity {

    private static final String TAG = "PasQtrsEChamAberto";
    /**
     * Base address of the web service; loadChamados derives the distance endpoint from it by
     * lowercasing it and swapping ws.asmx for wsrepositorio.asmx.
     */
    private static final String BASE_URL = "https://pda.example/WsService/ws.asmx";
    /**
     * Mode codes passed to showMessageDialog and startNavigation: 1 builds a Google navigation
     * URI, 2 a Waze URI.
     */
    private static final int GOOGLE_MAPS_FREE = 1;
    private static final int WAZE_FREE = 2;
    /**
     * Fragment tags; showFragment uses them both to find an already added fragment and to skip
     * switching to the tab already shown.
     */
    private static final String FRAGMENT_PAS_QTRS_TAG = "fragmentPasQtrs";
    private static final String FRAGMENT_ABERTOS_TAG = "fragmentChamadosAbertos";
    private static final String FRAGMENT_PROGRAMADOS_TAG = "fragmentProgramadas";

    public boolean active = true;

    // Componentes da Tela
    public BottomNavigationView bottomNav;
    public ImageView gpsStatus;
    public ImageView bluetoothStatus;
    public Dialog dialog;

    // Variaveis para controle da Bluetooth
    public TransitionDrawable transitionDrawable;
    /**
     * Read by updateHeader to choose between the connected and plain Bluetooth icons.
     */
    public boolean bluetoothConnected = false;

    // Variaveis para manipulacao de Chamados/Filiais
    public String filialCode = "";
    public String filialSigla = "";
    public String jabberId = "";
    /**
     * One of "1", "2" or "3" from prefDespPDAVisuQTRTP: "2" or "3" enables the QRV tab and its
     * list, only "3" also enables PROG, and the default "1" leaves only the queue.
     */
    public String visuTipo = "";
    public MideMexUtils filialManager;
    public boolean showQrvCount = false;
    public boolean showProgCount = false;

    // Variaveis Globais para fácil acesso a banco de dados e preferências
    public SQLiteDatabase database;
    public SharedPreferences sharedPrefs;
    public SharedPreferencesHelper prefsHelper;

    // Variaveis Locais
    public final Handler uiHandler = new Handler();
    public final Handler secondHandler = new Handler();

    @Override
    public final void onBackPressed() {
        // Reports result code 532 to the calling activity before closing.
        setResult(532);
        this.finish();
    }

    // Handler para atualizar cabecalho.
    public final PendingChamadosRunnable headerUpdater = new PendingChamadosRunnable(this, 1);
    public final PendingChamadosRunnable refreshRunnable = new PendingChamadosRunnable(this, 0);
    public DispatchTask pendingCallback;

    // Classes Principais
    public ConnectionServiceCall connectionService;
    public QueueFragment pasQtrsFragment;
    public OpenCallsFragment qrvFragment;
    public OpenCallsFragment progFragment;
    public GpsStatus gpsStatusModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pastqrseschamados_em_aberto_layout);
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar mActionBarToolbar = findViewById(R.id.app_bar);
        setSupportActionBar(mActionBarToolbar);

        // Two separate databases: per-filial preferences live in the DbSharedPreference database
        // behind prefsHelper, while call rows in TbChamadoEmAberto live in the DbConnector
        // database.
        SQLiteDatabase connDatabase = DbSharedPreference.getHelper(getApplicationContext()).getWritableDatabase();
        this.prefsHelper = new SharedPreferencesHelper(connDatabase);
        Context context = getApplicationContext();
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.database = DbConnector.getHelper(getApplicationContext()).getWritableDatabase();

        // Every per-filial lookup below is keyed by this code, read from the default shared
        // preferences.
        filialCode = sharedPrefs.getString("prefCdFilialAtual", "");
        jabberId = prefsHelper.getPreference(filialCode, "prefDsJabberID", "");
        filialSigla = prefsHelper.getPreference(filialCode, "prefDsSiglaFilial", "");
        visuTipo = prefsHelper.getPreference(filialCode, "prefDespPDAVisuQTRTP", "1");
        showQrvCount = prefsHelper.getPreference(filialCode, "prefVisuQtdQrv", "0").equals("1");
        showProgCount = prefsHelper.getPreference(filialCode, "prefVisuQtdProg", "0").equals("1");

        filialManager = new MideMexUtils(this);
        // With more than one synchronised filial, loadChamados prefixes each call description with
        // that filial's sigla.
        if (filialManager.getFiliaisRadiosSincronizadas().size() > 1) {
            multiFilial = true;
        }

        // On a new instance serviceConnection is still null here, so this call does nothing; it
        // only unregisters and unbinds when a connection already exists.
        unregisterReceivers();

        //Cria a conexão com o serviço MideMexConnectionService
        if (serviceConnection == null) {
            serviceConnection = new PasQtrsServiceConnection(this);
        }

        // BIND_AUTO_CREATE creates the service if it is not running; notifyUser and loadChamados
        // call connectionService and need it set.
        serviceIntent = new Intent(this, MideMexConnectionService.class);
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Cria o receiver para listener aos chamados em Aberto
        chamadoReceiver = new PasQtrsEChamadosReceiver(this, 0);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(10);
        intentFilter.addAction("br.com.midemex.CHAMADO_EM_ABERTO");

        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(chamadoReceiver, intentFilter);

        // Cria o receiver para listener a conexao Bluetooth
        bluetoothConnectedReceiver = new PasQtrsEChamadosReceiver(this, 1);
        // The Bluetooth receivers are registered through the application context and the others
        // through the activity, but LocalBroadcastManager.getInstance returns one instance per
        // process, so unregisterReceivers can remove all of them through this.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(bluetoothConnectedReceiver, new IntentFilter("br.com.midemex.BLUETOOTH_CONECTADO"));

        // Cria o receiver para listener ao loss do sinal Bluetooth
        bluetoothDisconnectedReceiver = new PasQtrsEChamadosReceiver(this, 2);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(bluetoothDisconnectedReceiver, new IntentFilter("br.com.midemex.BLUETOOTH_DESCONECTADO"));

        // Cria o receiver para as ações de chamada
        callActionReceiver = new PasQtrsEChamadosReceiver(this, 3);
        LocalBroadcastManager.getInstance(this).registerReceiver(callActionReceiver, new IntentFilter("br.com.midemex.CALL_ACTION"));

        // Mensagem variada
        messageReceiver = new PasQtrsEChamadosReceiver(this, 4);
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("br.com.midemex.MSG_VARIADA"));

        // Cria o receiver para listener a troca de status
        statusChangeReceiver = new PasQtrsEChamadosReceiver(this, 5);
        LocalBroadcastManager.getInstance(this).registerReceiver(statusChangeReceiver, new IntentFilter("br.com.midemex.TROCA_STATUS"));

        gpsStatus = findViewById(R.id.ImgGps);
        bluetoothStatus = findViewById(R.id.imgBluetooth);

        // Criando componente de transicao
        Drawable[] layers = new Drawable[2];
        layers[0] = getResources().getDrawable(R.drawable.ic_bluetooth_connected_blue_24dp);
        layers[1] = getResources().getDrawable(R.drawable.ic_bluetooth_connected_white_24dp);
        transitionDrawable = new TransitionDrawable(layers);

        bottomNav = findViewById(R.id.navigation);
        bottomNav.setOnItemSelectedListener(new com.google.android.gms.auth.api.signin.internal.NavigationItemListener(29, this));

        // Flag para impedir aparelho de ir para modo de inatividade.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        try {
            // A partial wake lock keeps the CPU running, while FLAG_KEEP_SCREEN_ON above keeps the
            // screen on. The lock expires after 10 minutes and onResume takes it again. A failure
            // is only logged, and wakeLock may then be null.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "td:DoNotDimScreen");
            wakeLock.acquire(10 * 60 * 1000L /*10 minutos*/);
        } catch (Exception ex) {
            Log.e(TAG, "168: " + ex.getMessage());
        }

        // Inicializa os fragmentos que serão utilizados no layout
        pasQtrsFragment = new QueueFragment();
        Bundle qrvArgs = new Bundle();
        qrvArgs.putString("tpChamado", "QRV");
        qrvFragment = new OpenCallsFragment();
        qrvFragment.setArguments(qrvArgs);
        Bundle progArgs = new Bundle();
        progArgs.putString("tpChamado", "PROG");
        progFragment = new OpenCallsFragment();
        progFragment.setArguments(progArgs);

        // Configurando bottom Navigation (visibilidade dos tabs)
        if (visuTipo.equals("3")) {
            showFragment(progFragment, FRAGMENT_PROGRAMADOS_TAG);
        } else {
            Menu bottomMenu = bottomNav.getMenu();
            // Menu position 2 is the PROG tab, hidden unless visuTipo is "3".
            MenuItem menuProgramadas = bottomMenu.getItem(2);
            menuProgramadas.setVisible(false);
        }

        if (visuTipo.equals("2") || visuTipo.equals("3")) {
            showFragment(qrvFragment, FRAGMENT_ABERTOS_TAG);
        } else {
            Menu bottomMenu = bottomNav.getMenu();
            // Menu position 1 is the open-calls tab, hidden unless visuTipo is "2" or "3".
            MenuItem menuAbertos = bottomMenu.getItem(1);
            menuAbertos.setVisible(false);
        }

        showFragment(pasQtrsFragment, FRAGMENT_PAS_QTRS_TAG);
        updateHeader();

        // Tempo para atualização de chamados na fila
        timerIntervalSeconds = Integer.parseInt(sharedPrefs.getString("prefTimerQruQrvKey", "" + timerIntervalSeconds));
    }

    /**
     * Null until onCreate creates it; unregisterReceivers treats null as a sign that nothing has
     * been registered or bound yet.
     */
    public PasQtrsServiceConnection serviceConnection = null;
    public PasQtrsEChamadosReceiver chamadoReceiver;
    public PasQtrsEChamadosReceiver bluetoothConnectedReceiver;
    public PasQtrsEChamadosReceiver bluetoothDisconnectedReceiver;
    public PasQtrsEChamadosReceiver callActionReceiver;
    public PasQtrsEChamadosReceiver messageReceiver;
    public PasQtrsEChamadosReceiver statusChangeReceiver;
    public Intent serviceIntent;
    public PowerManager.WakeLock wakeLock;
    /**
     * Both timers are null while stopped; the start methods only create one when the field is
     * null, so repeated starts do not stack tasks.
     */
    public Timer chamadosTimer = null;
    public Timer qrvTimer = null;
    /**
     * Reset to 0 whenever loadChamados hands over to the QRV timer.
     */
    public int timerCounter = 0;
    public int timerIntervalSeconds = 20;

    // Managers de Fragamentos (Tabs)
    public final FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Tag of the fragment currently shown; empty until the first showFragment call.
     */
    public String currentFragmentTag = "";

    /**
     * Set once a list load or distance update finishes; the next loadChamados then restarts the
     * calls timer and clears it.
     */
    public boolean needsReload = false;

    public boolean multiFilial = false;

    /**
     * Reset to 0 together with needsReload in loadChamados.
     */
    public int loadCounter = 0;

    @Override
    public final void onDestroy() {

        super.onDestroy();
        // Unregisters all six receivers and unbinds the service before the handlers and timers are
        // cleared.
        unregisterReceivers();

        uiHandler.removeCallbacksAndMessages(headerUpdater);
        uiHandler.removeCallbacksAndMessages(pendingCallback);
        uiHandler.removeCallbacksAndMessages(refreshRunnable);

        // dialog holds the last address prompt from showMessageDialog; cancelling it keeps its
        // window from outliving the activity.
        if (dialog != null)
            dialog.cancel();

        if (wakeLock.isHeld())
            wakeLock.release();

        // Desliga os timers
        stopTimers();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Released while paused, then taken again in onResume with a fresh 10-minute limit.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire(10 * 60 * 1000L /*10 minutos*/);
        }
    }

    /**
     * Handles a message passed on by the service. The extras carry only a dataId, and the XML
     * itself is read from TimedValueCache. The <st> element is the numeric status and the <c>
     * elements are the payload. An optional <cf> names the target filial; without it the current
     * filial is used.
     */
    public final void processIntent(Intent intent) {

        String action = intent.getStringExtra("action");

        if (action != null && action.equals("xml")) {
            // Obtém os dados do cache
            String dataId = intent.getStringExtra("dataId");
            // The entry must still be in the cache; an unknown dataId yields null and the next
            // line throws.
            TimedValue cacheItem = TimedValueCache.INSTANCE.entries.get(dataId);
            String cacheItemValue = cacheItem.value;

            Element xml = XmlUtils.parseXml(cacheItemValue);

            int response = Integer.parseInt(xml.getElementsByTagName("st").item(0).getChildNodes().item(0).getNodeValue());
            String userIdCf;

            String position = "";

            if (xml.getElementsByTagName("cf").getLength() > 0) {
                userIdCf = AppHelpers.getChildNodeValue(xml, "cf", 0, 0);
            } else {
                userIdCf = filialCode;
            }

            String responseMessage = AppHelpers.getChildNodeValue(xml, "c", 0, 0);

            // Only statuses 69 and 202 are acted on; any other status is ignored.
            switch (response) {
                case 69: // Status: Mensagem
                    if (responseMessage.equals("navegarGPS")) {

                        String navparameter0 = "";
                        // Each optional <c> is read only when it exists and has a child node, so
                        // absent parameters stay "".
                        if (xml.getElementsByTagName("c").getLength() > 1 && AppHelpers.getChildNodeCount(xml, "c", 1) > 0) {
                            navparameter0 = AppHelpers.getChildNodeValue(xml, "c", 1, 0);
                        }

                        String navparameter1 = "";
                        if (xml.getElementsByTagName("c").getLength() > 2 && AppHelpers.getChildNodeCount(xml, "c", 2) > 0) {
                            navparameter1 = AppHelpers.getChildNodeValue(xml, "c", 2, 0);
                        }

                        String sLatitude = "";
                        String sLongitude = "";

                        // Expects "lat,lng": "-23.5,-46.6" yields "-23.5" and "-46.6". With no
                        // comma, index 1 throws after the latitude has been set to the whole text,
                        // leaving the longitude "".
                        try {
                            sLatitude = navparameter0.split(",")[0];
                            sLongitude = navparameter0.split(",")[1];
                        } catch (Exception ignored) {
                            // Variáveis não contém valores
                        }

                        // Mode 0 lets chooseNavigation pick the app; its argument order is
                        // latitude, mode, longitude, address.
                        chooseNavigation(sLatitude, 0, sLongitude, navparameter1);
                    }
                    break;

                case 202: // Atualização PA / Posição Atual
                    responseMessage = AppHelpers.getChildNodeValue(xml, "c", 0, 0);
                    position = AppHelpers.getChildNodeValue(xml, "c", 1, 0);

                    //Atualiza PA e Posição Atual
                    prefsHelper.setPreference(userIdCf, "prefDsPAAtual", "string", responseMessage);
                    prefsHelper.setPreference(userIdCf, "prefNrPosicaoAtual", "string", position);

                    updateHeader();
                    break;
            }
        }
    }

    /**
     * Rebuilds the header from per-filial preferences: background colour from the theme and
     * dsPDAMenuCor, status icon and text, Bluetooth icon, and the sigla prefix.
     */
    public final void updateHeader() {
        // Atualiza a cor do cabeçalho de acordo com a escolha feita pelo usuário
        String novoStatus = prefsHelper.getPreference(filialCode, "prefDsStatusMenuAtual", String.valueOf(290));

        // Without a Jabber id the status is forced to a non-empty value; below, only whether
        // novoStatus is empty decides if the colour is applied.
        if (jabberId.equals("")) {
            novoStatus = "232,235";
        }

        if (!novoStatus.equals("")) {

            LinearLayout colorWrapper = findViewById(R.id.colorwrapper);
            Toolbar corCabecalho = findViewById(R.id.app_bar);
            String codigo = sharedPrefs.getString("dsTema", "D");

            // No modo noturno usa a cor preta
            if (codigo.equals("N")) {
                corCabecalho.setBackgroundResource(R.color.header_barController_black);
                colorWrapper.setBackgroundResource(R.color.header_barController_black);
            } else {
                String cor = prefsHelper.getPreference(filialCode, "dsPDAMenuCor", "").toLowerCase();
                // Matched after lowercasing, so "Green" or "GREEN" selects green; any other value,
                // including "", uses the default header colour.
                switch (cor) {
                    case "green" -> {
                        corCabecalho.setBackgroundResource(R.color.header_barController_green);
                        colorWrapper.setBackgroundResource(R.color.header_barController_green);
                    }
                    case "blue" -> {
                        corCabecalho.setBackgroundResource(R.color.header_barController_blue);
                        colorWrapper.setBackgroundResource(R.color.header_barController_blue);
                    }
                    case "red" -> {
                        corCabecalho.setBackgroundResource(R.color.header_barController_red);
                        colorWrapper.setBackgroundResource(R.color.header_barController_red);
                    }
                    default -> {
                        corCabecalho.setBackgroundResource(R.color.header_barController_background);
                        colorWrapper.setBackgroundResource(R.color.header_barController_background);
                    }
                }
            }
        }

        String statusName = prefsHelper.getPreference(filialCode, "prefDsStatusAtual", getResources().getString(R.string.statusGetStatusAtivoDefault));

        String paName = prefsHelper.getPreference(filialCode, "prefDsPAAtual", "");
        String paPosition = prefsHelper.getPreference(filialCode, "prefNrPosicaoAtual", "");

        // A leading space separates the position from the PA name once they are joined.
        if (!paPosition.equals("")) {
            paPosition = " " + paPosition;
        }

        if (!paName.equals("")) {
            paName = StringUtils2.concat(paName, paPosition);
        }

        // Status icon code, default 14; a non-numeric preference throws here.
        int idIcone = Integer.parseInt(prefsHelper.getPreference(filialCode, "prefCdStatusAtual", "14"));
        ImageView statusIcon = findViewById(R.id.statusGet);

        uiHandler.removeCallbacksAndMessages(headerUpdater);
        // Re-posts headerUpdater to run on the main thread.
        uiHandler.post(headerUpdater);

        //Não exibir bluetooth qdo não foi definido o MAC ADDRESS
        ImageView bluetoothStatus = findViewById(R.id.imgBluetooth);
        String defaultMacAddress = prefsHelper.getPreference(filialCode, "prefBluetoothMacAddress", "");
        // The Bluetooth icon is made visible only when a MAC address is set and stBluetooth is
        // "1"; otherwise its visibility is left as it was.
        if (!defaultMacAddress.equals("")) {
            String bluetooth = sharedPrefs.getString("stBluetooth", "0");
            if (bluetooth.equals("1")) {
                if (bluetoothConnected) {
                    bluetoothStatus.setImageResource(R.drawable.ic_4_bluetooth_connected);
                } else {
                    bluetoothStatus.setImageResource(R.drawable.ic_3_bluetooth);
                }
                bluetoothStatus.setVisibility(View.VISIBLE);
            }
        }

        String conectado = sharedPrefs.getString("stConnectado", "0");

        // The status icon changes only while stConnectado is "1"; otherwise the previous image
        // stays.
        if (conectado.equals("1")) {
            statusIcon.setImageResource(LayoutUtil.getImgStatus(idIcone));
        }

        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText("-------------------------------------------------------");
        statusName += (!paName.equals("") ? " " + paName : "");

        String headerText;
        // With sigla "SP" and status text "Livre" the header reads "(SP) Livre"; with no sigla it
        // reads just "Livre".
        if (filialSigla.equalsIgnoreCase("")) {
            headerText = statusName;
        } else {
            headerText = new StringBuilder("(").append(filialSigla).append(") ").append(statusName).toString();
        }

        txtHeader.setText(headerText);
    }

    // Localização atual e última conhecida
    public String latitude = "";
    public String longitude = "";
    public String lastLatitude = "";
    public String lastLongitude = "";

    /**
     * Mode ladder: 0 chooses the app, 1 and 2 pick Google or Waze and ask between call and
     * location, 3 and 5 navigate by coordinates in Waze or Google, and 4 and 6 navigate by
     * address. The checks are separate ifs, so a mode changed from 0 to 1 falls into the mode 1
     * block.
     */
    public final void chooseNavigation(String latitude, int tipo, String longitude, String adress) {

        if (tipo == 0) {
            // With Waze installed, prefNavegadorGPSKey "1" or "2" fixes the app and any other
            // value shows a picker. Without Waze the choice is skipped and mode 1 is used.
            if (XmlUtils.isAppInstalled(this, "com.waze")) {
                String navegadorGPSKey = sharedPrefs.getString("prefNavegadorGPSKey", "");
                if (navegadorGPSKey.equals("1")) {
                    chooseNavigation(latitude, 1, longitude, adress);
                    return;
                } else if (navegadorGPSKey.equals("2")) {
                    chooseNavigation(latitude, 2, longitude, adress);
                    return;
                } else {
                    String[] tipoNavegacao = new String[2];
                    tipoNavegacao[0] = "Google Maps";
                    tipoNavegacao[1] = "Waze GPS Maps";
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Por Qual Navegar?");
                    builder.setItems(tipoNavegacao, new ChoiceClickListener(this, latitude, longitude, adress, 0));
                    builder.create().show();
                    return;
                }
            } else {
                tipo = 1;
            }
        }

        if (tipo == 1) { //google navigation
            // An address under 3 characters goes straight to coordinate navigation (mode 5);
            // otherwise ChoiceClickListener, given mode 1, handles the option the user picks.
            if (adress.length() < 3) {
                chooseNavigation(latitude, 5, longitude, adress);
            } else {
                //perguntar se deseja ir até o chamado ou sair dele
                String[] chamadoLocal = new String[2];
                chamadoLocal[0] = getResources().getString(R.string.chamado);
                chamadoLocal[1] = getResources().getString(R.string.local);
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.googlemaps));
                builder.setItems(chamadoLocal, new ChoiceClickListener(this, latitude, longitude, adress, 1));
                builder.create().show();
            }
        }

        if (tipo == 2) { //waze navigation
            // Same rule for Waze: a short address falls back to coordinate navigation in mode 3.
            if (adress.length() < 3) {
                chooseNavigation(latitude, 3, longitude, adress);
            } else {
                //perguntar se deseja ir até o chamado ou sair dele
                String[] chamadoLocal = new String[2];
                chamadoLocal[0] = getResources().getString(R.string.chamado);
                chamadoLocal[1] = getResources().getString(R.string.local);
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.wazemaps));
                builder.setItems(chamadoLocal, new ChoiceClickListener(this, latitude, longitude, adress, 2));
                builder.create().show();
            }
        }

        if (tipo == 3) { // waze por coordenadas
            // Both coordinates must be longer than 2 characters; shorter values only show the
            // no-coordinate toast.
            if (latitude.length() > 2 && longitude.length() > 2) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("waze://?ll=" + latitude + "," + longitude + "&navigate=yes"));
                startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.chamado_sem_coordenada), Toast.LENGTH_SHORT).show();
            }
        }

        if (tipo == 4) { // waze por endereço
            if (adress.length() > 3) {
                // A "{0}" in the address marks a template, so the user is asked for text to
                // complete it instead of navigating at once.
                if (adress.indexOf("{0}") > -1) {
                    showMessageDialog(WAZE_FREE, adress);
                } else {
                    startNavigation(WAZE_FREE, adress);
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.chamado_sem_endereco), Toast.LENGTH_SHORT).show();
            }
        }

        if (tipo == 5) { // google por coordenadas

            if (latitude.length() > 2 && longitude.length() > 2) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude));
                startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.chamado_sem_coordenada), Toast.LENGTH_SHORT).show();
            }
        }

        if (tipo == 6) { // google por endereço. Quando tem {0} solicita um endereço para navegar
            // Needs at least 4 characters; shorter values show the no-address toast.
            if (adress.length() > 3) {
                if (adress.indexOf("{0}") > -1) {
                    showMessageDialog(GOOGLE_MAPS_FREE, adress);
                } else {
                    startNavigation(GOOGLE_MAPS_FREE, adress);
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.chamado_sem_endereco), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the custom prompt dialog. The label shows the template with ", {0}" removed, followed
     * by a request for an address, and DialogButtonListener2 receives the template and mode. The
     * dialog is kept in the field so onDestroy can cancel it.
     */
    public final void showMessageDialog(int tipo, String dsGPS) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_message_dialog_layout);
        TextView textoLabel = dialog.findViewById(R.id.textoDialog);
        textoLabel.setText(StringUtils2.builderOf(dsGPS.replace(", {0}", ""), "\n\n").append(getResources().getString(R.string.informe_o_endereco_a_pesquisar)).toString());
        Button btn = dialog.findViewById(R.id.btnEnvia);
        btn.setOnClickListener(new DialogButtonListener2(this, dsGPS, tipo, 2));
        dialog.findViewById(R.id.CloseDialog).setOnClickListener(new DialogDismissListener2(dialog, 0));
        dialog.show();
    }

    /**
     * Addresses shorter than 4 characters only show a toast. Spaces are encoded per app: "Av
     * Paulista 1000" becomes "Av+Paulista+1000" for mode 1 and "Av%20Paulista%201000" for mode 2.
     * Other modes do nothing.
     */
    public final void startNavigation(int tipo, String endereco) {
        if (endereco.length() < 4) {
            Toast.makeText(this, getResources().getString(R.string.endereco_sem_informacao), Toast.LENGTH_LONG).show();
        } else {
            if (tipo == GOOGLE_MAPS_FREE) {
                String url = endereco.replace(" ", "+");
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + url));
                startActivity(intent);
            }

            if (tipo == WAZE_FREE) {
                String url = endereco.replace(" ", "%20");
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("waze://?q=" + url + "&navigate=yes"));
                startActivity(intent);
            }

        }
    }

    /**
     * Plays the new-call alert through the bound service. stProgramada "1" switches to the PROG
     * sound preference and notification key; any other value uses the regular ones.
     * connectionService must already be set, and a RemoteException is only logged.
     */
    public final void notifyUser(String stProgramada) {
        try {
            String msgSonsDefault = sharedPrefs.getString("prefSoundMsgNovoChamadoKey", "");
            String msgUserNotificationKey = "idMsgNovoChamado";

            if (stProgramada.equals("1")) {
                msgSonsDefault = sharedPrefs.getString("prefSoundMsgNovoChamadoProgKey", "");
                msgUserNotificationKey = "idMsgNovoChamadoProg";
            }
            connectionService.notificaUsuario(msgSonsDefault, msgUserNotificationKey, "");
        } catch (RemoteException re) {
            Log.e(TAG, "1013: " + re.getMessage());
        }
    }

    public final void unregisterReceivers() {
        // Guarded by serviceConnection, so it does nothing before onCreate binds. Each receiver is
        // removed from the same process-wide LocalBroadcastManager it was registered with.
        if (serviceConnection != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(chamadoReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(bluetoothConnectedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callActionReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(bluetoothDisconnectedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(statusChangeReceiver);
            unbindService(serviceConnection);
        }
    }

    /**
     * Handles the Get1OrigemXDestino reply: the outer XML's text content is itself an XML document
     * and is parsed a second time. Each <row> index matches the nrOrdem that loadChamados gave, in
     * order, to the calls sent for distance calculation.
     */
    public final void updateDistances(String distance) {

        // An empty reply (the request failed) has no distances, but the lists still refresh (finally).
        try {
            if (!distance.equals("")) {

                // -------------------------------
                // Atualiza Distâncias dos Chamados
                // -------------------------------

                Element xml = XmlUtils.parseXml(XmlUtils.parseXml(distance).getTextContent());

                // The filial comes from the reply rather than the current preference, so a reply
                // for another filial updates that filial's rows.
                String cdFilialDistancia = xml.getElementsByTagName("cdFilial").item(0).getChildNodes().item(0).getNodeValue();

                int nrDistanceOrder = 0;
                int rowCount = xml.getElementsByTagName("row").getLength();

                if (rowCount > 0) {
                    for (int i = 0; i < rowCount; i++) {
                        NodeList list = xml.getElementsByTagName("row").item(i).getChildNodes();
                        for (int ii = 0; ii < list.getLength(); ii++) {
                            if (list.item(ii).getNodeName().equals("vlDistancia")) {
                                // Row position is the key; a row without vlDistancia updates
                                // nothing, but its index is still used up in the numbering.
                                nrDistanceOrder = i;
                                String vlDistancia = list.item(ii).getTextContent();

                                // Metres are converted to kilometres and formatted with three
                                // decimals in the default locale. "2350" gives 2.35, shown as
                                // 2.350. "500" gives 0.5, shown as .500, because "#" drops the
                                // leading zero.
                                float vlDistance = (Float.parseFloat(vlDistancia) / 1000);
                                DecimalFormat decimal = new DecimalFormat("#.000");
                                vlDistancia = decimal.format(vlDistance);

                                // Only current rows (nrCtr 2) are touched, and the
                                // @nrDistanciaOrigem@ placeholder in the description is replaced
                                // with the same kilometre text.
                                String sql = "UPDATE TbChamadoEmAberto" + " SET vlDistancia = '" + vlDistancia + "'," +
                                        "dsChamado = replace(dsChamado,'@nrDistanciaOrigem@','" + vlDistancia + "')" +
                                        " where nrCtr=2" +
                                        " and nrOrdem=" + nrDistanceOrder +
                                        " and cdFilial=?";
                                database.execSQL(sql, new Object[]{cdFilialDistancia});
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "971: " + e.getMessage());
        } finally {
            // Runs even when the reply is empty or parsing fails, so counts and tabs refresh
            // either way; needsReload makes the next loadChamados restart the calls timer.
            pasQtrsFragment.updateQtdCounts();

            if (visuTipo.equals("2") || visuTipo.equals("3")) {
                refreshChamados(filialCode, "QRV");
                qrvFragment.loadCalls(true);
            }

            if (visuTipo.equals("3")) {
                refreshChamados(filialCode, "PROG");
                progFragment.loadCalls(true);
            }

            needsReload = true;
        }
    }

    // Resposta de Get1OrigemXDestino: o receiver atualiza as distâncias assim que a anterior terminar.
    public final void handleResponse(String response) {
        // Hands the raw reply to a worker thread as arg, so the parsing and database writes happen
        // off the caller's thread.
        DispatchTask task = new DispatchTask(28, chamadoReceiver);
        task.arg = response;
        new Thread(task).start();
    }

    /**
     * Cleans the list after a load. Rows still at nrCtr 0 are calls missing from the latest server
     * list, and their presence means the screen must update. Every row not at 2, both missing
     * calls and superseded copies at 1, is then deleted. Example: stored A and B, server sends A
     * and C; B stays at 0, so true is returned, and B plus A's old row are deleted, leaving the
     * new A and C.
     */
    public final boolean refreshChamados(String cdFilial, String tpChamado) {
        boolean updateRequired = false;

        String whereClause = AppHelpers.concat("nrCtr=0 and cdFilial=", cdFilial);
        String deleteClause = AppHelpers.concat("nrCtr!=2 and cdFilial=", cdFilial);

        // "PROG" filters on stProgramada 1 and any other non-empty type on stProgramada 0; an
        // empty type covers both.
        if (!tpChamado.isEmpty()) {
            whereClause = StringUtils2.builderOf(whereClause, " and stProgramada=").append(tpChamado.equals("PROG") ? "1" : "0").toString();
            deleteClause = StringUtils2.builderOf(deleteClause, " and stProgramada=").append(tpChamado.equals("PROG") ? "1" : "0").toString();
        }

        // Chamados em aberto.
        Cursor chamadosCursor = database.query("TbChamadoEmAberto",
                new String[]{
                        "cdChamado"
                },
                whereClause,
                null,
                null,
                null,
                null);

        // Refresh se achou chamados na lista.
        if (chamadosCursor.getCount() > 0) {
            // The count is taken before the delete, so the rows about to be removed are still
            // counted.
            updateRequired = true;
        }

        // Remove chamados atendidos ou cancelados.
        database.delete("TbChamadoEmAberto", deleteClause, null);

        chamadosCursor.close();

        return updateRequired;
    }


    /**
     * Turns one call-list message into rows. First every row of the filial is set to nrCtr 0. Each
     * listed call then marks its previous rows 1 and inserts a fresh row at 2, so refreshChamados
     * later removes both stale and superseded rows.
     */
    public final void loadChamados(String content) {

        // needsReload comes from the previous finished load; here it restarts the calls timer and
        // is cleared, so the block below always runs.
        if (needsReload) {
            startChamadosTimer();
            needsReload = false;
            loadCounter = 0;
        }

        if (!needsReload) {
            ContentValues values = new ContentValues();

            try {
                // Prepara
                Element xml = XmlUtils.parseXml(content);
                // "0" is the fallback filial when the message has no <cf>.
                String cdFilial = sharedPrefs.getString("prefCdFilialAtual", "0");

                // Adquire ID da Filial Chamado
                if (xml.getElementsByTagName("cf").item(0) != null) {
                    cdFilial = xml.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue();
                }

                // Adquire Sigla da Filial Chamado.
                String filialSigla = prefsHelper.getPreference(cdFilial, "prefDsSiglaFilial", "");

                // Localização atual
                String currentLatLng = "";
                try {
                    // The service returns the position as "lat,lng". If the call fails, the text
                    // stays empty, the split yields one element, and the previous latitude and
                    // longitude are kept.
                    currentLatLng = connectionService.GetLatLngAtual();
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }

                try {
                    String[] latLongArray = currentLatLng.split(",");

                    if (latLongArray.length > 1) {
                        latitude = latLongArray[0];
                        longitude = latLongArray[1];

                        float latitudeIn = Float.parseFloat(latitude);
                        float longitudeIn = Float.parseFloat(longitude);
                        // Four decimals, using the default locale's separator:
                        // "-23.550520,-46.633308" becomes -23.5505 and -46.6333. Movement below
                        // that precision therefore compares equal to the last position.
                        DecimalFormat decimal = new DecimalFormat("#.0000");
                        latitude = decimal.format(latitudeIn);
                        longitude = decimal.format(longitudeIn);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "580: " + e.getMessage());
                }

                // Obtem distancia.
                boolean mensagensNovas = false;
                StringBuilder latLongString = new StringBuilder();
                int nrDistanceOrder = 0;

                try {
                    // Marks all of this filial's rows stale before the loop.
                    values.put("nrCtr", "0");
                    database.update("TbChamadoEmAberto", values, "cdFilial = ?", new String[]{cdFilial});
                    values.clear();
                    int rowCount = xml.getElementsByTagName("c").getLength();

                    for (int i = 0; i < rowCount; i++) {
                        // Each <c> text is
                        // "cdChamado|dsChamado|JID|latlng|distance|cdPA|stProgramada". The first
                        // two fields are required; the others default to "", and stProgramada
                        // defaults to "0".
                        String message = xml.getElementsByTagName("c").item(i).getChildNodes().item(0).getNodeValue();
                        String[] arrayLatLong = message.split("\\|");
                        String cdChamado = arrayLatLong[0];
                        String dsChamadoSP = arrayLatLong[1];

                        //Se tem mais de uma filial habilitada marca a descrição do chamado
                        if (multiFilial) {
                            dsChamadoSP = filialSigla + " - " + dsChamadoSP;
                        }

                        // Chamado específico.
                        String dsJIDUsuario = "";
                        if (arrayLatLong.length > 2) {
                            dsJIDUsuario = arrayLatLong[2];
                        }

                        String dsLatLngChamado = "";
                        if (arrayLatLong.length > 3) {
                            dsLatLngChamado = arrayLatLong[3];
                        }

                        // Distância do chamado.
                        String vlDistanciaChamado = (arrayLatLong.length > 4 ? arrayLatLong[4] : "");

                        // Código de ponto de táxi (PA).
                        String cdPaOrigem = (arrayLatLong.length > 5) ? arrayLatLong[5] : "";

                        String stProgramada = (arrayLatLong.length > 6) ? arrayLatLong[6] : "0";

                        // Possui localização do chamado e marcador de distância a preencher.
                        boolean distanceNull = false;

                        if (!dsLatLngChamado.equals("")) {
                            if (dsChamadoSP.contains("@nrDistanciaOrigem@")) {
                                distanceNull = true;
                            }
                        }

                        // Looks up this call's previous row, newest first, to tell known calls
                        // from new ones.
                        Cursor c = database.query("TbChamadoEmAberto", new String[]{"vlDistancia"}, "cdChamado=? and nrCtr!=2 and cdFilial=?", new String[]{cdChamado, cdFilial}, null, null, "id desc");
                        c.moveToFirst();

                        if (c.getCount() > 0) {

                            // The stored distance is reused only when the position is unchanged
                            // since the last load; otherwise the value sent in the message is
                            // kept.
                            if (distanceNull && latitude.equals(lastLatitude) && longitude.equals(lastLongitude)) {
                                vlDistanciaChamado = c.getString(0);
                                if (vlDistanciaChamado == null) {
                                    vlDistanciaChamado = "";
                                }
                            }

                            // Atualiza
                            values.put("nrCtr", "1");
                            values.put("dsChamado", dsChamadoSP);
                            database.update("TbChamadoEmAberto", values, "cdChamado=? and nrCtr!=2 and cdFilial=?", new String[]{cdChamado, cdFilial});
                            values.clear();
                        } else {
                            // A call with no previous row plays the new-call alert, PROG or
                            // regular according to stProgramada.
                            mensagensNovas = true;
                            notifyUser(stProgramada);
                        }
                        c.close();

                        // Distância para chamado
                        values.put("cdChamado", cdChamado);
                        values.put("cdFilial", cdFilial);
                        values.put("dsJIDUsuario", dsJIDUsuario);
                        values.put("dsLatLng", dsLatLngChamado);
                        values.put("nrCtr", "2");
                        values.put("vlDistancia", vlDistanciaChamado);
                        values.put("cdPAOrigem", cdPaOrigem);
                        values.put("stProgramada", stProgramada);

                        // With a known distance, the placeholder is filled now. Without one, the
                        // call gets the next nrOrdem and its coordinates join latLongString, so
                        // updateDistances can match reply row i to nrOrdem i. Example: two such
                        // calls at "a" and "b" get nrOrdem 0 and 1 and send "a|b".
                        if (distanceNull) {
                            if (!vlDistanciaChamado.equals("")) {
                                dsChamadoSP = dsChamadoSP.replace("@nrDistanciaOrigem@", vlDistanciaChamado);
                            } else if (!dsLatLngChamado.equals("")) {
                                values.put("nrOrdem", nrDistanceOrder++);

                                latLongString.append((latLongString.toString().equals("")) ? "" : "|").append(dsLatLngChamado);
                            }
                        }
                        values.put("dsChamado", dsChamadoSP);
                        database.insert("TbChamadoEmAberto", null, values);

                        values.clear();
                        // Set after every insert, so any call in the message counts as new for the
                        // refresh below.
                        mensagensNovas = true;
                    }
                } catch (Exception e) {
                    // A malformed entry ends the loop here; calls after it are not inserted, and
                    // their old rows stay at nrCtr 0.
                    Log.e(TAG, "800: " + e.getMessage());
                }

                // When any distance is missing, the lists are refreshed later by updateDistances.
                // HttpRequestTask mode 3 sends the filial, the current position and the
                // pipe-joined coordinates to the distance endpoint.
                if (!latLongString.toString().equals("")) {
                    HttpRequestTask xmlListener = new HttpRequestTask(this, 3);
                    String wsrepositorio = BASE_URL.toLowerCase().replace("ws.asmx", "wsrepositorio.asmx");
                    xmlListener.execute(new String[]{wsrepositorio + "/Get1OrigemXDestino", cdFilial, latitude, longitude, latLongString.toString()});
                } else {
                    pasQtrsFragment.resetPaCounts();
                    pasQtrsFragment.resetQueueCounts();

                    // refreshChamados is evaluated first so its delete always runs; with
                    // mensagensNovas first, the || would skip the cleanup whenever there are new
                    // calls. Both types are cleaned whatever visuTipo is.
                    boolean qrvShouldUpdate = refreshChamados(cdFilial, "QRV") || mensagensNovas;
                    boolean progShouldUpdate = refreshChamados(cdFilial, "PROG") || mensagensNovas;

                    if (visuTipo.equals("2") || visuTipo.equals("3")) {
                        qrvFragment.loadCalls(qrvShouldUpdate);
                        // The UI update runnables are posted only while the fragment is attached
                        // to an activity.
                        if (qrvFragment.getActivity() != null) {
                            qrvFragment.requireActivity().runOnUiThread(new UiUpdateRunnable(qrvFragment, 1));
                        }
                    }

                    if (visuTipo.equals("3")) {
                        progFragment.loadCalls(progShouldUpdate);
                        if (progFragment.getActivity() != null) {
                            progFragment.requireActivity().runOnUiThread(new UiUpdateRunnable(progFragment, 1));
                        }
                    }

                    // Hands over from the calls timer to the QRV timer with the counter reset;
                    // because needsReload is set, the next loadChamados restarts the calls timer.
                    needsReload = true;
                    stopChamadosTimer();

                    timerCounter = 0;
                    startQrvTimer();
                }
            } catch (Exception e) {
                Log.e(TAG, "821: " + e.getMessage());
            }
        }

        // Stored even when parsing failed, so the next load compares against this load's position.
        lastLatitude = latitude;
        lastLongitude = longitude;
    }

    /**
     * Switches tabs by hiding every other added fragment and showing, or adding, the one for
     * tagName. The commit is synchronous, so findFragmentByTag sees the fragment on the next call.
     * The fragment argument is used only when no fragment has that tag, and must then be non-null.
     */
    public final void showFragment(@Nullable Fragment fragment, String tagName) {

        if (currentFragmentTag.equals(tagName)) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment existingFragment = fragmentManager.findFragmentByTag(tagName);

        for (Fragment frag : fragmentManager.getFragments()) {
            if (frag != null && frag != existingFragment) {
                transaction.hide(frag);
            }
        }

        if (existingFragment == null) {
            transaction.add(R.id.fragment_container, fragment, tagName);
            transaction.attach(fragment);
        } else {
            transaction.show(existingFragment);
        }

        transaction.commitNow();
        currentFragmentTag = tagName;
    }

    /**
     * ChamadosTimerTask mode 1 runs every second on the Timer's background thread, starting at
     * once; the null check keeps a single task running.
     */
    public final void startQrvTimer() {
        if (qrvTimer == null) {
            Log.d(TAG, "enableTimerQrvProg: Timer Ativado");
            qrvTimer = new Timer();
            qrvTimer.scheduleAtFixedRate(new ChamadosTimerTask(this, 1), 0, 1000);
        }
    }

    /**
     * With no timer, the cancel call throws inside the try and is ignored, so stopping twice is
     * harmless.
     */
    public final void stopQrvTimer() {
        Log.d(TAG, "disableTimerQrvProg: Timer Desativado");
        try {
            qrvTimer.cancel();
            qrvTimer = null;
        } catch (Exception ignored) {

        }
    }

    /**
     * Mode 0 task on the same one-second schedule; started on reload and stopped when a list load
     * finishes without pending distances.
     */
    public final void startChamadosTimer() {
        if (chamadosTimer == null) {
            Log.d(TAG, "requisicaoChamado: Timer Ativado");
            chamadosTimer = new Timer();
            chamadosTimer.scheduleAtFixedRate(new ChamadosTimerTask(this, 0), 0, 1000);
        }
    }

    public final void stopChamadosTimer() {
        Log.d(TAG, "requisicaoChamado: Timer Desativado");
        try {
            chamadosTimer.cancel();
            chamadosTimer = null;
        } catch (Exception ignored) {

        }
    }

    /**
     * Stops both timers; each stop method already ignores its own failures.
     */
    public final void stopTimers() {
        try {
            stopQrvTimer();
            stopChamadosTimer();
        } catch (Exception ex) {
            Log.e(TAG, "987: " + ex.getMessage());
        }
    }

}
