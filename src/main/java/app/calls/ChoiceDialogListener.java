/*
 * Handles a pick in a choice dialog built from labels. Item 0 shows the position detail for index.
 * A later item opens the call dialog with type PD for the label "qrv" or PROG for "prog", passing
 * value along. Other labels only close the dialog.
 */
package app.calls;

import android.content.DialogInterface;

public final class ChoiceDialogListener implements DialogInterface.OnClickListener {
    public final QueueFragment owner;

    public final String value;
    public final int index;
    public final CharSequence[] labels;

    public ChoiceDialogListener(QueueFragment owner, int index, CharSequence[] labels, String value) {
        this.owner = owner;
        this.index = index;
        this.labels = labels;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        QueueFragment queue = this.owner;
        if (which == 0) {
            queue.showPositionDetail(this.index);
        } else {
            CharSequence[] items = this.labels;
            boolean isQrv = items[which].equals("qrv");
            String filter = this.value;
            if (isQrv) {
                queue.openChamadoDialog("PD", filter);
            } else if (items[which].equals("prog")) {
                queue.openChamadoDialog("PROG", filter);
            }
        }
        // The dialog is dismissed after every choice, including unmatched ones.
        dialog.dismiss();
    }
}
