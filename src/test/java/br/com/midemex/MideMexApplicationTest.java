/*
 * Checks that once the application has started, the NotificationManager holds at least one
 * notification channel.
 */
package br.com.midemex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MideMexApplicationTest {

    @Test
    public void onCreateCreatesTheNotificationChannels() {
        // Robolectric has already run MideMexApplication.onCreate, the manifest's application
        assertTrue(RuntimeEnvironment.getApplication() instanceof MideMexApplication);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Only a non-empty list is asserted, so a single channel passes; the ids and settings of
        // the channels are not checked.
        assertFalse(nm.getNotificationChannels().isEmpty());
    }
}
