/*
 * Implements the service's remote interface on top of MideMexConnectionService: most methods read
 * or write that service's fields, post its Runnables on its handler, or query its SQLite tables.
 * Outgoing messages all go through sendMessageComp. It applies a GPS-off gate and fills the @...@
 * placeholders, using preencheCoordenada for position data when _cdModoGPS is 1. It then assigns a
 * sequence number that restarts each day, and either sends the message at once or stores it in
 * TbMensagemFila. Stopped-time tracking lives in TbHoraParada: iniciaTempoParado opens intervals,
 * atualizaTempoParado closes them through the service, and getTempoParado totals them. Firebase
 * token retrieval and topic subscription start when the tracking connection reports it is
 * connected.
 */
package br.com.midemex.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.midemex.MideMex;
import br.com.midemex.AppHelpers;
import br.com.midemex.R;
import br.com.midemex.util.XmlUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Binder exposed by MideMexConnectionService. Most calls forward to that service, and the
 * message methods add queuing, sequence numbering and placeholder filling.
 */
class ServiceBinderStub extends ConnectionServiceCall.Stub {
   /**
    * The owning service; every method here reads or mutates its fields directly, so this stub
    * holds no state of its own besides this reference.
    */
   final br.com.midemex.service.MideMexConnectionService connection;

   public ServiceBinderStub(final br.com.midemex.service.MideMexConnectionService service) {
      super();
      this.connection = service;
   }

   /**
    * Static entry points let other classes in this package reach the private completion and
    * notification handlers below.
    */
   public static void dispatchCallActionDone(br.com.midemex.service.ServiceBinderStub stub, Task task) {
      stub.onCallActionDone(task);
   }

   public static void dispatchCancelNotification(br.com.midemex.service.ServiceBinderStub stub) {
      stub.cancelNotification();
   }

   public static void dispatchTokenReceived(br.com.midemex.service.ServiceBinderStub stub, Task task) {
      stub.onTokenReceived(task);
   }

   private void onCallActionDone(Task task) {
      // The result of the "pda" topic subscription is not used.
   }

   private void onTopicDone(String topic, Task task) {
      // The result of a per-branch topic subscription is not used.
   }

   /**
    * Both branches post doEnviaInicio, so that step runs whether or not a token was obtained. Only
    * on success is the token stored and topic subscription attempted: "pda" first, then one
    * "pda-<code>" topic per code returned by getFiliaisRadiosSincronizadas. For example, codes 3
    * and 7 give topics pda-3 and pda-7.
    */
   private void onTokenReceived(Task task) {
      if (task.isSuccessful()) {
         this.connection.firebaseToken = (String)task.getResult();
      } else {
         br.com.midemex.service.MideMexConnectionService service = this.connection;
         service.mHandler.post(service.doEnviaInicio);
         // The exception is fetched but not used; the failure path ends here without subscribing
         // to any topic.
         task.getException();
         return;
      }

      br.com.midemex.service.MideMexConnectionService service = this.connection;
      service.mHandler.post(service.doEnviaInicio);
      FirebaseMessaging messaging = FirebaseMessaging.getInstance();
      messaging.subscribeToTopic("pda").addOnCompleteListener(new br.com.midemex.service.DispatchCallback(this, 0));
      List<String> topicCodes = this.connection.mideMexUtils.getFiliaisRadiosSincronizadas();

      int index;
      for(index = 0; index < topicCodes.size(); ++index) {
         String topic = AppHelpers.concat("pda-", topicCodes.get(index));
         FirebaseMessaging topicMessaging = FirebaseMessaging.getInstance();
         // Each lambda captures its own topic string, so every completion is reported with the
         // topic it belongs to.
         topicMessaging.subscribeToTopic(topic).addOnCompleteListener(topicTask -> this.onTopicDone(topic, topicTask));
      }
   }

   private void cancelNotification() {
      this.connection.mNotificationUtils.getNotificationManager().cancel(3001);
   }

   @Override
   public boolean EhCoordenadaAtualValida() {
      try {
         boolean invalid = this.connection._lat.isEmpty() || Float.parseFloat(this.connection._lat) == 0.0F;
         if (!invalid) {
            return true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }

   @Override
   public boolean EhHoraParada() {
      return this.connection._contandoTempoParado;
   }

   @Override
   public void Finalizar() {
      this.connection.stopSelf();
   }

   @Override
   public String GetDataHoraStr() {
      // Uses the current branch from prefs, defaulting to "0", because GetDataHora takes the time
      // per branch.
      String cdFilial = this.connection.prefs.getString("prefCdFilialAtual", "0");
      return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(this.connection.GetDataHora(cdFilial));
   }

   @Override
   public String GetLatLngAtual() {
      String networkLat = this.connection._latNW;
      String networkLng = this.connection._lngNW;
      String lat = networkLat;
      String lng = networkLng;
      if (this.EhCoordenadaAtualValida()) {
         lat = this.connection._lat;
         lng = this.connection._lng;
      }

      return lat + "," + lng;
   }

   @Override
   public void atualizaTempoParado(String cdChamado, double kmPercorrido) {
      try {
         String selection = "cdStatus in (4)" + (!cdChamado.equals("") ? " and cdChamado=?" : "");
         String[] selectionArgs = !cdChamado.equals("") ? new String[]{cdChamado} : null;
         Cursor cursor = this.connection.db.query("TbChamado", new String[]{"cdChamado"}, selection, selectionArgs, null, null, "dtAgendamento asc");
         cursor.moveToFirst();
         if (!cursor.isAfterLast()) {
            while(!cursor.isAfterLast()) {
               String cdChamadoAtual = cursor.getString(0);
               this.connection.AtualizaHoraParadaFim(cdChamadoAtual, kmPercorrido);
               cursor.moveToNext();
            }
         } else {
            this.connection.resetTempoParado();
         }

         cursor.close();
      } catch (Exception e) {
         // Failures are ignored.
      }
   }

   @Override
   public void callAction(String action) {
      // Removing pending callbacks before posting leaves a single queued run and brings forward
      // one that was scheduled with a delay.
      if (action.equals("doChecaBoletoImagemUpload")) {
         this.connection.mHandler.removeCallbacks(this.connection.doChecaBoletoImagemUpload);
         br.com.midemex.service.MideMexConnectionService service = this.connection;
         service.mHandler.post(service.doChecaBoletoImagemUpload);
      }

      if (action.equals("doChecaChamadoOcorrenciaDocumentoUpload")) {
         this.connection.mHandler.removeCallbacks(this.connection.doChecaChamadoOcorrenciaDocumentoUpload);
         br.com.midemex.service.MideMexConnectionService service = this.connection;
         service.mHandler.post(service.doChecaChamadoOcorrenciaDocumentoUpload);
      }

      // The first three checks are independent ifs. Because none of them is "focaMideMex" or a
      // tracking action, those actions also reach the local broadcast at the end of the else
      // chain.
      if (action.equals("requisitaIntentPosicao")) {
         br.com.midemex.service.MideMexConnectionService service = this.connection;
         service.mHandler.post(service.doCompartilhaPosicao);
      }

      if (action.equals("focaMideMex")) {
         Intent intent = new Intent(this.connection.getBaseContext(), MideMex.class);
         // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         this.connection.startActivity(intent);
      } else {
         if (action.equals("trackConExConectado")) {
            // The token is fetched only when the state moves from disconnected to connected. If
            // getToken throws synchronously, doEnviaInicio is posted directly so the start step
            // still runs.
            if (!this.connection._ctrTrackConServer) {
               try {
                  // Fetch the Firebase token; the result is handled by onTokenReceived
                  FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                  Task<String> tokenTask = messaging.getToken();

                  tokenTask.addOnCompleteListener(new br.com.midemex.service.DispatchCallback(this, 1));
               } catch (Exception e) {
                  br.com.midemex.service.MideMexConnectionService service = this.connection;
                  service.mHandler.post(service.doEnviaInicio);
               }
            }

            this.connection._ctrTrackConServer = true;
         } else if (action.equals("trackConExDesconectado")) {
            this.connection._ctrTrackConServer = false;
         } else {
            // Any other action, including "GPSDesabilitado" raised by sendMessageComp, is
            // forwarded in-process as a "br.com.midemex.CALL_ACTION" broadcast carrying the action
            // string as the "action" extra.
            Intent intent = new Intent("br.com.midemex.CALL_ACTION");
            intent.putExtra("action", action);
            LocalBroadcastManager.getInstance(this.connection.getApplicationContext()).sendBroadcast(intent);
         }
      }

   }

   @Override
   public void callStartBluetoothThread() {
      this.connection.startBluetoothThread();
   }

   /**
    * Keep-alive st 167 with the position placeholders, the GPS status (241 when on, else 240) and
    * the battery level.
    */
   @Override
   public void confirmaConexao() {
      // For example, nrGPSStatus 1 yields a <c>241</c> field, and any other value yields
      // <c>240</c>. sendMessageComp exempts both status codes from its GPS-off refusal.
      int nrStatusGPS = this.connection.nrGPSStatus == 1 ? 241 : 240;
      // The @ref@, @cp@, @dt@ and position placeholders are filled later by sendMessageComp.
      // Because of <ce>1</ce>, the message is queued rather than sent directly.
      this.sendMessageServer("<msg><ref>@ref@</ref><st>167</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce>"
            + "<c>@lat@</c><c>@lng@</c><c>@fix@</c><c>@speed@</c><c>@course@</c><c>@acurrance@</c>"
            + "<c>" + nrStatusGPS + "</c><c>" + this.connection.nrBateriaNivel + "</c></msg>");
   }

   @Override
   public void connect(String server, String user, String password) {
      this.connection.connectToServer(server, user, password);
   }

   @Override
   public void disconnect() {
      this.connection.disconnectFromServer();
   }

   @Override
   public void enviaPosicaoClienteTD(String cliente, String lat, String lng) {
      this.connection.EnviaPosicaoClienteTD(cliente, lat, lng);
   }

   @Override
   public void forcarChecagemConexaoBluetooth() {
      try {
         // Cancelling any pending connect before posting with a 1000 ms delay means repeated calls
         // collapse into one check, run a second after the last call.
         this.connection.mHandler.removeCallbacks(this.connection.doBluetoothConnect);
         Handler handler = this.connection.mHandler;
         br.com.midemex.service.MideMexConnectionService service = this.connection;
         handler.postDelayed(service.doBluetoothConnect, 1000L);
      } catch (Exception e) {
      }

   }

   @Override
   public void getAvatar(String user) {
      this.connection.loadAvatar(user);
   }

   @Override
   public String getTempoParado(String cdChamado, String dataReferencia) {
      String[] columns = new String[]{"dtInicio", "nrLatInicio", "nrLngInicio", "nrLatFim", "nrLngFim", "dtFim", "kmPercorrido"};
      Cursor cursor = this.connection.db.query("TbHoraParada", columns, "cdChamado = ?", new String[]{String.valueOf(cdChamado)}, null, null, "id asc");
      cursor.moveToFirst();
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String dataLimiteStr;
      if (dataReferencia.equals("")) {
         dataLimiteStr = this.GetDataHoraStr();
      } else {
         dataLimiteStr = dataReferencia;
      }

      Date dataLimite;
      try {
         dataLimite = format.parse(dataLimiteStr);
      } catch (Exception e) {
         // A null limit makes dataLimite.after throw for every row; each row's exception is logged
         // and the result becomes "0|0.0|".
         dataLimite = null;
      }

      double kmTotal = 0.0;
      String detalhes = "";

      long tempoTotal;
      // The cursor advances in the for-update, so the continue below still moves to the next row
      // instead of looping forever.
      for(tempoTotal = 0L; !cursor.isAfterLast(); cursor.moveToNext()) {
         String dtInicio = cursor.getString(0);
         String nrLatInicio = cursor.getString(1);
         String nrLngInicio = cursor.getString(2);
         String nrLatFim = cursor.getString(3);
         String nrLngFim = cursor.getString(4);
         String dtFim = cursor.getString(5);
         double kmPercorrido = cursor.getDouble(6);
         // Only with _cdTipoHoraParadaCalculo 2 is the still-open last interval counted. Otherwise
         // its empty dtFim fails to parse, and the row is skipped through the catch.
         if (cursor.isLast() && dtFim.equals("") && this.connection._cdTipoHoraParadaCalculo == 2) {
            // The last open interval is counted up to the reference time
            dtFim = dataLimiteStr;
         }

         try {
            Date inicio = format.parse(dtInicio);
            Date fim = format.parse(dtFim);
            // Intervals starting at or after the limit are ignored. An interval that runs past the
            // limit is cut to end at it, and the text end is updated too so detalhes shows the
            // clipped time.
            if (dataLimite.after(inicio)) {
               if (fim.after(dataLimite)) {
                  fim = dataLimite;
                  dtFim = dataLimiteStr;
               }

               long tempo;
               if (!dtInicio.equals("") && !dtFim.equals("")) {
                  tempo = this.connection.diferencaData(inicio, fim);
               } else {
                  tempo = 0L;
               }

               // Intervals shorter than the tolerance add neither time nor distance and are left
               // out of detalhes.
               if (this.connection._nrTempoSegToleranciaMinHP > tempo) {
                  continue;
               }

               tempoTotal += tempo;
               kmTotal += kmPercorrido;
               StringBuilder builder = new StringBuilder();
               builder.append(detalhes);
               builder.append(detalhes.equals("") ? "" : "_");
               builder.append(dtInicio);
               builder.append(";");
               builder.append(nrLatInicio);
               builder.append(";");
               builder.append(nrLngInicio);
               builder.append(";");
               builder.append(dtFim);
               builder.append(";");
               builder.append(nrLatFim);
               builder.append(";");
               builder.append(nrLngFim);
               builder.append(";");
               builder.append(kmPercorrido);
               builder.append(";");
               builder.append(tempo);
               detalhes = builder.toString();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      cursor.close();
      StringBuilder result = new StringBuilder();
      result.append(tempoTotal);
      result.append("|");
      result.append(kmTotal);
      result.append("|");
      result.append(detalhes);
      return result.toString();
   }

   @Override
   public void gpsDesabilitado() {
      br.com.midemex.service.MideMexConnectionService service = this.connection;
      service.mHandler.post(service.doGPSOff);
   }

   @Override
   public void iniciaTempoParado(String cdChamado) {
      String cdFilial = this.connection.prefs.getString("prefCdFilialAtual", "0");
      try {
         String selection = "cdStatus in (4)" + (!cdChamado.equals("") ? " and cdChamado=?" : "");
         String[] selectionArgs = !cdChamado.equals("") ? new String[]{cdChamado} : null;
         Cursor cursor = this.connection.db.query("TbChamado", new String[]{"cdChamado"}, selection, selectionArgs, null, null, "dtAgendamento asc");
         cursor.moveToFirst();
         if (!cursor.isAfterLast()) {
            while(!cursor.isAfterLast()) {
               String cdChamadoAtual = cursor.getString(0);

               String latLng;
               try {
                  // The position is read through the service's remote-interface reference. If that
                  // call fails, latLng stays empty and both coordinates are stored as "".
                  latLng = this.connection.binder.GetLatLngAtual();
               } catch (RemoteException e) {
                  e.printStackTrace();
                  latLng = "";
               }

               // A missing part, such as "12.3" with no comma, leaves the corresponding coordinate
               // empty rather than throwing.
               String[] parts = latLng.split("\\,");
               String lat;
               if (parts.length > 0) {
                  lat = parts[0];
               } else {
                  lat = "";
               }

               String lng;
               if (parts.length > 1) {
                  lng = parts[1];
               } else {
                  lng = "";
               }

               try {
                  String dtInicio = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this.connection.GetDataHora(cdFilial));
                  ContentValues values = new ContentValues();
                  values.put("dtInicio", dtInicio);
                  values.put("nrLatInicio", lat);
                  values.put("nrLngInicio", lng);
                  values.put("dtFim", "");
                  values.put("cdChamado", cdChamadoAtual);
                  values.put("kmPercorrido", 0.0);
                  this.connection.db.insert("TbHoraParada", null, values);
                  values.clear();
               } catch (Exception e) {
                  e.printStackTrace();
               }

               cursor.moveToNext();
            }
         } else {
            this.connection.resetTempoParado();
         }

         cursor.close();
      } catch (Exception e) {
         // Failures are ignored.
      }
   }

   @Override
   public void iniciarHPAuto(String cdChamado) {
      // _nrCheckTempoParado is set to 1 here and to -1 in pausarHPAuto, alongside the per-call
      // stHoraParadaStatus flag of 1 or 0.
      this.connection._nrCheckTempoParado = 1;
      ContentValues values = new ContentValues();
      values.put("stHoraParadaStatus", (Integer)1);
      this.connection.db.update("TbChamado", values, "cdChamado = ?", new String[]{String.valueOf(cdChamado)});
   }

   @Override
   public boolean isIni() {
      return this.connection.stIni;
   }

   @Override
   public boolean isLoggedIn() {
      return this.connection.isUserLoggedIn();
   }

   @Override
   public boolean mensagemFilaNaFila(int nrSequence, int cdFilial) {
      // True when any queue row matches both the sequence and the branch, whatever its stEnvio
      // value. Sequence numbers restart daily, so the branch narrows the match.
      String selection = AppHelpers.concatWithNumbers("nrSequence=", nrSequence, " AND cdFilial=", cdFilial);
      Cursor cursor = this.connection.db.query("TbMensagemFila", new String[]{"stEnvio"}, selection, null, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      boolean queued;
      if (count > 0) {
         queued = true;
      } else {
         queued = false;
      }

      return queued;
   }

   @Override
   public void notificaUsuario(String action, String extra, String detail) {
      this.notificaUsuarioComMsg(action, extra, detail, "");
   }

   @Override
   public void notificaUsuarioComMsg(String action, String extra, String detail, String message) {
      // The text becomes the novo_aviso string, then " (detail)" if detail is non-empty, then " -
      // message" if message is non-empty.
      StringBuilder builder = new StringBuilder();
      builder.append(this.connection.getResources().getString(R.string.novo_aviso));
      String text = builder.toString();
      if (!detail.isEmpty()) {
         builder = new StringBuilder();
         builder.append(text);
         builder.append(" (");
         builder.append(detail);
         builder.append(")");
         text = builder.toString();
      }

      if (!message.isEmpty()) {
         text = text + " - " + message;
      }

      this.connection.acs.NotificaUsuario(this.connection.getResources().getString(R.string.midemex_notificacao), text, action, extra);
      (new Handler(Looper.getMainLooper())).postDelayed(new DispatchRunnable(1, this), 3000L);
   }

   @Override
   public void pausarHPAuto(String cdChamado) {
      this.connection._nrCheckTempoParado = -1;
      ContentValues values = new ContentValues();
      values.put("stHoraParadaStatus", (Integer)0);
      this.connection.db.update("TbChamado", values, "cdChamado = ?", new String[]{String.valueOf(cdChamado)});
   }

   public String preencheCoordenada(String cdFilial, String message) {
      // Fills position-related placeholders. fix is "1" for a valid GPS fix and "0" when the
      // network position is used. When _stPosGPS is 0, fix is forced to "-1" whichever source
      // supplied the coordinates.
      String backgroundDenied = "0";
      String lat = this.connection._lat;
      String lng = this.connection._lng;
      String speed = this.connection._speed;
      String course = this.connection._course;
      String acurrance = this.connection._acurrance;
      String fix = "1";

      try {
         if (!this.EhCoordenadaAtualValida()) {
            // No valid GPS fix: fall back to the network position
            lat = this.connection._latNW;
            lng = this.connection._lngNW;
            speed = this.connection._speedNW;
            course = this.connection._courseNW;
            acurrance = this.connection._acurranceNW;
            fix = "0";
         } else {
            fix = "1";
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (this.connection._stPosGPS == 0) {
         fix = "-1";
      }

      // The optional placeholders are replaced only when present, so getArrTxVirtual and the
      // system-service queries run only for messages that use them.
      if (message.indexOf("@arrTxVirtual@") > -1) {
         message = message.replace("@arrTxVirtual@", this.connection.getArrTxVirtual(cdFilial));
      }

      if (message.indexOf("@bo@") > -1) {
         Context context = this.connection.acs;
         // "0" only when the app is exempt from battery optimizations and power-save mode is off;
         // otherwise "1".
         message = message.replace("@bo@",
               ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(context.getPackageName())
               && !((PowerManager)this.connection.acs.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode() ? "0" : "1");
      }

      if (message.indexOf("@bl@") > -1) {
         // "1" below API 29, where background location has no separate permission, or when
         // checkSelfPermission returns 0 (PERMISSION_GRANTED); otherwise "0".
         message = message.replace("@bl@",
               Build.VERSION.SDK_INT < 29 || ContextCompat.checkSelfPermission(this.connection.getApplicationContext(), "android.permission.ACCESS_BACKGROUND_LOCATION") == 0 ? "1" : backgroundDenied);
      }

      // Unconditional replaces are harmless when the placeholder is absent. The battery level is
      // substituted as its string value.
      return message.replace("@bn@", String.valueOf(this.connection.nrBateriaNivel)).replace("@fix@", fix).replace("@lat@", lat)
            .replace("@lng@", lng).replace("@speed@", speed).replace("@course@", course).replace("@acurrance@", acurrance);
   }

   @Override
   public void receiverMessage(String message) {
      this.connection.RegistraRecebimento("", message);
   }

   @Override
   public void registraTxVirtualCorridaDespesa(String xml) {
      Element root = XmlUtils.parseXml(xml);
      String cdChamado = AppHelpers.getChildNodeValue(root, "cdChamado", 0, 0);
      String vlCorrida = AppHelpers.getChildNodeValue(root, "vlCorrida", 0, 0);
      String vlCorridaFinal = AppHelpers.getChildNodeValue(root, "vlCorridaFinal", 0, 0);
      String vlHoraParada = AppHelpers.getChildNodeValue(root, "vlHoraParada", 0, 0);
      String vlPorcentagemDesconto = AppHelpers.getChildNodeValue(root, "vlPorcentagemDesconto", 0, 0);
      String vlDesconto = AppHelpers.getChildNodeValue(root, "vlDesconto", 0, 0);
      String vlPorcentagemTaxa = AppHelpers.getChildNodeValue(root, "vlPorcentagemTaxa", 0, 0);
      String vlTaxa = AppHelpers.getChildNodeValue(root, "vlTaxa", 0, 0);
      String vlKM = AppHelpers.getChildNodeValue(root, "vlKM", 0, 0);
      String nrTempoHoraParada = AppHelpers.getChildNodeValue(root, "nrTempoHoraParada", 0, 0);
      String nrTempoSegHoraParadaDesconto = AppHelpers.getChildNodeValue(root, "nrTempoSegHoraParadaDesconto", 0, 0);
      // Amounts use dots as thousands separators and a comma as the decimal mark. For example,
      // "1.234,56" becomes "1234,56" and then "1234.56", which parses to 1234.56.
      float km = Float.parseFloat(vlKM.replace(".", "").replace(",", "."));
      float corrida = Float.parseFloat(vlCorrida.replace(".", "").replace(",", "."));
      float corridaFinal = Float.parseFloat(vlCorridaFinal.replace(".", "").replace(",", "."));
      float horaParada = Float.parseFloat(vlHoraParada.replace(".", "").replace(",", "."));
      float porcentagemDesconto = Float.parseFloat(vlPorcentagemDesconto.replace(".", "").replace(",", "."));
      float desconto = Float.parseFloat(vlDesconto.replace(".", "").replace(",", "."));
      float porcentagemTaxa = Float.parseFloat(vlPorcentagemTaxa.replace(".", "").replace(",", "."));
      float taxa = Float.parseFloat(vlTaxa.replace(".", "").replace(",", "."));
      // The two stop-time fields are whole numbers; a decimal or grouped value here makes parseInt
      // throw.
      int tempoHoraParada = Integer.parseInt(nrTempoHoraParada);
      int tempoHoraParadaDesconto = Integer.parseInt(nrTempoSegHoraParadaDesconto);
      if (km > 0.0F) {
         // The parsed number only decides whether to register; the original string is what gets
         // stored.
         this.connection.RegistraDespesa(cdChamado, "1", "KM", "K", "1", "0", "", "0", "0", vlKM, "0");
      }

      if (corrida > 0.0F) {
         br.com.midemex.service.MideMexConnectionService service = this.connection;
         service.RegistraDespesa(cdChamado, "3", service.getResources().getString(R.string.valor_corrida), "M", "3", "0", "", "0", "0", vlCorrida, "0");
      }

      if (corridaFinal > 0.0F) {
         this.connection.RegistraDespesa(cdChamado, "0", "Valor Final", "M", "0", "0", "", "0", "0", vlCorridaFinal, "1");
      }

      if (tempoHoraParada > 0) {
         br.com.midemex.service.MideMexConnectionService service = this.connection;
         service.RegistraDespesa(cdChamado, "13", service.getResources().getString(R.string.tempo_hora_parada), "N", "8", "0", "", "0", "0", nrTempoHoraParada, "1");
      }

      if (tempoHoraParadaDesconto > 0) {
         br.com.midemex.service.MideMexConnectionService service = this.connection;
         service.RegistraDespesa(cdChamado, "17", service.getResources().getString(R.string.desconto_hora_parada), "N", "9", "0", "", "0", "0", nrTempoSegHoraParadaDesconto, "1");
      }

      if (horaParada > 0.0F) {
         br.com.midemex.service.MideMexConnectionService service = this.connection;
         service.RegistraDespesa(cdChamado, "4", service.getResources().getString(R.string.valor_hora_parada), "M", "11", "0", "", "0", "0", vlHoraParada, "0");
      }

      if (porcentagemDesconto > 0.0F) {
         br.com.midemex.service.MideMexConnectionService service = this.connection;
         service.RegistraDespesa(cdChamado, "8", service.getResources().getString(R.string.porcentagem_desconto), "M", "4", "0", "", "0", "0", vlPorcentagemDesconto, "0");
      }

      if (desconto > 0.0F) {
         br.com.midemex.service.MideMexConnectionService service = this.connection;
         service.RegistraDespesa(cdChamado, "9", service.getResources().getString(R.string.desconto), "M", "5", "0", "", "0", "0", vlDesconto, "0");
      }

      if (porcentagemTaxa > 0.0F) {
         br.com.midemex.service.MideMexConnectionService service = this.connection;
         service.RegistraDespesa(cdChamado, "15", service.getResources().getString(R.string.porcentagem_taxa), "M", "6", "0", "", "0", "0", vlPorcentagemTaxa, "0");
      }

      if (taxa > 0.0F) {
         br.com.midemex.service.MideMexConnectionService service = this.connection;
         service.RegistraDespesa(cdChamado, "16", service.getResources().getString(R.string.taxa), "M", "7", "0", "", "0", "0", vlTaxa, "0");
      }

   }

   @Override
   public void requisitaPosicaoPassageiro(String content) {
      // content is inserted into the <c> field as is. The message goes through the remote
      // interface's sendMessageServer, so it is queued because of <ce>1</ce>.
      String message = "<msg><ref>@ref@</ref><st>323</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + content + "</c></msg>";

      try {
         this.connection.binder.sendMessageServer(message);
      } catch (RemoteException e) {
         e.printStackTrace();
      }

   }

   @Override
   public void sendMessage(String destination, String message, String stTD) {
      this.connection.sendMessagePacket(destination, message, "1", stTD);
   }

   @Override
   public int sendMessageComp(String cdFilial, String destination, String message, String stProtocolo, String stTD) {
      br.com.midemex.service.MideMexConnectionService service = this.connection;
      String gpsOffTrocaMsg = service.prefsHelperDB.getPreference(cdFilial, "prefPDAGPSOffTrocaMsg", "0");

      boolean send;
      // Any GPS state other than 1 triggers AbilitaGPS. Only state 0, with the branch preference
      // "prefPDAGPSOffTrocaMsg" set to "1", can refuse a message, and messages with status 240 or
      // 241 are never refused. _stPosGPSMsg lets exactly one message through before refusals
      // start.
      if (service._stPosGPS != 1) {
         if (service._stPosGPS == 0 && message.indexOf("<st>240</st>") == -1 && message.indexOf("<st>241</st>") == -1 && gpsOffTrocaMsg.equals("1")) {
            // With GPS off the first message still goes out; later ones are refused
            if (service._stPosGPSMsg) {
               this.callAction("GPSDesabilitado");
               send = false;
            } else {
               service._stPosGPSMsg = true;
               send = true;
            }
         } else {
            send = true;
         }

         service.AbilitaGPS();
      } else {
         send = true;
      }

      service.prefsHelperDB.getPreference(cdFilial, "prefStChecaSimulaPosicao", "1").equals("0");
      // Simulation is cleared on every call, before and regardless of whether the message is sent.
      service.ctrSimular = false;

      if (send) {
         String c2 = "";
         try {
            boolean queue;
            String dsStatus;
            // Messages that ask for confirmation are always queued with status "confirm" and are
            // not sent directly here.
            if (message.indexOf("<ce>1</ce>") > -1) {
               queue = true;
               dsStatus = "confirm";
            } else {
               queue = false;
               dsStatus = "";
            }

            Date date = this.connection.GetDataHora(cdFilial);
            String dtCadastro = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date);
            String cdPessoa = this.connection.prefsHelperDB.getPreference(cdFilial, "prefCdPessoa", "0");
            String cdPessoaMotorista = this.connection.prefsHelperDB.getPreference(cdFilial, "cdPessoaMotorista", "0");
            if (cdPessoaMotorista.equals("0")) {
               cdPessoaMotorista = "";
            }

            // For example, cdPessoa "12" and driver "34" give "12,34". With stTD "1", or no driver
            // (stored as "0"), only "12" is used.
            String pessoas = !stTD.equals("1") && !cdPessoaMotorista.equals("") ? cdPessoa + "," + cdPessoaMotorista : cdPessoa;
            String text = message.replace("@dt@", dtCadastro).replace("@cp@", pessoas).replace("@cf@", cdFilial);
            // Position placeholders are filled after @dt@, @cp@ and @cf@ and before @ref@.
            if (this.connection._cdModoGPS == 1) {
               text = this.preencheCoordenada(cdFilial, text);
            }

            // The sequence number restarts every day
            int nrSequence;
            // Locking on this stub makes the read-increment-write of the counter atomic across
            // concurrent binder calls, so two messages cannot share a number.
            synchronized (this) {
               nrSequence = this.connection.prefs.getInt("prefNrSequence", 0);
               // Date.getDay returns the day of the week from 0 to 6. Any change from the stored
               // value restarts the count, so the first message of a new day gets 1.
               int day = date.getDay();
               if (day != this.connection.prefs.getInt("prefNrDay", 0)) {
                  this.connection.setPreference("prefNrDay", day);
                  nrSequence = 0;
               }

               nrSequence++;
               this.connection.setPreference("prefNrSequence", nrSequence);
            }
            text = text.replace("@ref@", Integer.toString(nrSequence));
            // Every remaining "@" is removed, so an unfilled placeholder such as "@x@" is sent as
            // "x".
            String dsMensagem = text.replace("@", "");

            try {
               // NUL characters are dropped, and CR or LF become spaces. Any other control
               // character also becomes a space, keeping the message on one line.
               dsMensagem = dsMensagem.replaceAll("\\x00", "");
               dsMensagem = dsMensagem.replaceAll("\\x0d|\\x0a", " ");
               dsMensagem = dsMensagem.replaceAll("\\p{Cc}", " ");
            } catch (Exception e) {
            }

            // When logged in, a non-confirm message is sent at once and, since queue is false, is
            // not stored, so the method returns -1. When not logged in, the message is stored with
            // status "connect" instead.
            if (this.connection.binder.isLoggedIn() && !dsStatus.equals("confirm")) {
               this.connection.acs.sendMessagePacket(destination, dsMensagem, stProtocolo, stTD);
            } else if (!queue) {
               // Not logged in: keep the message in the queue
               dsStatus = "connect";
               queue = true;
            }

            if (!queue) {
               return -1;
            }

            Element element = null;
            int cdStatus;
            try {
               element = XmlUtils.parseXml(dsMensagem);
               // The status code comes from the first <st> element. If parsing fails, cdStatus is
               // 0 and element stays null. The c1 and c2 lookups below then throw, are caught, and
               // leave both as "".
               cdStatus = Integer.parseInt(element.getElementsByTagName("st").item(0).getChildNodes().item(0).getNodeValue());
            } catch (Exception e) {
               cdStatus = 0;
            }

            String c1 = "";
            try {
               c1 = element.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue();
            } catch (Exception e) {
            }

            try {
               c2 = element.getElementsByTagName("c").item(1).getChildNodes().item(0).getNodeValue();
            } catch (Exception e) {
            }

            try {
               String dtEnvio = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date);
               ContentValues values = new ContentValues();
               // New rows start with stEnvio "0" and nrEnvio 1; dtEnvio and dtCadastro share the
               // same timestamp.
               values.put("stEnvio", "0");
               values.put("nrSequence", nrSequence);
               values.put("dsMensagem", dsMensagem);
               values.put("nrEnvio", 1);
               values.put("dtEnvio", dtEnvio);
               values.put("dtCadastro", dtCadastro);
               values.put("dsStatus", dsStatus);
               values.put("cdStatus", cdStatus);
               values.put("stProtocolo", stProtocolo);
               values.put("stTD", stTD);
               values.put("c1", c1);
               values.put("c2", c2);
               values.put("cdFilial", cdFilial);
               this.connection.db.insert("TbMensagemFila", null, values);
               values.clear();
               return nrSequence;
            } catch (Exception e) {
               e.printStackTrace();
               return -1;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return -1;
   }

   @Override
   public int sendMessageServer(String message) {
      br.com.midemex.service.MideMexConnectionService service = this.connection;
      String cdFilial = service.prefs.getString("prefCdFilialAtual", "0");
      String server = service.prefsHelperDB.getPreference(cdFilial, "dsJabberIDServer", "");
      return this.sendMessageComp(cdFilial, server, message, "1", "0");
   }

   @Override
   public int sendMessageServerFilial(String cdFilial, String message) {
      br.com.midemex.service.MideMexConnectionService service = this.connection;
      String server = service.prefsHelperDB.getPreference(cdFilial, "dsJabberIDServer", "");
      return this.sendMessageComp(cdFilial, server, message, "1", "0");
   }

   @Override
   public void sendMessageServerTD(String message) {
      br.com.midemex.service.MideMexConnectionService service = this.connection;
      // Uses the service's TD server with protocol "0" and stTD "1", so @cp@ gets only cdPessoa.
      // The sequence number returned by sendMessageComp is discarded.
      this.sendMessageComp(service.prefs.getString("prefCdFilialAtual", "0"), service.dsJabberIDServerTD, message, "0", "1");
   }

   @Override
   public void sendMessageServers(List<String> servers, String message) {
      // Each entry is "cdFilial;server"
      for (int index = 0; index < servers.size(); index++) {
         String[] parts = servers.get(index).split(";");
         // Entries that do not split into exactly two parts, such as "5" or "5;a;b", are skipped
         // without error. Each valid entry is sent and queued independently, with its own sequence
         // number.
         if (parts.length == 2) {
            this.sendMessageComp(parts[0], parts[1], message, "1", "0");
         }
      }

   }

   @Override
   public void setIni() {
      this.connection.stIni = true;
   }

   @Override
   public void setStatus(String state, String mode, String text) {
      this.connection.setPresenceState(state, mode, text);
   }

   @Override
   public void zeraPosicaoContador() {
      this.connection.acs.zeraPosicaoContador();
   }

   /**
    * These remaining interface methods do nothing; getConSQL returns null to every caller.
    */
   @Override
   public void addEntry(String user, String name, List<String> groups) {
   }

   @Override
   public Rect getConSQL() {
      return null;
   }

   @Override
   public void logOff() {
   }

   @Override
   public void login() {
   }
}
