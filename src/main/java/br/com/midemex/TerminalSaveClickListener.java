/*
 * Handles the save button of the terminal login dialog in MideMex. It first stores the login,
 * password and remember flag as JSON in the prefDadoTerminal preference, or clears that preference
 * when remember is unchecked, then copies both fields into the activity. Missing values produce a
 * themed alert and leave the dialog open. Otherwise the credentials and versionValue go to
 * sendFilialMessages and the dialog is dismissed.
 */
package br.com.midemex;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import strings.StringUtils2;

import br.com.midemex.model.DadoAcessoTerminal;

import java.util.ArrayList;

public final class TerminalSaveClickListener implements View.OnClickListener {
    public final MideMex activity;

    public TerminalSaveClickListener(final MideMex mideMex) {
        this.activity = mideMex;
    }

    @Override
    public final void onClick(final View view) {
        final MideMex mideMex = this.activity;
        // The preference is written before validation, so blank fields are saved too when remember
        // is checked.
        if (mideMex.rememberCheckBox.isChecked()) {
            final br.com.midemex.model.DadoAcessoTerminal.DadoAcessoTerminalBuilder dadoAcessoTerminalBuilder = new br.com.midemex.model.DadoAcessoTerminal.DadoAcessoTerminalBuilder();
            final String string = mideMex.loginField.getText().toString();
            final DadoAcessoTerminal build = dadoAcessoTerminalBuilder.setDsLoginTerminal(string).setDsSenhaTerminal(mideMex.passwordField.getText().toString()).setStLembrarDados(mideMex.rememberCheckBox.isChecked()).build();
            final String json = new com.google.gson.Gson().toJson(build);
            mideMex.preferencesHelper2.setPreference(mideMex.versionValue, "prefDadoTerminal", "string", json);
        }
        else {
            mideMex.preferencesHelper2.setPreference(mideMex.versionValue, "prefDadoTerminal", "string", "");
        }
        // countryCode2 receives the login text and appVersion2 the password text; both are checked
        // below and passed to sendFilialMessages.
        mideMex.countryCode2 = mideMex.loginField.getText().toString();
        mideMex.appVersion2 = mideMex.passwordField.getText().toString();
        final String str = "";
        String s = str;
        // The message gets one line per empty field. Example: with both empty it is a newline, the
        // user prompt, a newline and the password prompt; with only the password empty it is a
        // newline and the password prompt.
        if (mideMex.countryCode2.equals(str)) {
            s = "\n" + this.activity.getResources().getString(R.string.informe_usuario);
        }
        String message = s;
        if (mideMex.appVersion2.equals(str)) {
            message = StringUtils2.builderOf(s, "\n").append(this.activity.getResources().getString(R.string.informe_senha)).toString();
        }
        if (!message.equals(str)) {
            // The default theme wraps mideMex.activity. Font size values "1", "2" and "3" pick
            // other dialog themes on mideMex itself, and any other value keeps the default.
            ContextThemeWrapper themedContext = new ContextThemeWrapper(mideMex.activity, R.style.AlertDialog20);
            final String fontSize = mideMex.preferences.getString("prefFontSizeKey", str);
            if (fontSize.equals("1")) {
                themedContext = new ContextThemeWrapper(mideMex, R.style.AlertDialog23);
            }
            if (fontSize.equals("2")) {
                themedContext = new ContextThemeWrapper(mideMex, R.style.AlertDialog27);
            }
            if (fontSize.equals("3")) {
                themedContext = new ContextThemeWrapper(mideMex, R.style.AlertDialog30);
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
            builder.setMessage(message);
            builder.setNeutralButton(this.activity.getResources().getString(R.string.ok_alerta), new DismissDialogClickListener(3));
            builder.setTitle(this.activity.getResources().getString(R.string.atencao));
            builder.show();
        }
        else {
            // Only this path dismisses the login dialog, and versionValue travels as a one-element
            // list.
            final ArrayList list = new ArrayList<>();
            list.add(mideMex.versionValue);
            this.activity.sendFilialMessages(11, mideMex.countryCode2, mideMex.appVersion2, list);
            mideMex.loginDialog.dismiss();
        }
    }
}
