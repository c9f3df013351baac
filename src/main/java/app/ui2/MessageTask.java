/*
 * Posted with a delay by ChamadoTask code 6 to show a message on that task's screen; every type,
 * 0, 1 or any other, makes the same showErrorDialog call with message, which must be set before
 * the task runs.
 */
package app.ui2;

/**
 * Shows a message from a {@link ChamadoTask} as an error dialog.
 */
public final class MessageTask implements Runnable {
    public String message;
    public final int type;
    public final ChamadoTask task;

    public MessageTask(ChamadoTask chamadoTask, int type) {
        this.type = type;
        this.task = chamadoTask;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.task.screen.showErrorDialog(message);
                return;
            case 1:
                this.task.screen.showErrorDialog(message);
                return;
            default:
                this.task.screen.showErrorDialog(message);
                return;
        }
    }
}
