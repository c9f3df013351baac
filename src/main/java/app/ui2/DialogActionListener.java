/*
 * Handles a click in one of two ways, chosen by which constructor built the listener. Mode 0 reads
 * an apartment field from the fragment's current dialog, fills it into an address template, opens
 * the chosen navigation app with the result and closes the dialog. Mode 1 asks the user to confirm
 * a change of navigation app in a Yes/No alert.
 */
package app.ui2;

import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import br.com.midemex.DialogButtonListener;
import br.com.midemex.R;
import br.com.midemex.util.XmlUtils;
import app.ui.overlay.ConfirmInvoiceListener;

/**
 * The fragment field is named navAppPackage. The integer alertMode and string navApp hold the app
 * selector and text that both modes pass on.
 */
public final class DialogActionListener implements View.OnClickListener {
    public final int mode;
    public final RideDetailFragment navAppPackage;
    public final int alertMode;
    public final String navApp;

    /**
     * An int before the String selects mode 1, the confirmation alert.
     */
    public DialogActionListener(RideDetailFragment packageId, int icon, String title) {
        this.mode = 1;
        this.navAppPackage = packageId;
        this.alertMode = icon;
        this.navApp = title;
    }

    /**
     * A String before the int selects mode 0, the address fill-in. Only the argument order tells
     * the two constructors apart.
     */
    public DialogActionListener(RideDetailFragment packageId, String title, int icon) {
        this.mode = 0;
        this.navAppPackage = packageId;
        this.navApp = title;
        this.alertMode = icon;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                String apto = ((EditText) this.navAppPackage.currentDialog.findViewById(R.id.txtAptoPDA)).getText().toString();

                // With an empty field, ", {0}" is removed from the template. For example, "Rua A,
                // {0}" becomes "Rua A", and with "12" typed it becomes "Rua A, 12".
                if (apto.equals("")) {

                    apto = this.navApp.replace(", {0}", "");
                } else {
                    apto = this.navApp.replace("{0}", apto);
                }
                this.navAppPackage.openNavigationApp(this.alertMode, apto);
                this.navAppPackage.currentDialog.dismiss();
                break;
            default:
                AlertDialog.Builder b = new AlertDialog.Builder(this.navAppPackage.hostActivity);
                // The string resource is a format string that receives navApp. The result is
                // rendered as HTML so markup in the resource is shown styled.
                String message = String.format(this.navAppPackage.getContext().getResources().getString(R.string.alertOpenNavigationapps), this.navApp);
                Spanned spanned = Html.fromHtml(message);
                b.setMessage(spanned);
                // Yes and No are coloured blue and red through font tags. Yes goes to
                // ConfirmInvoiceListener with code 4 and this listener.
                b.setPositiveButton(XmlUtils.fromHtml("<font color=blue>" + this.navAppPackage.hostActivity.getResources().getString(R.string.sim) + "</font>"), new ConfirmInvoiceListener(4, this));
                b.setNegativeButton(XmlUtils.fromHtml("<font color=red>" + this.navAppPackage.hostActivity.getResources().getString(R.string.nao) + "</font>"), new DialogButtonListener(20));
                b.setTitle(this.navAppPackage.hostActivity.getResources().getString(R.string.mudar_navegacao));
                b.show();
                break;
        }
    }
}
