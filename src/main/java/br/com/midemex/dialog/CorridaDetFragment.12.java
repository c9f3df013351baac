package br.com.midemex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import br.com.midemex.R;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.Utils;

public class CorridaDetFragment extends Fragment {

    private Activity context;
    private ConnectionServiceCall service;
    private Handler mHandler;
    public Dialog dialogFinal;
    ProgressDialog progressPagamento;

    public String cdChamado, cdFilialChamado;
    String cdFormaPagamentoExtra;
    String nrKM;
    LinearLayout containerFinal;
    int cdCorrida = 0;
    Dialog dialog;
    EditText etBoletoCorrida;
    EditText etKMCorrida;
    EditText etValorCorrida;
    String inicializadorFinalizacao = "";
    boolean usuarioDigitouNoCampo = true;
    public static class DescontoWatcher implements TextWatcher {
        private EditText mEditText ;
        String textoAnterior = "";

        private CorridaDetFragment fragment;
        public DescontoWatcher(EditText editText, CorridaDetFragment fr){
            mEditText = editText;
            this.fragment = fr;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The text before each edit is kept here, but no shown method reads it.
            textoAnterior = s.toString();
        }
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void onTextChanged(CharSequence str, int start, int before, int count) {
            // The flag is cleared around every programmatic setText, so edits the code makes
            // itself skip this block and do not recurse.
            if(fragment.usuarioDigitouNoCampo) {
                EditText et = (EditText) fragment.containerFinal.findViewById(8);
                if(et != null) {
                    // Only one of the two fields may hold a value. When both have text, this field
                    // is emptied and the method stops before recalculating.
                    if(!et.getText().toString().isEmpty() &&
                            !mEditText.getText().toString().isEmpty()) {
                        mEditText.setText("");
                        return;
                    }
                    // i.e., field 8
                    fragment.usuarioDigitouNoCampo = false;
                    et.setText("");
                    fragment.usuarioDigitouNoCampo = true;
                }
                // The total is recalculated on the handler after this callback returns, not inside
                // it.
                fragment.mHandler.post(fragment.doCalculaTotal);
                // Input of up to two characters is left as typed. Longer input is reformatted and
                // the cursor moved to the end.
                if(str.toString().length() > 2) {
                    String result = fragment.fnFormataMoeda(str.toString());
                    if(!result.isEmpty()) {
                        fragment.usuarioDigitouNoCampo = false;
                        mEditText.setText(result);
                        mEditText.setSelection(mEditText.getText().length());
                        fragment.usuarioDigitouNoCampo = true;
                    }
                }
            }
        }
    }
    public static class MyTextWatcherKM implements TextWatcher {
        private EditText mEditText ;
        private CorridaDetFragment fragment;
        public MyTextWatcherKM(EditText editText, CorridaDetFragment fr){
            mEditText = editText;
            this.fragment = fr;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void onTextChanged(CharSequence str, int start, int before, int count) {
            // Unlike the money watchers, this one reformats from the second character and does not
            // check the flag first.
            if(str.toString().length() > 1) {
                String result = fragment.fnFormataKM(str.toString());
                if(!result.isEmpty()) {
                    fragment.usuarioDigitouNoCampo = false;
                    mEditText.setText(result);
                    mEditText.setSelection(mEditText.getText().length());
                    fragment.usuarioDigitouNoCampo = true;
                }
            }
        }

    }

    public static class MyTextWatcherMoney implements TextWatcher {
        private EditText mEditText ;

        private CorridaDetFragment fragment;
        public MyTextWatcherMoney(EditText editText, CorridaDetFragment fr){
            mEditText = editText;
            this.fragment = fr;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void onTextChanged(CharSequence str, int start, int before, int count) {
            if(fragment.usuarioDigitouNoCampo) {
                fragment.mHandler.post(fragment.doCalculaTotal);
                if(str.toString().length() > 2) {
                    String result = fragment.fnFormataMoeda(str.toString());
                    if(!result.isEmpty()) {
                        fragment.usuarioDigitouNoCampo = false;
                        mEditText.setText(result);
                        mEditText.setSelection(mEditText.getText().length());
                        fragment.usuarioDigitouNoCampo = true;
                    }
                }
            }
        }

    }

    public class RunnableCorridaFinaliza implements Runnable {
        boolean stPagamentoEfetuado;
        boolean stValidadoServidor;
        public RunnableCorridaFinaliza(boolean stValidadoServidor, boolean stPagamentoEfetuado) {
            this.stPagamentoEfetuado = stPagamentoEfetuado;
            this.stValidadoServidor = stValidadoServidor;
        }
        @Override
        public void run() {
            inicializadorFinalizacao = "runnableCorridaFinaliza";
            // A run with both flags false must first pass local validation. Runs posted with true
            // flags skip that check.
            if(stValidadoServidor || stPagamentoEfetuado || validarFinalizacaoCorrida()) {
                String strBoleto = "";
                try {
                    // If the field lookup throws, the boleto is sent as an empty string.
                    etBoletoCorrida = dialog.findViewById(R.id.etBoletoCorrida);
                    strBoleto = etBoletoCorrida.getText().toString();
                }catch (Exception e) {

                }

                String strKMCorrida = "0";
                try {
                    // If the lookup throws, the KM stays "0".
                    etKMCorrida = dialog.findViewById(R.id.etKMCorrida);
                    strKMCorrida = etKMCorrida.getText().toString();
                }catch (Exception e) {

                }
                String strTotal = etValorCorrida != null && etValorCorrida.getText().toString().length() > 0 ? etValorCorrida.getText().toString() : "0,00";
                // The order matters: thousands dots go first, then the decimal comma becomes a
                // dot. For example, "1.234,56" becomes "1234,56" and then "1234.56". Swapping the
                // steps would strip the decimal point.
                strTotal = strTotal.replace(".", ""); strTotal = strTotal.replace(",", ".");

                strKMCorrida = strKMCorrida.replace(".", "");
                strKMCorrida = strKMCorrida.replace(",", ".");


                // cdFormaPagamentoExtra must be non-null here, or equals throws. Only these two
                // codes go through server validation and payment before the message is sent.
                if(cdFormaPagamentoExtra.equals("CREDAPP") || cdFormaPagamentoExtra.equals("MBWAY")) {
                    if(stValidadoServidor == false) {
                        progressPagamento = Utils.progressDialogOn(context, getString(R.string.textValidandoDados));
                        checaFinalValido(cdChamado, nrKM, strTotal, "", "");
                        return;
                    }
                    if(stPagamentoEfetuado == false) {
                        progressPagamento = Utils.progressDialogOn(context, getString(R.string.aguardando_pagamento));
                        // Status 1 re-posts this runnable with both flags true, so the final
                        // message goes out. Status 2 asks for confirmation and then calls
                        // finalCorrida with this run's original flags. Any other status shows
                        // response.msg.
                        executarPagamentoCorrida(cdFilialChamado, cdCorrida, strTotal, response -> context.runOnUiThread(() -> {
                            progressPagamento.dismiss();
                            if(response.status == 1)
                                mHandler.post(new RunnableCorridaFinaliza(true, true));
                            else if(response.status == 2)
                                Utils.abrirActionDialogSimples(context, getString(R.string.confirmacao_de_pagamento),
                                        getString(R.string.msg_confirmacao_pagamento),
                                        (dialog, which) -> finalCorrida(stValidadoServidor, stPagamentoEfetuado));
                            else
                                Utils.abrirConfirmDialogSimples(context, getString(R.string.textAtencao), response.msg);
                        }));
                        return;
                    }
                }
                // The fields go in this order: chamado, KM, total, boleto, then two empty fields.
                // The @ref@, @cp@ and @dt@ placeholders are left in the text unreplaced.
                String strMsg = "<msg><ref>@ref@</ref><st>5</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>"+cdChamado+"</c><c>"+strKMCorrida+"</c><c>"+strTotal+"</c><c>"+strBoleto+"</c><c></c><c></c></msg>";
                try {
                    service.sendMessageServerFilial(cdFilialChamado, strMsg);
                } catch (RemoteException e2) {

                }
                // Only one dialog is dismissed, and dialog is preferred when both are set.
                if(dialog != null)
                    dialog.dismiss();
                else if(dialogFinal != null)
                    dialogFinal.dismiss();
                try {
                    service.callAction("fimCorrida");
                }catch (RemoteException e) {

                }
                Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
                try {
                    // close runs 500 ms after the message, the dismiss and the toast.
                    mHandler.postDelayed(doClose, 500);
                } catch(Exception e) {

                }
            }
        }
    };
private class CustomTextDecimal implements TextWatcher {
    private EditText mEditText ;

    public CustomTextDecimal(EditText editText){
        mEditText = editText;
    }
    @Override
    public void onTextChanged(CharSequence str, int start, int before, int count) {
        System.out.println("2");
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void afterTextChanged(Editable s) {
        mHandler.post(customTextDecimal);
    }
}

    private final Runnable doClose = this::close;

    private Runnable customTextDecimal = new Runnable()
    {
        @Override
        public void run() {
            etValorCorrida.setText("11111");
        }
    };

}
