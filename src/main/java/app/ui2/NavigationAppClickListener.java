/*
 * Maps the index of the tapped dialog item to a navigation target string and passes it, with the
 * stored address, to the fragment's navigateTo. Mode 0 offers "google", "waze" and "midemex"; mode
 * 1 offers the coordinate and address variants of google; any other mode offers the same variants
 * of waze. In every mode item 2 gives "midemex", and an index above 2 does nothing.
 */
package app.ui2;

import android.content.DialogInterface;

import br.com.midemex.model.ChamadoEndereco;

/**
 * Starts navigation to an address with the option picked in the dialog; the
 * mode selects which set of navigation options the dialog offered.
 */
public final class NavigationAppClickListener implements DialogInterface.OnClickListener {

    /**
     * Must match the option list the dialog was built with, since only the item index reaches
     * onClick.
     */
    public final int mode;
    public final RideDetailFragment owner;
    /**
     * Passed unchanged to navigateTo for every option.
     */
    public final ChamadoEndereco endereco;

    public NavigationAppClickListener(RideDetailFragment owner, ChamadoEndereco endereco, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.endereco = endereco;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        RideDetailFragment o = owner;
        switch (mode) {
            case 0:
                if (which == 0) {
                    o.navigateTo(endereco, "google");
                } else if (which == 1) {
                    o.navigateTo(endereco, "waze");
                } else if (which == 2) {
                    o.navigateTo(endereco, "midemex");
                }
                break;
            case 1:
                if (which == 0) {
                    o.navigateTo(endereco, "googlePorCoordenada");
                } else if (which == 1) {
                    o.navigateTo(endereco, "googlePorEndereco");
                } else if (which == 2) {
                    o.navigateTo(endereco, "midemex");
                }
                break;
            default:
                if (which == 0) {
                    o.navigateTo(endereco, "wazePorCoordenada");
                } else if (which == 1) {
                    o.navigateTo(endereco, "wazePorEndereco");
                } else if (which == 2) {
                    o.navigateTo(endereco, "midemex");
                }
                break;
        }
    }
}
