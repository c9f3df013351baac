package br.com.midemex;

import androidx.core.util.Consumer;

import app.ui2.ChamadoEmAbertoDialog;
import app.ui2.ChamadoReceiver2;

/**
 * One posted or threaded step, chosen by kind, on the object that built it.
 * 21/23: a scheduled or open-calls poll for the open-calls popup waits on a background thread until
 * the previous poll is processed, then hands the XML to the UI thread (22/24), which processes it.
 * 28: a library reply, the computed result handed to its consumer.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public Object payload;
    public String value;
    public final Consumer consumer;

    public TaskRunnable(int kind, Object target) {
        this(kind, target, null);
    }

    public TaskRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.consumer = null;
    }

    public TaskRunnable(Consumer consumer, Object result, int kind, boolean unused) {
        this.kind = kind;
        this.target = null;
        this.payload = result;
        this.consumer = consumer;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 21:
            case 23: {
                ChamadoEmAbertoDialog dialog = ((ChamadoReceiver2) this.target).owner;
                try {
                    while (!dialog.autoRefresh) {
                        Thread.sleep(500L);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                dialog.autoRefresh = false;
                dialog.mainHandler.post(new TaskRunnable(this.kind + 1, dialog, this.payload));
                return;
            }
            case 22:
            case 24: {
                ChamadoEmAbertoDialog dialog = (ChamadoEmAbertoDialog) this.target;
                try {
                    dialog.processCallsXml((String) this.payload);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dialog.autoRefresh = true;
                }
                return;
            }
            case 28:
                this.consumer.accept(this.payload);
                return;
            default:
                return;
        }
    }
}
