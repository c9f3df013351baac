package app.tracking;

import android.util.Log;

import br.com.midemex.MideMexServiceConnection;

/**
 * A Runnable posted later, its job chosen by kind. Kind 24: five seconds after MideMex is bound
 * to the connection service, the first refresh of the GPS status icon. Kind 25: WebViewCustom's
 * Back, run on the UI thread.
 */
public final class DelayedMediaAction implements Runnable {
    public final int kind;
    public final Object owner;

    public DelayedMediaAction(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 24: {
                MideMexServiceConnection connection = (MideMexServiceConnection) owner;
                try {
                    if (connection.activity.gpsStatus != null) {
                        connection.activity.gpsStatus.updateGPSStatus();
                    }
                } catch (Exception e) {
                    Log.e("MideMex", String.valueOf(e.getMessage()));
                }
                break;
            }
            case 25:
                // WebViewCustom's Back (also called from its page's script): the page closes.
                ((br.com.midemex.WebViewCustom) owner).finish();
                break;
            default:
                break;
        }
    }
}
