/*
 * Holds the steps of the queue screen's refresh cycle, each working on QueueFragment fields and
 * chosen by mode. Mode 2 sends the status request to the connection service and starts a
 * one-second TickTask 0 loop while the reply is awaited, and mode 1 repaints the waiting count.
 * The default mode handles the reply: it posts updateRunnable, stops that loop and starts the
 * TickTask 1 countdown, whose ticks mode 0 shows. Modes 3 and 4 build and refresh the
 * SimpleCursorAdapter over queueCursor.
 */
package app.calls;

import android.content.Intent;
import android.widget.CursorAdapter;
import android.widget.SimpleCursorAdapter;

import br.com.midemex.CursorViewBinder;
import br.com.midemex.R;
import br.com.midemex.service.ConnectionServiceCall;

import java.util.Timer;

public final class StatusUpdateTask implements Runnable {
    public final QueueFragment owner;
    public final int mode;

    public StatusUpdateTask(QueueFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        QueueFragment queue = this.owner;
        switch (mode) {
            case 0:
                if (queue.buttonLabel.equals("Parar")) {
                    queue.actionButton.setBackgroundResource(R.drawable.bg_button_stop);
                } else {
                    queue.actionButton.setBackgroundResource(R.drawable.bg_button_start);
                }
                // With pendingCount 3 and label "Iniciar", the button reads "3 - Iniciar". Below 5
                // ticks the sort button is disabled with its grey icon; from 5 on it is enabled.
                queue.actionButton.setText(Integer.toString(queue.pendingCount) + " - " + queue.buttonLabel);
                if (queue.pendingCount < 5) {
                    queue.sortButton.setEnabled(false);
                    queue.sortButton.setImageResource(R.drawable.ic_queue_refresh_disabled);
                } else {
                    queue.sortButton.setEnabled(true);
                    queue.sortButton.setImageResource(R.drawable.ic_queue_refresh);
                }
                break;
            case 1:
                queue.actionButton.setBackgroundResource(R.drawable.bg_button_wait);
                // pendingTotal counts the seconds since the request, advanced by TickTask mode 0.
                queue.actionButton.setText(Integer.toString(queue.pendingTotal) + " - Aguarde..");
                break;
            case 2:
                QueueFragment qf = queue;
                // The sort button is disabled before sending and re-enabled here only if sending
                // throws.
                qf.sortButton.setEnabled(false);
                qf.sortButton.setImageResource(R.drawable.ic_queue_refresh_disabled);

                try {
                    // With no bound service, nothing is sent and the action button keeps its
                    // state.
                    if (qf.connectionService != null) {
                        ConnectionServiceCall service = qf.connectionService;
                        String message = "<msg><ref>@ref@</ref><st>62</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce></msg>";

                        // The message text, placeholders included, is passed as is to
                        // sendMessageServer.
                        service.sendMessageServer(message);
                        // Only one wait loop is created; a loop already running keeps its pace.
                        if (qf.timerLoop == null) {
                            qf.timerLoop = new Timer();
                            qf.timerLoop.scheduleAtFixedRate(new TickTask(qf, 0), 0L, 1000L);
                        }

                        // dataLoaded stays false and the action button disabled until the default
                        // mode handles the reply.
                        qf.dataLoaded = false;
                        qf.actionButton.setText("Aguarde...");
                        qf.actionButton.setEnabled(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    qf.sortButton.setEnabled(true);
                    qf.sortButton.setImageResource(R.drawable.ic_queue_refresh);
                }
                break;
            case 3:
                QueueFragment queueFrag = queue;
                // A fragment without a context skips building the adapter.
                if (queueFrag.getContext() != null) {
                    // Each column name in mapped binds to the view id at the same position, for
                    // example dsPA to fila_pa and cdPA to fila_endereco. CursorViewBinder mode 1
                    // can override individual bindings.
                    String[] mapped = {"dsPA", "dsCarros", "maxNrTempoEspera", "qtdQRV", "qtdPROG", "ds1", "ds2", "ds3", "ds4", "cdPA"};
                    queueFrag.cursorAdapter = new SimpleCursorAdapter(queueFrag.getContext(), R.layout.layout_status_update_task, queueFrag.queueCursor, mapped, new int[]{R.id.fila_pa, R.id.fila_chamado, R.id.fila_tempo, R.id.fila_qrv, R.id.fila_prog, R.id.linha1, R.id.linha2, R.id.linha3, R.id.linha4, R.id.fila_endereco});
                    queueFrag.cursorAdapter.setViewBinder(new CursorViewBinder(this, 1));
                    queueFrag.queueList.setAdapter(queueFrag.cursorAdapter);
                    queueFrag.scrollToMatch();
                }
                break;
            case 4:
                CursorAdapter adapter = queue.cursorAdapter;
                if (adapter != null) {
                    // requery reloads the existing cursor in place, so the list keeps its adapter.
                    // When the branch's cgTpModelo is "1", the CONSULTA_GERAL_PAXUNIDADE local
                    // broadcast is sent as well.
                    adapter.getCursor().requery();
                    adapter.notifyDataSetChanged();
                    if (queue.filialPrefs.getPreference(queue.filialId, "cgTpModelo", "2").equals("1")) {
                        Intent intent = new Intent("br.com.midemex.CONSULTA_GERAL_PAXUNIDADE");
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(queue.context).sendBroadcast(intent);
                    }

                    queue.scrollToMatch();
                }
                break;
            default:
                // The reply has arrived. A null timerLoop throws inside the try and is ignored.
                // The countdown timer starts only if none exists, since timer is not cleared
                // here.
                queue.handler.post(queue.updateRunnable);
                queue.dataLoaded = true;

                try {
                    queue.timerLoop.cancel();
                    queue.timerLoop = null;
                } catch (Exception ignored) {
                }

                queue.pendingTotal = 0;
                if (queue.timer == null) {
                    queue.timer = new Timer();
                    queue.timer.scheduleAtFixedRate(new TickTask(queue, 1), 0L, 1000L);
                }

                queue.actionButton.setEnabled(true);
        }
    }
}
