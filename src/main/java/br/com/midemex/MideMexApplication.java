/*
 * Sets up notification channels once at process start on API 26 and later, where channels exist,
 * then passes the NotificationManager to XmlUtils.configure.
 */
package br.com.midemex;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Build;

import br.com.midemex.util.NotificationHelper;
import br.com.midemex.util.XmlUtils;

public class MideMexApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        // Any exception during this setup is swallowed, so startup continues even if some channels
        // were not created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationHelper notificationHelper = new NotificationHelper(this);
                notificationHelper.createStaticChannels();
                notificationHelper.createPushChannel();

                NotificationManager nm = getSystemService(NotificationManager.class);
                if (nm != null) {
                    XmlUtils.configure(nm);
                }
            } catch (Exception e) {
                // Silencia erros de notificação
            }
        }
    }
}
