/*
 * A ResultListener whose kind picks its reaction. Kind 0 answers state changes by queuing a
 * DelayedMediaAction on the background pool. Kind 1 fans each result out to the callbacks of every
 * session in a weakly held SessionRegistry. Kind 2 records results in a PendingSession. Any other
 * kind, and any other event for these kinds, returns without doing anything.
 */
package app.callbacks;

import cameraimpl.RefreshTimerTask;
import app.ui.tasks.ResponseData;
import app.ui.tasks.ResultListener;

import camerax.PendingSession;
import camerax.SessionEntry;

import app.device.ThreadPools;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.tracking.DelayedMediaAction;

import results.CapturedResult;

import sessions.ChunkEvent;
import sessions.SessionRegistry;

public final class DispatchCallback extends ResultListener {

    public final int kind;
    public final Object payload;

    public DispatchCallback(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * The registry is held only weakly, so this listener does not keep it alive. Once it is
     * collected, kind 1 results are dropped.
     */
    public DispatchCallback(SessionRegistry targetRef) {
        this.kind = 1;
        this.payload = new WeakReference(targetRef);
    }

    @Override // app.ui.tasks.ResultListener
    public final void onStateChange(int i) {
        // Only kind 0 reacts to state changes, and the new state value is not passed on.
        if (this.kind != 0) return;
        ThreadPools.background().execute(new DelayedMediaAction(1, this));
    }

    @Override // app.ui.tasks.ResultListener
    public final void onResult(int i, ResponseData responseData) {
        switch (this.kind) {
            case 1:
                WeakReference weakReference = (WeakReference) this.payload;
                SessionRegistry target = (SessionRegistry) weakReference.get();
                if (target == null) {
                    return;
                }
                Iterator it = ((HashSet<SessionEntry>) target.sessions).iterator();
                while (it.hasNext()) {
                    SessionEntry session = (SessionEntry) it.next();
                    RefreshTimerTask refreshTimer = session.timerTask;
                    Iterator it2 = ((List<ResultListener>) refreshTimer.captureConfig.callbacks).iterator();
                    while (it2.hasNext()) {
                        ResultListener dispatchCallback = (ResultListener) it2.next();
                        // Each callback receives its own ChunkEvent, carrying the response and the
                        // tag bundle of its session's capture config.
                        ChunkEvent chunkEvent = new ChunkEvent(responseData, refreshTimer.captureConfig.tagBundle, -1L);
                        dispatchCallback.onResult(i, chunkEvent);
                    }
                }
                return;

            case 2:
                PendingSession targetSession = (PendingSession) this.payload;
                Object completeLock = targetSession.lock;
                // Results that arrive after the session is marked closed are ignored. The closed
                // check, the put and update() all run under the session's lock.
                synchronized (completeLock) {
                    if (!targetSession.closed) {
                        targetSession.results.put(responseData.getKey(), new CapturedResult(responseData));
                        targetSession.update();
                    }
                }
                return;

            // Kind 0 ignores results.
            default:
                return;
        }
    }
}
