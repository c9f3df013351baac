package br.com.midemex.service;

import broadcast.LocalBroadcaster;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.NotificationHelper;
import br.com.midemex.util.MideMexUtils;
import br.com.midemex.util.XmlUtils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.VCard;
import org.w3c.dom.Node;

public class MideMexConnectionService extends Service {
    private Runnable doGetPDAPoligono;
    final Handler mHandler;
    final Runnable doConfirmaConexao;
    private Runnable doChecaAppBlock;
    private Runnable doChecaTrackRastreio;
    private SharedPreferencesHelper prefsHelper;
    SharedPreferencesHelper prefsHelperDB;
    SharedPreferences prefs;
    SQLiteDatabase db;
    int nrBateriaNivel;
    String dsJabberIDServerTD;
    NotificationHelper mNotificationUtils;
    MideMexUtils mideMexUtils;
    HashMap<String, Long> msHoraAtualPorFilial = new HashMap<String, Long>();
    private Vibrator vibrator;
    Date ultimaExecucaoMsgSemRetorno;
    Timer timerVerificaRecebimentoMsg;
    private int nrIntervaloEnvioMaxPosicao;
    private int nrDistMinPosicao;
    private String idSoundV;

    private boolean stCtrEnviaStatusRede;

    private float _vlVelocidadeTransicao;
    int _nrTempoSegToleranciaMinHP, _cdTipoHoraParadaCalculo;
    boolean _contandoTempoParado;
    int _cdModoGPS, _nrCheckTempoParado;

    private int _cdModoCon;

    private static MideMexConnectionService mInstance = null;
    private ContentObserver developerModeObserver;

    private LocationManager locationManagerGPS, locationManagerNW;

    private XMPPConnection con;
    private Roster roster;

    BroadcastReceiver broadcastReceiverPushAction;
    private final Runnable doSendGeoPosicao;
    private Runnable doGetValorTaximetro;
    private final Runnable doVerificaCon;
    private final Runnable doEnviaMsgsSemRetorno;
    private final BroadcastReceiver batteryLevelReceiver;
    @SuppressLint("NewApi")
    final ConnectionServiceCall.Stub binder;
    Runnable doChecaBoletoImagemUpload;
    private final BroadcastReceiver mBroadcastReceiverBluetoothState;

    public HashMap<String, String> getMessageInfo(Message message) {
        String user = message.getFrom();
        String resource = "unknown";
        // Splits a full JID at the last "/". For "a@b/c", user becomes "a@b" and resource becomes
        // "c". Without a "/", resource stays "unknown".
        int pos = user.lastIndexOf("/");
        if (pos != -1) {
            resource = user.substring(pos + 1);
            user = user.substring(0, pos);
        }
        String user_temp = user;
        // Any failure in the roster lookup, such as an unknown entry, leaves username as the bare
        // JID.
        try {
            RosterEntry rosterEntry = roster.getEntry(user);
            if (rosterEntry.getName() != null) {
                user_temp = rosterEntry.getName();
            }
        } catch (Exception ex) {
        }
        String body = message.getBody();
        long time = new Date().getTime();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user", user);
        map.put("resource", resource);
        map.put("username", user_temp);
        map.put("body", body);
        map.put("time", String.valueOf(time));
        return map;
    }

    /**
     * True only with device readiness, a non-null user, an open connection and authentication. A
     * null con always gives false.
     */
    public boolean isUserLoggedIn() {

        boolean connected = false;
        boolean loggedIn = false;

        boolean hasConnection = XmlUtils.isDeviceReady(MideMexConnectionService.this);
        if (con != null) {
            connected = con.isConnected();
            loggedIn = con.isAuthenticated();
        }

        boolean hasUser = (con != null && con.getUser() != null);

        return (hasConnection && hasUser && connected && loggedIn);
    }

    public void loadAvatar(final String user) {

        // Loading runs on its own thread because vCard.load makes network calls. Nothing happens
        // without a logged-in connection.
        Thread threadLoadAvatar = new Thread() {
            public void run() {

                if (con != null && con.getUser() != null) {
                    try {
                        VCard vCard = new VCard();
                        vCard.load(con, user);

                        int rSize = 32;

                        byte[] bytes_avatar = vCard.getAvatar();
                        Bitmap b = BitmapFactory.decodeByteArray(bytes_avatar, 0, bytes_avatar.length);

                        int wImage = b.getWidth();
                        int hImage = b.getHeight();
                        // Scales the longer side to rSize and the other side in proportion,
                        // rounded to whole pixels. For example, 64x48 gives scaleWidth 0.5,
                        // rHeight 24 and scaleHeight 0.5; a square image gets the same factor on
                        // both axes.
                        float scaleWidth = 0, scaleHeight = 0, rHeight = 0;
                        if (wImage > hImage) {
                            scaleWidth = ((float) rSize) / wImage;
                            rHeight = Math.round(hImage * scaleWidth);
                            scaleHeight = (float) rHeight / hImage;
                        } else {
                            if (hImage > wImage) {
                                scaleHeight = ((float) rSize) / hImage;
                                scaleWidth = (float) Math.round(wImage * scaleHeight) / wImage;
                            } else {
                                scaleHeight = ((float) rSize) / hImage;
                                scaleWidth = ((float) rSize) / wImage;
                            }
                        }
                        // create a matrix for the manipulation
                        Matrix matrix = new Matrix();
                        // resize the bit map
                        matrix.postScale(scaleWidth, scaleHeight);

                        // recreate the new Bitmap
                        Bitmap resizedBitmap = Bitmap.createBitmap(b, 0, 0, wImage, hImage, matrix, true);

                        //create a byte array output stream to hold the photo's bytes
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        //read bytes of the image into the output stream
                        resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (XMPPException e) {
                        e.getMessage();
                    }
                }
            }
        };
        threadLoadAvatar.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();
        // The instance reference is set first so static access works while the rest of setup runs.
        mInstance = this;
        // Re-runs the device checks and the app-block check whenever the developer-settings flag
        // changes.
        developerModeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                checaAjustesDispositivo();
                mHandler.post(doChecaAppBlock);
            }
        };

        getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED),
                false,
                developerModeObserver);

        IntentFilter connectivityChange = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        LocalBroadcaster.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Acts only while stCtrEnviaStatusRede is true. It clears the flag right away, so
                // a burst of connectivity changes posts a single delayed status report.
                if (stCtrEnviaStatusRede) {
                    stCtrEnviaStatusRede = false;

                    EnviaStatusRede statusRede = new EnviaStatusRede(context, intent);
                    try {
                        mHandler.removeCallbacks(statusRede);
                    } catch (Exception e) {
                    } finally {
                        mHandler.postDelayed(statusRede, 1000);
                    }
                    return;
                }
            }
        }, connectivityChange);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        DbConnector dbcon = DbConnector.getHelper(getApplicationContext());
        db = dbcon.getWritableDatabase();

        mNotificationUtils = new NotificationHelper(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsHelper = new SharedPreferencesHelper(prefs);
        DbSharedPreference dbprefs = DbSharedPreference.getHelper(this);
        prefsHelperDB = new SharedPreferencesHelper(dbprefs.getWritableDatabase());
        String cdFilialAtual = prefs.getString("prefCdFilialAtual", "0");

        msHoraAtualPorFilial.put(cdFilialAtual, 0L);

        mideMexUtils = new MideMexUtils(getApplicationContext());

        idSoundV = XmlUtils.getString(getApplicationContext(), 2131820591).toString();

        setPreference("cdPACheckPerimetro", "");
        setPreference("dsPACheckPerimetro", "");
        setPreference("cdAreaCheckPerimetro", "");

        nrIntervaloEnvioMaxPosicao = Integer.parseInt(prefsHelperDB.getPreference(cdFilialAtual, "prefNrIntervaloEnvioMaxPosicao", "0"));
        // A missing or zero interval falls back to 120. Any non-numeric stored value makes
        // parseInt throw here and aborts onCreate.
        if (nrIntervaloEnvioMaxPosicao == 0) nrIntervaloEnvioMaxPosicao = 120;
        nrDistMinPosicao = Integer.parseInt(prefsHelperDB.getPreference(cdFilialAtual, "prefNrDistMinPosicao", "0"));
        // The minimum distance is never below 20, whatever the preference holds.
        if (nrDistMinPosicao < 20) nrDistMinPosicao = 20;


        List<String> filiais = mideMexUtils.getFiliais();
        // Copies each branch's prefDsJabberIDServer into dsJabberIDServer. A branch without one
        // gets an empty string.
        for (int iFilial = 0; iFilial < filiais.size(); iFilial++) {
            String cdFilialTemp = filiais.get(iFilial);
            String dsJabberIDServerTemp = prefsHelperDB.getPreference(cdFilialTemp, "prefDsJabberIDServer", "");
            prefsHelperDB.setPreference(cdFilialTemp, "dsJabberIDServer",
                    "string", dsJabberIDServerTemp);
        }


        dsJabberIDServerTD = prefsHelperDB.getPreference(cdFilialAtual, "prefServerIDTD", "server1@xmpp.example");


        String _cdModoConStringTemp = prefs.getString("prefCdModoConexao", "1"),
                _cdModoGPSStringTemp = prefs.getString("prefCdModoGPS", "1"),
                cdSinc = prefsHelperDB.getPreference(cdFilialAtual, "cdSinc", "1"),
                cdSincPDAPol = prefsHelperDB.getPreference(cdFilialAtual, "cdSincPDAPol", "");



        _cdModoCon = Integer.parseInt(_cdModoConStringTemp);
        _cdModoGPS = Integer.parseInt(_cdModoGPSStringTemp);

        // Cached positions in TbPosicaoCliTD are cleared on every service start. Errors are
        // ignored so startup continues.
        try {
            db.delete("TbPosicaoCliTD", null, null);
        } catch (Exception e) {
        }

        // Reads the level once before the receiver is registered, so nrBateriaNivel holds a value
        // from the start.
        preencheNivelBateria();

        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryLevelReceiver, batteryLevelFilter);

        // Location managers and position sending are started only in GPS mode 1.
        if (_cdModoGPS == 1) {
            try {
                locationManagerGPS = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                locationManagerNW = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            AbilitaGPS();
            mHandler.post(doSendGeoPosicao);
        }

        // Connection checks are scheduled only in connection mode 1. The app-block check is
        // skipped only when prefStChecaSimulaPosicao is "0".
        if (_cdModoCon == 1) {
            mHandler.post(doVerificaCon);
            if (!prefsHelperDB.getPreference(cdFilialAtual, "prefStChecaSimulaPosicao", "1").equals("0")) {
                mHandler.post(doChecaAppBlock);
            }
            int _nrTimeOutConfirmaConexao = Integer.parseInt(prefsHelperDB.getPreference(cdFilialAtual, "prefNrIntervaloConfirmaConexao", "30"));
            if (_nrTimeOutConfirmaConexao > 0) _nrTimeOutConfirmaConexao = 30;
            mHandler.postDelayed(doConfirmaConexao, _nrTimeOutConfirmaConexao);
        }

        String prefDtSistemaIni = prefs.getString("prefDtSistemaIni", "");
        // Runs only on the first start, when no start date is stored. It records the date and
        // sends one status message whose @..@ placeholders are left to sendMessageServer.
        if (prefDtSistemaIni.equals("")) {
            SimpleDateFormat sdtFilter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            setPreference("prefDtSistemaIni", sdtFilter.format(new Date()));

            try {
                binder.sendMessageServer("<msg><ref>@ref@</ref><st>28</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce></msg>");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        try {
            String idNotif = "idNotifIni", idSound = prefs.getString("prefSoundNotifIniKey", "");
            binder.notificaUsuario(idSound, idNotif, "");
        } catch (RemoteException e) {

        }

        mHandler.post(doEnviaMsgsSemRetorno);

        MensagemNotificacao();

        mHandler.postDelayed(doChecaBoletoImagemUpload, 1000);

        // checa Poligono
        if (!cdSinc.equals(cdSincPDAPol)) {
            mHandler.post(doGetPDAPoligono);
        } else {
            PreenchePAPoligono();
        }

        int doChecaTrackRastreioInt = 0;
        // A missing or non-numeric value leaves tracking off.
        try {
            doChecaTrackRastreioInt = Integer.parseInt(prefsHelperDB.getPreference(cdFilialAtual, "prefPDATrackMotoSpy", "0"));

        } catch (Exception ex) {

        }
        if (doChecaTrackRastreioInt == 1) {
            mHandler.postDelayed(doChecaTrackRastreio, 3000);
        }

        // Removing first keeps a single pending doGetValorTaximetro.
        mHandler.removeCallbacks(doGetValorTaximetro);
        mHandler.postDelayed(doGetValorTaximetro, 1000);

        startBluetoothThread();

        IntentFilter filter = new IntentFilter();
        filter.addAction("br.com.midemex.NOVO_PUSH_ACTION");
        LocalBroadcaster.getInstance(MideMexConnectionService.this.getApplicationContext()).registerReceiver(broadcastReceiverPushAction, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (developerModeObserver != null) {
            getContentResolver().unregisterContentObserver(
                    developerModeObserver);
        }

        String cdFilialAtual = prefs.getString("prefCdFilialAtual", "0");

        // Cleared so static access stops reaching a destroyed service.
        mInstance = null;
        // Drops every pending runnable and message posted to mHandler, which stops all the
        // periodic tasks started in onCreate.
        mHandler.removeCallbacksAndMessages(null);

        msHoraAtualPorFilial.clear();

        try {
            // The Bluetooth receiver is unregistered only when a MAC address is stored and
            // stBluetooth is "1". Any exception is ignored.
            String stBluetooth = prefs.getString("stBluetooth", "0");
            if ((!prefsHelperDB.getPreference(cdFilialAtual, "prefBluetoothMacAddress", "").equals("") && stBluetooth.equals("1"))) {
                unregisterReceiver(mBroadcastReceiverBluetoothState);
            }
        } catch (Exception e) {
        }

        try {
            mNotificationUtils.getNotificationManager().cancel(3001);
        } catch (Exception e) {
        }

        try {
            mNotificationUtils.getNotificationManager().cancel(1337);
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(broadcastReceiverPushAction);
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(batteryLevelReceiver);
        } catch (Exception e) {
        }

        disconnectFromServer();

        pararTimerRecebimentoMsg();

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Safe to call repeatedly. It also clears the time of the last unanswered-message check.
     */
    public void pararTimerRecebimentoMsg() {
        if (timerVerificaRecebimentoMsg != null) {
            timerVerificaRecebimentoMsg.cancel();
            timerVerificaRecebimentoMsg = null;
        }
        ultimaExecucaoMsgSemRetorno = null;
    }

    /**
     * Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * registering anything.
     */
    public void preencheNivelBateria() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);

        int iLevel = -1;
        if (batteryStatus != null) {
            iLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
        int iScale = -1;
        if (batteryStatus != null) {
            iScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }
        nrBateriaNivel = -1;
        // nrBateriaNivel stays -1 unless both extras are valid. For example, level 45 with scale
        // 50 gives 90 percent. The multiplication happens first so integer division keeps
        // precision.
        if (iLevel >= 0 && iScale > 0) {
            nrBateriaNivel = (iLevel * 100) / iScale;
        }
    }

    /**
     * Restores the stopped-time state to its initial values, with calculation type 1.
     */
    public void resetTempoParado() {
        _vlVelocidadeTransicao = 0;
        _nrTempoSegToleranciaMinHP = 0;
        _cdTipoHoraParadaCalculo = 1;
        _contandoTempoParado = false;
        _nrCheckTempoParado = 0;
    }

    public void sendMessagePacket(String userJid, String body, String preXMLObjVal, String chat) {

        String valorPost = body;
        if (preXMLObjVal.equals("1")) {
            // Flattens a <msg> document into its child values joined by "*". Any "*" in the input
            // is stripped first so the separators stay unambiguous. A child with no content gives
            // an empty field, so <msg><a>1</a><b/><c>x</c></msg> becomes "1**x".
            if (body.indexOf("<msg>") > -1) {
                Node doc = XmlUtils.parseXml(body.replace("*", ""));
                int cLen = doc.getChildNodes().getLength();
                String valorPostTemp = "";
                for (int i = 0; i < cLen; i++) {
                    String obj = doc.getChildNodes().item(i).getChildNodes().getLength() > 0 ? doc.getChildNodes().item(i).getChildNodes().item(0).getNodeValue() : "";
                    valorPostTemp = valorPostTemp + (i > 0 ? "*" : "") + obj;
                }
                valorPost = valorPostTemp;
            }
        }

        // Mode 1 sends over XMPP on a new thread, and the packet is silently skipped when no user
        // is logged in. Mode 2 hands the text to the serial broadcast. Any other mode sends
        // nothing.
        if (_cdModoCon == 1) {
            Message.Type messageType = Message.Type.normal;
            // chat "1" selects a chat message; any other value sends a normal message.
            messageType = (chat.equals("1") ? Message.Type.chat : Message.Type.normal);
            final Message msg = new Message(userJid, messageType);


            msg.setBody(valorPost);
            Thread threadSendPacket = new Thread() {
                public void run() {
                    if (con != null && con.getUser() != null) {

                        con.sendPacket(msg);
                    }
                }
            };
            threadSendPacket.start();
        } else if (_cdModoCon == 2) {
            Intent intent = new Intent("br.com.midemex.MSG_SERIAL");
            intent.putExtra("xml", valorPost);
            LocalBroadcaster.getInstance(MideMexConnectionService.this.getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Only String and Integer values are written. Other types commit an empty edit. commit()
     * writes synchronously.
     */
    public void setPreference(String key, Object value) {
        SharedPreferences.Editor prefEditor;
        prefEditor = prefs.edit();
        if (value instanceof String) {
            prefEditor.putString(key, String.valueOf(value));
        } else if (value instanceof Integer) {
            prefEditor.putInt(key, Integer.parseInt(String.valueOf(value)));
        }
        prefEditor.commit();

    }
}
