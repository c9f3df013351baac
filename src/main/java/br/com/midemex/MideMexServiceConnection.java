/*
 * Bridges the bound connection service to the MideMex activity. On connect it stores the service
 * interface and builds GpsStatus. On the service's first init for a non-empty user id it may open
 * Splash. It then posts UI actions to the main handler and starts the Bluetooth thread. On
 * disconnect it clears the interface and posts two UI tasks, so later activity code finds
 * connectionService null until the next connect.
 */
package br.com.midemex;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import app.tracking.DelayedMediaAction;

import br.com.midemex.Enums.TipoApp;
import br.com.midemex.model.GpsStatus;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.DriverAppColumns;

public final class MideMexServiceConnection implements ServiceConnection {
    public final MideMex activity;

    public MideMexServiceConnection(MideMex activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.connectionService = ConnectionServiceCall.Stub.asInterface(service);

        try {
            activity.gpsStatus = new GpsStatus(activity.getApplicationContext(), activity.connectionService, activity.transitionDrawable, activity.loadingImage);

            // The block runs only while the service reports isIni as false and the user id is
            // non-empty, and setIni then marks it, so later reconnections skip it. Splash opens
            // only for the driver type, with request code 123, but setIni runs for every type.
            if (!activity.connectionService.isIni() && !activity.userId.equals("")) {
                if (DriverAppColumns.driverType == TipoApp.MOTORISTA.getId()) {
                    Intent intent = new Intent("android.intent.action.CALL");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(activity, Splash.class);
                    activity.startActivityForResult(intent, 123);
                }

                activity.connectionService.setIni();
            }

        } catch (Exception e) {
            // Any failure above, GpsStatus included, is only logged, and the posts below still
            // run.
            Log.e("MideMex", String.valueOf(e.getMessage()), e);
        }

        Handler handler = activity.mainHandler;
        handler.post(activity.clickListener22);
        handler.postDelayed(new DelayedMediaAction(24, this), 5000L);
        if (activity.connectionMode == 1) {
            handler.post(activity.clickListener16);

            try {
                ConnectionServiceCall connectionService = activity.connectionService;
                // With no interface, receivers are registered instead of connecting.
                if (connectionService != null) {
                    if (!connectionService.isLoggedIn()) {
                        try {
                            ConnectionServiceCall current = activity.connectionService;
                            if (current != null) {
                                // When the user is not logged in yet, connect is called with a
                                // null first argument and "available" status; a dead or failing
                                // service is reported to the presenter as a disconnect.
                                current.connect((String)null, "available", "available");
                            }
                        } catch (DeadObjectException e) {
                            activity.mainPresenter.onServiceDisconnected((ComponentName)null);
                        } catch (RemoteException e) {
                            activity.mainPresenter.onServiceDisconnected((ComponentName)null);
                        }
                    } else {
                        handler.post(activity.clickListener17);
                    }
                } else {
                    activity.registerReceivers();
                }
            } catch (RemoteException e) {
                Log.e("MideMex", "Unable to communicate with service");
                e.printStackTrace();
            }
        }

        try {
            // A null service or a failed call is ignored here, so the Bluetooth thread simply does
            // not start.
            activity.connectionService.callStartBluetoothThread();
        } catch (Exception e) {
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.connectionService = null;
        // the board shows the lost connection and asks to reconnect or restart the app
        if (activity.mainHandler != null) {
            activity.mainHandler.post(new MainUiTask(activity, 11));
            activity.mainHandler.post(new MainUiTask(activity, 19));
        }
    }
}
