package br.com.midemex.service;

import broadcast.LocalBroadcaster;

import crashreport.ErrorReporter;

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
import br.com.midemex.util.MessageQueue;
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

/**
 * Background service that keeps the XMPP session, the GPS and network fixes, the Bluetooth link
 * and the periodic reports to the server. Almost all the work runs as Runnables posted on
 * mHandler, and many of them reschedule themselves in a finally block so a thrown exception does
 * not end the loop.
 */
public class MideMexConnectionService extends Service {

    private String aux;
    SQLiteDatabase db;
    private LocationManager locationManagerGPS;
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
    private int nrGPSStatus = -1;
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

            final List<String> filiais = mideMexUtils.getFiliais();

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
                                vlDistanciaEntreaPosicao = XmlUtils.calculateDistance(nrUltimaLatitudePos, nrUltimaLongitudePos, nrLatAtual, nrLngAtual);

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
                                LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(respIntent);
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
                        LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(respIntent);

                        _nrCheckTempoParado = 0;
                    }
                }

            } catch (final Exception e1) {
                ErrorReporter.getInstance().recordException(e1);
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

            final List<String> filiais = mideMexUtils.getFiliais();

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
                LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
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
                ErrorReporter.getInstance().recordException(e);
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
            final List<String> filiais = mideMexUtils.getFiliais();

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
     * Replaces any earlier keep-alive timer so only one is ever running. It then confirms the
     * connection every 15 seconds, and once right away. Both happen only in connection mode 1.
     */
    final Runnable doConfirmaConexao = new Runnable() {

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
                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(statusIntent);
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

                    stSaltoPosicao = XmlUtils.calculateDistance(_latUltima, _lngUltima, locationGPS.getLatitude(), locationGPS.getLongitude()) > (dsHora * .055);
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
    final ConnectionServiceCall.Stub binder = new ConnectionServiceCall.Stub() {

        @Override
        public boolean isLoggedIn() throws RemoteException {
            return con.isAuthenticated();
        }

        @Override
        public boolean EhCoordenadaAtualValida() throws RemoteException {

            // A coordinate counts as valid only when both strings are non-empty and not exactly
            // "0".
            if (_lat.equals("0") || _lng.equals("0") || _lat.equals("") || _lng.equals("")) {
                return false;
            }

            return true;
        }

        @Override
        public void sendMessageServer(final String msg) throws RemoteException {
            sendMessageServerFilial(prefs.getString("prefCdFilialAtual", "0"), msg);
        }

        // Every exception is swallowed, so a message sent while disconnected is lost without any
        // error.
        @Override
        public void sendMessageServerFilial(final String filialCode, final String msg) throws RemoteException {
            try {
                final Message message = new Message();
                message.setBody(msg);
                message.setTo(dsJabberIDServerTD);
                message.setType(Message.Type.normal);

                con.sendPacket(message);
            } catch (final Exception ignored) {
            }
        }

        @Override
        public void sendMessageServerTD(final String msg) throws RemoteException {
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
        public void callAction(String action) throws RemoteException {
            final Intent intent = new Intent("br.com.midemex.CALL_ACTION");
            intent.putExtra("action", action);
            LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        @Override
        public void iniciaTempoParado(String txtChamado) throws RemoteException {
        }

        @Override
        public void atualizaTempoParado(String txtChamado, double vlDistanciaEntreaPosicao) throws RemoteException {
        }

        // Keep-alive message type 167. It carries the position placeholders, the GPS status (241
        // only when nrGPSStatus is 1, otherwise 240) and the battery level.
        @Override
        public void confirmaConexao() throws RemoteException {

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
                    MessageQueue.INSTANCE.add(new TimedValue(strDataId, "<msg><st>69</st><c>mostraTackNotif</c><c>" + span + "</c></msg>"));

                    Intent intContenttMsgPopup = new Intent("br.com.midemex.CALL_ACTION");
                    intContenttMsgPopup.putExtra("dataId", strDataId);
                    intContenttMsgPopup.putExtra("action", "xml");
                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intContenttMsgPopup);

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
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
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

                                        LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(respIntent);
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

                                LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(respIntent);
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
            } catch (final IOException e2) {
                String messageString = e2.getMessage();

                // A send failure closes the socket, and the watchdog reconnects on its next pass.
                if (mBluetoothSocket != null) {
                    bluetoothDisconnect();
                }
            }
        }
    };

    public MideMexConnectionService() {
        // These Runnables are created here in the constructor, not where they are declared.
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

                            LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(respIntent);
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
                                MessageQueue.INSTANCE.add(new TimedValue(strDataId, listDsMensagemAcao));

                                Intent intContenttMsgPopup = new Intent("br.com.midemex.CALL_ACTION");
                                intContenttMsgPopup.putExtra("dataId", strDataId);
                                intContenttMsgPopup.putExtra("action", "xml");
                                LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intContenttMsgPopup);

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

}
