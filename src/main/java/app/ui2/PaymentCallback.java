/*
 * Receives the result of a terminal payment. It closes the fragment's progress dialog first, then
 * passes the response and both flags to ResponseHandler on the host activity's UI thread.
 */
package app.ui2;

import br.com.midemex.service.WsTerminal;

public final class PaymentCallback implements WsTerminal.OnExecPagamentoCorridaFinish {
    public final boolean success;
    public final RideDetailFragment fragment;
    public final boolean retry;

    public PaymentCallback(RideDetailFragment fragment, boolean success, boolean flag2) {
        this.fragment = fragment;
        this.success = success;
        this.retry = flag2;
    }

    @Override
    public final void callback(WsTerminal.Response response) {
        RideDetailFragment fragment = this.fragment;
        fragment.progressDialog.dismiss();
        fragment.hostActivity.runOnUiThread(new ResponseHandler(fragment, response, success, retry));
    }
}
