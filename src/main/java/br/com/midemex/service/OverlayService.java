/*
 * A started service that shows a short-lived, high-priority notification with a full-screen intent
 * that opens MideMex. Each start may override the channel id and the branch acronym from extras,
 * creates the channel on Android O and later, and posts the notification. Ten seconds later it
 * cancels the notification and stops itself. The channel id is kept in a field, so a value set by
 * one start or by the channel fallback stays for later starts of the same instance.
 */
package br.com.midemex.service;

import compat.NotificationChannelHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.midemex.R;
import br.com.midemex.MideMex;
import br.com.midemex.util.NotificationHelper;

public class OverlayService extends Service {
    /**
     * Default channel, replaced by a non-blank channelId extra or by a fallback if creating the
     * channel fails.
     */
    String channelId = "br.com.midemex.CHAMADO_MAPA";
    String dsSiglaFilial = "";

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created in each onStartCommand before criarCanalNotificacao runs, which needs it for the
     * fallback lookup.
     */
    private NotificationHelper mNotificationUtils;
    final String DEBUG_TAG = "OVERLAY_SERVICE";

    /**
     * Creates the channel only if it does not exist yet. If creation throws, the channel limit is
     * marked as exceeded and channelId switches to the fallback that NotificationHelper finds for
     * it.
     */
    public void criarCanalNotificacao() {
        NotificationManager nm = getSystemService(NotificationManager.class);
        if (nm == null) return;
        NotificationChannel chan2 = nm.getNotificationChannel(channelId);
        if (chan2 == null) {
            String chan2Name = getString(R.string.notification_channel_cad_ok_desc);
            NotificationChannelHelper.prepareChannel();
            chan2 = NotificationChannelHelper.createChannel(channelId);
            NotificationChannelHelper.configureChannel(chan2);
            chan2.setDescription(chan2Name);
            try {
                nm.createNotificationChannel(chan2);
            } catch (Exception e) {
                Log.e(DEBUG_TAG, "Erro ao criar canal: " + e.getMessage());
                NotificationHelper.markChannelLimitExceeded(this);
                channelId = mNotificationUtils.findFallbackChannel(channelId);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            // A blank extra keeps the current channelId, while dsSiglaFilial is reset on every
            // start that carries extras, to "" when absent.
            String canalExtra = intent.getExtras().getString("channelId", "");
            if (canalExtra != null && !canalExtra.trim().isEmpty())
                channelId = canalExtra;
            dsSiglaFilial = intent.getExtras().getString("dsSiglaFilial", "");
            Log.d("OverlayService", channelId);
        }

        mNotificationUtils = new NotificationHelper(this);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          criarCanalNotificacao();

        Intent notifyIntent = new Intent(this, MideMex.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);

        // With dsSiglaFilial "SP" the title starts with "(SP) "; with "" there is no prefix.
        final String text = new StringBuilder()
            .append((dsSiglaFilial.equals("")) ? "" : "("+dsSiglaFilial+") ")
            .append(getString(R.string.notification_cad_ok_texto))
            .toString();


        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_taxi)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory("msg")
            .setContentTitle(text)
            .setContentText(getString(R.string.notification_channel_cad_ok_desc))
                .setFullScreenIntent(mPendingIntent, true);

        Notification notification = notifyBuilder.build();

        try {
            // The fixed id 123123123 must match the cancel below; a repeated start replaces the
            // notification already shown.
            mNotificationUtils.getNotificationManager().notify(123123123, notification);
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Erro ao notificar OverlayService: " + e.getMessage());
        }
        // The no-argument Handler uses the looper of the thread running onStartCommand, so the
        // cancel and stopSelf run there 10000 ms later. Each start schedules its own runnable.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(123123123);
                    }
                } catch (Exception e) {
                    // ignore
                }
                stopSelf();
            } 
        }, 10000);


        return super.onStartCommand(intent, flags, startId);
    }


}
