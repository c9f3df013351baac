package br.com.midemex.service;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import br.com.midemex.BOPAPoligono;
import br.com.midemex.ChecaPAPoligono;
import br.com.midemex.NetworkTask2;
import br.com.midemex.UploadBoletoImagemTask;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.GeoPoint;
import br.com.midemex.util.MideMexUtils;
import br.com.midemex.util.TimedValue;
import br.com.midemex.util.XmlUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.w3c.dom.Element;
import android.text.TextUtils;
import br.com.midemex.AppHelpers;
import br.com.midemex.util.XmlTagUtils;
import java.util.HashSet;
import app.device.DeviceSecurity;
import android.bluetooth.BluetoothDevice;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import br.com.midemex.util.TimedValueCache;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import android.content.IntentFilter;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import androidx.core.app.NotificationCompat;
import br.com.midemex.Enums.TipoApp;
import br.com.midemex.R;
import br.com.midemex.MideMex;
import br.com.midemex.util.DriverAppColumns;
import br.com.midemex.util.NotificationHelper;
import br.com.midemex.util.PointInPolygonChecker;
import br.com.midemex.util.SoundPreferenceResolver;
import android.content.pm.ServiceInfo;
import androidx.core.app.ServiceCompat;
import app.ui.overlay.PolygonBuilder;
import br.com.midemex.model.MyLTRegistraChamadoCallback;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.OfflineMessageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import java.io.ByteArrayOutputStream;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smackx.packet.VCard;
import org.w3c.dom.Node;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.Semaphore;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;

/**
 * Background service that keeps the XMPP session, the GPS and network fixes, the Bluetooth link
 * and the periodic reports to the server. Almost all the work runs as Runnables posted on
 * mHandler, and many of them reschedule themselves in a finally block so a thrown exception does
 * not end the loop.
 * <p>
 * Bound service that keeps the Bluetooth link and sends device and call data to the app through
 * local broadcasts.
 * <p>
 * Background service that drains the per-branch outgoing message queue, keeps the
 * connection-status notification up to date, shows alerts for incoming messages and loads the area
 * polygons from the local database.
 */
public class MideMexConnectionService extends Service {

    private String aux;
    SQLiteDatabase db;
    private LocationManager locationManagerGPS;
    /* Bluetooth */
    private BluetoothSocket mBluetoothSocket;
    SharedPreferences prefs;
    private SharedPreferencesHelper prefsHelper;
    SharedPreferencesHelper prefsHelperDB;
    /**
     * Time in milliseconds of the last connectToServer attempt. doVerificaCon uses it to allow at
     * most one attempt every 5000 ms.
     */
    private long ultimaTentativa = 0;
    /**
     * Volatile because it can be read from a thread other than the one that sets it, unlike the
     * plain flags around it.
     */
    private volatile boolean _stTentativaConexaoEmAndamento = false;
    private boolean _stConexaoEmAndamento = false;

    private final String DEBUG_TAG = "TdConnectionService";

    Timer timerVerificaRecebimentoMsg = null;

    private int nrTempoAtualPosicao = 0;
    private int nrIntervaloEnvioMaxPosicao = 0;
    private int nrDistMinPosicao = 0;

    private int cdLastNetworkStatus = -1;
    /**
     * Distance accumulated since the last reported position. It starts at 0.001 rather than 0 and
     * is compared in doSendGeoPosicao against the configured minimum distance.
     */
    private double vlDistanciaEntrePosicao = 0.001;

    private String dsBinBluetooth = "";
    private int nrBinBluetooth = 0;

    private String idSoundV = "";

    boolean stIni = false;

    private boolean stCtrEnviaStatusRede = true;

    private boolean stCtrInicio = false;

    /**
     * -1 means no GPS on/off event yet, 1 means on and 0 means off. doGPSOn stays silent while
     * this is still -1.
     */
    int nrGPSStatus = -1;
    /**
     * Last GPS status code sent to the server, 241 for on and 240 for off, so each transition is
     * reported only once.
     */
    private int cdGPSStatus = 0;

    private String dsBinBluetooh = "";

    String dsNotificacao = "";

    /**
     * True while a perimeter check is running. doChecaPAPoligono starts no new check until this is
     * cleared.
     */
    boolean ctrChecaPAPolicono = false;
    boolean ctrNotifSaidaDoPAEntrada = false;

    /**
     * Last Bluetooth status sent: 227 busy, 228 free, 0 none yet. It stops the same status from
     * being sent twice in a row.
     */
    private int cdStatusBluetooth = 0;
    private String dsTarifaBluetooth = "";

    private List<BOPAPoligono> objBOPAPoligono = new ArrayList<>();

    boolean ctrSimular = false;

    private ConnectionConfiguration cc = null;

    private XMPPConnection con = null;

    private Roster roster = null;

    private Location locationGPS = null;
    private Location locationNW = null;

    // Handler para funcionar facilmente com as threads
    final Handler mHandler = new Handler();

    String _acurrance = "";

    // Packages of location spoofing, auto clicker and root tools; "aparelhoroot" stands for a rooted device
    private final ArrayList<String> arrAppBlackList = new ArrayList<>(Arrays.asList(
            "a1brains.com.fakegps", "aircloudteam.fake.gps", "ait.com.locationfaker",
            "app.com.systemgpsapp.gpsgo", "bhav.gps.joystick", "br.com.amicompanyiii.pokemongofakegpss",
            "br.com.eyetech.fakegpslocation", "br.com.fabiosistemas.rastreador", "br.com.gps.switcher",
            "br.com.seacucumberpro.sotaapp", "br.com.tupinikimtecnologia.fakegpslocation", "ch.pala.resources",
            "cl.datacomputer.sampledev01.newgpsjoystick", "co.com.pasvarsoft.mygpslocation", "co.kikanti.FakeGPS",
            "co.kikanti.fly.gps", "com.adaptivebits.fakegpslocation", "com.akmact.fake.call.friends",
            "com.allinone.gpsapplciation", "com.sampledev02.snapmapfakeloction", "com.androdiki.flygpsplus",
            "com.appshandler.goradarhandler", "com.appshandler.gpshandler", "com.asiabasehk.cgg.boss.free",
            "com.asiabasehk.cgg.share.free", "com.asiabasehk.cgg.staff.free", "com.azaat.locationtin",
            "com.bhav.fakegpsprj", "com.bigbistudio.flygps", "com.blk.fakegps", "com.blk.fakegpspro",
            "com.blogspot.newapphorizons.fakegps", "com.carrotrocket.geozilla", "com.chortorlab.fakeloc",
            "com.cibilib.gpseto", "com.crazyapps.mobilelocationtracker", "com.cxdeberry.geotag",
            "com.CyanogeMetifata.fakegpswithjoy", "com.delvedapps.fakegpscontroller",
            "com.diamond.studio.apps.fake.gps.location.changer", "com.discipleskies.gpsreset", "com.divi.fakeGPS",
            "com.dreams.studio.apps.fake.gps.loaction.changer", "com.dreams.studio.apps.location.changer.fake.gps",
            "com.eclipsim.gpsstatus2", "com.EeTools.flygpsgo", "com.sampledev03.locationspoofer",
            "com.everywhere.fakegpslocation", "com.evezzon.fakegps", "com.exien.fakegps", "com.exono.momo",
            "com.eyu.anywher", "com.fakegps.go", "com.fakegps.joystick", "com.fakegps.mock",
            "com.fakegps.withjojstick", "com.fakegpslocation.mockgps", "com.fakesolutions.fakegps", "com.fly.gps",
            "com.forgottenprojects.mocklocations", "com.fsp.android.c", "com.fundoapps.gpsmappaid",
            "com.garryzon.myloc", "com.github.sampledev04.remotefakegps", "com.gogogo.fakegps",
            "com.gomock.location", "com.gps.fakegps", "com.GPS_Faker.dsm_029.pokemonicstate",
            "com.gpsapps.fakegps.fre", "com.gpscontroller", "com.gpscontroller.free",
            "com.greenalp.RealtimeTracker", "com.gsmartstudio.fakegps", "com.sampledev22.fake_gps_movement",
            "com.hkm.fakegpslocation", "com.hongyang.gps", "com.icefenix.pseudogps", "com.idans.fakelocation",
            "com.idans.locationfaker", "com.incorporateapps.fakegps", "com.incorporateapps.fakegps.fre",
            "com.incorporateapps.fakegps_route", "com.intelligence.flyfakegpspro", "com.intelligence.flygps",
            "com.jojonomic.jojoattendance", "com.joyend.jumloc", "com.kfn.fakegpsfree", "com.kfn.flygpspro",
            "com.kmb.gofgps", "com.kockalab.fakegpslocation", "com.sampledev27.fakegpspro",
            "com.latitudelongitude.gpscoordinates", "com.lexa.fakegps", "com.lexa.fakegpsdonate",
            "com.livego.pokemonvirtuallocation", "com.lkr.fakelocation", "com.lkr.fakelocationpro",
            "com.location.test", "com.locationchanger", "com.lovestyle.mapwalker.android", "com.map_demo",
            "com.sampledev05.floating.fake.location", "com.mjhdev.fakelocation", "com.mjhdev.fakelocationfree",
            "com.mobipixels.org.autotrackingme", "com.mock.gps", "com.moma.fakegps", "com.moziasoft.fakegps",
            "com.msl.worldtroll", "com.sampledev06.fakegpsforpokemongo", "com.mydevdesk.fakegpsapp",
            "com.sampledev07.myfakegps", "com.necrobot.pokemon.fakegps", "com.neogulabs.fakegps",
            "com.neptuns.fakegpstilttomove", "com.ninja.toolkit.pulse.fake.gps.pro", "com.noad.fakegps",
            "com.ocd.dev.gpsforger", "com.orsanapps.apps.maps.fakegps", "com.orsanstudio.apps.maps.fakegps",
            "com.pe.fakegps", "com.pe.fakegpsrun", "com.pokemongojoystickhack.joysticksforpokemongo",
            "com.prime.studio.apps.fake.gps.location", "com.prime.studio.apps.route.finder.map",
            "com.project.jp.fakegpsgo", "com.rosteam.gpsemulator", "com.sarvopari.anytime.floatingtubeplayer",
            "com.sampledev08.fakegpssocial", "com.sampledev08.fakegpswalk", "com.sevegame.gps",
            "com.shadowtech.apps.maps.fakegps", "com.shankarlabs.teleport", "com.shooterboy.gpssppofer2017",
            "com.silentlexx.gpslock", "com.snapgps.fakegps", "com.spoofme.android", "com.str.mor.mockloc",
            "com.suptech.sampledev09.fakelocation", "com.swaprose.mocklocation.walksimulator",
            "com.swaprose.mocklocation.walksimulator_r2", "com.theappninjas.gpsjoystick",
            "com.themonsterit.EngineerStarter", "com.tistory.maxxgreen.app.virtuallocation", "com.trinus.faketrack",
            "com.urysoft.fakegps", "com.usefullapps.fakegpslocationpro", "com.sampledev10.fakegpslocation",
            "com.vision.bethere.fake", "com.xdoapp.virtualphonenavigation", "com.xhey.changelocation",
            "com.yemapp.gpslocationchanger", "cz.horizonapps.gps.locker.antispy.gpsguard",
            "de.appsmadeingermany.gpsfakelocation", "de.russcity.movemygps", "de.russcity.movemygpstb",
            "fake.gps.location", "fake.location.gpsspoof", "fakegps.kc.creations", "fakegpslocation.kimis.creative",
            "fakegpslocationpro.kimis.creative", "fakegpspro.kc.creations", "fb.com.turnersark.fakegpsfull",
            "fl.com.turnersark.findmegps", "flyme.devgps", "fr.sampledev11.lockito",
            "gp.com.turnersark.fakegpslocationspoofmock", "gp.com.turnersark.fakegpspro",
            "gpsfl.ew.scheka.main.gpsfakelive", "gpsjoystick.gofly", "hssb.android.free.app",
            "in.testskill.sampledev12.gps", "sampledev13.locationmapSpecial", "jp.netart.armoving",
            "kr.woot0pia.gps", "locationchanger.pwdesign.mdo", "locationchangerpro.pwdesign.mdo",
            "luo.speedometergps", "maplocation.shira.com.maplocation", "mappstreet.com.fakegpslocation",
            "mg.com.turnersark.fakegpsmocklocation", "mg.locations.track5",
            "mini.flygps.pokemongo.app.solis.com.flyjostyck", "net.sampledev31.apel", "net.demdouma.gps", "net.dm.gps",
            "net.dm.gpsc", "net.drkappa.app.gpscheater", "net.marlove.mockgps", "net.xnano.android.gpsfakerunning",
            "or.com.gopixelstorylab.joystick", "or.com.gopixelstorylab.pluspokjoystickgosd",
            "org.ajeje.fakelocation", "org.ajeje.locationspooferpro", "org.dragonlab.joystick",
            "org.hola.gpslocation", "pc.com.turnersark.fakegpslocations", "pt.com.turnersark.fakegps",
            "pt.com.turnersark.fakegpsdoctor", "pt.com.turnersark.fakegpsfulllocationpro", "rah.fakegps.joystick",
            "rah.fakegps.withjoystick", "rah.location.pokemonGo", "ru.sampledev25.mocklocations",
            "ru.inventions.tolerantus.fakegps", "serbappsdev.forprank.andalso.forjoke.prankforpokejoystickjoke",
            "sampledev17.map.fakelocation", "tk.kureksofts.fakegps", "tk.kureksofts.fakegpsvip",
            "twelveproductions.fakegps", "us.techapps.fakegps", "vn.dwork.fakegps",
            "yaacode.android.gps.movegps.free", "yaacode.android.gps.movegps.premium", "aparelhoroot",
            "com.app.kingroot", "com.appsstartup.fakegps", "com.cygery.repetitouch",
            "com.orbitalmotion.coordenadas", "com.polliapps.fakelocation", "com.ram.memory.booster.cpu.saver",
            "com.repetitouch", "com.setcpu", "com.SuperSU", "kinkuser", "supersu",
            "com.yedapps.fakelocation.app.app.fakelocation", "com.android.location.fused222",
            "com.sampledev14.mockmocklocations", "com.erangmanager.erangls", "com.fakemygps.androie",
            "com.sampledev15.xposedpokemon", "com.sampledev28.fake_xposed_installer",
            "autoclicker.clicker.autoclickerapp.autoclickerforgames", "com.em.acweb20", "com.inscode.autoclicker",
            "com.just4funtools.fakegpslocationprofessional", "com.ksxkq.autoclick",
            "com.phonetracker.locationtracker.gpstracker.phonenumbe", "com.rise.automatic.autoclicker.clicker",
            "com.speed.gc.autoclicker.automatictap", "com.tapassistant.autoclicker",
            "com.truedevelopersstudio.automatictap.autoclicker", "fake.gps.location.emulator",
            "uit.sampledev16.autoclicker", "com.ubercab.driver",
            "b_wind.automatictap.autoclicker.autoclicker.clicker.autoclickerautotapper", "big.joker.autoclicker",
            "bluepoint.galeps", "br.com.originalsoftware.taxifonecliente.alotaxi",
            "com.apps.srashtasoft.autoclickify", "com.ArgentumGames.SimplyClick", "com.arlosoft.macrodroid",
            "com.auto.easytouch", "com.autoclicker.auto14", "com.autoclicker.autoopen",
            "com.autoclicker.autoswiper4", "com.autoclicker.clicker", "com.autoclicker.gesturepro",
            "com.autoclicker.good", "com.autoclicker.pro", "com.autoclicker.quicktouch.tapping", "com.automouse",
            "com.autotapper.autoclicker", "com.b7digital.originaldrivermotoristas",
            "com.beyondsw.automatic.autoclicker.clicker", "com.clonefoto.autoclicker", "com.cool.kinguser",
            "com.dagidagi.studio.clicker", "com.easyautoclicker.easyac", "com.erckinhtc.autoclickerautotapper",
            "com.fakemygps.android", "com.gpaddy.sampledev20.floatingwidget", "com.sampledev32.touchmacro.pro",
            "com.karta.tools.autoclickerfree", "com.sampledev29.autoclicker", "com.LLOVEYOU.autoclickassistant",
            "com.mggm.autoclicker", "com.moistinsteck.autoclickerautomatictapeasytouch",
            "com.morninggloryapps.autoclicker", "com.nandanappvilla.autoclicker", "com.niktcho.autoclicker",
            "com.phawk.superfastautoclicker", "com.phonephreak.automatictapping",
            "com.phonephreak.volumekeyclicker", "com.pnixo.autoclicker",
            "com.pralambari.autoclickerautomaticclickerandtapper", "com.prathamtech.automaticclicker",
            "com.prohiro.macro", "com.stuvoick.autoclick", "com.tafayor.autoscroll2",
            "com.tapping.autoclickermaster", "com.technokriti.autoclick", "com.theappninjas.fakegpsjoystick",
            "com.toitoivoi.autoclick", "com.x0.strai.frep", "de.locationchanger.fakegps", "fgps",
            "fr.zzi.touchsimulator", "gm.smartclick.android", "insinncom.auto.clicker",
            "just.caller.autoclickerautotapper", "me.click", "ru.blindrd.cliker.ponyfree", "simplehat.clicker",
            "com.taxicwb.motorista", "com.taxicwb.motorista.ligtaxi", "com.gadgetools.autoclicker",
            "com.pht.autoclicker", "kingroot", "com.autoclicker.automatictap.autotap.clicker",
            "com.autoclicker.simple.automatic.tap", "com.autoclicker.tapping.autoclick.clicker.clickerforgame",
            "com.hhjscg.p6275.uzgsf", "com.op.speed.autoclicker.automatictap.simpleautoclicker",
            "com.opautoclicker.autoclicker", "com.plitto.autoscroll.autoclicker",
            "com.simple.automatic.tap.autoclicker", "com.ss.autotap.autoclicker.vclicker",
            "com.truyendiv.autoclicker", "uit.sampledev16.autoclickerlite", "wowo.free.autoclicker.automatictap.app",
            "app.sampledev24.mocklocation", "app.sampledev23.fakeroute", "at.austriao.fake_gps_detector_app",
            "binaryearth.handygpssub", "br.com.jumperfakelocation", "br.com.mobileti.fakegpslocation",
            "com.albersa.fakelocation", "com.allo.mockgps", "com.androidsc.fakegpsgo.pro",
            "com.anycoord.locationchanger.gpsemulator", "com.appanchor.fakegps", "com.sampledev30.abfakegpslocator",
            "com.blacksmith.fake_gps", "com.bugsmirror.android.gpsspoofer", "com.changelocation.fakegps",
            "com.ctappmaker.fakegpswithjoystick", "com.discipleskies.mock_location_spoofer",
            "com.sampledev26.simu_gps", "com.electro_tex.fakegps", "com.electro_tex.fakegpslocation",
            "com.evermorelabs.yamla", "com.fake.gps.location.changer.spoof.imockgo",
            "com.fake.gps.location.turbo.share", "com.fakegps.fakelocation", "com.fakegps.mockgps",
            "com.fakegpsjoystick.anytospoofer", "com.fakegpslocation.spoofer", "com.fakelocationmaker5441.app",
            "com.flashmob.mock_location", "com.frastan.fakegps", "com.gpslocationpinner", "com.sampledev19.fakegps",
            "com.sampledev21.fakegps", "com.luckydog.anygoapp", "com.mm.app.loaction.application", "com.mock.cartage",
            "com.mock.fakegps.fakelocation", "com.momo.fakegps.locationchanger", "com.n2q.mockgps",
            "com.sampledev18.fakegps", "com.pivotalbyte.fakegps", "com.plusinfosys.fakegpslocation",
            "com.pogoskill.fakegps", "com.preciseappstech.fakelocation", "com.rasfar.mock.location",
            "com.safisoft.fakelocation_duckgps", "com.technoviral.fakelivelocation",
            "com.tenorshare.ianygo.fakegps", "com.thefrenchsoftware.hideyourgps", "com.w2.fake_gps",
            "com.wondershare.virtuallocation", "com.yqtech.global", "com.zsan605.fake_location",
            "fake.gps.location.changer.spoof.location", "fakegps.fakelocation.mocklocation.gpsfaker",
            "gpsfaker.fakelocation.spooflocation.changelocation.virtuallocation",
            "gpsfaker.joystick.fakelocation.gamelocation.locationspoofer",
            "location.changer.fake.gps.spoof.emulator",
            "mocklocation.gpsfakelocation.fakegps.gpsemulator.gpsjoystick.changemylocation",
            "org.codedrink.location_changer", "project.listick.fakegps", "top.tinysoft.fakegps",
            "woodisw.com.fakegps", "br.com.originalsoftware.taxifonecliente.taxigaucha",
            "br.com.sintaxi.taxi.taximachine", "br.com.spinataxi.passenger.taximachine",
            "com.hopefactory2021.fakegpsslocation", "com.geolink.taxilink", "com.uznewmax.mytaxi",
            "taxi.android.client"
    ));

    /**
     * Battery percentage, or -1 until a valid level and scale have been received.
     */
    int nrBateriaNivel = -1;

    /**
     * Null until the first accepted GPS fix. The send loop treats null as no fix.
     */
    private Date dtUltimaPos = null;
    private double _latUltima = 0;
    private double _lngUltima = 0;

    private double nrUltimaLatitudePos = 0;
    private double nrUltimaLongitudePos = 0;

    /**
     * Last position seen, as formatted strings. onLocationChanged compares each new fix with it to
     * detect movement.
     */
    private String _latTravado = "";
    private String _lngTravado = "";
    /**
     * Counts position changes since doEnviaConfirmaConexao last reset it.
     */
    private int _nrCtrTravado = 0;
    /**
     * Number of accepted GPS fixes. The jump filter in onLocationChanged only applies once this
     * reaches 30.
     */
    private int _nrCtrGPSIni = 0;

    private String _fix = "";
    private String _latlngData = "";

    String _lat = "";
    String _lng = "";
    String _speed = "";
    String _course = "";

    String _acurranceNW = "";

    private String _latlngDataNW = "";
    String _latNW = "";
    String _lngNW = "";
    String _speedNW = "";
    String _courseNW = "";
    /**
     * 1 while GPS updates are active, 0 after the provider is disabled, -1 after a position jump
     * removed the listener.
     */
    int _stPosGPS = -1;
    boolean _stPosGPSMsg = true;
    private int _stPosNW = -1;

    int _nrConfirmaCon = 0;

    String dsJabberIDServerTD = "";

    private float _vlVelocidadeTransicao = 0;
    int _nrTempoSegToleranciaMinHP = 0;

    int _cdTipoHoraParadaCalculo = 0;
    int _nrCheckTempoParado = 0;
    boolean _contandoTempoParado = false;

    private int _cdModoCon = 1;
    int _cdModoGPS = 1;

    boolean _ctrTrackConServer = false;

    MideMexConnectionService acs = this;

    /**
     * Polling period of doGetValorTaximetro in seconds. Values of 5 or less are replaced by 20
     * before use.
     */
    int nrTxTempoMinSegundo = 20;

    Thread mBluetoothInputThread = null;

    /**
     * Watchdog flag. doChecaBluetoothCon reconnects when it finds this still false after 5
     * seconds, and clears it when it is true.
     */
    private boolean stBluetoothCheck = false;
    private boolean stBluetoothStatus = true;
    /**
     * Set once the panic popup has been shown. doChecaBluetoothCon clears it on every pass, so the
     * popup can be shown again after the next check.
     */
    private boolean stBluetoothPanico = false;

    String firebaseToken = "";

    MideMexUtils mideMexUtils = null;

    HashMap<String, Long> msHoraAtualPorFilial = new HashMap<>();

    Date ultimaExecucaoMsgSemRetorno = null;

    /**
     * Push payloads go through the same path as server messages, with an empty sender.
     */
    BroadcastReceiver broadcastReceiverPushAction = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String strMsg = intent.getStringExtra("msg");
            RegistraRecebimento("", strMsg);
        }
    };

    /**
     * Builds a comma-separated list of the listed packages that are installed, plus "dev" when
     * developer mode is on. It reports the list only when it differs from the last one stored.
     */
    private Runnable doVerificaAppBlock = new Runnable() {

        @Override
        public void run() {
            String ets = "";

            for (int i = 0; i < arrAppBlackList.size(); i++) {
                String txtApp = arrAppBlackList.get(i);

                if (!txtApp.isEmpty()) {
                    // This entry is checked with isRooted() instead of a package lookup.
                    if (txtApp.toLowerCase().contains("aparelhoroot")) {
                        if (isRooted()) {
                            ets += (ets.isEmpty() ? "" : ",") + txtApp;
                        }
                    } else {
                        if (XmlUtils.isAppInstalled(getBaseContext(), txtApp)) {
                            ets += (ets.isEmpty() ? "" : ",") + txtApp;
                        }
                    }
                }
            }

            if (XmlUtils.isDeveloperModeEnabled(getApplicationContext())) {
                ets += (ets.isEmpty() ? "" : ",") + "dev";
            }

            // The new list is stored before the send. If the send fails, it is not retried until
            // the list changes again. An empty list matches the default "", so a device with
            // nothing found sends nothing the first time.
            if (!prefs.getString("ultimoDsPackBlockApps", "").equals(ets)) {
                prefsHelper.setPreference("ultimoDsPackBlockApps", ets);

                final String xml =
                        "<msg>" +
                                "<ref>@ref@</ref>" +
                                "<st>106</st>" +
                                "<cp>@cp@</cp>" +
                                "<dt>@dt@</dt>" +
                                "<ce>1</ce>" +
                                "<c>" + ets + "</c>" +
                                "</msg>";

                try {
                    binder.sendMessageServer(xml);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs every second. For each row in TbPosicaoCliTD it counts nrTempoCorrente up by 1000 until
     * it equals nrTempoTotal, then sends one position and uses up one of nrQTD. With nrTempoTotal
     * 5000, a position goes out every 6 ticks, about every 6 seconds.
     */
    private Runnable doEnviaPosicaoClienteTD = new Runnable() {

        @Override
        public void run() {
            try {
                final Cursor cursor = db.query(
                        "TbPosicaoCliTD",
                        new String[]{
                                "dsJabberID",
                                "nrQTD",
                                "nrTempoTotal",
                                "nrTempoCorrente",
                                "nrLat",
                                "nrLng",
                                "cdFilialMotorista"
                        },
                        null,
                        null,
                        null,
                        null,
                        null);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String txtJabberID = cursor.getString(0);
                    int nrQTD = cursor.getInt(1);
                    int nrTempoTotal = cursor.getInt(2);
                    int nrTempoCorrente = cursor.getInt(3);
                    String txtLat = cursor.getString(4);
                    String txtLng = cursor.getString(5);
                    String txtFilialMotorista = cursor.getString(6);

                    // The stored coordinates are always replaced by the current GPS strings, so
                    // nrLat/nrLng hold the last position seen rather than what was read.
                    txtLat = _lat;
                    txtLng = _lng;

                    // The equality is reached only when nrTempoTotal is a non-negative multiple of
                    // 1000.
                    if (nrTempoTotal != nrTempoCorrente) {
                        nrTempoCorrente += 1000;
                    } else {
                        if (binder.EhCoordenadaAtualValida()) {
                            EnviaPosicaoClienteTD(txtFilialMotorista, txtJabberID, "15");
                        }

                        nrQTD = nrQTD - 1;
                        nrTempoCorrente = 0;
                    }

                    // Once the row is deleted, the update below matches no row and has no effect.
                    if (nrQTD == 0) {
                        db.delete(
                                "TbPosicaoCliTD",
                                "dsJabberID=?",
                                new String[]{txtJabberID});
                    }

                    ContentValues newRegister = new ContentValues();
                    newRegister.put("nrQTD", nrQTD);
                    newRegister.put("nrTempoCorrente", nrTempoCorrente);
                    newRegister.put("nrLat", txtLat);
                    newRegister.put("nrLng", txtLng);

                    db.update(
                            "TbPosicaoCliTD",
                            newRegister,
                            "dsJabberID=?",
                            new String[]{txtJabberID});

                    newRegister.clear();

                    cursor.moveToNext();
                }

                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // In finally so the 1-second loop keeps running when the query or a send throws.
                mHandler.postDelayed(doEnviaPosicaoClienteTD, 1000);
            }
        }
    };

    /**
     * Sends message type 7 to every filial. The current call code (or the virtual taximeter code,
     * when there is one) goes in <c>, and <ce> is 1 when a call is active, else 0. It then posts
     * the type 13 report and resets the counter.
     */
    private Runnable doSendGeoPosicaoDir = new Runnable() {

        @Override
        public void run() {
            final String xmlGenerico =
                    "<msg>" +
                            "<ref>@ref@</ref>" +
                            "<st>7</st>" +
                            "<cp>@cp@</cp>" +
                            "<dt>@dt@</dt>" +
                            "<lt>@lat@</lt>" +
                            "<lg>@lng@</lg>" +
                            "<sd>@speed@</sd>" +
                            "<fx>@fix@</fx>" +
                            "<c>@codigoChamado@</c>" +
                            "<cs>@course@</cs>" +
                            "<ac>@acurrance@</ac>" +
                            "<bn>@bn@</bn>" +
                            "<bl>@bl@</bl>" +
                            "<ce>@ce@</ce>" +
                            "<bo>@bo@</bo>" +
                            "</msg>";

            final List<String> filiais = mideMexUtils.getFiliaisRadiosSincronizadas();

            for (int i = 0; i < filiais.size(); i++) {
                final String filialCode = filiais.get(i);

                String xml = xmlGenerico;

                String codigoChamado = prefsHelperDB.getPreference(filialCode, "prefCdChamadoAtual", "");
                String st = "0";

                // Both "" and "0" mean that no call is in progress.
                if (!codigoChamado.equals("") && !codigoChamado.equals("0")) {
                    final String codigoTxVirtual = getArrTxVirtual(filialCode);
                    st = "1";

                    if (!codigoTxVirtual.equals("")) {
                        codigoChamado = codigoTxVirtual;
                    }
                }

                xml = xml.replace("@codigoChamado@", codigoChamado);
                xml = xml.replace("@ce@", st);

                try {
                    binder.sendMessageServerFilial(filialCode, xml);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            mHandler.post(doSendGeoPosicaoTD);

            zeraPosicaoContador();
        }

    };

    /**
     * One-second tick that decides whether to report a position, and that tracks stopped time. A
     * position goes out once the interval has passed and the minimum distance has been covered, or
     * in any case once nrIntervaloEnvioMaxPosicao ticks have gone by.
     */
    private final Runnable doSendGeoPosicao = new Runnable() {

        @Override
        public void run() {

            try {

                final String txtFilial = prefs.getString("prefCdFilialAtual", "0");

                // Nothing is reported until the filial sync level reaches 2. The return still runs
                // the finally block, so the tick keeps being scheduled.
                if (Integer.parseInt(prefsHelperDB.getPreference(txtFilial, "cdSinc", "1")) < 2) {
                    return;
                }

                // The interval is read in milliseconds and turned into seconds further down.
                // Anything under 5000 falls back to the preference, and then to 30000. For
                // example, 3000 from the call becomes 30000, which is 30 ticks.
                int intervaloSegundo = 0;

                try {
                    intervaloSegundo = GetChamadoIntervaloPosicao(txtFilial);
                } catch (Exception e) {
                    intervaloSegundo = Integer.parseInt(prefsHelperDB.getPreference(txtFilial, "prefNrIntervaloEnvioPosicao", "30000"));

                    if (intervaloSegundo < 5000) {
                        intervaloSegundo = 30000;
                    }
                } finally {
                    if (intervaloSegundo < 5000) {
                        intervaloSegundo = Integer.parseInt(prefsHelperDB.getPreference(txtFilial, "prefNrIntervaloEnvioPosicao", "30000"));
                    }

                    if (intervaloSegundo < 5000) {
                        intervaloSegundo = 30000;
                    }
                }

                intervaloSegundo = intervaloSegundo / 1000;

                boolean stAtingiuDistanciaMinina = false;
                double vlDistanciaEntreaPosicao = 0;

                try {
                    // One tick is one second, because the loop reposts itself every 1000 ms.
                    nrTempoAtualPosicao = nrTempoAtualPosicao + 1;

                    if (nrDistMinPosicao > 0) {
                        double nrLatAtual = 0;
                        double nrLngAtual = 0;

                        if (locationGPS != null) {
                            nrLatAtual = locationGPS.getLatitude();
                        }

                        if (locationGPS != null) {
                            nrLngAtual = locationGPS.getLongitude();
                        }

                        if ((nrLatAtual != 0) && (nrLngAtual != 0)) {
                            if ((nrUltimaLatitudePos != 0) && (nrUltimaLongitudePos != 0)) {
                                // The configured minimum is scaled by 0.001, so 200 becomes 0.2.
                                // It is compared against the running total, not against the last
                                // step alone.
                                double distanciaEmKmConfigurado = nrDistMinPosicao * .001;
                                vlDistanciaEntreaPosicao = XmlUtils.distanceKm(nrUltimaLatitudePos, nrUltimaLongitudePos, nrLatAtual, nrLngAtual);

                                // A NaN step is dropped so that it does not make the running total
                                // NaN for good.
                                if (!Double.isNaN(vlDistanciaEntreaPosicao)) {
                                    vlDistanciaEntrePosicao = vlDistanciaEntrePosicao + vlDistanciaEntreaPosicao;
                                }

                                if (vlDistanciaEntrePosicao >= distanciaEmKmConfigurado) {
                                    stAtingiuDistanciaMinina = true;
                                } else {
                                    stAtingiuDistanciaMinina = false;
                                }
                            } else {
                                // With no previous position stored yet, only the maximum interval
                                // can trigger a send.
                                stAtingiuDistanciaMinina = false;
                            }
                        }
                    }

                    if ((nrTempoAtualPosicao > intervaloSegundo && stAtingiuDistanciaMinina) || (nrTempoAtualPosicao >= nrIntervaloEnvioMaxPosicao)) {
                        String fix = "1";
                        long lastUpdateTime = -1;

                        if (dtUltimaPos != null) {
                            lastUpdateTime = diferencaData(dtUltimaPos, new Date());

                            // A fix older than 60 (in the unit diferencaData returns) is reported
                            // as no fix.
                            if (lastUpdateTime > 60) {
                                fix = "0";
                            }
                        } else {
                            fix = "0";
                        }

                        // Blanking the GPS strings makes EhCoordenadaAtualValida return false
                        // until a new fix arrives.
                        if (fix.equals("0") || lastUpdateTime == -1) {
                            _lat = "";
                            _lng = "";
                            _speed = "";
                            _course = "";
                            _acurrance = "";
                            _latlngData = "";
                        }

                        mHandler.post(doSendGeoPosicaoDir);
                    }

                } catch (Exception e) {

                }

                final Intent respIntent = new Intent("br.com.midemex.STATUS_HORA_PARADA");

                // Stopped-time tracking runs only while _nrCheckTempoParado is non-zero. The first
                // pass that is not stopped sets it back to 0.
                if (_nrCheckTempoParado != 0) {
                    // Speed is m/s times 3600/1000, which is km/h, so 5 m/s becomes 18.
                    // locationGPS is non-null here, because the coordinate strings are only filled
                    // after it is set.
                    if (binder.EhCoordenadaAtualValida()
                            && (int) (locationGPS.getSpeed() * 3600 / 1000) <= _vlVelocidadeTransicao
                            && _nrCheckTempoParado == 1) {
                        // The first stopped tick starts the count and tells the UI ("tp" = 1).
                        // Later stopped ticks only pass along the step distance.
                        if (!_contandoTempoParado) {
                            try {
                                binder.iniciaTempoParado("");
                                respIntent.putExtra("tp", "1");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(respIntent);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                binder.atualizaTempoParado("", vlDistanciaEntreaPosicao);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        _contandoTempoParado = true;
                    } else {
                        // Sends one final update with the last step before the count is closed,
                        // and tells the UI ("tp" = 0).
                        if (_contandoTempoParado) {
                            try {
                                binder.atualizaTempoParado("", vlDistanciaEntreaPosicao);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        _contandoTempoParado = false;

                        respIntent.putExtra("tp", "0");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(respIntent);

                        _nrCheckTempoParado = 0;
                    }
                }

            } catch (final Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {

                // This becomes the start point of the next tick's distance step. It is updated
                // even when the tick returned early or threw.
                if (locationGPS != null) {
                    nrUltimaLatitudePos = locationGPS.getLatitude();
                    nrUltimaLongitudePos = locationGPS.getLongitude();
                }

                // Removing before reposting keeps a single pending instance, even if the Runnable
                // was posted from elsewhere.
                mHandler.removeCallbacks(doSendGeoPosicao);
                mHandler.postDelayed(doSendGeoPosicao, 1000);
            }
        }
    };

    /**
     * Updates the virtual taximeter of each call in status 4 whose price type is 2, 6 or 7,
     * scheduled within the last two days of the filial's clock.
     */
    private Runnable doGetValorTaximetro = new Runnable() {

        @Override
        public void run() {
            final String txtFilial = prefs.getString("prefCdFilialAtual", "0");

            final String[] colunas = new String[]{"cdChamado", "cdCorrida", "cdFilial"};
            Calendar no = Calendar.getInstance();
            no.setTime(GetDataHora(txtFilial));
            no.add(Calendar.DATE, -2);
            // Same layout as SQLite's Datetime(), so the text comparison in the query orders dates
            // correctly.
            SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dtei = dtFormat.format(no.getTime());

            final StringBuilder strQueryBuilder = new StringBuilder()
                    .append(" cdCorrida > 0 ")
                    .append("And cdStatus = 4 ")
                    .append("And cdTipoCalculoDistanciaPrecoFechado in (2,6,7) ")
                    .append("and dtAgendamento >= Datetime('" + dtei + "')");

            final Cursor cursor = db.query("TbChamado", colunas, strQueryBuilder.toString(), null, null, null, null);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                String txtChamadoAtual = "";

                while (!cursor.isAfterLast()) {
                    txtChamadoAtual = cursor.getString(0);
                    final String txtCorrida = cursor.getString(1);
                    final String txtCodigoFilial = cursor.getString(2);

                    setTaximetroVirtual(txtChamadoAtual, txtCorrida, txtCodigoFilial);

                    cursor.moveToNext();
                }

                // It reschedules itself only when at least one call matched. With no matching
                // calls the loop stops, and it must be posted again to restart.
                if (nrTxTempoMinSegundo <= 5) {
                    nrTxTempoMinSegundo = 20;
                }

                mHandler.removeCallbacks(doGetValorTaximetro);
                mHandler.postDelayed(doGetValorTaximetro, nrTxTempoMinSegundo * 1000);

            }

            cursor.close();
        }

    };

    /**
     * Sends message type 13 for each filial. It holds the driver status (default "14"), the
     * vehicle type and the comma-separated ids of the filial's calls in the taximeter state.
     */
    private Runnable doSendGeoPosicaoTD = new Runnable() {

        @Override
        public void run() {

            final List<String> filiais = mideMexUtils.getFiliaisRadiosSincronizadas();

            for (int i = 0; i < filiais.size(); i++) {
                final String filialCode = filiais.get(i);

                final String txtStatusMotorista = prefsHelperDB.getPreference(filialCode, "prefCdStatusAtual", "14");

                int txtTipoVeiculo = 1;

                // An empty or non-numeric preference leaves the vehicle type at 1.
                try {
                    txtTipoVeiculo = Integer.parseInt(prefsHelperDB.getPreference(filialCode, "prefCdTipoVeiculo", ""));
                } catch (Exception ignored) {
                }

                final String[] colunas = new String[]{"cdCorrida"};
                Calendar no = Calendar.getInstance();
                no.setTime(GetDataHora(filialCode));
                no.add(Calendar.DATE, -2);
                SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dtei = dtFormat.format(no.getTime());

                final StringBuilder strQueryBuilder = new StringBuilder()
                        .append(" cdFilial=").append(filialCode)
                        .append(" and cdCorrida > 0 ")
                        .append("And cdStatus = 4 ")
                        .append("And cdTipoCalculoDistanciaPrecoFechado in (2,6,7) ")
                        .append("and dtAgendamento >= Datetime('" + dtei + "')");

                String txtCorridas = "";

                final Cursor cursor = db.query("TbChamado", colunas, strQueryBuilder.toString(), null, null, null, null);

                cursor.moveToFirst();

                if (!cursor.isAfterLast()) {
                    while (!cursor.isAfterLast()) {
                        int txtCorrida = cursor.getInt(0);

                        txtCorridas = txtCorridas + (txtCorridas.equals("") ? "" : ",") + String.valueOf(txtCorrida);
                        cursor.moveToNext();
                    }
                }

                cursor.close();

                final String xml = "<msg>" +
                        "<ref>@ref@</ref>" +
                        "<st>13</st>" +
                        "<cf>@cf@</cf>" +
                        "<cp>@cp@</cp>" +
                        "<dt>@dt@</dt>" +
                        "<lt>@lat@</lt>" +
                        "<lg>@lng@</lg>" +
                        "<sd>@speed@</sd>" +
                        "<fx>@fix@</fx>" +
                        "<c>" + txtStatusMotorista + "</c>" +
                        "<c>" + String.valueOf(txtTipoVeiculo) + "</c>" +
                        "<c>" + txtCorridas + "</c>" +
                        "<cs>@course@</cs>" +
                        "<ac>@acurrance@</ac>" +
                        "</msg>";

                try {
                    binder.sendMessageServerTD(xml);
                } catch (final RemoteException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Publishes the current position to local receivers. When the GPS latitude is 0, it falls back
     * to the network fix and sets fix to "0".
     */
    Runnable doCompartilhaPosicao = new Runnable() {

        @Override
        public void run() {
            String fix = "1";
            String lat = _lat;
            String lng = _lng;
            String speed = _speed;
            String course = _course;
            String acurrance = _acurrance;

            try {
                if (Float.parseFloat(lat) == 0) {
                    fix = "0";
                    lat = _latNW;
                    lng = _lngNW;
                    speed = _speedNW;
                    course = _courseNW;
                    acurrance = _acurranceNW;
                }

                // The broadcast is in finally, so it goes out both on this return and when the
                // latitude cannot be parsed, for example when it is "".
                return;
            } catch (Exception e) {
                return;
            } finally {
                Intent intent = new Intent("br.com.midemex.COMPARTILHA_POSICAO");
                intent.putExtra("fix", fix);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("speed", speed);
                intent.putExtra("course", course);
                intent.putExtra("acurrance", acurrance);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
    };

    /**
     * Reports GPS on (241) only on a change from a known state. The first event after start, while
     * nrGPSStatus is -1, is only recorded.
     */
    private Runnable doGPSOn = new Runnable() {

        @Override
        public void run() {
            if ((nrGPSStatus != -1) && (cdGPSStatus != 241)) {
                cdGPSStatus = 241;

                try {
                    binder.sendMessageServer("<msg>" +
                            "<ref>@ref@</ref>" +
                            "<st>241</st>" +
                            "<cp>@cp@</cp>" +
                            "<dt>@dt@</dt>" +
                            "<ce>1</ce>" +
                            "</msg>");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            nrGPSStatus = 1;
        }
    };

    /**
     * Reports GPS off (240) once per transition, including the first time after start.
     */
    final Runnable doGPSOff = new Runnable() {

        @Override
        public void run() {
            nrGPSStatus = 0;

            if (cdGPSStatus != 240) {
                cdGPSStatus = 240;

                try {
                    binder.sendMessageServer("<msg>" +
                            "<ref>@ref@</ref>" +
                            "<st>240</st>" +
                            "<cp>@cp@</cp>" +
                            "<dt>@dt@</dt>" +
                            "<ce>1</ce>" +
                            "</msg>");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Polled every second. It calls connectToServer only when not logged in, when no connection or
     * attempt is already in progress, and when 5 seconds have passed since the last attempt.
     */
    private final Runnable doVerificaCon = new Runnable() {

        @Override
        public void run() {
            try {
                if (binder.isLoggedIn()) {
                    return;
                }

                if (_stConexaoEmAndamento) {
                    return;
                }

                if (_stTentativaConexaoEmAndamento) {
                    return;
                }

                long currentTime = System.currentTimeMillis();

                if (currentTime - ultimaTentativa < 5000) {
                    return;
                }

                ultimaTentativa = currentTime;

                connectToServer(null, "available", "available");
            } catch (Exception e) {
                return;
            } finally {
                // Reposted even after the early returns, since finally runs for them too.
                mHandler.postDelayed(doVerificaCon, 1000);
            }
        }
    };

    /**
     * Resets the movement baseline to the current position, starts the blocked-app check unless
     * the filial sets prefStChecaSimulaPosicao to "0", then sends message type 8.
     */
    final Runnable doEnviaConfirmaConexao = new Runnable() {

        @Override
        public void run() {
            String txtFilial = "0";

            try {
                txtFilial = prefs.getString("prefCdFilialAtual", "0");

                _nrCtrTravado = 0;
                _latTravado = _lat;
                _lngTravado = _lng;

                final boolean stChecaFakeGPS = prefsHelperDB.getPreference(txtFilial, "prefStChecaSimulaPosicao", "1").equals("0") ? false : true;

                if (stChecaFakeGPS) {
                    mHandler.post(doChecaAppBlock);
                }
            } catch (Exception e) {

            }

            try {
                binder.sendMessageServerFilial(txtFilial, "<msg>" +
                        "<ref>@ref@</ref>" +
                        "<st>8</st>" +
                        "<cp>@cp@</cp>" +
                        "<dt>@dt@</dt>" +
                        "<ce>1</ce>" +
                        "</msg>");
            } catch (RemoteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs the app check now and again every 60 seconds. The removeCallbacks calls keep a single
     * pending instance when this is posted more than once.
     */
    private Runnable doChecaAppBlock = new Runnable() {

        @Override
        public void run() {
            try {
                mHandler.removeCallbacks(doVerificaAppBlock);
                mHandler.post(doVerificaAppBlock);
            } catch (Exception e) {
                return;
            } finally {
                mHandler.removeCallbacks(doChecaAppBlock);
                mHandler.postDelayed(doChecaAppBlock, 60000);

            }
        }
    };

    /**
     * Sends message type 9 to every filial, with resources, app version code, candidature
     * resources and push token, then checks the services in progress.
     */
    final Runnable doEnviaInicio = new Runnable() {

        @Override
        public void run() {
            final String strCodigoVersaoApp = XmlUtils.getAppVersionCode(getApplicationContext());
            final List<String> filiais = mideMexUtils.getFiliaisRadiosSincronizadas();

            for (int i = 0; i < filiais.size(); i++) {
                final String txtFilial = filiais.get(i);

                final String xml = "<msg>" +
                        "<ref>@ref@</ref>" +
                        "<st>9</st>" +
                        "<cp>@cp@</cp>" +
                        "<dt>@dt@</dt>" +
                        "<ce>1</ce>" +
                        "<c>" + GetRecurso(txtFilial) + "</c>" +
                        "<c>" + strCodigoVersaoApp + "</c>" +
                        "<c>" + prefs.getString("recursoTodasCandidaturas", "") + "</c>" +
                        "<c>" + firebaseToken + "</c>" +
                        "</msg>";

                try {
                    binder.sendMessageServerFilial(txtFilial, xml);
                } catch (final RemoteException e) {
                    e.printStackTrace();
                } finally {
                    // Set in finally, so it counts as started even when the send failed.
                    stCtrInicio = true;
                }
            }

            checaServicosEmAndamentoPDA();
        }
    };

    /**
     * Delay for resending unanswered messages, in milliseconds. It doubles up to the cap while
     * offline or failing: 400, 800, 1600, 3200, 6400, 12800, then 20000.
     */
    private final long BASE_DELAY_MSG_SEM_RETORNO = 400L;
    private final long MAX_DELAY_MSG_SEM_RETORNO = 20000L;

    private long currentDelayMsgSemRetorno = BASE_DELAY_MSG_SEM_RETORNO;

    private final Runnable doEnviaMsgsSemRetorno = new Runnable() {

        @Override
        public void run() {
            try {
                if (binder.isLoggedIn()) {
                    EnviaMsgsSemRetorno();
                    // One pass made while logged in sets the delay back to the base value.
                    currentDelayMsgSemRetorno = BASE_DELAY_MSG_SEM_RETORNO;
                } else {
                    currentDelayMsgSemRetorno = Math.min(currentDelayMsgSemRetorno * 2L, MAX_DELAY_MSG_SEM_RETORNO);
                }
            } catch (Exception e) {
                currentDelayMsgSemRetorno = Math.min(currentDelayMsgSemRetorno * 2L, MAX_DELAY_MSG_SEM_RETORNO);
            } finally {
                mHandler.postDelayed(doEnviaMsgsSemRetorno, currentDelayMsgSemRetorno);
            }
        }
    };


    Runnable doDesconecta = new Runnable() {

        @Override
        public void run() {
            try {
                // Cleared before disconnect, so the count starts again from zero on the next
                // connection.
                _nrConfirmaCon = 0;
                con.disconnect();
            } catch (Exception ignored) {
            }
        }
    };

    private Runnable doIniAplicacao = new Runnable() {

        @Override
        public void run() {
            try {
                binder.callAction("iniAplicacao");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Collects the package names of all installed applications as one comma-separated string. It
     * passes them to GetAppPDA and sends them as message type 115 with the tag "appPDA". Nothing
     * is sent when the list is empty.
     */
    private Runnable doEnviaAllAPPs = new Runnable() {

        public void run() {
            String txtApp = "";

            try {
                final Iterator<ApplicationInfo> iterator = getBaseContext().getPackageManager()
                        .getInstalledApplications(PackageManager.GET_META_DATA).iterator();

                while (iterator.hasNext()) {
                    final String packageName = iterator.next().packageName;
                    txtApp += (txtApp.equals("") ? "" : ",") + packageName;
                }

                if (!txtApp.equals("")) {
                    // params[0] stays empty, and the task reads the remaining fields by position.
                    final String[] params = new String[6];
                    params[0] = "";

                    final String txtFilial = prefs.getString("prefCdFilialAtual", "0");

                    prefsHelperDB.getPreference(txtFilial, "dsSistemaDNS", "");

                    final String nmUsuario = prefsHelperDB.getPreference(txtFilial, "prefDsSiglaFilial", "") + "."
                            + prefsHelperDB.getPreference(txtFilial, "prefDsSiglaUsuario", "");

                    params[1] = prefsHelperDB.getPreference(txtFilial, "prefCdPessoa", "");
                    params[2] = nmUsuario;
                    params[3] = txtFilial;
                    params[4] = txtApp;
                    params[5] = XmlUtils.getAppVersionCode(getApplicationContext());

                    new GetAppPDA().execute(params);

                    final String txtMensagem = "<msg>" +
                            "<ref>@ref@</ref>" +
                            "<st>115</st>" +
                            "<cf>@cf@</cf>" +
                            "<cp>@cp@</cp>" +
                            "<dt>@dt@</dt>" +
                            "<c>appPDA</c>" +
                            "<c>" + txtApp + "</c>" +
                            "</msg>";

                    try {
                        binder.sendMessageServer(txtMensagem);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } catch (final Exception ignored) {
            }
        }
    };

    /**
     * Requests the perimeter polygons only when the filial has a dsSistemaDNS configured.
     */
    private Runnable doGetPDAPoligono = new Runnable() {

        public void run() {
            try {
                String txtFilial = prefs.getString("prefCdFilialAtual", "0");

                if (!prefsHelperDB.getPreference(txtFilial, "dsSistemaDNS", "").equals("")) {
                    final String[] params = new String[5];
                    params[0] = "";

                    // The filial abbreviation is trimmed before being joined to the user
                    // abbreviation with a dot, as in "ABC.driver".
                    final String nmUsuario = prefsHelperDB.getPreference(txtFilial, "prefDsSiglaFilial", "").trim() + "."
                            + prefsHelperDB.getPreference(txtFilial, "prefDsSiglaUsuario", "");

                    params[1] = prefsHelperDB.getPreference(txtFilial, "prefCdPessoa", "");
                    params[2] = nmUsuario;
                    params[3] = txtFilial;
                    params[4] = XmlUtils.getAppVersionCode(getApplicationContext());

                    new GetPDAPoligono().execute(params);
                }
            } catch (final Exception e) {
            }
        }
    };

    /**
     * Keep-alive: a MideMexConnectionService$20, created in the constructor.
     */
    final Runnable doConfirmaConexao;

    /**
     * Older keep-alive, before MideMexConnectionService$20 took its place as doConfirmaConexao;
     * nothing posts it. It replaces any earlier keep-alive timer so only one is ever running, then
     * confirms the connection every 15 seconds, and once right away, only in connection mode 1.
     */
    final Runnable doConfirmaConexaoTimer = new Runnable() {

        @Override
        public void run() {
            try {

                if (timerVerificaRecebimentoMsg != null) {
                    timerVerificaRecebimentoMsg.cancel();
                    timerVerificaRecebimentoMsg.purge();
                    timerVerificaRecebimentoMsg = null;
                }

                timerVerificaRecebimentoMsg = new Timer();
                // This TimerTask runs on the Timer's own thread, not on mHandler.
                timerVerificaRecebimentoMsg.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        if (_cdModoCon == 1) {
                            try {
                                binder.confirmaConexao();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 15000, 15000);

                if (_cdModoCon == 1) {
                    binder.confirmaConexao();
                    Intent statusIntent = new Intent("br.com.midemex.SET_CONNECTION_STATUS");
                    statusIntent.putExtra("status", "online");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(statusIntent);
                }
            } catch (final Exception ignored) {
            }
        }
    };

    /**
     * Stores the battery percentage as level*100/scale, so 45 of 50 gives 90. Missing or invalid
     * extras give -1.
     */
    private final BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            nrBateriaNivel = -1;

            if ((level >= 0) && (scale > 0)) {
                nrBateriaNivel = (level * 100) / scale;
            }
        }
    };

    private final LocationListener locationListenerGPS = new LocationListener() {

        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        }

        @Override
        public void onProviderEnabled(final String provider) {
            AbilitaGPS();
        }

        @Override
        public void onProviderDisabled(final String provider) {
            // Clearing the strings makes EhCoordenadaAtualValida false and the reports carry no
            // stale position.
            _stPosGPS = 0;

            _lat = "";
            _lng = "";
            _speed = "";
            _course = "";
            _acurrance = "";
            _latlngData = "";

            mHandler.post(doGPSOff);
        }

        @Override
        public void onLocationChanged(final Location location) {
            locationGPS = location;

            long dsHora = -1;

            if (dtUltimaPos != null) {
                dsHora = diferencaData(dtUltimaPos, new Date());
            }

            // After the first readings, a fix too far from the previous one stops the GPS updates
            boolean stSaltoPosicao = false;

            try {
                // The jump check needs a time gap of at least 1. The allowed distance is 0.055 per
                // unit of gap, so a gap of 10 allows 0.55 in calculateDistance's unit.
                if (_nrCtrGPSIni >= 30) {
                    if (dsHora < 1)
                        dsHora = 1;

                    stSaltoPosicao = XmlUtils.distanceKm(_latUltima, _lngUltima, locationGPS.getLatitude(), locationGPS.getLongitude()) > (dsHora * .055);
                }
            } catch (Exception e) {
            }

            // A rejected fix changes neither the fix counter nor the reference point, so later
            // fixes are still measured from the last accepted one.
            if (stSaltoPosicao) {
                try {
                    if (_stPosGPS == 1) {
                        locationManagerGPS.removeUpdates(locationListenerGPS);

                        _stPosGPS = -1;
                        _stPosGPSMsg = false;
                        _lat = "";
                        _lng = "";
                        _speed = "";
                        _course = "";
                        _acurrance = "";
                        _latlngData = "";

                    }
                } catch (Exception e) {
                }

                return;
            }

            _nrCtrGPSIni += 1;

            final NumberFormat nfN = new DecimalFormat("0.000000");
            final NumberFormat nfD = new DecimalFormat("0.00");

            _latUltima = locationGPS.getLatitude();
            _lngUltima = locationGPS.getLongitude();

            // On the very first fix, the counter is set to the maximum interval, so the next
            // one-second tick sends a position right away.
            if (dtUltimaPos == null) {
                nrTempoAtualPosicao = nrIntervaloEnvioMaxPosicao;
            }

            dtUltimaPos = new Date();

            _lat = nfN.format(locationGPS.getLatitude());
            _lng = nfN.format(locationGPS.getLongitude());
            _speed = nfD.format(locationGPS.getSpeed());
            _course = nfD.format(locationGPS.getBearing());
            _acurrance = nfD.format(locationGPS.getAccuracy());
            _latlngData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(locationGPS.getTime());

            _lat = _lat.equals("") ? "0" : _lat;
            _lng = _lng.equals("") ? "0" : _lng;
            _speed = _speed.equals("") ? "0" : _speed;
            _course = _course.equals("") ? "0" : _course;
            _acurrance = _acurrance.equals("") ? "0" : _acurrance;

            // In locales that format with a decimal comma, this gives a dot decimal, so
            // "-23,550520" becomes "-23.550520".
            _lat = _lat.indexOf(",") == -1 ? _lat : _lat.replace(".", "").replace(",", ".");
            _lng = _lng.indexOf(",") == -1 ? _lng : _lng.replace(".", "").replace(",", ".");
            _speed = _speed.indexOf(",") == -1 ? _speed : _speed.replace(".", "").replace(",", ".");
            _course = _course.indexOf(",") == -1 ? _course : _course.replace(".", "").replace(",", ".");
            _acurrance = _acurrance.indexOf(",") == -1 ? _acurrance : _acurrance.replace(".", "").replace(",", ".");

            // Only a change of position starts a perimeter check and counts as movement.
            if ((!_lat.equals(_latTravado)) || (!_lng.equals(_lngTravado))) {
                mHandler.post(doChecaPAPoligono);

                _nrCtrTravado++;
            }

            _latTravado = _lat;
            _lngTravado = _lng;
        }
    };

    /**
     * Keeps the network provider fix in its own *NW strings. doCompartilhaPosicao uses them when
     * there is no GPS fix.
     */
    private final LocationListener locationListenerNW = new LocationListener() {

        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        }

        @Override
        public void onProviderEnabled(final String provider) {
        }

        @Override
        public void onProviderDisabled(final String provider) {
            _stPosNW = 0;

            _latNW = "";
            _lngNW = "";
            _speedNW = "";
            _courseNW = "";
            _acurranceNW = "";
            _latlngDataNW = "";
        }

        @Override
        public void onLocationChanged(final Location location) {
            locationNW = location;

            final NumberFormat nfN = new DecimalFormat("0.000000");
            final NumberFormat nfD = new DecimalFormat("0.00");

            _latNW = nfN.format(locationNW.getLatitude());
            _lngNW = nfN.format(locationNW.getLongitude());
            _speedNW = nfD.format(locationNW.getSpeed());
            _courseNW = nfD.format(locationNW.getBearing());
            _acurranceNW = nfD.format(locationNW.getAccuracy());
            _latlngDataNW = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(locationNW.getTime());

            _latNW = _latNW.equals("") ? "0" : _latNW;
            _lngNW = _lngNW.equals("") ? "0" : _lngNW;
            _speedNW = _speedNW.equals("") ? "0" : _speedNW;
            _courseNW = _courseNW.equals("") ? "0" : _courseNW;
            _acurranceNW = _acurranceNW.equals("") ? "0" : _acurranceNW;

            // Same decimal-comma handling as the GPS listener.
            _latNW = _latNW.indexOf(",") == -1 ? _latNW : _latNW.replace(".", "").replace(",", ".");
            _lngNW = _lngNW.indexOf(",") == -1 ? _lngNW : _lngNW.replace(".", "").replace(",", ".");
            _speedNW = _speedNW.indexOf(",") == -1 ? _speedNW : _speedNW.replace(".", "").replace(",", ".");
            _courseNW = _courseNW.indexOf(",") == -1 ? _courseNW : _courseNW.replace(".", "").replace(",", ".");
            _acurranceNW = _acurranceNW.indexOf(",") == -1 ? _acurranceNW : _acurranceNW.replace(".", "").replace(",", ".");
        }
    };

    /**
     * Interface that the rest of the app uses to talk to the server through this service.
     */
    @SuppressLint("NewApi")
    final ConnectionServiceCall.Stub binder = new ServiceBinderStub(this);

    /**
     * Older copy of the binder, with nine methods of its own; onBind hands out binder instead.
     */
    final ConnectionServiceCall.Stub binderAnterior = new ServiceBinderStub(this) {

        @Override
        public boolean isLoggedIn() {
            return con.isAuthenticated();
        }

        @Override
        public boolean EhCoordenadaAtualValida() {

            // A coordinate counts as valid only when both strings are non-empty and not exactly
            // "0".
            if (_lat.equals("0") || _lng.equals("0") || _lat.equals("") || _lng.equals("")) {
                return false;
            }

            return true;
        }

        @Override
        public int sendMessageServer(final String msg) {
            return sendMessageServerFilial(prefs.getString("prefCdFilialAtual", "0"), msg);
        }

        // Every exception is swallowed, so a message sent while disconnected is lost without any
        // error.
        @Override
        public int sendMessageServerFilial(final String filialCode, final String msg) {
            try {
                final Message message = new Message();
                message.setBody(msg);
                message.setTo(dsJabberIDServerTD);
                message.setType(Message.Type.normal);

                con.sendPacket(message);
            } catch (final Exception ignored) {
            }
            return -1;
        }

        @Override
        public void sendMessageServerTD(final String msg) {
            try {
                final Message message = new Message();
                // Parentheses become "|" in chat-type messages.
                message.setBody(msg.replace("(", "|").replace(")", "|"));
                message.setTo(dsJabberIDServerTD);
                message.setType(Message.Type.chat);

                con.sendPacket(message);
            } catch (final Exception ignored) {
            }
        }

        @Override
        public void callAction(String action) {
            final Intent intent = new Intent("br.com.midemex.CALL_ACTION");
            intent.putExtra("action", action);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        @Override
        public void iniciaTempoParado(String txtChamado) {
        }

        @Override
        public void atualizaTempoParado(String txtChamado, double vlDistanciaEntreaPosicao) {
        }

        // Keep-alive message type 167. It carries the position placeholders, the GPS status (241
        // only when nrGPSStatus is 1, otherwise 240) and the battery level.
        @Override
        public void confirmaConexao() {

            final int nrStatusGPS = nrGPSStatus == 1 ? 241 : 240;

            sendMessageServer(
                    "<msg>" +
                            "<ref>@ref@</ref>" +
                            "<st>167</st>" +
                            "<cp>@cp@</cp>" +
                            "<dt>@dt@</dt>" +
                            "<ce>1</ce>" +
                            "<c>@lat@</c>" +
                            "<c>@lng@</c>" +
                            "<c>@fix@</c>" +
                            "<c>@speed@</c>" +
                            "<c>@course@</c>" +
                            "<c>@acurrance@</c>" +
                            "<c>" + String.valueOf(nrStatusGPS) + "</c>" +
                            "<c>" + String.valueOf(nrBateriaNivel) + "</c>" +
                            "</msg>");
        }
    };

    String ultimaMensagemEnviada = "";

    private PacketListener msgListener = new PacketListener() {
        @Override
        public void processPacket(final Packet packet) {
            final Message message = (Message) packet;
            final String body = message.getBody();
            String from = message.getFrom();

            // Drops the resource part of the sender's address
            if (from.indexOf("/") > -1) {
                from = from.split("/")[0];
            }

            // The body comes with < and > escaped, and they are restored before it is handled as
            // XML.
            final String txtMensagem = body.replace("&lt;", "<").replace("&gt;", ">");

            // Chat-type messages take the separate TD path, and all other types go to
            // RegistraRecebimento.
            if (Message.Type.chat == message.getType()) {
                RegistraRecebimentoTD(from, txtMensagem);
                return;
            }

            RegistraRecebimento(from, txtMensagem);
        }
    };

    private PacketListener presenceListener = new PacketListener() {
        @Override
        public void processPacket(final Packet packet) {
        }
    };

    private Runnable doChecaPAPoligono = new Runnable() {

        public void run() {
            // It skips when a check is already running or no polygons are loaded.
            if (ctrChecaPAPolicono || objBOPAPoligono.size() <= 0) {
                return;
            }

            try {
                final br.com.midemex.Location strPosGPS = new br.com.midemex.Location();

                if (strPosGPS.validaPosicaoGPS(_lat, _lng, _latlngData)) {
                    // The flag is set before the task starts, so position updates that arrive
                    // meanwhile cannot start a second check.
                    ctrChecaPAPolicono = true;

                    final float nrLat = strPosGPS.getNrLat();
                    final float nrLng = strPosGPS.getNrLng();

                    final String strCodigoPA = prefs.getString("cdPACheckPerimetro", "");
                    final String strCodigoArea = prefs.getString("cdAreaCheckPerimetro", "");

                    new ChecaPAPoligono(acs, objBOPAPoligono, new GeoPoint(nrLat, nrLng), strCodigoPA, strCodigoArea).execute();
                }

            } catch (Exception e) {
                ctrChecaPAPolicono = false;
            }
        }
    };

    Runnable doChecaChamadoOcorrenciaDocumentoUpload;

    /**
     * Uploads one pending payment-slip image per pass. It repeats every 20 seconds while any row
     * with stBoletoImagemUpload=0 remains, so the same row is picked again until that flag
     * changes.
     */
    Runnable doChecaBoletoImagemUpload = new Runnable() {
        @Override
        public void run() {
            boolean stUploadAutomatico = false;

            try {
                Cursor cursor;
                cursor = db.query(
                        "TbChamado",
                        new String[]{"cdChamado", "bbBoleto", "nrBoletoWidth", "nrBoletoHeight"},
                        "stBoletoImagem=1 and stBoletoImagemUpload=0 and bbBoleto IS NOT NULL",
                        null,
                        null,
                        null,
                        null);

                cursor.moveToFirst();

                if (!cursor.isAfterLast()) {
                    try {
                        final String cdChamado = cursor.getString(0);
                        final byte[] bbBoleto = cursor.getBlob(1);
                        final String nrBoletoWidth = cursor.getString(2);
                        final String nrBoletoHeight = cursor.getString(3);

                        final String txtFilial = prefs.getString("prefCdFilialAtual", "0");

                        final String dsSistemaDNS = prefsHelperDB.getPreference(txtFilial, "dsSistemaDNS", "");
                        final String dsSiglaFilial = prefsHelperDB.getPreference(txtFilial, "prefDsSiglaFilial", "").trim();
                        final String dsSiglaUsuario = prefsHelperDB.getPreference(txtFilial, "prefDsSiglaUsuario", "");
                        final String nmUsuario = dsSiglaFilial + "." + dsSiglaUsuario;

                        new UploadBoletoImagemTask(acs, bbBoleto, txtFilial, nmUsuario, cdChamado, nrBoletoWidth, nrBoletoHeight).execute();
                    } catch (final Exception e) {
                    }

                    // Set even when starting the upload threw, so the loop still retries.
                    stUploadAutomatico = true;
                }

                cursor.close();

            } catch (Exception e) {

            } finally {
                if (stUploadAutomatico) {
                    mHandler.postDelayed(doChecaBoletoImagemUpload, 20000);
                }
            }
        }
    };

    /**
     * Replaces the current filial's perimeters with those parsed from aux. Every tag list is read
     * with the same index i, so the XML must have the tags in matching order for each area.
     */
    private Runnable doRegistraPDAPoligono = new Runnable() {

        @Override
        public void run() {
            final String cdFilial = prefs.getString("prefCdFilialAtual", "");

            final Element xml = XmlUtils.parseXml(aux);

            if (xml != null) {
                try {
                    final int nrTot = xml.getElementsByTagName("cdArea").getLength();

                    // Old rows are deleted before the loop. An exception partway through leaves
                    // only the rows inserted so far, and cdSincPDAPol keeps its old value.
                    db.delete(
                            "TbPAPerimetro",
                            "cdFilial = " + cdFilial,
                            null);

                    for (int i = 0; i < nrTot; i++) {
                        String txtCdPA = xml.getElementsByTagName("cdPA").item(i).getChildNodes().item(0).getNodeValue();
                        String txtCdArea = xml.getElementsByTagName("cdArea").item(i).getChildNodes().item(0).getNodeValue();

                        String dsPoligono;
                        if (xml.getElementsByTagName("dsPoligono").item(i).hasChildNodes()) {
                            dsPoligono = xml.getElementsByTagName("dsPoligono").item(i).getChildNodes().item(0).getNodeValue();
                        } else {
                            dsPoligono = "";
                        }

                        String dsPoligonoSaida;
                        if (xml.getElementsByTagName("dsPoligonoSaida").item(i).hasChildNodes()) {
                            dsPoligonoSaida = xml.getElementsByTagName("dsPoligonoSaida").item(i).getChildNodes().item(0).getNodeValue();
                        } else {
                            dsPoligonoSaida = "";
                        }

                        // With no exit polygon given, the entry polygon is used for both.
                        if (dsPoligonoSaida.equals("")) {
                            dsPoligonoSaida = dsPoligono;
                        }

                        String dtOperacao = "";

                        if (xml.getElementsByTagName("dtOperacao").item(i).hasChildNodes())
                            dtOperacao = xml.getElementsByTagName("dtOperacao").item(i).getChildNodes().item(0).getNodeValue();

                        String dsPA = "";

                        if (xml.getElementsByTagName("dsPA").item(i).hasChildNodes())
                            dsPA = xml.getElementsByTagName("dsPA").item(i).getChildNodes().item(0).getNodeValue();

                        // Polygons of 10 characters or fewer are not stored.
                        if (dsPoligono.length() > 10) {
                            ContentValues newRegister = new ContentValues();
                            newRegister.put("cdFilial", cdFilial);
                            newRegister.put("cdPA", txtCdPA);
                            newRegister.put("dsPA", dsPA);
                            newRegister.put("cdArea", txtCdArea);
                            newRegister.put("dsPoligono", dsPoligono);
                            newRegister.put("dsPoligonoSaida", dsPoligonoSaida);
                            newRegister.put("dtOperacao", dtOperacao);

                            db.insert("TbPAPerimetro", null, newRegister);

                            newRegister.clear();
                        }
                    }

                    final String dsSinc = prefsHelperDB.getPreference(cdFilial, "cdSinc", "1");

                    // Records the sync level these polygons were loaded at.
                    prefsHelperDB.setPreference(cdFilial, "cdSincPDAPol", "int", dsSinc);

                } catch (final Exception e) {

                }
            }

            // Runs even when aux did not parse, so the polygons in memory are reloaded from the
            // table in every case.
            PreenchePAPoligono();

        }

    };

    /**
     * Every 5 seconds, lists who tracked this device in the last 10 seconds of the filial's clock.
     * When the list is non-empty, it shows it in a popup through MessageQueue.
     */
    private Runnable doChecaTrackRastreio = new Runnable() {

        @Override
        public void run() {
            try {
                String txtFilial = prefs.getString("prefCdFilialAtual", "0");

                Calendar no2 = Calendar.getInstance();
                no2.setTime(GetDataHora(txtFilial));
                no2.add(Calendar.SECOND, -10);
                SimpleDateFormat dtFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String strDataAtual = dtFormat2.format(no2.getTime());

                Cursor cursor = db.query(
                        "TbTrackHistorico",
                        new String[]{"dsJabberID"},
                        "dtOperacao >= Datetime('" + strDataAtual + "')",
                        null,
                        null,
                        null,
                        null);

                cursor.moveToFirst();

                String txtRet = "";

                while (!cursor.isAfterLast()) {
                    String txtJabberID = cursor.getString(0);

                    txtRet = txtRet + (txtRet.equals("") ? "" : ", ") + txtJabberID;

                    cursor.moveToNext();
                }

                cursor.close();

                if (!txtRet.isEmpty()) {

                    String span = "Rastreado por " + txtRet;
                    // The random id ties the queued XML to the broadcast that asks the UI to read
                    // it.
                    String strDataId = UUID.randomUUID().toString();
                    TimedValueCache.getInstance().store(new TimedValue(strDataId, "<msg><st>69</st><c>mostraTackNotif</c><c>" + span + "</c></msg>"));

                    Intent intContenttMsgPopup = new Intent("br.com.midemex.CALL_ACTION");
                    intContenttMsgPopup.putExtra("dataId", strDataId);
                    intContenttMsgPopup.putExtra("action", "xml");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intContenttMsgPopup);

                }
            } catch (Exception ignored) {
            } finally {
                mHandler.postDelayed(doChecaTrackRastreio, 5000);
            }

        }

    };

    private final BroadcastReceiver mBroadcastReceiverBluetoothState = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    // The link is closed and the flag cleared, so doBluetoothConnect asks the user
                    // to enable Bluetooth instead of trying to connect.
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothDisconnect();

                        stBluetoothStatus = false;
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        System.out.println("STATE_TURNING_OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        System.out.println("STATE_ON");

                        // Waits 1 second after the adapter reports on before allowing connection
                        // attempts.
                        Thread timerBluetoothThreadOn = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    stBluetoothStatus = true;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        timerBluetoothThreadOn.start();

                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        System.out.println("STATE_TURNING_ON");

                        break;
                }
            }
        }
    };

    /**
     * Connects to the MAC address saved for the current filial, on a separate thread. On success
     * it starts sending after 700 ms. It always arms the 5-second watchdog, even when the attempt
     * failed.
     */
    Runnable doBluetoothConnect = new Runnable() {
        @Override
        public void run() {
            try {
                try {
                    // Stops any pending send first, so no send runs against the old socket while
                    // reconnecting.
                    mHandler.removeCallbacks(doBluetoothSend);
                } catch (Exception ignored) {
                }

                try {
                    if (stBluetoothStatus) {
                        Thread timerBluetoothThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String txtFilial = prefs.getString("prefCdFilialAtual", "0");
                                String strMac = prefsHelperDB.getPreference(txtFilial, "prefBluetoothMacAddress", "");

                                try {
                                    if (bluetoothConnect(strMac)) {
                                        mHandler.postDelayed(doBluetoothSend, 700);

                                        Intent respIntent = new Intent("br.com.midemex.BLUETOOTH_CONECTADO");

                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(respIntent);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        timerBluetoothThread.start();
                    } else {
                        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (mBluetoothAdapter != null) {
                            // Asks the UI to enable Bluetooth only when the adapter exists and is
                            // off.
                            if (!mBluetoothAdapter.isEnabled()) {
                                stBluetoothStatus = false;

                                Intent respIntent = new Intent("br.com.midemex.BLUETOOTH_ATIVA");

                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(respIntent);
                            }
                        }
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ignored) {

            } finally {
                try {
                    mHandler.removeCallbacks(doChecaBluetoothCon);
                } catch (Exception ignored) {
                }

                mHandler.postDelayed(doChecaBluetoothCon, 5000);
            }
        }
    };

    /**
     * Watchdog. If stBluetoothCheck was not set since the last pass, it drops the link and
     * reconnects. Otherwise it clears the flag and checks again in 5 seconds.
     */
    private Runnable doChecaBluetoothCon = new Runnable() {
        @Override
        public void run() {
            stBluetoothPanico = false;

            if (!stBluetoothCheck) {
                try {
                    bluetoothDisconnect();
                } catch (final Exception ignored) {
                }

                mHandler.post(doBluetoothConnect);
            } else {
                stBluetoothCheck = false;
                mHandler.postDelayed(doChecaBluetoothCon, 5000);
            }
        }
    };

    private Runnable doBluetoothSend = new Runnable() {
        public void run() {
            try {
                bluetoothSend();
            } catch (final IOException e) {
                String messageString = e.getMessage();

                // A send failure closes the socket, and the watchdog reconnects on its next pass.
                if (mBluetoothSocket != null) {
                    bluetoothDisconnect();
                }
            }
        }
    };

    public MideMexConnectionService() {
        // These Runnables are created here in the constructor, not where they are declared.
        doConfirmaConexao = new MideMexConnectionService$20(this);

        doBluetoothOcupado = new Runnable() {
            @Override
            public void run() {
                // Reports busy (227) only on a change and only when no unsent 227 is already
                // queued in TbMensagemFila.
                if (cdStatusBluetooth != 227) {
                    final Cursor cursor = db.query(
                            "TbMensagemFila",
                            new String[]{"nrSequence"},
                            "stEnvio=0 and cdStatus=" + 227,
                            null,
                            null,
                            null,
                            null);

                    if (cursor.getCount() == 0) {
                        try {
                            binder.sendMessageServer("<msg>" +
                                    "<ref>@ref@</ref>" +
                                    "<st>227</st>" +
                                    "<cp>@cp@</cp>" +
                                    "<dt>@dt@</dt>" +
                                    "<ce>1</ce>" +
                                    "<c>@lat@</c>" +
                                    "<c>@lng@</c>" +
                                    "<c>@fix@</c>" +
                                    "<c>@speed@</c>" +
                                    "<c>@course@</c>" +
                                    "<c>@acurrance@</c>" +
                                    "</msg>");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } finally {
                            // Set in finally, so the state is marked busy and dispatched rides are
                            // rejected even when the send threw.
                            cdStatusBluetooth = 227;

                            final Intent respIntent = new Intent("br.com.midemex.REJEITA_CORRIDA_DESPACHADA");

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(respIntent);
                        }

                    }

                    cursor.close();
                }
            }
        };

        doBluetoothLivre = new Runnable() {
            @Override
            public void run() {
                // Reports free (228) with the same rules as busy, but does not broadcast to the
                // UI.
                if (cdStatusBluetooth != 228) {
                    final Cursor cursor = db.query(
                            "TbMensagemFila",
                            new String[]{"nrSequence"},
                            "stEnvio=0 and cdStatus=" + 228,
                            null,
                            null,
                            null,
                            null);

                    if (cursor.getCount() == 0) {
                        try {
                            binder.sendMessageServer("<msg>" +
                                    "<ref>@ref@</ref>" +
                                    "<st>228</st>" +
                                    "<cp>@cp@</cp>" +
                                    "<dt>@dt@</dt>" +
                                    "<ce>1</ce>" +
                                    "<c>@lat@</c>" +
                                    "<c>@lng@</c>" +
                                    "<c>@fix@</c>" +
                                    "<c>@speed@</c>" +
                                    "<c>@course@</c>" +
                                    "<c>@acurrance@</c>" +
                                    "</msg>");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } finally {
                            cdStatusBluetooth = 228;
                        }

                    }

                    cursor.close();
                }
            }
        };

        doBluetoothPanicoOcupado = new Runnable() {
            @Override
            public void run() {
                // Shows the panic message at most once until doChecaBluetoothCon clears the flag.
                if (!stBluetoothPanico) {
                    final String txtFilial = prefs.getString("prefCdFilialAtual", "0");

                    final String txtMensagemDirReativacao = prefsHelperDB.getPreference(txtFilial, "prefMsgComuBase", "");

                    if (!txtMensagemDirReativacao.equals("")) {
                        // prefMsgComuBase holds entries split by "#" with fields split by "|".
                        // Field 1 is the text and field 2 the action code, so "x|Help|4" shows
                        // "Help". Entries with fewer fields get "" for the missing ones.
                        final String[] strSplitMsg = txtMensagemDirReativacao.split("\\#");

                        for (int i = 0; i < strSplitMsg.length; i++) {
                            final String[] dsMensagens = strSplitMsg[i].split("\\|");

                            final String listDsMensagemAcao = dsMensagens.length > 1 ? dsMensagens[1] : "";
                            final String listCdAcao = dsMensagens.length > 2 ? dsMensagens[2] : "";

                            if (listCdAcao.equals("4")) {
                                stBluetoothPanico = true;

                                String strDataId = UUID.randomUUID().toString();
                                TimedValueCache.getInstance().store(new TimedValue(strDataId, listDsMensagemAcao));

                                Intent intContenttMsgPopup = new Intent("br.com.midemex.CALL_ACTION");
                                intContenttMsgPopup.putExtra("dataId", strDataId);
                                intContenttMsgPopup.putExtra("action", "xml");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intContenttMsgPopup);

                            }
                        }
                    }

                }

            }
        };

        // Uploads the first occurrence document that the query returns. It repeats every 20
        // seconds while rows remain, and stops after an exception because the flag then stays
        // false.
        doChecaChamadoOcorrenciaDocumentoUpload = new Runnable() {
            @Override
            public void run() {
                boolean stUploadAutomatico = false;

                try {
                    final Cursor cursor = db.query(
                            "TbChamadoOcorrenciaDocumento",
                            new String[]{"cdChamado", "dsCaminhoArquivo", "id"},
                            null,
                            null,
                            null,
                            null,
                            null);

                    cursor.moveToFirst();

                    if (!cursor.isAfterLast()) {
                        final int cdChamado = cursor.getInt(0);
                        final String dsCaminhoArquivo = cursor.getString(1);
                        final int id = cursor.getInt(2);
                        final byte[] bbImagem = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(dsCaminhoArquivo));

                        final String txtFilial = prefs.getString("prefCdFilialAtual", "0");

                        final String dsSistemaDNS = prefsHelperDB.getPreference(txtFilial, "dsSistemaDNS", "");
                        final String dsSiglaFilial = prefsHelperDB.getPreference(txtFilial, "prefDsSiglaFilial", "").trim();
                        final String nmUsuario = dsSiglaFilial + "." + prefsHelperDB.getPreference(txtFilial, "prefDsSiglaUsuario", "");

                        // The filial abbreviation is part of the path, and the trimmed user name,
                        // filial and call id are query parameters.
                        String rotaEnvioDocumento = "https://" + dsSistemaDNS + "/MobileADM" + dsSiglaFilial
                                + "/handler/interacao/PDAParalelo.ashx?dsUsuario=" + nmUsuario
                                + "&cdFilial=" + txtFilial + "&cdChamado=" + cdChamado
                                + "&cdTipoOcorrencia=1&dsContentType=image/jpeg&dsExtensaoArquivo=.jpeg&action=upChamadoOcorrenciaDocumento";

                        final NetworkTask2 uploadTask = new NetworkTask2();
                        uploadTask.service = acs;
                        uploadTask.imageBytes = bbImagem;
                        uploadTask.cdChamado = cdChamado;
                        uploadTask.documentId = id;
                        uploadTask.url = rotaEnvioDocumento;
                        uploadTask.execute();

                        stUploadAutomatico = true;
                    }

                    cursor.close();
                } catch (Exception e) {
                    e.getMessage();
                } finally {
                    if (stUploadAutomatico) {
                        mHandler.postDelayed(doChecaChamadoOcorrenciaDocumentoUpload, 20000);
                    }
                }
            }
        };
    }

    private int GetChamadoIntervaloPosicao(String jabberID) {
        int result = 0;
        try {
            String cdChamadoAtual = prefsHelperDB.getPreference(jabberID, "prefCdChamadoAtual", "");

            Cursor cur = db.query("TbChamado",
                    new String[]{"nrPosicaoIntervalo", "cdStatus", "cdTipoCalculoDistanciaPrecoFechado", "vlVelocidadeTransicao", "nrTempoSegToleranciaMinHP", "cdTipoHoraParadaCalculo", "stHoraParadaStatus"}, "cdChamado=? and not cdStatus in (18,52,53,56,220,158,159,5,0)",
                    new String[]{cdChamadoAtual}, null, null, "dtAgendamento desc");
            cur.moveToFirst();
            if (!cur.isAfterLast()) {
                result = cur.getInt(0);

                if (cur.getInt(1) == 4) {
                    String cdCalculoTemp = cur.getString(2);
                    if (cdCalculoTemp.equals("6") || cdCalculoTemp.equals("7")) {
                        _vlVelocidadeTransicao = cur.getFloat(3);
                        _nrTempoSegToleranciaMinHP = cur.getInt(4);
                        _cdTipoHoraParadaCalculo = cur.getInt(5);
                        int stHoraParadaStatus = cur.getInt(6);

                        if (_cdTipoHoraParadaCalculo != 2 && stHoraParadaStatus == 1) {
                            _nrCheckTempoParado = 1;
                        }
                    }
                }
            }
            cur.close();
        } catch (Exception e) {
            String s = e.getMessage();
        }

        return result;
    }

    final void EnviaPosicaoClienteTD(String jabberID, String strPosicao, String xmlString) {
        int cdTipoVeiculo = 1;
        try {
            cdTipoVeiculo = Integer.parseInt(prefsHelperDB.getPreference(jabberID, "prefCdTipoVeiculo", ""));
        } catch (Exception e) {
        }
        String msg
                = "[{st:\"" + xmlString + "\",cp:\"@cp@\",cf:\"@cf@\",dt:\"@dt@\",lt:\"@lat@\",lg:\"@lng@\","
                + "cs:\"@course@\",fx:\"@fix@\",ac:\"@acurrance@\",sd:\"@speed@\",sv:\""
                + prefsHelperDB.getPreference(jabberID, "prefCdStatusAtual", "14")
                + "\",tv:\"" + cdTipoVeiculo
                + "\",px:\"" + prefsHelperDB.getPreference(jabberID, "prefDsSiglaUsuario", "") + "\"}]";
        try {
			binder.sendMessageComp(jabberID, strPosicao, msg, "0", "1");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }

    private void InformaPosicaoClienteTD(String jabberID, String xmlString) {
        Element element = XmlUtils.parseXml(xmlString);

        String dsJabberIDCliente = "";
        if (element.getElementsByTagName("c").getLength() > 0) {
            dsJabberIDCliente = AppHelpers.getChildNodeValue(element, "c", 0, 0);
        }

        int nrQTD = 0;
        if (element.getElementsByTagName("c").getLength() > 1) {
            nrQTD = Integer.parseInt(element.getElementsByTagName("c").item(1).getChildNodes().item(0).getNodeValue());
        }

        int nrTempoTotal = 0;
        if (element.getElementsByTagName("c").getLength() > 2) {
            nrTempoTotal = Integer.parseInt(element.getElementsByTagName("c").item(2).getChildNodes().item(0).getNodeValue());
        }

        int cdFilialMotorista = 0;
        if (element.getElementsByTagName("c").getLength() > 5) {
            cdFilialMotorista = Integer.parseInt(element.getElementsByTagName("c").item(5).getChildNodes().item(0).getNodeValue());
        }

        try {
            db.delete("TbPosicaoCliTD", "dsJabberID=?", new String[]{dsJabberIDCliente});

            ContentValues values = new ContentValues();
            values.put("dsJabberID", dsJabberIDCliente);
            values.put("nrQTD", nrQTD);
            values.put("nrTempoTotal", nrTempoTotal);
            values.put("nrTempoCorrente", nrTempoTotal);
            values.put("cdFilialMotorista", cdFilialMotorista);
            db.insert("TbPosicaoCliTD", null, values);
            values.clear();

        } catch (Exception e) {
        } finally {
            try {
                mHandler.removeCallbacks(doEnviaPosicaoClienteTD);
            } catch (Exception e) {
            }
            mHandler.post(doEnviaPosicaoClienteTD);
        }
    }

    final void RegistraDespesa(String cdChamado, String cdTipoPDAFinal, String dsTipoPDAFinal,
                               String tpCampo, String nrOrdem, String stEditavel,
                               String dsValorFixo, String vlMin, String vlMax,
                               String dsConteudo, String stOculto) {
        String strNrOrdem = nrOrdem;

        Cursor cs = db.query(
                "TbChamadoDespesa",
                new String[]{"dsTipoPDAFinal", "nrOrdem"},
                "cdTipoPDAFinal=? and cdChamado=?",
                new String[]{cdTipoPDAFinal, cdChamado},
                null,
                null,
                null);

        ContentValues values = new ContentValues();

        cs.moveToFirst();
        Boolean registroEncontrado = false;
        if (!cs.isAfterLast()) {
            registroEncontrado = true;
            dsTipoPDAFinal = cs.getString(0);
            int iNrOrdem = cs.getInt(1);
            strNrOrdem = iNrOrdem != 0 ? String.valueOf(iNrOrdem) : nrOrdem;
        }
        cs.close();

        values.clear();
        values.put("cdChamado", cdChamado);
        values.put("cdTipoPDAFinal", cdTipoPDAFinal);
        values.put("dsTipoPDAFinal", dsTipoPDAFinal);
        values.put("tpCampo", tpCampo);
        values.put("nrOrdem", strNrOrdem);
        values.put("stEditavel", stEditavel);
        values.put("dsValorFixo", dsValorFixo);
        values.put("vlMin", vlMin);
        values.put("vlMax", vlMax);
        values.put("dsConteudo", dsConteudo);
        values.put("stOculto", stOculto);

        if (registroEncontrado) {
            db.update("TbChamadoDespesa", values, "cdTipoPDAFinal=? and cdChamado=?", new String[]{cdTipoPDAFinal, cdChamado});
        } else {
            db.insert("TbChamadoDespesa", null, values);
            values.clear();
        }
    }

    final void AtualizaHoraParadaFim(String cdChamado, double vlDistanciaParc) {
        String cdFilial = prefs.getString("prefCdFilialAtual", "0");

        String strLatLng = "";
		try {
			strLatLng = binder.GetLatLngAtual();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
        
        String LatLng[] = strLatLng.split("\\,");
        String nrLat = "";
        String nrLng = "";
        if (LatLng.length > 0) {
            nrLat = LatLng[0];
        }
        if (LatLng.length > 1) {
            nrLng = LatLng[1];
        }

        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = GetDataHora(cdFilial);
            String dtFim = df.format(date);

            String sql = "SELECT id,dtInicio,nrLatInicio,nrLngInicio FROM TbHoraParada "
                    + "where id = (SELECT MAX(id) id FROM TbHoraParada where cdChamado = ?)";
            Cursor cHora = db.rawQuery(sql, new String[]{cdChamado});
            cHora.moveToFirst();
            if (!cHora.isAfterLast()) {
                sql = "UPDATE TbHoraParada SET kmPercorrido = kmPercorrido + ? " +
                        ",dtFim = ? " +
                        ",nrLatFim = ? " +
                        ",nrLngFim = ? " +
                        "WHERE id = ?";
                db.execSQL(sql, new Object[]{vlDistanciaParc, dtFim, nrLat, nrLng, cHora.getString(0)});
            }
            cHora.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final Date GetDataHora(String paramcdFilial) {
        String cdFilial = paramcdFilial;

        if (cdFilial.equals("") || cdFilial.equals("0")) {
            cdFilial = prefs.getString("prefCdFilialAtual", "0");
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        // Offset in seconds configured for the branch, used to keep the clock in sync
        int sincroniaSegundos = 0;
        try {
            String strSQL = "SELECT nrSincSegundos FROM TbConfig WHERE cdFilial=?";
            Cursor cs = db.rawQuery(strSQL, new String[]{cdFilial});
            cs.moveToFirst();
            sincroniaSegundos = Integer.parseInt(cs.getString(0));
            cs.close();
        } catch (Exception localException) {
            String str = localException.getMessage();
        }

        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        cal.add(Calendar.SECOND, sincroniaSegundos);
        Date datTmp = cal.getTime();

        return datTmp;
    }

    private void RegistraRecebimentoTD(String jabberID, String xml) {
        String ref = "";
        int ce = 0, st = -1;
        if (xml.indexOf("<msg>") > -1) {
            Element element = XmlUtils.parseXml(xml);

            if (element.getElementsByTagName("st").getLength() > 0) {
                if (AppHelpers.getChildNodeCount(element, "st", 0) > 0) {
                    st = Integer.parseInt(element.getElementsByTagName("st").item(0).getChildNodes().item(0).getNodeValue());
                }
            }

            if (element.getElementsByTagName("ref").getLength() > 0) {
                if (AppHelpers.getChildNodeCount(element, "ref", 0) > 0) {
                    ref = AppHelpers.getChildNodeValue(element, "ref", 0, 0);
                    if (element.getElementsByTagName("ce").getLength() > 0) {
                        if (AppHelpers.getChildNodeCount(element, "ce", 0) > 0) {
                            ce = Integer.parseInt(element.getElementsByTagName("ce").item(0).getChildNodes().item(0).getNodeValue());
                        }
                    }
                }
            }

            switch (st) {
                case 14: // Posição dos Clientes
                    InformaPosicaoClienteTD(jabberID, xml);
                    break;
                case 16: // Registra o JABBER ID do servidor TD
                    this.dsJabberIDServerTD = jabberID;
                    break;
            }

            if (ce == 1) {
				try {
					binder.sendMessageServerTD(ref);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
        }
    }

    final void RegistraRecebimento(String jabberID, String xml) {
        pararTimerRecebimentoMsg();

        HashSet filaPendente = XmlUtils.entries;
        String nrRef = "";

        // Messages separated by '*' are turned into a <msg> document, one tag per field
        String valorTags = (xml == null) ? "" : xml;
        StringBuilder bodyBuilder = new StringBuilder();
        try {
            if (!valorTags.isEmpty() && valorTags.contains("*")) {
                String[] conteudoTags = valorTags.split("\\*");
                long seqPacote = Integer.parseInt(conteudoTags[1]);
                String[] tagStructureOrder = XmlUtils.getTagNames();
                for (int i = 0; i < conteudoTags.length; i++) {
                    bodyBuilder.append("<" + tagStructureOrder[i] + ">" + conteudoTags[i]
                            + "</" + tagStructureOrder[i] + ">");
                }
                valorTags = "<msg>" + bodyBuilder.toString() + "</msg>";
            }
        } catch (Exception e) {
            valorTags = bodyBuilder.toString();
            e.printStackTrace();
        }
        xml = valorTags;

        if (xml.length() <= 9) {
            String strSQL = "";
            Cursor c = null;
            try {
                strSQL = "nrSequence=?";
                c = db.query("TbMensagemFila", new String[]{"dsMensagem"}, strSQL, new String[]{xml}, null, null, null);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    String strDsMensagem = c.getString(0);
                    MideMexConnectionService.this.RecebimentoAcao(strDsMensagem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            try {
                strSQL = "nrSequence=?";
                db.delete("TbMensagemFila", strSQL, new String[]{xml});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (xml.contains("<msg>") || xml.contains("<data>")) {
            try {
                ContentValues values = new ContentValues();
                String xmlLimpo = XmlTagUtils.escapeCdata(xml);

                Element element = XmlUtils.parseXml(xmlLimpo);
                if (element == null) {
                    return;
                }

                String cdFilial = "0";
                String str = "";

                if (!xml.contains("<data>")) {
                    nrRef = XmlTagUtils.getElementText(element, "ref", 0, "");
                    str = XmlTagUtils.getElementText(element, "st", 0, "");

                    cdFilial = XmlTagUtils.getElementText(element, "cf", 0, "0");
                }

                String strSQL = "nrRef=? and cdFilial=?";

                Cursor c = db.query("TbRefLog", new String[]{"nrRef"}, strSQL, new String[]{nrRef, cdFilial}, null, null, null);
                if (c.getCount() == 0) {
                    if (!nrRef.isEmpty()) {
                        Date date = new Date();
                        int ctr = date.getDay();

                        values.put("cdFilial", cdFilial);
                        values.put("nrRef", nrRef);
                        values.put("dsMsg", xml);
                        values.put("ctr", ctr);
                        db.insert("TbRefLog", null, values);
                        values.clear();
                    }

                    if (!str.equals("187") && !str.equals("188") && !jabberID.isEmpty()) {

                        prefsHelperDB.setPreference(cdFilial,
                                "dsJabberIDServer", "string", jabberID);
                    }

                    RecebimentoAcao(xml);
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!nrRef.isEmpty()) {
				try {
					binder.sendMessageServer(nrRef);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }

        }
    }

    public static void atualizarStatusChamado126(SQLiteDatabase db, String cdChamado, String statusValue) {
        if ((null == db) || (TextUtils.isEmpty(cdChamado)) || (TextUtils.isEmpty(statusValue)))
            return;
        try {
            String whereClause;
            ContentValues values = new ContentValues();

            values.put("cdStatus", statusValue);
            whereClause = "cdChamado=?";
            db.update("TbChamado", values, whereClause, new String[]{cdChamado});
            values.clear();

            if (statusValue.equals("158") || statusValue.equals("159")
                    || statusValue.equals("35") || statusValue.equals("22")
                    || statusValue.equals("3") || statusValue.equals("4")
                    || statusValue.equals("5") || statusValue.equals("217")) {
                ContentValues values1 = new ContentValues();
                values1.put("cdStatus", statusValue);
                whereClause = "cdChamado=?";
                db.update("TbChamadoAutorizacao", values1, whereClause, new String[]{cdChamado});
                values1.clear();
            }
        } catch (Exception e) {
        }
    }
	private OutputStream mBluetoothOutputStream;
	private InputStream mBluetoothInputStream;
	private boolean mBluetoothConnected;

	/* Bluetooth */
	private boolean bluetoothConnect(String macAddress) throws IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

		if (mBluetoothConnected) {
			return true;
		} else {
			BluetoothAdapter mBT = BluetoothAdapter.getDefaultAdapter();
			if (mBT == null) {
				bluetoothShowToast("Bluetooth adapter not found");
				return false;
			}
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S) || ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
				// A disabled adapter clears stBluetoothStatus and broadcasts BLUETOOTH_ATIVA once.
				// Later calls then skip connecting until something sets the flag again.
				if (!mBT.isEnabled() && stBluetoothStatus) {
					stBluetoothStatus = false;
					Intent intent = new Intent("br.com.midemex.BLUETOOTH_ATIVA");
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
					return false;
				}
				if (stBluetoothStatus) {
					BluetoothDevice mAddress = mBT.getRemoteDevice(macAddress);
					// Opens RFCOMM channel 1 by reflection instead of an SDP/UUID lookup.
					Method m = mAddress.getClass().getMethod("createRfcommSocket", int.class);
					mBluetoothSocket = (BluetoothSocket) m.invoke(mAddress, 1);
					// connect() throws IOException on failure, so mBluetoothConnected is set only
					// after the streams exist.
					mBluetoothSocket.connect();
					mBluetoothOutputStream = mBluetoothSocket.getOutputStream();
					mBluetoothInputStream = mBluetoothSocket.getInputStream();
					mBluetoothConnected = true;
					return true;
				}
			}
		}
		return false;
	}

	private void bluetoothDisconnect() {
		if (mBluetoothConnected) {
			try {
				if (mBluetoothSocket != null) {
					mBluetoothSocket.close();
					mBluetoothSocket = null;
				}
			} catch (IOException e) {
				mBluetoothSocket = null;
			}
		}
		
		// The flag is cleared and BLUETOOTH_DESCONECTADO is broadcast even when no link was open.
		mBluetoothConnected = false;
		Intent intent = new Intent("br.com.midemex.BLUETOOTH_DESCONECTADO");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	/**
	 * Writes a fixed 4-byte frame. When any connection check fails, it does nothing and does not
	 * throw.
	 */
	private void bluetoothSend() throws IOException {

		if (mBluetoothConnected) {
			if (mBluetoothSocket != null) {
				if (mBluetoothSocket.isConnected()) {
					mBluetoothOutputStream.write(new byte[] { (byte) 0xFE, 0x00, 0x50, 0x00 });
				}
			}
		}

	}

	private void bluetoothShowToast(String valor) {
		// Only the cache key travels in the intent. The receiver reads the XML from
		// TimedValueCache by that id.
		String dataId = UUID.randomUUID().toString();
		TimedValueCache.getInstance().store(new TimedValue(dataId, "<msg><st>69</st><c>msgToast</c><c>" + valor + "</c></msg>"));
		Intent intent = new Intent("br.com.midemex.CALL_ACTION");
		intent.putExtra("dataId", dataId);
		intent.putExtra("action", "xml");

		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	private void bluetoothUnpairDevice() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter != null) {
			// The MAC address is stored per branch, keyed by the current branch code, which
			// defaults to "0".
			final String cdFilialAtual = prefs.getString("prefCdFilialAtual", "0");
			BluetoothDevice btDevice = mBluetoothAdapter.getRemoteDevice(prefsHelperDB.getPreference(cdFilialAtual, "prefBluetoothMacAddress", ""));
			try {
				Method m = btDevice.getClass().getMethod("removeBond", (Class[]) null);
				m.invoke(btDevice, (Object[]) null);
			} catch (Exception e) {

				e.getMessage();
			}

		}
	}

	/**
	 * Collects codes for device settings that need attention, comma-separated in a fixed order,
	 * for example "ECO,VOL,GPS". Nothing is sent when every check passes.
	 */
	private void checaAjustesDispositivo() {
		String resultPermissoesUsuario = "";
		Context context = getApplicationContext();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= 21) {

			if (pm.isPowerSaveMode()) {
				resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",ECO" : "ECO");
			}
		}

		boolean f = XmlUtils.isDeveloperModeEnabled(context);
		if (f) {
			resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",DEV" : "DEV");
		}

		f = DeviceSecurity.isRooted(context);
		if (f) {
			resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",ROO" : "ROO");
		}

		if (android.os.Build.VERSION.SDK_INT >= 23) {
			if (!pm.isIgnoringBatteryOptimizations(context.getPackageName())) {
				resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",OTI" : "OTI");
			}
		}

		AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int volMaxMedia = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int volMaxNotif = amanager.getStreamVolume(AudioManager.STREAM_RING);
		// Flags VOL when either the media or the ring volume is at zero.
		if ((volMaxNotif == 0) || (volMaxMedia == 0)) {
			resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",VOL" : "VOL");
		}

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			resultPermissoesUsuario= resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",SIL" : "SIL");
		}

		if (!Settings.canDrawOverlays(context)) {
			resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",SOB" : "SOB");
		}

		boolean tb = NotificationManagerCompat.from(context).areNotificationsEnabled();
		if (!tb) {
			resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",NOT" : "NOT");
		}

		if (DeviceSecurity.isLocationUnavailable(context)) {
			resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",GPS" : "GPS");
		}

		if (!resultPermissoesUsuario.isEmpty()) {
			String xmlTags = "<msg>" +
							 "<ref>@ref@</ref>" +
							 "<st>313</st>" +
							 "<cp>@cp@</cp>" +
							 "<dt>@dt@</dt>" +
							 "<ce>1</ce>" +
							 "<c>" + resultPermissoesUsuario + "</c>" +
							 "</msg>";
			// RemoteException is only logged, so the report is lost if sending fails.
			try {
				binder.sendMessageServer(xmlTags);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns seconds, not hours, truncated toward zero. Dates 90500 ms apart give 90, and the
	 * result is negative when secondDate is earlier.
	 */
	final long diferencaData(Date firstDate, Date secondDate) {
		long hours=0;

		Calendar firstDatec = Calendar.getInstance();
		Calendar secondDatec = Calendar.getInstance();
		// Pegando os valores das datas
		firstDatec.setTime(firstDate);
		secondDatec.setTime(secondDate);
		// Obtendo o valor em milisegundos
		long firstMillis = firstDatec.getTimeInMillis();
		long secondMillis = secondDatec.getTimeInMillis();
		// Calcula a diferença em segundos
		hours = (secondMillis - firstMillis) / 1000;

		return hours;
	}

	/**
	 * True as soon as the name exists in any of the listed directories.
	 */
	public static boolean findBinary(String binaryName) {
		boolean found = false;
		String[] places = { "/sbin/", "/system/bin/", "/system/xbin/",
				"/data/local/xbin/", "/data/local/bin/",
				"/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
		for (String where : places) {
			if ( new File( where + binaryName ).exists() ) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Looks at closed calls (cdStatus 4) of the branch scheduled within the last two days of
	 * GetDataHora(cdFilial). Returns "" when none match.
	 */
	final String getArrTxVirtual(String cdFilial){
		Cursor cursor;
		String[] columns = new String[] {"cdChamado"};

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(GetDataHora(cdFilial));
		calendar.add(Calendar.DATE, -2);
		Date data = calendar.getTime();
		String sqlData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data);

		String where = " cdFilial = " + cdFilial + " and cdCorrida > 0 And cdStatus = 4 And cdTipoCalculoDistanciaPrecoFechado in (2,6,7) ";
		where += " and dtAgendamento >= Datetime('" + sqlData + "')";

		cursor = db.query("TbChamado", columns, where, null, null, null, null);
		cursor.moveToFirst();
		// Entries "cdChamado;vlKM;nrTempoHoraParada;vlCorrida" separated by '|'
		String arrTxVirtual = "";
		while(!cursor.isAfterLast()) {
			String cdChamado = cursor.getString(0);
			sqlData = "SELECT a.dsConteudo vlCorrida,b.dsConteudo vlKM,c.dsConteudo nrTempoHoraParada ";
			sqlData += "FROM TbChamadoDespesa a ";
			sqlData += "Left Join TbChamadoDespesa b on a.cdChamado = b.cdChamado and b.cdTipoPDAFinal = 1 ";
			sqlData += "Left Join TbChamadoDespesa c on a.cdChamado = c.cdChamado and c.cdTipoPDAFinal = 13 ";
			sqlData += "where a.cdTipoPDAFinal = 0 and a.cdChamado = " + cdChamado;

			// Only calls that have a cdTipoPDAFinal 0 row are listed. The left joins leave vlKM or
			// nrTempoHoraParada null, and a null is appended as the text "null".
			Cursor cursorChamados = db.rawQuery(sqlData, new String[] {});
			cursorChamados.moveToFirst();
			if (!cursorChamados.isAfterLast()) {
				String vlCorrida = cursorChamados.getString(0);
				String vlKM = cursorChamados.getString(1);
				String nrTempoHoraParada = cursorChamados.getString(2);
				// Example result: "12;3.5;0;20.00|15;1.2;5;9.80".
				arrTxVirtual += (arrTxVirtual.equals("") ? "" : "|") + cdChamado + ";" + vlKM + ";" + nrTempoHoraParada + ";" + vlCorrida;
			}
			cursorChamados.close();
			cursor.moveToNext();
		}
		cursor.close();
		return arrTxVirtual;
	}

	private static boolean isRooted() {
		return findBinary("su");
	}
	
	private void handleRecebimentoAcao(final String cdChamado, final String cdStatus, final String xml) {

		// The stored status is updated before the broadcast, so receivers already see the new
		// status.
		atualizarStatusChamado126(db, cdChamado, cdStatus);

		String dataId = UUID.randomUUID().toString();
		TimedValueCache.getInstance().store(new TimedValue(dataId, xml));

		Intent intent = new Intent("br.com.midemex.CALL_ACTION");
		intent.putExtra("dataId", dataId);
		intent.putExtra("action", "xml");

		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		
		if (cdStatus.equals("4")) {
			resetTempoParado();
			
			// Removing the callback first keeps at most one meter poll pending. The next poll runs
			// 1 s later.
			mHandler.removeCallbacks(doGetValorTaximetro);
			mHandler.postDelayed(doGetValorTaximetro, 1000);

			mHandler.post(doSendGeoPosicaoDir);
		}
	}
    /**
     * Stores one call from a server XML element into TbChamado, plus its authorisation and expense
     * rows. Values are read by position among the "c" children. ori "atu" marks an update, which
     * keeps the locally stored status. Throws ParseException when "dt" does not match yyyy-MM-dd
     * HH:mm:ss.
     */
    public static void registraChamado(SQLiteDatabase db, Element e, String ori) throws ParseException {
        int st;
        String chamado;
        // Written to stTerminalReFinalizacao, so every registration resets that flag to 0.
        final Integer chamadoStTerminalRefinal = 0;

        // Takes the text of the first "st" element. There is no fallback, so a missing tag or
        // non-numeric text throws before anything is written.
        st = Integer.parseInt(e.getElementsByTagName("st").item(0).getChildNodes().item(0).getNodeValue());
        chamado = AppHelpers.getChildNodeValue(e, "dt", 0, 0);



        // Incoming "dt" format. The raw string goes to dtOperacao, and the reparsed date goes to
        // dtAtividade as dd/MM/yyyy HH:mm:ss.
        final String pattern = "yyyy-MM-dd HH:mm:ss";
        final SimpleDateFormat cf = new SimpleDateFormat(pattern);
        final DateFormat os = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");


        // Both formats use the default time zone, so parse followed by format keeps the same clock
        // fields and only reorders them.
        Date dc = cf.parse(chamado);

        final String empCd = AppHelpers.getChildNodeCount(e, "c", 0) > 0 ? AppHelpers.getChildNodeValue(e, "c", 0, 0) : "-";
        final String chamadoCd = AppHelpers.getChildNodeCount(e, "c", 1) > 0 ? AppHelpers.getChildNodeValue(e, "c", 1, 0) : "-";
        final String nrChamado = AppHelpers.getChildNodeCount(e, "c", 2) > 0 ? AppHelpers.getChildNodeValue(e, "c", 2, 0) : "-";

        final String tpChamado = AppHelpers.getChildNodeCount(e, "c", 3) > 0 ? AppHelpers.getChildNodeValue(e, "c", 3, 0) : "-";

        final String tpPagamento = AppHelpers.getChildNodeCount(e, "c", 4) > 0 ? AppHelpers.getChildNodeValue(e, "c", 4, 0) : "-";
        final String nmCliente = AppHelpers.getChildNodeCount(e, "c", 5) > 0 ? AppHelpers.getChildNodeValue(e, "c", 5, 0) : "-";
        final String nmHP = AppHelpers.getChildNodeCount(e, "c", 6) > 0 ? AppHelpers.getChildNodeValue(e, "c", 6, 0) : "-";

        final String nmPassageiro = AppHelpers.getChildNodeCount(e, "c", 7) > 0 ? AppHelpers.getChildNodeValue(e, "c", 7, 0) : "-";
        final String nrCelular = AppHelpers.getChildNodeCount(e, "c", 8) > 0 ? AppHelpers.getChildNodeValue(e, "c", 8, 0) : "-";
        final String nrPassageiro = AppHelpers.getChildNodeCount(e, "c", 9) > 0 ? AppHelpers.getChildNodeValue(e, "c", 9, 0) : "-";
        final String dsObsInterna = AppHelpers.getChildNodeCount(e, "c", 10) > 0 ? AppHelpers.getChildNodeValue(e, "c", 10, 0) : "-";
        final String txtObservacao = AppHelpers.getChildNodeCount(e, "c", 11) > 0 ? AppHelpers.getChildNodeValue(e, "c", 11, 0) : "-";
        final String dsLogradouroOrigem = AppHelpers.getChildNodeCount(e, "c", 12) > 0 ? AppHelpers.getChildNodeValue(e, "c", 12, 0) : "-";
        final String dsReferencia = AppHelpers.getChildNodeCount(e, "c", 13) > 0 ? AppHelpers.getChildNodeValue(e, "c", 13, 0) : "-";
        final String nrLatlong = AppHelpers.getChildNodeCount(e, "c", 14) > 0 ? AppHelpers.getChildNodeValue(e, "c", 14, 0) : "-";
        final String nrLatlongDestino = AppHelpers.getChildNodeCount(e, "c", 15) > 0 ? AppHelpers.getChildNodeValue(e, "c", 15, 0) : "-";
        final String dtAgendamento = AppHelpers.getChildNodeCount(e, "c", 16) > 0 ? AppHelpers.getChildNodeValue(e, "c", 16, 0) : "-";

        // The default uses a comma decimal separator and is stored as text.
        final String vlChamado = AppHelpers.getChildNodeCount(e, "c", 19) > 0 ? AppHelpers.getChildNodeValue(e, "c", 19, 0) : "0,00";
        // From index 20 on, the list length is checked first, so shorter messages fall back to
        // per-field defaults ("-", "", "0" or "R$") instead of reading past the end. Indices 17,
        // 18, 21, 33, 60, 61 and 67 are never read, so positions must not be renumbered.
        final String dsInfo = e.getElementsByTagName("c").getLength() > 20 ? AppHelpers.getChildNodeCount(e, "c", 20) > 0 ? AppHelpers.getChildNodeValue(e, "c", 20, 0) : "-" : "-";
        final String dsLoginTerminal = e.getElementsByTagName("c").getLength() > 22 ? AppHelpers.getChildNodeCount(e, "c", 22) > 0 ? AppHelpers.getChildNodeValue(e, "c", 22, 0) : "" : "";
        final String dsSenhaTerminal = e.getElementsByTagName("c").getLength() > 23 ? AppHelpers.getChildNodeCount(e, "c", 23) > 0 ? AppHelpers.getChildNodeValue(e, "c", 23, 0) : "" : "";
        final String stGravaValida = e.getElementsByTagName("c").getLength() > 24 ? AppHelpers.getChildNodeCount(e, "c", 24) > 0 ? AppHelpers.getChildNodeValue(e, "c", 24, 0) : "0" : "0";
        final String stTerminalEmbarqueSenha = e.getElementsByTagName("c").getLength() > 25 ? AppHelpers.getChildNodeCount(e, "c", 25) > 0 ? AppHelpers.getChildNodeValue(e, "c", 25, 0) : "0" : "0";
        final String stRecusarCorrida = e.getElementsByTagName("c").getLength() > 26 ? AppHelpers.getChildNodeCount(e, "c", 26) > 0 ? AppHelpers.getChildNodeValue(e, "c", 26, 0) : "0" : "0";
        final String stInfoExtra = e.getElementsByTagName("c").getLength() > 27 ? AppHelpers.getChildNodeCount(e, "c", 27) > 0 ? AppHelpers.getChildNodeValue(e, "c", 27, 0) : "0" : "0";
        final String dsCodigoPagamento = e.getElementsByTagName("c").getLength() > 28 ? AppHelpers.getChildNodeCount(e, "c", 28) > 0 ? AppHelpers.getChildNodeValue(e, "c", 28, 0) : "" : "";
        final String stRecusarCorridaDepPrev = e.getElementsByTagName("c").getLength() > 29 ? AppHelpers.getChildNodeCount(e, "c", 29) > 0 ? AppHelpers.getChildNodeValue(e, "c", 29, 0) : "0" : "0";
        final String stBoletoImagem = e.getElementsByTagName("c").getLength() > 30 ? AppHelpers.getChildNodeCount(e, "c", 30) > 0 ? AppHelpers.getChildNodeValue(e, "c", 30, 0) : "0" : "0";
        final String stBoletoNumero = e.getElementsByTagName("c").getLength() > 31 ? AppHelpers.getChildNodeCount(e, "c", 31) > 0 ? AppHelpers.getChildNodeValue(e, "c", 31, 0) : "0" : "0";
        final String chamadoDsAutorizados = e.getElementsByTagName("c").getLength() > 32 ? AppHelpers.getChildNodeCount(e, "c", 32) > 0 ? AppHelpers.getChildNodeValue(e, "c", 32, 0) : "" : "";
        final String chamadoDsChamados = e.getElementsByTagName("c").getLength() > 34 ? AppHelpers.getChildNodeCount(e, "c", 34) > 0 ? AppHelpers.getChildNodeValue(e, "c", 34, 0) : "" : "";
        final String nrTempoEstimado = e.getElementsByTagName("c").getLength() > 35 ? AppHelpers.getChildNodeCount(e, "c", 35) > 0 ? AppHelpers.getChildNodeValue(e, "c", 35, 0) : "" : "";
        final String cdFormaPagamentoExtra = e.getElementsByTagName("c").getLength() > 36 ? AppHelpers.getChildNodeCount(e, "c", 36) > 0 ? AppHelpers.getChildNodeValue(e, "c", 36, 0) : "" : "";
        final String stTerminalDesembarqueSenha = e.getElementsByTagName("c").getLength() > 37 ? AppHelpers.getChildNodeCount(e, "c", 37) > 0 ? AppHelpers.getChildNodeValue(e, "c", 37, 0) : "0" : "0";
        final String dsTPAvaliacao = e.getElementsByTagName("c").getLength() > 38 ? AppHelpers.getChildNodeCount(e, "c", 38) > 0 ? AppHelpers.getChildNodeValue(e, "c", 38, 0) : "" : "";

        final String nrPosicaoIntervalo = e.getElementsByTagName("c").getLength() > 39 ? AppHelpers.getChildNodeCount(e, "c", 39) > 0 ? AppHelpers.getChildNodeValue(e, "c", 39, 0) : "" : "";
        final String stPrevisaoManual = e.getElementsByTagName("c").getLength() > 40 ? AppHelpers.getChildNodeCount(e, "c", 40) > 0 ? AppHelpers.getChildNodeValue(e, "c", 40, 0) : "" : "";
        final String stTerminalObrigaLocal = e.getElementsByTagName("c").getLength() > 41 ? AppHelpers.getChildNodeCount(e, "c", 41) > 0 ? AppHelpers.getChildNodeValue(e, "c", 41, 0) : "" : "";
        final String stTerminalDestinoAposEmbarque = e.getElementsByTagName("c").getLength() > 42 ? AppHelpers.getChildNodeCount(e, "c", 42) > 0 ? AppHelpers.getChildNodeValue(e, "c", 42, 0) : "" : "";
        final String cdsChamadosCompartilhados = e.getElementsByTagName("c").getLength() > 43 ? AppHelpers.getChildNodeCount(e, "c", 43) > 0 ? AppHelpers.getChildNodeValue(e, "c", 43, 0) : "" : "";
        final String stTerminalCancelarCorrida = e.getElementsByTagName("c").getLength() > 44 ? AppHelpers.getChildNodeCount(e, "c", 44) > 0 ? AppHelpers.getChildNodeValue(e, "c", 44, 0) : "" : "";

        final String cdTipoCorridaRateioModo = e.getElementsByTagName("c").getLength() > 45 ? AppHelpers.getChildNodeCount(e, "c", 45) > 0 ? AppHelpers.getChildNodeValue(e, "c", 45, 0) : "" : "";
        final String cdTipoOperadoraCreditoPDAValidacao = e.getElementsByTagName("c").getLength() > 46 ? AppHelpers.getChildNodeCount(e, "c", 46) > 0 ? AppHelpers.getChildNodeValue(e, "c", 46, 0) : "0" : "0";

        final String stTerminalKMObrigatorio = e.getElementsByTagName("c").getLength() > 47 ? AppHelpers.getChildNodeCount(e, "c", 47) > 0 ? AppHelpers.getChildNodeValue(e, "c", 47, 0) : "0" : "0";

        final String dsSimboloMonetario = e.getElementsByTagName("c").getLength() > 48 ? AppHelpers.getChildNodeCount(e, "c", 48) > 0 ? AppHelpers.getChildNodeValue(e, "c", 48, 0) : "R$" : "R$";
        final String dsPreferencia = e.getElementsByTagName("c").getLength() > 49 ? AppHelpers.getChildNodeCount(e, "c", 49) > 0 ? AppHelpers.getChildNodeValue(e, "c", 49, 0) : "" : "";
        final String dtChamadoLibera = e.getElementsByTagName("c").getLength() > 50 ? AppHelpers.getChildNodeCount(e, "c", 50) > 0 ? AppHelpers.getChildNodeValue(e, "c", 50, 0) : "" : "";
        final String cdChamadoAtividade = e.getElementsByTagName("c").getLength() > 51 ? AppHelpers.getChildNodeCount(e, "c", 51) > 0 ? AppHelpers.getChildNodeValue(e, "c", 51, 0) : "" : "";

        final String cdTipoNavegacaoAuto = e.getElementsByTagName("c").getLength() > 52 ? AppHelpers.getChildNodeCount(e, "c", 52) > 0 ? AppHelpers.getChildNodeValue(e, "c", 52, 0) : "" : "";
        final String vlDistanciaTempo = e.getElementsByTagName("c").getLength() > 53 ? AppHelpers.getChildNodeCount(e, "c", 53) > 0 ? AppHelpers.getChildNodeValue(e, "c", 53, 0) : "" : "";

        final String tipoCalculoDistanciaPrecoFechado = e.getElementsByTagName("c").getLength() > 54 ? AppHelpers.getChildNodeCount(e, "c", 54) > 0 ? AppHelpers.getChildNodeValue(e, "c", 54, 0) : "0" : "0";
        final String cdCorrida = e.getElementsByTagName("c").getLength() > 55 ? AppHelpers.getChildNodeCount(e, "c", 55) > 0 ? AppHelpers.getChildNodeValue(e, "c", 55, 0) : "0" : "0";
        final String dsJIDUsuario = e.getElementsByTagName("c").getLength() > 56 ? AppHelpers.getChildNodeCount(e, "c", 56) > 0 ? AppHelpers.getChildNodeValue(e, "c", 56, 0) : "" : "";
        final String stEmissaoFactura = e.getElementsByTagName("c").getLength() > 57 ? AppHelpers.getChildNodeCount(e, "c", 57) > 0 ? AppHelpers.getChildNodeValue(e, "c", 57, 0) : "0" : "0";
        final String nrContrato = e.getElementsByTagName("c").getLength() > 58 ? AppHelpers.getChildNodeCount(e, "c", 58) > 0 ? AppHelpers.getChildNodeValue(e, "c", 58, 0) : "0" : "0";
        final String vlVelocidadeTransicao = e.getElementsByTagName("c").getLength() > 59 ? AppHelpers.getChildNodeCount(e, "c", 59) > 0 ? AppHelpers.getChildNodeValue(e, "c", 59, 0) : "0" : "0";
        final String stAgendamento = e.getElementsByTagName("c").getLength() > 62 ? AppHelpers.getChildNodeCount(e, "c", 62) > 0 ? AppHelpers.getChildNodeValue(e, "c", 62, 0) : "0" : "0";
        final String cdTipoChamado = e.getElementsByTagName("c").getLength() > 63 ? AppHelpers.getChildNodeCount(e, "c", 63) > 0 ? AppHelpers.getChildNodeValue(e, "c", 63, 0) : "0" : "0";
        final String chamadoDsDestino = e.getElementsByTagName("c").getLength() > 64 ? AppHelpers.getChildNodeCount(e, "c", 64) > 0 ? AppHelpers.getChildNodeValue(e, "c", 64, 0) : "-" : "-";

        final String nrTempoSegToleranciaMinHP = e.getElementsByTagName("c").getLength() > 65 ? AppHelpers.getChildNodeCount(e, "c", 65) > 0 ? AppHelpers.getChildNodeValue(e, "c", 65, 0) : "0" : "0";
        final String cdTipoHoraParadaCalculo = e.getElementsByTagName("c").getLength() > 66 ? AppHelpers.getChildNodeCount(e, "c", 66) > 0 ? AppHelpers.getChildNodeValue(e, "c", 66, 0) : "0" : "0";

        // The first value read with Integer.parseInt instead of kept as text. A non-numeric column
        // 68 throws NumberFormatException. Because all parsing happens before the first delete, a
        // malformed message leaves the stored call untouched.
        final int chamadoCdTipoChamadoOrigem = Integer.parseInt(e.getElementsByTagName("c").getLength() > 68 && AppHelpers.getChildNodeCount(e, "c", 68) > 0 ? AppHelpers.getChildNodeValue(e, "c", 68, 0) : "0");
        final String chamadoNrDespachoPrioridade = XmlTagUtils.getElementText(e, "c", 69, "");

        // 0 only when the calculation type is exactly "2". Every other value, including the "0"
        // default, gives 1.
        final int stHoraParadaStatus = cdTipoHoraParadaCalculo.equals("2") ? 0 : 1;

        // Column 53 holds "distance;time". For example, "500;120" gives dist "500" and time "120".
        // "500;" splits to one element, because String.split drops trailing empty strings, so time
        // falls back to "0". ";120" gives dist "" and time "120", and the checks below turn the
        // empty part into "0". An absent column ("") gives dist "" and time "0".
        final String[] vlDistanciaTempoDados = vlDistanciaTempo.split(";");
        String nrLINotifDist = vlDistanciaTempoDados.length > 0 ? vlDistanciaTempoDados[0] : "0";
        String nrLINotifTempo = vlDistanciaTempoDados.length > 1 ? vlDistanciaTempoDados[1] : "0";

        if (nrLINotifDist.isEmpty())
            nrLINotifDist = "0";

        if (nrLINotifTempo.isEmpty())
            nrLINotifTempo = "0";

        // The trimmed code is the single key for the status lookup, every delete and every child
        // insert, so surrounding whitespace in the message cannot split one call across two keys.
        final String chamadoCdAtualizacao = chamadoCd.trim();

        // For an update ("atu"), the status already stored for the call wins over the "st" sent in
        // the message. If no row exists yet, the message value stays. This lookup must run before
        // the deletes below, which remove the row it reads. A null ori throws here.
        if (ori.equals("atu")) {
            //verifica status atual do chamado
            Cursor c = db.query("TbChamado", new String[]{"cdStatus"}, "cdChamado=?", new String[]{chamadoCdAtualizacao}, null, null, null);

            c.moveToFirst();
            if (!c.isAfterLast()) {
                st = c.getInt(0);
            }
            c.close();
        }

        // remove o cd do chamado atual (se existir)
        db.delete("TbChamado", "cdChamado=?", new String[]{chamadoCdAtualizacao});

        // remove autorizações atuais
        db.delete("TbChamadoAutorizacao", "cdChamado=?", new String[]{chamadoCdAtualizacao});

        // remove despesas atuais
        db.delete("TbChamadoDespesa", "cdChamado=?", new String[]{chamadoCdAtualizacao});

        // remove hora paradas atuais
        db.delete("TbHoraParada", "cdChamado=?", new String[]{chamadoCdAtualizacao});

        // remove endereços atuais
        db.delete("TbChamadoEnderecoDestino","cdChamado=?",new String[]{chamadoCdAtualizacao});

        // salva no banco de dados
        ContentValues chamadoContentValues = new ContentValues();
        chamadoContentValues.put("cdChamado", chamadoCdAtualizacao);
        chamadoContentValues.put("cdFilial", empCd);
        chamadoContentValues.put("cdTipoChamado", cdTipoChamado);
        chamadoContentValues.put("dtOperacao", chamado);
        chamadoContentValues.put("dtAtividade", os.format(dc));
        chamadoContentValues.put("nrChamado", nrChamado);
        chamadoContentValues.put("dsTipoChamadoOrigem", tpChamado);
        chamadoContentValues.put("dsFormaPagamento", tpPagamento);
        chamadoContentValues.put("dsCliente", nmCliente);
        chamadoContentValues.put("dsTitulo", nmHP);
        chamadoContentValues.put("dsNomePassageiro", nmPassageiro);
        chamadoContentValues.put("nrCelularPassageiro", nrCelular);
        chamadoContentValues.put("nrPassageiro", nrPassageiro);
        chamadoContentValues.put("dsOutros", dsObsInterna);
        chamadoContentValues.put("dsObs", txtObservacao);
        chamadoContentValues.put("dsLogradouroOrigem", dsLogradouroOrigem);
        chamadoContentValues.put("dsReferenciaOrigem", dsReferencia);
        chamadoContentValues.put("nrLatLngOrigem", nrLatlong);
        chamadoContentValues.put("dsEnderecoDestino", chamadoDsDestino);
        chamadoContentValues.put("nrLatLngDestino", nrLatlongDestino);
        chamadoContentValues.put("cdStatus", st);
        chamadoContentValues.put("dtAgendamento", dtAgendamento);
        chamadoContentValues.put("vlChamado", vlChamado);
        chamadoContentValues.put("dsInfo", dsInfo);
        chamadoContentValues.put("dsLoginTerminal", dsLoginTerminal);
        chamadoContentValues.put("dsSenhaTerminal", dsSenhaTerminal);
        chamadoContentValues.put("stGravaValida", stGravaValida);
        chamadoContentValues.put("stTerminalEmbarqueSenha", stTerminalEmbarqueSenha);
        chamadoContentValues.put("stRecusarCorrida", stRecusarCorrida);
        chamadoContentValues.put("stInfoExtra", stInfoExtra);
        chamadoContentValues.put("dsCodigoPagamento", dsCodigoPagamento);
        chamadoContentValues.put("stRecusarCorridaDepPrev", stRecusarCorridaDepPrev);
        chamadoContentValues.put("stBoletoImagem", stBoletoImagem);
        chamadoContentValues.put("stBoletoNumero", stBoletoNumero);
        chamadoContentValues.put("nrTempoEstimado", nrTempoEstimado);
        chamadoContentValues.put("cdFormaPagamentoExtra", cdFormaPagamentoExtra);
        chamadoContentValues.put("stTerminalDesembarqueSenha", stTerminalDesembarqueSenha);
        chamadoContentValues.put("dsTPAvaliacao", dsTPAvaliacao);
        chamadoContentValues.put("nrPosicaoIntervalo", nrPosicaoIntervalo);
        chamadoContentValues.put("stPrevisaoManual", stPrevisaoManual);
        chamadoContentValues.put("stTerminalObrigaLocal", stTerminalObrigaLocal);
        chamadoContentValues.put("stTerminalDestinoAposEmbarque", stTerminalDestinoAposEmbarque);
        chamadoContentValues.put("cdsChamadoCompartilhado", cdsChamadosCompartilhados);
        chamadoContentValues.put("stTerminalCancelarCorrida", stTerminalCancelarCorrida);
        chamadoContentValues.put("cdTipoCorridaRateioModo", cdTipoCorridaRateioModo);
        chamadoContentValues.put("cdTipoOperadoraCreditoPDAValidacao",cdTipoOperadoraCreditoPDAValidacao);
        chamadoContentValues.put("stTerminalKMObrigatorio",stTerminalKMObrigatorio);
        chamadoContentValues.put("dsSimboloMonetario", dsSimboloMonetario);
        chamadoContentValues.put("dsPreferencia", dsPreferencia);
        chamadoContentValues.put("dtChamadoLibera",dtChamadoLibera);
        chamadoContentValues.put("cdChamadoAtividade",cdChamadoAtividade);
        chamadoContentValues.put("cdTipoNavegacaoAuto",cdTipoNavegacaoAuto);
        chamadoContentValues.put("nrLINotifDist",nrLINotifDist);
        chamadoContentValues.put("nrLINotifTempo",nrLINotifTempo);
        // The current notification time starts equal to the configured one on every registration.
        chamadoContentValues.put("nrLINotifTempoCorrente",nrLINotifTempo);
        chamadoContentValues.put("stTerminalReFinalizacao",chamadoStTerminalRefinal);
        chamadoContentValues.put("cdTipoCalculoDistanciaPrecoFechado", tipoCalculoDistanciaPrecoFechado);
        chamadoContentValues.put("vlVelocidadeTransicao", vlVelocidadeTransicao);
        chamadoContentValues.put("nrTempoSegToleranciaMinHP", nrTempoSegToleranciaMinHP);
        chamadoContentValues.put("cdTipoHoraParadaCalculo", cdTipoHoraParadaCalculo);
        chamadoContentValues.put("stHoraParadaStatus", stHoraParadaStatus);
        chamadoContentValues.put("cdCorrida", cdCorrida);
        chamadoContentValues.put("dsJIDUsuario", dsJIDUsuario);
        chamadoContentValues.put("stEmissaoFactura", stEmissaoFactura);
        chamadoContentValues.put("nrContrato", nrContrato);
        chamadoContentValues.put("stAgendamento", stAgendamento);
        chamadoContentValues.put("cdTipoChamadoOrigem", chamadoCdTipoChamadoOrigem);
        chamadoContentValues.put("nrDespachoPrioridade", chamadoNrDespachoPrioridade);
        db.insert("TbChamado", null, chamadoContentValues);
        // The same ContentValues is reused for the placeholder, authorisation and expense inserts.
        // Each of those clears it or replaces it before filling.
        chamadoContentValues.clear();

        // registra chamado compartilhados
        if (!cdsChamadosCompartilhados.isEmpty()) {
            String[] chamadosCompartilhadosArray = cdsChamadosCompartilhados.split(",");
            for (String cdChamado : chamadosCompartilhadosArray) {
                // Used only as an existence check. The cursor is closed after the insert or update
                // in both branches.
                Cursor c = db.query("TbChamado", new String[]{"cdChamado"}, "cdChamado = ?", new String[]{cdChamado}, null, null, null);

                if (c.getCount() == 0) {
                    chamadoContentValues = new ContentValues();
                    chamadoContentValues.put("cdChamado", cdChamado);
                    chamadoContentValues.put("cdsChamadoCompartilhado", cdsChamadosCompartilhados);
                    chamadoContentValues.put("cdFilial", empCd);
                    chamadoContentValues.put("cdStatus", 216);
                    db.insert("TbChamado", null, chamadoContentValues);
                } else {
                    ContentValues compartilhadoContentValues = new ContentValues();
                    compartilhadoContentValues.put("cdsChamadoCompartilhado", cdsChamadosCompartilhados);
                    compartilhadoContentValues.put("cdFilial", empCd);
                    db.update("TbChamado",compartilhadoContentValues, "cdChamado=?",new String[]{cdChamado});
                    compartilhadoContentValues.clear();
                }

                c.close();
            }
        }

        // adiciona autorizações
        if (!chamadoDsAutorizados.isEmpty()) {
            // Authorisation records are separated by "|", escaped because split takes a regex, and
            // their fields by ";". An empty record between two "|" still produces a row with every
            // field "". Trailing empty records and trailing empty fields are dropped by split.
            String[] autorizacoesArray = chamadoDsAutorizados.split("\\|");
            String cdCorridaAutorizacao;
            String dsSenhaAutorizacao;
            String dsAutorizacao;
            String nrCelularAutorizacao;
            String dsLogradouroOrigemAutorizacao;
            String dsComplementoOrigem;
            String nrLatLngOrigem;
            String dsLogradouroDestino;
            String nrLatLngDestino;
            String cdP;
            String stPreencher;
            String stPreencherPDA;
            String stPreencheuPDA;
            String[] autorizacoes;
            // nrAutorizado below is this position plus one, so authorisations are numbered 1..n in
            // message order.
            int length = autorizacoesArray.length;
            for (int i = 0; i < length; i++) {
                autorizacoes = autorizacoesArray[i].split(";");
                cdCorridaAutorizacao = autorizacoes.length > 0 ? autorizacoes[0] : "";
                dsSenhaAutorizacao = autorizacoes.length > 1 ? autorizacoes[1] : "";
                dsAutorizacao = autorizacoes.length > 2 ? autorizacoes[2] : "";
                nrCelularAutorizacao = autorizacoes.length > 3 ? autorizacoes[3] : "";
                dsLogradouroOrigemAutorizacao = autorizacoes.length > 4 ? autorizacoes[4] : "";
                dsComplementoOrigem = autorizacoes.length > 5 ? autorizacoes[5] : "";
                nrLatLngOrigem = autorizacoes.length > 6 ? autorizacoes[6] : "";
                dsLogradouroDestino = autorizacoes.length > 7 ? autorizacoes[7] : "";
                nrLatLngDestino = autorizacoes.length > 8 ? autorizacoes[8] : "";
                cdP = autorizacoes.length > 9 ? autorizacoes[9] : "";

                stPreencher = autorizacoes.length > 10 ? autorizacoes[10] : "";
                stPreencherPDA = autorizacoes.length > 11 ? autorizacoes[11] : "";

                // "0" only when both index 10 and index 11 are exactly "1". Any other combination,
                // including missing fields, gives "1".
                stPreencheuPDA = stPreencher.equals("1") && stPreencherPDA.equals("1") ? "0" : "1";


                chamadoContentValues.clear();
                chamadoContentValues.put("cdChamado", chamadoCdAtualizacao);
                chamadoContentValues.put("nrAutorizado", (i + 1));
                chamadoContentValues.put("cdCorridaAutorizacao", cdCorridaAutorizacao);
                chamadoContentValues.put("dsSenha", dsSenhaAutorizacao);
                chamadoContentValues.put("dsAutorizacao", dsAutorizacao);
                chamadoContentValues.put("nrCelular", nrCelularAutorizacao);
                chamadoContentValues.put("dsLogradouroOrigem", dsLogradouroOrigemAutorizacao);
                chamadoContentValues.put("dsComplementoOrigem", dsComplementoOrigem);
                chamadoContentValues.put("nrLatLngOrigem", nrLatLngOrigem);
                chamadoContentValues.put("dsLogradouroDestino", dsLogradouroDestino);
                chamadoContentValues.put("nrLatLngDestino", nrLatLngDestino);
                // Per-authorisation progress flags always start at 0 on registration.
                chamadoContentValues.put("stLocal", 0);
                chamadoContentValues.put("stInicio", 0);
                chamadoContentValues.put("stFinal", 0);
                chamadoContentValues.put("stSenhaInicioValidada", 0);
                chamadoContentValues.put("stSenhaFinalValidada", 0);
                // Every authorisation copies the call status decided above, including a status
                // kept by an "atu" update.
                chamadoContentValues.put("cdStatus", st);
                chamadoContentValues.put("cdPessoaClientePortal", cdP);
                chamadoContentValues.put("stPreencherPDA", stPreencher);
                chamadoContentValues.put("stPreencheuPDA", stPreencheuPDA);
                db.insert("TbChamadoAutorizacao", null, chamadoContentValues);
                chamadoContentValues.clear();
            }
        }

        // adiciona despesas
        if (!chamadoDsChamados.isEmpty()) {
            // cdPDAFinal+';'+dsPDAFinal+';'+tpF+';'+stEditavel+';'+dsValorFixo+';'+maxVl+';'+nrOrdem+';'+minVl+'|'
            String[] chamadosArray = chamadoDsChamados.split("\\|");
            int length = chamadosArray.length;
            for (int i = 0; i < length; i++) {
                String tipoChamadoDsChamadoAux = "";
                String nomeChamadoDsChamadoAux = "";
                String tipoValor_DSChamadoAux = "";
                int nrOrdemDSChamadoAux = 0;
                String stEditavelDSChamadoAux = "";
                String dsValorFixoDSChamadoAux = "";
                String maxValorDSChamadoAux = "";
                String minValorDSChamadoAux = "";

                String[] chamados;
                chamados = chamadosArray[i].split(";");
                tipoChamadoDsChamadoAux = chamados.length > 0 ? chamados[0] : "";
                nomeChamadoDsChamadoAux = chamados.length > 1 ? chamados[1] : "";
                tipoValor_DSChamadoAux = chamados.length > 2 ? chamados[2] : "";
                stEditavelDSChamadoAux = chamados.length > 3 ? chamados[3] : "";
                dsValorFixoDSChamadoAux = chamados.length > 4 ? chamados[4] : "";
                maxValorDSChamadoAux = chamados.length > 5 ? chamados[5] : "";
                // Index 7 is the minimum and index 5 the maximum, following the layout in the
                // comment above. Missing fields become "".
                minValorDSChamadoAux = chamados.length > 7 ? chamados[7] : "";
                try {
                    // A missing index 6 parses as "0", so the order becomes 0. A non-numeric value
                    // falls back to the record's position i. Example: records "a;b;c;d;e;f;x" at i
                    // = 2 get nrOrdem 2.
                    nrOrdemDSChamadoAux = Integer.parseInt(chamados.length > 6 ? chamados[6] : "0");
                } catch (Exception ignored) {
                    nrOrdemDSChamadoAux = -1;
                }
                // -1 acts as the failed-parse marker, so an explicit "-1" in the data is also
                // replaced by the position.
                if (nrOrdemDSChamadoAux == -1) {
                    nrOrdemDSChamadoAux = i;
                }

                chamadoContentValues.clear();
                chamadoContentValues.put("cdChamado", chamadoCdAtualizacao);
                chamadoContentValues.put("cdTipoPDAFinal", tipoChamadoDsChamadoAux);
                chamadoContentValues.put("dsTipoPDAFinal", nomeChamadoDsChamadoAux);
                chamadoContentValues.put("tpCampo", tipoValor_DSChamadoAux);
                chamadoContentValues.put("nrOrdem", nrOrdemDSChamadoAux);
                chamadoContentValues.put("stEditavel", stEditavelDSChamadoAux);
                chamadoContentValues.put("dsValorFixo", dsValorFixoDSChamadoAux);
                chamadoContentValues.put("vlMin", minValorDSChamadoAux);
                chamadoContentValues.put("vlMax", maxValorDSChamadoAux);
                // Expense rows are always inserted visible.
                chamadoContentValues.put("stOculto", "0");
                db.insert("TbChamadoDespesa", null, chamadoContentValues);
                chamadoContentValues.clear();
            }
        }
    }
	private LocationManager 	locationManagerNW;
	private Runnable doBluetoothOcupado;
	private Runnable doBluetoothLivre;
	private Runnable doBluetoothPanicoOcupado;

	public void AbilitaGPS()
	{
		try 
		{
			if(locationManagerGPS.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
    		{
	    		// Dropping the listener first keeps repeated calls from registering it twice.
	    		locationManagerGPS.removeUpdates( locationListenerGPS );
	    		locationManagerGPS.requestLocationUpdates( "gps", 0,  0, locationListenerGPS );
	    		_nrCtrGPSIni = 0;
	    		_stPosGPS = 1;
	    		mHandler.post(doGPSOn);
    		} 
    		else 
    		{
    			_stPosGPS = 0;
    		}
    	} 
		catch (Exception e) 
		{
    			_stPosGPS = 0;
    			e.printStackTrace();
    	}
		finally
		{
			// Posts doGPSOff whenever GPS did not end in state 1, including after an exception.
			if(_stPosGPS != 1) mHandler.post(doGPSOff);
		}
		
		try 
		{
			if( locationManagerNW.isProviderEnabled( "network" ) ) 
    		{
	    		locationManagerNW.requestLocationUpdates( "network", 0,  0, locationListenerNW );
	    		_stPosNW = 1;
    		} 
    		else 
    		{
    			_stPosNW = 0;
    		}
    	} 
		catch (Exception e) 
		{
    			_stPosNW = 0;
    			e.printStackTrace();
    	}
	}
    
	public void DeletaMensagemFilaEstourada(String cdFilial)
	{
		// Descarta as mensagens pendentes da filial quando a fila passa de 50
	    Cursor cursor = null;
	    int qtItem = 0;
	    
		// Errors are only printed, so a failed count or delete leaves the queue unchanged.
		try
		{
			cursor = db.query("TbMensagemFila", new String[]{"nrSequence"}, "dsStatus = 'connect' and cdFilial=?", new String[]{cdFilial}, null, null, null);
			cursor.moveToFirst();
			qtItem = cursor.getCount();
			cursor.close();
			
			// Deletes every pending 'connect' row of the branch, not just the excess. A queue of
			// exactly 50 is kept.
			if(qtItem > 50) 
			{
				String strFilter = "dsStatus = 'connect' and cdFilial=?";
				db.delete("TbMensagemFila", strFilter, new String[]{cdFilial});
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void setTaximetroVirtual(String chamadoId, String kmTaximetro, String dsSiglaFilial)
	{
		String cdFilial		= prefs.getString("prefCdFilialAtual", "0");
		
		// A null or empty sigla falls back to the current branch from preferences, which defaults
		// to "0".
		cdFilial = dsSiglaFilial == null || dsSiglaFilial.isEmpty() ? cdFilial : dsSiglaFilial;
		
		String conta 	= prefsHelperDB.getPreference(cdFilial, "prefDsSiglaUsuario", "");
    	String siglaFilial = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaFilial", "");
    	siglaFilial = siglaFilial + "." + conta;
    	
		String tipoCor 			= "";
		String nrLat = "", nrLng = "";
		
		String cols[] = new String[]{"cdTipoCalculoDistanciaPrecoFechado", "nrLatInicio", "nrLngInicio"};
	    
		Cursor cursor = db.query("TbChamado", cols, " cdChamado= ?", new String[]{chamadoId}, null, null, null);
				   
		cursor.moveToFirst();
		
		// With no matching call, the calculation type and the call's coordinates stay empty
		// strings.
		if( !cursor.isAfterLast() ) 
		{
			tipoCor = XmlUtils.nullToEmpty(cursor.getString(0));
			nrLat = XmlUtils.nullToEmpty(cursor.getString(1));
			nrLng = XmlUtils.nullToEmpty(cursor.getString(2));
		}
		
		
		cursor.close();
		
		
		String xml = "";
		String arrayLat = "";
		String arrayLng = "";
		
		// If the call throws, xml stays "", and split yields [""], so both current coordinates are
		// sent empty.
		try { xml = binder.GetLatLngAtual(); } catch(Exception ex) { ex.printStackTrace(); }
		String[] latlng = xml.split("\\,");
		
		if(latlng.length>0) arrayLat = latlng[0];
		if(latlng.length>1) arrayLng = latlng[1];
		
	    // The receiver reads these values by position, so their order must be kept.
	    String[] andrs = new String[] {"https://portal.example/suporte/handler/interacao/Suporte.ashx", 				/* URL do Servidor */
	    							   cdFilial, 				/* cdFilial */
	    							   siglaFilial, 				/* dsSiglaFilial */
	    							   chamadoId, 					/* id Chamado */
	    							   kmTaximetro,					/* KM Metro Virtual */
	    							   nrLat,						/* Coordenada Latitude do Chamado */
	    							   nrLng , 						/* Coordenada Longitude do Chamado */
	    							   arrayLat, 					/* Coordenada Latitude */
	    							   arrayLng, 					/* Coordenada Longitude */
	    							   "2.235", 					/* Versao */
	    							   tipoCor};					/* Tipo de calculo da distancia */
	    
	    new GetValorTaximetroVirtual().execute(andrs);
	}
	
	final void startBluetoothThread()
	{	
		final String cdFilial = prefs.getString("prefCdFilialAtual", "0");
		
		String stBluetooth = prefs.getString("stBluetooth", "0");
		
		String macAddres = prefsHelperDB.getPreference(cdFilial, "prefBluetoothMacAddress", "");
		if(!macAddres.isEmpty() && stBluetooth.equals("1"))
		{
			this.registerReceiver(mBroadcastReceiverBluetoothState, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
			
			// Removing the pending callback first leaves a single connect attempt, 2 s after the
			// latest call.
			mHandler.removeCallbacks(doBluetoothConnect);
			mHandler.postDelayed(doBluetoothConnect, 2000);
			
			// Only one reader thread is ever created; later calls just reschedule the connect.
			if(mBluetoothInputThread == null)
			{
				mBluetoothInputThread = new Thread()
				{
					public void run() 
					{
			    		byte stBluetooth = 0;
			    		
			    		String dsBin;
			    		String dsTarifa;

			    		// Polarity is read once when the thread starts, so changing it later has
			    		// no effect on this thread.
			    		String tipoCalculo = prefsHelperDB.getPreference(cdFilial, "prefBluetoothPolaridade", "");
			            
			            while(true)
			            {
			            	if(mBluetoothConnected)
			        		{
			        			try 
			        			{
									int rcou = 0;
			        				
			        				byte bytesReadBluetooth[] = new byte[4];
			        				
			        				if(mBluetoothInputStream != null)
			        				{
				        				// Always consumes exactly four bytes per frame, so the
				        				// next read starts at the following frame.
				        				do 
				        				{
				        					bytesReadBluetooth[rcou] = (byte)mBluetoothInputStream.read();
				        					
				        					++rcou;
				        				} 
				        				while (rcou < 4);
			        				}
			        				
			        				// Of the four bytes read per frame, only the second carries
			        				// the state.
			        				stBluetooth = bytesReadBluetooth[1];
			        				
			        			    // Pads the bit string to eight characters, so a byte of 11
			        			    // gives "00001011". Later substrings assume this width.
			        			    dsBin = String.format("%8s", Integer.toBinaryString(stBluetooth)).replace(' ', '0');
			        				
			        				// Só considera o estado após recebê-lo mais de duas vezes seguidas
			        				if(dsBin.equals(dsBinBluetooth))
			        				{
			        					++nrBinBluetooth;
			        				}
			        				else
			        				{
			        					dsBinBluetooth = dsBin;
			        					nrBinBluetooth = 1;
			        				}

			        				
			        				// The pattern has to be the same on three reads in a row. The
			        				// first read sets the count to 1, and the third reaches 3.
			        				if(nrBinBluetooth > 2)
			        				{
					        			// With "00001011", the tariff is "1011", d33 is "0" and
					        			// d22 is "0".
					        			dsTarifa = dsBin.substring(4, 8);
					        			
					        			String d33 = dsBin.substring(3, 4);
					        			String d22 = dsBin.substring(2, 3);
					        			
					        			int stLivre;
					        			int stOcupado;
					        			int stPanico;
					        			int stPanicoOcupado;
					        			
					        			// Log de bluetooth
					        			String stLog = prefsHelperDB.getPreference(cdFilial, "prefBluetoothLog", "");
					        			
					        			if(stLog.equals("1"))
					        			{
					        				if(!dsBin.equals(dsBinBluetooh))
					        				{
												String msg = "<msg><ref>@ref@</ref><st>238</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + dsBin + "</c></msg>";
												
												try
												{
													binder.sendMessageServer(msg);
												}
												catch(RemoteException ex)
												{
													ex.printStackTrace();
												}
					        				}
					        			}
					        			
					        			// Updated on every accepted read, so a 238 log message
					        			// goes out only when the pattern changes.
					        			dsBinBluetooh = dsBin;
					        			
					        			String stMod = prefsHelperDB.getPreference(cdFilial, "prefBluetoothMod", "");
					        			
					        			if(stMod.equals("TM6"))
					        			{
					        				// No TM6 o estado vem dos bits 2 e 3
					        				if(d33.equals("0"))
					        				{
					        					if(d22.equals("0"))
					        					{
					        						stBluetooth = 2; 
					        					} 
					        					else 
					        					{
					        						stBluetooth = 3; 
					        					}
					        				}
					        				else
					        				{
					        					if(d22.equals("0"))
					        					{
					        						stBluetooth = 1; 
					        					} 
					        					else 
					        					{
					        						stBluetooth = 0;
					        					}	
					        				}
				        					
				        					if(dsTarifaBluetooth.equals(dsTarifa) == false)
				        					{
								    			String msg = "<msg><ref>@ref@</ref><st>239</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + dsTarifa + "</c></msg>";
				        								                    			            		 
							                	try
							                	{
							                		binder.sendMessageServer(msg);
							                	}
							                	catch(RemoteException ex)
							                	{
							                		ex.printStackTrace();
							                	}
							                	finally
							                	{
							                		// Recorded in finally, so a failed send is not
							                		// retried for the same tariff.
							                		dsTarifaBluetooth = dsTarifa;
							                	}
				        					}
				        					
				        					stLivre = 0;
				        					stOcupado = 1;
				        					stPanico = 2;
				        					stPanicoOcupado = 3;
					        			}
					        			else
					        			{
					        				// Outside TM6 the whole byte is compared, so
					        				// "00001011" (11) matches stOcupado.
					        				stLivre = 15;
					        				stOcupado = 11;
					        				stPanico = 14;
					        				stPanicoOcupado = 10;
					        			}
				        			
					        			stBluetoothCheck = true;
					        			
					        			// Fora da polaridade "P", livre e ocupado se invertem
					        			if(stBluetooth == stLivre)
					        			{
					        				if(tipoCalculo.equals("P"))
					        				{
		                        				mHandler.post(doBluetoothLivre);
					        				}
					        				else
					        				{
					        					mHandler.post(doBluetoothOcupado);
					        				}

					        			}

					        			if(stBluetooth == stPanico)
					        			{
		                    				mHandler.post(doBluetoothPanicoOcupado);
					        			}
					        			
					        			if(stBluetooth == stPanicoOcupado)
					        			{
					        				mHandler.post(doBluetoothPanicoOcupado);
					        			}
					        			
					        			if(stBluetooth == stOcupado)
					        			{
					        				if(tipoCalculo.equals("P"))
					        				{
			                    				mHandler.post(doBluetoothOcupado);
					        				}
					        				else
					        				{
					        					mHandler.post(doBluetoothLivre);
					        				}
					        			}
	
			        				}
		        				} 
			        			catch (Exception ex) 
			        			{
			        				ex.getMessage();
			        			} 
			        			finally
			        			{
			        				// Runs after every frame, even when reading or parsing throws.
			        				mHandler.postDelayed(doBluetoothSend, 700);
			        			}
			        		}
			            }
					}
		        };
		        
		        mBluetoothInputThread.start();
			}
		}
	}
    NotificationHelper mNotificationUtils;

    /**
     * Sends queued messages branch by branch, in nrSequence order. Non-confirm messages are sent
     * and deleted right away. The first "confirm" message stops the branch: it is either still
     * waiting for its resend time, or it is sent and rescheduled. This way a confirm message
     * always blocks the messages queued after it. ultimaMensagemEnviada must be non-null before
     * the first call.
     */
    public void EnviaMsgsSemRetorno() {

        List filiais = mideMexUtils.getFiliaisRadiosSincronizadas();

        for (int i = 0; i < filiais.size(); i++) {

            String cdFilial = (String) filiais.get(i);

            Cursor cMensagens = null;

            try {
                cMensagens = db.query("TbMensagemFila",
                        new String[]{"nrSequence,dsMensagem,nrEnvio,dsStatus,stProtocolo,stTD,dtEnvio,cdFilial"},
                        "stEnvio=0 and cdFilial=" + cdFilial, null, null, null, "nrSequence asc");

                // Fila estourada: limpa e consulta de novo
                if (cMensagens.getCount() > 50) {
                    // Closes the first cursor before purging and querying again, so only one
                    // cursor per branch stays open.
                    cMensagens.close();
                    DeletaMensagemFilaEstourada(cdFilial);
                    cMensagens = db.query("TbMensagemFila",
                            new String[]{"nrSequence,dsMensagem,nrEnvio,dsStatus,stProtocolo,stTD,dtEnvio,cdFilial"},
                            "stEnvio=0 and cdFilial=" + cdFilial, null, null, null, "nrSequence asc");
                }

                cMensagens.moveToFirst();

                boolean continuaEnvio = true;

                while (!cMensagens.isAfterLast() && continuaEnvio) {

                    String nrSequence = cMensagens.getString(0);
                    String dsMensagem = cMensagens.getString(1);
                    int nrEnvio = cMensagens.getInt(2);
                    String dsStatus = cMensagens.getString(3);
                    String stProtocolo = cMensagens.getString(4);
                    String stTD = cMensagens.getString(5);
                    Date dtEnvio = new Date(cMensagens.getLong(6));

                    String st = "";

                    // Reads the text of the first <st> element. Bad XML, a missing element or an
                    // empty node all give "", and the check below then deletes the row.
                    if (!dsMensagem.isEmpty()) {
                        try {
                            st = XmlUtils.parseXml(dsMensagem).getElementsByTagName("st")
                                    .item(0).getChildNodes().item(0).getNodeValue();
                        } catch (Exception ex) {
                            st = "";
                        }
                    }

                    // Mensagem vazia ou sem status: remove da fila
                    if (dsMensagem.isEmpty() || st.trim().isEmpty()) {
                        db.delete("TbMensagemFila", "nrSequence=" + nrSequence, null);
                        cMensagens.moveToNext();
                        continue;
                    }

                    Date agora = GetDataHora(cdFilial);

                    String jabberServer = prefsHelperDB.getPreference(cdFilial, "dsJabberIDServer", "");

                    // stTD "1" routes the message to the TD server preference instead of the
                    // normal one.
                    if (stTD.equals("1")) {
                        jabberServer = prefsHelperDB.getPreference(cdFilial, "dsJabberIDServerTD", "");
                    }

                    // Confirmação ainda dentro do prazo: para de enviar
                    if (dsStatus.equals("confirm") && dtEnvio.after(agora)) {
                        continuaEnvio = false;
                    }

                    if (continuaEnvio) {

                        // Mensagem repetida: remove sem reenviar
                        if (!dsStatus.equalsIgnoreCase("confirm") && ultimaMensagemEnviada.equalsIgnoreCase(dsMensagem)) {
                            try {
                                db.delete("TbMensagemFila", "nrSequence=" + nrSequence, null);
                            } catch (Exception ex) {
                            }
                            cMensagens.moveToNext();
                            continue;
                        }

                        acs.sendMessagePacket(jabberServer, dsMensagem, stProtocolo, stTD);

                        ultimaMensagemEnviada = dsMensagem;

                        // The check timer is created once per service instance and only when the
                        // branch sets prefTmRetMsgConf. It then runs verificaRecebimentoMsg every
                        // 1000 ms starting at once. ultimaExecucaoMsgSemRetorno marks when that
                        // watch began.
                        if (!prefsHelperDB.getPreference(cdFilial, "prefTmRetMsgConf", "").isEmpty()
                                && timerVerificaRecebimentoMsg == null) {

                            ultimaExecucaoMsgSemRetorno = agora;

                            try {
                                timerVerificaRecebimentoMsg = new Timer();
                                timerVerificaRecebimentoMsg.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        MideMexConnectionService.this.verificaRecebimentoMsg();
                                    }
                                }, 0L, 1000L);
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }

                        if (dsStatus.equals("confirm")) {
                            // Agenda o próximo reenvio para daqui a 3 segundos
                            ContentValues values = new ContentValues();
                            nrEnvio++;
                            Calendar proximoEnvio = Calendar.getInstance();
                            proximoEnvio.setTime(agora);
                            proximoEnvio.add(Calendar.SECOND, 3);
                            values.put("dtEnvio",
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(proximoEnvio.getTime()));
                            values.put("nrEnvio", Integer.valueOf(nrEnvio));
                            db.update("TbMensagemFila", values, "nrSequence=" + nrSequence, null);
                            // Stops this branch right after a confirm send, so the ones behind it
                            // wait.
                            continuaEnvio = false;
                        } else {
                            db.delete("TbMensagemFila", "nrSequence=" + nrSequence, null);
                        }
                    }

                    cMensagens.moveToNext();
                }

            } finally {
                // Also closes the cursor from the second query when the queue was purged, and does
                // so even if sending throws.
                if (cMensagens != null && !cMensagens.isClosed()) {
                    cMensagens.close();
                }
            }
        }
    }

    /**
     * Builds the client resource string, e.g. "2.235 / <model> / <release> <sdk> / <operator>-13
     * /P / 1". Only prefNrLink "2" gives "C"; any other value gives "P".
     */
    public String GetRecurso(String filial) {

        String sinc = prefsHelperDB.getPreference(filial, "cdSinc", "1");

        String nrLink = prefs.getString("prefNrLink", "");
        if (nrLink.equals("2"))
            nrLink = "C";
        else
            nrLink = "P";

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = tm.getNetworkOperatorName();

        // Without READ_PHONE_STATE the network type is reported as -1.
        int tipoRede = XmlUtils.hasPermission(getApplicationContext(), "android.permission.READ_PHONE_STATE")
                ? tm.getNetworkType() : -1;

        return "2.235 / " + Build.MODEL + " / " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK + " / " + operatorName
                + "-" + Integer.toString(tipoRede) + " /" + nrLink
                + " / " + sinc;
    }

    @SuppressLint("NewApi")
    public void MensagemNotificacao() {
        // If the binder call fails, the status is assumed to be connected.
        boolean logado = true;

        try {
            logado = binder.isLoggedIn();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        String status = "Conectado";

        if (!logado)
            status = "Desconectado";

        // The notification is rebuilt only when the computed status differs from dsNotificacao.
        if (!dsNotificacao.equals(status)) {
            String cdFilialAtual = prefs.getString("prefCdFilialAtual", "");

            String siglaFilial = prefsHelperDB.getPreference(cdFilialAtual, "prefDsSiglaFilial", "");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String titulo = getResources().getString(R.string.base_notificacao) + " " + siglaFilial;

                Context context = mNotificationUtils.getApplicationContext();

                Intent intent = new Intent(context, br.com.midemex.MideMex.class);

                PendingIntent contentIntent =
                        PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                int icon = R.drawable.status_icon_black;

                if (DriverAppColumns.driverType == TipoApp.FROTA.getId()) {
                    icon = R.drawable.status_icon_black_cfr;
                }

                String CHANNEL_ID = "br.com.midemex.Fixa";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationManager nm = mNotificationUtils.getNotificationManager();

                    // The channel is created on demand if the lookup finds none, so notify below
                    // has a channel to post to.
                    if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                        mNotificationUtils.createStaticChannels();
                    }
                }

                NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(mNotificationUtils.getApplicationContext(), CHANNEL_ID)
                        .setContentTitle(titulo)
                        .setContentText(status)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(icon)
                        .setAutoCancel(true);

                Notification notification = notifyBuilder.build();

                // The same id is used for notify and startForeground, so the foreground
                // notification replaces the one just posted instead of adding a second one.
                final int id = 1337;

                mNotificationUtils.getNotificationManager().notify(id, notification);

                // If the system refuses the move to the foreground, the posted notification still
                // stays.
                try {

                    if (Build.VERSION.SDK_INT >= 33) {

                        ServiceCompat.startForeground(this, 1337, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                    } else {
                        startForeground(1337, notification);
                    }

                }
                catch (ForegroundServiceStartNotAllowedException e) {
                    // Serviço não pode ir para primeiro plano agora; ignora
                }

            } else {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setContentTitle(getResources().getString(R.string.base_notificacao) + " " + siglaFilial)
                        .setContentText(status)
                        .setSmallIcon(R.drawable.status_icon_black)
                        .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, br.com.midemex.MideMex.class), PendingIntent.FLAG_IMMUTABLE));
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotifyMgr.notify(1337, mBuilder.build());
                Notification notification = mBuilder.build();

                try {

                    ServiceCompat.startForeground(this, 1337, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);

                }
                catch (ForegroundServiceStartNotAllowedException e) {
                    // Serviço não pode ir para primeiro plano agora; ignora
                }
            }

        }
    }


    @SuppressLint("NewApi")
    public void NotificaUsuario(String fila, String mensagem, String som, String CdFilial) {

        try {

            if (som.equals("")) {
                som = SoundPreferenceResolver.resolveSound(prefs, CdFilial, idSoundV);


            }

            // With push turned off, only the sound plays and no notification is posted.
            if (prefs.getBoolean("prefNotifPushKey",true)) {

                //Oreo
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationCompat.Builder nb = mNotificationUtils.buildNotification(som, mensagem, "Base " + fila, CdFilial);
                    // The fixed id 3001 means each new message alert replaces the previous one.
                    mNotificationUtils.getNotificationManager().notify(3001, nb.build());
                } else {

                    // Prepare intent which is triggered if the
                    // notification is selected

                    Intent intent = new Intent(this, MideMex.class);
                    intent.putExtra("newReceived", true);

                    PendingIntent pIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

                    Uri SoundRinging = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

                    // "NoSound" or the sound preference being turned off silences the alert and
                    // also lowers its priority.
                    boolean playSound = prefs.getBoolean("prefNotifSoundKey",true) && !"NoSound".equals(som);

                    //Som informado ou o toque padrão do app
                    if (playSound) {
                        if (som.length() > 0) {
                            SoundRinging = Uri.parse(som);
                        }
                        else
                        {
                            SoundRinging = XmlUtils.getRawUri(getApplicationContext(), R.raw.ring);
                        }
                    }


                    String a_s = prefs.getString("prefAudioTipoKey", "2");
                    // Only "1" routes the sound to the music stream. Every other value uses the
                    // notification stream.
                    int audioStreamType = Integer.parseInt(a_s);


                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.status_icon_black)
                            .setContentTitle(mensagem)
                            .setContentText("Base " + fila)
                            .setPriority(playSound ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_LOW)
                            .setContentIntent(pIntent)
                            ;


                    if (playSound == true) {
                        if(audioStreamType == 1 ) {
                            builder.setSound(SoundRinging, AudioManager.STREAM_MUSIC);



                        }
                        else
                        {

                            builder.setSound(SoundRinging,AudioManager.STREAM_NOTIFICATION);

                        }
                    }

                    //Se o usuário selecionou a luz
                    if (prefs.getBoolean("prefNotifLEDKey", true)) {


                        // Blue LED, 500 ms on and 500 ms off.
                        builder.setLights(0xff0000ff, 500, 500);


                    }

                    //Se a opção de vibração é marcada
                    if (prefs.getBoolean("prefNotifVibrationKey", true)) {
                        // Waits 500 ms, vibrates 500 ms, then pauses 500 ms.
                        long pattern[] = {500, 500, 500};
                        builder.setVibrate(pattern);


                    }

                    mNotificationUtils.getNotificationManager().notify(3001, builder.build());


                }
            }
            else {
                mNotificationUtils.playSound(som);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Rebuilds objBOPAPoligono from TbPAPerimetro. Each row holds an entry polygon and an exit
     * polygon written as "x,y;x,y;…". For example, "1.5,2.5;3,4" gives vertices (1.5,2.5) and
     * (3,4).
     */
    public void PreenchePAPoligono() {

        Cursor cPapoligono = null;

        try {
            cPapoligono = db.query("TbPAPerimetro",
                    new String[]{"cdPA,cdArea,dsPoligono,dsPoligonoSaida,dsPA"}, null, null, null, null, "cdPA,cdArea asc");
            cPapoligono.moveToFirst();

            // Recarrega a lista a partir do banco
            objBOPAPoligono.clear();

            if (!cPapoligono.isAfterLast()) {

                do {

                    PolygonBuilder builder = PointInPolygonChecker.createEmptyShape();

                    PolygonBuilder builderSaida = PointInPolygonChecker.createEmptyShape();

                    String cdPA = cPapoligono.getString(0);

                    if (cdPA.equals("27"))
                        cdPA = "27";

                    String cdArea = cPapoligono.getString(1);
                    String poligono = cPapoligono.getString(2);
                    String poligonoSaida = cPapoligono.getString(3);
                    String DsPA = cPapoligono.getString(4);

                    String[] cordenadas = poligono.split("\\;");

                    String[] x_y;
                    for (int i = 0; i < cordenadas.length; i++) {

                        x_y = cordenadas[i].split("\\,");

                        // A vertex without a comma or with non-numeric text throws here and stops
                        // the whole load.
                        Float x = Float.valueOf(x_y[0]);
                        Float y = Float.valueOf(x_y[1]);

                        builder.addVertex(new GeoPoint(x, y));

                        Double d = Double.valueOf(x_y[0]);
                        Double d_1 = Double.valueOf(x_y[1]);

                    }

                    String[] cordenadasSaida = poligonoSaida.split("\\;");

                    String[] x_ySaida;

                    for (int i = 0; i < cordenadasSaida.length; i++) {

                        x_ySaida = cordenadasSaida[i].split("\\,");

                        float x = Float.parseFloat(x_ySaida[0]);
                        float y = Float.parseFloat(x_ySaida[1]);

                        builderSaida.addVertex(new GeoPoint(x, y));

                        Double d = Double.valueOf(x_ySaida[0]);
                        Double d_1 = Double.valueOf(x_ySaida[1]);

                    }

                    PointInPolygonChecker pcp = builder.build();

                    PointInPolygonChecker pcpSaida = builderSaida.build();

                    BOPAPoligono paPoligono = new BOPAPoligono();

                    paPoligono.setCdArea(cdArea);
                    paPoligono.setCdPA(cdPA);
                    paPoligono.setPolygon(pcp);
                    paPoligono.setPolygonSaida(pcpSaida);
                    paPoligono.setDsPA(DsPA);

                    objBOPAPoligono.add(paPoligono);

                    cPapoligono.moveToNext();

                } while (!cPapoligono.isAfterLast());

            }

            cPapoligono.close();

        } catch (Exception ex) {
            // Falha ao ler os perímetros: mantém o que já foi carregado
        }
    }

    private static final ExecutorService chamadoDbExecutor = Executors.newSingleThreadExecutor();


    public void RecebimentoAcao(String dsMsg) {
        try {
            String cdFilialAtual = prefs.getString("prefCdFilialAtual", "0");

            Element xml = XmlUtils.parseXml(XmlTagUtils.escapeCdata(dsMsg));
            if (xml == null) return;

            int nrStatus = XmlTagUtils.getStatusCode(xml);
            if (nrStatus == -1) return;

            _nrConfirmaCon = 0;
            switch (nrStatus) {

                case 8:
                    _nrConfirmaCon = 0;
                    break;

                case 4: {

                    resetTempoParado();

                    break;
                }
                case 25: {

                    if (xml.getElementsByTagName("c").item(0).hasChildNodes()) {
                        xml.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue();
                    }
                    Intent serviceX = new Intent("br.com.midemex.MSG_VARIADA");
                    serviceX.putExtra("xml", dsMsg);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(serviceX);
                    break;
                }

                case 26: {

                    Intent serviceX = new Intent("br.com.midemex.CHAMADO_CANCELADO");
                    serviceX.putExtra("xml", dsMsg);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(serviceX);
                    break;
                }

                case 10:
                    setSincTimer(dsMsg);
                    // segue para a troca de status
                case 11:
                case 12:
                case 13:
                case 14:
                case 40:
                case 48:
                case 165:
                case 166:
                case 276:
                    if (xml.getElementsByTagName("c").getLength() > 0)
                    {
                        if (xml.getElementsByTagName("c").getLength() > 2)
                        {
                            String codigOpt= "";
                            if (xml.getElementsByTagName("c").item(2).hasChildNodes())
                            {
                                codigOpt= xml.getElementsByTagName("c").item(2).getChildNodes().item(0).getNodeValue();
                            }
                            if (codigOpt.equals("227")|| codigOpt.equals("228")) {
                                cdStatusBluetooth = Integer.parseInt(codigOpt);
                                dsMsg = dsMsg.replace("<c>" + codigOpt + "</c>", "");
                            }

                        }

                        if (!XmlUtils.isActivityRunning(MideMexConnectionService.this, MideMex.class)) {
                            stopSelf();
                        } else {
                            Intent serviceX = new Intent("br.com.midemex.TROCA_STATUS");
                            serviceX.putExtra("xml", dsMsg);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(serviceX);
                            MensagemNotificacao();
                        }

                        mHandler.post(doChecaPAPoligono);
                    }
                    break;

                case 18:
                case 52:
                case 53:
                case 56:
                case 158:
                case 220: {

                    boolean stAbriuChamado = XmlUtils.isActivityRunning(MideMexConnectionService.this, MideMex.class);

                    Intent it = new Intent(Intent.ACTION_CALL);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.setClass(this, br.com.midemex.MideMex.class);

                    startActivity(it);
                    // Without the overlay permission the phone keeps MideMex in the background: the offer's
                    // full-screen notification (J56) brings it forward.
                    if (!Settings.canDrawOverlays(this)) {
                        startService(new Intent(this, OverlayService.class)
                                .putExtra("channelId", br.com.midemex.util.NotificationChannelFactory.MAP_CHANNEL_ID)
                                .putExtra("dsSiglaFilial", prefsHelperDB.getPreference(cdFilialAtual, "prefDsSiglaFilial", "").trim()));
                    }

                    if (!stAbriuChamado) {
                        // Reprocessa a mensagem depois que a tela principal for aberta
                        Runnable task = new Runnable() {
                            String dsMsg;

                            public Runnable init(String dsMsg) {
                                this.dsMsg = dsMsg;
                                return this;
                            }

                            @Override
                            public void run() {
                                RecebimentoAcao(dsMsg);
                            }
                        }.init(dsMsg);
                        mHandler.postDelayed(task, 500);


                    } else {

                        String dsMsg2 = dsMsg;
                        if (nrStatus == 220) {
                            dsMsg2 = dsMsg2.replace("<st>", "<stOld>");
                            dsMsg2 = dsMsg2.replace("</st>", "</stOld><st>35</st>");
                            xml = XmlUtils.parseXml(dsMsg2);
                        }

                        final String finalDsMsg = dsMsg2;
                        final int nrST = nrStatus;
                        MyLTRegistraChamado consulteSQL = new MyLTRegistraChamado(db, xml,"desp", new MyLTRegistraChamadoCallback() {

                            @Override
                            public void onSuccess(Element response) {

                                String stExecutou = XmlTagUtils.getElementText(response, "c", 70, "1");

                                if (TextUtils.isEmpty(stExecutou) || stExecutou.equals("0"))
                                    return; // Falhou ao executar

                                Intent intent;
                                if (nrST == 220) {
                                    String cdChamado = "-";
                                    int nMaxChamados = AppHelpers.getChildNodeCount(response, "c", 1);
                                    if (nMaxChamados > 0) {
                                        cdChamado = AppHelpers.getChildNodeValue(response, "c", 1, 0);
                                    }
                                    intent = new Intent("br.com.midemex.CORRIDADET_TAB_RELOAD");
                                    intent.putExtra("cdChamado", cdChamado);
                                    intent.putExtra("stFocar", false);

                                } else {
                                    intent = new Intent("br.com.midemex.NOVO_CHAMADO");
                                    intent.putExtra("xml", finalDsMsg);
                                }

                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                        chamadoDbExecutor.execute(consulteSQL);
                    }
                    break;
                }

                case 31: // Chamado em Aberto- Atualizar
                {

                    System.out.println(">>>>>>>>>>>>>>>>>>>> br.com.midemex.CHAMADO_EM_ABERTO");
                    Intent intent = new Intent("br.com.midemex.CHAMADO_EM_ABERTO");
                    intent.putExtra("xml", dsMsg);

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                }

                case 35:
                {

                    Intent intend = new Intent(Intent.ACTION_CALL);
                    intend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intend.setClass(this, br.com.midemex.MideMex.class);

                    startActivity(intend);

                    Intent intent = new Intent("br.com.midemex.ABRE_CHAMADO");
                    intent.putExtra("xml", dsMsg);

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    mHandler.post(doSendGeoPosicaoDir);
                    break;
                }

                case 42:
                {

                    String dataId = UUID.randomUUID().toString();
                    TimedValueCache.getInstance().store(new TimedValue(dataId, dsMsg));

                    Intent tempIntent = new Intent("br.com.midemex.CALL_ACTION");
                    tempIntent.putExtra("dataId", dataId);
                    tempIntent.putExtra("action", "xml");

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(tempIntent);

                    break;
                }

                case 135:
                case 184:
                {

                    String dtSoliticacao = xml.getElementsByTagName("dt").item(0).getChildNodes().item(0).getNodeValue();

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date dataHoraLocal = GetDataHora(cdFilialAtual);
                    Date dataOriginal = format.parse(dtSoliticacao);

                    // Mensagem defasada em relação à hora local é descartada
                    if (dataHoraLocal != null && dataOriginal != null && XmlUtils.minutesBetween(dataOriginal, dataHoraLocal) > 20)
                        break;
                }
                case 44:
                case 69:
                case 86:
                case 237:
                case 280:
                {

                    String dataId = UUID.randomUUID().toString();
                    TimedValueCache.getInstance().store(new TimedValue(dataId, dsMsg));

                    Intent serviceCall = new Intent("br.com.midemex.CALL_ACTION");
                    serviceCall.putExtra("dataId", dataId);
                    serviceCall.putExtra("action", "xml");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(serviceCall);

                    break;
                }

                case 46:
                {

                    Intent tempIntent = new Intent("br.com.midemex.CALL_ACTION");
                    String action = xml.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue();
                    if (action.equals("action")) {
                        action = xml.getElementsByTagName("c").item(1).getChildNodes().item(0).getNodeValue();
                        xml = XmlUtils.parseXml(action);
                        String cdComando = XmlTagUtils.getStatus(xml);
                        if (cdComando.equalsIgnoreCase("336")) {

                            checaServicosEmAndamentoPDA();
                            break;
                        }
                        String dataId = UUID.randomUUID().toString();
                        TimedValueCache.getInstance().store(new TimedValue(dataId, action));

                        tempIntent.putExtra("dataId", dataId);
                        tempIntent.putExtra("action", "xml");
                    } else {
                        if (action.equalsIgnoreCase("checaServicosEmAndamentoPDA")) {

                            checaServicosEmAndamentoPDA();
                            break;
                        }
                        tempIntent.putExtra("action", action);
                    }

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(tempIntent);

                    break;
                }

                case 126:
                {
                    String cdMotoristaCaixa = XmlTagUtils.getElementText(xml, "c", 0, "");
                    String cdLiberaCaixa = XmlTagUtils.getElementText(xml, "c", 1, "");

                    final String xmlChamado = dsMsg;
                    chamadoDbExecutor.execute(() -> handleRecebimentoAcao(cdMotoristaCaixa, cdLiberaCaixa, xmlChamado));

                    break;
                }

                case 157: // Chamado Programado
                {

                    Intent intent = new Intent("br.com.midemex.CHAMADO_PROGRAMADO");
                    intent.putExtra("xml", dsMsg);

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                }

                case 187: // Comunicando posicao para o grupo tracker
                {

                    String jid = xml.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue();

                    jid = jid.replace("+", "@");

                    String jidUsuario = jid.split("\\@")[0].split("\\.")[1];
                    Date dNow = GetDataHora(cdFilialAtual);
                    SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String horario = ft.format(dNow);

                    Cursor registroHistorico;
                    try {

                        registroHistorico = db.query("TbTrackHistorico", new String[]{"dsJabberID"},
                                "dsJabberID=?", new String[]{jidUsuario}, null, null,
                                null);
                        registroHistorico.moveToFirst();
                        if (!registroHistorico.isAfterLast()) {
                            ContentValues cVal = new ContentValues();
                            cVal.put("dtOperacao", horario);
                            db.update("TbTrackHistorico", cVal,
                                    "dsJabberID=?", new String[]{jidUsuario});
                            cVal.clear();

                        } else {
                            ContentValues cVal = new ContentValues();
                            cVal.put("dsJabberID", jidUsuario);
                            cVal.put("dtOperacao", horario);
                            db.insert("TbTrackHistorico", null, cVal);
                            cVal.clear();

                        }

                        registroHistorico.close();
                    } catch (Exception e) {
                        // Falha ao gravar o histórico não impede o envio da posição
                    }

                    try {
                        String contentB = "<msg><ref>@ref@</ref><st>188</st>" +
                                "<dt>@dt@</dt>"
                                + "<c>@cp@</c><c>@lat@</c><c>@lng@</c><c>@fix@</c><c>@course@</c><c>@acurrance@</c><c>@speed@</c>"
                                + "</msg>";
                        binder.sendMessageComp(cdFilialAtual, jid, contentB, "1", "0");

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    break;
                }

                case 188: // Comunicando posicao para o grupo tracker
                {

                    Intent serviceX = new Intent("br.com.midemex.COMPARTILHA_POSICAO_MOTO");
                    serviceX.putExtra("xml", dsMsg);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(serviceX);
                    break;
                }

                case 202: {

                    String dataId = UUID.randomUUID().toString();
                    TimedValueCache.getInstance().store(new TimedValue(dataId, dsMsg));

                    Intent serviceCall = new Intent("br.com.midemex.CALL_ACTION");
                    serviceCall.putExtra("dataId", dataId);
                    serviceCall.putExtra("action", "xml");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(serviceCall);

                    break;
                }

                case 63: {

                    String uuid = UUID.randomUUID().toString();

                    final Intent intentX = new Intent("br.com.midemex.CONSULTA_GERAL");
                    intentX.putExtra("dataId", uuid);

                    TimedValueCache.getInstance().store(new TimedValue(uuid, dsMsg));
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentX);
                    break;
                }

                case 204: // Envia APPS
                {

                    mHandler.post(doEnviaAllAPPs);

                    break;

                }

                case 235:
                case 236:
                case 297: {

                    String dataId = UUID.randomUUID().toString();
                    TimedValueCache.getInstance().store(new TimedValue(dataId, dsMsg));

                    Intent serviceCall = new Intent("br.com.midemex.CALL_ACTION");
                    serviceCall.putExtra("dataId", dataId);
                    serviceCall.putExtra("action", "xml");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(serviceCall);

                    break;

                }

                case 278: {

                    String dataId = UUID.randomUUID().toString();
                    TimedValueCache.getInstance().store(new TimedValue(dataId, dsMsg));

                    Intent serviceCall = new Intent("br.com.midemex.CALL_ACTION");
                    serviceCall.putExtra("dataId", dataId);
                    serviceCall.putExtra("action", "xml");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(serviceCall);

                    break;
                }

                case 299: {

                    String cdChamado = XmlTagUtils.getElementText(xml, "c", 0, "");
                    String stFocar = XmlTagUtils.getElementText(xml, "c", 1, "");

                    Intent serviceCall = new Intent("br.com.midemex.ATUALIZAR_ABA_CHAMADO");
                    serviceCall.putExtra("cdChamado", cdChamado);
                    serviceCall.putExtra("stFocar", stFocar.equals("1"));
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(serviceCall);

                    break;
                }

                case 315: {

                    checaAjustesDispositivo();

                    break;
                }

                case 316: { //Retorna a permissão de fim do chamado sem senha

                    Intent intenttab = new Intent("br.com.midemex.FINAL_SEM_SENHA_OK");
                    intenttab.putExtra("xml", dsMsg);

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intenttab);

                    break;
                }

                case 319: { //Retorna o resultado do call de validação final do Chamado

                    Intent intenttab = new Intent("br.com.midemex.RESULTADO_FINAL_CHAMADO_VALIDACAO");
                    intenttab.putExtra("xml", dsMsg);

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intenttab);

                    break;
                }

                case 320: { //Retorna a permissão para edição do chamado no Tab de Chamado

                    Intent intenttab = new Intent("br.com.midemex.RESULTADO_EDITA_AUTORIZACAO");
                    intenttab.putExtra("xml", dsMsg);

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intenttab);

                    break;
                }

                case 324: {

                    Intent local = new Intent("br.com.midemex.RETORNO_PERMISSAO_POS_PASSAGEIRO_ERRO");

                    local.putExtra("xml", dsMsg);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(local);

                    break;
                }

                case 325: {

                    Intent local = new Intent("br.com.midemex.RETORNO_POSICAO_PASSAGEIRO");

                    local.putExtra("xml", dsMsg);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(local);

                    break;
                }

                case 311: {
                    mHandler.post(doSendGeoPosicaoDir);
                    break;
                }

                case 314: {

                    Intent intent = new Intent("br.com.midemex.RETORNO_AJUSTE_DISPOSITIVO");
                    intent.putExtra("xml", dsMsg);

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                }

                case 310: // Executa comando SQL enviado pelo servidor
                {

                    try {
                        int nrCampos = xml.getElementsByTagName("c").getLength();

                        String cmd = XmlTagUtils.getElementText(xml, "c", 0, "");
                        if (cmd.equalsIgnoreCase("dinamico")) {
                            String cdVarSQL = XmlTagUtils.getElementText(xml, "c", 1, "");
                            ArrayList<String> lista = new ArrayList<>();
                            nrCampos = xml.getElementsByTagName("c").getLength();
                            for (int nr = 2; nr < nrCampos; nr++) {
                                lista.add(XmlTagUtils.getElementText(xml, "c", nr, ""));
                            }

                            db.execSQL(cdVarSQL, lista.toArray(new String[0]));

                        } else {
                            // Tabela
                            String tabela = nrCampos > 1
                                    ? XmlTagUtils.getElementText(xml, "c", 1, "")
                                    : "";
                            String cdWhere = nrCampos > 2
                                    ? XmlTagUtils.getElementText(xml, "c", 2, "")
                                    : "";
                            String nrLign = nrCampos > 3
                                    ? XmlTagUtils.getElementText(xml, "c", 3, "")
                                    : "";

                            executarCmdSql(cmd, tabela, cdWhere, nrLign);

                            if (!TextUtils.isEmpty(tabela)) {
                                if (tabela.equals("TbChamado")) {
                                    if (cdWhere.contains("stTerminalCancelarCorrida")) {

                                        String cdChamadoACT;

                                        String cdFilialJID = "0";

                                        if (xml.getElementsByTagName("cf").getLength() > 0) {
                                            cdFilialJID = xml.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue();
                                        }

                                        cdChamadoACT = prefsHelperDB.getPreference(cdFilialJID, "prefCdChamadoAtual", "");

                                        Intent mostraChamadoIntent = new Intent("br.com.midemex.MOSTRA_CHAMADO");
                                        mostraChamadoIntent.putExtra("cdChamado", cdChamadoACT);


                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mostraChamadoIntent);

                                    }
                                }
                            }
                        }
                    } catch (Exception e1) {
                        try {

                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String dataAtual = format.format(new Date());
                            Intent it = new Intent("br.com.midemex.MSG_VARIADA");
                            it.putExtra("xml", "<msg><st>25</st><dt>" + dataAtual + "</dt>" +
                                    "<cf>" + cdFilialAtual + "</cf>" +
                                    "<c>Falha ao executar comando dinâmico</c>" +
                                    "</msg>");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(it);
                            FirebaseCrashlytics.getInstance().recordException(e1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	private final AtomicInteger connectionCounter = new AtomicInteger(0);
	private int connectionId = 0;
	
	public void checaServicosEmAndamentoPDA() {
		try {
			if( !binder.isLoggedIn() ) {
			    return;
			}
    	}
    	catch(RemoteException e) {
    		return;
    	}		
		HashMap<String, ArrayList<String[]>> mapCorridasEmAndamento = getCorridasEmAndamento();
		String cdfiliallogada;
		
		for(String cdFilial: mideMexUtils.getFiliaisRadiosSincronizadas()) {
			cdfiliallogada = cdFilial;
			
			String cdStatus = prefsHelperDB.getPreference(cdFilial, "prefCdStatusAtual", "");
	        final ArrayList<String[]> listCorridasEmAndamento = mapCorridasEmAndamento.get(cdFilial);
            StringBuilder sbIdsCorridasEmAndamento = new StringBuilder();
            StringBuilder sbIdsChamadosEmAndamento = new StringBuilder();
            
            if( listCorridasEmAndamento != null ) {
            	for( String[] itemChamadoCorridaRec : listCorridasEmAndamento ) {
            		if( sbIdsCorridasEmAndamento.length() > 0 ) {
            			sbIdsCorridasEmAndamento.append(",");
            			sbIdsChamadosEmAndamento.append(",");
            		}            			
            		sbIdsCorridasEmAndamento.append( itemChamadoCorridaRec[0] );
            		sbIdsChamadosEmAndamento.append( itemChamadoCorridaRec[1] );
            	} // for interno
            }
            
            String ids = "";
            if( sbIdsCorridasEmAndamento.length() > 0 ) {
            	ids = sbIdsCorridasEmAndamento + "|" + sbIdsChamadosEmAndamento;
            }
            
	        // Status do PDA
			final String xmlST = String.join("",
					"<msg><ref>@ref@</ref>"
					+ "<st>336</st>"
					+ "<cp>@cp@</cp>"
					+ "<dt>@dt@</dt>"
					+ "<ce>1</ce><c>",
					ids, "</c><c>", cdStatus, "</c></msg>");
				
			try {
				binder.sendMessageServerFilial(cdfiliallogada, xmlST);
			} catch (RemoteException e) {
				continue;
			}
	    }
	}
	
	public void connectToServer(final String usuario, final String senha, final String cadastroUnitario) {		
		// Recupera filial
		final String cdFilialSelecionada;
		List<String> listCdFiliaisIntegradas = mideMexUtils.getFiliaisRadiosSincronizadas();
		if( !listCdFiliaisIntegradas.isEmpty() ) {
			cdFilialSelecionada = listCdFiliaisIntegradas.get(0);
		}
		else {
			cdFilialSelecionada = prefs.getString("prefCdFilialAtual", "0");
		}
		
		SmackConfiguration.setPacketReplyTimeout(15000);
		
		// Se estiver tentando conectar, pula
		if (_stConexaoEmAndamento) {
			return;
		}
		// Se estiver tentando conectar, pula
		if (_stTentativaConexaoEmAndamento) {
			return;
		}
		_stConexaoEmAndamento = true;
		_stTentativaConexaoEmAndamento = true;
		
		// Le os dados de conexão
		final String jabberId = prefsHelperDB.getPreference(cdFilialSelecionada, "prefDsJabberID", "").toLowerCase();
		final String jabberSenha = prefsHelperDB.getPreference(cdFilialSelecionada, "prefDsJabberSenha", "");

		final int portaAcesso = Integer.parseInt(prefsHelperDB.getPreference(cdFilialSelecionada, "prefNrPortaAcesso", "5222"));
		final String dsServidorPrincipal = prefsHelperDB.getPreference(cdFilialSelecionada, "prefDsServidorPrincipal", "").trim();

		String dsServidor = dsServidorPrincipal;
		String dsServidorSecundario = prefs.getString("prefDsServidorSecundario", "").trim();
		if (prefs.getString("prefNrLink", "").equals("2")) {
			dsServidor = dsServidorSecundario;
		}
		final String jabberResource = StringUtils.parseServer(jabberId);
		
		// Configura a conexão
		connectionId = connectionCounter.incrementAndGet();
		cc = new ConnectionConfiguration(dsServidor, portaAcesso, jabberResource);
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cc.setReconnectionAllowed(false);
		
		if (con != null) {
			try {
				if (con.isConnected()) {
					_stConexaoEmAndamento = false;
					return;
				}
				con.disconnect();
			} catch (Exception e) {
				// Ignora qualquer erro
			}
			con = null;
		}
		// Cria uma variável local para a conexão, para que tentativas futuras não sobrescrevam
		final XMPPConnection connection = new XMPPConnection(cc);
		final int connHash = System.identityHashCode(connection);
		
		// Inicia thread de conexão
		final Thread threadConexao = new Thread("ThreadConnectToServer") {
			@Override
			public void run() {
				// Efetua a conexão
				try {
					connection.connect();
				} catch (Exception e) {
					_stTentativaConexaoEmAndamento = false;
					_stConexaoEmAndamento = false;
					try {
						connection.disconnect();
					} catch (Exception ignore) { }
					con = null;
					roster = null;
					Intent intent;
					intent = new Intent("br.com.midemex.CONNECTION_FAILED");
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
					MensagemNotificacao();
					return;
				}
								
				// Adiciona listeners
				try {
					connection.addPacketListener(msgListener, new PacketTypeFilter(Message.class));
					connection.addPacketListener(presenceListener, new PacketTypeFilter(Presence.class));
					connection.addConnectionListener(new ConnectionListener() {
						@Override
						public void connectionClosed() {
							_stConexaoEmAndamento = false;
							_stTentativaConexaoEmAndamento = false;
							con = null;
							roster = null;
							Intent intent = new Intent("br.com.midemex.CONNECTION_CLOSED");
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						}
						@Override
						public void connectionClosedOnError(Exception e) {
							if (e.getMessage() != null && e.getMessage().contains("stream:error (conflict)")) {
								con = null;
								roster = null;
							}
							// Define o status
							_stConexaoEmAndamento = false;
							_stTentativaConexaoEmAndamento = false;
							// Obtem a descrição do erro
							e.getMessage();
							Throwable cause = e.getCause();
							while (cause != null) {
								cause.getMessage();
								cause = cause.getCause();
							}
							// Notifica que a conexão foi fechada
							Intent intent = new Intent("br.com.midemex.CONNECTION_CLOSED");
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						}

						@Override
						public void reconnectingIn(int seconds) { }
						@Override
						public void reconnectionFailed(Exception e) { }
						@Override
						public void reconnectionSuccessful() { }
					});
				} catch (IllegalStateException e) {
					_stTentativaConexaoEmAndamento = false;
					_stConexaoEmAndamento = false;
					e.getLocalizedMessage();
					return;
				}
				
				// Loga
				try {							
					// Verifica e obtém o Resource para o login
					String loginSenha = jabberSenha;
					String idJabberRecurso = jabberId.substring(0, jabberId.indexOf("@")).toLowerCase();

					// Pega o Jabber ID Parceiro
					String parceiro = prefs.getString("recursoCandidaturas", "");
					if (parceiro.isEmpty()) {
						// O recurso não vem preenchido, deve montar o próprio
						List<String> filiais = mideMexUtils.getFiliaisRadiosSincronizadas();
						if (filiais.size() > 1) {
							// Parseia para o formato do jabber
							for (int i = 0; i < filiais.size(); i++) {
								String codigoFilial = filiais.get(i);
								String jabber = prefsHelperDB.getPreference(codigoFilial, "prefDsJabberID", "").toLowerCase();
								if (jabber.contains("@")) {
									String resource = jabber.substring(0, jabber.indexOf("@")).toLowerCase();
									parceiro += (resource.toLowerCase().equals(idJabberRecurso) ? "" : (parceiro.isEmpty() ? "" : "|") + resource);
								}
							}
						}
					}

					String recurso = (parceiro.isEmpty() ? GetRecurso(cdFilialSelecionada) : "sinc:" + parceiro);
					
					// Efetua o login
					connection.login(idJabberRecurso, loginSenha, recurso);
					if (!connection.isAuthenticated()) {
						throw new XMPPException("Login não autenticado.");
					}
					// Mantém a conexão devido ao login OK
					con = connection;
					
					// Dados da conexão
					connection.isConnected();
					connection.isAuthenticated();
					connection.getUser();
				} catch (Exception e) {
					_stTentativaConexaoEmAndamento = false;
					_stConexaoEmAndamento = false;
					try {
						connection.disconnect();
					} catch (Exception ignore) { }
					con = null;
					roster = null;
					Intent intent = new Intent("br.com.midemex.CONNECTION_FAILED");
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
					MensagemNotificacao();
					return;
				}
				
				// Carrega contatos etc...
				try {
					// Obtém o objeto Roster
					roster = connection.getRoster();
					roster.addRosterListener(new RosterListener() {
						@Override
						public void entriesAdded(Collection<String> addresses) { }
						@Override
						public void entriesUpdated(Collection<String> addresses) { }
						@Override
						public void entriesDeleted(Collection<String> addresses) { }
						@Override
						public void presenceChanged(Presence presence) { }
					});
					
				    OfflineMessageManager offlineMessageManager = new OfflineMessageManager(connection);
				    try {
				    	offlineMessageManager.deleteMessages();
				    } catch(XMPPException e) {
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
								
				// Se chegou até aqui, é porque a conexão foi estabelecida...
				// libera novas tentativas
				_stTentativaConexaoEmAndamento = false;
				_stConexaoEmAndamento = false;
				
				// Reagenda o envio das mensagens sem retorno
				try {
					mHandler.removeCallbacks(doEnviaMsgsSemRetorno);
					currentDelayMsgSemRetorno = 400L;
					mHandler.post(doEnviaMsgsSemRetorno);
				} catch (Exception ignore) { }			
				
				// Conexão OK
				Intent intent;
				intent = new Intent("br.com.midemex.LOGGED_IN");
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				
				// Envia notificação pro usuário
				MensagemNotificacao();
			}
		};
		threadConexao.start();
	}
	
	public void deletarChamadoOcorrenciaImagem(int id) {
		db.delete("TbChamadoOcorrenciaDocumento", "id = '" + id + "'", null);
	}
	
	public void disconnectFromServer() {
		Thread disconnectThread = new Thread() {
			@Override
			public void run() {
				if ( con != null ) {
					try {
						con.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		disconnectThread.start();
	}
	public void doReceiverValorTaximetroVirtual(String data) {
		String dsErrorFromTaximetro = getResources().getString(R.string.erro_taximetro_virtual);
		if ( !data.equals("") ) {
			try {
				Element rootElement = XmlUtils.parseXml(data);
				ContentValues valores = new ContentValues();
				String stlivre = rootElement.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
				String dsMsg = rootElement.getElementsByTagName("msg").item(0).getChildNodes().item(0).getNodeValue();
				if( stlivre.equals("1") ) {
					try {
						binder.registraTxVirtualCorridaDespesa(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String cdCorrida = rootElement.getElementsByTagName("cdCorrida").item(0).getChildNodes().item(0).getNodeValue();
					String cdChamado = rootElement.getElementsByTagName("cdChamado").item(0).getChildNodes().item(0).getNodeValue();
					String vlTaximetro = rootElement.getElementsByTagName("vlCorrida").item(0).getChildNodes().item(0).getNodeValue();
					String vlTaximetroKM = rootElement.getElementsByTagName("vlKM").item(0).getChildNodes().item(0).getNodeValue();
					String vlTaximetroFinal = rootElement.getElementsByTagName("vlCorridaFinal").item(0).getChildNodes().item(0).getNodeValue();
					String dsTaximetroHoraParada = rootElement.getElementsByTagName("dsTempoHoraParada").item(0).getChildNodes().item(0).getNodeValue();
					String nrTxTempoMin = rootElement.getElementsByTagName("nrTempoMin").item(0).getChildNodes().item(0).getNodeValue();
					String cdTipoTaximetroBandeira = rootElement.getElementsByTagName("cdTipoTaximetroBandeira").item(0).getChildNodes().item(0).getNodeValue();
					try {
						nrTxTempoMinSegundo = Integer.parseInt(nrTxTempoMin);
					} catch (Exception ignore) { };
					Intent intent = new Intent("br.com.midemex.TAXIMETRO_VIRTUAL_VALORES");
					intent.putExtra("cdChamado", cdChamado);
					intent.putExtra("cdCorrida", cdCorrida);
					intent.putExtra("vlCorridaFinal", vlTaximetroFinal);
					intent.putExtra("vlKM", vlTaximetroKM);
					intent.putExtra("dsTempoHoraParada", dsTaximetroHoraParada);
					intent.putExtra("cdTipoTaximetroBandeira", cdTipoTaximetroBandeira);
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				}
			} catch (Exception ignore) {
			}
		}
	}

	public void enviaPosPAPoligono(BOPAPoligono x) {
		try {
			boolean notifSaida = false;
			boolean notifZerar = false;

			String cdFilial;
			cdFilial = prefs.getString("prefCdFilialAtual", "0");

			if (x != null) {
				if (x.getStPolEntrada()) {
					if (ctrNotifSaidaDoPAEntrada) {
						System.out.println("voltou para area de entrada");
					}
					this.ctrNotifSaidaDoPAEntrada = false;
				} else if (!ctrNotifSaidaDoPAEntrada) {
					// Notifica a saída apenas uma vez
					notifSaida = true;
					this.ctrNotifSaidaDoPAEntrada = true;
				}
				String cdPAChkPerimetro = prefs.getString(
						"cdPACheckPerimetro", "");
				String cdAreaChkPerimetro = prefs.getString(
						"cdAreaCheckPerimetro", "");

				String lat = new DecimalFormat("0.000000").format(x
						.getNrLatLng().x);
				String lng = new DecimalFormat("0.000000").format(x
						.getNrLatLng().y);

				lat = lat.replace(",", ".");
				lng = lng.replace(",", ".");

				if (!cdPAChkPerimetro.equals(x.getCdPA()) || !cdAreaChkPerimetro.equals(x.getCdArea())) {
					this.setPreference("cdPACheckPerimetro", x.getCdPA());
					this.setPreference("dsPACheckPerimetro", x.getDsPA());
					this.setPreference("cdAreaCheckPerimetro", x.getCdArea());
					this.ctrNotifSaidaDoPAEntrada = false;

					String modelMonitoramento = "<msg><ref>@ref@</ref><st>195</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>"
							+ lat
							+ "</c><c>"
							+ lng
							+ "</c><c>@fix@</c><c>@speed@</c><c>@course@</c><c>@acurrance@</c><c>"
							+ x.getCdPA()
							+ "</c><c>"
							+ prefsHelperDB.getPreference(cdFilial, "prefCdChamadoAtual", "")
							+ "</c><c>@bn@</c></msg>";

					try {
						binder.sendMessageServer(modelMonitoramento);
						this.zeraPosicaoContador();
						mHandler.post(doSendGeoPosicaoTD);
					} catch (RemoteException e) {
						e.printStackTrace();
					} finally {
						try {
							if (!cdPAChkPerimetro.equals(x.getCdPA())) {

								String dataId = java.util.UUID.randomUUID().toString();
								br.com.midemex.util.TimedValueCache cache = br.com.midemex.util.TimedValueCache.getInstance();
								String pdaXml = "<msg><st>69</st><c>pdaPolSaida</c><c>" + cdPAChkPerimetro + "</c></msg>";
								cache.store(new br.com.midemex.util.TimedValue(dataId, pdaXml));

								Intent intent = new Intent("br.com.midemex.CALL_ACTION");
								intent.putExtra("dataId", dataId);
								intent.putExtra("action", "xml");
								LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
							}

							String dataId = java.util.UUID.randomUUID().toString();
							br.com.midemex.util.TimedValueCache cache = br.com.midemex.util.TimedValueCache.getInstance();
							String toastXml = "<msg><st>69</st><c>msgToast</c><c>Entrada " + x.getDsPA() + "</c></msg>";
							cache.store(new br.com.midemex.util.TimedValue(dataId, toastXml));

							Intent intent = new Intent("br.com.midemex.CALL_ACTION");
							intent.putExtra("dataId", dataId);
							intent.putExtra("action", "xml");
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						} catch (Exception e) {
						}
					}
					notifSaida = false;
				}
			} else {
				notifZerar = true;
			}

			if (notifZerar || notifSaida) {
				String notifyCdPA = prefs.getString(
						"cdPACheckPerimetro", "");
				if (!notifyCdPA.equals("")) {
					String notifyDsPA = prefs.getString(
							"dsPACheckPerimetro", "");
					if (notifZerar) {
						this.setPreference("cdPACheckPerimetro", "");
						this.setPreference("dsPACheckPerimetro", "");
						this.setPreference("cdAreaCheckPerimetro", "");
						this.ctrNotifSaidaDoPAEntrada = false;
					}
					int cdStatus = notifSaida ? 233 : 225;
					String modelMonitoramento = "<msg><ref>@ref@</ref><st>"
							+ cdStatus
							+ "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>@lat@</c><c>@lng@</c><c>@fix@</c><c>@speed@</c><c>@course@</c><c>@acurrance@</c><c>"
							+ notifyCdPA
							+ "</c><c>"
							+ prefsHelperDB.getPreference(cdFilial, "prefCdChamadoAtual", "")
							+ "</c><c>@bn@</c></msg>";

					try {
						binder.sendMessageServer(modelMonitoramento);
						this.zeraPosicaoContador();
						mHandler.post(doSendGeoPosicaoTD);
					} catch (RemoteException e) {
						e.printStackTrace();
					} finally {
						if (notifZerar) {
							Intent intent = new Intent("br.com.midemex.CALL_ACTION");
							String dataId = java.util.UUID.randomUUID().toString();
							br.com.midemex.util.TimedValueCache cache = br.com.midemex.util.TimedValueCache.getInstance();
							String toastXml = "<msg><st>69</st><c>msgToast</c><c>Saída " + notifyDsPA + "</c></msg>";
							cache.store(new br.com.midemex.util.TimedValue(dataId, toastXml));
							intent.putExtra("dataId", dataId);
							intent.putExtra("action", "xml");
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						}

						String dataId = java.util.UUID.randomUUID().toString();
						br.com.midemex.util.TimedValueCache cache = br.com.midemex.util.TimedValueCache.getInstance();
						String pdaXml = "<msg><st>69</st><c>pdaPolSaida</c><c>" + notifyCdPA + "</c></msg>";
						cache.store(new br.com.midemex.util.TimedValue(dataId, pdaXml));

						Intent intent = new Intent("br.com.midemex.CALL_ACTION");
						intent.putExtra("dataId", dataId);
						intent.putExtra("action", "xml");
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
					}

				}
			}
		} catch (Exception e) {
		} finally {
			this.ctrChecaPAPolicono = false;
		}
	}

	public boolean executarCmdSql(String operacao, String tabela, String valores, String where) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();

			String[] pares = valores.split("\\|", -1); // -1 mantém valores vazios

			for (String par : pares) {
				String[] campos = par.split(":", 2); // limita a duas partes
				if (campos.length == 2) {
					values.put(campos[0], campos[1]);
				}
			}

			// Segurança: exigir cláusula WHERE para UPDATE/DELETE
			if (("update".equals(operacao) || "delete".equals(operacao)) && TextUtils.isEmpty(where)) {
				throw new IllegalArgumentException("UPDATE/DELETE sem condição não permitido");
			}

			switch (operacao) {
				case "insert":
					long id = db.insert(tabela, null, values);
					result = id > 0;
					break;
				case "update":
					int rows = db.update(tabela, values, where, null);
					result = rows > 0;
					break;
				case "delete":
					rows = db.delete(tabela, where, null);
					result = rows > 0;
					break;
			}
		} catch (Exception e) {
		}
		return result;
	}

	public HashMap<String, ArrayList<String[]>> getCorridasEmAndamento() {
		HashMap<String, ArrayList<String[]>> map = new HashMap<>();
		String[] colunas = {"cdChamado", "cdFilial", "cdStatus"};

		String whereClause = "cdStatus IN (1, 2, 3, 4, 22, 35, 158, 159)";

		Cursor cursor = db.query("TbChamado", colunas, whereClause, null, null, null, null);

		try {
			while (cursor.moveToNext()) {
				String cdChamado = cursor.getString(0);
				String cdFilial = cursor.getString(1);
				String cdStatus = cursor.getString(2);

				if (!map.containsKey(cdFilial)) {
					map.put(cdFilial, new ArrayList<>());
				}

				map.get(cdFilial).add(new String[]{cdChamado, cdStatus});
			}
		} finally {
			cursor.close();
		}

		return map;
	}
    private Vibrator vibrator;

    private static MideMexConnectionService mInstance = null;
    private ContentObserver developerModeObserver;
    private BroadcastReceiver networkReceiver;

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
                            scaleHeight = rHeight / hImage;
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
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver = new BroadcastReceiver() {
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

        idSoundV = XmlUtils.getRawUri(getApplicationContext(), R.raw.som_notificacao).toString();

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


        List<String> filiais = mideMexUtils.getFiliaisRadiosSincronizadas();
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
        LocalBroadcastManager.getInstance(MideMexConnectionService.this.getApplicationContext()).registerReceiver(broadcastReceiverPushAction, filter);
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
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiverPushAction);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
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
                    String valor = doc.getChildNodes().item(i).getChildNodes().getLength() > 0 ? doc.getChildNodes().item(i).getChildNodes().item(0).getNodeValue() : "";
                    valorPostTemp = valorPostTemp + (i > 0 ? "*" : "") + valor;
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
            LocalBroadcastManager.getInstance(MideMexConnectionService.this.getApplicationContext()).sendBroadcast(intent);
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
    static Semaphore semaphore = new Semaphore(1);

    public void setPresenceState(final String state, final String type, final String mode) {
        new Thread() {
            @Override
            public void run() {
                if (con.getUser() != null) {
                    final Presence presence = new Presence(Presence.Type.valueOf(type));
                    if (state != null) presence.setStatus(state);
                    presence.setMode(Presence.Mode.valueOf(mode));
                    presence.setPriority(Integer.parseInt(prefs.getString("prefResourcePriorityKey", "5")));
                    con.sendPacket(presence);
                }
            }
        }.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_STICKY;
    }

    public void setSincTimer(String XML) {
        boolean isSucesso = false;
        String cdFilial = "0";
        Document doc = null;
        Date dtServer = new Date();
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        long nrSegundos = 0;

        try {
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(new ByteArrayInputStream(XML.getBytes()));

            Element root = doc.getDocumentElement();
            if (root.getElementsByTagName("cf").getLength() > 0)
                cdFilial = root.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue();

            if (root.getElementsByTagName("dt").getLength() > 0) {
                String nodeValueServer = root.getElementsByTagName("dt").item(0).getChildNodes().item(0).getNodeValue();
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    dtServer = formatter.parse(nodeValueServer);
                    isSucesso = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (isSucesso) {
                Calendar calendarServer = Calendar.getInstance();
                Calendar calendarLocal = Calendar.getInstance();

                calendarServer.setTime(dtServer);
                calendarLocal.setTime(new Date());

                nrSegundos = ((calendarServer.getTimeInMillis() - calendarLocal.getTimeInMillis()) / 1000);

                ContentValues values = null;

                try {
                    values = new ContentValues();

                    values.put("nrSincSegundos", nrSegundos);
                    values.put("cdFilial", cdFilial);

                    if (db.rawQuery("SELECT nrSincSegundos FROM TbConfig WHERE cdFilial=?", new String[]{cdFilial}).getCount() > 0) {
                        db.update("TbConfig", values, "cdFilial=?", new String[]{cdFilial});
                    } else {
                        db.insert("TbConfig", null, values);
                    }
                } catch (Exception ex) {

                } finally {
                    if (values != null)
                        values.clear();
                }

                System.out.println("sincSegundos:" + nrSegundos);
            }
        } catch (Exception ex2) {

        }
    }

    public void updateBoletoUpload(String c) {
        ContentValues values = null;

        try {
            values = new ContentValues();

            values.put("stBoletoImagemUpload", "1");
            db.update("TbChamado", values, "cdChamado=?", new String[]{c});
        } catch (Exception ex) {

        } finally {
            if (values != null)
                values.clear();
        }
    }

    public void verificaRecebimentoMsg() {
        if (ultimaExecucaoMsgSemRetorno == null) {
            if (timerVerificaRecebimentoMsg != null)
                timerVerificaRecebimentoMsg.cancel();
            timerVerificaRecebimentoMsg = null;

            return;
        }

        if (prefsHelperDB != null) {
            String cdFilial = prefs.getString("prefCdFilialAtual", "0");
            Date dtHora = GetDataHora(cdFilial);

            // desconecta quando a mensagem sem retorno passou do tempo configurado
            if (ultimaExecucaoMsgSemRetorno != null
                    && XmlUtils.minutesBetween(ultimaExecucaoMsgSemRetorno, dtHora) > Integer.parseInt(prefsHelperDB.getPreference(cdFilial, "prefTmRetMsgConf", "40"))) {
                pararTimerRecebimentoMsg();
                if (con != null)
                    con.disconnect();
            }
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    public void onPortaMesagem(String msg) {

    }

    public void onPortaConnSucesso(String token) {

    }

    public void onPortaConnFalha(String token) {

    }

    public class GetAppPDA extends AsyncTask<String, Integer, String> {
        private GetAppPDA() {
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        @Override
        @SuppressLint("NewApi")
        public String doInBackground(String... fields) {
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder response = new StringBuilder();

            try {
                stringBuilder.append("dsXML=");
                stringBuilder.append("<data>");

                //cdPessoa
                stringBuilder.append("<cdPessoa>");
                stringBuilder.append(fields[1]);
                stringBuilder.append("</cdPessoa>");

                //dsUsuario
                stringBuilder.append("<dsUsuario>");
                stringBuilder.append(fields[2]);
                stringBuilder.append("</dsUsuario>");

                //cdFilial
                stringBuilder.append("<cdFilial>");
                stringBuilder.append(fields[3]);
                stringBuilder.append("</cdFilial>");

                //dsPacote
                stringBuilder.append("<dsPacote>");
                stringBuilder.append(fields[4]);
                stringBuilder.append("</dsPacote>");

                //nrIMEI
                stringBuilder.append("<nrIMEI>");
                stringBuilder.append(fields[5]);
                stringBuilder.append("</nrIMEI>");

                stringBuilder.append("</data>");

                byte[] outputBytes = stringBuilder.toString().getBytes(Charset.forName("UTF-8"));
                int len = outputBytes.length;

                HttpURLConnection connection = (HttpURLConnection) new URL("http://pda-api.example/ws/WsPDA.asmx/AppPDA").openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString(len));
                connection.setDoOutput(false);
                connection.setConnectTimeout(35000);
                connection.setReadTimeout(35000);

                try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                    stream.write(outputBytes);
                }
                connection.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                    response.append("\n");
                }

            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }

            return response.toString();
        }

        @Override
        public void onPostExecute(String result) {
            new Thread(new Runnable() {
                public void run() {
                }
            }).start();
        }
    }

    public class GetPDAPoligono extends AsyncTask<String, Integer, String> {
        private GetPDAPoligono() {
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        @Override
        @SuppressLint("NewApi")
        public String doInBackground(String... fields) {
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder response = new StringBuilder();

            try {
                stringBuilder.append("dsXML=");
                stringBuilder.append("<data>");

                //cdPessoa
                stringBuilder.append("<cdPessoa>");
                stringBuilder.append(fields[1]);
                stringBuilder.append("</cdPessoa>");

                //dsUsuario
                stringBuilder.append("<dsUsuario>");
                stringBuilder.append(fields[2]);
                stringBuilder.append("</dsUsuario>");

                //cdFilial
                stringBuilder.append("<cdFilial>");
                stringBuilder.append(fields[3]);
                stringBuilder.append("</cdFilial>");

                //nrIMEI
                stringBuilder.append("<nrIMEI>");
                stringBuilder.append(fields[4]);
                stringBuilder.append("</nrIMEI>");

                stringBuilder.append("</data>");

                byte[] outputBytes = stringBuilder.toString().getBytes(Charset.forName("UTF-8"));
                int len = outputBytes.length;

                HttpURLConnection connection = (HttpURLConnection) new URL("http://pda-api.example/ws/WsPDA.asmx/GetPDAPoligono").openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString(len));
                connection.setDoOutput(false);
                connection.setConnectTimeout(35000);
                connection.setReadTimeout(35000);

                try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                    stream.write(outputBytes);
                }
                connection.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                    response.append("\n");
                }

            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }

            return response.toString();
        }

        @Override
        public void onPostExecute(final String result) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        aux = result;
                        mHandler.post(doRegistraPDAPoligono);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public class GetValorTaximetroVirtual extends AsyncTask<String, Integer, String> {
        private GetValorTaximetroVirtual() {
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        @Override
        @SuppressLint("NewApi")
        public String doInBackground(String... fields) {
            String cdChamado = fields[3];
            String cdTipoCalculoDistanciaPrecoFechado = fields[10];
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder response = new StringBuilder();
            String[] ret;

            try {
                stringBuilder.append("action=getEstimativaTaximetroVirtual");
                stringBuilder.append("&cdTipoOrigem=5");
                stringBuilder.append("&tp=valor");

                //cdFilial
                stringBuilder.append("&cdFilial=");
                stringBuilder.append(fields[1]);

                //dsUsuario
                stringBuilder.append("&dsUsuario=");
                stringBuilder.append(fields[2]);

                //cdChamado
                stringBuilder.append("&cdChamado=");
                stringBuilder.append(cdChamado);

                //cdCorrida
                stringBuilder.append("&cdCorrida=");
                stringBuilder.append(fields[4]);

                //nrLatitudeInicio
                stringBuilder.append("&nrLatitudeInicio=");
                stringBuilder.append(fields[5]);

                //nrLongitudeInicio
                stringBuilder.append("&nrLongitudeInicio=");
                stringBuilder.append(fields[6]);

                //nrLatitudeDestino
                stringBuilder.append("&nrLatitudeDestino=");
                stringBuilder.append(fields[7]);

                //nrLongitudeDestino
                stringBuilder.append("&nrLongitudeDestino=");
                stringBuilder.append(fields[8]);

                //nrVersao
                stringBuilder.append("&nrVersao=");
                stringBuilder.append(fields[9]);

                //cdTipoCalculoDistanciaPrecoFechado
                stringBuilder.append("&cdTipoCalculoDistanciaPrecoFechado=");
                stringBuilder.append(cdTipoCalculoDistanciaPrecoFechado);

                if (cdTipoCalculoDistanciaPrecoFechado.equals("6") || cdTipoCalculoDistanciaPrecoFechado.equals("7")) {
                    try {
                        ret = binder.getTempoParado(cdChamado, "").split("\\|");

                        //tempo parado
                        stringBuilder.append("&nrTempoHoraParada=");
                        stringBuilder.append(ret[0]);

                        //distância percorrida
                        stringBuilder.append("&vlDistanciaHoraParada=");
                        stringBuilder.append(ret[1]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                byte[] outputBytes = stringBuilder.toString().getBytes(Charset.forName("UTF-8"));
                int len = outputBytes.length;

                HttpURLConnection connection = (HttpURLConnection) new URL(fields[0]).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString(len));
                connection.setDoOutput(false);
                connection.setConnectTimeout(35000);
                connection.setReadTimeout(35000);

                try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                    stream.write(outputBytes);
                }
                connection.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                    response.append("\n");
                }

            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }

            return response.toString();
        }

        @Override
        public void onPostExecute(String result) {
            try {
                mHandler.post(new Runnable() {
                    String result;

                    public Runnable init(String result) {
                        this.result = result;
                        return this;
                    }

                    public void run() {
                        doReceiverValorTaximetroVirtual(result);
                    }
                }.init(result));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void zeraPosicaoContador() {
        nrTempoAtualPosicao = 0;
        vlDistanciaEntrePosicao = 0.001;
    }

    public class EnviaStatusRede implements Runnable {
        Intent intent;
        Context context;

        public EnviaStatusRede(Context context, final Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            int cdStatusRede = 0, statusRede = 0;

            try {
                ConnectivityManager con = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = con.getActiveNetworkInfo();

                if (activeNetwork != null) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        cdStatusRede = 1;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        cdStatusRede = 2;
                    }
                }

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                        && cdLastNetworkStatus != cdStatusRede) {

                    if (cdStatusRede == 0) {
                        // sem rede: distingue modo avião de rede indisponível
                        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0)
                            statusRede = 294;
                        else statusRede = 295;
                    } else if (cdStatusRede == 2)
                        statusRede = 293;
                    else if (cdStatusRede == 1)
                        statusRede = 292;

                    String msgOnLine = "<msg>" +
                            "<ref>@ref@</ref>" +
                            "<st>291</st>" +
                            "<cp>@cp@</cp>" +
                            "<dt>@dt@</dt>" +
                            "<ce>1</ce>" +
                            "<c>" + String.valueOf(statusRede) + "</c>" +
                            "<c>@fix@</c>" +
                            "<c>@lat@</c>" +
                            "<c>@lng@</c>" +
                            "<c>@speed@</c>" +
                            "<c>@course@</c>" +
                            "<c>@acurrance@</c>" +
                            "<c>@bn@</c>" +
                            "</msg>";

                    try {
                        binder.sendMessageServer(msgOnLine);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }

                    cdLastNetworkStatus = cdStatusRede;
                }
            } catch (Exception ex) {

            } finally {
                stCtrEnviaStatusRede = true;
            }
        }
    }

    static public class MyLTRegistraChamado extends Thread {
        SQLiteDatabase db;
        Element root;
        MyLTRegistraChamadoCallback callback;
        String opt;

        public MyLTRegistraChamado(SQLiteDatabase db, Element root, String opt, MyLTRegistraChamadoCallback callback) {
            this.db = db;
            this.root = root;
            this.opt = opt;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                semaphore.acquire();

                try {
                    registraChamado(db, root, opt);

                    if (callback != null)
                        callback.onSuccess(root);

                } catch (Exception ex) {
                    String teste = ex.getMessage();
                    System.out.println("erro:" + teste );
                    if (callback != null)
                        callback.onError(ex);
                } finally {
                    semaphore.release();
                }
            } catch (InterruptedException ex3) {
                if (callback != null)
                    callback.onError(ex3);

                Thread.currentThread().interrupt();
            }
        }
    }

    static class MideMexConnectionService$20 implements Runnable {
        final MideMexConnectionService this$0;

        public MideMexConnectionService$20(
                final MideMexConnectionService this$0
        ) {
            this.this$0 = this$0;
        }

        private void postDisconnectIfNeeded() {
            try {
                if (this.this$0._nrConfirmaCon > 0) {
                    this.this$0.mHandler.post(this$0.doDesconecta);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            String intervaloConfirmacaoConexao = "0";
            try {
                intervaloConfirmacaoConexao = this$0.prefs.getString("prefCdFilialAtual", "0");

                //Envio a confirmação
                this.this$0._nrConfirmaCon += 1;
                this.this$0.mHandler.post(this$0.doEnviaConfirmaConexao);

                //Agendo a automação que desconecta o usuário quando este não consegue se comunicar com o servidor
                //(ir para o runnable doDesconecta)
                this.this$0.mHandler.postDelayed(
                        new Runnable() {
                            public void run() {
                                postDisconnectIfNeeded();
                            }
                        },
                        40000
                );

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                int confirmationInterval = Integer.parseInt(
                        this.this$0.prefsHelperDB.getPreference(
                                intervaloConfirmacaoConexao,
                                "prefNrIntervaloConfirmaConexao",
                                "30"
                        )
                );
                // prefNrIntervaloConfirmaConexao is in seconds, 30 by default.
                this.this$0.mHandler.postDelayed(this$0.doConfirmaConexao, confirmationInterval * 1000L);
            }
        }

        static void runTask(MideMexConnectionService$20 owner) {
            owner.postDisconnectIfNeeded();
        }
    }
}
