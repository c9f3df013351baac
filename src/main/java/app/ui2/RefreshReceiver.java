package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class RefreshReceiver extends BroadcastReceiver
{
    public final int kind;
    public final ChamadoDetailFragment owner;

    public RefreshReceiver(ChamadoDetailFragment occurrencefragment, int i)
    {
        kind = i;
        owner = occurrencefragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Kind 0 sends the ride's start; every other value sends its arrival, with no screen to tell.
        switch (kind) {
        case 0:
            owner.actionController.sendStart();
            return;

        default:
            owner.actionController.sendArrival(null);
            return;
        }
    }
}
