/*
 * View click listener whose kind decides how the owner is cast and what a click does. It either
 * broadcasts a detail request for a list index, opens a menu item for the current branch, or runs
 * a branch action and closes its confirmation dialog.
 */
package br.com.midemex;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class ClickHandler implements View.OnClickListener {
    public final KeyEvent.Callback owner;
    /**
     * Not final: kind 1 may rewrite it, and the rewritten value stays in place for later clicks on
     * the same handler.
     */
    public int index;
    public final int kind;

    public ClickHandler(KeyEvent.Callback callback, int index, int type) {
        this.kind = type;
        this.owner = callback;
        this.index = index;
    }

    public final void onClick(View view) {
        switch (kind) {
            default: {
                Intent intent = new Intent("br.com.midemex.CONSULTA_GERAL_MOSTRA_DET");
                // Receivers get a zero-based index, so a handler built with index 1 sends nrIndice
                // 0.
                intent.putExtra("nrIndice", index - 1);
                LocalBroadcastManager.getInstance(((PAXUnidade) owner).context).sendBroadcast(intent);
                return;
            }
            case 1: {
                MideMex activity = (MideMex) owner;
                String query = activity.preferences.getString("prefCdFilialAtual", "");
                // Applies only for branch code "58": item 223 becomes 303 and 222 becomes 232. The
                // checks cannot chain, because neither new value matches the other test.
                if (index == 223 && query.equals("58")) {
                    index = 303;
                }
                if (index == 222 && query.equals("58")) {
                    index = 232;
                }
                activity.handleMenuItemId(index);
                return;
            }
            case 0: {
                MideMex activity = (MideMex) owner;
                activity.runActionForFilial(index);
                String message = activity.getResources().getString(R.string.solicitacao_enviada);
                Toast.makeText(activity.activityRef, message, Toast.LENGTH_LONG).show();
                // Dismissal comes last, so if runActionForFilial throws, no toast appears and the
                // dialog stays open.
                activity.confirmDialog2.dismiss();
                return;
            }

        }
    }
}
