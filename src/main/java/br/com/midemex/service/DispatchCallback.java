package br.com.midemex.service;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

// Forwards a completed result to one of two handlers, chosen by kind
public final class DispatchCallback implements OnCompleteListener {
    public final ServiceBinderStub owner;
    /**
     * 0 routes to dispatchCallActionDone. Any other value routes to dispatchTokenReceived on the same
     * owner.
     */
    public final int kind;
    public DispatchCallback(ServiceBinderStub owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    @Override
    public final void onComplete(Task result) {
        switch (this.kind) {
        case 0:
        {
            ServiceBinderStub.dispatchCallActionDone(this.owner, result);
            break;
        }
        default:
        {
            ServiceBinderStub.dispatchTokenReceived(this.owner, result);
            break;
        }
        }
    }
}
