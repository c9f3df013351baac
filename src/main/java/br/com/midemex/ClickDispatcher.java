/*
 * Routes a click to one of four actions chosen by kind, casting target and data to the types that
 * action needs, so each kind must be built with matching objects or onClick fails with a
 * ClassCastException. Kind 0 posts clickListener9 on the host's mainHandler and then calls
 * selectBranch with the data string. Kinds 1 and 2 navigate a ride detail fragment to an address.
 * Any other kind runs a wrapped listener before calling a(1) on the target.
 */
package br.com.midemex;

import android.view.View;

import br.com.midemex.model.ChamadoEndereco;

import java.util.ArrayList;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object data;

    public ClickDispatcher(int kind, Object target, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MideMex outer = (MideMex) target;
                outer.mainHandler.post(outer.clickListener9);
                outer.selectBranch((String) data);
                break;
            }
            case 1:
                ((app.ui2.RideDetailFragment) target).navigateTo(
                        (ChamadoEndereco) data, "escolher");
                break;
            case 2: {
                app.ui2.RideDetailFragment frag = (app.ui2.RideDetailFragment) target;
                ArrayList<ChamadoEndereco> items = (ArrayList<ChamadoEndereco>) data;
                // A single address navigates at once. Otherwise a dialog lists every address in
                // list order, and its listener gets the same list so positions match the labels.
                // An empty list shows a dialog with no items.
                if (items.size() == 1) {
                    frag.navigateTo(items.get(0), "escolher");
                } else {
                    String[] labels = new String[items.size()];
                    for (int i = 0; i < items.size(); i++) {
                        labels[i] = items.get(i).getEndereco();
                    }
                    com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(frag.hostActivity);
                    String title = frag.hostActivity.getResources().getString(R.string.escolha_endereco);
                    builder.setTitle(title);
                    builder.setItems(labels, new DialogClickListener(frag, items, 4));
                    builder.create().show();
                }
                break;
            }
            default: {
                // The wrapped listener runs first with the same view, and only then is a(1) called
                // on the target.
                r3.g_2 holder = (r3.h_2) target;
                MideMexViewClickListener wrapped = (MideMexViewClickListener) data;
                wrapped.onClick(view);
                holder.a(1);
                break;
            }
        }
    }
}
