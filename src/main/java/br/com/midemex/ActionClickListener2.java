/*
 * Handles taps on MideMex dialog buttons by running one of five actions, chosen by the code given
 * at construction, against the owning MideMex screen. value holds a comma-separated string.
 * Actions 2, 3 and the default use only its first field as the call id, while actions 0 and 1 pass
 * it whole. Four of the five actions close one of the owner's confirmation dialogs.
 */
package br.com.midemex;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int action;
    public final MideMex owner;
    public final String value;

    public ActionClickListener2(int action, MideMex instance, String value) {
        this.action = action;
        this.owner = instance;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        // Codes 0 to 3 each pick a handler, and any other code resets the call's notification
        // timer.
        switch (action) {
            case 0:
                onClickAssumir(view);
                return;
            case 1:
                onClickConfirmar(view);
                return;
            case 2:
                onClickFoca1(view);
                return;
            case 3:
                onClick2(view);
                return;
            default:
                onDefault(view);
        }
    }

    private void onClickAssumir(View view) {
        // post only queues clickListener10, so when the click arrives on the main thread it runs
        // after selectBranch has returned.
        owner.mainHandler.post(owner.clickListener10);
        owner.selectBranch(value);
    }

    private void onClickConfirmar(View view) {
        String statusCode = value;
        MideMex act = owner;
        act.confirmAction(statusCode);
        act.confirmDialog2.dismiss();
    }

    private void onClickFoca1(View view) {
        MideMex act = this.owner;

        // ** ---- Chama FOCA1 ----
        act.confirmDialog.dismiss();
        try {
            act.connectionService.callAction("focaMideMex");
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        androidx.fragment.app.DialogFragment detailFragment = act.detailFragment;
        Dialog dialog;
        boolean isHidden;
        // isHidden is true when there is no detail fragment, when it has no dialog, or when that
        // dialog is not on screen.
        if (detailFragment != null && (dialog = detailFragment.getDialog()) != null && dialog.isShowing()) {
            isHidden = false;
        } else {
            isHidden = true;
        }

        // ** Exibe Detail da chamada que será Focada
        String id = this.value.split("\\,")[0];
        long delayMs = 0L;
        // A hidden detail is opened first and the focus step waits 1600 ms for it to appear. An
        // already visible one needs only 100 ms.
        if (isHidden) {
            act.callChamado("", id, "", null);
            delayMs = 1600L;
        } else {
            delayMs = 100L;
        }
        Handler handler = act.mainHandler;
        // The mode-5 task gets the id through its value field before it is posted.
        Object taskRunnable = new DelayedTask(5, this);
        ((DelayedTask) taskRunnable).value = id;
        handler.postDelayed((Runnable) taskRunnable, delayMs);
    }
    
    private void onClick2(View view) {
        MideMex mideMex = owner;
        String str = this.value;
        mideMex.confirmDialog.dismiss();
        mideMex.openCorrida(str.split("\\,")[0]);
    }

    private void onDefault(View view) {
        MideMex lblActiveContent = this.owner;
        Object cdChamado;
        try {
            cdChamado = this.value;
            String[] split = ((String) cdChamado).split("\\,");
            cdChamado = split[0];
            ContentValues contentValues = new ContentValues();
            contentValues.put("nrLINotifTempoCorrente", "0");
            // Writes "0" into nrLINotifTempoCorrente on every TbChamado row whose cdChamado equals
            // the id. Any failure is swallowed, and the finally block still closes the dialog.
            lblActiveContent.database.update("TbChamado", contentValues, "cdChamado=?", new String[]{(String) cdChamado});
            contentValues.clear();
        } catch (Exception e) {
        } finally {
            lblActiveContent.confirmDialog.dismiss();
        }
    }
}
