package app.ui2;

/**
 * Screen update posted to the UI thread once a screen has its data. Kind 0: the open-calls popup
 * shows its new list; kind 1: the ride tabs get their status icons and the preselected ride's tab; kind 2: the
 * queue's first loaded answer gets its list adapter, later answers only refresh it.
 */
public final class TabClickListener implements Runnable {
    public final int kind;
    public final Object target;

    public TabClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ChamadoEmAbertoDialog dialog = (ChamadoEmAbertoDialog) this.target;
                dialog.callList.setAdapter(dialog.adapter);
                return;
            }
            case 1: {
                CorridaDetTabDialog dialog = (CorridaDetTabDialog) this.target;
                dialog.refreshTabIcons(dialog.selectedCorridaId);
                return;
            }
            case 2: {
                app.calls.QueueFragment queue = (app.calls.QueueFragment) this.target;
                queue.handler.post(queue.timerRunnable);
                queue.silent = true;
                return;
            }
            default:
                return;
        }
    }
}
