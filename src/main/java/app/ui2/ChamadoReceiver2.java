/*
 * Receives broadcasts that carry an "xml" extra and passes that payload to a TaskRunnable started
 * on a new thread, so onReceive returns without running the work itself. The mode fixed at
 * construction picks the task code: 0 uses 21, any other value uses 23.
 */
package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.midemex.TaskRunnable;

public final class ChamadoReceiver2 extends BroadcastReceiver {
   public final int mode;
   public final ChamadoEmAbertoDialog owner;

   public ChamadoReceiver2(ChamadoEmAbertoDialog owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      // Both branches differ only in the log text and the task code. Only mode 0 takes the first
      // branch; 1 or any other number falls to default.
      switch(this.mode) {
      case 0:
         {
            System.out.println(">>>>>>>>>>>>>>>>>>>> Chamado Programado");
            String xml = intent.getStringExtra("xml");
            TaskRunnable task = new TaskRunnable(21, this);
            task.payload = xml;
            (new Thread(task)).start();
            return;
         }
      default:
         {
            System.out.println(">>>>>>>>>>>>>>>>>>>> Chamado em Aberto");
            String xml = intent.getStringExtra("xml");
            TaskRunnable task = new TaskRunnable(23, this);
            task.payload = xml;
            (new Thread(task)).start();
            return;
         }
      }
   }
}
