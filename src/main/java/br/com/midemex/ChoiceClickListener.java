/*
 * Dialog click listener that turns the position of the chosen item into a navigation option number
 * and hands it, with the stored token and two extras, to the activity's chooseNavigation.
 */
package br.com.midemex;

import android.content.DialogInterface;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final PasQtrsEChamadosEmAbertoActivity activity;
    public final String extra1;
    public final String extra2;
    public final String token;
    public final int kind;
    public ChoiceClickListener(PasQtrsEChamadosEmAbertoActivity activity, String token, String extra1, String extra2, int type) {
        kind = type;
        this.activity = activity;
        this.token = token;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // The offset depends on kind: 0 adds 1, 1 adds 5, and any other value adds 3. For example,
        // kind 1 with the second item (n = 1) passes option 6.
        switch (kind) {
            default:
                activity.chooseNavigation(token, n + 3, extra1, extra2);
                return;
            case 0:
                activity.chooseNavigation(token, n + 1, extra1, extra2);
                return;
            case 1:
                activity.chooseNavigation(token, n + 5, extra1, extra2);
                return;
        }
    }
}
