/*
 * Runnable driving a ServiceAlertDialog, in one of three modes. Mode 0 tears it down by stopping
 * the timer, unbinding the service and dismissing the alert. Mode 1 is one countdown tick on the
 * timer label. Any other mode sends the dialog's content to the branch server as an XML message,
 * stops the timer, unbinds and shows a toast. It reports the client position afterwards whatever
 * the outcome. Each teardown step has its own try, so a null timer or an unbound connection does
 * not skip the steps after it.
 */
package app.ui2;

import android.os.RemoteException;
import android.widget.TextView;
import android.widget.Toast;

import br.com.midemex.R;
import br.com.midemex.ServiceAlertDialog;

public final class RideCallRunnable implements Runnable {
    public final int mode;
    public final ServiceAlertDialog dialog;

    public RideCallRunnable(final ServiceAlertDialog dialog, final int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (this.mode == 0) {
            try {
                this.dialog.timer.cancel();
                this.dialog.timer = null;
            } catch (Exception ex6) {
            }
            try {

                // Unbind and dismiss share one try, so a failing unbind also skips the dismiss.
                dialog.activity.unbindService(dialog.connection);
                dialog.alertDialog.dismiss();
            } catch (Exception ex7) {

            }
        } else {
            if (this.mode == 1) {
                // Even tickCount values decrement remaining and show the stop background, while
                // odd ones show the wait background. For example, with remaining 10 and tickCount
                // 0, the label reads the confirm text followed by "9".
                if ((dialog.tickCount % 2) == 0) {
                    ServiceAlertDialog serviceAlertDialog = this.dialog;
                    --serviceAlertDialog.remaining;
                    dialog.timerView.setBackgroundResource(R.drawable.bg_button_stop);
                } else {
                    dialog.timerView.setBackgroundResource(R.drawable.bg_button_wait);
                }
                final TextView timerView = dialog.timerView;
                final StringBuilder sb = new StringBuilder();
                final StringBuilder countdown = sb.append(this.dialog.activity.getResources().getString(R.string.sim_confirmar)).append(" ");
                countdown.append(this.dialog.remaining);
                timerView.setText(countdown.toString());
            } else {
                final StringBuilder msgBuilder = new StringBuilder();
                // The @ref@, @cp@ and @dt@ markers are sent literally. status fills st, content
                // fills c and ce is fixed at 1.
                final StringBuilder msgPrefix = msgBuilder.append("<msg><ref>@ref@</ref><st>").append(dialog.status).append("</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>");
                final String msg = msgPrefix.append(dialog.content).append("</c></msg>").toString();
                try {
                    // With no bound service nothing is sent and no toast appears, though the
                    // finally block below still runs.
                    if (dialog.service != null) {
                        dialog.service.sendMessageServerFilial(dialog.branchCode, msg);

                        // Clearing the timer before unbinding stops further ticks from touching
                        // the dialog once it is torn down.
                        try {
                            dialog.timer.cancel();
                            dialog.timer = null;
                        }
                        catch (Exception ex11) {}
                        try {
                            dialog.timer.cancel();
                            dialog.timer = null;
                        }
                        catch (Exception ex12) {}
                        dialog.activity.unbindService(dialog.connection);
                        Toast.makeText(dialog.activity, dialog.activity.getResources().getString(R.string.enviado_para_base), 1500).show();
                    }
                }
                catch (RemoteException e) {
                    // On a remote failure the timer is stopped and the unbind is attempted, each
                    // under its own guard, before the failure toast is shown.
                    e.printStackTrace();
                    try {
                        dialog.timer.cancel();
                        dialog.timer = null;
                    }
                    catch (Exception ex13) {}
                    try {
                        dialog.activity.unbindService(dialog.connection);
                    }
                    catch (Exception ex14) {}
                    Toast.makeText(dialog.activity, dialog.activity.getResources().getString(R.string.mensagem_falha_envia_msg), Toast.LENGTH_LONG).show();
                }
                finally {
                    // The client position is reported whether or not the message went out
                    try {
                        // Only positions longer than five characters are sent. The catch also
                        // absorbs a null service, so this block never throws.
                        if (dialog.position.length() > 5) {
                            dialog.service.enviaPosicaoClienteTD(dialog.prefs.getString("prefCdFilialAtual", "0"), dialog.position, "279");
                        }
                    }
                    catch (Exception ex15) {}

                }
            }
        }
    }
}
