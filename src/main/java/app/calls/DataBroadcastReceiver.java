/*
 * Receives broadcasts for a QueueFragment, with the mode picking the action. Mode 0 looks up a
 * cached payload in TimedValueCache by the "dataId" extra and feeds it through updateQtdCounts,
 * loadQueueData and updateConsultaGeralCounts. Any other mode opens the position detail for the
 * "nrIndice" extra, which defaults to 0.
 */
package app.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.midemex.util.TimedValue;
import br.com.midemex.util.TimedValueCache;

public final class DataBroadcastReceiver extends BroadcastReceiver {
    public final int mode;
    public final QueueFragment owner;

    public DataBroadcastReceiver(QueueFragment owner, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 0:
                String value = TimedValueCache.INSTANCE.entries.get(intent.getStringExtra("dataId")).value;
                QueueFragment frag = this.owner;
                // Skips the update while a previous one is still running
                if (frag.isFirstLoad) {
                    // The flag is cleared for the duration and restored in finally, so a failing
                    // load still lets later broadcasts through. Exceptions are only printed.
                    frag.isFirstLoad = false;
                    try {
                        frag.updateQtdCounts();
                        Log.e("ConsultaGeralFragment", value);
                        frag.loadQueueData(value);
                        frag.updateConsultaGeralCounts();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        frag.isFirstLoad = true;
                    }
                }
                break;
            default:
                int index = intent.getIntExtra("nrIndice", 0);
                this.owner.showPositionDetail(index);
        }
    }
}
