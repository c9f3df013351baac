/*
 * Every channel made here gets high importance, and each remaining method changes one setting on a
 * channel the caller passes in. The system applies lights, vibration and lock-screen visibility
 * only when a channel is first registered with NotificationManager.createNotificationChannel, so
 * these setters must run before that.
 */
package br.com.midemex.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * API 26 notification channels of the ride offers (with and without map) and of the pushes, and the
 * light, vibration and lock-screen settings NotificationHelper gives them.
 */
public final class NotificationChannelFactory {

    public static final String MAP_CHANNEL_ID = "br.com.midemex.CHAMADO_MAPA";

    private NotificationChannelFactory() {
    }

    public static NotificationChannel getMapChannel(NotificationManager nm) {
        // Returns null while no channel with this id has been registered.
        return nm.getNotificationChannel(MAP_CHANNEL_ID);
    }

    public static NotificationChannel createMapChannel() {
        return createChannel(MAP_CHANNEL_ID, "Chamado com mapa");
    }

    public static NotificationChannel createNoMapChannel() {
        return createChannel(compat.NotificationChannelHelper.NO_MAP_CHANNEL_ID, "Chamado sem mapa");
    }

    public static NotificationChannel createPushChannel() {
        return createChannel(CanalNotificacao.PUSH_FIREBASE, "Avisos da central");
    }

    public static NotificationChannel createChannel(String id, String name) {
        // High importance lets the notification make sound and show as a heads-up.
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void disableLights(NotificationChannel channel) {
        channel.enableLights(false);
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void setPrivateVisibility(NotificationChannel channel) {
        // Shows only basic content on a secure lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

    public static void setSecretVisibility(NotificationChannel channel) {
        // Hides the notification entirely on a secure lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
    }
}
