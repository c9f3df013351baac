package br.com.midemex.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.midemex.model.CaixaEntradaAppMensagemItem;
import br.com.midemex.service.WsAppMensagemService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The inbox of the app: the base's messages to the driver are listed, with a summary, and one read is marked read at the base. */
@RunWith(RobolectricTestRunner.class)
public class CaixaEntradaServiceTest {

    private static List<CaixaEntradaAppMensagemItem> lista(WsAppMensagemService service) throws InterruptedException {
        AtomicReference<List> recebida = new AtomicReference<>();
        service.listaCaixaEntrada(1, 1001, recebida::set);
        for (int i = 0; i < 200 && recebida.get() == null; i++) {
            Thread.sleep(50);
        }
        return recebida.get();
    }

    @Test
    public void mensagensDaBaseSaoListadasEMarcadasLidas() throws Exception {
        standin.StandIns.start();
        String cd = standin.StandIns.mensagemApp("1001", "Aviso da central", "<b>Troca</b> de turno amanha");
        WsAppMensagemService service = new WsAppMensagemService();

        CaixaEntradaAppMensagemItem item = null;
        for (CaixaEntradaAppMensagemItem m : lista(service)) {
            if (m.getCdAppMensagem() == Integer.parseInt(cd)) {
                item = m;
            }
        }
        assertEquals("Aviso da central", item.getDsTitulo());
        assertEquals("Troca de turno amanha", item.getDsResumo());
        assertFalse(item.isStLido());

        service.marcarMensagemLida(item.getCdAppMensagem(), 1001, 1);
        boolean lida = false;
        for (int i = 0; i < 100 && !lida; i++) {
            Thread.sleep(50);
            for (CaixaEntradaAppMensagemItem m : lista(service)) {
                lida |= m.getCdAppMensagem() == item.getCdAppMensagem() && m.isStLido();
            }
        }
        assertTrue(lida);
    }
}
