/*
 * Runs a Worker's process() as a Runnable. Kind 0 calls it directly, while any other kind first
 * checks the target for null and does nothing if it is missing.
 */
package app.callbacks;

import app.ui.tasks.Worker;

public final class ActionRunnable implements Runnable {

    public final int kind;
    public final Worker target;

    public ActionRunnable(Worker target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Worker target = this.target;
        switch (this.kind) {
            case 0:
                // Kind 0 always has a target.
                target.process();
                return;

            default:
                if (target != null) {
                    target.process();
                    return;
                }
                return;
        }
    }
}
