/*
 * Runs the driver's main board. onCreate first sends a first run to the location prompt and, in
 * builds other than MOTORISTA, an unlogged user to the login and a dashboard user to the fleet
 * dashboard; otherwise it opens the local databases, builds the MainUiTask runnables, registers
 * one TaxiBroadcastReceiver per service broadcast action and shows the terminal login for the
 * current branch. After a good login, initSystem starts and binds MideMexConnectionService, and
 * every status change, alert and call answer is written as a <msg> XML string and sent through
 * connectionService, which must be bound by then. Broadcasts, listeners and posted tasks call back
 * into the public fields and methods, and work from other threads is brought to the main thread
 * through mainHandler or runOnUiThread. A call offer runs a Timer countdown whose outcome is
 * claimed once through callAnswered.
 */
package br.com.midemex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import br.com.midemex.Enums.TipoApp;
import br.com.midemex.Enums.TipoChat;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.DadoAcessoTerminal;
import br.com.midemex.model.GpsStatus;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.ChatScreen;
import br.com.midemex.util.DriverAppColumns;
import br.com.midemex.util.TimedValueCache;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The launcher and main screen: the driver's status board. Its listeners and runnables
 * (MainUiTask, TaxiBroadcastReceiver, MideMex*Listener...) reach into the public fields below.
 */
public class MideMex extends AppCompatActivity {

    public static int defaultMode = 0;
    public static int initMarker = 0;

    // the activity under the names its helpers use
    public MideMex self;
    public MideMex activityRef;
    public MideMex activity;
    public MideMex instance;

    public Handler mainHandler;
    public ConnectionServiceCall connectionService;
    public ConnectionServiceCall remoteService;
    public ServiceConnection mainPresenter;
    public Intent serviceIntent;
    public int connectionMode = 1;
    /**
     * Set at the very start of onDestroy, before any teardown runs.
     */
    public boolean destroyed = false;
    /**
     * A single worker thread, so background jobs submitted here run one at a time in submission
     * order.
     */
    public final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    // default preferences and the per-branch preferences (TbSharedPreferences)
    public SharedPreferences preferences;
    /**
     * The same object as preferences; both names reach the default preferences.
     */
    public SharedPreferences sharedPreferences;
    public SharedPreferencesHelper preferencesHelper;
    /**
     * The same helper as preferencesHelper, over the default preferences.
     */
    public SharedPreferencesHelper appPreferences;
    /**
     * Per-branch settings kept in the DbSharedPreference database and keyed by branch code;
     * filialPreferences and preferenceHelper are set to this same object in onCreate.
     */
    public SharedPreferencesHelper preferencesHelper2;
    public SharedPreferencesHelper filialPreferences;
    public SharedPreferencesHelper preferenceHelper;
    public SQLiteDatabase database;
    /**
     * Rebuilt by loadRemoteData after each sync, with filialManager kept pointing at the same
     * instance.
     */
    public ChatScreen filialProvider;
    public ChatScreen filialManager;

    // current branch: cdFilialAtual and userId hold the same code
    public String cdFilialAtual = "";
    public String userId = "";
    public String cdCliente = "";
    /**
     * Set only by setServidor, from its description argument.
     */
    public String serverUrl = "";

    // screen
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ImageView bluetoothIcon;
    public ImageView loadingImage;
    public TransitionDrawable transitionDrawable;
    public GpsStatus gpsStatus;
    public boolean gpsEnabled = true;
    public boolean bluetoothConectado = false;
    public boolean isVisible = false;
    public boolean finishingFlag = false;

    // dialogs
    public Dialog confirmDialog;
    public Dialog confirmDialog2;
    public Dialog progressDialog;
    public Dialog loginDialog;
    public Dialog messageDialog;
    /**
     * The call offer dialog from showNovoChamado; processEstimateResponse appends the estimate
     * text to its message view.
     */
    public Dialog dialog;
    public Dialog alertDialog;
    public Dialog currentDialog;
    /**
     * The last status list or menu list dialog opened by handleMenuItemId.
     */
    public Dialog listener;
    public View dialogView;
    /**
     * Created by showNovoChamado; onNovoChamado and clearCallState branch on whether it exists,
     * and onDestroy cancels it.
     */
    public Timer timer;
    /**
     * Seconds of the offer countdown, taken from prefNrTempoNotificaCorrida and set to 30 when
     * that is missing, not numeric or not positive.
     */
    public int countdownSeconds = 0;

    // terminal login (J05)
    public EditText loginField;
    public EditText passwordField;
    public CheckBox rememberCheckBox;
    public EditText noteField;
    public String versionValue = "";
    public String lastAddress = "";
    public String currentTitle2 = "";
    public String countryCode2 = "";
    public String appVersion2 = "";
    public String address = "";
    /**
     * Terms the login asked the driver to accept; showNextRequestedPermission posts only when it
     * holds at least one entry.
     */
    public String[] requestedPermissions;
    public String driverPrefix = "";
    public String lastRequestKey = "";
    public String currentPlate = "";
    public String deviceCode = "";
    public String currentAction = "";

    // status board (J17)
    public CharSequence[] statusOptions;

    // call offer (J19)
    public Button acceptButton;
    public Button actionButton;
    public Button favoriteButton;
    public MediaPlayer mediaPlayer;
    public Vibrator vibrator;
    public PowerManager.WakeLock wakeLock;
    public String defaultSoundUri = "";
    public CharSequence alertSound = "";
    public boolean callAlertStarted = false;
    public boolean chatOpen = false;
    public boolean dialogShowingFlag = false;
    public boolean novoChamadoAguardando = false;
    /**
     * Code of the offer currently shown; onNovoChamado compares it with the new prefCdNovoChamado
     * to tell a replacing offer from the same one arriving again.
     */
    public String cdChamadoOferta = "";
    public int alertState = 0;
    public int alertCounter = 0;
    public int lastEventId = 0;
    /**
     * Set back to false by clearCallState each time an offer is cleared.
     */
    public final AtomicBoolean dialogsReady = new AtomicBoolean(false);
    /**
     * Claimed once per offer with compareAndSet, so accept, reject and timeout cannot all send;
     * onNovoChamado resets it to false for the next offer.
     */
    public final AtomicBoolean callAnswered = new AtomicBoolean(false);
    public final AtomicBoolean chamadoEmProcessamento = new AtomicBoolean(false);
    public String clientName = "";
    public String clientPhone = "";
    public String curentTitle = "";
    public String currentTitle = "";
    public String originAddress = "";
    public String ringName = "";
    public String res = "";
    public String origemIdCliente = "";

    // ride, chat and inbox state kept for those screens
    public app.ui2.CorridaDetTabDialog detalheCorridaDialog;
    public app.ui2.CorridaDetTabDialog detailFragment;
    public boolean chatMode = false;
    public TipoChat chatType;
    public TipoChat tipoChatAtual;
    public String chatChamadoId = "";
    public String cdChatChamado = "";
    public app.ui2.ChatDialog chatDialog;
    public String currentPhotoPath = "";
    public Uri photoUri;
    public String voucherId = "";
    public final HashSet pendingMessages = new HashSet();
    public final HashSet sentMessages = new HashSet();
    public final HashSet mensagensNaoLidas = new HashSet();
    public final HashSet mensagensLidas = new HashSet();
    public final ArrayList inboxItems = new ArrayList();
    public final ArrayList inboxItemsAux = new ArrayList();
    public br.com.midemex.service.WsAppMensagemService mensagemService;
    /**
     * The unread count the menu button shows; setQtdMensagensNaoLidas clamps it at zero while
     * setMenuBadge stores the value as given.
     */
    public int menuBadgeCount = 0;
    /** The PA board (PasQtrsEChamadosEmAbertoActivity) is open over this screen; it starts its own navigation. */
    private boolean quadroPAsAberto;

    // posted actions: clickListenerN runs MainUiTask kind N
    public Runnable clickListener0;
    public Runnable clickListener1;
    public Runnable clickListener2;
    public Runnable clickListener3;
    public Runnable clickListener4;
    public Runnable clickListener5;
    public Runnable clickListener7;
    public Runnable clickListener8;
    public Runnable clickListener9;
    public Runnable clickListener10;
    public Runnable clickListener16;
    public Runnable clickListener17;
    public Runnable clickListener22;
    public Runnable gpsStatusUpdater;
    public Runnable connectionClosedRunnable;
    public Runnable loggedInRunnable;
    public Runnable novoChamadoRunnable;

    /**
     * Filled once by registerReceivers and emptied by onDestroy; a non-empty list is what stops a
     * second registration.
     */
    private final ArrayList<TaxiBroadcastReceiver> receivers = new ArrayList<>();
    /**
     * Null when registering failed, so onDestroy only unregisters a callback that was registered.
     */
    private NetworkLossCallback networkCallback;
    /**
     * Holds the bindService result so binding and unbinding each happen at most once.
     */
    private boolean serviceBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        activityRef = this;
        activity = this;
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences = preferences;
        preferencesHelper = new SharedPreferencesHelper(preferences);
        appPreferences = preferencesHelper;

        // first run: the location prompt comes back here (MOTORISTA) or goes to the login
        if (preferencesHelper.getPerguntarLocalizacao()) {
            startActivity(new Intent(this, PerguntarLocalizacaoActivity.class));
            // finish() plus return: without the return the rest of onCreate would build the board
            // behind the prompt.
            finish();
            return;
        }
        // Only builds other than MOTORISTA check the login and the dashboard; the driver build
        // goes straight on to the board.
        if (DriverAppColumns.driverType != TipoApp.MOTORISTA.getId()) {
            if (!preferencesHelper.getUsuarioLogado()) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
            // A logged-in fleet user sees the dashboard unless the skip setting is on; only then
            // does this board open.
            if (!preferencesHelper.getIgnorarDashboard()) {
                startActivity(new Intent(this, DashboardFrotaActivity.class));
                finish();
                return;
            }
        }

        // Opened only after the redirects, so a screen that finishes at once does not open the
        // databases.
        database = DbConnector.getHelper(this).getWritableDatabase();
        // Branch settings live in their own database, read through the helper's database
        // constructor rather than a SharedPreferences file.
        preferencesHelper2 = new SharedPreferencesHelper(DbSharedPreference.getHelper(this).getWritableDatabase());
        filialPreferences = preferencesHelper2;
        preferenceHelper = preferencesHelper2;
        filialProvider = new ChatScreen(this);
        filialManager = filialProvider;
        mainHandler = new Handler(Looper.getMainLooper());
        mainPresenter = new MideMexServiceConnection(this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A full-brightness lock that also turns the screen on when acquired, created once here
        // under a fixed tag.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "midemex:novoChamado");
        mediaPlayer = new MediaPlayer();
        defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();

        // Each MainUiTask kind gets one runnable built here, so every later post of a kind reuses
        // the same instance.
        clickListener0 = new MainUiTask(this, 0);
        clickListener1 = new MainUiTask(this, 1);
        clickListener2 = new MainUiTask(this, 2);
        clickListener3 = new MainUiTask(this, 3);
        clickListener4 = new MainUiTask(this, 4);
        clickListener5 = new MainUiTask(this, 5);
        clickListener7 = new MainUiTask(this, 7);
        clickListener8 = new MainUiTask(this, 8);
        clickListener9 = new MainUiTask(this, 9);
        clickListener10 = new MainUiTask(this, 10);
        clickListener16 = new MainUiTask(this, 16);
        clickListener17 = new MainUiTask(this, 17);
        clickListener22 = new MainUiTask(this, 22);
        gpsStatusUpdater = new MainUiTask(this, 13);
        // connectionClosedRunnable and loggedInRunnable are the same objects as clickListener16
        // and clickListener17, not new tasks.
        connectionClosedRunnable = clickListener16;
        loggedInRunnable = clickListener17;
        novoChamadoRunnable = new MainUiTask(this, 18);

        // The layout must be set before LoadTela, which finds its views and casts the GPS image's
        // drawable.
        setContentView(R.layout.activity_midemex);
        // An empty saved branch leaves cdFilialAtual empty, and showTerminalLoginDialog then
        // returns without a dialog.
        selectFilialAtual(preferences.getString("prefCdFilialAtual", ""));
        LoadTela();
        // Registered during onCreate, before MideMexTask 1 runs, since posted runnables only run
        // after onCreate returns.
        registerReceivers();
        LocalBroadcastManager.getInstance(this).registerReceiver(ajusteDispositivoReceiver, new IntentFilter("br.com.midemex.RETORNO_AJUSTE_DISPOSITIVO"));
        checaAvisosIniciais();
        // A closed chat dialog reports under chat_dialog_result; the listener is tied to this
        // activity's lifecycle and is removed with it.
        getSupportFragmentManager().setFragmentResultListener("chat_dialog_result", this,
                (chave, resultado) -> new MideMexCallbacks(this).onDialogDismissed(resultado));
        mainHandler.post(new MideMexTask(this, 1));
        if (filialProvider.getFiliais().isEmpty()) {
            mainHandler.post(new MainUiTask(this, 14)); // a phone with no branch synced: the sync prompt with its code
        }
        // A launch through the push entry is handled once the board is built; onNewIntent does the
        // same for a board already running.
        abreAcaoPush(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        abreAcaoPush(intent);
    }

    /** The board's entry that only the action push's notification opens (not exported, unlike the launcher). */
    public static final String ACAO_PUSH = "br.com.midemex.AcaoPush";

    /**
     * A push of kind "acao" opens the board with its message in the action extra: run as the same message from the
     * service. Only through ACAO_PUSH: the launcher is exported, so any app could hand it an action extra.
     */
    private void abreAcaoPush(Intent intent) {
        // Nothing happens unless the extra looks like XML and the intent's component class is
        // exactly ACAO_PUSH.
        String xml = intent == null ? null : intent.getStringExtra("action");
        if (xml == null || !xml.trim().startsWith("<") || intent.getComponent() == null
                || !ACAO_PUSH.equals(intent.getComponent().getClassName())) {
            return;
        }
        // The XML is kept in TimedValueCache under a random key and a built CALL_ACTION intent
        // carries only that key, so handleIntent reads it the same way it reads the service's
        // messages.
        String dataId = java.util.UUID.randomUUID().toString();
        TimedValueCache.INSTANCE.store(new br.com.midemex.util.TimedValue(dataId, xml));
        handleIntent(new Intent("br.com.midemex.CALL_ACTION").putExtra("action", "xml").putExtra("dataId", dataId));
    }

    private void selectFilialAtual(String cdFilial) {
        // cdFilialAtual, userId and versionValue all take the code, and cdCliente takes the
        // branch's trimmed abbreviation shown before the user's on the board.
        cdFilialAtual = cdFilial;
        userId = cdFilial;
        versionValue = cdFilial;
        cdCliente = preferencesHelper2.getPreference(cdFilial, "prefDsSiglaFilial", "").trim();
    }

    /** Finds the views of the board and fills them. */
    public void LoadTela() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        bluetoothIcon = (ImageView) findViewById(R.id.imgBluetooth);
        loadingImage = (ImageView) findViewById(R.id.ImgGps);
        transitionDrawable = (TransitionDrawable) loadingImage.getDrawable(); // the GPS indicator GpsStatus animates
        findViewById(R.id.btnMenu).setOnClickListener(new MideMexButtonListener(this, 3));
        findViewById(R.id.btnBasesSincronizadas).setOnClickListener(new MideMexButtonListener(this, 0));
        findViewById(R.id.btnAlerta).setOnClickListener(v -> showAlertDialog());
        findViewById(R.id.btnSuporte).setOnClickListener(v -> showSupportDialog());
        findViewById(R.id.btnConfiguracao).setOnClickListener(v -> showConfigPasswordDialog());
        findViewById(R.id.btnSair).setOnClickListener(new MideMexButtonListener(this, 2));
        // Chat with the base of the current branch, call code "0" and no base message being
        // answered.
        findViewById(R.id.btnChat).setOnClickListener(v -> abreChat(TipoChat.BASE, cdFilialAtual, "0", null));
        // The message dialog receives the branch's current call code, an empty string when none is
        // stored.
        findViewById(R.id.btnEnviarMensagem).setOnClickListener(v -> new app.ui2.MessageDialog(this, new Intent()
                .putExtra("cdChamado", preferencesHelper2.getPreference(cdFilialAtual, "prefCdChamadoAtual", ""))).show());
        findViewById(R.id.btnHistorico).setOnClickListener(v -> startActivity(new Intent(this, HistoricoActivity.class)));
        findViewById(R.id.btnCaixaEntrada).setOnClickListener(v -> startActivity(new Intent(this, CaixaEntradaMensagemActivity.class)));
        findViewById(R.id.btnPreferencias).setOnClickListener(v -> startActivity(new Intent(this, PreferenciasActivity.class)));
        findViewById(R.id.btnAjustesDispositivo).setOnClickListener(new MideMexViewClickListener(this, 1));
        findViewById(R.id.btnEmbarqueRapido).setOnClickListener(v -> startActivity(new Intent(this, EmbarqueRapidoQrCode.class)));
        findViewById(R.id.btnLeitorQrCode).setOnClickListener(v -> leitorQrCode.launch(new Intent(this, LeitorQrCodeActivity.class)));
        findViewById(R.id.btnPagamentoCartao).setOnClickListener(v -> showPagamentoCartaoDialog());
        findViewById(R.id.tvFilialAtual).setOnLongClickListener(new MideMexLongClickListener(this));
        findViewById(R.id.tvPAAtual).setOnClickListener(v -> {
            // Set before the PA board starts, so navegarGPS messages arriving meanwhile are left
            // to it; onActivityResult clears it on return.
            quadroPAsAberto = true;
            startActivityForResult(new Intent(this, PasQtrsEChamadosEmAbertoActivity.class), br.com.midemex.util.Constants.REQUEST_TELA_PAS_QTRS);
        });
        atualizaTela();
    }

    public void atualizaTela() {
        // The terminal login dialog comes last and returns early for an empty or logged-in branch,
        // so this can run on each refresh without opening a second dialog.
        refreshStatus();
        buildMenuButtons();
        showTerminalLoginDialog(cdFilialAtual);
    }

    // ---------------------------------------------------------------- start, service, receivers

    public void checkStartupPermissions() {
        // Only permissions still missing are requested; with none missing MideMexTask 2 is posted
        // at once.
        ArrayList<String> faltando = new ArrayList<>();
        for (String permissao : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}) {
            if (ContextCompat.checkSelfPermission(this, permissao) != PackageManager.PERMISSION_GRANTED) {
                faltando.add(permissao);
            }
        }
        if (faltando.isEmpty()) {
            mainHandler.post(new MideMexTask(this, 2));
        } else {
            ActivityCompat.requestPermissions(this, faltando.toArray(new String[0]), 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // MideMexTask 2 is posted whatever the grant results, so the next step runs even when a
        // permission was denied.
        if (requestCode == 100) {
            mainHandler.post(new MideMexTask(this, 2));
        }
    }

    public void startConnectionService() {
        serviceIntent = new Intent(this, MideMexConnectionService.class);
        try {
            // A failing startService is only logged; binding still goes ahead below.
            startService(serviceIntent);
        } catch (Exception e) {
            Log.e("MideMex", String.valueOf(e.getMessage()));
        }
        ensureServiceBound();
    }

    public void ensureServiceBound() {
        // bindService returns false when binding fails, leaving serviceBound false so a later call
        // tries again.
        if (!serviceBound) {
            serviceBound = bindService(new Intent(this, MideMexConnectionService.class), mainPresenter, Context.BIND_AUTO_CREATE);
        }
    }

    public void registerReceivers() {
        // Guards against a second registration, which would deliver each broadcast twice.
        if (!receivers.isEmpty()) {
            return;
        }
        String[] acoes = {"CONNECTION_CLOSED", "CONNECTION_ERROR_CLOSED", "CONNECTION_FAILED", "LOGGED_IN",
                "TROCA_STATUS", "MSG_SERIAL", "MSG_VARIADA", "SET_CONNECTION_STATUS", "BLUETOOTH_CONECTADO",
                "BLUETOOTH_DESCONECTADO", "IMAGEM_BOLETO_HISTORICO", "MOSTRA_CHAMADO", "ATUALIZAR_ABA_CHAMADO", "ABRE_CHAMADO",
                "REJEITA_CORRIDA_DESPACHADA", "CHAMADO_CANCELADO", "CALL_ACTION", "NOVO_CHAMADO", "Define_Path_Imagem",
                "ConfirmaPET", "NOVO_PUSH", "MSG_LIDA"};
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // A receiver's kind is its action's index in acoes, so inserting an action in the middle
        // shifts the kind of every later one.
        for (int i = 0; i < acoes.length; i++) {
            TaxiBroadcastReceiver receiver = new TaxiBroadcastReceiver(this, i);
            // Each action gets the package prefix; for example index 3 listens for
            // br.com.midemex.LOGGED_IN.
            broadcastManager.registerReceiver(receiver, new IntentFilter("br.com.midemex." + acoes[i]));
            receivers.add(receiver);
        }
        // Registering can throw, for example a SecurityException; the callback is then dropped and
        // the board runs without network loss notices.
        try {
            networkCallback = new NetworkLossCallback(this);
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkCallback);
        } catch (Exception e) {
            networkCallback = null;
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // mainHandler is null when onCreate returned early for a redirect, so nothing below was
        // set up and the teardown is skipped.
        if (mainHandler != null) {
            // Clears every pending post, so queued MainUiTask runs do not reach a destroyed board.
            mainHandler.removeCallbacksAndMessages(null);
            for (TaxiBroadcastReceiver receiver : receivers) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            }
            receivers.clear();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ajusteDispositivoReceiver);
            try {
                if (networkCallback != null) {
                    ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
                }
            } catch (Exception ignored) {
            }
            // Unbinding a connection that is not bound throws, hence the flag and the catch.
            if (serviceBound) {
                try {
                    unbindService(mainPresenter);
                } catch (Exception ignored) {
                }
                serviceBound = false;
            }
            // Reset comes before release; resetMediaPlayer may swap in a new player when reset
            // throws, and that one is then released instead.
            resetMediaPlayer();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Cancels both the per-second task and the timeout task of an open offer.
            if (timer != null) {
                timer.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on any result of the PA board, so navegarGPS messages are handled here again.
        if (requestCode == br.com.midemex.util.Constants.REQUEST_TELA_PAS_QTRS) {
            quadroPAsAberto = false;
        }
        // the ride's payment slip (prefBICdChamadoAtual): the camera's photo (504), or the image History kept (3)
        byte[] foto = null;
        // Only a confirmed camera shot is read; a cancelled shot leaves foto null and nothing is
        // stored.
        if (requestCode == 504 && resultCode == RESULT_OK) {
            android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeFile(currentPhotoPath);
            if (b != null) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                // Re-encoded as JPEG at quality 90, whatever format the camera wrote to the file.
                b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
                foto = out.toByteArray();
            }
        } else if (requestCode == 3) {
            // Only the first row of TbTempImagem is read; an empty table leaves foto null.
            Cursor c = database.query("TbTempImagem", new String[]{"bbBoleto"}, null, null, null, null, null);
            foto = c.moveToFirst() ? c.getBlob(0) : null;
            c.close();
        }
        if (foto != null) {
            ContentValues v = new ContentValues();
            v.put("bbBoleto", foto);
            // The upload flag is reset to 0 so the new image is picked up for sending.
            v.put("stBoletoImagemUpload", 0);
            android.graphics.BitmapFactory.Options tamanho = new android.graphics.BitmapFactory.Options();
            // A bounds-only decode allocates no pixels; it only fills outWidth and outHeight for
            // the stored size.
            tamanho.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeByteArray(foto, 0, foto.length, tamanho);
            v.put("nrBoletoWidth", tamanho.outWidth);
            v.put("nrBoletoHeight", tamanho.outHeight);
            // The row is matched by prefBICdChamadoAtual from the default preferences, not the
            // per-branch ones.
            database.update("TbChamado", v, "cdChamado = ?", new String[]{preferences.getString("prefBICdChamadoAtual", "")});
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("br.com.midemex.BOLETO_IMAGEM"));
            runAction("doChecaBoletoImagemUpload"); // the service uploads it (J28)
        }
    }

    public void scheduleRestart(Boolean finalizar) {
        // Posts kind 21 when finishing and 20 otherwise, half a second later; a null argument
        // throws on unboxing.
        mainHandler.postDelayed(new MainUiTask(this, finalizar ? 21 : 20), 500);
    }

    public void onDefaultAction() {
        atualizaTela();
    }

    // ---------------------------------------------------------------- terminal login (J05)

    /** Asks for the terminal user and password of a branch that is not logged in yet. */
    public void showTerminalLoginDialog(String cdFilial) {
        // No branch selected, or the activity finishing: no dialog.
        if (cdFilial == null || cdFilial.equals("") || isFinishing()) {
            return;
        }
        // prefLogou "1" marks a logged-in branch; any other value, the default "0" included, asks
        // again.
        if (preferencesHelper2.getPreference(cdFilial, "prefLogou", "0").equals("1")) {
            return;
        }
        // Only one login dialog at a time; a call while it shows is ignored.
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }
        versionValue = cdFilial;
        loginDialog = new Dialog(this);
        loginDialog.setContentView(R.layout.dialog_login_terminal);
        loginDialog.setTitle(preferencesHelper2.getPreference(cdFilial, "prefDsSiglaFilial", cdFilial));
        // Not cancelable: the ways out are its two buttons and the key listener.
        loginDialog.setCancelable(false);
        loginField = (EditText) loginDialog.findViewById(R.id.edtLoginTerminal);
        passwordField = (EditText) loginDialog.findViewById(R.id.edtSenhaTerminal);
        rememberCheckBox = (CheckBox) loginDialog.findViewById(R.id.cbLembrarDados);
        String dado = preferencesHelper2.getPreference(cdFilial, "prefDadoTerminal", "");
        if (!dado.equals("")) {
            try {
                // Saved credentials are JSON; a malformed value is logged and the fields stay
                // empty.
                DadoAcessoTerminal acesso = new Gson().fromJson(dado, DadoAcessoTerminal.class);
                loginField.setText(acesso.getDsLoginTerminal());
                passwordField.setText(acesso.getDsSenhaTerminal());
                rememberCheckBox.setChecked(acesso.getStLembrarDados());
            } catch (Exception e) {
                Log.e("MideMex", String.valueOf(e.getMessage()));
            }
        }
        loginDialog.findViewById(R.id.btnEntrarTerminal).setOnClickListener(new SaveTerminalClickListener(this, cdFilial));
        loginDialog.findViewById(R.id.btnSairTerminal).setOnClickListener(new MideMexButtonListener(this, 2));
        loginDialog.setOnKeyListener(new KeyBackListener(0, this));
        loginDialog.show();
    }

    public void validateAndLogin(String cdFilial) {
        // lastAddress and currentTitle2 are reused to hold the typed user and password.
        lastAddress = loginField.getText().toString();
        currentTitle2 = passwordField.getText().toString();
        if (lastAddress.equals("") || currentTitle2.equals("")) {
            // When both fields are empty the empty-user message wins.
            showInfoDialog(getString(lastAddress.equals("") ? R.string.usuario_vazio : R.string.senha_vazia));
            return;
        }
        // Not cancelable by the user, given the last argument false.
        progressDialog = ProgressDialog.show(this, getString(R.string.header_confirmando), getString(R.string.msg_wait), true, false);
        new LoginTask(this, lastAddress, currentTitle2, cdFilial).execute(new String[0]);
    }

    /** Saved login of another branch waiting: true when a dialog for it was shown. */
    public boolean showSavedLoginDialog() {
        // The first branch in getFiliais order that is not logged in gets the dialog; branches
        // after it wait for a later call.
        for (Object filial : filialProvider.getFiliais()) {
            if (!preferencesHelper2.getPreference((String) filial, "prefLogou", "0").equals("1")) {
                showTerminalLoginDialog((String) filial);
                return true;
            }
        }
        return false;
    }

    /** After a good login: the status board and the connection for the branch. */
    public void initSystem() {
        // True here, set back to false by logout.
        preferencesHelper.setPreference("prefStLogouComImei", Boolean.TRUE);
        atualizaTela();
        // The service is started only the first time; later logins reuse the running one.
        if (serviceIntent == null) {
            startConnectionService();
        }
        showNextRequestedPermission();
        // StartupThread kind 1 after a login, kind 0 after a sync in loadRemoteData.
        new StartupThread(this, 1).start();
        atualizaCaixaEntrada();
    }

    /** Unread inbox messages on the menu button: the app's inbox (113), then the branch's (CaixaEntradaCallback). */
    public void atualizaCaixaEntrada() {
        // Both a branch and a person code are needed; "0" is the default when no person is stored.
        String cdPessoa = preferencesHelper2.getPreference(cdFilialAtual, "prefCdPessoa", "0");
        if (cdFilialAtual.equals("") || cdPessoa.equals("0")) {
            return;
        }
        if (mensagemService == null) {
            mensagemService = new br.com.midemex.service.WsAppMensagemService();
        }
        // parseInt throws on a person code that is not numeric.
        mensagemService.listaCaixaEntrada(113, Integer.parseInt(cdPessoa), new CaixaEntradaCallback(this, cdPessoa));
    }

    /** The base's answer to the phone's sync prompt (MainUiTask 14, CallbackAdapter 12): the branch settings. */
    public void handleLoginResponse(String resposta) {
        address = resposta;
        loadRemoteData(resposta);
    }

    /** Terms to accept that the login answered in arrAceite (MainUiTask 6 shows each). */
    public void showNextRequestedPermission() {
        if (requestedPermissions != null && requestedPermissions.length > 0) {
            mainHandler.post(new MainUiTask(this, 6));
        }
    }

    public void logout() {
        // The logout st 12 goes to every synced branch while the service is still running, before
        // the login flags are cleared.
        sendFilialMessages(12, "", "", filialProvider.getFiliais());
        for (Object filial : filialProvider.getFiliais()) {
            // Each branch drops to "0", so showTerminalLoginDialog asks again for all of them.
            preferencesHelper2.setPreference((String) filial, "prefLogou", "int", "0");
        }
        preferencesHelper.setPreference("prefStLogouComImei", Boolean.FALSE);
        try {
            if (connectionService != null) {
                // Finalizar runs after the messages were handed to the service; a RemoteException
                // is only printed.
                connectionService.Finalizar();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (DriverAppColumns.driverType != TipoApp.MOTORISTA.getId()) {
            startActivity(new Intent(this, DashboardFrotaActivity.class));
        }
        finish();
    }

    public void logoutWithoutImei() {
        // Sends st 12 to the current branch, then the full logout, which sends 12 to every synced
        // branch.
        runActionForFilial(12);
        logout();
    }

    public void handleAction(String acao) {
        // Only "sair" asks first; any other text goes to the service as it is.
        if (acao.equals("sair")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Sair do Sistema?");
            // the fleet builds go back to the candidature dashboard (MideMexDialogListener's last kind)
            builder.setPositiveButton(getString(R.string.header_ok), new MideMexDialogListener(this, DriverAppColumns.driverType == TipoApp.MOTORISTA.getId() ? 1 : 8));
            builder.setNegativeButton(getString(R.string.cancelar), new MideMexDialogListener(this, 7));
            currentDialog = builder.show();
        } else {
            runAction(acao);
        }
    }

    public void runAction(String acao) {
        try {
            // With no bound service the action is not sent and MideMexTask 9 is posted instead.
            if (connectionService != null) {
                connectionService.callAction(acao);
            } else {
                mainHandler.post(new MideMexTask(this, 9));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- status board (J17)

    public void refreshStatus() {
        refreshStatus(Boolean.TRUE);
    }

    public void refreshStatus(Boolean naTela) {
        // A caller off the UI thread passes false and the work is re-posted to the UI thread as
        // true; a null argument throws on unboxing.
        if (!naTela) {
            runOnUiThread(() -> refreshStatus(Boolean.TRUE));
            return;
        }
        TextView filial = (TextView) findViewById(R.id.tvFilialAtual);
        TextView status = (TextView) findViewById(R.id.tvStatusAtual);
        TextView pa = (TextView) findViewById(R.id.tvPAAtual);
        // The board's views are missing when this layout is not shown, so nothing is filled.
        if (filial == null) {
            return;
        }
        // For example cdCliente "ABC" and a user abbreviation "7" show "ABC.7".
        filial.setText(cdCliente + "." + preferencesHelper2.getPreference(cdFilialAtual, "prefDsSiglaUsuario", ""));
        status.setText(preferencesHelper2.getPreference(cdFilialAtual, "prefDsStatusAtual", "") + " "
                + preferencesHelper2.getPreference(cdFilialAtual, "prefDtStatusAtual", ""));
        pa.setText(preferencesHelper2.getPreference(cdFilialAtual, "prefDsPAAtual", "") + " "
                + preferencesHelper2.getPreference(cdFilialAtual, "prefNrPosicaoAtual", ""));
        buildMenuButtons();
    }

    /**
     * The board: one button per status of the branch (prefListaStUN, "cd;ds;cor|..."), which asks
     * the base for that status, then one per menu function of the current status
     * (prefDsStatusMenuAtual, as TaxiBroadcastReceiver stores it), handled by ClickHandler 1.
     */
    public void buildMenuButtons() {
        LinearLayout menu = (LinearLayout) findViewById(R.id.llMenuStatus);
        if (menu == null) {
            return;
        }
        // Cleared first so each call rebuilds from scratch; a branch not logged in ends with an
        // empty menu.
        menu.removeAllViews();
        if (!preferencesHelper2.getPreference(cdFilialAtual, "prefLogou", "0").equals("1")) {
            return;
        }
        for (br.com.midemex.model.StatusUnidade status : preferencesHelper2.getListaStatusFilial(cdFilialAtual)) {
            Button button = new Button(this);
            button.setText(status.getDsStatus());
            try {
                // A colour parseColor rejects keeps the default button background and is only
                // logged.
                button.setBackgroundColor(android.graphics.Color.parseColor(status.getDsCor())); // "cd;ds;cor"
            } catch (RuntimeException e) {
                Log.e("MideMex", "prefListaStUN: " + status.getDsCor());
            }
            final int cdStatus = status.getCdStatus();
            // The status is copied to a final local for the lambda; confirmMenuAction ignores a
            // status 0.
            button.setOnClickListener(v -> confirmMenuAction(cdStatus, ""));
            menu.addView(button);
        }
        String funcoes = preferencesHelper2.getPreference(cdFilialAtual, "prefDsStatusMenuAtual", "");
        // With no stored menu for the status, prefStatusFuncao is searched for the current status
        // code.
        if (funcoes.equals("")) {
            funcoes = getStatusFuncao(this, preferencesHelper2.getPreference(cdFilialAtual, "prefCdStatusAtual", ""));
        }
        // A comma list of function codes; blanks from spaces or a trailing comma are skipped, so
        // "218, 219," gives two buttons, and parseInt throws on any non-numeric entry.
        for (String funcao : funcoes.split(",")) {
            funcao = funcao.trim();
            if (funcao.equals("")) {
                continue;
            }
            Button button = new Button(this);
            button.setText(getRotuloFuncao(funcao));
            button.setOnClickListener(new ClickHandler(this, Integer.parseInt(funcao), 1));
            menu.addView(button);
        }
    }

    /** The branch menu XML (prefDsXMLMenu) as ConfiguraSistemaByXML stores it: an element of items. */
    private Element getMenuElement() {
        // Parsed again on each call; an empty setting gives null and callers then treat the menu
        // as having no items.
        String xml = preferencesHelper2.getPreference(cdFilialAtual, "prefDsXMLMenu", "");
        if (xml.equals("")) {
            return null;
        }
        return XmlUtils.parseXml(xml);
    }

    /** The label (ds) of a function in the branch's menu XML (items such as <f ds="Ocupado">218</f>), or its code. */
    private String getRotuloFuncao(String funcao) {
        Element menu = getMenuElement();
        // Only direct children are searched and the first match with a ds attribute wins; no menu
        // or no match returns the code itself.
        for (Node filho = menu == null ? null : menu.getFirstChild(); filho != null; filho = filho.getNextSibling()) {
            if (filho instanceof Element && filho.getTextContent().trim().equals(funcao) && ((Element) filho).hasAttribute("ds")) {
                return ((Element) filho).getAttribute("ds");
            }
        }
        return funcao;
    }

    /** Menu functions of a status from the branch's prefStatusFuncao ("st;f,f|st;f,f"). */
    public static String getStatusFuncao(Activity activity, String status) {
        // The activity is cast, so only a MideMex can be passed.
        MideMex mideMex = (MideMex) activity;
        String statusFuncao = mideMex.preferencesHelper2.getPreference(mideMex.cdFilialAtual, "prefStatusFuncao", "");
        // For example "1;218,219|2;215" with status "1" returns "218,219"; a status not listed, or
        // an entry without a part after ';', gives the empty string.
        for (String entrada : statusFuncao.split("\\|")) {
            String[] partes = entrada.split("\\;");
            if (partes.length > 1 && partes[0].equals(status)) {
                return partes[1];
            }
        }
        return "";
    }

    // the status functions DialogClickListener2 kind 1 turns into statuses 11, 40, 12, 14 and 165
    private static final int[] FUNCOES_STATUS = {215, 217, 218, 219, 335};
    /**
     * Paired with FUNCOES_STATUS by index, so both arrays must keep the same length and order.
     */
    private static final int[] STATUS_DAS_FUNCOES = {11, 40, 12, 14, 165};

    /**
     * A menu function: a status function opens the list of statuses (labels from prefListaStUN),
     * answered by DialogClickListener2 kind 1; a menu XML with items lists them
     * (ElementItemClickListener); any other function goes to the base as it is.
     */
    public void handleMenuItemId(int id) {
        // Any of the five status functions opens the same list of all five statuses, whichever one
        // was picked.
        for (int i = 0; i < FUNCOES_STATUS.length; i++) {
            if (FUNCOES_STATUS[i] == id) {
                CharSequence[] rotulos = new CharSequence[FUNCOES_STATUS.length];
                for (int j = 0; j < FUNCOES_STATUS.length; j++) {
                    // The fallback label is the status number itself when the branch list has no
                    // such status, so status 40 missing shows "40"; the last matching entry wins.
                    rotulos[j] = Integer.toString(STATUS_DAS_FUNCOES[j]);
                    for (br.com.midemex.model.StatusUnidade status : preferencesHelper2.getListaStatusFilial(cdFilialAtual)) {
                        if (status.getCdStatus() == STATUS_DAS_FUNCOES[j]) {
                            rotulos[j] = status.getDsStatus();
                        }
                    }
                }
                statusOptions = rotulos;
                listener = new AlertDialog.Builder(this).setItems(rotulos, new DialogClickListener2(this, FUNCOES_STATUS, 1)).show();
                return;
            }
        }
        Element menu = getMenuElement();
        ArrayList<String> itens = new ArrayList<>();
        ArrayList<String> rotulos = new ArrayList<>();
        for (Node filho = menu == null ? null : menu.getFirstChild(); filho != null; filho = filho.getNextSibling()) {
            if (filho instanceof Element) {
                itens.add(filho.getTextContent().trim());
                rotulos.add(getRotuloFuncao(filho.getTextContent().trim()));
            }
        }
        // No menu items at all, or a function not among them, sends the function to the base
        // directly.
        if (itens.isEmpty() || itens.contains(Integer.toString(id)) == false) {
            runActionForFilial(id);
            return;
        }
        ListView lista = new ListView(this);
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rotulos));
        // The listener gets the parsed menu so a tapped position can be mapped back to its
        // element.
        lista.setOnItemClickListener(new ElementItemClickListener(this, menu));
        listener = new AlertDialog.Builder(this).setView(lista).show();
    }

    /** An item of the menu list: its text is the function run. */
    public void selectElement(Element menu, int posicao) {
        // clickListener9 is posted, so it runs after this method returns and the action below is
        // sent first.
        mainHandler.post(clickListener9);
        int n = 0;
        for (Node filho = menu.getFirstChild(); filho != null; filho = filho.getNextSibling()) {
            // n counts only element children, matching the positions of the label list built in
            // handleMenuItemId; position 1 is the second element even with text nodes between.
            if (filho instanceof Element && n++ == posicao) {
                runActionForFilial(Integer.parseInt(filho.getTextContent().trim()));
                return;
            }
        }
    }

    /** Asks the base to change the driver's status: st is the new status code; a branch with prefTrocaStConf 1 asks the driver first (confirmDialog2). */
    public void confirmMenuAction(int status, String texto) {
        // Status 0 is not sent.
        if (status == 0) {
            return;
        }
        // Any value but "1" skips the confirmation and changes the status at once.
        if (!preferencesHelper2.getPreference(cdFilialAtual, "prefTrocaStConf", "0").equals("1")) {
            alteraStatus(status);
            return;
        }
        // Label precedence: the branch's status name, then texto, then the bare code.
        String rotulo = texto.equals("") ? Integer.toString(status) : texto;
        for (br.com.midemex.model.StatusUnidade unidade : preferencesHelper2.getListaStatusFilial(cdFilialAtual)) {
            if (unidade.getCdStatus() == status) {
                rotulo = unidade.getDsStatus();
            }
        }
        confirmDialog2 = new Dialog(this);
        confirmDialog2.setContentView(R.layout.dialog_opcoes_dialog_click);
        ((TextView) confirmDialog2.findViewById(R.id.confirmMessageText)).setText(XmlUtils.fromHtml(getString(R.string.confirma_opcao) + "<br><b>" + rotulo + "</b>"));
        // The status travels as text and comes back through confirmAction, which parses it again.
        confirmDialog2.findViewById(R.id.confirmOkButton).setOnClickListener(new ActionClickListener2(1, this, Integer.toString(status)));
        confirmDialog2.findViewById(R.id.button2).setOnClickListener(new MideMexButtonListener(this, 4));
        confirmDialog2.show();
    }

    public void confirmAction(String status) {
        alteraStatus(Integer.parseInt(status));
    }

    public void alteraStatus(int status) {
        sendStatusMessage(Integer.toString(status), "", "");
        // The toast shows as soon as the message is handed off, not when the base answers.
        Toast.makeText(this, getString(R.string.alerta_atualizar), Toast.LENGTH_SHORT).show();
    }

    public void applyStatusRelac(int codigo, String descricao) {
        sendStatusMessage(Integer.toString(codigo), descricao, "");
    }

    public void sendStatusMessage(String st, String texto, String extra) {
        sendMessageServer("<msg><ref>@ref@</ref><st>" + st + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + texto
                + "</c>" + (extra.equals("") ? "" : "<c>" + extra + "</c>") + "</msg>");
    }

    public void sendStatusMessage(String st, String texto, String rotulo, String valor) {
        sendStatusMessage(st, texto, valor);
    }

    public void sendXmlAction(int st, String texto) {
        sendStatusMessage(Integer.toString(st), texto, "");
    }

    /** Navigation by address: 1 Google Maps, 2 Waze. */
    public void launchNavigation(int tipo, String endereco) {
        // Fewer than four characters counts as no address.
        if (endereco.length() < 4) {
            Toast.makeText(this, getString(R.string.endereco_sem_informacao), Toast.LENGTH_LONG).show();
        } else {
            abreNavegador(tipo == 1 ? "google.navigation:q=" + endereco.replace(" ", "+") : "waze://?q=" + endereco.replace(" ", "%20") + "&navigate=yes");
        }
    }

    public void runActionForFilial(int st) {
        sendStatusMessage(Integer.toString(st), "", "");
    }

    /** Sends st to each branch in the list (logout 12, terminal data 11). */
    public void sendFilialMessages(int st, String c1, String c2, List filiais) {
        // Branches are sent one by one; a RemoteException on one is printed and the rest are still
        // tried, and without a service nothing is sent and nothing shown.
        for (Object filial : filiais) {
            try {
                if (connectionService != null) {
                    connectionService.sendMessageServerFilial((String) filial, "<msg><ref>@ref@</ref><st>" + st
                            + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + c1 + "</c><c>" + c2 + "</c></msg>");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing service and a RemoteException both end in the failure toast; a successful send
     * returns before it.
     */
    private void sendMessageServer(String mensagem) {
        try {
            if (connectionService != null) {
                connectionService.sendMessageServer(mensagem);
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        AppHelpers.showMideMexToast(this, R.string.mensagem_falha_envia_msg, this, Toast.LENGTH_SHORT);
    }

    public void setServidor(String cdServidor, String dsServidor) {
        serverUrl = dsServidor;
    }

    public void limpaChamadosFilial(String cdFilial) {
        // Deletes every call of the branch, then asks the open ride tabs to reload.
        database.delete("TbChamado", "cdFilial = ?", new String[]{cdFilial});
        reloadChamados();
    }

    public void onFilialUnica() {
        // Clearing prefLogou is what lets showTerminalLoginDialog show again for the branch.
        preferencesHelper2.setPreference(cdFilialAtual, "prefLogou", "int", "0");
        refreshStatus();
        showTerminalLoginDialog(cdFilialAtual);
    }

    public static void onMultiplasFiliais(Activity activity) {
        MideMex mideMex = (MideMex) activity;
        mideMex.preferencesHelper2.setPreference(mideMex.cdFilialAtual, "prefLogou", "int", "0");
        mideMex.showSyncedBaseDialog();
    }

    // ---------------------------------------------------------------- alert, note (J46), config (J45)

    /** A dialog with one text field (id given by its listener's lookup) and two buttons. */
    private Dialog showTextDialog(String titulo, int idTexto, View.OnClickListener enviar, View.OnClickListener cancelar) {
        Dialog textDialog = new Dialog(this);
        textDialog.setContentView(R.layout.dialog_texto_midemex);
        textDialog.setTitle(titulo);
        // The layout's field takes the caller's id, so each listener finds its own field by it;
        // the alert dialog's field becomes edtTextoAlerta.
        textDialog.findViewById(R.id.edtTextoDialog).setId(idTexto);
        textDialog.findViewById(R.id.btnTextoEnviar).setOnClickListener(enviar);
        textDialog.findViewById(R.id.btnTextoCancelar).setOnClickListener(cancelar);
        textDialog.show();
        return textDialog;
    }

    /** Alert to the base with a description (st 38). */
    private void showAlertDialog() {
        confirmDialog = showTextDialog(getString(R.string.header_alerta), R.id.edtTextoAlerta,
                new MideMexButtonListener(this, 6), new MideMexButtonListener(this, 5));
    }

    /** Support note (J46). */
    private void showSupportDialog() {
        confirmDialog = showTextDialog(getString(R.string.escreva_uma_nota), R.id.edtTextoDialog,
                new MideMexButtonListener(this, 10), new MideMexButtonListener(this, 16));
        // The support dialog keeps the layout's id, so its field is found by edtTextoDialog and
        // kept in noteField.
        noteField = (EditText) confirmDialog.findViewById(R.id.edtTextoDialog);
    }

    /**
     * Answer of GetComplementoChamadoPDA (NetworkTask 1, sent when an offer of type 2 arrives,
     * through DelayedTask 6): its msg is added to the offer's text.
     */
    public void processEstimateResponse(String resposta) {
        // Empty answers and answers without <msg> are ignored.
        if (resposta == null || resposta.trim().equals("")) {
            return;
        }
        Element xml = XmlUtils.parseXml(resposta);
        if (xml == null || xml.getElementsByTagName("msg").getLength() == 0) {
            return;
        }
        String complemento = xml.getElementsByTagName("msg").item(0).getTextContent();
        // Parsing runs on the calling thread; only the view update goes to the UI thread, and it
        // is skipped if the offer dialog is gone.
        runOnUiThread(() -> {
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tvNovoChamado) != null) {
                TextView texto = (TextView) dialog.findViewById(R.id.tvNovoChamado);
                texto.setText(texto.getText() + "\n" + complemento);
            }
        });
    }

    public Dialog showInfoDialog(String mensagem) {
        return new AlertDialog.Builder(this).setMessage(mensagem)
                .setNeutralButton(getString(R.string.header_ok), new DismissDialogClickListener(4)).show();
    }

    private void showConfigPasswordDialog() {
        Dialog senha = new Dialog(this);
        senha.setContentView(R.layout.dialog_senha_configuracao);
        senha.findViewById(R.id.btnSenhaOk).setOnClickListener(new MultiActionClickListener(2, this, senha));
        senha.show();
    }

    // ---------------------------------------------------------------- synced bases (J44)

    public void showSyncedBaseDialog() {
        app.ui2.FiliaisSincronizadasFragment fragment = new app.ui2.FiliaisSincronizadasFragment();
        fragment.context = this;
        fragment.prefsHelper = preferencesHelper2;
        fragment.filiais = new ArrayList();
        fragment.listener = new AdapterCallback(0, this);
        fragment.show(getSupportFragmentManager(), "filiaisSincronizadas");
    }

    public void selectBranch(String cdFilial) {
        trocaFilial(cdFilial);
    }

    /** Makes another synced branch the current one. */
    public void trocaFilial(String cdFilial) {
        // Stored before the switch, so a later onCreate selects the same branch.
        preferencesHelper.setPreference("prefCdFilialAtual", cdFilial);
        selectFilialAtual(cdFilial);
        atualizaTela();
    }

    // ---------------------------------------------------------------- call offer (J19, J23)

    public boolean isTabletLayout() {
        // 600dp smallest width is the usual tablet threshold.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public void onNovoChamado() {
        String novo = preferencesHelper2.getPreference(userId, "prefCdNovoChamado", "");
        if (timer != null && !callAnswered.get() && !cdChamadoOferta.equals(novo)) {
            // the offer still open is not answered in its time (st 19, MainUiTask 7) under its own code
            preferencesHelper2.setPreference(userId, "prefCdNovoChamado", "int", cdChamadoOferta);
            callAlertStarted = true;
            clickListener7.run();
            // Restored right after the synchronous run, so the new offer's code is back in place
            // before the new dialog shows.
            preferencesHelper2.setPreference(userId, "prefCdNovoChamado", "int", novo);
        }
        // clearCallState closes the old dialog and timer; callAnswered is reset only afterwards,
        // so the new offer can be answered once.
        cdChamadoOferta = novo;
        clearCallState();
        callAnswered.set(false);
        // Posted, so the new offer's dialog opens after this call returns.
        mainHandler.post(clickListener7);
    }

    public void showNovoChamado(String dataChamado, String cliente, String cdFilial) {
        // Replaces dialog, the field processEstimateResponse writes into.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_novo_chamado);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.tvNovoChamado)).setText(dataChamado + "\n" + cliente + "\n" + curentTitle);
        acceptButton = (Button) dialog.findViewById(R.id.btnAceitarChamado);
        actionButton = (Button) dialog.findViewById(R.id.btnRejeitarChamado);
        acceptButton.setOnClickListener(new MideMexViewClickListener(this, 3));
        actionButton.setOnClickListener(new MideMexViewClickListener(this, 4));
        dialog.findViewById(R.id.CloseDialog).setOnClickListener(new MideMexButtonListener(this, 1));
        dialog.setOnKeyListener(new BackKeyListener(this, 0));
        dialog.show();
        // Per-branch countdown; missing, non-numeric or non-positive values all fall back to 30.
        int segundos = 30;
        try {
            segundos = Integer.parseInt(preferencesHelper2.getPreference(cdFilial, "prefNrTempoNotificaCorrida", "30"));
        } catch (NumberFormatException ignored) {
        }
        if (segundos <= 0) {
            segundos = 30;
        }
        countdownSeconds = segundos;
        timer = new Timer();
        // Both tasks run on the Timer's own thread: one ticks every second from now, the other
        // fires once at the end, so 45 seconds schedules it at 45000 ms.
        timer.schedule(new MideMexTimerTask(this, 1), 0, 1000);
        // The 1000L keeps the product a long, so a very large setting does not overflow int.
        timer.schedule(new MideMexTimerTask(this, 0), segundos * 1000L);
    }

    public void showNovoChamadoCliente(String cdFilial) {
        showNovoChamado(clientPhone, clientName, cdFilial);
    }

    /**
     * Accepting the offer (MideMexTask 4/5 on backgroundExecutor). The answer is the message of the
     * timeout (st 19, MainUiTask 7) and rejection (st 21, MainUiTask 3) family, with the code
     * between them; a timeout or rejection already sent wins through callAnswered.
     */
    public void tentarEnviarComandoChamadaNova() {
        // Only the first of accept, reject or timeout sets the flag; later ones return here
        // without sending.
        if (!callAnswered.compareAndSet(false, true)) {
            return;
        }
        String cdChamado = preferencesHelper2.getPreference(userId, "prefCdNovoChamado", "");
        // st 20 with the call code as the first field.
        sendStatusMessage("20", cdChamado, "");
        // The screen and preference updates run on the UI thread: the accepted call becomes
        // current and the offer slot is emptied.
        runOnUiThread(() -> {
            clearCallState();
            preferencesHelper2.setPreference(userId, "prefCdChamadoAtual", "int", cdChamado);
            preferencesHelper2.setPreference(userId, "prefCdNovoChamado", "int", "");
            refreshStatus();
        });
    }

    /** Stops the offer's sound, countdown and dialog. */
    public void clearCallState() {
        resetMediaPlayer();
        try {
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception ignored) {
        }
        callAlertStarted = false;
        if (timer != null) {
            clickListener10.run(); // closed now: the next offer's dialog and timer come right after
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogsReady.set(false);
    }

    public void resetMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                // A player in a bad state throws on reset, and is then replaced by a fresh one.
                mediaPlayer.reset();
            }
        } catch (Exception e) {
            mediaPlayer = new MediaPlayer();
        }
    }

    /** Drops a call that was rejected or not answered from the local tables. */
    public static void deleteChamadoIfCancelled(Activity activity, String cdChamado) {
        // The activity is cast, so only a MideMex works.
        MideMex mideMex = (MideMex) activity;
        mideMex.preferencesHelper2.setPreference(mideMex.userId, "prefCdNovoChamado", "int", "");
        Cursor cursor = mideMex.database.query("TbChamado", new String[]{"cdStatus"}, "cdChamado = ? AND cdFilial = ?",
                new String[]{cdChamado, mideMex.userId}, null, null, null);
        boolean aceito = cursor.moveToFirst() && !cursor.isNull(0) && cursor.getInt(0) != 0 && cursor.getInt(0) != 18; // 18: offered
        cursor.close();
        // A status 2 row is kept; status 18, 0, null or no row deletes, and deleting a row that is
        // absent does nothing.
        if (!aceito) {
            mideMex.database.delete("TbChamado", "cdChamado = ? AND cdFilial = ?", new String[]{cdChamado, mideMex.userId});
        }
    }

    public static void abreChamadoAutomatico(int st, Activity activity, String cdChamado) {
        MideMex mideMex = (MideMex) activity;
        // Made current before the tabs open, so they open on this call.
        mideMex.preferencesHelper2.setPreference(mideMex.userId, "prefCdChamadoAtual", "int", cdChamado);
        mideMex.callChamado("abreAutomatico", cdChamado, Integer.toString(st), null);
    }

    /** Opens the ride detail tabs of a call. */
    public void callChamado(String origem, String cdChamado, String cdStatus, Object extra) {
        try {
            // The FROTA build gets the pickup and delivery fragment and returns; every other build
            // gets the tabbed ride detail.
            if (DriverAppColumns.driverType == TipoApp.FROTA.getId()) {
                // the fleet build: the ride's pickups and deliveries in a list and a map
                Cursor r = database.query("TbChamado", new String[]{"cdsChamadoCompartilhado"}, "cdChamado = ?", new String[]{cdChamado}, null, null, null);
                // No shared codes stored, or no row at all: the call's own code alone.
                String cds = r.moveToFirst() && !android.text.TextUtils.isEmpty(r.getString(0)) ? r.getString(0) : cdChamado;
                r.close();
                app.ui2.TaxiTabsFragment coletaEntrega = new app.ui2.TaxiTabsFragment();
                coletaEntrega.SelectBudgetFragment = this;
                Bundle args = new Bundle();
                args.putString("cdChamado", cdChamado);
                args.putString("cdStatus", cdStatus);
                args.putString("cdsChamadoCompartilhado", cds);
                coletaEntrega.setArguments(args);
                coletaEntrega.show(getSupportFragmentManager(), "dialogCorridaColetaEntrega");
                return;
            }
            // The previous detail dialog is dismissed first, so only one is on screen.
            if (detalheCorridaDialog != null && detalheCorridaDialog.isAdded()) {
                detalheCorridaDialog.dismissAllowingStateLoss();
            }
            detalheCorridaDialog = new app.ui2.CorridaDetTabDialog();
            detailFragment = detalheCorridaDialog;
            // one tab per ride in progress and the asked one, in the order of their codes
            StringBuilder cds = new StringBuilder();
            // Codes are sorted as integers, so "9" comes before "10", and the asked call is
            // included whatever its status.
            Cursor c = database.query("TbChamado", new String[]{"cdChamado"}, "cdStatus IN (1,2,3,4,22,35,158,159) OR cdChamado = ?",
                    new String[]{cdChamado}, null, null, "cast(cdChamado as INTEGER)");
            while (c.moveToNext()) {
                cds.append(cds.length() > 0 ? "," : "").append(c.getString(0));
            }
            c.close();
            Bundle args = new Bundle();
            args.putString("cdsChamado", cds.toString());
            args.putString("cdChamadoSelecionado", cdChamado);
            args.putString("cdStatusChamadoSelecionado", cdStatus);
            detalheCorridaDialog.setArguments(args);
            detalheCorridaDialog.show(getSupportFragmentManager(), "dialogCorridaDet");
        } catch (Exception e) {
            Log.e("MideMex", String.valueOf(e.getMessage()));
        }
    }

    /**
     * A photo processed for the screen (DispatchingWrapper, through BackgroundTask 3) is kept at the
     * path the screen asked for (Define_Path_Imagem, currentPhotoPath); action names the request.
     */
    public void cropPhoto(android.graphics.Bitmap bitmap, String action) {
        // No bitmap or no target path: nothing is written.
        if (bitmap == null || currentPhotoPath == null || currentPhotoPath.equals("")) {
            return;
        }
        // try-with-resources closes the file even when compress fails; a file already at the path
        // is overwritten.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(currentPhotoPath)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            Log.e("MideMex", action + ": " + e.getMessage());
        }
    }

    public void openCorrida(String cdChamado) {
        callChamado("", cdChamado, "", null);
    }

    public void refreshChamadoAtual() {
        refreshStatus();
    }

    public void reloadChamados() {
        Intent intent = new Intent("br.com.midemex.CORRIDADET_TAB_RELOAD");
        intent.putExtra("stFocar", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** CALL_ACTION: a command, or with action "xml" a message kept in TimedValueCache under dataId. */
    public void handleIntent(Intent intent) {
        String acao = intent.getStringExtra("action");
        // focaMideMex brings the existing board to the front rather than starting a second one.
        if ("focaMideMex".equals(acao)) {
            Intent frente = new Intent(this, MideMex.class);
            frente.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(frente);
            return;
        }
        // Any action other than xml, or a key absent from the cache, ends here.
        if (!"xml".equals(acao) || !TimedValueCache.INSTANCE.entries.containsKey(intent.getStringExtra("dataId"))) {
            return;
        }
        String xml = TimedValueCache.INSTANCE.entries.get(intent.getStringExtra("dataId")).value;
        Element msg = XmlUtils.parseXml(xml);
        // The first <st> chooses the branch below; the <c> elements are read by position.
        String st = msg.getElementsByTagName("st").item(0).getTextContent();
        NodeList campos = msg.getElementsByTagName("c");
        if (xml.contains("<ref>@ref@</ref>")) { // a message to send; those from the base carry their number
            sendMessageServer(xml);
        } else if (st.equals("69") && campos.getLength() > 1 && campos.item(0).getTextContent().equals("respostaAutorizadoEmbarqueDireto")) {
            respostaEmbarqueDireto(campos.item(1).getTextContent());
        } else if (st.equals("69") && campos.getLength() > 1 && campos.item(0).getTextContent().equals("navegarGPS") && !quadroPAsAberto) {
            // the point "lat,lng" and its address, "na" when it has none; the PA board over this screen navigates itself
            String[] ponto = campos.item(1).getTextContent().split(",");
            String endereco = campos.getLength() > 2 ? campos.item(2).getTextContent() : "na";
            // For example "-23.5,-46.6" with "na" gives latitude -23.5, longitude -46.6 and an
            // empty address, and tipo 0 then picks the app.
            startNavigation(ponto[0], 0, ponto.length > 1 ? ponto[1] : "", endereco.equals("na") ? "" : endereco);
        } else if (st.equals("135") || st.equals("184")) {
            // QRV offer with its countdown (J23)
            Intent oferta = new Intent(intent);
            oferta.putExtra("xml", xml);
            // The builder keeps the dialog it creates, and its buttons are set up after show, when
            // AlertDialog has created them.
            ServiceAlertDialog builder = new ServiceAlertDialog(this, oferta);
            AlertDialog qrv = builder.create();
            builder.setDialog(qrv);
            qrv.show();
            builder.setupButtons();
            // currentDialog keeps the last dialog shown here, replacing any earlier one.
            currentDialog = qrv;
        } else if (st.equals("42")) { // poll, question or notice (J38): from the base or a screen
            EnqueteDialog enquete = new EnqueteDialog(this, intent);
            AlertDialog pergunta = enquete.create();
            enquete.setDialog(pergunta);
            pergunta.show();
            currentDialog = pergunta;
        } else if (st.equals("329") && campos.getLength() > 3) { // answer in the chat: call, origin, branch, message
            // Fields by position: 0 the call, 1 the chat type, 2 the branch, 3 the message
            // answered; fewer than four are ignored.
            abreChat(TipoChat.fromValor(campos.item(1).getTextContent()), campos.item(2).getTextContent(),
                    campos.item(0).getTextContent(), campos.item(3).getTextContent());
        } else if (st.equals("280")) { // a finished ride's invoice (J49)
            app.ui2.InvoiceDialog fatura = new app.ui2.InvoiceDialog(this, R.style.full_screen_dialog);
            fatura.activity = this;
            fatura.show();
        } else if (st.equals("69") && campos.getLength() > 1 && campos.item(0).getTextContent().equals("msgToast")) {
            Toast.makeText(this, campos.item(1).getTextContent(), Toast.LENGTH_LONG).show();
        } else if (st.equals("126")) { // a ride's status changed at the base: its open tab reloads
            reloadChamados();
        } else if (st.equals("186") && campos.getLength() > 0) { // a profile link (the queue's units)
            startActivity(new Intent(this, WebViewCustom.class).putExtra("url", campos.item(0).getTextContent()));
        }
    }

    /**
     * Navigation to a point (navegarGPS): tipo 0 asks for the app unless prefNavegadorGPSKey or a phone
     * without Waze decides it, 1 Google Maps and 2 Waze ask whether to go to the call's coordinates or its
     * address (MideMexDialogClickListener 1 / 2), 3 and 5 go by the coordinates, 4 and 6 by the address, which
     * first asks for the text to search in place of {0}.
     */
    public void startNavigation(String latitude, int tipo, String longitude, String endereco) {
        if (tipo == 0) {
            // The saved "1" or "2" applies only with Waze installed; without Waze Google Maps is
            // chosen directly.
            String navegador = preferences.getString("prefNavegadorGPSKey", "");
            if (!XmlUtils.isAppInstalled(this, "com.waze")) {
                tipo = 1;
            } else if (navegador.equals("1") || navegador.equals("2")) {
                tipo = Integer.parseInt(navegador);
            } else {
                new AlertDialog.Builder(this).setTitle("Por Qual Navegar?").setItems(new String[]{"Google Maps", "Waze GPS Maps"},
                        new MideMexDialogClickListener(this, latitude, longitude, endereco, 0)).show();
                return;
            }
        }
        // An address under three characters skips the question and goes to coordinates: Google
        // Maps 1 becomes 5, Waze 2 becomes 3.
        if ((tipo == 1 || tipo == 2) && endereco.length() < 3) {
            startNavigation(latitude, tipo == 1 ? 5 : 3, longitude, endereco);
        } else if (tipo == 1 || tipo == 2) {
            new AlertDialog.Builder(this).setTitle(getString(tipo == 1 ? R.string.googlemaps : R.string.wazemaps))
                    .setItems(new String[]{getString(R.string.chamado), getString(R.string.local)},
                            new MideMexDialogClickListener(this, latitude, longitude, endereco, tipo)).show();
        } else if (tipo == 3 || tipo == 5) {
            // Each coordinate must be longer than two characters to count.
            if (latitude.length() > 2 && longitude.length() > 2) {
                abreNavegador(tipo == 3 ? "waze://?ll=" + latitude + "," + longitude + "&navigate=yes"
                        : "google.navigation:q=" + latitude + "," + longitude);
            } else {
                Toast.makeText(this, getString(R.string.chamado_sem_coordenada), Toast.LENGTH_SHORT).show();
            }
        } else if (endereco.length() <= 3) {
            // Types 4 and 6 need more than three characters of address.
            Toast.makeText(this, getString(R.string.chamado_sem_endereco), Toast.LENGTH_SHORT).show();
        } else if (endereco.contains("{0}")) {
            // An address template with {0} asks for the text to search; "Rua A, {0}" shows as "Rua
            // A", and DialogButtonListener2 gets 2 for type 4 and 1 for type 6.
            confirmDialog = new Dialog(this);
            confirmDialog.setContentView(R.layout.input_message_dialog_layout);
            ((TextView) confirmDialog.findViewById(R.id.textoDialog)).setText(endereco.replace(", {0}", "") + "\n\n"
                    + getString(R.string.informe_o_endereco_a_pesquisar));
            confirmDialog.findViewById(R.id.btnEnvia).setOnClickListener(new DialogButtonListener2(this, endereco, tipo == 4 ? 2 : 1, 1));
            confirmDialog.findViewById(R.id.CloseDialog).setOnClickListener(new MideMexViewClickListener(this, 2));
            confirmDialog.show();
        } else {
            // Type 4 goes to Waze, type 6 to Google Maps.
            launchNavigation(tipo == 4 ? 2 : 1, endereco);
        }
    }

    private void abreNavegador(String uri) {
        try {
            // No app for the scheme: the exception's message is shown as a toast.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    public void sendRequest(String url, String cdFilial, String acao, String valor, app.callbacks.CallbackAdapter2 callback) {
        new NetworkTask(this, 3).execute(url, cdFilial, acao, valor, "");
    }

    /** Stores the branch settings the base answered and makes the branch current; MideMexCallbacks shows a refusal. */
    public void loadRemoteData(String xml) {
        filialProvider = new ChatScreen(this); // the synced branches are listed afresh
        filialManager = filialProvider;
        // After processing, the current branch is re-read from the default preferences, so the
        // branch saved there becomes current.
        filialProvider.processSyncXml(xml, new MideMexCallbacks(this));
        selectFilialAtual(preferences.getString("prefCdFilialAtual", ""));
        new StartupThread(this, 0).start();
        showTerminalLoginDialog(cdFilialAtual);
    }

    // ---------------------------------------------------------------- messages shown on the board

    /** Returns the notice shown as a dialog, or null. */
    public Dialog showChatMessage(String mensagem, String data, int cdMensagem, boolean dialogo, String cdFilial) {
        try { // the base's dt as EnqueteDialog shows it
            // An unparsable date is logged and stored as received.
            data = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data));
        } catch (java.text.ParseException e) {
            Log.e("MideMex", "", e);
        }
        ContentValues cv = new ContentValues();
        cv.put("date", data);
        cv.put("cdFilial", cdFilial);
        cv.put("message", mensagem);
        cv.put("cdChamado", 0);
        cv.put("cdTipoMensagem", TipoChat.BASE.getValor()); // also listed in the chat with the base
        database.insert("TbMensagem", null, cv);
        // An open chat gets the message appended at once as well as stored.
        if (chatDialog != null && chatDialog.isAdded()) {
            ArrayList<br.com.midemex.model.MensagemChat> nova = new ArrayList<>();
            nova.add(new br.com.midemex.model.MensagemChat(data, mensagem, TipoChat.BASE.getValor(), null));
            chatDialog.appendMessages(cdFilial, "", TipoChat.BASE, nova);
        }
        // Dialog mode returns the dialog so callers can close it; toast mode returns null.
        if (dialogo) {
            return showInfoDialog(mensagem);
        }
        Toast.makeText(this, mensagem, Toast.LENGTH_LONG).show();
        return null;
    }

    public void showChatMessage(String mensagem, String data, int cdMensagem, Boolean dialogo, String cdFilial) {
        showChatMessage(mensagem, data, cdMensagem, dialogo.booleanValue(), cdFilial);
    }

    public void showTimedChatMessage(boolean dialogo, String mensagem, int cdMensagem, String data, String cdFilial) {
        // Shown as a dialog and closed 15 seconds later if still showing.
        final Dialog aberto = showChatMessage(mensagem, data, cdMensagem, true, cdFilial);
        mainHandler.postDelayed(() -> {
            if (aberto != null && aberto.isShowing()) {
                aberto.dismiss();
            }
        }, 15000);
    }

    /** The chat with the base or with a call's passenger (J34); cdMensagem: the base message answered, or null. */
    public void abreChat(TipoChat tipo, String cdFilial, String cdChamado, String cdMensagem) {
        Bundle args = new Bundle();
        args.putSerializable("tipoChat", tipo);
        args.putString("cdFilial", cdFilial);
        args.putString("cdChamado", cdChamado);
        args.putString("cdMensagemResponder", cdMensagem);
        chatDialog = new app.ui2.ChatDialog();
        chatDialog.setArguments(args);
        chatDialog.show(getSupportFragmentManager(), "chat");
        // The chat fields are set after show; closeChatDialog clears them again.
        chatMode = true;
        chatType = tipoChatAtual = tipo;
        chatChamadoId = cdChatChamado = cdChamado;
    }

    public void closeChatDialog() {
        if (chatDialog != null && chatDialog.isAdded()) {
            // dismissAllowingStateLoss, so closing works even after the activity's state is saved.
            chatDialog.dismissAllowingStateLoss();
        }
        chatMode = false;
        tipoChatAtual = null;
        cdChatChamado = "";
    }

    /** One unread count (menuBadgeCount) for the inbox's refresh, pushed messages and MSG_LIDA. */
    public int getQtdMensagensNaoLidas() {
        return menuBadgeCount;
    }

    public void setQtdMensagensNaoLidas(int qtd) {
        // Negative counts are stored as 0.
        menuBadgeCount = Math.max(qtd, 0);
    }

    public void atualizaBadgeMensagens() {
        updateMenuBadge();
    }

    public int getMenuBadgeCount() {
        return menuBadgeCount;
    }

    public void setMenuBadge(int qtd) {
        menuBadgeCount = qtd;
    }

    public void updateMenuBadge() {
        Button mensagens = (Button) findViewById(R.id.btnMenu);
        if (mensagens != null) {
            // For example 3 unread shows the menu glyph followed by " (3)"; 0 or less shows the
            // glyph alone.
            mensagens.setText(menuBadgeCount > 0 ? "\u2630 (" + menuBadgeCount + ")" : "\u2630");
        }
    }

    // ---------------------------------------------------------------- device check (J43), QR reader (J48), boarding, card (J50)

    /** The base's answer to the device check (st 313), broadcast by the service as RETORNO_AJUSTE_DISPOSITIVO (st 314). */
    private final android.content.BroadcastReceiver ajusteDispositivoReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAjusteDispositivoDialog(intent.getStringExtra("xml"));
        }
    };

    /** The base's text on the settings to fix; its button opens the device settings screen (J43). */
    public void showAjusteDispositivoDialog(String xml) {
        // The last <c> is the text shown; no <c> shows an empty message.
        NodeList campos = XmlUtils.parseXml(xml).getElementsByTagName("c");
        currentDialog = new AlertDialog.Builder(this)
                .setMessage(campos.getLength() > 0 ? campos.item(campos.getLength() - 1).getTextContent() : "")
                .setPositiveButton(getString(R.string.ajustar), new MideMexDialogListener(this, 3))
                .setNegativeButton(getString(R.string.fechar), new DismissDialogClickListener(1)).show();
    }

    /** At the board's start: the notification channel limit the app hit (MideMexDialogListener 6), a phone with GPS off (2). */
    public void checaAvisosIniciais() {
        // Either the in-memory flag or the saved preference shows the notice.
        if (br.com.midemex.util.NotificationHelper.channelLimitReached || preferences.getBoolean("pref_limite_canais_excedido", false)) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.limite_canais_notificacao))
                    .setPositiveButton(getString(R.string.ajustar), new MideMexDialogListener(this, 6))
                    .setNegativeButton(getString(R.string.fechar), new DismissDialogClickListener(5)).show();
        }
        // Only the GPS provider is checked, once at start; a phone with network location alone
        // still gets the prompt.
        if (!((android.location.LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.gps_unavailable))
                    .setPositiveButton(getString(R.string.ajustar), new MideMexDialogListener(this, 2))
                    .setNegativeButton(getString(R.string.fechar), new DismissDialogClickListener(2)).show();
        }
    }

    /** The QR reader's text (8001, rawValue, '*' read as '#'): a passenger's code and password to board. */
    public final androidx.activity.result.ActivityResultLauncher<Intent> leitorQrCode = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), resultado -> {
                // 8001 is the reader's success code; any other result is ignored.
                if (resultado.getResultCode() == 8001 && resultado.getData() != null) {
                    // Split at the first '#', so the password may itself contain '#': "123#ab#c"
                    // gives code 123 and password ab#c, and no '#' gives an empty password.
                    String[] partes = resultado.getData().getStringExtra("rawValue").split("#", 2);
                    showEmbarqueDiretoDialog(partes[0], partes.length > 1 ? partes[1] : "");
                }
            });

    /** Boarding authorization: the passenger's code and password go to the support handler (getAutorizadoEmbarqueDireto). */
    public void showEmbarqueDiretoDialog(String campoUnico, String senha) {
        // Reuses the terminal login layout and the loginDialog field, replacing any terminal login
        // dialog held there.
        loginDialog = new Dialog(this);
        loginDialog.setContentView(R.layout.dialog_login_terminal);
        loginDialog.setTitle(getString(R.string.embarque_autorizacao));
        loginField = (EditText) loginDialog.findViewById(R.id.edtLoginTerminal);
        passwordField = (EditText) loginDialog.findViewById(R.id.edtSenhaTerminal);
        loginField.setText(campoUnico);
        passwordField.setText(senha);
        loginDialog.findViewById(R.id.cbLembrarDados).setVisibility(View.GONE);
        loginDialog.findViewById(R.id.btnEntrarTerminal).setOnClickListener(new MideMexButtonListener(this, 14));
        loginDialog.findViewById(R.id.btnSairTerminal).setOnClickListener(new MideMexButtonListener(this, 11));
        loginDialog.show();
    }

    /** The answer of the boarding authorization (st 69 respostaAutorizadoEmbarqueDireto): its message; authorized closes the dialog. */
    public void respostaEmbarqueDireto(String resposta) {
        Element xml = XmlUtils.parseXml(resposta);
        // Unparsable or without <msg>: a generic error message.
        if (xml == null || xml.getElementsByTagName("msg").getLength() == 0) {
            showInfoDialog(getString(R.string.msg_ops_ocorreu_erro));
            return;
        }
        // Only status 1 closes the open authorization dialog; the message is shown in every case.
        if (xml.getElementsByTagName("status").getLength() > 0 && xml.getElementsByTagName("status").item(0).getTextContent().equals("1")
                && loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        showInfoDialog(xml.getElementsByTagName("msg").item(0).getTextContent());
    }

    /** Card payment through the POS app (J50): the amount in alertDialog. */
    public void showPagamentoCartaoDialog() {
        alertDialog = new Dialog(this);
        alertDialog.setContentView(R.layout.dialog_pagamento_cartao);
        alertDialog.findViewById(R.id.btnPagamentoOk).setOnClickListener(new MideMexButtonListener(this, 12));
        alertDialog.findViewById(R.id.btnPagamentoCancelar).setOnClickListener(new MideMexButtonListener(this, 13));
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // An open drawer closes first; otherwise the task moves to the background instead of
        // finishing, so the board stays alive.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        moveTaskToBack(true);
    }
}
