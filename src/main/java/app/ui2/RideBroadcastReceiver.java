/*
 * Broadcast receiver for the ride detail screen. The action value given at construction picks the
 * work done. Action 0 reloads the boleto image. Action 1 posts the timer started or stopped task.
 * Action 2 copies taximeter values into the displays. Any other action handles an XML server reply
 * by showing its message or finishing the ride. All effects go through RideDetailFragment's public
 * fields and handler.
 */
package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.w3c.dom.Element;

import br.com.midemex.AppHelpers;
import br.com.midemex.R;
import br.com.midemex.util.XmlUtils;

public final class RideBroadcastReceiver extends BroadcastReceiver {
    public final int action;
    public final RideDetailFragment ride;

    public RideBroadcastReceiver(final RideDetailFragment ride, final int action) {
        this.action = action;
        this.ride = ride;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        switch (this.action) {
            case 0: {
                this.ride.loadBoletoImage();
                break;
            }
            case 1: {
                // Only a "tp" of "1" posts timerStartedTask. Any other value posts
                // timerStoppedTask.
                if (intent.getStringExtra("tp").equals("1")) {
                    this.ride.handler.post(this.ride.timerStartedTask);
                    break;
                }
                this.ride.handler.post(this.ride.timerStoppedTask);
                break;
            }
            case 2: {
                final String stringExtra = intent.getStringExtra("vlCorridaFinal");
                final String stringExtra2 = intent.getStringExtra("vlKM");
                final String stringExtra3 = intent.getStringExtra("dsTempoHoraParada");
                final String stringExtra4 = intent.getStringExtra("cdChamado");
                final String stringExtra5 = intent.getStringExtra("cdTipoTaximetroBandeira");
                // Displays change only when the broadcast's cdChamado matches this ride. The extra
                // layout's visibility below is set either way.
                if (this.ride.chamadoId.equals(stringExtra4)) {
                    this.ride.fareDisplay.setText(stringExtra);
                    this.ride.kmDisplay.setText(stringExtra2);
                    this.ride.timeDisplay.setText(stringExtra3);
                    this.ride.extraDisplay.setText(stringExtra5);
                }
                // For example, a cdTipoTaximetroBandeira of "2" shows the extra layout, while
                // null, "" or "0" hides it.
                if (stringExtra5 == null) {
                    this.ride.extraLayout.setVisibility(View.GONE);
                    break;
                }
                if (!stringExtra5.equals("") && !stringExtra5.equals("0")) {
                    this.ride.extraLayout.setVisibility(View.VISIBLE);
                    break;
                }
                this.ride.extraLayout.setVisibility(View.GONE);
                break;
            }
            default: {
                // Any open wait or info dialog is closed first, so the reply's outcome is not
                // hidden behind it.
                if (this.ride.waitDialog != null) {
                    this.ride.waitDialog.dismiss();
                }
                if (this.ride.infoDialog != null) {
                    this.ride.infoDialog.dismiss();
                }
                final Element element = XmlUtils.parseXml(intent.getStringExtra("xml"));
                // The status is read from the "c" elements at child index 1 and the message from
                // child index 2. Each defaults to "" when no "c" element or child exists.
                final String s = (element.getElementsByTagName("c").getLength() > 0 && AppHelpers.getChildNodeCount(element, "c", 1) > 0) ? AppHelpers.getChildNodeValue(element, "c", 1, 0) : "";
                // <br> becomes a line break and <strong> tags are dropped, because the alert shows
                // plain text.
                final String replace = ((element.getElementsByTagName("c").getLength() > 0 && AppHelpers.getChildNodeCount(element, "c", 2) > 0) ? AppHelpers.getChildNodeValue(element, "c", 2, 0) : "").replace("<br>", "\n").replace("<strong>", "").replace("</strong>", "");
                // Any status other than "1", including "", shows the message as an alert and
                // stores that dialog in infoDialog.
                if (!s.equals("1")) {
                    this.ride.infoDialog = XmlUtils.showAlert(this.ride.hostActivity, this.ride.getString(R.string.atencao), replace, null);
                    break;
                }
                // With a pending "finalCorrida" the finish runs at once. Otherwise the same finish
                // is posted to the handler as a RideFinishTask.
                if (this.ride.pendingAction.equals("finalCorrida")) {
                    this.ride.finishCorrida(true, false);
                    break;
                }
                this.ride.handler.post(new RideFinishTask(this.ride, true, false));
                break;
            }
        }
    }
}
