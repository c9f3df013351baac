package br.com.midemex.service;

import async.AsyncResult;
import async.CompletionListener;

// Forwards a completed result to one of two handlers, chosen by kind
public final class DispatchCallback implements CompletionListener {
    public final MideMexConnectionService$24 owner;
    /**
     * 0 routes to handleFirstResult. Any other value routes to handleSecondResult on the same
     * owner.
     */
    public final int kind;
    public DispatchCallback(MideMexConnectionService$24 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    @Override
    public final void onComplete(AsyncResult result) {
        switch (this.kind) {
        case 0:
        {
            MideMexConnectionService$24.handleFirstResult(this.owner, result);
            break;
        }
        default:
        {
            MideMexConnectionService$24.handleSecondResult(this.owner, result);
            break;
        }
        }
    }
}
