package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * API 26 notification channels of the app that are looked up or built without a context: the fixed
 * status channel, the ride channels and the push channel, plus the audio focus request of alerts.
 */
public final class NotificationChannelHelper {

    public static final String FIXED_CHANNEL_ID = "br.com.midemex.Fixa";
    public static final String NO_MAP_CHANNEL_ID = "br.com.midemex.CHAMADO_SEM_MAPA";
    public static final String PUSH_CHANNEL_ID = "pushFirebase";
    /** The id under which Firebase posts pushes that name no channel. */
    public static final String ALTERNATIVE_PUSH_CHANNEL_ID = "fcm_fallback_notification_channel";

    private NotificationChannelHelper() {
    }

    public static NotificationChannel getFixedChannel(NotificationManager nm) {
        return nm.getNotificationChannel(FIXED_CHANNEL_ID);
    }

    public static NotificationChannel getNoMapChannel(NotificationManager nm) {
        return nm.getNotificationChannel(NO_MAP_CHANNEL_ID);
    }

    public static NotificationChannel getPushChannel(NotificationManager nm) {
        return nm.getNotificationChannel(PUSH_CHANNEL_ID);
    }

    public static NotificationChannel getAlternativePushChannel(NotificationManager nm) {
        return nm.getNotificationChannel(ALTERNATIVE_PUSH_CHANNEL_ID);
    }

    /** Checked before each channel is built: channels exist from API 26 on. */
    public static void prepareChannel() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            throw new UnsupportedOperationException("notification channels need API 26");
    }

    /** The silent, low-importance channel of the permanent status notification. */
    public static NotificationChannel createFixedChannel() {
        NotificationChannel channel = new NotificationChannel(FIXED_CHANNEL_ID, "Status", NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        channel.setShowBadge(false);
        return channel;
    }

    /** A high-importance channel named by its id; callers set its description. */
    public static NotificationChannel createChannel(String id) {
        return new NotificationChannel(id, id, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setShowBadge(true);
    }

    /** Settings all alert channels share: badge, and over Do Not Disturb. */
    public static void applyCommonSettings(NotificationChannel channel) {
        channel.setShowBadge(true);
        channel.setBypassDnd(true);
    }

    public static void configureMessageChannel(NotificationChannel channel) {
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
    }

    public static void clearSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static AudioFocusRequest.Builder newFocusRequestBuilder() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
    }

    public static AudioFocusRequest.Builder prepareFocusRequest(AudioFocusRequest.Builder builder) {
        return builder.setAcceptsDelayedFocusGain(false).setWillPauseWhenDucked(false);
    }
}
