/*
 * Handles the taps on LoginActivity's login links, choosing a branch by kind. Kind 0 stores a new
 * callback manager on the activity and hands the activity and two read permissions to a login
 * call. Kind 1 starts the terms screen with its accept buttons for request 506, and any kind above
 * 2 starts the same screen with a toolbar and no buttons for request 507, so the activity's
 * onActivityResult tells them apart by code. Kind 2 builds an e-mail and password dialog whose
 * positive button starts LoginTask2 behind a progress dialog.
 */
package br.com.midemex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Arrays;

// Kinds of LoginActivity's links: 0 Facebook login, 1 register, 2 e-mail login, 3 privacy policy, 4 terms of use.
public final class LoginButtonListener implements View.OnClickListener {
    /**
     * 0, 1 and 2 have their own cases; every other value, 3 and 4 included, falls to the default.
     */
    public final int kind;
    public final LoginActivity activity;

    public LoginButtonListener(LoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LoginActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Replaced on every tap, so each attempt starts with a new callback manager on the
                // activity.
                activity.callbackManager = new com.facebook.internal.i_2();
                J1.E_2.c().e(activity.self, Arrays.asList(new String[]{"public_profile", "email"}));
                return;
            case 1:
                // The terms come first: accepting them (506) asks for the document permission (525),
                // whose answer 526 opens the registration.
                Intent termos = new Intent(activity, LgpdActivity.class);
                // No toolbar and with the accept buttons: the screen is shown as a step to answer,
                // unlike the default case.
                termos.putExtra("stMostrarToolbar", false);
                termos.putExtra("stMostrarBotoes", true);
                activity.startActivityForResult(termos, 506);
                return;
            case 2:
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                EditText email = new EditText(activity);
                email.setHint(R.string.hint_email_login);
                // The variation flag only has an effect combined with TYPE_CLASS_TEXT, hence the
                // OR with the class.
                email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                EditText senha = new EditText(activity);
                senha.setHint(R.string.hint_senha_login);
                senha.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                layout.addView(email);
                layout.addView(senha);
                // Built with a null positive listener so the builder attaches none there; the
                // neutral button opens the password recovery screen and closes the dialog as
                // usual.
                AlertDialog dialogo = new AlertDialog.Builder(activity)
                        .setTitle(R.string.splash_alerta_login)
                        .setView(layout)
                        .setPositiveButton(R.string.btn_entrar_login, null)
                        .setNeutralButton(R.string.btn_esqueci_senha, (dialog, which) ->
                                activity.startActivity(new Intent(activity, EsqueciSenhaActivity.class)))
                        .show();
                // Set after show, so an empty e-mail keeps the dialog open with the field's error.
                dialogo.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    // Only the e-mail is checked here; an empty password still reaches the login
                    // task.
                    if (AppHelpers.isEditTextEmpty(email)) {
                        email.setError(activity.getString(R.string.error_field_required));
                        return;
                    }
                    // Closed before the task starts, so the progress dialog is the only one on
                    // screen.
                    dialogo.dismiss();
                    // Origin "1" (e-mail): a refused login shows the base's message.
                    activity.progressDialog = ProgressDialog.show(activity.self, activity.getString(R.string.splash_alerta_titulo),
                            activity.getString(R.string.splash_alerta_login), true);
                    // Arguments by position: the service URL, the typed e-mail, the typed
                    // password, the origin "1", then two empty fields.
                    new LoginTask2(activity, 1).execute(new String[]{"https://api.example/ws.asmx/Login",
                            email.getText().toString(), senha.getText().toString(), "1", "", ""});
                });
                return;
            default:
                // Kinds 3, 4 and any other value land here: toolbar shown and accept buttons
                // hidden, with 507 separating this result from 506.
                Intent politica = new Intent(activity, LgpdActivity.class);
                politica.putExtra("stMostrarToolbar", true);
                politica.putExtra("stMostrarBotoes", false);
                activity.startActivityForResult(politica, 507);
        }
    }
}
