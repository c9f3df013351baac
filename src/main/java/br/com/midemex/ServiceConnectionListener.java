package br.com.midemex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.ui2.RideDetailFragment;

import java.util.ArrayList;

/**
 * Last step of a screen's connection to the service. Kind 1: the ride screen is ready, and the
 * actions that waited for it run now, in order.
 */
public final class ServiceConnectionListener implements ServiceConnection {
    public final int kind;
    public final Object target;

    public ServiceConnectionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        if (this.kind == 1) {
            RideDetailFragment fragment = (RideDetailFragment) this.target;
            fragment.ready = true;
            ArrayList pending = new ArrayList(fragment.pendingRunnables);
            fragment.pendingRunnables.clear();
            for (Object runnable : pending) {
                ((Runnable) runnable).run();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
