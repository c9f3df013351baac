package app.ui2;

/**
 * Screen update posted to the UI thread once a screen has its data. Kind 0: the open-calls popup
 * shows its new list; kind 1: the ride tabs get their status icons and the preselected ride's tab.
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
            default:
                return;
        }
    }
}
