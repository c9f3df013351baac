package app.ui2;

import android.app.Activity;

/**
 * Runs one of four fragment actions chosen by the number given at construction. Any number other
 * than 0, 1 or 2 starts the ride.
 */
public final class TaskRunnable implements Runnable {
    public final int action;
    public final RideDetailFragment fragment;

    public TaskRunnable(RideDetailFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.fragment.finishCorrida(false, false);
                return;
            case 1:
                this.fragment.releaseResources();
                return;
            case 2:
                RideDetailFragment fragment = this.fragment;
                // ChamadoTask 1 is posted to the UI thread only while the fragment is attached and
                // its activity exists and is not finishing. Otherwise the task is dropped.
                if (fragment.isAdded()) {
                    Activity activity = fragment.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new ChamadoTask(fragment, 1));
                    }
                }
                break;
            default:
                this.fragment.startCorrida();
                return;
        }
    }
}
