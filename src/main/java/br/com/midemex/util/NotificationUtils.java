/*
 * Builds notifications on two kinds of channel: a silent fixed channel for persistent icons, and a
 * fresh high-importance channel for each alert, whose sound comes from preferences. The
 * constructor loads the default shared preferences and, on API 26+, registers the fixed channel.
 * getManager lazily caches the NotificationManager that every other method uses.
 * getRChannelNotification clears all channels once more than ten exist, then creates a new channel
 * with a random id, and may play the sound itself through tocarSom instead of through the channel.
 * Callers post the returned builder with getManager().notify.
 */
package br.com.midemex.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.midemex.Enums.TipoApp;
import br.com.midemex.R;
import br.com.midemex.MideMex;

import java.util.List;
import java.util.UUID;

public class NotificationUtils extends ContextWrapper {
    final String DEBUG_TAG = "NotificationUtils";
    private final SharedPreferences prefs;
    private NotificationManager mManager;
    public static final String F_CHANNEL_ID = "br.com.midemex.Fixa";
    public static final String F_CHANNEL_NAME = "App Fixed Icon";

    public NotificationUtils(Context context) {
        super(context);

        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Channels exist only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannelFixo();
        }
    }

    public void testNotification(){
        // Math.round of a value in [0,1) gives 0 or 1, so each test notification lands on id 0 or
        // 1 and replaces any earlier one with that id.
        int idNotify = (int) Math.round(Math.random());
        String soundUri = prefs.getString("prefSoundMsgPerguntaKey", "");

        Notification notification = getRChannelNotification(soundUri, "teste", "body teste", "idMsgPergunta").build();
        getManager().notify(idNotify, notification);
    }

    /**
     * Has no version check of its own; the constructor and getFChannelNotification call it only on
     * API 26+. IMPORTANCE_NONE with lights and vibration off keeps the channel silent, and a
     * failure to register is logged rather than thrown.
     */
    public void createChannelFixo(){
        NotificationChannel notificationChannel = new NotificationChannel(F_CHANNEL_ID, F_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_NONE);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        try {
            getManager().createNotificationChannel(notificationChannel);
        } catch (Exception e){
            Log.e(DEBUG_TAG, e.getMessage());
        }
    }

    private boolean deveResetarCanaisNotificacao(NotificationManager notificationManager) {
        // The version test comes first, so short-circuiting skips getNotificationChannels, an API
        // 26 call, on older devices. For example, 11 channels trigger a reset and 10 do not.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannels().size() > 10;
    }

    /**
     * Deletes every channel, the fixed one included, which is why getFChannelNotification checks
     * for that channel before building.
     */
    private void deletarTodosCanais() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = getManager().getNotificationChannels();

            for (NotificationChannel channel : channels) {
                getManager().deleteNotificationChannel(channel.getId());
            }
        }
    }

    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public NotificationCompat.Builder getFChannelNotification(String title, String body) {
        // Tapping opens MideMex. Request code 0 with FLAG_IMMUTABLE makes every call match the
        // same PendingIntent.
        Intent notificationIntent = new Intent(getApplicationContext(), MideMex.class);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);

        // Uses a separate status bar icon when Constants.TIPO_APP equals the FROTA id.
        int smallIcon = Constants.TIPO_APP == TipoApp.FROTA.getId() ? R.drawable.icon_status_bar_frota :
                R.drawable.icon_status_bar;

        // Recreates the fixed channel if a reset in getRChannelNotification removed it, so the
        // builder does not target a missing channel on API 26+.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getManager().getNotificationChannel(F_CHANNEL_ID) == null)
            createChannelFixo();

        return  new NotificationCompat.Builder(getApplicationContext(), F_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(intent)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true);
    }

    /**
     * Cria uma notificação dependendo do idNotificacaoNome
     * @param soundUri Som da notificação
     * @param title Titulo
     * @param body Descrição
     * @param idNotificacaoNome ID da Notificação
     * */
    public NotificationCompat.Builder getRChannelNotification(String soundUri, String title, String body, String idNotificacaoNome) {

        // Reset failures are only logged, so a notification is still built.
        try {
            if (deveResetarCanaisNotificacao(getManager())) {
                deletarTodosCanais();
                Log.i(DEBUG_TAG, "Resetou todos os canais");
            }
        }catch (Exception e){
            Log.e(DEBUG_TAG, "Falha ao resetar todos os canais");
        }


        int smallIcon = Constants.TIPO_APP == TipoApp.FROTA.getId() ? R.drawable.icon_status_bar_frota :
                R.drawable.icon_status_bar;

        // The chosen string becomes the channel name shown to the user. An idNotificacaoNome not
        // in the switch keeps the prefSoundMsgVariada text.
        String prefSoundMsgXadrez = getString(R.string.prefSoundMsgVariada);

        switch (idNotificacaoNome) {
            case "idNotifIni":
                prefSoundMsgXadrez = getString(R.string.prefSoundNotifIni);
                break;
            case "idMsgVariada":
                prefSoundMsgXadrez = getString(R.string.prefSoundMsgVariada);
                break;
            case "idMsgNovoChamado":
                prefSoundMsgXadrez = getString(R.string.prefSoundMsgNovoChamado);
                break;
            case "idMsgNovoChamadoProg":
                prefSoundMsgXadrez = getString(R.string.prefSoundMsgNovoChamadoProg);
                break;
            case "idMsgPergunta":
                prefSoundMsgXadrez = getString(R.string.prefSoundMsgPergunta);
                break;
            case "idMsgOfereceQRV":
                prefSoundMsgXadrez = getString(R.string.prefSoundMsgOfereceQRV);
                break;
            case "idMsgAlertaQRV":
                prefSoundMsgXadrez = getString(R.string.prefSoundMsgAlertaQRV);
                break;
        }

        // A value of 1 means the app plays the sound itself; any other number uses the channel
        // sound. A non-numeric stored value makes parseInt throw NumberFormatException.
        int audioTipo = Integer.parseInt(prefs.getString("prefAudioTipoKey", "2"));

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                .build();

        boolean vibration = prefs.getBoolean("prefNotifVibrationKey", true);
        boolean play_sound = prefs.getBoolean("prefNotifSoundKey", true);
        // Android fixes a channel's sound once the channel is created. Each call therefore
        // registers a new channel, e.g. idMsgPergunta_<uuid>, which is why channels pile up and
        // the reset above is needed.
        String id = idNotificacaoNome + "_" + UUID.randomUUID(); // Forçar o uso do som novo.

        // Receives only the base name, not the new id, and runs before the new channel is
        // registered.
        Utils.deletarCanalNotificacaoById(getManager(), idNotificacaoNome);

        android.app.NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new android.app.NotificationChannel(id, prefSoundMsgXadrez,
                    android.app.NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(prefs.getBoolean("prefNotifLEDKey", true));
            notificationChannel.enableVibration(vibration);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        }

        // Starts as the parsed preference value; only the fallback to the bundled t_whatsapp
        // resource below replaces it.
        Uri somUsar = Uri.parse(soundUri);

        if (play_sound) {
            // Mode 1 silences the channel and plays soundUri through MediaPlayer, so the sound
            // follows tocarSom's rules rather than the channel's.
            if (audioTipo == 1) {
                if (notificationChannel != null) notificationChannel.setSound(null, null);
                tocarSom(soundUri);
            } else {
                // Escolher o som quando for em próprio do sistema
                if (!soundUri.isEmpty() && !soundUri.equals("NoSound")) {
                    somUsar = Uri.parse(soundUri);
                } else {
                    // An empty value or the literal NoSound falls back to the bundled t_whatsapp
                    // raw resource.
                    int resTocar = R.raw.t_whatsapp;
                    somUsar = Utils.getUriToResource(getApplicationContext(), resTocar);
                }
                if (notificationChannel != null) notificationChannel.setSound(somUsar, audioAttributes);
            }
        }

        if (notificationChannel != null) getManager().createNotificationChannel(notificationChannel);

        Intent notificationIntent = new Intent(getApplicationContext(), MideMex.class);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);

        // The builder posts to the new channel id. The priority and sound set here matter on
        // devices below API 26, where channels do not exist.
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(getApplicationContext(), id)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(intent)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // Left unset when the sound preference is off, so older devices also stay silent.
        if (play_sound)
            notifBuilder.setSound(somUsar);


        return notifBuilder;
    }

    /**
     * Plays a one-shot sound on STREAM_MUSIC without looping. When the sound preference is off or
     * soundKey is empty, the literal NoSound is used as the source.
     */
    public void tocarSom(String soundKey) {

        Uri soundUri = Uri.parse(prefs.getBoolean("prefNotifSoundKey", true) && (!TextUtils.isEmpty(soundKey)) ?
                        soundKey : "NoSound");

        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(false);

        try {
            mediaPlayer.setDataSource(getApplicationContext(), soundUri);

            // Playback starts once asynchronous preparation finishes. A delayed task then stops
            // and releases the player after getDuration milliseconds if it is still playing.
            mediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
                final int duration = mp.getDuration();
                // Para e libera o player ao fim da duração, caso ainda esteja tocando
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // The completion listener may already have released the player by now, so each
                    // call is wrapped and any exception ignored.
                    try {
                        if (mediaPlayer.isPlaying()) {
                            try {
                                mediaPlayer.stop();
                            } catch (Throwable ignored) {
                            }
                            try {
                                mediaPlayer.release();
                            } catch (Throwable ignored) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }, duration);
            });

            // A normal end and an error both reset and release the player. Returning true marks
            // the error as handled, so no completion callback follows it.
            mediaPlayer.setOnCompletionListener(mp -> {
                mp.reset();
                mp.release();
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                mp.reset();
                mp.release();
                return true;
            });

            // Preparation does not block. Failures before it, such as a bad data source, release
            // the player in the catch.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            try { mediaPlayer.release(); } catch (Throwable ignored) {}
        }
    }
}
