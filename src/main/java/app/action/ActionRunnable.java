package app.action;

/**
 * Posted action of the shared-ride detail's menu: 0 opens the communication with the base
 * (abreComu), 1 the ride's service confirmations (listaComuChamado), both through MideMex.
 */
public final class ActionRunnable implements Runnable {
    public final com.google.android.gms.cloudmessaging.RideActionController controller;
    public final int kind;

    public ActionRunnable(com.google.android.gms.cloudmessaging.RideActionController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.controller.sendCommand(this.kind == 0 ? "abreComu" : "listaComuChamado");
    }
}
