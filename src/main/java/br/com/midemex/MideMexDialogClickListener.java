/*
 * Dialog handler that starts navigation on MideMex with first, second and tag, turning the clicked
 * index into a code by adding an offset that mode chooses.
 */
package br.com.midemex;

import android.content.DialogInterface;

public final class MideMexDialogClickListener implements DialogInterface.OnClickListener {
    public final MideMex digital;
    public final String first;
    public final String second;
    public final String tag;
    public final int mode;

    public MideMexDialogClickListener(MideMex digital, String first, String second, String tag, int mode) {
        this.mode = mode;
        this.digital = digital;
        this.first = first;
        this.second = second;
        this.tag = tag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The offsets are 1 for mode 0, 5 for mode 1 and 3 otherwise, so item 0 gives 1, 5 or 3,
        // and item 2 in mode 1 gives 7.
        switch (mode) {
            case 0: {
                digital.startNavigation(first, which + 1, second, tag);
            }
            break;
            case 1: {
                digital.startNavigation(first, which + 5, second, tag);
            }
            break;
            default: {
                digital.startNavigation(first, which + 3, second, tag);
            }
            break;
        }
    }
}
