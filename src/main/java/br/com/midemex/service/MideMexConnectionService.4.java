package br.com.midemex.service;

import android.app.Service;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import br.com.midemex.AppHelpers;
import br.com.midemex.util.XmlTagUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.w3c.dom.Element;

public class MideMexConnectionService extends Service {
    /**
     * Stores one call from a server XML element into TbChamado, plus its authorisation and expense
     * rows. Values are read by position among the "c" children. ori "atu" marks an update, which
     * keeps the locally stored status. Throws ParseException when "dt" does not match yyyy-MM-dd
     * HH:mm:ss.
     */
    public static void registraChamado(SQLiteDatabase db, Element e, String ori) throws ParseException {
        int st;
        String chamado;
        // Written to stTerminalReFinalizacao, so every registration resets that flag to 0.
        final Integer chamadoStTerminalRefinal = 0;

        // Takes the text of the first "st" element. There is no fallback, so a missing tag or
        // non-numeric text throws before anything is written.
        st = Integer.parseInt(e.getElementsByTagName("st").item(0).getChildNodes().item(0).getNodeValue());
        chamado = AppHelpers.getChildNodeValue(e, "dt", 0, 0);



        // Incoming "dt" format. The raw string goes to dtOperacao, and the reparsed date goes to
        // dtAtividade as dd/MM/yyyy HH:mm:ss.
        final String pattern = "yyyy-MM-dd HH:mm:ss";
        final SimpleDateFormat cf = new SimpleDateFormat(pattern);
        final DateFormat os = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");


        // Both formats use the default time zone, so parse followed by format keeps the same clock
        // fields and only reorders them.
        Date dc = cf.parse(chamado);

        final String empCd = AppHelpers.getChildNodeCount(e, "c", 0) > 0 ? AppHelpers.getChildNodeValue(e, "c", 0, 0) : "-";
        final String chamadoCd = AppHelpers.getChildNodeCount(e, "c", 1) > 0 ? AppHelpers.getChildNodeValue(e, "c", 1, 0) : "-";
        final String nrChamado = AppHelpers.getChildNodeCount(e, "c", 2) > 0 ? AppHelpers.getChildNodeValue(e, "c", 2, 0) : "-";

        final String tpChamado = AppHelpers.getChildNodeCount(e, "c", 3) > 0 ? AppHelpers.getChildNodeValue(e, "c", 3, 0) : "-";

        final String tpPagamento = AppHelpers.getChildNodeCount(e, "c", 4) > 0 ? AppHelpers.getChildNodeValue(e, "c", 4, 0) : "-";
        final String nmCliente = AppHelpers.getChildNodeCount(e, "c", 5) > 0 ? AppHelpers.getChildNodeValue(e, "c", 5, 0) : "-";
        final String nmHP = AppHelpers.getChildNodeCount(e, "c", 6) > 0 ? AppHelpers.getChildNodeValue(e, "c", 6, 0) : "-";

        final String nmPassageiro = AppHelpers.getChildNodeCount(e, "c", 7) > 0 ? AppHelpers.getChildNodeValue(e, "c", 7, 0) : "-";
        final String nrCelular = AppHelpers.getChildNodeCount(e, "c", 8) > 0 ? AppHelpers.getChildNodeValue(e, "c", 8, 0) : "-";
        final String nrPassageiro = AppHelpers.getChildNodeCount(e, "c", 9) > 0 ? AppHelpers.getChildNodeValue(e, "c", 9, 0) : "-";
        final String dsObsInterna = AppHelpers.getChildNodeCount(e, "c", 10) > 0 ? AppHelpers.getChildNodeValue(e, "c", 10, 0) : "-";
        final String txtObservacao = AppHelpers.getChildNodeCount(e, "c", 11) > 0 ? AppHelpers.getChildNodeValue(e, "c", 11, 0) : "-";
        final String dsLogradouroOrigem = AppHelpers.getChildNodeCount(e, "c", 12) > 0 ? AppHelpers.getChildNodeValue(e, "c", 12, 0) : "-";
        final String dsReferencia = AppHelpers.getChildNodeCount(e, "c", 13) > 0 ? AppHelpers.getChildNodeValue(e, "c", 13, 0) : "-";
        final String nrLatlong = AppHelpers.getChildNodeCount(e, "c", 14) > 0 ? AppHelpers.getChildNodeValue(e, "c", 14, 0) : "-";
        final String nrLatlongDestino = AppHelpers.getChildNodeCount(e, "c", 15) > 0 ? AppHelpers.getChildNodeValue(e, "c", 15, 0) : "-";
        final String dtAgendamento = AppHelpers.getChildNodeCount(e, "c", 16) > 0 ? AppHelpers.getChildNodeValue(e, "c", 16, 0) : "-";

        // The default uses a comma decimal separator and is stored as text.
        final String vlChamado = AppHelpers.getChildNodeCount(e, "c", 19) > 0 ? AppHelpers.getChildNodeValue(e, "c", 19, 0) : "0,00";
        // From index 20 on, the list length is checked first, so shorter messages fall back to
        // per-field defaults ("-", "", "0" or "R$") instead of reading past the end. Indices 17,
        // 18, 21, 33, 60, 61 and 67 are never read, so positions must not be renumbered.
        final String dsInfo = e.getElementsByTagName("c").getLength() > 20 ? AppHelpers.getChildNodeCount(e, "c", 20) > 0 ? AppHelpers.getChildNodeValue(e, "c", 20, 0) : "-" : "-";
        final String dsLoginTerminal = e.getElementsByTagName("c").getLength() > 22 ? AppHelpers.getChildNodeCount(e, "c", 22) > 0 ? AppHelpers.getChildNodeValue(e, "c", 22, 0) : "" : "";
        final String dsSenhaTerminal = e.getElementsByTagName("c").getLength() > 23 ? AppHelpers.getChildNodeCount(e, "c", 23) > 0 ? AppHelpers.getChildNodeValue(e, "c", 23, 0) : "" : "";
        final String stGravaValida = e.getElementsByTagName("c").getLength() > 24 ? AppHelpers.getChildNodeCount(e, "c", 24) > 0 ? AppHelpers.getChildNodeValue(e, "c", 24, 0) : "0" : "0";
        final String stTerminalEmbarqueSenha = e.getElementsByTagName("c").getLength() > 25 ? AppHelpers.getChildNodeCount(e, "c", 25) > 0 ? AppHelpers.getChildNodeValue(e, "c", 25, 0) : "0" : "0";
        final String stRecusarCorrida = e.getElementsByTagName("c").getLength() > 26 ? AppHelpers.getChildNodeCount(e, "c", 26) > 0 ? AppHelpers.getChildNodeValue(e, "c", 26, 0) : "0" : "0";
        final String stInfoExtra = e.getElementsByTagName("c").getLength() > 27 ? AppHelpers.getChildNodeCount(e, "c", 27) > 0 ? AppHelpers.getChildNodeValue(e, "c", 27, 0) : "0" : "0";
        final String dsCodigoPagamento = e.getElementsByTagName("c").getLength() > 28 ? AppHelpers.getChildNodeCount(e, "c", 28) > 0 ? AppHelpers.getChildNodeValue(e, "c", 28, 0) : "" : "";
        final String stRecusarCorridaDepPrev = e.getElementsByTagName("c").getLength() > 29 ? AppHelpers.getChildNodeCount(e, "c", 29) > 0 ? AppHelpers.getChildNodeValue(e, "c", 29, 0) : "0" : "0";
        final String stBoletoImagem = e.getElementsByTagName("c").getLength() > 30 ? AppHelpers.getChildNodeCount(e, "c", 30) > 0 ? AppHelpers.getChildNodeValue(e, "c", 30, 0) : "0" : "0";
        final String stBoletoNumero = e.getElementsByTagName("c").getLength() > 31 ? AppHelpers.getChildNodeCount(e, "c", 31) > 0 ? AppHelpers.getChildNodeValue(e, "c", 31, 0) : "0" : "0";
        final String chamadoDsAutorizados = e.getElementsByTagName("c").getLength() > 32 ? AppHelpers.getChildNodeCount(e, "c", 32) > 0 ? AppHelpers.getChildNodeValue(e, "c", 32, 0) : "" : "";
        final String chamadoDsChamados = e.getElementsByTagName("c").getLength() > 34 ? AppHelpers.getChildNodeCount(e, "c", 34) > 0 ? AppHelpers.getChildNodeValue(e, "c", 34, 0) : "" : "";
        final String nrTempoEstimado = e.getElementsByTagName("c").getLength() > 35 ? AppHelpers.getChildNodeCount(e, "c", 35) > 0 ? AppHelpers.getChildNodeValue(e, "c", 35, 0) : "" : "";
        final String cdFormaPagamentoExtra = e.getElementsByTagName("c").getLength() > 36 ? AppHelpers.getChildNodeCount(e, "c", 36) > 0 ? AppHelpers.getChildNodeValue(e, "c", 36, 0) : "" : "";
        final String stTerminalDesembarqueSenha = e.getElementsByTagName("c").getLength() > 37 ? AppHelpers.getChildNodeCount(e, "c", 37) > 0 ? AppHelpers.getChildNodeValue(e, "c", 37, 0) : "0" : "0";
        final String dsTPAvaliacao = e.getElementsByTagName("c").getLength() > 38 ? AppHelpers.getChildNodeCount(e, "c", 38) > 0 ? AppHelpers.getChildNodeValue(e, "c", 38, 0) : "" : "";

        final String nrPosicaoIntervalo = e.getElementsByTagName("c").getLength() > 39 ? AppHelpers.getChildNodeCount(e, "c", 39) > 0 ? AppHelpers.getChildNodeValue(e, "c", 39, 0) : "" : "";
        final String stPrevisaoManual = e.getElementsByTagName("c").getLength() > 40 ? AppHelpers.getChildNodeCount(e, "c", 40) > 0 ? AppHelpers.getChildNodeValue(e, "c", 40, 0) : "" : "";
        final String stTerminalObrigaLocal = e.getElementsByTagName("c").getLength() > 41 ? AppHelpers.getChildNodeCount(e, "c", 41) > 0 ? AppHelpers.getChildNodeValue(e, "c", 41, 0) : "" : "";
        final String stTerminalDestinoAposEmbarque = e.getElementsByTagName("c").getLength() > 42 ? AppHelpers.getChildNodeCount(e, "c", 42) > 0 ? AppHelpers.getChildNodeValue(e, "c", 42, 0) : "" : "";
        final String cdsChamadosCompartilhados = e.getElementsByTagName("c").getLength() > 43 ? AppHelpers.getChildNodeCount(e, "c", 43) > 0 ? AppHelpers.getChildNodeValue(e, "c", 43, 0) : "" : "";
        final String stTerminalCancelarCorrida = e.getElementsByTagName("c").getLength() > 44 ? AppHelpers.getChildNodeCount(e, "c", 44) > 0 ? AppHelpers.getChildNodeValue(e, "c", 44, 0) : "" : "";

        final String cdTipoCorridaRateioModo = e.getElementsByTagName("c").getLength() > 45 ? AppHelpers.getChildNodeCount(e, "c", 45) > 0 ? AppHelpers.getChildNodeValue(e, "c", 45, 0) : "" : "";
        final String cdTipoOperadoraCreditoPDAValidacao = e.getElementsByTagName("c").getLength() > 46 ? AppHelpers.getChildNodeCount(e, "c", 46) > 0 ? AppHelpers.getChildNodeValue(e, "c", 46, 0) : "0" : "0";

        final String stTerminalKMObrigatorio = e.getElementsByTagName("c").getLength() > 47 ? AppHelpers.getChildNodeCount(e, "c", 47) > 0 ? AppHelpers.getChildNodeValue(e, "c", 47, 0) : "0" : "0";

        final String dsSimboloMonetario = e.getElementsByTagName("c").getLength() > 48 ? AppHelpers.getChildNodeCount(e, "c", 48) > 0 ? AppHelpers.getChildNodeValue(e, "c", 48, 0) : "R$" : "R$";
        final String dsPreferencia = e.getElementsByTagName("c").getLength() > 49 ? AppHelpers.getChildNodeCount(e, "c", 49) > 0 ? AppHelpers.getChildNodeValue(e, "c", 49, 0) : "" : "";
        final String dtChamadoLibera = e.getElementsByTagName("c").getLength() > 50 ? AppHelpers.getChildNodeCount(e, "c", 50) > 0 ? AppHelpers.getChildNodeValue(e, "c", 50, 0) : "" : "";
        final String cdChamadoAtividade = e.getElementsByTagName("c").getLength() > 51 ? AppHelpers.getChildNodeCount(e, "c", 51) > 0 ? AppHelpers.getChildNodeValue(e, "c", 51, 0) : "" : "";

        final String cdTipoNavegacaoAuto = e.getElementsByTagName("c").getLength() > 52 ? AppHelpers.getChildNodeCount(e, "c", 52) > 0 ? AppHelpers.getChildNodeValue(e, "c", 52, 0) : "" : "";
        final String vlDistanciaTempo = e.getElementsByTagName("c").getLength() > 53 ? AppHelpers.getChildNodeCount(e, "c", 53) > 0 ? AppHelpers.getChildNodeValue(e, "c", 53, 0) : "" : "";

        final String tipoCalculoDistanciaPrecoFechado = e.getElementsByTagName("c").getLength() > 54 ? AppHelpers.getChildNodeCount(e, "c", 54) > 0 ? AppHelpers.getChildNodeValue(e, "c", 54, 0) : "0" : "0";
        final String cdCorrida = e.getElementsByTagName("c").getLength() > 55 ? AppHelpers.getChildNodeCount(e, "c", 55) > 0 ? AppHelpers.getChildNodeValue(e, "c", 55, 0) : "0" : "0";
        final String dsJIDUsuario = e.getElementsByTagName("c").getLength() > 56 ? AppHelpers.getChildNodeCount(e, "c", 56) > 0 ? AppHelpers.getChildNodeValue(e, "c", 56, 0) : "" : "";
        final String stEmissaoFactura = e.getElementsByTagName("c").getLength() > 57 ? AppHelpers.getChildNodeCount(e, "c", 57) > 0 ? AppHelpers.getChildNodeValue(e, "c", 57, 0) : "0" : "0";
        final String nrContrato = e.getElementsByTagName("c").getLength() > 58 ? AppHelpers.getChildNodeCount(e, "c", 58) > 0 ? AppHelpers.getChildNodeValue(e, "c", 58, 0) : "0" : "0";
        final String vlVelocidadeTransicao = e.getElementsByTagName("c").getLength() > 59 ? AppHelpers.getChildNodeCount(e, "c", 59) > 0 ? AppHelpers.getChildNodeValue(e, "c", 59, 0) : "0" : "0";
        final String stAgendamento = e.getElementsByTagName("c").getLength() > 62 ? AppHelpers.getChildNodeCount(e, "c", 62) > 0 ? AppHelpers.getChildNodeValue(e, "c", 62, 0) : "0" : "0";
        final String cdTipoChamado = e.getElementsByTagName("c").getLength() > 63 ? AppHelpers.getChildNodeCount(e, "c", 63) > 0 ? AppHelpers.getChildNodeValue(e, "c", 63, 0) : "0" : "0";
        final String chamadoDsDestino = e.getElementsByTagName("c").getLength() > 64 ? AppHelpers.getChildNodeCount(e, "c", 64) > 0 ? AppHelpers.getChildNodeValue(e, "c", 64, 0) : "-" : "-";

        final String nrTempoSegToleranciaMinHP = e.getElementsByTagName("c").getLength() > 65 ? AppHelpers.getChildNodeCount(e, "c", 65) > 0 ? AppHelpers.getChildNodeValue(e, "c", 65, 0) : "0" : "0";
        final String cdTipoHoraParadaCalculo = e.getElementsByTagName("c").getLength() > 66 ? AppHelpers.getChildNodeCount(e, "c", 66) > 0 ? AppHelpers.getChildNodeValue(e, "c", 66, 0) : "0" : "0";

        // The first value read with Integer.parseInt instead of kept as text. A non-numeric column
        // 68 throws NumberFormatException. Because all parsing happens before the first delete, a
        // malformed message leaves the stored call untouched.
        final int chamadoCdTipoChamadoOrigem = Integer.parseInt(e.getElementsByTagName("c").getLength() > 68 && AppHelpers.getChildNodeCount(e, "c", 68) > 0 ? AppHelpers.getChildNodeValue(e, "c", 68, 0) : "0");
        final String chamadoNrDespachoPrioridade = XmlTagUtils.getElementText(e, "c", 69, "");

        // 0 only when the calculation type is exactly "2". Every other value, including the "0"
        // default, gives 1.
        final int stHoraParadaStatus = cdTipoHoraParadaCalculo.equals("2") ? 0 : 1;

        // Column 53 holds "distance;time". For example, "500;120" gives dist "500" and time "120".
        // "500;" splits to one element, because String.split drops trailing empty strings, so time
        // falls back to "0". ";120" gives dist "" and time "120", and the checks below turn the
        // empty part into "0". An absent column ("") gives dist "" and time "0".
        final String[] vlDistanciaTempoDados = vlDistanciaTempo.split(";");
        String nrLINotifDist = vlDistanciaTempoDados.length > 0 ? vlDistanciaTempoDados[0] : "0";
        String nrLINotifTempo = vlDistanciaTempoDados.length > 1 ? vlDistanciaTempoDados[1] : "0";

        if (nrLINotifDist.isEmpty())
            nrLINotifDist = "0";

        if (nrLINotifTempo.isEmpty())
            nrLINotifTempo = "0";

        // The trimmed code is the single key for the status lookup, every delete and every child
        // insert, so surrounding whitespace in the message cannot split one call across two keys.
        final String chamadoCdAtualizacao = chamadoCd.trim();

        // For an update ("atu"), the status already stored for the call wins over the "st" sent in
        // the message. If no row exists yet, the message value stays. This lookup must run before
        // the deletes below, which remove the row it reads. A null ori throws here.
        if (ori.equals("atu")) {
            //verifica status atual do chamado
            Cursor c = db.query("TbChamado", new String[]{"cdStatus"}, "cdChamado=?", new String[]{chamadoCdAtualizacao}, null, null, null);

            c.moveToFirst();
            if (!c.isAfterLast()) {
                st = c.getInt(0);
            }
            c.close();
        }

        // remove o cd do chamado atual (se existir)
        db.delete("TbChamado", "cdChamado=?", new String[]{chamadoCdAtualizacao});

        // remove autorizações atuais
        db.delete("TbChamadoAutorizacao", "cdChamado=?", new String[]{chamadoCdAtualizacao});

        // remove despesas atuais
        db.delete("TbChamadoDespesa", "cdChamado=?", new String[]{chamadoCdAtualizacao});

        // remove hora paradas atuais
        db.delete("TbHoraParada", "cdChamado=?", new String[]{chamadoCdAtualizacao});

        // remove endereços atuais
        db.delete("TbChamadoEnderecoDestino","cdChamado=?",new String[]{chamadoCdAtualizacao});

        // salva no banco de dados
        ContentValues chamadoContentValues = new ContentValues();
        chamadoContentValues.put("cdChamado", chamadoCdAtualizacao);
        chamadoContentValues.put("cdFilial", empCd);
        chamadoContentValues.put("cdTipoChamado", cdTipoChamado);
        chamadoContentValues.put("dtOperacao", chamado);
        chamadoContentValues.put("dtAtividade", os.format(dc));
        chamadoContentValues.put("nrChamado", nrChamado);
        chamadoContentValues.put("dsTipoChamadoOrigem", tpChamado);
        chamadoContentValues.put("dsFormaPagamento", tpPagamento);
        chamadoContentValues.put("dsCliente", nmCliente);
        chamadoContentValues.put("dsTitulo", nmHP);
        chamadoContentValues.put("dsNomePassageiro", nmPassageiro);
        chamadoContentValues.put("nrCelularPassageiro", nrCelular);
        chamadoContentValues.put("nrPassageiro", nrPassageiro);
        chamadoContentValues.put("dsOutros", dsObsInterna);
        chamadoContentValues.put("dsObs", txtObservacao);
        chamadoContentValues.put("dsLogradouroOrigem", dsLogradouroOrigem);
        chamadoContentValues.put("dsReferenciaOrigem", dsReferencia);
        chamadoContentValues.put("nrLatLngOrigem", nrLatlong);
        chamadoContentValues.put("dsEnderecoDestino", chamadoDsDestino);
        chamadoContentValues.put("nrLatLngDestino", nrLatlongDestino);
        chamadoContentValues.put("cdStatus", st);
        chamadoContentValues.put("dtAgendamento", dtAgendamento);
        chamadoContentValues.put("vlChamado", vlChamado);
        chamadoContentValues.put("dsInfo", dsInfo);
        chamadoContentValues.put("dsLoginTerminal", dsLoginTerminal);
        chamadoContentValues.put("dsSenhaTerminal", dsSenhaTerminal);
        chamadoContentValues.put("stGravaValida", stGravaValida);
        chamadoContentValues.put("stTerminalEmbarqueSenha", stTerminalEmbarqueSenha);
        chamadoContentValues.put("stRecusarCorrida", stRecusarCorrida);
        chamadoContentValues.put("stInfoExtra", stInfoExtra);
        chamadoContentValues.put("dsCodigoPagamento", dsCodigoPagamento);
        chamadoContentValues.put("stRecusarCorridaDepPrev", stRecusarCorridaDepPrev);
        chamadoContentValues.put("stBoletoImagem", stBoletoImagem);
        chamadoContentValues.put("stBoletoNumero", stBoletoNumero);
        chamadoContentValues.put("nrTempoEstimado", nrTempoEstimado);
        chamadoContentValues.put("cdFormaPagamentoExtra", cdFormaPagamentoExtra);
        chamadoContentValues.put("stTerminalDesembarqueSenha", stTerminalDesembarqueSenha);
        chamadoContentValues.put("dsTPAvaliacao", dsTPAvaliacao);
        chamadoContentValues.put("nrPosicaoIntervalo", nrPosicaoIntervalo);
        chamadoContentValues.put("stPrevisaoManual", stPrevisaoManual);
        chamadoContentValues.put("stTerminalObrigaLocal", stTerminalObrigaLocal);
        chamadoContentValues.put("stTerminalDestinoAposEmbarque", stTerminalDestinoAposEmbarque);
        chamadoContentValues.put("cdsChamadoCompartilhado", cdsChamadosCompartilhados);
        chamadoContentValues.put("stTerminalCancelarCorrida", stTerminalCancelarCorrida);
        chamadoContentValues.put("cdTipoCorridaRateioModo", cdTipoCorridaRateioModo);
        chamadoContentValues.put("cdTipoOperadoraCreditoPDAValidacao",cdTipoOperadoraCreditoPDAValidacao);
        chamadoContentValues.put("stTerminalKMObrigatorio",stTerminalKMObrigatorio);
        chamadoContentValues.put("dsSimboloMonetario", dsSimboloMonetario);
        chamadoContentValues.put("dsPreferencia", dsPreferencia);
        chamadoContentValues.put("dtChamadoLibera",dtChamadoLibera);
        chamadoContentValues.put("cdChamadoAtividade",cdChamadoAtividade);
        chamadoContentValues.put("cdTipoNavegacaoAuto",cdTipoNavegacaoAuto);
        chamadoContentValues.put("nrLINotifDist",nrLINotifDist);
        chamadoContentValues.put("nrLINotifTempo",nrLINotifTempo);
        // The current notification time starts equal to the configured one on every registration.
        chamadoContentValues.put("nrLINotifTempoCorrente",nrLINotifTempo);
        chamadoContentValues.put("stTerminalReFinalizacao",chamadoStTerminalRefinal);
        chamadoContentValues.put("cdTipoCalculoDistanciaPrecoFechado", tipoCalculoDistanciaPrecoFechado);
        chamadoContentValues.put("vlVelocidadeTransicao", vlVelocidadeTransicao);
        chamadoContentValues.put("nrTempoSegToleranciaMinHP", nrTempoSegToleranciaMinHP);
        chamadoContentValues.put("cdTipoHoraParadaCalculo", cdTipoHoraParadaCalculo);
        chamadoContentValues.put("stHoraParadaStatus", stHoraParadaStatus);
        chamadoContentValues.put("cdCorrida", cdCorrida);
        chamadoContentValues.put("dsJIDUsuario", dsJIDUsuario);
        chamadoContentValues.put("stEmissaoFactura", stEmissaoFactura);
        chamadoContentValues.put("nrContrato", nrContrato);
        chamadoContentValues.put("stAgendamento", stAgendamento);
        chamadoContentValues.put("cdTipoChamadoOrigem", chamadoCdTipoChamadoOrigem);
        chamadoContentValues.put("nrDespachoPrioridade", chamadoNrDespachoPrioridade);
        db.insert("TbChamado", null, chamadoContentValues);
        // The same ContentValues is reused for the placeholder, authorisation and expense inserts.
        // Each of those clears it or replaces it before filling.
        chamadoContentValues.clear();

        // registra chamado compartilhados
        if (!cdsChamadosCompartilhados.isEmpty()) {
            String[] chamadosCompartilhadosArray = cdsChamadosCompartilhados.split(",");
            for (String cdChamado : chamadosCompartilhadosArray) {
                // Used only as an existence check. The cursor is closed after the insert or update
                // in both branches.
                Cursor c = db.query("TbChamado", new String[]{"cdChamado"}, "cdChamado = ?", new String[]{cdChamado}, null, null, null);

                if (c.getCount() == 0) {
                    chamadoContentValues = new ContentValues();
                    chamadoContentValues.put("cdChamado", cdChamado);
                    chamadoContentValues.put("cdsChamadoCompartilhado", cdsChamadosCompartilhados);
                    chamadoContentValues.put("cdFilial", empCd);
                    chamadoContentValues.put("cdStatus", 216);
                    db.insert("TbChamado", null, chamadoContentValues);
                } else {
                    ContentValues compartilhadoContentValues = new ContentValues();
                    compartilhadoContentValues.put("cdsChamadoCompartilhado", cdsChamadosCompartilhados);
                    compartilhadoContentValues.put("cdFilial", empCd);
                    db.update("TbChamado",compartilhadoContentValues, "cdChamado=?",new String[]{cdChamado});
                    compartilhadoContentValues.clear();
                }

                c.close();
            }
        }

        // adiciona autorizações
        if (!chamadoDsAutorizados.isEmpty()) {
            // Authorisation records are separated by "|", escaped because split takes a regex, and
            // their fields by ";". An empty record between two "|" still produces a row with every
            // field "". Trailing empty records and trailing empty fields are dropped by split.
            String[] autorizacoesArray = chamadoDsAutorizados.split("\\|");
            String cdCorridaAutorizacao;
            String dsSenhaAutorizacao;
            String dsAutorizacao;
            String nrCelularAutorizacao;
            String dsLogradouroOrigemAutorizacao;
            String dsComplementoOrigem;
            String nrLatLngOrigem;
            String dsLogradouroDestino;
            String nrLatLngDestino;
            String cdP;
            String stPreencher;
            String stPreencherPDA;
            String stPreencheuPDA;
            String[] autorizacoes;
            // nrAutorizado below is this position plus one, so authorisations are numbered 1..n in
            // message order.
            int length = autorizacoesArray.length;
            for (int i = 0; i < length; i++) {
                autorizacoes = autorizacoesArray[i].split(";");
                cdCorridaAutorizacao = autorizacoes.length > 0 ? autorizacoes[0] : "";
                dsSenhaAutorizacao = autorizacoes.length > 1 ? autorizacoes[1] : "";
                dsAutorizacao = autorizacoes.length > 2 ? autorizacoes[2] : "";
                nrCelularAutorizacao = autorizacoes.length > 3 ? autorizacoes[3] : "";
                dsLogradouroOrigemAutorizacao = autorizacoes.length > 4 ? autorizacoes[4] : "";
                dsComplementoOrigem = autorizacoes.length > 5 ? autorizacoes[5] : "";
                nrLatLngOrigem = autorizacoes.length > 6 ? autorizacoes[6] : "";
                dsLogradouroDestino = autorizacoes.length > 7 ? autorizacoes[7] : "";
                nrLatLngDestino = autorizacoes.length > 8 ? autorizacoes[8] : "";
                cdP = autorizacoes.length > 9 ? autorizacoes[9] : "";

                stPreencher = autorizacoes.length > 10 ? autorizacoes[10] : "";
                stPreencherPDA = autorizacoes.length > 11 ? autorizacoes[11] : "";

                // "0" only when both index 10 and index 11 are exactly "1". Any other combination,
                // including missing fields, gives "1".
                stPreencheuPDA = stPreencher.equals("1") && stPreencherPDA.equals("1") ? "0" : "1";


                chamadoContentValues.clear();
                chamadoContentValues.put("cdChamado", chamadoCdAtualizacao);
                chamadoContentValues.put("nrAutorizado", (i + 1));
                chamadoContentValues.put("cdCorridaAutorizacao", cdCorridaAutorizacao);
                chamadoContentValues.put("dsSenha", dsSenhaAutorizacao);
                chamadoContentValues.put("dsAutorizacao", dsAutorizacao);
                chamadoContentValues.put("nrCelular", nrCelularAutorizacao);
                chamadoContentValues.put("dsLogradouroOrigem", dsLogradouroOrigemAutorizacao);
                chamadoContentValues.put("dsComplementoOrigem", dsComplementoOrigem);
                chamadoContentValues.put("nrLatLngOrigem", nrLatLngOrigem);
                chamadoContentValues.put("dsLogradouroDestino", dsLogradouroDestino);
                chamadoContentValues.put("nrLatLngDestino", nrLatLngDestino);
                // Per-authorisation progress flags always start at 0 on registration.
                chamadoContentValues.put("stLocal", 0);
                chamadoContentValues.put("stInicio", 0);
                chamadoContentValues.put("stFinal", 0);
                chamadoContentValues.put("stSenhaInicioValidada", 0);
                chamadoContentValues.put("stSenhaFinalValidada", 0);
                // Every authorisation copies the call status decided above, including a status
                // kept by an "atu" update.
                chamadoContentValues.put("cdStatus", st);
                chamadoContentValues.put("cdPessoaClientePortal", cdP);
                chamadoContentValues.put("stPreencherPDA", stPreencher);
                chamadoContentValues.put("stPreencheuPDA", stPreencheuPDA);
                db.insert("TbChamadoAutorizacao", null, chamadoContentValues);
                chamadoContentValues.clear();
            }
        }

        // adiciona despesas
        if (!chamadoDsChamados.isEmpty()) {
            // cdPDAFinal+';'+dsPDAFinal+';'+tpF+';'+stEditavel+';'+dsValorFixo+';'+maxVl+';'+nrOrdem+';'+minVl+'|'
            String[] chamadosArray = chamadoDsChamados.split("\\|");
            int length = chamadosArray.length;
            for (int i = 0; i < length; i++) {
                String tipoChamadoDsChamadoAux = "";
                String nomeChamadoDsChamadoAux = "";
                String tipoValor_DSChamadoAux = "";
                int nrOrdemDSChamadoAux = 0;
                String stEditavelDSChamadoAux = "";
                String dsValorFixoDSChamadoAux = "";
                String maxValorDSChamadoAux = "";
                String minValorDSChamadoAux = "";

                String[] chamados;
                chamados = chamadosArray[i].split(";");
                tipoChamadoDsChamadoAux = chamados.length > 0 ? chamados[0] : "";
                nomeChamadoDsChamadoAux = chamados.length > 1 ? chamados[1] : "";
                tipoValor_DSChamadoAux = chamados.length > 2 ? chamados[2] : "";
                stEditavelDSChamadoAux = chamados.length > 3 ? chamados[3] : "";
                dsValorFixoDSChamadoAux = chamados.length > 4 ? chamados[4] : "";
                maxValorDSChamadoAux = chamados.length > 5 ? chamados[5] : "";
                // Index 7 is the minimum and index 5 the maximum, following the layout in the
                // comment above. Missing fields become "".
                minValorDSChamadoAux = chamados.length > 7 ? chamados[7] : "";
                try {
                    // A missing index 6 parses as "0", so the order becomes 0. A non-numeric value
                    // falls back to the record's position i. Example: records "a;b;c;d;e;f;x" at i
                    // = 2 get nrOrdem 2.
                    nrOrdemDSChamadoAux = Integer.parseInt(chamados.length > 6 ? chamados[6] : "0");
                } catch (Exception ignored) {
                    nrOrdemDSChamadoAux = -1;
                }
                // -1 acts as the failed-parse marker, so an explicit "-1" in the data is also
                // replaced by the position.
                if (nrOrdemDSChamadoAux == -1) {
                    nrOrdemDSChamadoAux = i;
                }

                chamadoContentValues.clear();
                chamadoContentValues.put("cdChamado", chamadoCdAtualizacao);
                chamadoContentValues.put("cdTipoPDAFinal", tipoChamadoDsChamadoAux);
                chamadoContentValues.put("dsTipoPDAFinal", nomeChamadoDsChamadoAux);
                chamadoContentValues.put("tpCampo", tipoValor_DSChamadoAux);
                chamadoContentValues.put("nrOrdem", nrOrdemDSChamadoAux);
                chamadoContentValues.put("stEditavel", stEditavelDSChamadoAux);
                chamadoContentValues.put("dsValorFixo", dsValorFixoDSChamadoAux);
                chamadoContentValues.put("vlMin", minValorDSChamadoAux);
                chamadoContentValues.put("vlMax", maxValorDSChamadoAux);
                // Expense rows are always inserted visible.
                chamadoContentValues.put("stOculto", "0");
                db.insert("TbChamadoDespesa", null, chamadoContentValues);
                chamadoContentValues.clear();
            }
        }
    }
}
