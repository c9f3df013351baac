package br.com.midemex.service;

import android.annotation.SuppressLint;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import androidx.core.app.NotificationCompat;

import br.com.midemex.BOPAPoligono;
import br.com.midemex.Enums.TipoApp;
import br.com.midemex.R;
import br.com.midemex.MideMex;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.AppConfig;
import br.com.midemex.util.NotificationHelper;
import br.com.midemex.util.GeoPoint;
import br.com.midemex.util.PointInPolygonChecker;
import br.com.midemex.util.SoundPreferenceResolver;
import br.com.midemex.util.MideMexUtils;
import br.com.midemex.util.XmlUtils;
import channels.ChannelLookup;
import helpers.ForegroundHelper;
import app.ui.overlay.PolygonBuilder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service that drains the per-branch outgoing message queue, keeps the
 * connection-status notification up to date, shows alerts for incoming messages and loads the area
 * polygons from the local database.
 */
public class MideMexConnectionService extends Service {

    Timer timerVerificaRecebimentoMsg;
    String ultimaMensagemEnviada;
    Date ultimaExecucaoMsgSemRetorno;
    SharedPreferencesHelper prefsHelperDB;

    SharedPreferences prefs;

    private List<BOPAPoligono> objBOPAPoligono;

    SQLiteDatabase db;
    String dsNotificacao;
    NotificationHelper mNotificationUtils;
    MideMexUtils mideMexUtils;

    MideMexConnectionService acs;

    private String idSoundV;

    @SuppressLint("NewApi")
    final ConnectionServiceCall.Stub binder;

    /**
     * Sends queued messages branch by branch, in nrSequence order. Non-confirm messages are sent
     * and deleted right away. The first "confirm" message stops the branch: it is either still
     * waiting for its resend time, or it is sent and rescheduled. This way a confirm message
     * always blocks the messages queued after it. ultimaMensagemEnviada must be non-null before
     * the first call.
     */
    public void EnviaMsgsSemRetorno() {

        List filiais = mideMexUtils.getFiliais();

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

                String titulo = getResources().getString(2131886962) + " " + siglaFilial;

                Context context = mNotificationUtils.getApplicationContext();

                Intent intent = new Intent(context, br.com.midemex.MideMex.class);

                PendingIntent contentIntent =
                        PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                int icon = R.drawable.status_icon_black;

                if (AppConfig.idTipoApp == TipoApp.FROTA.getId()) {
                    icon = R.drawable.status_icon_black_cfr;
                }

                String CHANNEL_ID = "br.com.midemex.Fixa";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationManager nm = mNotificationUtils.getNotificationManager();

                    // The channel is created on demand if the lookup finds none, so notify below
                    // has a channel to post to.
                    if (ChannelLookup.getChannel(nm) == null) {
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

                        ForegroundHelper.startForeground(this, notification);
                    } else {
                        startForeground(1337, notification);
                    }

                }
                catch (ForegroundServiceStartNotAllowedException e) {
                    // Serviço não pode ir para primeiro plano agora; ignora
                }

            } else {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setContentTitle(getResources().getString(2131886962) + " " + siglaFilial)
                        .setContentText(status)
                        .setSmallIcon(R.drawable.status_icon_black)
                        .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, br.com.midemex.MideMex.class), PendingIntent.FLAG_IMMUTABLE));
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotifyMgr.notify(1337, mBuilder.build());
                Notification notification = mBuilder.build();

                try {

                    ForegroundHelper.startForeground(this, notification);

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

                    BOPAPoligono obj1 = new BOPAPoligono();

                    obj1.setCdArea(cdArea);
                    obj1.setCdPA(cdPA);
                    obj1.setPolygon(pcp);
                    obj1.setPolygonSaida(pcpSaida);
                    obj1.setDsPA(DsPA);

                    objBOPAPoligono.add(obj1);

                    cPapoligono.moveToNext();

                } while (!cPapoligono.isAfterLast());

            }

            cPapoligono.close();

        } catch (Exception ex) {
            // Falha ao ler os perímetros: mantém o que já foi carregado
        }
    }

}
