package br.com.midemex;

import android.app.ProgressDialog;

/**
 * Runs on the UI thread for a DocumentCaptureActivity's progress dialog: kind 2 shows it, creating
 * it on first use, kind 1 hides it, kind 0 dismisses it and lets the next show create a new one.
 */
public final class ShowProgressRunnable implements Runnable {

    public final DocumentCaptureActivity activity;

    public final int kind;

    public ShowProgressRunnable(DocumentCaptureActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        DocumentCaptureActivity activity = this.activity;
        switch (this.kind) {
            case 2:
                if (activity.progressDialog == null) {
                    activity.progressDialog = new ProgressDialog(activity);
                    activity.progressDialog.setMessage("Aguarde...");
                    activity.progressDialog.setCancelable(false);
                }
                if (!activity.isFinishing()) {
                    activity.progressDialog.show();
                }
                return;
            case 1:
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.hide();
                }
                return;
            default:
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }
        }
    }
}
