package br.com.midemex;

import android.os.RemoteException;

/**
 * The passenger map's posted steps: kind 0 redraws the route from where the driver is (the
 * trimmed points in markerList); kind 1 asks the base for the passenger's position (st 323 with
 * the ride) once the driver is near, and asks again every 10 s until an error stops it.
 */
public final class AcharPassageiroTask implements Runnable {
    public final AcharPassageiroActivity activity;
    public final int kind;

    public AcharPassageiroTask(AcharPassageiroActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                if (activity.map != null) {
                    activity.drawRoute(activity.markerList);
                }
                return;
            default:
                activity.flag = true;
                try {
                    if (activity.service != null) {
                        activity.service.requisitaPosicaoPassageiro(activity.cdCorrida);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return;
                }
                activity.refreshHandler.postDelayed(this, 10000L);
                return;
        }
    }
}
