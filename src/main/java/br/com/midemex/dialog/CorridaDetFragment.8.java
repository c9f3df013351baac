package br.com.midemex.dialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import br.com.midemex.R;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.WsTerminal;
import br.com.midemex.util.Utils;

/**
 * Fragment that drives the end of a ride for call cdChamado: it reads the stored ride, shows the
 * closing dialog, checks the passenger login and password, handles street-number navigation and
 * sends the password result to the branch server.
 */
public class CorridaDetFragment extends Fragment {
    TextView tvSenha, tvUtilizador, tvKMCorrida, tvValorCorrida, tvBoletoCorrida;
    EditText etSenha, etUtilizador, etKMCorrida, etValorCorrida, etBoletoCorrida;
    Button btnCorridaValida, btnCorridaComfirma;
    SQLiteDatabase db;
    Dialog dialog;
    public Dialog dialogFinal;
    private Activity context;
    public BroadcastReceiver csr;
    //chamada
    public String cdChamado,cdFilialChamado;
    ProgressDialog progressPagamento;
    int cdCorridaAutorizacaoSel = 0;
    int stBoletoNumero = 0;
    int stTerminalReFinalizacao = 0;
    private Handler mHandler;
    public BroadcastReceiver csrHoraParada,csrTxVirtualVal,csrFinalizacaoSemSenhaLiberada,csrFinalValidado;
    private ConnectionServiceCall service;
    private ServiceConnection callConnectService = null;
    AlertDialog dialogOnFinalValidado;
    AlertDialog.Builder dialogRet;
    AlertDialog alertRet;
    String inicializadorFinalizacao = "";

    /**
     * Opens the closing dialog, filled from the TbChamado row. Only the first matching row is
     * read.
     */
    public void fimCorrida() {

        Cursor c = db.query("TbChamado", new String[]{"vlChamado,nrKM,dsBoleto,cdStatus,dsLoginTerminal,dsSenhaTerminal,stGravaValida"},
        "cdChamado=?", new String[]{cdChamado},null,null,null);
        c.moveToFirst();

        String valorCorridaBD = "";
        String nrKM = "";
        String boleto = "";
        String senhaPassageiroBD = "";
        String utilizadorPassageiroBD = "";
        String status = "";
        String stGravaValida = "";

        if (c.getCount() > 0) {
            valorCorridaBD = c.getString(0);
            nrKM = c.getString(1);
            boleto = c.getString(2);
            status = c.getString(3);

            utilizadorPassageiroBD = c.getString(4);
            senhaPassageiroBD = c.getString(5);

            // Stored credentials may have the form "type|value". Only the part after the first "|"
            // is put in the field. A value with no "|" is used as it is.
            if (utilizadorPassageiroBD.split("\\|").length > 1)
                utilizadorPassageiroBD = utilizadorPassageiroBD.split("\\|")[1];
            if (senhaPassageiroBD.split("\\|").length > 1)
                senhaPassageiroBD = senhaPassageiroBD.split("\\|")[1];
            stGravaValida = c.getString(6);
        }

        c.close();

        dialog = new Dialog(context);
        dialog.setContentView(R.layout.taxi_corrida_fim);
        dialog.setTitle(context.getResources().getString(R.string.textTerminandoServico));
        dialog.show();

        etValorCorrida = (EditText) dialog.findViewById(R.id.etValorCorrida);


        etValorCorrida.setFocusable(true);
        etUtilizador = (EditText) dialog.findViewById(R.id.etUtilizador);
        etSenha = (EditText) dialog.findViewById(R.id.etSenha);
        etKMCorrida = (EditText) dialog.findViewById(R.id.etKMCorrida);
        etBoletoCorrida = (EditText) dialog.findViewById(R.id.etBoletoCorrida);

        tvSenha = (TextView) dialog.findViewById(R.id.tvSenha);
        tvUtilizador = (TextView) dialog.findViewById(R.id.tvUtilizador);

        tvKMCorrida = (TextView) dialog.findViewById(R.id.tvKMCorrida);
        tvValorCorrida = (TextView) dialog.findViewById(R.id.tvValorCorrida);
        tvBoletoCorrida = (TextView) dialog.findViewById(R.id.tvBoletoCorrida);

        btnCorridaValida = (Button) dialog.findViewById(R.id.btnCorridaValida);
        btnCorridaValida.setOnClickListener(v -> {

            // Both buttons only post the finalization to mHandler. It runs later on the handler's
            // looper, not inside the click.
            mHandler.post(new RunnableCorridaFinaliza(false, false));

        });

        // The credentials are prefilled only for status "5" with stGravaValida "1". When no row is
        // found, status stays "", so nothing is prefilled.
        if (status.equals("5") && stGravaValida.equals("1")) {
            etUtilizador.setText(utilizadorPassageiroBD);
            etSenha.setText(senhaPassageiroBD);
        }

        // The boleto field is hidden unless stBoletoNumero is 1.
        if (stBoletoNumero == 1) {
            etBoletoCorrida.setVisibility(View.VISIBLE);
            tvBoletoCorrida.setVisibility(View.VISIBLE);
        }

        // A stored "0,00" leaves the field empty so the driver types the amount. Other values get
        // "," as the decimal mark, so "12.50" becomes "12,50".
        if (!valorCorridaBD.equals("0,00")) {
            etValorCorrida.setText(valorCorridaBD.replace(".", ","));
        }

        try {
            etKMCorrida.setText(nrKM);
        } catch (Exception e) {

        }

        try {
            etBoletoCorrida.setText(boleto);
        } catch (Exception e) {

        }
        // Formats the typed amount as currency (thousands "." and decimal ",")
        etValorCorrida.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int l = s.toString().length();

                String txtVal = s.toString().replace(".", "").replace(",", "");
                String strValor = "";
                if (l > 2) {

                    // Each branch fires only when the separators are not already where that length
                    // needs them. The setText below fires this listener again, and this check is
                    // what stops the loop. For example, typing "125" gives "1,25", "1,256" gives
                    // "12,56", "125,678" gives "1.256,78" and "12.567,890" gives "125.678,90".
                    if (l == 3 && s.toString().indexOf(",") != 1)
                        strValor = txtVal.substring(0, 1) + "," + txtVal.substring(1, txtVal.length());
                    if (l == 5 && s.toString().indexOf(",") != 2)
                        strValor = txtVal.substring(0, 2) + "," + txtVal.substring(2, txtVal.length());
                    if (l == 6 && s.toString().indexOf(",") != 3)
                        strValor = txtVal.substring(0, 3) + "," + txtVal.substring(3, txtVal.length());
                    if (l == 7 && s.toString().indexOf(".") != 1)
                        strValor = txtVal.substring(0, 1) + "." + txtVal.substring(1, 4) + "," + txtVal.substring(4, txtVal.length());
                    if (l == 9 && s.toString().indexOf(".") != 2)
                        strValor = txtVal.substring(0, 2) + "." + txtVal.substring(2, 5) + "," + txtVal.substring(5, txtVal.length());
                    if (l == 10 && s.toString().indexOf(".") != 3)
                        strValor = txtVal.substring(0, 3) + "." + txtVal.substring(3, 6) + "," + txtVal.substring(6, txtVal.length());
                    // Past 10 characters the extra typing is cut off, so the largest shape is
                    // "999.999,99".
                    if (l > 10)
                        strValor = s.toString().substring(0, 10);

                    if (!strValor.equals(""))
                        etValorCorrida.setText(strValor);
                    // The cursor is moved to the end on every change longer than two characters,
                    // so edits always continue at the end of the value.
                    etValorCorrida.setSelection(etValorCorrida.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });


        btnCorridaComfirma = (Button) dialog.findViewById(R.id.btnCorridaComfirma);
        btnCorridaComfirma.setOnClickListener(view -> {

            mHandler.post(new RunnableCorridaFinaliza(false, false));
        });
    }

    private void unbindFromService() {

        // The other two receivers are unregistered in close(), not here.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(csr);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(csrHoraParada);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(csrTxVirtualVal);

        if (callConnectService != null)
            context.unbindService(callConnectService);

    }


    @Override
    public void onDestroyView() {

        close();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        close();

        super.onDestroy();
    }

    /**
     * Runs from both onDestroyView and onDestroy, so it must tolerate running twice. Each dismiss
     * has its own try, so one failure does not skip the rest.
     */
    private void close() {
        inicializadorFinalizacao = "";

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(csrFinalizacaoSemSenhaLiberada);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(csrFinalValidado);

        try {

            // Clears the open-call marker before the service is unbound.
            setPreference("cdChamadoAberto", "");
            unbindFromService();

        } catch (Exception e) {
        } finally {
            try {
                if (dialogOnFinalValidado != null) dialogOnFinalValidado.dismiss();
            } catch (Exception e) { }

            try {
                if (progressPagamento != null) progressPagamento.dismiss();
            } catch (Exception e) { }

            try{
                if (dialogFinal != null && dialogFinal.isShowing()) dialogFinal.dismiss();
            }catch(Exception e){

            }finally{

                try{
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                }catch(Exception e){

                }
            }

        }
    }

    public void FechaCorridaDet() {
        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        // The fragment under this tag is cast to DialogFragment, so it must always be one.
        Fragment prev = this.getActivity().getSupportFragmentManager().findFragmentByTag("dialogCorridaDet");
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
            ft.remove(prev);
        }
        ft.addToBackStack(null);
    }

    private void AlertaSenhaReprovada()
    {
        dialogRet = new AlertDialog.Builder(context);
        String txtMensagem = "<br><big><b><font size=15px color=red>" + context.getResources().getString(R.string.textSenhaErrada) + "</font></b></big><br>";
        dialogRet.setMessage(Utils.fromHTML(txtMensagem));
        dialogRet.setNeutralButton(context.getResources().getString(R.string.btnOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        dialogRet.setTitle(context.getResources().getString(R.string.textAtencao));

        dialogRet.show();

    }

    public void navegarInformaNumero(int tipoNavegacao, String endereco) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.taxi_navegar_numero);

        TextView tvNumero = (TextView) dialog.findViewById(R.id.tvNumero);
        // The address holds a ", {0}" placeholder for the street number. It is hidden here while
        // the driver is asked for the number.
        tvNumero.setText(endereco.replace(", {0}", "")+ "\n\n" + context.getResources().getString(R.string.textGPSEndInformeAlturaNumero));


        Button btnNavegar = (Button) dialog.findViewById(R.id.btnNavegar);
        btnNavegar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etNumero = (EditText) dialog.findViewById(R.id.etNumero);
                String end = endereco;
                String numero = etNumero.getText().toString();
                // An empty number drops ", {0}" entirely. Otherwise the number fills the
                // placeholder, so "Rua A, {0}" with "120" becomes "Rua A, 120".
                if (numero.equals(""))
                    end = end.replace(", {0}", "");
                else
                    end = end.replace("{0}", numero);

                navegarByEndereco(tipoNavegacao,end);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void navegarByEndereco(int tipoNavegacao, String endereco) {
        // Addresses shorter than 4 characters are refused with a toast.
        if (endereco.length() < 4) {
            Toast.makeText(context, context.getResources().getString(R.string.textEnderecoNaoInformado), Toast.LENGTH_SHORT).show();
            return;
        };

        // Google Maps navigation
        if (tipoNavegacao == 1) {
            // Google Maps gets spaces as "+", while Waze below gets them as "%20". Any
            // tipoNavegacao other than 1 or 2 does nothing.
            endereco = endereco.replace(" ", "+");
            Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + endereco));
            context.startActivity(navigation);
        }

        // Waze navigation
        if (tipoNavegacao == 2) {
            endereco = endereco.replace(" ", "%20");
            Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?q=" + endereco + "&navigate=yes"));
            context.startActivity(wazeIntent);
        }
    }

    private void InfoSenhaPassou() {
        dialogRet = new AlertDialog.Builder(context);
        String txtMensagem = "<br><big><b><font size=15px color=green>" + context.getResources().getString(R.string.textSenhaConfirmada) + "</font></b></big><br>";
        dialogRet.setMessage(Utils.fromHTML(txtMensagem));
        dialogRet.setNeutralButton(context.getResources().getString(R.string.btnOK), (arg0, arg1) -> {
        });
        dialogRet.setTitle(context.getResources().getString(R.string.textMideMexInfo));

        alertRet = dialogRet.create();
        alertRet.show();
        // The alert closes after 1 ms, so it only flashes. doFechaAlertInfo dismisses whatever
        // alertRet holds when it runs.
        mHandler.postDelayed(doFechaAlertInfo, 1);
    }

    private Runnable doFechaAlertInfo = new Runnable() {
        @Override
        public void run() {
            alertRet.dismiss();
        }
    };

    private void InfoValidouSemSenha() {
        dialogRet = new AlertDialog.Builder(context);
        String txtMensagem = "<br><big><b><font size=15px color=orange>" + context.getResources().getString(R.string.textServicoFinalizadoSemSenha) + "</font></b></big><br>";
        dialogRet.setMessage(Utils.fromHTML(txtMensagem));
        dialogRet.setNeutralButton(context.getResources().getString(R.string.btnOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        dialogRet.setTitle(context.getResources().getString(R.string.textMideMexInfo));

        alertRet = dialogRet.create();
        alertRet.show();
        mHandler.postDelayed(doFechaAlertInfo, 1);


    }

    private void executarPagamentoCorrida(String cdCorrida, int cdFormaRecebimento, String valorCorrida, WsTerminal.OnExecPagamentoCorridaFinish callback) {
        String novoValor = Utils.stringToCurrency(valorCorrida, "", ".");

        Log.d("exec_trans_corrida", cdFormaRecebimento + " - " + novoValor);

        WsTerminal wb = new WsTerminal();
        // Both cdCorrida and the converted amount must parse as numbers, or a
        // NumberFormatException is thrown before any request is made.
        wb.execPagamentoCorrida(Integer.parseInt(cdCorrida), cdFormaRecebimento, Float.parseFloat(novoValor), callback);
    }

    private void checaAprovacaoPagamentoCorrida(String cdCorrida, int cdFormaRecebimento, int currentRetry, WsTerminal.OnExecPagamentoCorridaFinish callback ) {
        WsTerminal wb = new WsTerminal();

    }

    private boolean validarFinalizacaoCorrida() {
        // A ride that the terminal is not allowed to finalize again is rejected before anything
        // else is checked.
        if (stTerminalReFinalizacao == 1) {
            MostraErro(context.getResources().getString(R.string.textReFinalizacaoServicoNaoPermitida));
            return false;
        }

        Cursor c = db.query("TbChamado", new String[]{"cdStatus,dsLoginTerminal,dsSenhaTerminal"},
                "cdChamado=?", new String[]{cdChamado},null,null,null);
        c.moveToFirst();

        String utilizadorPassageiroBD = "";
        String senhaPassageiroBD = "";

        String tipoLoginBD = "1";
        String tipoSenhaBD = "2";

        if (c.getCount() > 0) {
            utilizadorPassageiroBD = c.getString(1);
            senhaPassageiroBD = c.getString(2);

            // The part before "|" is the input type. Without a prefix, the defaults are "1" (text)
            // for the login and "2" (number) for the password.
            if (utilizadorPassageiroBD.split("\\|").length > 1) {
                tipoLoginBD = utilizadorPassageiroBD.split("\\|")[0];
                utilizadorPassageiroBD = utilizadorPassageiroBD.split("\\|")[1];
            }
            if (senhaPassageiroBD.split("\\|").length > 1) {
                tipoSenhaBD = senhaPassageiroBD.split("\\|")[0];
                senhaPassageiroBD = senhaPassageiroBD.split("\\|")[1];
            }
        }

        c.close();

        String valor = null;
        if(etValorCorrida != null){
            valor = etValorCorrida.getText().toString();
        }
        else{
            valor = "0.00";
        }

        // An empty amount counts as "0,00", which passes the cents check below.
        if (valor.length() == 0) valor = "0,00";

        // The amount must contain "," with at least two characters after it, so "12" and "12,5"
        // are refused.
        String[] verifyDados = valor.split(",");
        if (verifyDados.length < 2) {
            Toast.makeText(context, context.getResources().getString(R.string.textInformeValorComCentavos), Toast.LENGTH_LONG).show();
            return false;
        }
        // msg: Informe valor com centavos
        if (verifyDados[1].length() < 2) {
            Toast.makeText(context, context.getResources().getString(R.string.textInformeValorComCentavos), Toast.LENGTH_LONG).show();
            return false;
        }

        String senhaPDA = etSenha.getText().toString();
        String utilizadorPDA = etUtilizador.getText().toString();

        // Credentials are needed when either stored value is not empty. If the user already typed
        // or got prefilled matching values, this goes straight to the confirmation.
        if (!utilizadorPassageiroBD.equals("") || !senhaPassageiroBD.equals("")) { // Precisa Senha
            if (!utilizadorPassageiroBD.equals(utilizadorPDA) || !senhaPassageiroBD.equals(senhaPDA)) {
                // Campo Senha Ainda NAO exibidos.
                if (!etUtilizador.isShown() && !etSenha.isShown()) {
                    tvBoletoCorrida.setVisibility(View.GONE);
                    tvKMCorrida.setVisibility(View.GONE);
                    etBoletoCorrida.setVisibility(View.GONE);
                    etKMCorrida.setVisibility(View.GONE);
                    etValorCorrida.setFocusable(false);

                    int cdTipoFoco = 0;

                    if (!utilizadorPassageiroBD.equals("")) {
                        etUtilizador.setVisibility(View.VISIBLE);
                        tvUtilizador.setVisibility(View.VISIBLE);
                        cdTipoFoco = 1;
                    }

                    if (!senhaPassageiroBD.equals("")) {
                        etSenha.setVisibility(View.VISIBLE);
                        tvSenha.setVisibility(View.VISIBLE);
                        if (cdTipoFoco == 0)
                            cdTipoFoco = 2;
                    }

                    // The stored type prefix picks the keyboard: "1" for text and "2" for a
                    // number. A password of type "2" is also masked.
                    if (tipoLoginBD.equals("1")) etUtilizador.setInputType(InputType.TYPE_CLASS_TEXT);
                    if (tipoSenhaBD.equals("2")) {
                        etSenha.setInputType(InputType.TYPE_CLASS_NUMBER);
                        etSenha.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    if (tipoLoginBD.equals("2")) etUtilizador.setInputType(InputType.TYPE_CLASS_NUMBER);

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // When both credentials are needed, focus goes to the login, because
                    // cdTipoFoco keeps 1 once it is set.
                    if (cdTipoFoco == 1) {
                        tvUtilizador.setFocusableInTouchMode(true);
                        tvUtilizador.requestFocus();
                        imm.showSoftInput(etUtilizador, InputMethodManager.SHOW_IMPLICIT);
                    } else if (cdTipoFoco == 2) {
                        etSenha.setFocusableInTouchMode(true);
                        etSenha.requestFocus();
                        imm.showSoftInput(etSenha, InputMethodManager.SHOW_IMPLICIT);
                    }

                    return false;
                } else {
                    if (!utilizadorPassageiroBD.equals(utilizadorPDA) || !senhaPassageiroBD.equals(senhaPDA)) {
                        // A wrong password is still reported to the server with type "D", the same
                        // as a correct one.
                        AlertaSenhaReprovada();
                        notificaSenha("D", senhaPDA);
                        return false;
                    } else {
                        InfoSenhaPassou();
                        notificaSenha("D", senhaPDA);
                    }
                }

            } else {
                InfoSenhaPassou();
                notificaSenha("D", senhaPDA);
            }
        }

        return true;
    }

    public void notificaSenha(String tipo, String senha){
        // The payload is "tipo|cdChamado|senha|cdCorridaAutorizacaoSel", for example
        // "D|123|4567|0".
        String msgServer = tipo + "|"+cdChamado+"|"+senha+"|"+cdCorridaAutorizacaoSel;

        // The @ref@, @cp@ and @dt@ tokens are sent as literal text.
        String msgSend =
                "<msg>" +
                        "<ref>@ref@</ref>" +
                        "<st>115</st>"+
                        "<cp>@cp@</cp>" +
                        "<dt>@dt@</dt>" +
                        "<ce>1</ce>" +
                        "<c>senhaPDA</c>" +
                        "<c>"+msgServer+"</c>" +
                        "</msg>";
        try {
            // A RemoteException is only logged. The message is not retried.
            service.sendMessageServerFilial(cdFilialChamado, msgSend);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


}
