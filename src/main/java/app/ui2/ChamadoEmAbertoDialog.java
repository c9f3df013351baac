/*
 * Shows a dialog that lists open calls of one type (PD or PROG), kept in the local table
 * TbChamadoEmAberto and rebuilt from XML. processCallsXml marks the branch's existing rows and
 * inserts a fresh row for each call. It then either reloads the list at once, or first asks a
 * server for missing distances, which updateDistances writes back before reloading. reloadCalls
 * swaps the old rows for the fresh ones, fills four parallel lists in nearest-first order and
 * posts the UI work to the main handler. A load starts the clock timer; reloadCalls stops it and
 * starts the refresh timer; safeClose stops both, releases the receiver and the service, and
 * dismisses.
 */
package app.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.midemex.AppHelpers;
import br.com.midemex.BackKeyListener2;
import br.com.midemex.HttpRequestTask;
import br.com.midemex.R;
import br.com.midemex.WindowInsetsPaddingListener;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.ChatScreen;
import br.com.midemex.util.XmlUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import threads.PreencheThread;
import strings.StringUtils2;
import androidx.core.view.ViewCompat;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Timer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ChamadoEmAbertoDialog extends Dialog implements View.OnClickListener{

    public final TextView actionButton;
    public final SQLiteDatabase database;
    /**
     * Receives the CHAMADO_PROGRAMADO or CHAMADO_EM_ABERTO local broadcast, chosen by the call
     * type; registered in the constructor and unregistered in safeClose.
     */
    public final BroadcastReceiver chamadoReceiver;
    public final ChatScreen sessionUtil;
    /**
     * Service interface that processCallsXml asks for the current position and reloadCalls asks to
     * play the new-call notice.
     */
    public ConnectionServiceCall connectionCall;
    public ConnectionServiceListener serviceConnection = null;
    public final Handler mainHandler;
    /**
     * The same object as this, used for the isShowing checks.
     */
    public final ChamadoEmAbertoDialog self;
    public final ListView callList;
    public final SharedPreferences prefs;
    public final SharedPreferencesHelper prefsHelper;
    public final String xmlData;
    /**
     * Null whenever no timer runs; the start methods use this to avoid scheduling a second timer.
     */
    public Timer refreshTimer = null;
    public Timer clockTimer = null;
    /**
     * Four parallel lists rebuilt together by reloadCalls: index i in each holds the dsChamado,
     * dsJIDUsuario, cdFilial and cdChamado of the same row, in display order.
     */
    public final ArrayList chamadoNames = new ArrayList();
    public final ArrayList chamadoPhones = new ArrayList();
    public final ArrayList chamadoRoutes = new ArrayList();
    public final ArrayList chamadoIds = new ArrayList();
    public ArrayAdapter adapter;
    public AlertDialog alertDialog;
    public int selectedPosition;
    /**
     * Position seen by the previous processCallsXml pass, in the same four-decimal text as
     * currentLat/currentLng; equality lets stored distances be reused.
     */
    public String lastLat = "";
    public String lastLng = "";
    public String currentLat = "";
    public String currentLng = "";
    /**
     * Set by processCallsXml when some call has no earlier row in its branch; reloadCalls then
     * requests the new-call notice.
     */
    public Boolean newCallAlert = false;
    /**
     * Toggled by setButtonState between Parar and Iniciar; this label, not the button text,
     * decides what the next toggle does.
     */
    public String buttonLabel = "Parar";
    public int pollCount = 0;
    public int pendingRefresh = 0;
    public boolean callsLoaded = true;
    public boolean autoRefresh = true;
    public int timerSeconds = 20;
    public String callType = "PD";
    /**
     * True when more than one branch is known; descriptions are then prefixed with the branch
     * abbreviation.
     */
    public boolean multiBranch = false;
    public String branchCode = "";
    /** The branch of the last distance request, for a reply that fails. */
    public String distanceBranch = "";
    /**
     * When set, reloadCalls lists only rows whose cdPAOrigem matches, and the title names that PA.
     */
    public String paCode = "";
    public final String fontSize;

    public Toolbar toolbar = null;





    /**
     * Reads the intent extras tpChamado, the optional paSelecionado and the optional XML.
     */
    public ChamadoEmAbertoDialog(Context context, Intent intent) {
        super(context, R.style.ThemeDialogCustom);
        setContentView(R.layout.popup_chamado_em_aberto);
        String tipoChamado = intent.getStringExtra("tpChamado");
        callType = tipoChamado;
        paCode = intent.getStringExtra("paSelecionado");
        self = this;
        database = DbConnector.getHelper(context).getWritableDatabase();
        toolbar = findViewById(R.id.toolbar_chamados);
        TextView closeBtn = findViewById(R.id.bt_popup_chamado_sair);
        actionButton = findViewById(R.id.bt_popup_chamado_aceitar);
        setCancelable(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsHelper = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());
        sessionUtil = new ChatScreen(getContext());
        if (sessionUtil.getFiliais().size() > 1) {
            multiBranch = true;
        }
        branchCode = prefs.getString("prefCdFilialAtual", "");
        fontSize = prefs.getString("prefFontSizeKey", "1");
        timerSeconds = Integer.parseInt(prefs.getString("prefTimerQruQrvKey", Integer.toString(20)));
        String strTimer = Integer.toString(timerSeconds);
        // The title follows the type: PROG and PD each get their own subtitle with the seconds
        // filled in, and any other type gets an empty title.
        String pdTitle = tipoChamado.equals("PD") ? String.format(context.getResources().getString(R.string.tv_chamado_aberto_subtitulo), strTimer) : "";
        setTitle(tipoChamado.equals("PROG") ? String.format(context.getResources().getString(R.string.tv_chamado_aberto_subtitulo_prog), strTimer) : pdTitle);
        setOnKeyListener(new BackKeyListener2(1, this));
        mainHandler = new Handler(Looper.getMainLooper());
        callList = findViewById(R.id.chamadosEmAberto);
        callList.setVisibility(View.VISIBLE);
        String xmlExtra = intent.getStringExtra("XML");
        xmlData = xmlExtra != null ? xmlExtra : "";
        try {
            // Emptying the whole table leaves no known rows, so every call in the first XML counts
            // as new and raises the new-call notice.
            database.delete("TbChamadoEmAberto", null, null);
        } catch (Exception e) {
            Log.e("ChamadoEmAberto", e.getMessage());
        }
        callList.setOnItemClickListener(new ItemClickHandler(this, 0));


        closeBtn.setOnClickListener(new ClickHandler(this, 0));
        actionButton.setOnClickListener(new ClickHandler(this, 1));




        Intent serviceIntent = new Intent(context, MideMexConnectionService.class);
        if (serviceConnection == null) {
            serviceConnection = new ConnectionServiceListener(this);
        }
        IntentFilter intentFilter = null;
        boolean isProgramado = callType.equals("PROG");
        BroadcastReceiver broadcastReceiver;
        // PROG listens for the programmed-call action with receiver mode 0; every other type
        // listens for the open-call action with mode 1.
        if (isProgramado) {
            broadcastReceiver = new ChamadoReceiver2(this, 0);
            intentFilter = new IntentFilter();
            intentFilter.setPriority(10);
            intentFilter.addAction("br.com.midemex.CHAMADO_PROGRAMADO");
        } else {
            broadcastReceiver = new ChamadoReceiver2(this, 1);
            intentFilter = new IntentFilter();
            intentFilter.setPriority(10);
            intentFilter.addAction("br.com.midemex.CHAMADO_EM_ABERTO");
        }
        chamadoReceiver = broadcastReceiver;
        context.bindService(serviceIntent, serviceConnection, 1);
        LocalBroadcastManager.getInstance(context).registerReceiver(chamadoReceiver, intentFilter);
        // The first load is under way: the clock timer runs, callsLoaded is false and the button
        // stays disabled until reloadCalls enables it.
        startClockTimer();
        callsLoaded = false;
        actionButton.setText(getContext().getResources().getString(R.string.btn_autoatendimento_parar));
        actionButton.setEnabled(false);
        // PreencheThread is started here only when the intent carried XML.
        if (!xmlData.isEmpty()) {
            new PreencheThread(2, this).start();
        }
        if (paCode != null && !paCode.isEmpty()) {
            toolbar.setVisibility(View.VISIBLE);
            // The PA's dsCodigo is looked up in the current branch; if no row matches, the type
            // subtitle stays as the title.
            Cursor cursor = database.query("TbPA", new String[]{"dsCodigo"}, "cdPA=? and cdFilial=?", new String[]{paCode, branchCode}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String dsCodigo = cursor.getString(0);
                CharSequence prefixText = !callType.equals("PROG") ? getContext().getString(R.string.chamados_em_aberto_tela_toolbar_nao_programado) : getContext().getString(R.string.historico_chamados_filtro_tipo_programado);
                setTitle("[" + prefixText + "] " + dsCodigo);
            }
            cursor.close();
        }

        // Insets padding on the row is applied only above API level 34.
        if (Build.VERSION.SDK_INT > 34) {
            View constRow = findViewById(R.id.constRow);
            WindowInsetsPaddingListener windowInsetPaddingListener = new WindowInsetsPaddingListener(constRow, 1);
            ViewCompat.setOnApplyWindowInsetsListener(constRow, windowInsetPaddingListener);
        }
    }


    /**
     * Takes the branch just written by processCallsXml or updateDistances. Rows of that branch not
     * marked 2 (the previous pass's rows) are deleted, so only the fresh rows remain. The list
     * query is not limited to that branch, so rows of other branches stay listed.
     */
    public final void reloadCalls(String cdFilial) {
        String[] countColumns = {"cdChamado"};
        Cursor cursorQuery = database.query("TbChamadoEmAberto", countColumns, "nrCtr=0 and cdFilial=?", new String[]{cdFilial}, null, null, null);
        cursorQuery.getCount();
        cursorQuery.close();
        database.delete("TbChamadoEmAberto", "nrCtr!=2 and cdFilial=?", new String[]{cdFilial});

        String strN = null;
        String[] argsN = null;
        if ((paCode != null) && (!paCode.equals(""))) {
            strN = "cdPAOrigem = ?";
            argsN = new String[]{paCode};
        }

        // The single string holding four names still selects four columns, read below by index 0
        // to 3.
        String[] listColumns = {"cdChamado,dsChamado,dsJIDUsuario,cdFilial"};
        // Nearest first. vlDistancia is stored as text, so it is read as a number for the ordering.
        cursorQuery = database.query("TbChamadoEmAberto", listColumns, strN, argsN, null, null, "cast(replace(vlDistancia, ',', '.') as real) asc");

        // Cleared and refilled together so the four lists keep the same length; on an empty result
        // moveToFirst fails, isAfterLast is true and the lists stay empty.
        chamadoNames.clear();
        chamadoPhones.clear();
        chamadoRoutes.clear();
        chamadoIds.clear();
        cursorQuery.moveToFirst();
        while (!cursorQuery.isAfterLast()) {
            chamadoNames.add(cursorQuery.getString(1));
            chamadoIds.add(cursorQuery.getString(0));
            chamadoPhones.add(cursorQuery.getString(2));
            chamadoRoutes.add(cursorQuery.getString(3));
            cursorQuery.moveToNext();
        }
        cursorQuery.close();

        // The adapter is built over chamadoNames, so it shows the descriptions.
        ArrayAdapter adapter1 = new TextSizeAdapter(this, getContext(), chamadoNames, 0);
        adapter = adapter1;
        mainHandler.post(new TabClickListener(0, this));
        // The notice uses the sound preference; an empty preference is passed on as it is.
        if (newCallAlert) {
            try {
                String strMsgNovoChamado = prefs.getString("prefSoundMsgNovoChamadoKey", "");
                connectionCall.notificaUsuario(strMsgNovoChamado, "idMsgNovoChamado", "");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Marks the load as done and swaps the timers: the clock timer stops, the pending count
        // resets, and the refresh timer starts if the dialog is showing.
        callsLoaded = true;
        stopClockTimer();
        pendingRefresh = 0;
        startRefreshTimer();
        actionButton.setEnabled(true);
    }

    /**
     * Every close path ends here. The receiver and the service are released only when
     * serviceConnection exists. Errors, such as unbinding a service twice, are only logged, and
     * dismiss still runs in finally.
     */
    public final void safeClose() {
        try {
            stopRefreshTimer();
            stopClockTimer();
            if (serviceConnection != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(chamadoReceiver);
                getContext().unbindService(serviceConnection);
            }
        } catch (Exception e) {
            Log.e("ChamadoEmAberto", String.valueOf(e.getMessage()), e);
        } finally {
            try {
                finalize();
            } catch (Throwable th1) {
                th1.printStackTrace();
            }
            dismiss();
        }
    }

    /**
     * With no timer running, cancel throws inside the try and the error is ignored, so this can be
     * called at any time; refreshTimer becomes null only after a successful cancel.
     */
    public final void stopRefreshTimer() {
        System.out.println("Timer Desaativadoooooooooooooo");
        try {
            refreshTimer.cancel();
            refreshTimer = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Same pattern as stopRefreshTimer, applied to the clock timer.
     */
    public final void stopClockTimer() {
        System.out.println("Timer Desaativadoooooooooooooo");
        try {
            clockTimer.cancel();
            clockTimer = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts only while the dialog is showing and no refresh timer exists; TimerTickTask mode 1
     * runs at once, then every 1000 ms.
     */
    public final void startRefreshTimer() {
        if (self.isShowing() && refreshTimer == null) {
            System.out.println("Timer Ativadoooooooooooooo");
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new TimerTickTask(this, 1), 0L, 1000L);
        }
    }

    /**
     * Unlike the refresh timer, this one starts even when the dialog is hidden; TimerTickTask mode
     * 0 runs every 1000 ms.
     */
    public final void startClockTimer() {
        if (clockTimer == null) {
            System.out.println("Timer Ativadoooooooooooooo");
            clockTimer = new Timer();
            clockTimer.scheduleAtFixedRate(new TimerTickTask(this, 0), 0L, 1000L);
        }
    }

    /**
     * Applies server distances to the rows queued by processCallsXml. Empty input (the request
     * failed) applies none, but the list still reloads for the requested branch.
     */
    public final void updateDistances(String reply) {
        // Starts from the branch stored when the request was sent; a readable reply replaces it
        // with its own cdFilial.
        String cdFilial = distanceBranch;
        try {
            if (!reply.equals("")) {

                NodeList elementsByTagName;
                // The reply is parsed twice: its text content is itself XML, holding cdFilial and
                // the row list.
                Element xml = XmlUtils.parseXml(XmlUtils.parseXml(reply).getTextContent());
                cdFilial = xml.getElementsByTagName("cdFilial").item(0).getChildNodes().item(0).getNodeValue();

                int length = xml.getElementsByTagName("row").getLength();
                if (length > 0) {
                    // Row i of the reply is matched to the table row with nrOrdem i, the position
                    // its origin had in the joined list that processCallsXml sent, so the reply
                    // must keep that order.
                    for (int i = 0; i < length; i++) {

                        elementsByTagName = xml.getElementsByTagName("row").item(i).getChildNodes();
                        for (int j = 0; j < elementsByTagName.getLength(); j++) {
                            if (elementsByTagName.item(j).getNodeName().equals("vlDistancia")) {
                                // The value is divided by 1000 and shown with three decimals: 2500
                                // gives 2.500 (2,500 where the locale uses a comma, which the
                                // ordering in reloadCalls reads back as 2.5), and 800 gives .800,
                                // because the pattern requires no integer digit.
                                float fParseFloat = Float.parseFloat(elementsByTagName.item(j).getTextContent()) / 1000.0f;
                                String strFormat = new DecimalFormat("#.000").format(fParseFloat);

                                // Only fresh rows (nrCtr 2) of the reply's branch are touched; the
                                // same text fills vlDistancia and the @nrDistanciaOrigem@
                                // placeholder.
                                database.execSQL(
                                        "UPDATE TbChamadoEmAberto SET vlDistancia = '" +
                                                strFormat
                                                + "',dsChamado = replace(dsChamado,'@nrDistanciaOrigem@','" +
                                                strFormat
                                                + "') where nrCtr=2 and nrOrdem=" + String.valueOf(i)
                                                + " and cdFilial=?", new Object[]{cdFilial});


                            }
                        }


                    }
                }
            }
        } catch (Exception e) {
            // A parse or number error stops the remaining rows; rows already updated keep their
            // distance.
            Log.e("ChamadoEmAberto", e.getMessage());
        } finally {
            // Reloads even after a failure, for the branch the distances were asked for.
            reloadCalls(cdFilial);
        }
    }

    /**
     * Each c element holds fields split by |: cdChamado and dsChamado, then the optional
     * dsJIDUsuario, dsLatLng, vlDistancia, cdPAOrigem and stProgramada. Missing fields become
     * empty, except stProgramada, which becomes 0. An existing row of the branch ends at nrCtr 1
     * if its call is still listed and at 0 if not, and each listed call gets a new row at nrCtr 2,
     * which reloadCalls keeps.
     */
    public final void processCallsXml(String data) {
        String dsJIDUsuario;
        SQLiteDatabase sQLiteDatabase = database;
        // A hidden dialog closes itself instead of processing, but still records the current
        // position.
        if (!self.isShowing()) {
            safeClose();
            lastLat = currentLat;
            lastLng = currentLng;
            return;
        }
        // Begins a load: the clock timer starts and callsLoaded stays false until reloadCalls sets
        // it again.
        if (callsLoaded) {
            startClockTimer();
            callsLoaded = !callsLoaded;
            pollCount = 0;
        }
        if (callsLoaded) {
            lastLat = currentLat;
            lastLng = currentLng;
            return;
        }
        try {
            ContentValues contentValues = new ContentValues();
            Element xml = XmlUtils.parseXml(data);
            xml.getElementsByTagName("c").getLength();
            // The branch comes from the cf element, or else from the current-branch preference,
            // with 0 as its default.
            String cdFilialAtual = prefs.getString("prefCdFilialAtual", "0");
            if (xml.getElementsByTagName("cf").item(0) != null) {
                cdFilialAtual = xml.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue();
            }
            String cdFilial = cdFilialAtual;
            String preference = prefsHelper.getPreference(cdFilial, "prefDsSiglaFilial", "");
            newCallAlert = false;
            try {
                // data is reused for the service's "lat,lng" text; on a RemoteException it becomes
                // empty and the previous position is kept.
                data = connectionCall.GetLatLngAtual();
            } catch (RemoteException e) {
                e.printStackTrace();
                data = "";
            }
            try {
                String[] split1 = data.split("\\,");
                // Only text that contains a comma updates the position. Each part is rounded to
                // four decimals, so -23.550520 becomes -23.5505; moves smaller than that rounding
                // leave the position equal to lastLat/lastLng.
                if (split1.length > 1) {
                    currentLat = split1[0];
                    currentLng = split1[1];
                    float currentLat1 = Float.parseFloat(currentLat);
                    float currentLng1 = Float.parseFloat(currentLng);
                    NumberFormat decimalFormat = new DecimalFormat("#.0000");
                    currentLat = decimalFormat.format(currentLat1);
                    currentLng = decimalFormat.format(currentLng1);
                }
            } catch (Exception e) {
                Log.e("ChamadoEmAberto", "580: " + e.getMessage());
            }
            // origins whose distance still has to be requested from the server
            StringBuilder sb = new StringBuilder();
            try {
                // Every row of the branch is first reset to 0; rows found again below are raised
                // to 1.
                contentValues.put("nrCtr", "0");
                sQLiteDatabase.update("TbChamadoEmAberto", contentValues, "cdFilial = ?", new String[]{cdFilial});
                contentValues.clear();
                int length2 = xml.getElementsByTagName("c").getLength();
                if (length2 > 0) {
                    int i = 0;
                    int newIdx = 0;
                    while (i < length2) {
                        // A call with fewer than two fields throws here, which ends the loop for
                        // the rest, but the list still reloads with the rows already inserted.
                        String[] split2 = xml.getElementsByTagName("c").item(i).getChildNodes().item(0).getNodeValue().split("\\|");
                        String cdChamado = split2[0];
                        String dsChamado = split2[1];
                        // With several branches, a description d becomes "<abbreviation> - d".
                        if (multiBranch) {
                            dsChamado = preference + " - " + dsChamado;
                        }
                        if (split2.length > 2) {
                            dsJIDUsuario = split2[2];
                        } else {
                            dsJIDUsuario = "";
                        }
                        String dsLatLng = split2.length > 3 ? split2[3] : "";
                        String vlDistancia = split2.length > 4 ? split2[4] : "";
                        String cdPAOrigem = split2.length > 5 ? split2[5] : "";
                        String stProgramada = split2.length > 6 ? split2[6] : "0";
                        // A distance is needed only when the call has an origin and its
                        // description holds the placeholder.
                        boolean needsDistance = (dsLatLng.equals("") || !dsChamado.contains("@nrDistanciaOrigem@")) ? false : true;
                        // Ordered by id descending, so getString(0) reads the distance of the
                        // newest earlier row.
                        Cursor cursorQuery2 = database.query("TbChamadoEmAberto", new String[]{"vlDistancia"}, "cdChamado=? and nrCtr!=2 and cdFilial=?", new String[]{cdChamado, cdFilial}, null, null, "id desc");
                        cursorQuery2.moveToFirst();
                        if (cursorQuery2.getCount() > 0) {
                            if (needsDistance) {
                                // A stored distance replaces the one from the XML only if the
                                // position has not changed since the last pass.
                                if (currentLat.equals(lastLat)) {
                                    if (currentLng.equals(lastLng)) {
                                        data = cursorQuery2.getString(0);
                                        if (data == null) {
                                            data = "";
                                        }
                                        vlDistancia = data;
                                    }
                                }
                            }
                            contentValues.put("nrCtr", "1");
                            sQLiteDatabase.update("TbChamadoEmAberto", contentValues, "cdChamado=? and nrCtr!=2 and cdFilial=?", new String[]{cdChamado, cdFilial});
                            contentValues.clear();
                        } else {
                            newCallAlert = true;
                        }
                        cursorQuery2.close();
                        ContentValues contentValues2 = new ContentValues();
                        contentValues2.put("cdChamado", cdChamado);
                        contentValues2.put("cdFilial", cdFilial);
                        contentValues2.put("dsJIDUsuario", dsJIDUsuario);
                        contentValues2.put("dsLatLng", dsLatLng);
                        contentValues2.put("nrCtr", "2");
                        contentValues2.put("vlDistancia", vlDistancia);
                        contentValues2.put("cdPAOrigem", cdPAOrigem);
                        contentValues2.put("stProgramada", stProgramada);
                        // With a distance, the placeholder is filled now. Without one, the row
                        // gets nrOrdem newIdx and its origin is appended to sb, joined by |;
                        // origins X then Y give "X|Y" with nrOrdem 0 and 1.
                        if (needsDistance) {
                            if (!vlDistancia.equals("")) {
                                dsChamado = dsChamado.replace("@nrDistanciaOrigem@", vlDistancia);
                            } else if (!dsLatLng.equals("")) {
                                contentValues2.put("nrOrdem", Integer.valueOf(newIdx));
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append(!sb.toString().equals("") ? "|" : "");
                                sb.append(sb2.toString());
                                sb.append(dsLatLng);
                                newIdx++;
                            }
                        }
                        contentValues2.put("dsChamado", dsChamado);
                        sQLiteDatabase.insert("TbChamadoEmAberto", null, contentValues2);
                        contentValues2.clear();
                        i++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no queued origin the list reloads now; otherwise the branch is stored for
            // updateDistances and the request carries the branch, the current position and the
            // joined origins.
            if (sb.toString().equals("")) {
                reloadCalls(cdFilial);
            } else {
                distanceBranch = cdFilial;
                new HttpRequestTask(this, 5).execute(new String[]{"https://api.dispatch.example/WsDispatch/ws.asmx".toLowerCase().replace("ws.asmx", "wsrepositorio.asmx") + "/Get1OrigemXDestino", cdFilial, currentLat, currentLng, sb.toString()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Saved even after an error, so the next pass compares against this position.
        lastLat = currentLat;
        lastLng = currentLng;
    }

    /**
     * The buttons have their own ClickHandler listeners, so this acts only on a null view, by
     * dismissing.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            dismiss();
        }
    }



    /**
     * Dialog calls onStop when it is dismissed, so every close passes through safeClose; the
     * dismiss inside it then finds the dialog already hidden.
     */
    @Override
    public void onStop() {
        safeClose();
    }

    /**
     * toolbar stays null until the constructor finds it, so a title set before then goes only to
     * the dialog itself.
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (toolbar != null) {
            toolbar.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Posted by setButtonState when the list is stopped; actionStop and actionDismiss are built
     * the same way with modes 1 and 2.
     */
    public final ChamadoUpdateTask actionStart = new ChamadoUpdateTask(this, 0);


    public final ChamadoUpdateTask actionStop = new ChamadoUpdateTask(this, 1);

    public final ChamadoUpdateTask actionDismiss = new ChamadoUpdateTask(this, 2);

    /**
     * An empty state keeps the current label. Starting from Parar, a call stops the refresh timer,
     * darkens the button, switches the label to Iniciar and posts actionStart; the next call
     * lightens the button, switches the label back and restarts the timer.
     */
    public final void setButtonState(String state) {
        if (!state.equals("")) {
            buttonLabel = state;
        }
        if (buttonLabel.equals("Parar")) {
            actionButton.setBackgroundResource(R.drawable.bt_base_dark);
            stopRefreshTimer();
            buttonLabel = "Iniciar";
            mainHandler.post(actionStart);
        } else {
            actionButton.setBackgroundResource(R.drawable.bt_base_light);
            buttonLabel = "Parar";
            startRefreshTimer();
        }
    }

}
