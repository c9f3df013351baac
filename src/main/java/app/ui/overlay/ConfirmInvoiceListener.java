/*
 * Dispatches a dialog's confirm click by kind to the object kept in target, which each case casts
 * to its own type, so a kind paired with the wrong target fails with ClassCastException.
 */
package app.ui.overlay;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.Toast;

import app.calls.ResumoChamadoFragment;
import app.ui2.DateRangeDialogFragment;
import app.ui2.DialogActionListener;
import app.ui2.InvoiceDialog;

import br.com.midemex.DashboardFrotaActivity;
import br.com.midemex.MainUiTask;
import br.com.midemex.MideMex;
import br.com.midemex.R;
import br.com.midemex.model.Chamado;
import br.com.midemex.service.ConnectionServiceCall;

/**
 * The confirm button of several dialogs, picked by kind: 2 closes the candidature reason on the
 * fleet dashboard, 3 leaves the system from the terms dialog, 4 opens the chosen navigation app,
 * 6 loads the ride summary for the dates picked, 7 refuses the ride (st 148). The invoice
 * constructor confirms an invoice emission.
 */
public final class ConfirmInvoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    /**
     * These four are set only by the invoice constructor; the kind constructor leaves them null
     * and false.
     */
    public String cdTpDocDesc;
    public boolean nrIdentValido;
    public String nrIdent;
    public String dsItens;

    public ConfirmInvoiceListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public ConfirmInvoiceListener(InvoiceDialog invoice, String cdTpDocDesc, boolean nrIdentValido, String nrIdent, String dsItens) {
        this.kind = 5;
        this.target = invoice;
        this.cdTpDocDesc = cdTpDocDesc;
        this.nrIdentValido = nrIdentValido;
        this.nrIdent = nrIdent;
        this.dsItens = dsItens;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 2:
                ((DashboardFrotaActivity) this.target).alertDialog.dismiss();
                return;
            case 3: {
                // Same exit as the main screen's "Sair do Sistema?" confirmation.
                MideMex mideMex = ((MainUiTask) this.target).activity;
                // The stored IMEI-login flag picks which of the two logouts runs.
                if (mideMex.preferencesHelper.getStLogouComImei()) {
                    mideMex.logout();
                } else {
                    mideMex.logoutWithoutImei();
                }
                return;
            }
            case 4: {
                DialogActionListener listener = (DialogActionListener) this.target;
                listener.navAppPackage.openNavigationApp(listener.alertMode, listener.navApp);
                return;
            }
            case 5:
                ((InvoiceDialog) this.target).dismiss();
                return;
            case 6: {
                ResumoChamadoFragment fragment = (ResumoChamadoFragment) this.target;
                DateRangeDialogFragment range = fragment.resumoAdapter;
                // The header shows the same start and end that are fetched next, joined as "start
                // - end".
                fragment.headerButton.setText(range.getStartDate() + " - " + range.getEndDate());
                fragment.fetchResumo(range.getStartDate(), range.getEndDate());
                return;
            }
            // Kind 7 and any kind not listed above land here, so target must be a
            // RideActionController.
            default: {
                com.google.android.gms.cloudmessaging.RideActionController controller = (com.google.android.gms.cloudmessaging.RideActionController) this.target;
                android.content.Context context = (android.content.Context) controller.activity;
                // The text keeps the tokens @ref@, @cp@ and @dt@ as written, with status 148 and
                // the ride's code in c.
                String msg = "<msg><ref>@ref@</ref><st>148</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>"
                        + ((Chamado) controller.chamado).getCdChamado() + "</c></msg>";
                try {
                    ((ConnectionServiceCall) controller.connectionService).sendMessageServer(msg);
                } catch (RemoteException e) {
                    // A RemoteException is only printed, so the toast below still appears even
                    // though the send failed.
                    e.printStackTrace();
                }
                Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
