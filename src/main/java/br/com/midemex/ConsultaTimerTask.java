/*
 * Periodic tick that keeps a counter on a shared ConsultaGeral and posts work through its handler.
 * Below the limit it increments the counter and posts startRunnable in mode 0, or stopRunnable in
 * any other mode. On the tick that finds the counter at the limit, it stops that mode's timer,
 * zeroes the counter and posts resetRunnable.
 */
package br.com.midemex;

import java.util.TimerTask;

public final class ConsultaTimerTask extends TimerTask {
    public final int mode;
    public final ConsultaGeral consulta;

    public ConsultaTimerTask(ConsultaGeral consulta, int mode) {
        super();
        this.mode = mode;
        this.consulta = consulta;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ConsultaGeral consulta = this.consulta;
                int size = consulta.lastSize;
                // Mode 0's limit is refreshSeconds + 20. With refreshSeconds 10, the first 30
                // ticks post startRunnable and the 31st, finding 30, resets. Only an exact match
                // ends the cycle.
                if (size == consulta.refreshSeconds + 20) {
                    consulta.stopSecondTimer();
                    consulta.handler.post(consulta.resetRunnable);
                    consulta.lastSize = 0;
                } else {
                    size++;
                    consulta.lastSize = size;
                    consulta.handler.post(consulta.startRunnable);
                }
                return;
            default:
                ConsultaGeral consulta1 = this.consulta;
                int count = consulta1.pendingCount;
                // With refreshSeconds 5, five ticks post stopRunnable and the sixth, finding 5,
                // resets.
                if (count == consulta1.refreshSeconds) {
                    consulta1.stopRefreshTimer();
                    consulta1.pendingCount = 0;
                    consulta1.handler.post(consulta1.resetRunnable);
                } else {
                    consulta1.pendingCount = count + 1;
                    consulta1.handler.post(consulta1.stopRunnable);
                }
        }
    }
}
