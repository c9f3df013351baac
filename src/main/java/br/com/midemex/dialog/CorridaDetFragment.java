package br.com.midemex.dialog;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ChamadoEndereco;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.FilaEventoXml;
import br.com.midemex.util.Utils;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

public class CorridaDetFragment extends Fragment {
    Dialog dialog;

    View dialogView;

    private SharedPreferencesHelper prefsHelper;

    private SharedPreferencesHelper prefsHelperDB;

    SQLiteDatabase db;

    private Activity context;
    private ConnectionServiceCall service;

    String cdStatus,
            cdFilialAtual,
            cdsChamadoCompartilhado,
            dsTel1, dsTel2,
            dsObsTel1, dsObsTel2,
            vlChamado,
            nrKM,
            dtChamadoLibera,
            dsBoleto, dsCliente,
            dsLoginTerminal,
            dsSenhaTerminal,
            dsPreferencia,
            dsTPAvaliacao;

    public String cdFilialChamado;

    private String dsOrigem;

    private String dsDestino;

    ImageView ivPrioridade, ivBoletoImagem;

    LinearLayout ltBtnChamado, ltPrioridade, llTelefones, layoutTaximetro, containerFinal, ltTarifa, ltBtnAut;

    ScrollView scrllvwNo1;

    LinearLayout ltAutorizado;

    Button btnOrigem, btnCorridaValida, btnEmissaoFactura,
            btnDestino, btnInfoExtra, btnConfirmaQTA, btnPrevisaoSistema,
            btnComunicacao, btnComunicacaoBase,
            btnHistorico, btnBoletoImagem, btnLocal;

    Button btnInicio,
            btnFinal,
            btnPrevisao,
            btnCorridaComfirma,
            btnRecusar,
            btnCancelar,
            btnIniciarProg,
            btnConfirmaProg,
            btnRejeitaProg,
            btnHPPararPausa,
            btnHPIniciarPausa;

    TableLayout tlCPF, tlCartao, tbEnderecosDestino;
    EditText etKMCorrida, etUtilizador, etSenha, etCartao, etCPF, etBoletoCorrida,
            etValorCorrida, etValorTaxa, etValorDesconto, etValorTotal;

    TextView tvCdTipoTaximetroBandeira,
            tvvlTaximetro,
            tvTempoParado,
            tvINFO,
            tvPrevSep,
            tvPrevInfo,
            tvSep,
            tvKMRodado,
            tvKmRodadoTitulo,
            tvTxVirtualTitulo,
            tvdsEnderecoDestino,
            tvdsEnderecoDestinoV,
            tvdsEnderecoOrigem,
            tvdsReferenciaOrigem,
            tvdsReferenciaOrigemV,
            tvdsComplementoOrigem,
            tvdsComplementoOrigemV,
            tvdsObsOrigem,
            tvdsObsOrigemV,
            tvdsTelV,
            tvdsKM,
            tvdsKMV,
            tvdsPreferencia,
            tvdsPreferenciaV,
            tvdsCliente,
            tvdsClienteV,
            tvdsBoleto,
            tvdsBoletoV,
            tvdsPassageiro,
            tvdsPassageiroV,
            tvdsFormaPagto,
            tvdsFormaPagtoV,
            tvdsValor,
            tvnrSolicitacao,
            tvUtilizador,
            tvSenha,
            tvCartao,
            tvCPF,
            tvdsValorV,
            tvnrSolicitacaoV,
            tvBoletoCorrida,
            tvKMCorrida,
            tvValorCorrida,
            tvValorTaxa,
            tvValorDesconto,
            tvValorTotal,
            tvdsPassageiros;

    TableRow trTempoParadoTitulo, trTempoParadoText;

    RatingBar rbCorrida, rbMotorista, rbVeiculo;

    String nrLatLngDestino, nrLatLngOrigem, nrContrato, nrDespachoPrioridade,
            nrLatInicio, nrLngInicio, nrTempoEstimado;

    private PowerManager.WakeLock wl;

    private Handler mHandler;
    public String cdChamado;

    private IntentFilter f;

    private Intent aimConServ;

    private SharedPreferences prefs;

    public BroadcastReceiver csr,
            csrFinalValidado,
            csrFinalizacaoSemSenhaLiberada,
            csrHoraParada,
            csrTxVirtualVal;

    AlertDialog dialogOnFinalValidado;

    AlertDialog.Builder dialogRet;

    /**
     * Both sequence numbers start at -1 until set.
     */
    int nrSeqMsgInicio = -1,
            nrSeqMsgLocal = -1;

    String cdStatusIni = "";

    String dtFinalTxVirtual = "",
            nrLatTxVirtual = "",
            nrLngTxVirtual = "";

    int SELECT_FILE = 1,
            nrWidth = 21;

    Boolean stHoraParada = false;

    AnimatorSet animHoraParada;
    ImageView imHoraParada;

    HistoricoChamado historicoChamado = null;

    String dsCentavos = "Centavos", // Por enquanto está hardcoded
            dsInfo = "",
            cdTipoChamadoMotivoCancelamento = "",
            cdPais = "";

    int nrQtdAuts = 0,
            cdCorridaAutorizacaoSel = 0,
            cdCorrida = 0;

    private ProgressDialog pd = null;

    private String aux = ""; // Usada para receber a resposta para o thread

    boolean stPassouComSenha = false,
            stDesembarqueSemSenhaLiberado = false;

    int stTerminalObrigaLocal = 0,
            stTerminalDestinoAposEmbarque = 0,
            stTerminalEmbarqueSenha = 0,
            stTerminalDesembarqueSenha = 0,
            stRecusarCorrida = 0,
            stTerminalCancelarCorrida = 0,
            cdTipoCorridaRateioModo = 0,
            stRecusarCorridaDepPrev = 0,
            stBoletoImagem = 0,
            stBoletoNumero = 0,
            stInfoExtra = 0,
            stPrevisaoManual = 1,
            cdTipoOperadoraCreditoPDAValidacao = 0,
            stTerminalKMObrigatorio = 0,
            cdTipoNavegacaoAuto = 0,
            stTerminalReFinalizacao = 0,
            stEmissaoFactura = 0,
            cdTipoChamado = 1,
            cdTipoHoraParadaCalculo = 1,
            cdTipoChamadoOrigem = 0;
    String dsTPAvaliacaoVal = "";

    private ServiceConnection callConnectService = null;

    String inicializadorFinalizacao = "";

    boolean usuarioDigitouNoCampo = true;

    boolean calcularNrDescontoVazio = false;

    String dsTema = "N";

    List<ChamadoEndereco> chamadoEnderecos = new ArrayList<>();

    private Runnable doStartHoraParada = new Runnable() {

        @Override
        public void run() {
            // The flag is set before the animation starts, so it already reads true while the
            // animation runs.
            stHoraParada = true;
            animHoraParada.start();
        }

    };

    private Runnable doCancelHoraParada = new Runnable() {

        @Override
        public void run() {
            // Only the flag is cleared here. The animation is not stopped.
            stHoraParada = false;
        }

    };

    private Runnable doDefFinalizacao = new Runnable() {

        @Override
        public void run() {
            // Verifica se é para mostrar a tela de coleta de informações
            Cursor c = db
                    .query("TbChamadoDespesa", new String[]{"cdTipoPDAFinal",
                            "dsTipoPDAFinal", "tpCampo", "nrOrdem", "dsConteudo"}, "cdChamado=?",
                            new String[]{String.valueOf(cdChamado)}, null, null, null);

            c.moveToFirst();

            if (!c.isAfterLast()) {
                abreCorridaFinalizacao();
            } else {
                onFinal(null);
            }

            // The cursor is closed after either branch has run.
            c.close();
        }

    };

    private Runnable doValidaEmbarque = new Runnable() {

        @Override
        public void run() {
            inicioCorrida();
        }

    };

    private Runnable doValidaDesembarqueCompartilhado = new Runnable() {

        @Override
        public void run() {
            finalCorridaCompartilhada();
        }

    };

    private final Runnable doReceiverEstimativaTaximetroVirtual = new Runnable() {

        @Override
        public void run() {
            // Starts with the "could not retrieve" text. It is replaced by the server's msg only
            // when the reply parses that far.
            String vlt = context.getResources().getString(R.string.textNaoFoiPossivelResgValTXVirtual), xmlFinal = aux;

            // aux holds the reply. Empty means no reply, so finalization continues and the default
            // text is shown as a toast.
            if (!xmlFinal.equals("")) {
                try {
                    Element xmlTX = Utils.textToXML(xmlFinal);

                    String st = xmlTX.getElementsByTagName("status").item(0)
                            .getChildNodes().item(0).getNodeValue();
                    vlt = xmlTX.getElementsByTagName("msg").item(0)
                            .getChildNodes().item(0).getNodeValue();

                    // On status "1" the estimate is registered first, and finalization is posted
                    // only if that succeeds. A registration error shows its message and skips
                    // finalization.
                    if (st.equals("1")) {
                        // The message is handed over through init, not captured, because vlt is
                        // reassigned and a lambda could not capture it.
                        var r = new Runnable() {
                            String dsMsg;

                            @Override
                            public void run() {
                                MostraErro(dsMsg);
                            }

                            public Runnable init(String _dsMsg) {
                                dsMsg = _dsMsg;

                                return this;
                            }
                        };

                        try {
                            service.registraTxVirtualCorridaDespesa(xmlFinal);
                            mHandler.postDelayed(doDefFinalizacao, 500);
                        } catch (Exception ce) {
                            mHandler.postDelayed(r.init(ce.getMessage()), 500);
                        }
                    } else {
                        // On any other status, finalization still proceeds. The server's message
                        // follows 500 ms later.
                        mHandler.post(doDefFinalizacao);

                        var rFalhaEnviarEstimativa = new Runnable() {
                            String dsMsg;

                            @Override
                            public void run() {
                                MostraErro(dsMsg);
                            }

                            public Runnable init(String _dsMsg) {
                                dsMsg = _dsMsg;

                                return this;
                            }
                        };

                        mHandler.postDelayed(rFalhaEnviarEstimativa.init(vlt), 500);
                    }
                } catch (Exception e) {
                    // A reply that does not parse behaves like a failed status but shows whatever
                    // vlt held when the exception occurred.
                    mHandler.post(doDefFinalizacao);

                    var rFalhaEnviarEstimativa = new Runnable() {
                        String dsMsg;

                        @Override
                        public void run() {
                            MostraErro(dsMsg);
                        }

                        public Runnable init(String _dsMsg) {
                            dsMsg = _dsMsg;

                            return this;
                        }
                    };

                    mHandler.postDelayed(rFalhaEnviarEstimativa.init(vlt), 500);
                }
            } else {
                mHandler.post(doDefFinalizacao);

                Toast.makeText(context, vlt, Toast.LENGTH_LONG).show();
            }

            // The progress dialog is cancelled on every path through this method.
            pd.cancel();
        }

    };

    private Runnable doValidaDesembarque = () -> finalCorrida(false, false);

    boolean catchEvents = true;

    private Runnable doRejeitaProg = new Runnable() {

        @Override
        public void run() {
            enviaRejeitaProg();
        }

    };

    private Runnable doIniciarProg = new Runnable() {

        @Override
        public void run() {
            enviaIniciaProg();
        }

    };

    private Runnable doConfirmaProg = new Runnable() {

        @Override
        public void run() {
            enviaConfirmaProg();
        }

    };

    private Runnable doRecusaCorrida = new Runnable() {

        @Override
        public void run() {
            enviaRecusa();
        }

    };

    private final Runnable doClose = this::close;

    AlertDialog alertRet;

    private Runnable doFechaAlertInfo = new Runnable() {

        @Override
        public void run() {
            // alertRet must have been assigned before this is posted.
            alertRet.dismiss();
        }

    };

    /**
     * Recomputes the finalization total from the form. Fields are looked up by numeric view id: 8
     * is the discount percent, 15 the fee percent, 4 the free value, 3 the meter value, 9 the
     * discount amount, 16 the fee amount and 99 the total label.
     */
    private final Runnable doCalculaTotal = new Runnable() {

        @Override
        public void run() {
            vlTotal = 0;
            float
                    tmpPercVlTaximetro = 0,
                    tmpPercVlTaxa = 0,
                    tmpVlLivre = 0,
                    tmpVlTotal,
                    tmpVlTaximetro = 0,
                    tmpVlTaxa;

            try {
                String per = ((EditText) containerFinal
                        .findViewById(8)).getText().toString();

                // Values typed with a comma are read as Brazilian format, so "1.234,56" becomes
                // "1234.56". Text without a comma is parsed as is, and anything unparsable counts
                // as 0.
                if (per.contains(","))
                    per = per.replace(".", "").replace(",", ".");

                tmpPercVlTaximetro = Float.parseFloat(per);
            } catch (Exception e) {
                tmpPercVlTaximetro = 0;
            }

            try {
                String per = ((EditText) containerFinal.findViewById(15)).getText().toString();

                if (per.contains(","))
                    per = per.replace(".", "").replace(",", ".");

                tmpPercVlTaxa = Float.parseFloat(per);
            } catch (Exception e) {
                tmpPercVlTaxa = 0;
            }

            try {
                String vl = ((EditText) containerFinal.findViewById(4)).getText().toString();

                if (vl.contains(","))
                    vl = vl.replace(".", "").replace(",", ".");

                tmpVlLivre = Float.parseFloat(vl);
            } catch (Exception e) {
                tmpVlLivre = 0;
            }

            try {
                // This field always has dots removed and the comma turned into a point, whether or
                // not a comma is present.
                tmpVlTaxa = Float.parseFloat(((EditText) containerFinal
                        .findViewById(3)).getText()
                        .toString().replace(".", "").replace(",", "."));
            } catch (Exception e) {
                tmpVlTaxa = 0;
            }

            // Reads as (percent > 0 and meter > 0) or calcularNrDescontoVazio. The flag forces one
            // recalculation even with a zero percent and is cleared as soon as it is used.
            if (tmpPercVlTaximetro > 0 && tmpVlTaxa > 0 || calcularNrDescontoVazio
            ) {
                try {
                    // VAMOS NA REGRA DA FINALIZAÇÃO VIRtUAL COMO O DESCONTO
                    // SOBRE O VALOR LIVRE  + TAXIMETRO
                    if (calcularNrDescontoVazio)
                        calcularNrDescontoVazio = false;

                    // The discount applies to meter plus free value. For example, meter 50, free
                    // 10 and 10% give a discount of 6.00, written to field 9 as "6,00".
                    tmpVlTaximetro = ((tmpVlTaxa + tmpVlLivre) * (tmpPercVlTaximetro / 100));

                    if (tmpVlTaximetro < 0)
                        tmpVlTaximetro = 0;

                    // A maximum of 0 or less means no cap. Otherwise the discount is clamped, so
                    // 6.00 with a cap of 5 becomes 5.
                    if (vlMaxDesconto > 0
                            && tmpVlTaximetro > vlMaxDesconto) {
                        tmpVlTaximetro = vlMaxDesconto;
                    }

                    // The minimum is checked against the meter value, not the discount. A meter
                    // below the minimum cancels the discount entirely.
                    if (vlMinDesconto > 0
                            && tmpVlTaxa < vlMinDesconto) {
                        tmpVlTaximetro = 0;
                    }

                    EditText tmp = ((EditText) containerFinal
                            .findViewById(9));

                    String str = String.format("%.2f", tmpVlTaximetro)
                            .replace(".", ",");

                    // Rewriting only when the text differs avoids a change event when the value is
                    // already current.
                    if (!str
                            .equalsIgnoreCase(tmp.getText()
                                    .toString())) {
                        // The flag is false only while setText runs, so code reacting to the
                        // change can tell this write from user typing.
                        usuarioDigitouNoCampo = false;

                        tmp.setText(str);
                        usuarioDigitouNoCampo = true;
                    }
                } catch (Exception e) {
                }

            }

            // The fee is a percent of meter plus free value. For example, (50 + 10) at 5% gives
            // 3.00 in field 16, clamped to vlMaxTaxa when that is above 0.
            if (tmpPercVlTaxa > 0 && tmpVlTaxa > 0) {
                // This reassigns tmpVlLivre, so it holds the combined base from here on.
                tmpVlLivre = tmpVlTaxa + tmpVlLivre;
                tmpVlTaximetro = (tmpVlLivre / 100) * tmpPercVlTaxa;

                try {
                    if (vlMaxTaxa > 0
                            && tmpVlTaximetro > vlMaxTaxa) {
                        tmpVlTaximetro = vlMaxTaxa;
                    }

                    EditText tmp = ((EditText) containerFinal
                            .findViewById(16));

                    String str = String.format("%.2f", tmpVlTaximetro)
                            .replace(".", ",");

                    //  Bloquear o input e listener do usuário
                    usuarioDigitouNoCampo = false;
                    tmp.setText(str);
                    usuarioDigitouNoCampo = true;
                } catch (Exception e) {
                }
            }

            // Sums every id in arrayIDValores, but field 9 is the discount and is subtracted.
            // Empty fields are skipped, and this parse has no catch around it.
            for (Integer i : arrayIDValores) {
                String s = ((EditText) containerFinal
                        .findViewById(i)).getText().toString();

                if (!s.isEmpty()) {
                    tmpVlTotal = Float.parseFloat(s
                            .replace(".", "").replace(",", "."));

                    if (i == 9) // DESCONTO DO TOTAL
                        vlTotal -= tmpVlTotal;
                    else
                        vlTotal += tmpVlTotal;
                }
            }

            TextView tmp = ((TextView) containerFinal
                    .findViewById(99));

            String s = dsSimboloMonetario + "0,00";

            // A total of 0 or below shows the symbol with "0,00". Otherwise it is formatted as BRL
            // in the default locale, and "R$" or "BRL" is then swapped for dsSimboloMonetario.
            if (vlTotal > 0) {
                NumberFormat nf = java.text.NumberFormat
                        .getCurrencyInstance(Locale.getDefault());

                nf.setCurrency(Currency.getInstance("BRL"));
                s = nf.format(vlTotal);
            }

            tmp.setText(Utils
                    .fromHTML("<b>"
                            + s.replace("R$", dsSimboloMonetario).replace("BRL",
                            dsSimboloMonetario) + "</b>"));
        }

    };

    private Runnable doAbreComunicacao = new Runnable() {

        @Override
        public void run() {
            // The event is queued under a fresh UUID before the broadcast, and the intent carries
            // only that id as dataId, so the queue entry must already exist when it is sent.
            String UUID_cdChamado = java.util.UUID.randomUUID().toString();

            FilaEventoXml.getInstance().adicionar(new FilaEventoXml.EventoXml(
                    UUID_cdChamado,
                    "<msg><st>69</st><c>listaComuChamado</c><c>" + cdChamado + "</c></msg>"));

            Intent intent = new Intent("br.com.midemex.CALL_ACTION");

            intent.putExtra("dataId", UUID_cdChamado);
            intent.putExtra("action", "xml");

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    };

    private Runnable doEmissaoFactura = new Runnable() {

        @Override
        public void run() {
            // Only runs when TbChamado has a row for cdChamado. With no row, nothing is queued or
            // sent.
            Cursor c = db.query
                    (
                            "TbChamado",
                            new String[]
                                    {
                                            "nrChamado",
                                            "vlChamado",
                                    },
                            "cdChamado=?",
                            new String[]{String.valueOf(cdChamado)},
                            null, null, null
                    );

            c.moveToFirst();

            if(c.getCount() > 0)
            {
                String dsEndereco = dsOrigem;

                // The destination is the first entry of chamadoEnderecos, or empty when there is
                // none.
                String dsEnderecoDest = (chamadoEnderecos != null && !chamadoEnderecos.isEmpty() ? chamadoEnderecos.get(0).getEndereco() : "");


                String nrChamado = c.getString(0);
                float vlChamado = c.getFloat(1);

                // Keeps only the part before the first "-", so "123 - A" is sent as "123".
                if (nrChamado.contains("-"))
                    nrChamado = nrChamado.split("\\-")[0].trim();

                // Addresses are cut at the first "/", so "Rua X / Centro" is sent as "Rua X".
                if (dsEndereco.contains("/")) {
                    dsEndereco = dsEndereco.split("\\/")[0].trim();
                }

                if (dsEnderecoDest.contains("/")) {
                    dsEnderecoDest = dsEnderecoDest.split("\\/")[0]
                            .trim();
                }

                String UUID_cdChamado = java.util.UUID.randomUUID().toString();

                // Message type 280 carries, in order, the call id, number, value, origin,
                // destination and nrContrato.
                FilaEventoXml.getInstance().adicionar(
                        new FilaEventoXml.EventoXml(
                                UUID_cdChamado,
                                "<msg><st>280</st><c>"
                                        + cdChamado + "</c><c>"
                                        + nrChamado + "</c><c>"
                                        + String.valueOf(vlChamado) + "</c><c>"
                                        + dsEndereco + "</c><c>"
                                        + dsEnderecoDest + "</c><c>"
                                        + nrContrato + "</c></msg>"
                        )
                );

                Intent intent = new Intent("br.com.midemex.CALL_ACTION");

                intent.putExtra("dataId", UUID_cdChamado);
                intent.putExtra("action", "xml");

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            c.close();
        }

    };

    private Runnable doAbreComunicacaoBase = new Runnable() {

        @Override
        public void run() {
            String UUID_cdChamado = java.util.UUID.randomUUID().toString();

            // Same queue-then-broadcast order as doAbreComunicacao, with abreComu as the command.
            FilaEventoXml.getInstance().adicionar(new FilaEventoXml.EventoXml(
                    UUID_cdChamado,
                    "<msg><st>69</st><c>abreComu</c><c>" + cdChamado + "</c></msg>"));

            Intent intent = new Intent("br.com.midemex.CALL_ACTION");

            intent.putExtra("dataId", UUID_cdChamado);
            intent.putExtra("action", "xml");

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    };

    private Runnable customTextDecimal = new Runnable() {

        @Override
        public void run() {
            etValorCorrida.setText("11111");
        }

    };

    String mCurrentPhotoPath;

    private String dsFotoRD = "";
    float vlTotal = 0;
    /**
     * vlVelocidadeTransicao starts at -1. The discount and fee limits start at 0, which the total
     * calculation treats as no limit.
     */
    float vlVelocidadeTransicao = -1,
            vlMaxDesconto = 0,
            vlMinDesconto = 0,
            vlMaxTaxa = 0;

    /**
     * Holds the view ids summed into the total. Id 9 is subtracted, not added.
     */
    ArrayList<Integer> arrayIDValores = new ArrayList<>();
    String cdTipoCalculoDistanciaPrecoFechado, dsSimboloMonetario, cdFormaPagamentoExtra;
    ProgressDialog progressPagamento;

    public Dialog dialogDestino;
    public Dialog dialogFinal;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is assigned only when the host implements the interface. Otherwise it stays
        // null.
        if (context instanceof OnThemeChangeRequestListener) {
            themeChangeListener = (OnThemeChangeRequestListener) context;
        }
    }

    private OnThemeChangeRequestListener themeChangeListener;

    /**
     * Implemented by the host so the fragment can request a theme change by name.
     */
    public interface OnThemeChangeRequestListener {
        void onThemeChangeRequested(String theme);
    }

}
