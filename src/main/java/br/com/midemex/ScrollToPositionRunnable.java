/*
 * Runnable that brings a ConsultaGeral list to a stored position.
 */
package br.com.midemex;

import android.widget.ListView;

public final class ScrollToPositionRunnable implements Runnable {
    public final ConsultaGeral consultaGeral;

    public final int position;

    public ScrollToPositionRunnable(ConsultaGeral consultaGeral, int position) {
        this.consultaGeral = consultaGeral;
        this.position = position;
    }

    @Override
    public final void run() {
        ConsultaGeral consultaGeral = this.consultaGeral;
        ListView listView = consultaGeral.listView;
        // setSelection jumps to the row at once, and the smooth scroll after it then animates
        // toward the same position.
        listView.setSelection(this.position);
        consultaGeral.listView.smoothScrollToPosition(this.position);
    }
}
