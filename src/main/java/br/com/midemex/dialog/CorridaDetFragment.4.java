package br.com.midemex.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ChamadoEndereco;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.Utils;
import java.util.ArrayList;
import java.util.List;

public class CorridaDetFragment extends Fragment {

    TextView tvdsTelV;
    TextView tvdsPassageiro;
    TextView tvdsPassageiroV;
    TextView tvdsComplementoOrigem;
    TextView tvdsComplementoOrigemV;
    TextView tvdsReferenciaOrigem;
    TextView tvdsReferenciaOrigemV;
    TextView tvdsObsOrigem;
    TextView tvdsObsOrigemV;
    TextView tvdsEnderecoDestino;
    TextView tvdsEnderecoDestinoV;
    TextView tvdsFormaPagto;
    TextView tvdsFormaPagtoV;
    TextView tvdsKM;
    TextView tvdsKMV;
    TextView tvdsBoleto;
    TextView tvdsBoletoV;
    TextView tvdsValor;
    TextView tvdsValorV;
    TextView tvdsPreferencia;
    TextView tvdsPreferenciaV;
    TextView tvdsCliente;
    TextView tvdsClienteV;
    TextView tvnrSolicitacao;
    TextView tvnrSolicitacaoV;
    public String cdChamado;
    public String cdFilialChamado;
    String nrLatInicio;
    String nrLngInicio;
    String nrTempoEstimado;
    String dtFinalTxVirtual = "";
    String nrLatTxVirtual = "";
    String nrLngTxVirtual = "";
    String dsInfo = "";
    int nrQtdAuts = 0;
    TableRow trTempoParadoTitulo;
    TableRow trTempoParadoText;
    TextView tvPrevInfo;
    TextView tvPrevSep;
    TextView tvKmRodadoTitulo;
    TextView tvTxVirtualTitulo;
    LinearLayout llTelefones;
    LinearLayout ltAutorizado;
    LinearLayout layoutTaximetro;
    TextView tvINFO;
    Button btnHPIniciarPausa;
    Button btnHPPararPausa;

    private Activity context;
    Button btnComunicacao;
    SQLiteDatabase db;
    private SharedPreferencesHelper prefsHelperDB;
    private SharedPreferences prefs;
    private ProgressDialog pd = null;
    TableLayout tbEnderecosDestino;

    String dsPreferencia;
    String cdTipoCalculoDistanciaPrecoFechado;

    Button btnOrigem;
    Button btnDestino;
    Button btnInfoExtra;
    Button btnLocal;
    Button btnInicio;

    Button btnPrevisao;
    Button btnPrevisaoSistema;
    Button btnConfirmaQTA;
    Button btnRecusar;
    Button btnCancelar;
    Button btnFinal;
    Button btnHistorico;
    Button btnEmissaoFactura;
    Button btnBoletoImagem;
    Button btnIniciarProg;
    Button btnConfirmaProg;
    Button btnRejeitaProg;
    private ConnectionServiceCall service;

    int cdCorrida = 0;
    int stTerminalObrigaLocal = 0;
    int stTerminalDestinoAposEmbarque = 0;
    int stRecusarCorrida = 0;
    int stTerminalCancelarCorrida = 0;
    int stRecusarCorridaDepPrev = 0;
    int stBoletoImagem = 0;
    int stInfoExtra = 0;
    int stPrevisaoManual = 1;
    int stEmissaoFactura = 0;

    int cdTipoChamado = 1;
    int cdTipoHoraParadaCalculo = 1;

    List<ChamadoEndereco> chamadoEnderecos = new ArrayList<>();

    /**
     * Every control is first reset to a baseline, then hidden again when its text is empty, then
     * changed per status, so later steps override earlier ones. With a null cdStatus only the
     * first two steps run and no action buttons are shown.
     */
    public void loadButton(String cdStatus) {
        btnHistorico.setVisibility(View.VISIBLE);
        btnBoletoImagem.setVisibility(View.GONE);
        btnPrevisao.setVisibility(View.GONE);
        tvPrevSep.setVisibility(View.GONE);
        btnPrevisaoSistema.setVisibility(View.GONE);
        btnConfirmaQTA.setVisibility(View.GONE);
        btnRecusar.setVisibility(View.GONE);
        btnCancelar.setVisibility(View.GONE);
        btnInfoExtra.setVisibility(View.GONE);
        btnInicio.setVisibility(View.GONE);
        btnOrigem.setVisibility(View.GONE);
        btnDestino.setVisibility(View.GONE);
        btnFinal.setVisibility(View.GONE);
        btnLocal.setVisibility(View.GONE);
        btnConfirmaProg.setVisibility(View.GONE);
        btnRejeitaProg.setVisibility(View.GONE);
        layoutTaximetro.setVisibility(View.GONE);
        tvPrevInfo.setVisibility(View.GONE);

        tvnrSolicitacao.setVisibility(View.VISIBLE);
        tvnrSolicitacaoV.setVisibility(View.VISIBLE);

        tvdsFormaPagto.setVisibility(View.VISIBLE);
        tvdsFormaPagtoV.setVisibility(View.VISIBLE);
        tvdsPreferencia.setVisibility(View.GONE);
        tvdsPreferenciaV.setVisibility(View.GONE);

        if (dsPreferencia != null && dsPreferencia.length() > 0) {
            tvdsPreferencia.setVisibility(View.VISIBLE);
            tvdsPreferenciaV.setVisibility(View.VISIBLE);
        }
        tvdsCliente.setVisibility(View.VISIBLE);
        ltAutorizado.setVisibility(View.VISIBLE);
        tvdsClienteV.setVisibility(View.VISIBLE);

        if (nrQtdAuts == 0) {
            tvdsPassageiro.setVisibility(View.VISIBLE);
            tvdsPassageiroV.setVisibility(View.VISIBLE);
        }

        tvdsComplementoOrigemV.setVisibility(View.VISIBLE);
        tvdsComplementoOrigem.setVisibility(View.VISIBLE);

        tvdsReferenciaOrigemV.setVisibility(View.VISIBLE);
        tvdsReferenciaOrigem.setVisibility(View.VISIBLE);

        tvdsObsOrigemV.setVisibility(View.VISIBLE);
        tvdsObsOrigem.setVisibility(View.VISIBLE);

        tvdsTelV.setVisibility(View.VISIBLE);
        llTelefones.setVisibility(View.VISIBLE);

        // Only the label is hidden when there are no phone rows. llTelefones itself stays visible
        // but empty.
        if (llTelefones.getChildCount() == 0) {
            tvdsTelV.setVisibility(View.GONE);
        }

        // The passenger may have been made visible above when nrQtdAuts is 0, but a trimmed name
        // under 3 characters hides it again because this check runs later.
        if (tvdsPassageiro.getText().toString().trim().length() < 3) {
            tvdsPassageiro.setVisibility(View.GONE);
            tvdsPassageiroV.setVisibility(View.GONE);
        }
        if (tvdsKM.getText().toString().equals("") || tvdsKM.getText().toString().equals("0")) {
            tvdsKM.setVisibility(View.GONE);
            tvdsKMV.setVisibility(View.GONE);
        }
        if (tvdsBoleto.getText().toString().equals("") || tvdsBoleto.getText().toString().equals("0")) {
            tvdsBoleto.setVisibility(View.GONE);
            tvdsBoletoV.setVisibility(View.GONE);
        }
        // Values are compared as text, so only "", "0,00" and "0" count as empty.
        if (tvdsValor.getText().toString().equals("") || tvdsValor.getText().toString().equals("0,00") || tvdsValor.getText().toString().equals("0")) {
            tvdsValor.setVisibility(View.GONE);
            tvdsValorV.setVisibility(View.GONE);
        }
        if (tvdsCliente.getText().toString().equals("") || tvdsCliente.getText().toString().equals("-")) {
            tvdsCliente.setVisibility(View.GONE);
            tvdsClienteV.setVisibility(View.GONE);
        }
        if (tvdsComplementoOrigem.getText().toString().equals("") || tvdsComplementoOrigem.getText().toString().equals("-")) {
            tvdsComplementoOrigem.setVisibility(View.GONE);
            tvdsComplementoOrigemV.setVisibility(View.GONE);
        }
        if (tvdsObsOrigem.getText().toString().equals("") || tvdsObsOrigem.getText().toString().equals("-")) {
            tvdsObsOrigem.setVisibility(View.GONE);
            tvdsObsOrigemV.setVisibility(View.GONE);
        }
        if (tvdsReferenciaOrigem.getText().toString().equals("") || tvdsReferenciaOrigem.getText().toString().equals("-")) {
            tvdsReferenciaOrigem.setVisibility(View.GONE);
            tvdsReferenciaOrigemV.setVisibility(View.GONE);
        }
        // Destination rows are hidden only when there are no extra addresses and the main text is
        // empty or "-". The else branch keeps them visible for a null cdStatus.
        if (chamadoEnderecos.isEmpty() && (tvdsEnderecoDestino.getText().toString().equals("") || tvdsEnderecoDestino.getText().toString().equals("-"))) {
            tvdsEnderecoDestino.setVisibility(View.GONE);
            tvdsEnderecoDestinoV.setVisibility(View.GONE);
            tbEnderecosDestino.setVisibility(View.GONE);
        } else if (stTerminalDestinoAposEmbarque == 1 && cdTipoChamado != 6 && cdStatus != null
                && !cdStatus.equals("4") && !cdStatus.equals("5")) {
            // destination is only shown once the passenger is on board
            tvdsEnderecoDestino.setVisibility(View.GONE);
            tvdsEnderecoDestinoV.setVisibility(View.GONE);
            tbEnderecosDestino.setVisibility(View.GONE);
        }


        if (cdStatus != null) {
            // Info text needs more than 2 characters and is not shown under status 35. This method
            // only ever makes tvINFO visible.
            if (!cdStatus.equals("35") && dsInfo.length() > 2) {
                tvINFO.setVisibility(View.VISIBLE);
                tvINFO.setText(dsInfo);
            }
            // This check sits outside the status chain below, so under 22 or 3 the cancel button
            // is added to the buttons chosen there.
            if ((cdStatus.equals("22") || cdStatus.equals("3")) && stTerminalCancelarCorrida == 1) {
                btnCancelar.setVisibility(View.VISIBLE);
            }
            if (cdStatus.equals("158")) {
                btnHistorico.setVisibility(View.GONE);
                btnConfirmaProg.setVisibility(View.VISIBLE);
                btnRejeitaProg.setVisibility(View.VISIBLE);
            } else if (cdStatus.equals("159")) {
                btnHistorico.setVisibility(View.GONE);
                btnIniciarProg.setVisibility(View.VISIBLE);
            } else if (cdStatus.equals("35")) {
                boolean temEstimativa = false;
                // An estimate counts only when it is non-null, non-empty and not "0".
                if (nrTempoEstimado != null && !nrTempoEstimado.equals("") && !nrTempoEstimado.equals("0")) {
                    temEstimativa = true;
                    btnPrevisaoSistema.setVisibility(View.VISIBLE);
                    btnPrevisaoSistema.setText(Utils.fromHTML(String.format(context.getResources().getString(R.string.textEnviarTempoMinEstRota), nrTempoEstimado)));
                }
                // The manual button appears when manual entry is allowed or no route estimate
                // exists, so at least one way to send a time is always offered under status 35.
                if (stPrevisaoManual == 1 || !temEstimativa) {
                    btnPrevisao.setVisibility(View.VISIBLE);
                    tvPrevInfo.setVisibility(View.VISIBLE);
                }
                // The separator only appears when both the system estimate and the manual button
                // are shown.
                if (stPrevisaoManual == 1 && temEstimativa) {
                    tvPrevSep.setVisibility(View.VISIBLE);
                }
                if (stRecusarCorrida == 1) {
                    btnRecusar.setVisibility(View.VISIBLE);
                }
                // Status 35 hides client, passenger, origin details and phones, overriding the
                // content checks above.
                btnHistorico.setVisibility(View.GONE);
                tvdsCliente.setVisibility(View.GONE);
                ltAutorizado.setVisibility(View.GONE);
                tvdsClienteV.setVisibility(View.GONE);

                tvdsPassageiro.setVisibility(View.GONE);
                tvdsPassageiroV.setVisibility(View.GONE);

                tvdsComplementoOrigemV.setVisibility(View.GONE);
                tvdsComplementoOrigem.setVisibility(View.GONE);

                tvdsReferenciaOrigemV.setVisibility(View.GONE);
                tvdsReferenciaOrigem.setVisibility(View.GONE);

                tvdsObsOrigemV.setVisibility(View.GONE);
                tvdsObsOrigem.setVisibility(View.GONE);

                tvdsTelV.setVisibility(View.GONE);
                llTelefones.setVisibility(View.GONE);

            } else {
                // A missing preference reads as "", and only "1" suppresses the start and finish
                // buttons below.
                String stBluetoothAux = prefs.getString("stBluetooth", "");
                if (cdStatus.equals("22")) {
                    mostraComu();
                    btnOrigem.setVisibility(View.VISIBLE);
                    btnLocal.setVisibility(View.VISIBLE);
                    btnLocal.setClickable(true);
                    // Under 22 the start button also needs stTerminalObrigaLocal to be 0. Under
                    // status 3 that flag is not checked.
                    if (stTerminalObrigaLocal == 0 && !stBluetoothAux.equals("1")) {
                        btnInicio.setVisibility(View.VISIBLE);
                        btnInicio.setClickable(true);
                    }
                    if (stRecusarCorridaDepPrev == 1) {
                        btnRecusar.setVisibility(View.VISIBLE);
                    }
                }
                if (cdStatus.equals("3")) {
                    if (stRecusarCorridaDepPrev == 1) {
                        btnRecusar.setVisibility(View.VISIBLE);
                    }
                    btnOrigem.setVisibility(View.VISIBLE);
                    btnLocal.setVisibility(View.VISIBLE);
                    if (!stBluetoothAux.equals("1")) {
                        btnInicio.setVisibility(View.VISIBLE);
                    }
                    mostraComu();
                }
                if (cdStatus.equals("4")) {
                    // Under status 4 cdTipoCalculoDistanciaPrecoFechado must be non-null, because
                    // equals is called on it directly.
                    if (cdTipoCalculoDistanciaPrecoFechado.equals("7")) {
                        tvTxVirtualTitulo.setText("Preço Fixo");
                        tvKmRodadoTitulo.setText("Km Orçado");
                    }
                    // Calculation types 2, 6 and 7 show the meter panel and push the stored values
                    // to it.
                    if (cdTipoCalculoDistanciaPrecoFechado.equals("2")
                            || cdTipoCalculoDistanciaPrecoFechado.equals("6")
                            || cdTipoCalculoDistanciaPrecoFechado.equals("7")) {
                        layoutTaximetro.setVisibility(View.VISIBLE);
                        // Row type 0 holds the ride value, and the left joins add type 1 (km) and
                        // type 13 (stopped seconds). A missing km or time row is null rather than
                        // dropping the ride row, and values are broadcast only when a type 0 row
                        // exists.
                        String queryChamHist = "SELECT a.dsConteudo vlCorrida,b.dsConteudo vlKM,c.dsConteudo nrTempoHoraParada FROM TbChamadoDespesa a Left Join TbChamadoDespesa b on a.cdChamado = b.cdChamado and b.cdTipoPDAFinal = 1 Left Join TbChamadoDespesa c on a.cdChamado = c.cdChamado and c.cdTipoPDAFinal = 13 where a.cdTipoPDAFinal = 0 and a.cdChamado = ?";
                        Cursor cVlCorrida = db.rawQuery(queryChamHist, new String[]{String.valueOf(cdChamado)});
                        cVlCorrida.moveToFirst();
                        if (!cVlCorrida.isAfterLast()) {
                            String vlCorridaFinal = cVlCorrida.getString(0);
                            String vlKM = cVlCorrida.getString(1);

                            // stopped time in seconds, shown as hh:mm:ss
                            int nrTempoParada = cVlCorrida.getInt(2);

                            // Worked example: 3725 seconds gives 1 h, 2 min, 5 s, so "01:02:05".
                            // Hours are not wrapped at 24, and from 100 hours on they print with
                            // three digits.
                            int hr = nrTempoParada / 3600;
                            int m = (nrTempoParada % 3600) / 60;
                            int s = nrTempoParada % 60;
                            String dsTempoHoraParada = String.format("%02d:%02d:%02d", hr, m, s);

                            // The broadcast is local, so only receivers in this app process get
                            // it.
                            Intent intent = new Intent("br.com.midemex.TAXIMETRO_VIRTUAL_VALORES");
                            intent.putExtra("cdChamado", cdChamado);
                            intent.putExtra("cdCorrida", cdCorrida);
                            intent.putExtra("vlCorridaFinal", vlCorridaFinal);
                            intent.putExtra("vlKM", vlKM);
                            intent.putExtra("dsTempoHoraParada", dsTempoHoraParada);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                        cVlCorrida.close();
                    }
                    if (cdTipoCalculoDistanciaPrecoFechado.equals("6") || cdTipoCalculoDistanciaPrecoFechado.equals("7")) {
                        // With no matching row stHoraParadaStatus stays 0, the same as a
                        // paused-time counter that has not started.
                        Cursor cursorChamado = db.query("TbChamado", new String[]{"stHoraParadaStatus"}, "cdChamado=?", new String[]{String.valueOf(cdChamado)}, null, null, null);
                        cursorChamado.moveToFirst();
                        int stHoraCorridaStatus = 0;
                        if (cursorChamado.getCount() > 0) {
                            stHoraCorridaStatus = cursorChamado.getInt(0);
                        }
                        cursorChamado.close();
                        // Mode 2 shows the start button for state 0 and replays states 1 and 2
                        // through AcaoBtnIniciaPausaHP with negative arguments. Other states show
                        // nothing.
                        if (cdTipoHoraParadaCalculo == 2) {
                            if (stHoraCorridaStatus == 0) {
                                btnHPIniciarPausa.setVisibility(View.VISIBLE);
                            }
                            if (stHoraCorridaStatus == 1) {
                                AcaoBtnIniciaPausaHP(-1);
                            }
                            if (stHoraCorridaStatus == 2) {
                                AcaoBtnIniciaPausaHP(-2);
                            }
                        } else if (cdTipoHoraParadaCalculo == 3) {
                            // Mode 3 relabels both buttons before applying the stored state, so
                            // the replayed actions see the automatic labels.
                            btnHPPararPausa.setText(context.getResources().getString(R.string.textBtnPararHPAuto));
                            btnHPIniciarPausa.setText(context.getResources().getString(R.string.textBtnIniciarHPAuto));
                            if (stHoraCorridaStatus == 1) {
                                AcaoBtnIniciarHPAuto();
                            }
                            if (stHoraCorridaStatus == 0) {
                                AcaoBtnPararHPAuto();
                            }
                        } else if (cdTipoHoraParadaCalculo == 4) {
                            btnHPPararPausa.setVisibility(View.GONE);
                            btnHPIniciarPausa.setVisibility(View.GONE);
                            // INVISIBLE keeps the rows' space in the table, unlike GONE.
                            trTempoParadoTitulo.setVisibility(View.INVISIBLE);
                            trTempoParadoText.setVisibility(View.INVISIBLE);
                        }
                    }

                    btnOrigem.setVisibility(View.VISIBLE);
                    btnDestino.setVisibility(View.VISIBLE);
                    if (!stBluetoothAux.equals("1")) {
                        btnFinal.setVisibility(View.VISIBLE);
                    }
                    if (stInfoExtra == 1) {
                        btnInfoExtra.setVisibility(View.VISIBLE);
                    }
                    if (stBoletoImagem == 1) {
                        btnBoletoImagem.setVisibility(View.VISIBLE);
                    }
                    mostraComu();
                }
                if (cdStatus.equals("5")) {
                    if (stEmissaoFactura == 1) {
                        btnEmissaoFactura.setVisibility(View.VISIBLE);
                    }
                    // Status 5 keeps history visible and hides btnComunicacao, which the other
                    // statuses show through mostraComu.
                    btnFinal.setText("Re-Finalizar");
                    btnHistorico.setVisibility(View.VISIBLE);
                    btnFinal.setVisibility(View.VISIBLE);
                    btnOrigem.setVisibility(View.VISIBLE);
                    btnDestino.setVisibility(View.VISIBLE);
                    btnComunicacao.setVisibility(View.GONE);
                    if (stBoletoImagem == 1) {
                        btnBoletoImagem.setVisibility(View.VISIBLE);
                    }
                }
                if (cdStatus.equals("0")) {
                    btnHistorico.setVisibility(View.VISIBLE);
                    btnConfirmaQTA.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * The user id is filial sigla plus "." plus user sigla, for example "F1" and "U7" give
     * "F1.U7".
     */
    public void ResgataEstimativaTaximetroVirtual() {
        prefsHelperDB.getPreference(cdFilialChamado, "prefCdPessoa", "");
        String dsSiglaFilial = prefsHelperDB.getPreference(cdFilialChamado, "prefDsSiglaFilial", "");
        String dsSiglaUsuario = prefsHelperDB.getPreference(cdFilialChamado, "prefDsSiglaUsuario", "");
        String dsUsr = dsSiglaFilial + "." + dsSiglaUsuario;

        String nrLatLng = "";
        try {
            nrLatLng = service.GetLatLngAtual();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // "-23.5,-46.6" splits into lat "-23.5" and lng "-46.6". Text without a comma leaves lng
        // empty, and a failed location call leaves both empty.
        String[] dados = nrLatLng.split("\\,");
        String nrLat = (dados.length > 0) ? dados[0] : "";
        String nrLng = (dados.length > 1) ? dados[1] : "";
        nrLatTxVirtual = nrLat;
        nrLngTxVirtual = nrLng;
        // On failure dtFinalTxVirtual keeps its previous value, which is "" on first use.
        try {
            dtFinalTxVirtual = service.GetDataHoraStr();
        } catch (Exception e) {

        }
        // The dialog is indeterminate and cancelable, so the user can dismiss it before the
        // request returns.
        pd = ProgressDialog.show(context, context.getResources().getString(R.string.textMideMexInfo), context.getResources().getString(R.string.textEnviandoRequisicao), true, true);

        GetEstimativaTaximetroVirtual asynct = new GetEstimativaTaximetroVirtual();
        // Argument order is fixed for the task. The start coordinates come from the fields and the
        // end coordinates from the current location.
        asynct.execute("http://portal.example/suporte/handler/interacao/Suporte.ashx", cdFilialChamado, dsUsr, String.valueOf(cdCorrida), nrLatInicio, nrLngInicio, nrLat, nrLng, "2.187", dtFinalTxVirtual);
    }

    public void onInfoExtra() {
        // The @ref@, @cp@ and @dt@ placeholders are passed unchanged to sendMessageServerFilial.
        // The toast appears even when sending threw.
        String msg = "<msg><ref>@ref@</ref><st>" + "149" + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado + "</c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
    }

    public void enviaIniciaProg() {
        String msg = "<msg><ref>@ref@</ref><st>" + "161" + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado + "</c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
    }

    /**
     * 159 is the same status loadButton treats as the confirmed state that shows btnIniciarProg.
     */
    public void enviaConfirmaProg() {
        String msg = "<msg><ref>@ref@</ref><st>" + "159" + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado + "</c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
    }

    public void enviaRejeitaProg() {
        String msg = "<msg><ref>@ref@</ref><st>" + "160" + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado + "</c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
    }

    public void enviaRecusa() {
        String msg = "<msg><ref>@ref@</ref><st>" + "148" + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado + "</c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
    }

    public void enviaPrevisao(String dsTempo) {
        String msg = "<msg><ref>@ref@</ref><st>22</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado + "</c><c>" + dsTempo + "</c><c>@lat@</c><c>@lng@</c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviadaAguardeRetorno), Toast.LENGTH_LONG).show();
    }

    /**
     * The status is stored as text. Any exception is swallowed, so a failed update leaves the row
     * as it was without notice.
     */
    public void upStatus(String dsStatus) {
        try {

            ContentValues values;
            values = new ContentValues();
            values.put("cdStatus", dsStatus);

            db.update("TbChamado", values, "cdChamado = ?", new String[]{String.valueOf(cdChamado)});
            values.clear();
        } catch (Exception e) {

        }
    }
}
