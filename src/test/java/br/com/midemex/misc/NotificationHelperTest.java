/*
 * Checks that NotificationHelper gives a notification type a channel whose id is the type id plus
 * a suffix, built from the sound, vibration and light settings in default shared preferences. When
 * a setting changes, a new channel id is created and the old channel is deleted; while the
 * settings stay the same, the id is reused.
 */
package br.com.midemex.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import br.com.midemex.util.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A notification type gets one channel for the current sound/vibration/light settings; a change replaces it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void changingTheLightSettingReplacesTheTypesChannel() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Built with default preferences, where lights are on; "NoSound" yields a channel with no
        // sound, as asserted for the second channel.
        String antes = new NotificationHelper(context).buildNotification("NoSound", "Pergunta", "Responda", "idMsgPergunta").build().getChannelId();
        assertTrue(antes.startsWith("idMsgPergunta_"));
        assertTrue(nm.getNotificationChannel(antes).shouldShowLights());

        // Turning off prefNotifLEDKey is the only difference between the two builds.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefNotifLEDKey", false).apply();
        String depois = new NotificationHelper(context).buildNotification("NoSound", "Pergunta", "Responda", "idMsgPergunta").build().getChannelId();

        assertNotEquals(antes, depois);
        NotificationChannel canal = nm.getNotificationChannel(depois);
        assertFalse(canal.shouldShowLights());
        assertNull(canal.getSound());
        // The old channel is deleted, so the type is left with a single channel.
        assertNull(nm.getNotificationChannel(antes));
        // Different title and text with the same settings give the same id, so the suffix depends
        // on settings, not on content.
        assertEquals(depois, new NotificationHelper(context).buildNotification("NoSound", "Outra", "Texto", "idMsgPergunta").build().getChannelId());
    }
}
