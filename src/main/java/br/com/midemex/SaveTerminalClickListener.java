/*
 * On click, stores or clears the remembered terminal login under the given key. It then starts the
 * login through MideMex.validateAndLogin with that same key.
 */
package br.com.midemex;

import android.view.View;

import br.com.midemex.model.DadoAcessoTerminal;

import com.google.gson.Gson;

public final class SaveTerminalClickListener implements View.OnClickListener {
    public final MideMex digital;
    public final String key;

    public SaveTerminalClickListener(MideMex mideMex, String str) {
        this.digital = mideMex;
        this.key = str;
    }

    @Override
    public final void onClick(View view) {
        MideMex mideMex = this.digital;
        // When remember is checked, the login, password and remember flag are built into a
        // DadoAcessoTerminal and saved as Gson JSON under prefDadoTerminal. Otherwise an empty
        // string overwrites any earlier entry.
        if (mideMex.rememberCheckBox.isChecked()) {
            DadoAcessoTerminal.DadoAcessoTerminalBuilder dadoAcessoTerminalBuilder = new DadoAcessoTerminal.DadoAcessoTerminalBuilder();
            dadoAcessoTerminalBuilder.setDsLoginTerminal(mideMex.loginField.getText().toString());
            dadoAcessoTerminalBuilder.setDsSenhaTerminal(mideMex.passwordField.getText().toString());
            dadoAcessoTerminalBuilder.setStLembrarDados(mideMex.rememberCheckBox.isChecked());
            DadoAcessoTerminal build = dadoAcessoTerminalBuilder.build();
            String json = new Gson().toJson(build);
            mideMex.preferencesHelper2.setPreference(this.key, "prefDadoTerminal", "string", json);
        } else {
            mideMex.preferencesHelper2.setPreference(this.key, "prefDadoTerminal", "string", "");
        }
        // Runs in both cases, after the preference write.
        mideMex.validateAndLogin(this.key);
    }
}
