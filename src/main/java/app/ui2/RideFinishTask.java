/*
 * Carries out the steps that finish a ride from RideDetailFragment's finish dialog. Unless
 * validated or confirmed is set, it first checks the refinalize mode, the cents of the typed
 * amount, and any terminal login and password stored for the chamado in TbChamado. On a first
 * mismatch it reveals and focuses the credential fields and stops. CREDAPP and MBWAY payments then
 * branch on the flags: without validation a payment message is sent, and with validation but no
 * confirmation a payment request starts with this task as callback. Otherwise it builds the finish
 * XML, sends it through the fragment's service, dismisses the dialog, calls fimCorrida, shows a
 * toast and posts afterFinishTask after 500 ms.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.callbacks.CallbackAdapter;
import br.com.midemex.AppHelpers;
import br.com.midemex.R;
import br.com.midemex.util.XmlUtils;

/**
 * Runnable que trata a finalização da corrida.
 */
public final class RideFinishTask implements Runnable {

    public final RideDetailFragment owner;  // referência ao fragmento
    /**
     * When either flag is set, the refinalize, amount and credential checks are skipped. For
     * CREDAPP and MBWAY, the two flags also choose which payment step runs.
     */
    public final boolean validated;         // flag de autorização validada
    public final boolean confirmed;         // flag de confirmação

    public RideFinishTask(RideDetailFragment owner, boolean validated, boolean confirmed) {
        this.owner = owner;
        this.confirmed = confirmed;
        this.validated = validated;
    }

    @Override
    public void run() {
        // Set before any check, so it holds this value even when run returns early.
        owner.pendingAction = "runnableCorridaFinaliza";

        String loginNeeded = "";
        String passwordNeeded = "";
        // These defaults apply when the stored login or password carries no type prefix.
        String loginType = "1";
        String passwordType = "2";
        int focusTarget = 0;
        InputMethodManager imm;

        // Verifica se precisa validar autorização antes de finalizar
        if ((validated) || (confirmed)) {
            // Continua mesmo sem validação de login/senha
        } else {
            // Mostra aviso e interrompe quando hasTimer == 1
            if (owner.refinalizeMode == 1) {
                owner.showErrorDialog(owner.hostActivity.getResources().getString(R.string.corrida_nao_pode_ser_finalizada));
                return;
            }

            // Busca login/senha do terminal exigidos para o chamado
            Cursor cursor = owner.database.query("TbChamado",
                    new String[]{"cdStatus,dsLoginTerminal,dsSenhaTerminal"},
                    "cdChamado=?", new String[]{String.valueOf(owner.chamadoId)}, null, null, null);
            // With no matching row, the required login and password stay "" and no credential
            // check is done.
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                loginNeeded = cursor.getString(1);
                passwordNeeded = cursor.getString(2);

                // Separa tipos de login/senha se houver delimitador
                if (loginNeeded.split("\\|").length > 1) {
                    loginType = loginNeeded.split("\\|")[0];
                    loginNeeded = loginNeeded.split("\\|")[1];
                }
                if (passwordNeeded.split("\\|").length > 1) {
                    passwordType = passwordNeeded.split("\\|")[0];
                    passwordNeeded = passwordNeeded.split("\\|")[1];
                }
            }
            cursor.close();

            // Validação do valor da corrida
            String amountStr;
            if (owner.amountInput != null) {
                amountStr = owner.amountInput.getText().toString();
            } else {
                amountStr = "0,00";
            }
            // A missing or empty amount field is treated as "0,00", which passes the cents check.
            if (amountStr.length() == 0) amountStr = "0,00";

            // "12,50" passes. "12,5" fails on the cents length. "12" and "12," fail because split
            // drops trailing empty strings and leaves one part.
            String[] parts = amountStr.split(",");
            if (parts.length < 2) {
                AppHelpers.showFragmentToast(owner.hostActivity, R.string.informe_valor_com_centavos, owner.hostActivity, Toast.LENGTH_LONG);
                return;
            }
            if (parts[1].length() < 2) {
                AppHelpers.showFragmentToast(owner.hostActivity, R.string.informe_valor_com_centavos, owner.hostActivity, Toast.LENGTH_LONG);
                return;
            }

            String typedPassword = owner.passwordInput.getText().toString();
            String typedLogin = owner.loginInput.getText().toString();

            // Valida login/senha se necessário
            if (!(loginNeeded.equals("")) || !(passwordNeeded.equals(""))) {
                // On a match, success is shown, the typed password is sent, and the method goes on
                // to the finish steps.
                if ((loginNeeded.equals(typedLogin)) && (passwordNeeded.equals(typedPassword))) {
                    owner.showPaymentSuccess();
                    owner.sendAuthMessage("D", typedPassword);
                } else {
                    // When both fields are still hidden, this attempt only reveals them and
                    // returns. The user must run finish again after typing.
                    if ((!owner.loginInput.isShown()) && (!owner.passwordInput.isShown())) {
                        // Oculta campos extras
                        owner.feeLabel.setVisibility(View.GONE);
                        owner.kmInputLabel.setVisibility(View.GONE);
                        owner.tipInput.setVisibility(View.GONE);
                        owner.kmInput.setVisibility(View.GONE);
                        owner.amountInput.setFocusable(false);

                        // Mostra campos de login/senha se necessário
                        if (!(loginNeeded.equals(""))) {
                            owner.loginInput.setVisibility(View.VISIBLE);
                            owner.loginLabel.setVisibility(View.VISIBLE);
                            focusTarget = 1;
                        }
                        if (!(passwordNeeded.equals(""))) {
                            owner.passwordInput.setVisibility(View.VISIBLE);
                            owner.passwordLabel.setVisibility(View.VISIBLE);
                            // When both credentials are required, the login field gets focus
                            // first.
                            if (focusTarget == 0) focusTarget = 2;
                        }

                        // Configura tipos de entrada
                        if (loginType.equals("1")) owner.loginInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        if (passwordType.equals("2")) {
                            owner.passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            owner.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        if (loginType.equals("2")) owner.loginInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                        imm = (InputMethodManager) owner.hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (focusTarget == 1) {
                            owner.loginInput.setFocusableInTouchMode(true);
                            owner.loginInput.requestFocus();
                            imm.showSoftInput(owner.loginInput, InputMethodManager.SHOW_IMPLICIT);
                        } else if (focusTarget == 2) {
                            owner.passwordInput.setFocusableInTouchMode(true);
                            owner.passwordInput.requestFocus();
                            imm.showSoftInput(owner.passwordInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                        return;
                    } else {
                        // With the fields already shown, a match continues to the finish steps. A
                        // mismatch shows an error, still sends the typed password, and stops.
                        if ((loginNeeded.equals(typedLogin)) && (passwordNeeded.equals(typedPassword))) {
                            owner.showPaymentSuccess();
                            owner.sendAuthMessage("D", typedPassword);
                        } else {
                            owner.showPaymentError();
                            owner.sendAuthMessage("D", typedPassword);
                            return;
                        }
                    }
                }
            }
        }

        // Continua a finalização propriamente dita
        String tipValue = "";
        // The tip and extra fields are looked up again in currentDialog. Any failure leaves the
        // tip "" and the extra "0".
        try {
            owner.tipInput = owner.currentDialog.findViewById(R.id.caixaGorjeta);
            tipValue = owner.tipInput.getText().toString();
        } catch (Exception ignored) {
        }

        String extraValue = "0";
        try {
            owner.kmInput = owner.currentDialog.findViewById(R.id.caixaAdicional);
            extraValue = owner.kmInput.getText().toString();
        } catch (Exception ignored) {
        }

        String amountValue = "0,00";
        if ((owner.amountInput != null && owner.amountInput.getText().toString().length() > 0)) {
            amountValue = owner.amountInput.getText().toString();
        }

        // Turns "1.234,56" into "1234.56" by dropping thousands dots and changing the decimal
        // comma to a dot.
        String discountValue = amountValue.replace(".", "").replace(",", ".");
        String extraPaymentValue = extraValue.replace(".", "").replace(",", ".");

        // Fluxo especial para pagamentos CREDAPP/MBWAY
        if (owner.paymentExtra.equals("CREDAPP") || owner.paymentExtra.equals("MBWAY")) {
            if (!validated) {
                owner.waitDialog = XmlUtils.showProgress(owner.hostActivity,
                        owner.getString(R.string.enviando_aguarde));
                // Sends the payment message and returns without finishing. The ride is finished
                // only when the task later runs with the flags set.
                owner.sendPaymentMessage(owner.kmValue, discountValue, "", "");
                return;
            } else if (!confirmed) {
                owner.progressDialog = XmlUtils.showProgress(owner.hostActivity,
                        owner.getString(R.string.processando_pagamento));
                // This task is passed in the CallbackAdapter, and the method returns without
                // finishing.
                RideDetailFragment.execPayment(owner.filialCode, owner.corridaId, discountValue,
                        new CallbackAdapter(15, this));
                return;
            }
        }

        // Finaliza a corrida enviando mensagem final

        // Monta XML da finalização
        StringBuilder xmlBuilder = new StringBuilder();
        // The @ref@, @cp@ and @dt@ markers are written literally into the message.
        xmlBuilder.append("<msg>");
        xmlBuilder.append("<ref>@ref@</ref>");
        xmlBuilder.append("<st>5</st>");
        xmlBuilder.append("<cp>@cp@</cp>");
        xmlBuilder.append("<dt>@dt@</dt>");
        xmlBuilder.append("<ce>1</ce>");
        xmlBuilder.append("<c>");
        // appendFour gets the chamado id and the converted extra value, with </c><c> separators.
        // The amount and tip follow, then three empty c elements.
        AppHelpers.appendFour(xmlBuilder, owner.chamadoId, "</c><c>", extraPaymentValue, "</c><c>");
        xmlBuilder.append(discountValue).append("</c><c>").append(tipValue).append("</c><c></c><c></c></msg>");

        try {
            // A RemoteException is ignored, so the dialog is dismissed and the later steps still
            // run.
            owner.serviceCall.sendMessageServerFilial(owner.filialCode, xmlBuilder.toString());
        } catch (RemoteException e) {
            // Silencio: ação mantida mesmo em erro de serviço
        }

        // Only one dialog is dismissed: currentDialog when present, otherwise infoDialog.
        if (owner.currentDialog != null) owner.currentDialog.dismiss();
        else if (owner.infoDialog != null) owner.infoDialog.dismiss();

        try {
            owner.serviceCall.callAction("fimCorrida");
        } catch (RemoteException e) {
            // Silencio
        }

        AppHelpers.showFragmentToast(owner.hostActivity, R.string.enviado_para_base, owner.hostActivity, Toast.LENGTH_LONG);

        try {
            // afterFinishTask runs 500 ms later on the fragment's handler. Any exception from
            // posting is ignored.
            owner.handler.postDelayed(owner.afterFinishTask, 500);
        } catch (Exception ignored) {
        }
    }
}
