/*
 * Click handler for the ConsultaGeral screen, where mode chooses one action, from dismissing the
 * detail dialog to opening the sort or options dialog; for modes 4, 3 and the default, any
 * Throwable their call raises is caught and dropped.
 */
package br.com.midemex;

import android.view.View;

public final class ConsultaGeralClickListener implements View.OnClickListener {
    public final int mode;

    public final ConsultaGeral consultaGeral;

    public ConsultaGeralClickListener(ConsultaGeral consultaGeral, int mode) {
        this.mode = mode;
        this.consultaGeral = consultaGeral;
    }

    @Override
    public final void onClick(View view) {
        switch (mode){
            case 0:
                this.consultaGeral.detailDialog.dismiss();
                break;
            case 1:
                // Acts only once more than five items are pending: at 6 the refresh timer stops,
                // the count goes back to 0 and the reset runnable is posted, while at 5 or fewer
                // the click does nothing.
                if (this.consultaGeral.pendingCount > 5) {
                    this.consultaGeral.stopRefreshTimer();
                    this.consultaGeral.pendingCount = 0;
                    this.consultaGeral.handler.post(this.consultaGeral.resetRunnable);
                }
                break;
            case 4:
                try {
                    this.consultaGeral.toggleAutoScroll();
                } catch (Throwable e) {
                }
                break;
            case 3:
                try {
                    ConsultaGeral.toggleTimerState(this.consultaGeral);
                } catch (Throwable e) {
                }
                break;
            case 2:
                this.consultaGeral.showSortDialog();
                break;
            default:
                try {
                    this.consultaGeral.showOptionsDialog();
                } catch (Throwable e) {
                }
                break;
        }
    }
}
