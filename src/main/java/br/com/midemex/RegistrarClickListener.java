/*
 * Click handler for the sign-up screen. Mode 0 starts a social login through E_2 with a fresh
 * callback manager. Any other mode validates the form, and only when every check passes does it
 * save the user data as JSON in preferences, reset base-related preferences and move on to the
 * profile photo screen.
 */
package br.com.midemex;

import android.app.Dialog;
import android.content.Intent;
import android.util.Patterns;
import android.view.View;

import app.callback.ResultCallback;

import br.com.midemex.model.DadoCadastroUsuario;
import br.com.midemex.util.XmlUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public final class RegistrarClickListener implements View.OnClickListener {
    public final int mode;

    public final RegistrarActivity activity;

    public RegistrarClickListener(RegistrarActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View ignored) {
        switch (mode) {
            case 0:
                // A fresh callbackManager replaces any earlier one on the activity and is handed
                // to c().i with the result callback, after c().e receives the public_profile and
                // email permissions.
                J1.E_2.c().f();
                this.activity.callbackManager = new com.facebook.internal.i_2();
                List permissions = Arrays.asList(new String[]{"public_profile", "email"});
                J1.E_2.c().e(this.activity.self, permissions);
                J1.E_2.c().i(this.activity.callbackManager, new ResultCallback(29, this));
                break;
            default:
                boolean isEmailEmpty = AppHelpers.isEditTextEmpty(activity.emailEditText);
                // Each check sets its field's error and clears isValid but does not stop the
                // others, so every failing field is marked in one click.
                boolean isValid = true;
                // Email is optional: an empty field passes, and a filled one must match
                // Patterns.EMAIL_ADDRESS.
                if (!isEmailEmpty) {
                    String email = activity.emailEditText.getText().toString();
                    HashSet entries = XmlUtils.entries;
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        activity.emailEditText.setError(activity.getString(R.string.error_field_required));
                        isValid = false;
                    }
                }

                // The password is required only when the origin is neither "2" nor "3" and the
                // user did not sign in socially.
                if (!(this.activity.dadoCadastro.getCdOrigem().equals("2")) && !(this.activity.dadoCadastro.getCdOrigem().equals("3"))) {
                    if (!activity.isSocialLogin && AppHelpers.isEditTextEmpty(activity.senhaEditText)) {
                        activity.senhaEditText.setError(activity.getString(R.string.error_field_required));
                        isValid = false;
                    }
                }

                if (AppHelpers.isEditTextEmpty(activity.nomeEditText)) {
                    activity.nomeEditText.setError(activity.getString(R.string.error_field_required));
                    isValid = false;
                }

                if (AppHelpers.isEditTextEmpty(activity.celularEditText)) {
                    activity.celularEditText.setError(activity.getString(R.string.error_field_required));
                    isValid = false;
                }

                // An invalid number puts its message on celularEditText, replacing any
                // required-field error set just above.
                if (!activity.countryCodePicker.isValidFullNumber()) {
                    activity.celularEditText.setError(activity.getResources().getString(R.string.app_invalid_phone));
                    isValid = false;
                }

                if (isValid) {
                    String email = activity.emailEditText.getText().toString();
                    String senha = activity.senhaEditText.getText().toString();
                    String nrCelular = activity.celularEditText.getText().toString();
                    String nomeUsuario = activity.nomeEditText.getText().toString();
                    // The origin falls back in order: the stored cdOrigem if non-empty, else the
                    // activity's origem if non-empty, else "1", so with both empty the result is
                    // "1".
                    String cdOrigem = !this.activity.dadoCadastro.getCdOrigem().equals("") ? activity.dadoCadastro.getCdOrigem() : !this.activity.origem.equals("") ? this.activity.origem : "1";
                    activity.dadoCadastro
                            .setDsEmail(email)
                            .setDsSenha(senha)
                            .setNrCelular(nrCelular)
                            .setDsNome(nomeUsuario)
                            .setCdOrigem(cdOrigem)
                            .setProviderUserId(activity.dadoCadastro.getProviderUserId())
                            .setPaisCelular(activity.countryCodePicker.getSelectedCountryCode());
                    String jsonDadosUsuario = this.activity.gson.toJson(this.activity.dadoCadastro, DadoCadastroUsuario.class);
                    activity.preferencesHelper.setPreference("jsonDadosUsuario", jsonDadosUsuario);
                    activity.preferencesHelper.setPreference("prefCdFilialAtual", "0");
                    activity.preferencesHelper.setPreference("recursoCandidaturas", "");
                    activity.databasePreferencesHelper.apagarTodasPreferenciasBases();
                    Dialog progressDialog = activity.progressDialog;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }

                    // The progress dialog is closed only if it exists and is showing. The photo
                    // screen then starts and this activity finishes, so back does not return to
                    // the form.
                    activity.startActivity(new Intent(activity, UsuarioFotoPerfilActivity.class));
                    activity.finish();
                }
        }
    }
}
