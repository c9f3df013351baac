package app.ui2;

import android.content.DialogInterface;

import br.com.midemex.model.ChamadoEndereco;

/**
 * Dialog click handler for RideDetailFragment:
 *
 *   kind 0  dismisses the current dialog, if it is showing, and opens the finalize dialog.
 *   kind 1  navigates to the address picked from the list.
 *   other   navigates without an address.
 */
public final class EnderecoChoiceListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final RideDetailFragment owner;

    public EnderecoChoiceListener(RideDetailFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // The finalize dialog opens only when the current dialog was showing; with none
                // showing, the click does nothing.
                if (owner.currentDialog != null && owner.currentDialog.isShowing()) {
                    owner.currentDialog.dismiss();
                    owner.showFinalizeDialog();
                }
                break;
            }
            case 1:
                // which is the row index, and the rows were built from destinationList in the same
                // order, so it picks the matching address.
                owner.navigateTo((ChamadoEndereco) owner.destinations.get(which), "escolher");
                break;
            default:
                owner.navigateTo(null, "escolher");
                break;
        }
    }
}
