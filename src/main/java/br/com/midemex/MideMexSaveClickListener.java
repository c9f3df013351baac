/*
 * Handles the save button on the terminal login screen. When "remember" is checked, it stores the
 * login and password as JSON under the "prefDadoTerminal" preference; otherwise it stores an empty
 * string there. It then copies both field values into the activity and checks that neither is
 * empty, showing one alert that lists what is missing. When both are present, it sends a message
 * containing "login;password" to the connection service and shows a confirmation toast.
 */
package br.com.midemex;

import android.app.AlertDialog;
import android.os.RemoteException;
import android.view.View;

import br.com.midemex.model.DadoAcessoTerminal;
import com.google.gson.Gson;
import strings.StringUtils2;

public final class MideMexSaveClickListener implements View.OnClickListener {
    public final MideMex activity;
    public final String userKey;

    public MideMexSaveClickListener(MideMex activity, String userKey) {
        this.activity = activity;
        this.userKey = userKey;
    }

    @Override
    public void onClick(View v) {
        // The unchecked branch overwrites the saved JSON with "", so unchecking clears earlier
        // saved data.
        if (activity.rememberCheckBox.isChecked()) {
            DadoAcessoTerminal dado = new DadoAcessoTerminal.DadoAcessoTerminalBuilder()
                    .setDsLoginTerminal(activity.loginField.getText().toString())
                    .setDsSenhaTerminal(activity.passwordField.getText().toString())
                    .setStLembrarDados(activity.rememberCheckBox.isChecked())
                    .build();

            Gson gson = new Gson();
            String dadoString = gson.toJson(dado);

            activity.preferencesHelper2.setPreference(userKey, "prefDadoTerminal", "string", dadoString);
        } else {
            activity.preferencesHelper2.setPreference(userKey, "prefDadoTerminal", "string", "");
        }

        // Captured before the activity fields below are changed; it is passed to the toast helper.
        MideMex thiz = activity.activityRef;
        activity.lastAddress = activity.loginField.getText().toString();
        activity.currentTitle2 = activity.passwordField.getText().toString();

        // Login and password joined by ";", for example "ab;123". This becomes the c element of
        // the message.
        String concat = activity.lastAddress + ";" + activity.currentTitle2;
        String msgErro = "";

        if (activity.lastAddress.equals("")) {
            msgErro = "\n" + activity.getResources().getString(R.string.txe_login_nao_ident);
        }

        // Both messages can accumulate, so a form with both fields empty shows both problems in
        // one alert.
        if (activity.currentTitle2.equals("")) {
            msgErro = StringUtils2.builderOf(msgErro, "\n").append(activity.getResources().getString(R.string.txe_senha_nao_ident)).toString();
        }

        if (!msgErro.equals("")) {
            AlertDialog.Builder alerta = new AlertDialog.Builder(activity.activity);
            alerta.setMessage(msgErro);
            alerta.setNeutralButton(activity.getResources().getString(R.string.txa_ok), new DialogButtonListener(6));
            alerta.setTitle(activity.getResources().getString(R.string.txe_incorreto));
            alerta.show();
        } else {
            // The @ref@, @cp@ and @dt@ placeholders are left as they are in the text handed to
            // sendMessageServer.
            String param = StringUtils2.concat("<msg><ref>@ref@</ref><st>85</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>", concat, "</c></msg>");
            try {
                activity.connectionService.sendMessageServer(param);
                AppHelpers.showMideMexToast(activity, R.string.txm_dados_salvos_login, thiz, 1);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }
}
