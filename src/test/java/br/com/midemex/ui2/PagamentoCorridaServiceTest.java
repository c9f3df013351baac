package br.com.midemex.ui2;

import static org.junit.Assert.assertEquals;

import br.com.midemex.service.WsTerminal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Payment of a finished ride through the terminal service: charged once; a second charge of the same ride is a conflict to confirm. */
@RunWith(RobolectricTestRunner.class)
public class PagamentoCorridaServiceTest {

    private static WsTerminal.Response paga(int cdCorrida, float valor) throws InterruptedException {
        AtomicReference<WsTerminal.Response> resposta = new AtomicReference<>();
        new WsTerminal().execPagamentoCorrida(1, cdCorrida, valor, resposta::set);
        for (int i = 0; i < 200 && resposta.get() == null; i++) {
            Thread.sleep(50);
        }
        return resposta.get();
    }

    @Test
    public void corridaPagaUmaVezESegundaCobrancaPedeConfirmacao() throws Exception {
        standin.StandIns.start();
        assertEquals(1, paga(4242, 25.5F).status);
        assertEquals(2, paga(4242, 25.5F).status);
        assertEquals(0, paga(0, 10F).status);
    }
}
