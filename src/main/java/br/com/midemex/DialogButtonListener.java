/*
 * A dialog button listener whose effect is fixed at construction by an action code. onClick
 * ignores which button was pressed and looks only at that code: codes 1, 17, 24 and 25 dismiss the
 * dialog, and any other code leaves the dialog as it is.
 */
package br.com.midemex;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    /**
     * Chosen by the creator and never changed, so each instance always takes the same branch on
     * every click.
     */
    public final int actionCode;

    /**
     * Any int is accepted; codes outside 1, 17, 24 and 25 produce a listener that does nothing on
     * click.
     */
    public DialogButtonListener(int actionCode) {
        this.actionCode = actionCode;
    }

    private final void onDialogOptionA(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionB(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionC(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionD(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionE(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionF(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionG(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionH(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionI(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionJ(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionK(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionL(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionM(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionN(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionO(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionP(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionQ(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionR(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionS(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionT(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionU(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionV(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionW(DialogInterface dialogInterface, int i) {
    }

    private final void onDialogOptionX(DialogInterface dialogInterface, int i) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index i plays no part in the choice; positive, negative and neutral buttons
        // all behave the same for a given code.
        switch (this.actionCode) {
            case 1:
                dialogInterface.dismiss();
                return;
            case 17:
                dialogInterface.dismiss();
                return;
            case 24:
                dialogInterface.dismiss();
                return;
            case 25:
                dialogInterface.dismiss();
                return;
            // Unlisted codes return without dismissing, so the dialog stays open unless the
            // platform closes it on its own.
            default:
                return;
        }
    }
}
