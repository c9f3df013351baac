package br.com.midemex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import br.com.midemex.R;
import br.com.midemex.WebViewCustom;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.Utils;

import org.w3c.dom.Element;

public class CorridaDetFragment extends Fragment {

    private ConnectionServiceCall service;
    private Handler mHandler;
    private Activity context;

    public String cdChamado;
    String dsLoginTerminal;
    String dsSenhaTerminal;
    SQLiteDatabase db;
    LinearLayout containerFinal;

    String cdFormaPagamentoExtra;
    String cdTipoCalculoDistanciaPrecoFechado;
    String cdsChamadoCompartilhado;
    String dsSimboloMonetario;

    String vlChamado;
    String nrKM;
    String dsBoleto;

    String dtFinalTxVirtual = "";
    String nrLatTxVirtual = "";
    String nrLngTxVirtual = "";

    float vlTotal = 0.0F;
    boolean stPassouComSenha = false;
    int stTerminalDesembarqueSenha = 0;
    int cdTipoCorridaRateioModo = 0;

    String dsTPAvaliacao;
    String dsTPAvaliacaoVal = "";
    int stTerminalReFinalizacao = 0;
    int cdTipoHoraParadaCalculo = 1;
    boolean stDesembarqueSemSenhaLiberado = false;

    public void RegistraFinal() {

        String dsBoletoStr;
        String nrKMStr;

        TextView lbVlTotal = containerFinal.findViewById(99);
        String lbVlTotalhStr = lbVlTotal.getText().toString().replace(dsSimboloMonetario, "");

        boolean temCompartilhada = TemCorridaCompartilhadaEmAberto();

        Cursor cursor = db.query("TbChamadoDespesa",
                new String[]{"cdTipoPDAFinal", "dsTipoPDAFinal", "tpCampo",
                        "nrOrdem", "dsConteudo"}, "cdChamado=? and stOculto = 0" +
                        (temCompartilhada && (cdTipoCorridaRateioModo == 1) ? " and cdTipoPDAFinal in (7)" : ""), new String[]{cdChamado}, null,
                null, null);
        boolean first = cursor.moveToFirst();
        String msgRetorno = "";
        nrKMStr = "";
        dsBoletoStr = "";
        while (!cursor.isAfterLast()) {

            int cdTipoPDAFinal = cursor.getInt(0);
            String dsTipoPDAFinal = cursor.getString(1);
            String tpCampo = cursor.getString(2);

            EditText edtTxtControle = containerFinal
                    .findViewById(cdTipoPDAFinal);

            String texto = String.valueOf(edtTxtControle.getText());

            if (cdTipoPDAFinal == 1) {
                nrKMStr = texto;
            }
            if (cdTipoPDAFinal == 2) {
                dsBoletoStr = texto;
            }

            if (tpCampo.equals("M") && (!texto.equals(""))) {

                if (texto.length() <= 2 && texto.indexOf(",") == -1 && texto.indexOf(".") == -1)
                    texto += ",00";

                String[] arr = texto.split(",");
                if (arr.length < 2) {
                    msgRetorno += (msgRetorno.equals("") ? "" : "\n") + ">> " +
                            String.format(context.getResources().getString(R.string.textInformeValorComCentavosParaDespesa), dsTipoPDAFinal);
                } else {
                    if (arr[1].length() < 2) {
                        msgRetorno += (msgRetorno.equals("") ? "" : "\n") + ">> " +
                                String.format(context.getResources().getString(R.string.textInformeValorComCentavosParaDespesa), dsTipoPDAFinal);
                    }
                }
            }

            cursor.moveToNext();
        }

        if (!msgRetorno.equals("")) {
            MostraErro(msgRetorno);
            cursor.close();
            return;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            int cdTipoPDAFinal = cursor.getInt(0);
            String dsTipoPDAFinal = cursor.getString(1);
            String tpCampo = cursor.getString(2);

            EditText edtTxtControle = containerFinal
                    .findViewById(cdTipoPDAFinal);

            String texto = String.valueOf(edtTxtControle.getText());

            ContentValues args = new ContentValues();
            args.put("dsConteudo", texto);
            db.update("TbChamadoDespesa", args,
                    "cdChamado = ? and cdTipoPDAFinal = ?",
                    new String[]{cdChamado, String.valueOf(cdTipoPDAFinal)});

            cursor.moveToNext();
        }


        String lbVlTotalStr = String.format("%.2f", vlTotal);

        String valorTotalStr = Utils.stringToCurrency(lbVlTotalStr, "", ".");

        // ATUALIZA O VALOR FINAL
        ContentValues args = new ContentValues();
        args.put("vlChamado", valorTotalStr);
        args.put("nrKM", nrKMStr);
        args.put("dsBoleto", dsBoletoStr);
        db.update("TbChamado", args, "cdChamado = ?", new String[]{cdChamado});
        args.clear();

        cursor.close();

        finalCorrida(false, false);

    }

    int cdCorridaAutorizacaoSel = 0;

    int cdCorrida = 0;
    public String cdFilialChamado;

    public void finalCorrida(boolean validado, boolean pagamentoEfetuado) {

        inicializadorFinalizacao = "finalCorrida";

        boolean temCompartilhada = TemCorridaCompartilhadaEmAberto();

        String cdTipoFinalizacao = "5";

        if (!pagamentoEfetuado) {

            if (stTerminalReFinalizacao == 1) {
                MostraErro(context.getResources().getString(R.string.textReFinalizacaoServicoNaoPermitida));
                return;
            }

            // recupera os dados resumidos(campos fixos de valor) para a finalização.
            Cursor cursor = db.query("TbChamado", new String[]{"vlChamado",
                    "nrKM", "dsBoleto"}, "cdChamado=?", new String[]{cdChamado},
                    null, null, null);
            cursor.moveToFirst();
            vlChamado = cursor.getString(0);  // valor total_final
            cursor.close();

            if (temCompartilhada) {
                cdTipoFinalizacao = "217";
            } else if (!cdsChamadoCompartilhado.equals("")) {
                cdTipoFinalizacao = "218";
            }

            if (cdTipoFinalizacao.equals("217") && cdTipoCorridaRateioModo == 2 && (vlChamado.equals("") || vlChamado.equals("0,00") || vlChamado.equals("0.00"))) {
                MostraErro(context.getResources().getString(R.string.textValorDoServicoObrigatorio));
                return;
            }

            if((stTerminalDesembarqueSenha == 1 || stTerminalDesembarqueSenha == 2) && !stPassouComSenha && !stDesembarqueSemSenhaLiberado) {

                try {
                    if(!desembarqueSenha()) return;
                } catch (Exception ignored) {
                    return;
                }

            }

            if(stPassouComSenha && !dsTPAvaliacao.equals("") && dsTPAvaliacaoVal.equals("")) {

                if(!desembarqueAvaliacao()) return;

            } else {

                if(stPassouComSenha && !dsTPAvaliacao.equals("")) {

                    InfoSenhaPassou();

                }

            }

        }

        // RECUPERA OS DADOS DE DESPESAS
        Cursor cursor = db.query("TbChamadoDespesa",
                new String[]{"cdTipoPDAFinal", "dsTipoPDAFinal", "tpCampo",
                        "nrOrdem", "dsConteudo"}, "cdChamado=? and stOculto = 0" +
                        (temCompartilhada && (cdTipoCorridaRateioModo == 1) ? " and cdTipoPDAFinal in (7)" : ""), new String[]{cdChamado}, null,
                null, null);
        boolean first = cursor.moveToFirst();

        String paramFinal = (stPassouComSenha ? "-1;1" : "-1;0") + "|" + dsTPAvaliacaoVal;
        while (!cursor.isAfterLast()) {

            int cdTipoPDAFinal = cursor.getInt(0);
            String dsTipoPDAFinal = cursor.getString(1);
            String tpCampo = cursor.getString(2);

            EditText edtTxtControle = containerFinal
                    .findViewById(cdTipoPDAFinal);

            String texto = edtTxtControle != null ? edtTxtControle.getText().toString() : "";
            texto = texto.replace("|", "");
            texto = texto.replace(";", "");

            String del = paramFinal.equals("") ? "" : "|";

            paramFinal += del + cdTipoPDAFinal + ";" + texto;

            cursor.moveToNext();
        }

        cursor = db.query("TbChamado",
                new String[]{"vlChamado", "nrKM", "dsBoleto", "stHoraParadaStatus"}, "cdChamado=?",
                new String[]{cdChamado}, null, null, null);
        cursor.moveToFirst();
        vlChamado = cursor.getString(0);  // valor total_final
        nrKM = cursor.getString(1);
        dsBoleto = cursor.getString(2);
        int stHoraParadaStatus = cursor.getInt(3);

        cursor.close();

        // FINALIZA AUTOMATICAMENTE A HORA PARADA SE CONFIGURADO RECURSO E ESTIVER PARADO
        if(cdTipoHoraParadaCalculo == 2 && stHoraParadaStatus == 1) {
            AcaoBtnIniciaPausaHP(2);
        }

        // SE TEM AUTORIZACAO SELECIONADA, ATUALIZA NO BANCO DO APP OS DADOS DE FIM
        if(cdCorridaAutorizacaoSel != 0) {
            try {
                //ATUALIZA STFINAL COM 1 POIS A CORRIDA PASSOU PELA FINALIZAÇÃO
                ContentValues argsAuto = new ContentValues();
                argsAuto.put("stFinal", 1);
                argsAuto.put("cdStatus", 5);
                argsAuto.put("dtFinal", service.GetDataHoraStr());
                argsAuto.put("dsAvaliacao", dsTPAvaliacaoVal);
                db.update("TbChamadoAutorizacao", argsAuto, "stFinal = 0 and cdCorridaAutorizacao = '" + cdCorridaAutorizacaoSel + "'", null);
                argsAuto.clear();
            } catch (Exception e) { } finally {
                loadBTN(cdChamado);
            }
        }

        // ENVIA OS DADOS DE TEMPOS NOS CALCULOS 6 E 7
        String dsTempos = "";
        if (cdTipoCalculoDistanciaPrecoFechado.equals("6") || cdTipoCalculoDistanciaPrecoFechado.equals("7")) {
            String strTempos = null;
            try {
                strTempos = service.getTempoParado(cdChamado, dtFinalTxVirtual);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (strTempos != null) {

                String strTemposArr[] = strTempos.split("\\|");

                strTempos = strTemposArr[0];

                String tempoParadoStr = strTemposArr[1];

                if (strTemposArr.length > 2)
                    dsTempos = strTemposArr[2];
                else
                    dsTempos = "";

                String del = paramFinal.equals("") ? "" : "|";
                paramFinal += del + "13" + ";" + strTempos;

                del = paramFinal.equals("") ? "" : "|";
                paramFinal += del + "14" + ";" + tempoParadoStr;
            }

        }

        nrKM = nrKM.replace(".", "").replace(",", ".");

        String dtFinalVirtual = !dtFinalTxVirtual.equals("") ? dtFinalTxVirtual : "@dt@";
        String nrLatTxVirtualFinal = !nrLatTxVirtual.equals("") ? nrLatTxVirtual : "@lat@";
        String nrLngTxVirtualFinal = !nrLngTxVirtual.equals("") ? nrLngTxVirtual : "@lng@";

        if (cdFormaPagamentoExtra.equals("CREDAPP") || cdFormaPagamentoExtra.equals("MBWAY")) {
            if (!validado) {
                progressPagamento = Utils.progressDialogOn(context, getString(R.string.textValidandoDados));
                checaFinalValido(cdChamado, nrKM, vlChamado, nrLatTxVirtualFinal, nrLngTxVirtualFinal);
                return;
            }
            if (!pagamentoEfetuado) {
                progressPagamento = Utils.progressDialogOn(context, getString(R.string.aguardando_pagamento));
                executarPagamentoCorrida(cdFilialChamado, cdCorrida, vlChamado, response -> {
                    progressPagamento.dismiss();
                    context.runOnUiThread(() -> {
                        if (response.status == 1) {
                            finalCorrida(true, true);
                        } else if (response.status == 2) {
                            Utils.abrirActionDialogSimples(context, getString(R.string.confirmacao_de_pagamento), getString(R.string.msg_confirmacao_pagamento), (dialog, which) -> {
                                finalCorrida(validado, pagamentoEfetuado);
                            });
                        } else {
                            Utils.abrirConfirmDialogSimples(context, getString(R.string.textAtencao), response.msg);
                        }
                    });
                });
                return;
            }
        }

        String xml = "<msg><ref>@ref@</ref><st>" + cdTipoFinalizacao
                + "</st><cp>@cp@</cp><dt>" + dtFinalVirtual + "</dt><ce>1</ce><c>"
                + cdChamado + "</c><c>" + nrKM + "</c><c>" + vlChamado + "</c><c>" + dsBoleto
                + "</c><c>" + dsLoginTerminal + "</c><c>" + dsSenhaTerminal
                + "</c><c><![CDATA[" + paramFinal + "]]></c><c><![CDATA["
                + cdsChamadoCompartilhado
                + "]]></c><c>"
                + nrLatTxVirtualFinal + "</c><c>" + nrLngTxVirtualFinal + "</c><c>" + dsTempos + "</c></msg>";

        Log.d("finalCorrida", xml);
        try {

            service.sendMessageServerFilial(cdFilialChamado, xml);

        } catch (RemoteException e) {

        } finally {
            stDesembarqueSemSenhaLiberado = false;
        }

        loadTAB();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (dialogFinal != null) {
            dialogFinal.dismiss();
        }

        try {
            service.callAction("fimCorrida");
        } catch (RemoteException ignored) {
        }

        Toast.makeText(
                context,
                context.getResources().getString(
                        R.string.textMensagemEnviada),
                Toast.LENGTH_LONG).show();

        try {
            this.mHandler.postDelayed(doClose, 500);
        } catch (Exception ignored) {
        }

    }

    // fecha a tela
    private final Runnable doClose = this::close;

    Dialog dialog;
    public Dialog dialogFinal;

    public void CancelarCorrida(String motivo, String observacao) {
        // o código do motivo vem antes do "-" no texto selecionado
        int cdMotivo = Integer.parseInt(motivo.split("\\-")[0].trim());
        if (cdMotivo <= 0) {
            MostraErro(context.getResources().getString(R.string.textSelecioneMotivoCancelmento));
            return;
        }

        String xml = "<msg><ref>@ref@</ref><st>66</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado
                + "</c><c>" + cdMotivo + "</c><c><![CDATA[" + observacao + "]]></c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, xml);
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.textMensagemEnviadaAguardeRetorno),
                    Toast.LENGTH_LONG).show();
        } catch (RemoteException e) {
        }
    }

    public void MostraErro(String erro) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setTitle("MobiCar Info.");

        TextView lbInfo = (TextView) dialog.findViewById(R.id.info);
        lbInfo.setText(erro);

        ImageView imInfo = (ImageView) dialog.findViewById(R.id.image);
        imInfo.setImageResource(R.drawable.taxi2);

        Button ok = (Button) dialog.findViewById(R.id.btOK);

        ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // retorna "" se já houver uma casa decimal, senão insere a vírgula antes do último dígito
    public String fnFormataKM(String texto) {
        int posVirgula = texto.indexOf(",");
        if (posVirgula == texto.length() - 2 && posVirgula != -1) {
            return "";
        }
        String numeros = texto.replace(".", "").replace(",", "");
        int tamanho = numeros.length();
        if (tamanho > 1) {
            int pos = tamanho - 1;
            numeros = numeros.substring(0, pos) + "," + numeros.substring(pos, numeros.length());
        }
        return numeros;
    }

    public String fnFormataMoeda(String texto) {
        int tamanho = texto.length();
        String formatado = "";
        String numeros = texto.replace(".", "").replace(",", "");
        if (tamanho > 2) {
            if (tamanho == 3 && texto.indexOf(",") != 1) {
                formatado = numeros.substring(0, 1) + "," + numeros.substring(1, numeros.length());
            }
            if (tamanho == 5 && texto.indexOf(",") != 2) {
                formatado = numeros.substring(0, 2) + "," + numeros.substring(2, numeros.length());
            }
            if (tamanho == 6 && texto.indexOf(",") != 3) {
                formatado = numeros.substring(0, 3) + "," + numeros.substring(3, numeros.length());
            }
            if (tamanho == 7 && texto.indexOf(".") != 1) {
                formatado = numeros.substring(0, 1) + "." + numeros.substring(1, 4) + "," + numeros.substring(4, numeros.length());
            }
            if (tamanho == 9 && texto.indexOf(".") != 2) {
                formatado = numeros.substring(0, 2) + "." + numeros.substring(2, 5) + "," + numeros.substring(5, numeros.length());
            }
            if (tamanho == 10 && texto.indexOf(".") != 3) {
                formatado = numeros.substring(0, 3) + "." + numeros.substring(3, 6) + "," + numeros.substring(6, numeros.length());
            }
            if (tamanho > 10) {
                return texto.substring(0, 10);
            }
            return formatado;
        }
        return texto;
    }

    public void liberarBotalLocal() {
        btnLocal.setClickable(true);
    }

    ProgressDialog progressPagamento;
    AlertDialog dialogOnFinalValidado;
    Button btnLocal;

    void onReceiveFinalizacaoSemSenhaLiberada(final Context context, final Intent intent) {
        Element rootElt = Utils.textToXML(intent.getStringExtra("xml"));
        stDesembarqueSemSenhaLiberado = true;
        String cdChamado = "";
        String mensagem = "";

        cdChamado = rootElt.getElementsByTagName("c").getLength() > 0 && rootElt.getElementsByTagName("c").item(0).getChildNodes().getLength() > 0 ? rootElt.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue() : "";
        mensagem = rootElt.getElementsByTagName("c").getLength() > 1 && rootElt.getElementsByTagName("c").item(1).getChildNodes().getLength() > 0 ? rootElt.getElementsByTagName("c").item(1).getChildNodes().item(0).getNodeValue() : "";

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setMessage(mensagem);
        builder.setNeutralButton(context.getResources().getString(R.string.btnOK), (dialog1, which) -> {
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                abreCorridaFinalizacao();
            }
        });
        builder.setTitle(context.getResources().getString(R.string.textAtencao));
        builder.show();

    }

    void checaFinalValido(String cdChamado, String totalKM, String totalFinal, String lat, String lng) {
        String xml = "<msg><ref>@ref@</ref><st>318</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado
                + "</c><c>" + totalKM
                + "</c><c>" + Utils.stringToCurrency(totalFinal, "", ".")
                + "</c><c>" + lat
                + "</c><c>" + lng + "</c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, xml);
        } catch (RemoteException e) {
        }
    }
    String inicializadorFinalizacao = "";
    void onFinalValidado(Intent intent) {
        if (progressPagamento != null) progressPagamento.dismiss();
        if (dialogOnFinalValidado != null) dialogOnFinalValidado.dismiss();
        Element rootElt = Utils.textToXML(intent.getStringExtra("xml"));
        String status = (rootElt.getElementsByTagName("c").getLength() > 1 &&
                        rootElt.getElementsByTagName("c").item(1).getChildNodes().getLength() > 0 ?
                        rootElt.getElementsByTagName("c").item(1).getChildNodes().item(0).getNodeValue() : "");

        String mensagem = (rootElt.getElementsByTagName("c").getLength() > 2 &&
                rootElt.getElementsByTagName("c").item(2).getChildNodes().getLength() > 0 ?
                rootElt.getElementsByTagName("c").item(2).getChildNodes().item(0).getNodeValue() : "").replace("<br>", "\n").replace("<strong>", "").replace("</strong>", "");

        if (!status.equals("1")) {
            dialogOnFinalValidado = Utils.abrirConfirmDialogSimples(context, getString(R.string.textAtencao), mensagem);
        } else {
            if(inicializadorFinalizacao.equals("finalCorrida")) {
                finalCorrida(true, false);
            }  else {
                mHandler.post(new RunnableCorridaFinaliza(true, false));
            }
        }
    }
    String cdFilialAtual;
    private SharedPreferencesHelper prefsHelperDB;

    public void editaAutorizacao(int cdCorridaAutorizacao, int cdPessoaCliente, String cdFilial, String cdPessoaMoto) {
        String cdPessoaCliente2 = cdPessoaCliente+"";
        String cdCorridaAutorizacao2 = cdCorridaAutorizacao+"";
        String cdFilial2 = cdFilial+"";

        String prefCdPais = prefsHelperDB.getPreference(cdFilialAtual, "prefCdPais", "");
        String prefNrDDD = prefsHelperDB.getPreference(cdFilialAtual,"prefNrDDD", "");

        String nrLatitudeOrigem = "";
        String nrLongitudeOrigem = "";
        try {

            String loc = service.GetLatLngAtual();
            String locArr[] = loc.split("\\,");

            nrLatitudeOrigem = locArr.length > 0 ? locArr[0] : "";
            nrLongitudeOrigem = locArr.length > 1 ? locArr[1] : "";

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        String url = "http://base.mobicar.example/M/pages/portal/www/corridaAutorizacao.aspx?&dsOrigem=APPMotoFinalizacao&cdFilial="+cdFilial2+"&cdPessoaCliente="+cdPessoaCliente2+"&cdCorridaAutorizacao="+cdCorridaAutorizacao2 + "&cdCorrida="+this.cdCorrida+"&cdChamado="+this.cdChamado+"&cdPessoaMoto="+cdPessoaMoto+"&nrLatitudeOrigem="+nrLatitudeOrigem+"&nrLongitudeOrigem="+nrLongitudeOrigem+"&cdPais="+prefCdPais+"&nrDDD="+prefNrDDD;
        Log.d("CorridaDetFrag", url);

        Intent intent = new Intent(getActivity(), WebViewCustom.class);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }


    public boolean precisaPreencherCampoAutorizacao(String cdChamado) {
        Cursor cursor = db.query("TbChamadoAutorizacao",
                new String[]{"cdCorridaAutorizacao"}, "stPreencheuPDA=0 AND cdChamado=?", new String[]{cdChamado}, null,
                null, null);

        boolean precisaPreencherPopup = false;
        if(cursor.getCount() > 0) {
            precisaPreencherPopup = true;
        }
        cursor.close();

        return precisaPreencherPopup;
    }
}
