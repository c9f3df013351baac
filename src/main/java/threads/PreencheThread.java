package threads;

import app.ui2.ChamadoEmAbertoDialog;
import br.com.midemex.PAXUnidade;
import br.com.midemex.TaskRunnable;

/**
 * Fills a screen off the UI thread. Kind 1: PAXUnidade reads TbConsultaGeral into its unit grid
 * (Preenche posts the table build to the view's handler). Kind 2: ChamadoEmAbertoDialog hands the
 * open-calls XML it was opened with to its UI thread, as a poll's XML is handled.
 */
public final class PreencheThread extends Thread {
    public final int kind;
    public final Object target;

    public PreencheThread(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                ((PAXUnidade) target).Preenche();
                break;
            default: {
                ChamadoEmAbertoDialog dialog = (ChamadoEmAbertoDialog) target;
                dialog.mainHandler.post(new TaskRunnable(24, dialog, dialog.xmlData));
            }
        }
    }
}
