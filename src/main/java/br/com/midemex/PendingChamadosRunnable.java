/*
 * Runs one of two jobs on PasQtrsEChamadosEmAbertoActivity, chosen by mode. Mode 0 sends a fixed
 * QRVPROG request message over connectionService to every synchronized branch. It then starts the
 * calls timer, clears needsReload and asks the open-calls fragments to update on the UI thread.
 * Any exception there is logged and dropped. Any other mode refreshes the GPS status model and
 * reposts the activity's headerUpdater on uiHandler after 2000 ms, so it repeats about every two
 * seconds for as long as uiHandler keeps running it.
 */
package br.com.midemex;

import android.util.Log;

import app.calls.OpenCallsFragment;
import app.calls.UiUpdateRunnable;

import br.com.midemex.model.GpsStatus;

import java.util.List;

public final class PendingChamadosRunnable implements Runnable {
    public final int mode;
    public final PasQtrsEChamadosEmAbertoActivity activity;

    public PendingChamadosRunnable(PasQtrsEChamadosEmAbertoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                PasQtrsEChamadosEmAbertoActivity chamadosAtividade = activity;
                try {
                    // Without a connectionService nothing is sent, the timer is not started and
                    // needsReload keeps its value.
                    if (chamadosAtividade.connectionService != null) {
                        String criarMensagemChamado = "<msg><ref>@ref@</ref><st>30</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>@lat@</c><c>@lng@</c><c>QRVPROG</c></msg>";
                        Log.d("PasQtrsEChamAberto", "reqChamado: " + criarMensagemChamado);
                        // One send per branch, in list order; an empty list sends nothing, but the
                        // timer still starts and needsReload is cleared.
                        List<String> list = chamadosAtividade.filialManager.getFiliaisRadiosSincronizadas();
                        int i = 0;
                        for (int size = list.size(); i < size; i++) {
                            chamadosAtividade.connectionService.sendMessageServerFilial(list.get(i), criarMensagemChamado);
                        }

                        chamadosAtividade.startChamadosTimer();
                        chamadosAtividade.needsReload = false;
                        // qrvFragment is refreshed for visuTipo "2" and "3", progFragment only for
                        // "3". Each update is posted only when f.getActivity() is non-null.
                        if (chamadosAtividade.visuTipo.equals("2") ||
                                chamadosAtividade.visuTipo.equals("3")) {
                            OpenCallsFragment f = chamadosAtividade.qrvFragment;
                            if (f.getActivity() != null) {
                                f.requireActivity().runOnUiThread(new UiUpdateRunnable(f, 0));
                            }
                        }
                        if (chamadosAtividade.visuTipo.equals("3")) {
                            OpenCallsFragment f = chamadosAtividade.progFragment;
                            if (f.getActivity() != null) {
                                f.requireActivity().runOnUiThread(new UiUpdateRunnable(f, 0));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure in sending or updating ends this run with only a log entry; the
                    // timer may or may not have started, depending on where the failure occurred.
                    Log.e("PasQtrsEChamAberto", "557: " + e.getMessage());
                }
                break;
            }
            default: { // case 1: headerUpdater
                PasQtrsEChamadosEmAbertoActivity chamadosAtividade = activity;
                // Reposts the activity's headerUpdater field, which is not necessarily this
                // instance.
                PendingChamadosRunnable runnable = chamadosAtividade.headerUpdater;
                try {
                    GpsStatus gpsStatus = chamadosAtividade.gpsStatusModel;
                    // A missing status model is skipped, but the next run is still scheduled.
                    if (gpsStatus != null) {
                        gpsStatus.updateGPSStatus();
                    }
                } catch (Exception e) {
                    Log.e("PasQtrsEChamAberto", "432: " + e.getMessage());
                } finally {
                    // In finally, so the repost happens even when updateGPSStatus throws.
                    chamadosAtividade.uiHandler.postDelayed(runnable, 2000L);
                }
            }
        }
    }
}
