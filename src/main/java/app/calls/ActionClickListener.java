/*
 * Routes a click to one QueueFragment action chosen by the mode fixed at construction, so one
 * class serves several buttons. Modes 0 and 6 open the status dialog. Mode 1 requests a reload.
 * Modes 2 to 5 toggle filtering, toggle refresh, open the order dialog and open sort options. Any
 * other mode dismisses infoDialog. The listener keeps no state of its own and only calls into the
 * owning fragment.
 */
package app.calls;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final QueueFragment owner;
    public final int mode;

    public ActionClickListener(QueueFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // The mode is read on each click. Any unmatched value, negatives included, falls to the
        // default branch.
        switch (mode) {
            case 0:
                this.owner.showStatusDialog();
                break;
            case 1:
                QueueFragment frag = this.owner;
                // A manual reload is accepted only after more than 5 countdown ticks. TickTask
                // mode 1 adds one each second. The reload resets the count and posts
                // mytimerrun.
                if (frag.pendingCount > 5) {
                    frag.cancelRefreshTimer();
                    frag.pendingCount = 0;
                    frag.handler.post(frag.mytimerrun);
                }
                break;
            case 2:
                owner.toggleFilterMatches();
                break;
            case 3:
                QueueFragment oc = this.owner;
                // Modes 3 to 5 catch any Throwable, so a failure inside those fragment calls
                // leaves the click with no visible effect.
                try {
                    oc.toggleRefresh();
                } catch (Throwable ignored) {
                }
                break;
            case 4:
                oc = this.owner;
                try {
                    oc.showOrderDialog();
                } catch (Throwable ignored) {
                }
                break;
            case 5:
                oc = this.owner;
                try {
                    oc.showSortOptions();
                } catch (Throwable ignored) {
                }
                break;
            case 6:
                this.owner.showStatusDialog();
                break;
            default:
                this.owner.infoDialog.dismiss();
                break;
        }
    }
}
