/*
 * Runs one UI step of a ConsultaGeral screen, chosen by the mode given at construction, reading
 * and writing that screen's shared fields. Those fields include timerState, pendingCount,
 * lastSize, loading, the timers and the cursor adapter. Mode 0 paints the start/stop button and
 * the back button, and mode 1 shows a waiting label. Mode 2 sends the server request and starts
 * the second timer. Modes 3 and 4 post a load or refresh and restart the refresh timer. Mode 5
 * builds the list adapter, and any other mode refreshes it. Every step touches views, which
 * Android permits only on the thread that created them.
 */
package br.com.midemex;

import android.content.Intent;
import android.widget.SimpleCursorAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class ConsultaGeralRunnable implements Runnable {

    /**
     * Fixed per instance, so a separate runnable exists for each step.
     */
    public final int mode;
    public final ConsultaGeral consulta;

    public ConsultaGeralRunnable(ConsultaGeral consulta, int mode) {
        this.mode = mode;
        this.consulta = consulta;
    }

    @Override
    public final void run() {
        ConsultaGeral consulta = this.consulta;

        // Each mode performs one UI step of the ConsultaGeral screen
        switch (this.mode) {
            case 0:
                // A "Parar" state paints the button blue and anything else red; the label reads
                // like "3 - Parar" for pendingCount 3.
                if (consulta.timerState.equals("Parar")) {
                    consulta.startStopButton.setBackgroundResource(R.drawable.other_other_btn_blue_square);
                } else {
                    consulta.startStopButton.setBackgroundResource(R.drawable.other_other_btn_red_square);
                }

                consulta.startStopButton.setText(Integer.toString(consulta.pendingCount) + " - " + consulta.timerState);

                // Back is enabled only once pendingCount reaches 5: at 4 it is disabled with the
                // inactive arrow, and at 5 it is enabled.
                if (consulta.pendingCount >= 5) {
                    consulta.backButton.setEnabled(true);
                    consulta.backButton.setImageResource(R.drawable.other_other_arrow_left);
                    return;
                }

                consulta.backButton.setEnabled(false);
                consulta.backButton.setImageResource(R.drawable.other_other_arrow_left_inactive);
                return;
            case 1:
                // Shows the yellow waiting state with the last known size, for example "0 -
                // Aguarde..".
                consulta.startStopButton.setBackgroundResource(R.drawable.other_other_yellow_btn_square);
                consulta.startStopButton.setText(Integer.toString(consulta.lastSize) + " - Aguarde..");
                return;
            case 2:
                // Back is disabled before sending and is re-enabled in this case only if sending
                // throws.
                consulta.backButton.setEnabled(false);
                consulta.backButton.setImageResource(R.drawable.other_other_arrow_left_inactive);
                try {
                    // The request is sent and the second timer started only when a connection
                    // service exists. If it is null, loading and the button are left unchanged. If
                    // sending throws, the back button is enabled again.
                    if (consulta.connectionService != null) {
                        consulta.connectionService.sendMessageServer(
                                "<msg><ref>@ref@</ref><st>62</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce></msg>");
                        consulta.startSecondTimer();

                        // Loading stays false and the button stays disabled until mode 3 or 4 runs
                        // and sets both back.
                        consulta.loading = false;
                        consulta.startStopButton.setText("Aguarde...");
                        consulta.startStopButton.setEnabled(false);

                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    consulta.backButton.setEnabled(true);
                    consulta.backButton.setImageResource(R.drawable.other_other_arrow_left);
                }
                return;
            case 3:
                // loadRunnable is posted to the handler's queue rather than run inline, and
                // finishAfterLoad is set in the same step.
                consulta.handler.post(consulta.loadRunnable);
                consulta.finishAfterLoad = true;

                // The broadcast goes out only when the branch's cgTpModelo is "1"; an unset value
                // defaults to "2" and sends nothing.
                if (consulta.prefHelper.getPreference(consulta.filialCode, "cgTpModelo", "2").equals("1")) {
                    Intent broadCastIntent = new Intent("br.com.midemex.CONSULTA_GERAL_PAXUNIDADE");
                    LocalBroadcastManager.getInstance(consulta.context).sendBroadcast(broadCastIntent);
                }

                consulta.loading = true;

                // Stops the second timer, resets lastSize and restarts the refresh timer; mode 4
                // ends with the same steps.
                consulta.stopSecondTimer();
                consulta.lastSize = 0;
                consulta.startRefreshTimer();
                consulta.startStopButton.setEnabled(true);
                return;
            case 4:
                // Same reset as mode 3, but posts refreshRunnable and sets neither finishAfterLoad
                // nor the broadcast.
                consulta.handler.post(consulta.refreshRunnable);

                consulta.loading = true;

                consulta.stopSecondTimer();
                consulta.lastSize = 0;
                consulta.startRefreshTimer();
                consulta.startStopButton.setEnabled(true);
                return;
            case 5:
                // timeBands is split on commas: "5,10,15" gives 3 parts and the three-band layout,
                // while "5,10,15,20", or any count other than 3, uses the four-band layout.
                if (consulta.timeBands.split(",").length == 3) {
                    // Columns and view ids pair by index; in the three-band layout ds3 is skipped
                    // and ds4 goes to the third band view.
                    String[] from = new String[]{"dsPA", "dsCarros", "maxNrTempoEspera", "ds1", "ds2", "ds4", "cdPA"};
                    int[] to = new int[]{R.id.ds_filial, R.id.ds_carros, R.id.nr_espera, R.id.ds_time_band_1, R.id.ds_time_band_2, R.id.ds_time_band_3, R.id.cd_filial};

                    consulta.cursorAdapter = new SimpleCursorAdapter(
                        consulta.getApplicationContext(), R.layout.cg_linha_dinamica3_bands, consulta.queueCursor, from, to
                    );
                } else {
                    String[] from = new String[]{"dsPA", "dsCarros", "maxNrTempoEspera", "ds1", "ds2", "ds3", "ds4", "cdPA"};
                    int[] to = new int[]{R.id.ds_filial, R.id.ds_carros, R.id.nr_espera, R.id.ds_time_band_1, R.id.ds_time_band_2, R.id.ds_time_band_3, R.id.ds_time_band_4, R.id.cd_filial};

                    consulta.cursorAdapter = new SimpleCursorAdapter(
                        consulta.getApplicationContext(), R.layout.cg_linha_dinamica4_bands, consulta.queueCursor, from, to
                    );
                }

                consulta.cursorAdapter.setViewBinder(
                    new CursorViewBinder(this, 0));

                // A new adapter replaces the list's adapter each time this mode runs, then the
                // list scrolls to the matching row.
                consulta.listView.setAdapter(consulta.cursorAdapter);
                consulta.scrollToMatch();
                return;
            default:
                // Covers every mode outside 0–5 and relies on mode 5 having already set
                // cursorAdapter; it requeries the existing cursor instead of building a new
                // adapter.
                consulta.cursorAdapter.getCursor().requery();
                consulta.cursorAdapter.notifyDataSetChanged();

                if (consulta.prefHelper.getPreference(consulta.filialCode, "cgTpModelo", "2").equals("1")) {
                    Intent broadCastIntent = new Intent("br.com.midemex.CONSULTA_GERAL_PAXUNIDADE");
                    LocalBroadcastManager.getInstance(consulta.context).sendBroadcast(broadCastIntent);
                }

                consulta.scrollToMatch();
        }
    }
}
