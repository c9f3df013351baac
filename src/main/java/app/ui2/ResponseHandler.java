/*
 * Acts on a WsTerminal response's status for RideDetailFragment. Status 1 calls finishCorrida with
 * both flags true. Status 2 builds a ConfirmClickListener from this object's two flags, so
 * confirming retries finishCorrida with them.
 */
package app.ui2;

import br.com.midemex.R;
import br.com.midemex.service.WsTerminal;
import br.com.midemex.util.XmlUtils;

/**
 * Handles a WsTerminal response for RideDetailFragment: status 1 finishes the
 * ride, status 2 asks to retry after a conflict, anything else shows the
 * response's message.
 */
public final class ResponseHandler implements Runnable {

    public final RideDetailFragment owner;
    public final WsTerminal.Response response;
    public final boolean showLoading;
    public final boolean keepOpen;

    public ResponseHandler(RideDetailFragment owner, WsTerminal.Response response, boolean showLoading, boolean keepOpen) {
        this.owner = owner;
        this.response = response;
        this.showLoading = showLoading;
        this.keepOpen = keepOpen;
    }

    @Override
    public void run() {
        RideDetailFragment o = owner;
        int status = response.status;
        if (status == 1) {
            o.finishCorrida(true, true);
            return;
        }
        if (status == 2) {
            XmlUtils.showConfirmDialog(o.hostActivity, o.getString(R.string.mainFragConfirmation), o.getString(R.string.conflictServer), new ConfirmClickListener(o, showLoading, keepOpen));
            return;
        }
        // Every other status, 0 included, shows response.msg in an error alert with no click
        // listener.
        XmlUtils.showAlert(o.hostActivity, o.getString(R.string.txtErrorDialogTitle), response.msg, null);
    }
}
