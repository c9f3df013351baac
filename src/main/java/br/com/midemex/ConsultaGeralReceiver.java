/*
 * Broadcast handler for ConsultaGeral: mode 0 opens the detail for the nrIndice extra, which
 * defaults to 0, and any other mode loads the xml extra into the screen.
 */
package br.com.midemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ConsultaGeralReceiver extends BroadcastReceiver {
    public final int mode;

    public final ConsultaGeral consultaGeral;

    public ConsultaGeralReceiver(ConsultaGeral consultaGeral, int mode){
        this.mode = mode;
        this.consultaGeral = consultaGeral;
    }

    @Override
    public final void onReceive(Context ignored, Intent intent) {
        switch (mode) {
            case 0:
                int nrIndice = intent.getIntExtra("nrIndice", 0);
                this.consultaGeral.showDetail(nrIndice);
                break;
            default:
                String xml = intent.getStringExtra("xml");
                // firstLoad stays false for the length of loadData and is restored in finally,
                // even when loadData throws; a broadcast handled while it is false is dropped, not
                // queued.
                if (this.consultaGeral.firstLoad) {
                    this.consultaGeral.firstLoad = false;
                    try {
                        this.consultaGeral.loadData(xml);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        this.consultaGeral.firstLoad = true;
                    }
                }
        }
    }
}
