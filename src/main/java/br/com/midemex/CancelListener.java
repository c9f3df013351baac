/*
 * Dialog cancel listener that picks one of eighteen handlers by the kind number given at
 * construction and passes each the cancelled dialog. Kinds 0 through 17 each map to one private
 * method, from ignoreCancelA for 0 up to ignoreCancelR for 17. Every one of those methods has an
 * empty body, so a cancel never changes any state here. Any other kind matches no case and
 * likewise does nothing.
 */
package br.com.midemex;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
    /**
     * Set once at construction and read on every cancel; values outside 0 to 17 fall through the
     * switch without a call.
     */
    public final int kind;
    public CancelListener(int type) {
        kind = type;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        // The mapping is by letter position: kind 5 goes to ignoreCancelF, the sixth letter, and
        // kind 17 goes to ignoreCancelR, the eighteenth.
        switch (kind) {
            case 0:
                ignoreCancelA(dialog);
                break;
            case 1:
                ignoreCancelB(dialog);
                break;
            case 2:
                ignoreCancelC(dialog);
                break;
            case 3:
                ignoreCancelD(dialog);
                break;
            case 4:
                ignoreCancelE(dialog);
                break;
            case 5:
                ignoreCancelF(dialog);
                break;
            case 6:
                ignoreCancelG(dialog);
                break;
            case 7:
                ignoreCancelH(dialog);
                break;
            case 8:
                ignoreCancelI(dialog);
                break;
            case 9:
                ignoreCancelJ(dialog);
                break;
            case 10:
                ignoreCancelK(dialog);
                break;
            case 11:
                ignoreCancelL(dialog);
                break;
            case 12:
                ignoreCancelM(dialog);
                break;
            case 13:
                ignoreCancelN(dialog);
                break;
            case 14:
                ignoreCancelO(dialog);
                break;
            case 15:
                ignoreCancelP(dialog);
                break;
            case 16:
                ignoreCancelQ(dialog);
                break;
            case 17:
                ignoreCancelR(dialog);
                break;
        }
    }
    /**
     * The dialog argument is accepted but not read, here and in each of the seventeen methods
     * below.
     */
    private void ignoreCancelR(DialogInterface dialog) {
    }
    private void ignoreCancelQ(DialogInterface dialog) {
    }
    private void ignoreCancelP(DialogInterface dialog) {
    }
    private void ignoreCancelO(DialogInterface dialog) {
    }
    private void ignoreCancelN(DialogInterface dialog) {
    }
    private void ignoreCancelM(DialogInterface dialog) {
    }
    private void ignoreCancelL(DialogInterface dialog) {
    }
    private void ignoreCancelK(DialogInterface dialog) {
    }
    private void ignoreCancelJ(DialogInterface dialog) {
    }
    private void ignoreCancelI(DialogInterface dialog) {
    }
    private void ignoreCancelH(DialogInterface dialog) {
    }
    private void ignoreCancelG(DialogInterface dialog) {
    }
    private void ignoreCancelF(DialogInterface dialog) {
    }
    private void ignoreCancelE(DialogInterface dialog) {
    }
    private void ignoreCancelD(DialogInterface dialog) {
    }
    private void ignoreCancelC(DialogInterface dialog) {
    }
    private void ignoreCancelB(DialogInterface dialog) {
    }
    private void ignoreCancelA(DialogInterface dialog) {
    }

}
