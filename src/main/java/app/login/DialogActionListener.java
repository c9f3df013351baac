/*
 * Dialog button listener that packs several unrelated actions into one class: kind picks the
 * action and target is cast to the type that action needs, so a mismatched non-null target throws
 * ClassCastException. Kind 0 retries a login, 1 and 4 dismiss an alert, 2 starts a radio sync, 3
 * finishes a ride, and every other value, negatives included, resets and reloads the completed
 * calls list. The which argument is never read.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import app.adapter.MultiTypeAdapter;
import app.calls.CompletedCallsFragment;
import app.checks.NullChecks;
import br.com.midemex.R;
import br.com.midemex.util.SincronizarRadio;
import app.ui2.RideFinishTask;

import br.com.midemex.DialogCancelListener;
import br.com.midemex.UsuarioCnhActivity;
import br.com.midemex.formulariosCandidatura.FormularioCnhActivity;
import br.com.midemex.util.ResultCallback;
import br.com.midemex.util.SincronizarRadioTask;

import java.util.ArrayList;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final Object target;
    public final int kind;

    public DialogActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                LoginFragment loginFragment = (LoginFragment) target;
                NullChecks.checkParameter(loginFragment, "this$0");
                // The view built with false replaces the dialog's content before the pending
                // request is sent again; a null dialog skips the swap and a null pending request
                // skips the resend, though the view is always built.
                View progressView = loginFragment.createContentView(false);

                Dialog mProgressDialog = loginFragment.dialog;
                if (mProgressDialog != null) {
                    mProgressDialog.setContentView(progressView);
                }

                LoginRequest loginRequest = loginFragment.pendingRequest;
                if (loginRequest != null)
                    loginFragment.startRequest(loginRequest);

                return;
            case 1:
                ((UsuarioCnhActivity) target).alertDialog.dismiss();
                return;
            case 2:
                // The stored context is an Activity, as ProgressDialog.show needs.
                // The dialog is indeterminate and cancelable.
                Activity activityContext = ((SincronizarRadio) target).activity;
                ((SincronizarRadio) target).progressDialog = ProgressDialog.show(activityContext,
                        activityContext.getResources().getString(R.string.sincronizacao),
                        ((SincronizarRadio) target).activity.getResources().getString(R.string.sincronizando_com_base),
                        true, true,
                        new DialogCancelListener(2));

                // The sync task takes the target's stored ids and callback, with false as its
                // second argument, and runs only after the progress dialog is on screen.
                new SincronizarRadioTask((SincronizarRadio) target,
                        false,
                        ((SincronizarRadio) target).cdPessoa,
                        ((SincronizarRadio) target).cdFilial,
                        ((SincronizarRadio)target).nrIMEI,
                        ((SincronizarRadio) target).resultCallback).execute();
                return;
            case 3:
                // Both flags are read from the task and passed unchanged to its owner.
                boolean _validated = ((RideFinishTask) target).validated;
                boolean _confirmed = ((RideFinishTask) target).confirmed;
                ((RideFinishTask) target).owner.finishCorrida(_validated, _confirmed);
                return;
            case 4:
                ((FormularioCnhActivity) target).alertDialog.dismiss();
                return;
            default:
                CompletedCallsFragment completedCallsFragment = (CompletedCallsFragment) target;
                // Paging goes back to page 0 with 10 items per page, more pages assumed and no
                // load in flight, so the fresh load starts from the top.
                completedCallsFragment.pageIndex = 0;
                completedCallsFragment.maxItems = 10;
                completedCallsFragment.hasMore = true;
                completedCallsFragment.loading = false;

                completedCallsFragment.progressBar.setVisibility(android.view.View.GONE);

                MultiTypeAdapter adapter = completedCallsFragment.adapter;
                ArrayList list = new ArrayList<>();
                ArrayList items = adapter.items;
                // The adapter's own list is cleared in place and an empty list added, leaving it
                // empty before notifyDataSetChanged redraws.
                items.clear();
                items.addAll(list);
                adapter.notifyDataSetChanged();
                // The button shows the chosen range as start, a dash, then end, and the same two
                // dates drive both the calls load and the statistics load.
                completedCallsFragment.shareButton.setText(completedCallsFragment.dialog.getStartDate() + " - " + completedCallsFragment.dialog.getEndDate());

                completedCallsFragment.loadCompletedCalls(completedCallsFragment.dialog.getStartDate(), completedCallsFragment.dialog.getEndDate());
                completedCallsFragment.loadStatistics(completedCallsFragment.dialog.getStartDate(), completedCallsFragment.dialog.getEndDate());
                return;
        }
    }
}
