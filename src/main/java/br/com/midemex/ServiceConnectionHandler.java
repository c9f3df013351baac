/*
 * Service connection whose mode picks one of two behaviours. For mode 0, connecting does nothing
 * and a disconnect clears PAXUnidade's service reference. For other modes, a connection marks the
 * RideDetailFragment as bound and runs, in list order, the actions it queued while unbound; a
 * disconnect does nothing.
 */
package br.com.midemex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.ui2.RideDetailFragment;

import java.util.ArrayList;

public final class ServiceConnectionHandler implements ServiceConnection {
   public final int mode;
   public final Object target;

   public ServiceConnectionHandler(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   private final void onConnectedNotify(ComponentName name, IBinder binder) {
   }

   private final void onDisconnectedNotify(ComponentName name) {
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      switch (this.mode) {
         case 0:
            break;
         default: {
            RideDetailFragment fragment = (RideDetailFragment) this.target;
            // serviceBound is set first, so anything that checks it during the queued actions sees
            // true.
            fragment.serviceBound = true;
            // Run the actions queued while the service was not yet bound.
            ArrayList list = fragment.pendingActions;
            for (Runnable runnable : (ArrayList<Runnable>) list) {
               runnable.run();
            }
            // Clearing after the loop stops each action from running again on a later connection;
            // actions must not add to pendingActions while it is being iterated.
            list.clear();
            break;
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      switch (this.mode) {
         case 0:
            ((PAXUnidade) this.target).service = null;
            return;
         default:
            return;
      }

   }
}
