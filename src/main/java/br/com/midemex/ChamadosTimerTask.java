/*
 * Advances tick counters stored on PasQtrsEChamadosEmAbertoActivity and triggers a refresh when a
 * counter reaches its limit. Mode 0 advances timerCounter. When it equals timerIntervalSeconds
 * plus 20, it stops the calls timer, posts refreshRunnable and resets the counter. Otherwise it
 * pushes the new count to the open-calls fragments' buttons on the UI thread. Any other mode
 * advances loadCounter against timerIntervalSeconds alone, stopping the QRV timer and posting the
 * refresh at the limit, and otherwise posts a TaskRunner through secondHandler.
 */
package br.com.midemex;

import java.util.TimerTask;

import app.calls.ButtonUpdateTask;
import app.calls.OpenCallsFragment;

public final class ChamadosTimerTask extends TimerTask {
    public final int mode;
    public final PasQtrsEChamadosEmAbertoActivity activity;

    public ChamadosTimerTask(PasQtrsEChamadosEmAbertoActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                PasQtrsEChamadosEmAbertoActivity chamadosAtividade = activity;
                int timerCounter = chamadosAtividade.timerCounter;
                int timerIntervalSegundos = chamadosAtividade.timerIntervalSeconds;
                // Equality test: with an interval of 30 the refresh happens on the run where the
                // counter reads 50, after 50 increments since the last reset.
                if (timerCounter == (timerIntervalSegundos + 20)) {
                    chamadosAtividade.stopChamadosTimer();
                    chamadosAtividade.secondHandler.post(chamadosAtividade.refreshRunnable);
                    chamadosAtividade.timerCounter = 0;
                } else {
                    chamadosAtividade.timerCounter = timerCounter + 1;
                    // The tick goes to qrvFragment when visuTipo is "2" or "3", and also to
                    // progFragment when it is "3".
                    if (chamadosAtividade.visuTipo.equals("2") || chamadosAtividade.visuTipo.equals("3")) {
                        OpenCallsFragment f = chamadosAtividade.qrvFragment;
                        // The updated count goes to ButtonUpdateTask, only when statusText and
                        // f.getActivity() are both non-null.
                        int tc = chamadosAtividade.timerCounter;
                        if ((f.statusText != null) && (f.getActivity() != null)) {
                            f.requireActivity().runOnUiThread(new ButtonUpdateTask(f, tc, 2));
                        }
                    }
                    if (chamadosAtividade.visuTipo.equals("3")) {
                        OpenCallsFragment f = chamadosAtividade.progFragment;
                        int tc = chamadosAtividade.timerCounter;
                        if ((f.statusText != null) && (f.getActivity() != null)) {
                            f.requireActivity().runOnUiThread(new ButtonUpdateTask(f, tc, 2));
                        }
                    }
                }
                break;
            }
            default: {
                PasQtrsEChamadosEmAbertoActivity chamadosAtividade = activity;
                int loadCounter = chamadosAtividade.loadCounter;
                int timerIntervalSegundos = chamadosAtividade.timerIntervalSeconds;
                // Unlike mode 0, the limit is the interval itself with no extra 20, e.g. 30 runs
                // for an interval of 30.
                if (loadCounter == timerIntervalSegundos) {
                    chamadosAtividade.stopQrvTimer();
                    chamadosAtividade.loadCounter = 0;
                    chamadosAtividade.secondHandler.post(chamadosAtividade.refreshRunnable);
                } else {
                    chamadosAtividade.loadCounter = loadCounter + 1;
                    // The TaskRunner gets this task and mode 0, and is run through secondHandler
                    // rather than on the timer thread.
                    TaskRunner tr = new TaskRunner(0, this);
                    chamadosAtividade.secondHandler.post(tr);
                }
            }
        }
    }
}
