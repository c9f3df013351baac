package br.com.midemex.service;

import br.com.midemex.service.MideMexConnectionService.MideMexConnectionService$20;

// Runs one of two deferred tasks of the connection service, chosen by kind
public final class DispatchRunnable implements java.lang.Runnable {
    /**
     * 0 selects the MideMexConnectionService$20 task; any other value selects the ServiceBinderStub task. target must
     * match, or run() throws ClassCastException.
     */
    public final int kind;
    public final java.lang.Object target;
    public DispatchRunnable(int kind, java.lang.Object target) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void run() {
        switch (this.kind) {
        case 0:
        {
            MideMexConnectionService$20.runTask((MideMexConnectionService$20) this.target);
            break;
        }
        default:
        {
            ServiceBinderStub.dispatchCancelNotification((ServiceBinderStub) this.target);
            break;
        }
        }
    }
}
