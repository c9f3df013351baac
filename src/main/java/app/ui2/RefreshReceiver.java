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
        // Only kind 0 refreshes; every other value calls update with null.
        switch (kind) {
        case 0:
            owner.actionController.e();
            return;

        default:
            owner.actionController.f(null);
            return;
        }
    }
}
