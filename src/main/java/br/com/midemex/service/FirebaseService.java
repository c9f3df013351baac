/*
 * Receives FCM pushes and turns two kinds of data payload into local notifications and in-app
 * broadcasts. Before the Firebase SDK handles an incoming intent, handleIntent makes sure a push
 * channel exists, or points the intent at a fallback channel. onMessageReceived needs the tipo,
 * formato and body keys. An "info"/"text" push is shown only while the app's process is in the
 * foreground, and it is then announced with its idMensagem. An "acao"/"xml" push is forwarded only
 * when its cf element names a synced branch. Both notification builders take their sound from
 * resolverSomMsgVariada.
 */
package br.com.midemex.service;

import compat.NotificationChannelHelper;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.midemex.CaixaEntradaMensagemActivity;
import br.com.midemex.MideMex;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.NotificationHelper;
import br.com.midemex.util.SoundPreferenceResolver;
import br.com.midemex.util.XmlUtils;
import br.com.midemex.util.XmlTagUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirebaseService extends FirebaseMessagingService {
    final String DEBUG_TAG = "FirebaseService";

    /** Garante que exista um canal de notificação para exibir o push recebido. */
    private void garantirCanalParaPushIntent(Intent intent) {
        try {
            NotificationManager nm = getSystemService(NotificationManager.class);
            // Without a NotificationManager nothing can be checked, so the intent is left
            // unchanged.
            if (nm == null) return;
            // Creation is tried again here because the attempt in onCreate may have failed; its
            // errors are ignored so the fallback check below still runs.
            if (NotificationChannelHelper.getPushChannel(nm) == null) {
                try {
                    NotificationHelper nh = new NotificationHelper(this);
                    nh.createPushChannel();
                } catch (Exception e) {
                    // ignore
                }
            }
            // The intent is redirected only when both the push channel and the alternative one are
            // still missing; a null result from findFallbackChannel leaves the intent's channel
            // untouched.
            if (NotificationChannelHelper.getPushChannel(nm) == null
                    && NotificationChannelHelper.getAlternativePushChannel(nm) == null) {
                NotificationHelper nh = new NotificationHelper(this);
                String fallback = nh.findFallbackChannel("pushFirebase");
                if (fallback != null) {
                    // Writes the fallback into the channel id extra of the incoming FCM intent,
                    // which super.handleIntent then receives.
                    intent.putExtra("gcm.n.android_channel_id", fallback);
                }
            }
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Erro ao garantir canal para intent push: " + e.getMessage());
        }
    }

    /**
     * Creates the push channel as soon as the service starts; errors are swallowed because
     * handleIntent checks the channel again for each intent.
     */
    @Override public void onCreate() {
        super.onCreate();
        try {
            new NotificationHelper(this).createPushChannel();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Resolve o som efetivo para notificações de mensagens variadas.
     * Usa o som de prefSoundMsgVariadaKey; se estiver vazio, resolve o som
     * a partir de idMsgVariada.
     */
    private String resolverSomMsgVariada() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String msgVariada = prefs.getString("prefSoundMsgVariadaKey", "");
        // An unset key also yields "" here, so both a missing and a blank sound preference fall
        // through to the resolver.
        if (msgVariada.isEmpty()) {
            return SoundPreferenceResolver.resolveSound(prefs, "idMsgVariada", "");
        }
        return msgVariada;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();

        if (!data.isEmpty()) {

            String tipo = data.getOrDefault("tipo",null);
            String formato = data.getOrDefault("formato",null);
            String body = data.getOrDefault("body", null);
            String title = null;
            String idMensagem = data.getOrDefault("idMensagem", null);
            String filial = data.getOrDefault("filial", null);

            Log.d(DEBUG_TAG, "Mensagem push recebida: " + data);

            // A payload missing any of these three keys is dropped before any other work.
            if (tipo == null || formato == null || body == null) return;

            HashSet<?> keys = XmlUtils.entries;

            // getRunningAppProcesses may return null, hence the null check below.
            List<ActivityManager.RunningAppProcessInfo> processos =
                ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningAppProcesses();

            boolean emPrimeiroPlano = false;
            if (processos != null) {
                Iterator<ActivityManager.RunningAppProcessInfo> i = processos.iterator();
                while (i.hasNext()) {
                    ActivityManager.RunningAppProcessInfo runningProcess =
                        i.next();
                    // The app counts as foreground only if a process named after the package has
                    // IMPORTANCE_FOREGROUND; any other importance leaves the flag false.
                    if(runningProcess.processName.equals(getPackageName()) && runningProcess.importance ==
                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        emPrimeiroPlano = true;
                        break;
                    }
                }
            }

            // notificações informativas só são tratadas com o app em primeiro plano
            if (emPrimeiroPlano && tipo.equals("info") && formato.equals("text")) {
                // Info pushes without a notification part are ignored, since both the text set
                // here and the content title used by construirNotification come from it.
                if (remoteMessage.getNotification() == null) return;
                RemoteMessage.Notification remoteMessageNotification =
                    remoteMessage.getNotification();
                // The notification's body becomes the text, while construirNotification uses the
                // notification's title as the content title.
                title = remoteMessageNotification.getBody();
                // caso titulo da mensagem vier vazio, utiliza os 100 primeiros caracteres do body para preencher o titulo
                if (title == null || title.isEmpty()) {
                    // The non-greedy pattern strips each tag, so "<b>Aviso</b> novo" becomes
                    // "Aviso novo"; a 250-character result then keeps only its first 100
                    // characters.
                    title = body.replaceAll("\\<.*?\\>","");
                    if (title.length() > 100)
                        title = title.substring(0,100);
                }

                construirNotification(remoteMessage, title, idMensagem);
                // Sent even when construirNotification declined to post, so receivers still learn
                // of the push, with an empty id if idMensagem was null.
                broadcastNovaNotificacao(idMensagem);
            }

            // Checked independently of the info branch and of the foreground flag, so action
            // pushes are also handled while the app is in the background.
            if (tipo.equals("acao") && formato.equals("xml")) {
                try {
                    // The escaped body is both parsed for cf here and sent as is in the broadcast
                    // below.
                    String xmlMessage = XmlTagUtils.escapeCdata(body);
                    String cfRecebido = XmlTagUtils.getElementText(XmlUtils.parseXml(xmlMessage), "cf", 0, "");

                    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferencesHelper prefs = new SharedPreferencesHelper(sharedPreferences);


                    DbConnector dbConnector = DbConnector.getHelper(this);
                    dbConnector.getWritableDatabase();

                    DbSharedPreference dbSharedPreference = DbSharedPreference.getHelper(this);
                    SharedPreferencesHelper prefsDb = new SharedPreferencesHelper(dbSharedPreference.getWritableDatabase());

                    // The list from the regular preferences takes precedence; only when it is
                    // empty is it filled from the database-backed preferences. Example: with the
                    // preferences empty and the database holding "12" and "15", a push whose cf is
                    // "12" goes on and one with "20" stops here.
                    List<String> filiaisSincronizadas = prefs.getFiliaisRadiosSincronizadas();
                    if (filiaisSincronizadas.isEmpty())
                        filiaisSincronizadas.addAll(prefsDb.getFiliaisSincronizacoes());

                    if (!filiaisSincronizadas.contains(cfRecebido)) {
                        Log.d(DEBUG_TAG, "Notificação não enviada porque o motorista não está sincronizado na rádio alvo");
                        return;
                    }

                    // The broadcast goes out first and the notification second; an exception
                    // anywhere in this block is printed and the push is dropped without a
                    // notification.
                    Intent intent = new Intent("br.com.midemex.NOVO_PUSH_ACTION");
                    intent.putExtra("msg", xmlMessage);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    construirNotificationAcao(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the info notification only if the push has a notification title and a non-empty
     * idMensagem; tapping it opens CaixaEntradaMensagemActivity with that id.
     */
    public void construirNotification(RemoteMessage remoteMessage, String title, String idMensagem) {

        if (remoteMessage.getNotification() == null ||remoteMessage.getNotification().getTitle() == null
                || idMensagem == null || idMensagem.isEmpty()) {
            Log.i(DEBUG_TAG,"Notification não foi criado. Razão: RemoteMessage ou " +
                    "RemoteMessage->title ou idMensagem estão vazias.");
            return;
        }

        try {
            NotificationHelper nh = new NotificationHelper(this);
            NotificationCompat.Builder nb =
                    nh.buildNotification(resolverSomMsgVariada(),
                                         remoteMessage.getNotification().getTitle(),
                                         title,
                                         "idMsgVariada");

            final Intent intent = new Intent().setClass(
                FirebaseService.this, CaixaEntradaMensagemActivity.class);
            intent.putExtra("idMensagem", idMensagem);

            // SINGLE_TOP with CLEAR_TOP lets an inbox activity already in the task receive the new
            // intent instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                  Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so the extras of the
            // newest push are the ones delivered; request code 0 is shared by every notification
            // built here.
            nb.setContentIntent(
                    PendingIntent.getActivity(
                ((Context)this),
                    0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT |
                    PendingIntent.FLAG_MUTABLE
            ));

            NotificationManager nm = nh.getNotificationManager();
            // The fixed id 3001 makes each new info push replace the previous one instead of
            // adding another.
            nm.notify(3001, nb.build());
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Erro ao construir notificação: " + e.getMessage());
        }
    }

    /**
     * Builds the action notification from the titulo, resumo and body keys; if any of them is
     * missing or empty, nothing is posted.
     */
    public void construirNotificationAcao(Map<String, String> data) {
        try {
            String title = data.get("titulo");
            String textoPush = data.get("resumo");
            String xmlMsg = data.get("body");

            if ((title != null) && (textoPush != null) &&
                (xmlMsg != null) && (!xmlMsg.isEmpty()) &&
                (!title.isEmpty()) && (!textoPush.isEmpty())) {
                String xmlMessage =
                    XmlTagUtils.escapeCdata(xmlMsg);
                NotificationHelper nh = new NotificationHelper(this);
                NotificationCompat.Builder nb =
                nh.buildNotification(resolverSomMsgVariada(), title, textoPush, "idMsgVariada");
                // The target activity is named by the MideMex.ACAO_PUSH class name and receives
                // the escaped XML as the "action" extra.
                final Intent intent = new Intent().setClassName(
                    FirebaseService.this, MideMex.ACAO_PUSH);

                try {
                    intent.putExtra("action", xmlMessage);
                } catch (Exception e) {

                }

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                nb.setContentIntent(
                    PendingIntent.getActivity(
                        ((Context)this),
                        0,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT |
                                        PendingIntent.FLAG_MUTABLE
                    ));

                NotificationManager nm = nh.getNotificationManager();
                // Id 3002 keeps action notifications apart from info ones, while each new action
                // push replaces the previous one.
                nm.notify(3002, nb.build());
            }

        } catch (Exception e) {
            Log.e(DEBUG_TAG, e.getMessage());
        }
    }
    /**
     * Sends a local broadcast within the app; a null id is sent as an empty string, so receivers
     * read "" rather than null.
     */
    public void broadcastNovaNotificacao(String idMensagem) {

        if (idMensagem == null)
            idMensagem = "";
        Intent intent = new Intent("br.com.midemex.NOVO_PUSH");
        intent.putExtra("idMensagem", idMensagem);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /** Garante um canal para o push antes de repassar a intent ao Firebase. */
    @Override
    public void handleIntent(Intent intent) {
        // Notification channels exist only from Android O, and a null intent is passed straight on
        // without the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intent != null) {
            garantirCanalParaPushIntent(intent);
        }
        try {
            // Runs after the channel check so the SDK receives any rewritten channel id; its
            // exceptions are logged instead of being thrown.
            super.handleIntent(intent);
        } catch (Exception e) {
            // Evita fechar o app quando o processamento do Firebase falha
            Log.e(DEBUG_TAG, "Erro ao processar intent do FirebaseMessagingService: " + e.getMessage());
        }
    }
}
