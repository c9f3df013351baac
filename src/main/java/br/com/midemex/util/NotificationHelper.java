/*
 * Builds notifications and manages their channels on Android O and later. Construction creates the
 * fixed, map, no-map and push channels when the notification manager does not already return them.
 * buildNotification derives a channel id from the message type, the sound, vibration and light
 * preferences and the sound path, creates that channel on first use and deletes older channels of
 * the same type. When channel creation throws, a static flag and a preference are set, an existing
 * fallback channel is chosen, and the sound may be played directly through playSound.
 */
package br.com.midemex.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.midemex.Enums.TipoApp;
import br.com.midemex.MideMex;
import br.com.midemex.R;
import compat.NotificationChannelHelper;
import strings.StringUtils2;

import java.util.List;

public final class NotificationHelper extends ContextWrapper {

    /**
     * Process-wide flag shared by every instance. markChannelLimitExceeded only ever sets it to
     * true, and nothing in this class clears it. volatile makes the write visible to other threads
     * without locking.
     */
    public static volatile boolean channelLimitReached = false;

    /**
     * Default shared preferences of the wrapped context. buildNotification and playSound read the
     * user's notification settings from it.
     */
    public final SharedPreferences preferences;
    public NotificationManager notificationManager;

    /**
     * The in-memory flag is set first, so it changes even when ctx is null or the preference write
     * throws. apply() persists the key asynchronously.
     */
    public static void markChannelLimitExceeded(Context ctx) {
        channelLimitReached = true;
        if (ctx != null)
        {
            try
            {
                PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext())
                    .edit()
                    .putBoolean("pref_limite_canais_excedido", true)
                    .apply();
            } catch (Exception e)
            {
                // Ignora erros ao salvar preferência
            }
        }
    }

    public NotificationHelper(ContextWrapper base) {
        super(base);

        preferences = PreferenceManager.getDefaultSharedPreferences(base);

        // Channels exist only from Android O. Each channel method also checks the version itself,
        // so direct calls are guarded as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            createStaticChannels();
            createPushChannel();
        }
    }

    /**
     * Creates each static channel only when the manager does not already return it, so building a
     * helper repeatedly leaves existing channels untouched.
     */
    public final void createStaticChannels() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        try {
            // The fixed channel has its own try block, so a failure here still lets the map
            // channels below be attempted.
            if (NotificationChannelHelper.getFixedChannel(getNotificationManager()) == null) {
                NotificationChannelHelper.prepareChannel();
                NotificationChannel channel = NotificationChannelHelper.createFixedChannel();
                NotificationChannelFactory.disableLights(channel);
                NotificationChannelFactory.disableVibration(channel);
                NotificationChannelFactory.setSecretVisibility(channel);
                getNotificationManager().createNotificationChannel(channel);
            }
        } catch (Exception e) {
            Log.e("NotificationUtils", String.valueOf(e.getMessage()));
            // Any exception while creating a channel is treated as having hit the channel limit.
            markChannelLimitExceeded(getApplicationContext());
        }

        // The map and no-map channels share one try block. If the map channel throws, the no-map
        // channel is not attempted on this call.
        try {
            NotificationChannel mapaChannel = NotificationChannelFactory.getMapChannel(getNotificationManager());
            if (mapaChannel == null)
            {
                NotificationChannelHelper.prepareChannel();
                mapaChannel = NotificationChannelFactory.createMapChannel();
                NotificationChannelHelper.applyCommonSettings(mapaChannel);
                NotificationChannelFactory.enableLights(mapaChannel);
                NotificationChannelFactory.enableVibration(mapaChannel);
                getNotificationManager().createNotificationChannel(mapaChannel);
            }

            NotificationChannel noMapaChannel = NotificationChannelHelper.getNoMapChannel(getNotificationManager());
            if (noMapaChannel == null)
            {
                NotificationChannelHelper.prepareChannel();
                noMapaChannel = NotificationChannelFactory.createNoMapChannel();
                NotificationChannelHelper.applyCommonSettings(noMapaChannel);
                NotificationChannelFactory.enableLights(noMapaChannel);
                NotificationChannelFactory.enableVibration(noMapaChannel);
                getNotificationManager().createNotificationChannel(noMapaChannel);
            }
        } catch (Exception e) {
            Log.e("NotificationUtils", "Erro ao criar canais estaticos de corrida: " + e.getMessage());
            markChannelLimitExceeded(getApplicationContext());
        }
    }

    public final void createPushChannel() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        try {
            // Returns early when the push channel already exists. A creation failure is flagged
            // the same way as for the static channels.
            if (NotificationChannelHelper.getPushChannel(getNotificationManager()) != null) {
                return;
            }

            NotificationChannelHelper.prepareChannel();
            NotificationChannel channel = NotificationChannelFactory.createPushChannel();
            NotificationChannelFactory.enableLights(channel);
            NotificationChannelFactory.enableVibration(channel);
            NotificationChannelFactory.setPrivateVisibility(channel);
            getNotificationManager().createNotificationChannel(channel);
        } catch (Exception e) {
            Log.e("NotificationUtils", "Erro ao criar canal pushFirebase: " + e.getMessage());
            markChannelLimitExceeded(getApplicationContext());
        }
    }

    /**
     * Deletes every channel whose id starts with tipoPrefix plus an underscore, except canalAtual.
     * For tipoPrefix "idMsgPergunta" and canalAtual "idMsgPergunta_17_ab", "idMsgPergunta_13_cd"
     * is deleted while "idMsgPerguntaX_1" is kept.
     */
    public final void deleteObsoleteChannels(String tipoPrefix, String canalAtual) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        try {
            List<NotificationChannel> canais = getNotificationManager().getNotificationChannels();
            if (canais == null) return;

            // The trailing underscore keeps types that share a leading name apart.
            // "idMsgNovoChamadoProg_..." does not start with "idMsgNovoChamado_", so cleaning up
            // idMsgNovoChamado never removes idMsgNovoChamadoProg channels.
            String prefixoParaBuscar = tipoPrefix + "_";

            for (NotificationChannel canal : canais) {
                String canalId = canal.getId();
                if (canalId == null) continue;

                if (!canalId.startsWith(prefixoParaBuscar)) continue;

                if (canalId.equals(canalAtual)) continue;

                getNotificationManager().deleteNotificationChannel(canalId);
            }
        } catch (Exception e) {
            // Failures here are only logged. Unlike channel creation, they do not set the limit
            // flag.
            Log.e("NotificationUtils", "Erro ao deletar canais obsoletos: " + e.getMessage());
        }
    }

    /**
     * Looks up the system service once and caches it in the field, so later calls reuse the same
     * manager.
     */
    public final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public final NotificationCompat.Builder buildNotification(String sound, String tituloNotification, String corpo, String idMsg) {

        int icone = (DriverAppColumns.driverType == br.com.midemex.Enums.TipoApp.FROTA.getId())
            ? R.drawable.ic_notification_frota
            : R.drawable.ic_notification;

        // channel name string resource per message type
        String canalNome = getString(2131886441);

        // Picks the channel's display name from idMsg, and unknown ids keep the default name set
        // above. A null idMsg throws NullPointerException here, because a switch on a String
        // dereferences it.
        switch (idMsg) {

            case "idMsgVariada":
                canalNome = getString(2131886441);
                break;

            case "idMsgNovoChamado":
                canalNome = getString(2131886429);
                break;

            case "idMsgNovoChamadoProg":
                canalNome = getString(2131886431);
                break;

            case "idMsgOfereceQRV":
                canalNome = getString(2131886435);
                break;

            case "idMsgAlertaQRV":
                canalNome = getString(2131886420);
                break;

            case "idMsgPergunta":
                canalNome = getString(2131886438);
                break;

            case "idNotifIni":
                canalNome = getString(2131886444);
                break;

            case "idSinalGps":
                canalNome = getString(2131886447);
                break;

            case "idServiceDesc":
                canalNome = getString(2131886450);
                break;

            default:
                break;
        }

        // The audio type is stored as a string with default "2". A value that is not an integer
        // makes parseInt throw NumberFormatException, which this method does not catch. Type 1
        // means the sound is played through playSound instead of by the channel.
        int audioTipo = Integer.parseInt(
            preferences.getString("prefAudioTipoKey", "2"));

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
            .build();

        boolean mostrarVibrate = preferences.getBoolean("prefNotifVibrationKey", true);
        // A sound argument of "NoSound" turns sound off for this notification even when the
        // preference is on.
        boolean mostrarSom = preferences.getBoolean("prefNotifSoundKey", true) && !"NoSound".equals(sound);
        boolean mostrarLuz = preferences.getBoolean("prefNotifLEDKey", true);

        String pathSom = "nosound";
        Uri somUri = null;

        if (mostrarSom)
        {
            // A null or empty sound falls back to the bundled raw notification sound. Any other
            // value is parsed as a Uri.
            if (TextUtils.isEmpty(sound))
            {
                somUri = XmlUtils.getRawUri(getApplicationContext(), R.raw.som_notificacao);
            } else
            {
                somUri = Uri.parse(sound);
            }

            // audio type 1 plays the sound directly on the music stream
            if (audioTipo == 1)
            {
                pathSom = "stream_music_" + (somUri != null ? somUri.toString() : "default");
                if (somUri != null)
                {
                    playSound(somUri.toString());
                }
            } else
            {
                // For the other audio types, the path is the Uri text, or "default" when no Uri
                // was obtained. It feeds the hash in the channel id.
                pathSom = somUri != null ? somUri.toString() : "default";
            }
        }

        // channel id encodes the sound, vibration, light and audio type settings
        int hash = (mostrarSom ? 1 : 0) << 1
            | (mostrarVibrate ? 1 : 0)
            | (mostrarLuz ? 1 : 0) << 2
            | audioTipo << 3;

        // The id looks like "idMsgPergunta_" plus the hex flags and the sound path's hex hash.
        // Changing any setting or sound path gives a new id, and therefore a new channel, since
        // an existing channel's sound, vibration and light cannot be changed.
        String canalId = StringUtils2.builderOf(idMsg, "_").append(Integer.toHexString(hash)).append("_").append(Integer.toHexString(pathSom.hashCode())).toString();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // An existing channel with this id is reused as is. Its settings already match what
            // the id encodes, so nothing is reconfigured.
            NotificationChannel canalExistente = getNotificationManager().getNotificationChannel(canalId);

            if (canalExistente == null)
            {
                NotificationChannel canal = NotificationChannelFactory.createChannel(canalId, canalNome);

                canal.enableLights(mostrarLuz);
                canal.enableVibration(mostrarVibrate);
                NotificationChannelHelper.configureMessageChannel(canal);
                NotificationChannelFactory.setPrivateVisibility(canal);
                NotificationChannelHelper.applyCommonSettings(canal);

                // The channel carries the sound only when the system should play it. With audio
                // type 1, playSound has already started the sound, so the channel is made silent
                // to avoid playing it twice.
                boolean canalComSom = mostrarSom && audioTipo != 1 && somUri != null;

                if (canalComSom)
                {
                    canal.setSound(somUri, audioAttributes);
                } else
                {
                    NotificationChannelHelper.clearSound(canal);
                }

                try
                {
                    getNotificationManager().createNotificationChannel(canal);
                    // Obsolete channels of this type are deleted only after the new one was
                    // created, so a failed creation leaves the older channels available as
                    // fallbacks.
                    deleteObsoleteChannels(idMsg, canalId);
                } catch (Exception e)
                {
                    String errorMsg = e.getMessage();
                    Log.e("NotificationUtils", "Erro ao criar canal: " + errorMsg);
                    markChannelLimitExceeded(getApplicationContext());

                    // The notification is redirected to an existing channel chosen by
                    // findFallbackChannel. From here on, canalId names that channel for the
                    // builder below.
                    canalId = findFallbackChannel(idMsg);

                    NotificationChannel canalFallback = getNotificationManager().getNotificationChannel(canalId);
                    boolean fallbackTemImportanciaAdequada = canalFallback != null
                        && canalFallback.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT;
                    boolean fallbackTemSom = canalFallback != null && canalFallback.getSound() != null;
                    // A fallback is adequate only if it exists, has at least IMPORTANCE_DEFAULT
                    // and has a sound. When the returned fixed id has no channel, canalFallback is
                    // null and the fallback counts as inadequate.
                    boolean canalFallbackAdequado = canalFallback != null
                        && fallbackTemImportanciaAdequada
                        && fallbackTemSom;

                    if (mostrarSom
                        && audioTipo != 1
                        && somUri != null
                        && !canalFallbackAdequado)
                    {
                        // When the fallback would stay silent, the chosen sound is played directly
                        // so it is still heard. Audio type 1 is excluded because its sound already
                        // played.
                        playSound(somUri.toString());
                    }
                }
            }
        }

        Intent notificationIntent = new Intent(getApplicationContext(), MideMex.class);
        // Tapping opens MideMex. With request code 0 and the same Intent every time, all
        // notifications share one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            getApplicationContext(),
            0,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE);

        // On Android O and later, the channel's settings decide sound, vibration and lights. The
        // builder values set below take effect on older versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), canalId)
            .setContentTitle(tituloNotification)
            .setContentText(corpo)
            .setContentIntent(pendingIntent)
            .setSmallIcon(icone)
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (mostrarSom && audioTipo != 1 && somUri != null)
        {
            builder.setSound(somUri);
        }

        if (mostrarVibrate)
        {
            // Pattern: wait 500 ms, vibrate 500 ms, pause 500 ms.
            builder.setVibrate(new long[]{500, 500, 500});
        }

        if (mostrarLuz)
        {
            // Opaque green LED, 500 ms on and 500 ms off.
            builder.setLights(0xFF00FF00, 500, 500);
        }

        return builder;
    }

    /**
     * Returns an existing channel id in order of preference: a channel of the same type prefix,
     * then one whose id contains "CHAMADO" or is "pushFirebase", then one with at least
     * IMPORTANCE_HIGH, then any other than the fixed channel. Returns the fixed id before Android
     * O, on an empty or null list, or when listing throws.
     */
    public final String findFallbackChannel(String tipo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            try
            {
                List<NotificationChannel> canais = getNotificationManager().getNotificationChannels();
                if (canais != null && !canais.isEmpty())
                {
                    for (NotificationChannel canal : canais)
                    {
                        if (canal.getId() != null && canal.getId().startsWith(tipo + "_"))
                        {
                            return canal.getId();
                        }
                    }

                    for (NotificationChannel canal : canais)
                    {
                        if (canal.getId() != null && (canal.getId().contains("CHAMADO") || "pushFirebase".equals(canal.getId())))
                        {
                            return canal.getId();
                        }
                    }

                    for (NotificationChannel canal : canais)
                    {
                        if (canal.getId() != null && canal.getImportance() >= NotificationManager.IMPORTANCE_HIGH)
                        {
                            return canal.getId();
                        }
                    }

                    for (NotificationChannel canal : canais)
                    {
                        if (canal.getId() != null && !"br.com.midemex.Fixa".equals(canal.getId()))
                        {
                            return canal.getId();
                        }
                    }

                    // Reached only when every listed id is null or the fixed id, because the
                    // previous loop returns any other non-null id.
                    return canais.get(0).getId();
                }
            }
            catch (Exception e) {}
        }

        return "br.com.midemex.Fixa";
    }

    /**
     * Plays a sound once through a new MediaPlayer on the music stream, independent of any
     * channel. It honours the sound preference and the "NoSound" value, and an empty Uri string
     * selects the bundled raw sound.
     */
    public final void playSound(String somUri) {

        if (!preferences.getBoolean("prefNotifSoundKey", true) || "NoSound".equals(somUri))
        {
            return;
        }

        Uri somUriFinal = TextUtils.isEmpty(somUri) ? XmlUtils.getRawUri(getApplicationContext(), R.raw.som_notificacao) : Uri.parse(somUri);

        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(false);

        try
        {
            mediaPlayer.setDataSource(getApplicationContext(), somUriFinal);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Preparation is asynchronous, so playback starts in this listener rather than
                    // after prepareAsync returns.
                    mp.start();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try
                    {
                        mp.release();
                    } catch (Exception e)
                    {
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    try
                    {
                        mp.release();
                    } catch (Exception e)
                    {
                    }
                    // Returning true marks the error as handled, so onCompletion is not also
                    // called and the player is released only here.
                    return true;
                }
            });

            // No reference to the player is kept. The completion and error listeners are what
            // release it.
            mediaPlayer.prepareAsync();
        } catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                // If setup throws before prepareAsync, neither listener will fire, so the player
                // is released here.
                mediaPlayer.release();
            } catch (Throwable ex)
            {
            }
        }
    }
}
