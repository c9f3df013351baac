/*
 * Shows the activity_pa_list screen, reads prefCdFilialAtual into cdFilial and binds to
 * MideMexConnectionService through a TaxiServiceConnection when created. A wake lock keeps the
 * screen bright between onResume and onPause. The back key, onStop and onDestroy all call close,
 * which unbinds from the service and finishes the activity, so the screen ends as soon as it stops
 * being visible.
 */
package br.com.midemex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;

public class RelacaoPA extends Activity {
    String cdFilial;

    Context context;

    public BroadcastReceiver csr;
    private IntentFilter filter;
    private PowerManager.WakeLock wl;
    private Handler mHandler;
    // data managed by service
    ConnectionServiceCall service;
    private ServiceConnection callConnectService = null;
    private Intent aimConServ;
    private SharedPreferences prefs;

    /**
     * Unbinds first; any Throwable is only printed, and finish still runs in finally, with its own
     * errors printed too.
     */
    private void close()
    {
        try
        {
            unbindFromService();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                this.finish();
            } catch (Throwable ignored)
            {
                ignored.printStackTrace();
            }
        }
    }

    //Unbind from service
    private void unbindFromService()
    {
        if (callConnectService != null)
        {
            unbindService(callConnectService);
        }
    }

    @Override
    public void onBackPressed()
    {
        close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_list);

        context = this;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        cdFilial = prefs.getString("prefCdFilialAtual", "");

        PowerManager pm = (PowerManager) getSystemService(
                Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness. It is only created here
        // and held between onResume and onPause.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "td:DoNotDimScreen");

        mHandler = new Handler();

        // region startService
        aimConServ = new Intent(context, MideMexConnectionService.class);

        if (callConnectService == null)
        {
            callConnectService = new TaxiServiceConnection(this);
        }

        // BIND_AUTO_CREATE starts the service if it is not already running; the binding lasts
        // until close unbinds it.
        context.bindService(aimConServ, callConnectService, Context.BIND_AUTO_CREATE);

        // endregion
    }

    @Override
    public void onDestroy()
    {
        close();
        super.onDestroy();
    }

    @Override
    public void onStop()
    {
        close();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // release on a lock that is not held would throw, so isHeld guards it.
        if (this.wl.isHeld())
        {
            this.wl.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acquired with no timeout, so the lock is held until onPause releases it.
        this.wl.acquire();
    }
}
