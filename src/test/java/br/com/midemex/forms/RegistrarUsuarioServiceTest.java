package br.com.midemex.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.midemex.model.Cidade;
import br.com.midemex.model.Cnh;
import br.com.midemex.model.DadoCadastroUsuario;
import br.com.midemex.model.Documento;
import br.com.midemex.model.Endereco;
import br.com.midemex.model.Estado;
import br.com.midemex.service.RegistrarUsuarioService;
import br.com.midemex.util.XmlTagUtils;
import br.com.midemex.util.XmlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;

import java.util.concurrent.atomic.AtomicReference;

/** Last step of the sign-up wizard: the collected data and documents create the user at the base. */
@RunWith(RobolectricTestRunner.class)
public class RegistrarUsuarioServiceTest {

    private static String espera(AtomicReference<String> resposta) throws InterruptedException {
        for (int i = 0; i < 200 && resposta.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return resposta.get();
    }

    private static DadoCadastroUsuario cadastro(String email) {
        Cidade cidade = new Cidade.CidadeBuilder().setCdCidade(1).setDsCidade("Curitiba").build();
        Estado estado = new Estado.EstadoBuilder().setCdEstado(1).setDsEstado("Paraná").build();
        return new DadoCadastroUsuario().setDsEmail(email).setDsNome("Ana Motorista").setDsSenha("segredo")
                .setCpf(new Documento.DocumentoBuilder().setNrDocumento("52998224725").build())
                .setEndereco(new Endereco.EnderecoBuilder().setNrCep("80000000").setCidade(cidade).setEstado(estado).build())
                .setCnh(new Cnh.CnhBuilder().setDocumento(new Documento.DocumentoBuilder().setNrDocumento("12345678900").build())
                        .setCidadeEmissora(cidade).setEstadoEmissor(estado).setNrProntuario("1234567890").build());
    }

    @Test
    public void cadastroCriaUsuarioNaBaseEOsDadosDeLoginVoltam() throws Exception {
        standin.StandIns.start();
        RegistrarUsuarioService service = new RegistrarUsuarioService();
        AtomicReference<String> criado = new AtomicReference<>();
        service.registrarUsuario(cadastro("ana@teste.example"), criado::set);
        Element resposta = XmlUtils.parseXml(espera(criado));
        assertEquals("1", XmlTagUtils.getElementText(resposta, "Status", 0, ""));
        String cdPessoa = XmlTagUtils.getElementText(resposta, "Id", 0, "");

        AtomicReference<String> login = new AtomicReference<>();
        service.getDadosLogin(cdPessoa, login::set);
        Element dados = XmlUtils.parseXml(espera(login));
        assertEquals("ana@teste.example", XmlTagUtils.getElementText(dados, "DsLogin", 0, ""));
        assertEquals("Ana Motorista", XmlTagUtils.getElementText(dados, "DsNome", 0, ""));
    }

    @Test
    public void emailJaCadastradoERecusado() throws Exception {
        standin.StandIns.start();
        RegistrarUsuarioService service = new RegistrarUsuarioService();
        AtomicReference<String> primeiro = new AtomicReference<>();
        service.registrarUsuario(cadastro("repetido@teste.example"), primeiro::set);
        espera(primeiro);
        AtomicReference<String> segundo = new AtomicReference<>();
        service.registrarUsuario(cadastro("repetido@teste.example"), segundo::set);
        Element resposta = XmlUtils.parseXml(espera(segundo));
        assertEquals("0", XmlTagUtils.getElementText(resposta, "Status", 0, ""));
        assertTrue(XmlTagUtils.getElementText(resposta, "Msg", 0, "").length() > 0);
    }
}
