package threads;

import app.ui2.ChamadoEmAbertoDialog;
import br.com.midemex.PAXUnidade;

/**
 * Fills a screen off the UI thread. Kind 1: PAXUnidade reads TbConsultaGeral into its unit grid
 * (Preenche posts the table build to the view's handler). Kind 2: ChamadoEmAbertoDialog handles the
 * open-calls XML it was opened with.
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
                dialog.processCallsXml(dialog.xmlData);
            }
        }
    }
}
