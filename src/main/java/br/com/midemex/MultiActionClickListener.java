/*
 * Dispatches clicks for several unrelated screens; for each kind, owner and extra must be of the
 * types that branch casts them to on every click. Kinds 0 and 1 start a Google sign-in intent with
 * request code 501 from LoginActivity or RegistrarActivity. Kind 2 compares a typed configuration
 * password with a stored digest. Kinds 3, 4 and 5 forward a value to the device-settings activity,
 * InvoiceDialog or EnqueteDialog. The remaining kind, set by the two-argument constructor, starts
 * an Intent from a Context.
 */
package br.com.midemex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.adapter.DeviceSettingViewHolder;
import app.ui2.InvoiceDialog;

import br.com.midemex.model.AjusteDispositivoModel;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;


public final class MultiActionClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick and fixes what owner and extra must be; a mismatched pairing
     * fails with ClassCastException only when the view is clicked.
     */
    public final int kind;
    public final Object owner;
    public final Object extra;

    public MultiActionClickListener(int kind, Object owner, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        int action = this.kind;
        Object owner = this.owner;
        switch (action) {
            case 0:
                Intent signInIntent = ((GoogleSignInClient) this.extra).getSignInIntent();
                com.facebook.internal.i_2 facebookCallbackManager = new com.facebook.internal.i_2();
                LoginActivity loginActivity = (LoginActivity) owner;
                loginActivity.callbackManager = facebookCallbackManager;
                loginActivity.startActivityForResult(signInIntent, 501);
                // Shown after the sign-in intent is started; the fifth argument makes it
                // cancelable, with CancelListener(8) as the cancel handler.
                loginActivity.progressDialog = ProgressDialog.show(loginActivity.self, loginActivity.getResources().getString(R.string.splash_alerta_titulo), loginActivity.getResources().getString(R.string.splash_alerta_login), true, true, new CancelListener(8));
                return;
            case 1:
                Intent registrarSignInIntent = ((GoogleSignInClient) this.extra).getSignInIntent();
                RegistrarActivity registrarActivity = (RegistrarActivity) owner;
                registrarActivity.startActivityForResult(registrarSignInIntent, 501);
                return;
            case 2:
                Dialog dialogInfo = (Dialog) this.extra;
                EditText editTextBox = (EditText) dialogInfo.findViewById(R.id.editTextBox);
                // Only the SHA-256 of the configuration password is kept, in Base64; the typed text is hashed the same way.
                String termitedSecret = "xJESlWB4cXrx7P5XtRyYdBWn29OKsq6zQqy4jUh8d+T=";
                boolean matchSecret;
                try {
                    // Hashes the UTF-8 bytes of the typed text. Base64 NO_WRAP keeps the encoding
                    // free of line breaks, so it can equal the stored string exactly. Empty input
                    // is hashed like any other text.
                    byte[] typedDigest = MessageDigest.getInstance("SHA-256").digest(editTextBox.getText().toString().getBytes(StandardCharsets.UTF_8));
                    matchSecret = Base64.encodeToString(typedDigest, Base64.NO_WRAP).equals(termitedSecret);
                } catch (NoSuchAlgorithmException e) {
                    // SHA-256 must exist on every Java platform, but the checked exception still
                    // has to be handled; here it counts as a wrong entry.
                    matchSecret = false;
                }
                MideMex mideMex = (MideMex) owner;
                Context thisCtx = mideMex.activityRef;
                // A match opens the configuration screen with request code 2001. In both outcomes
                // a toast is shown and the dialog is dismissed, so after a wrong entry the dialog
                // has to be opened again.
                if (matchSecret) {
                    Toast.makeText(thisCtx, mideMex.getResources().getString(R.string.string_pesquisaSenha), Toast.LENGTH_LONG).show();
                    mideMex.startActivityForResult(new Intent(thisCtx, Configuracao.class), 2001);
                    dialogInfo.dismiss();
                    return;
                } else {
                    Toast.makeText(thisCtx, mideMex.getResources().getString(R.string.string_pesquisaSenhaInvalido), Toast.LENGTH_LONG).show();
                    dialogInfo.dismiss();
                    return;
                }
            case 3:
                DeviceSettingViewHolder viewHolder = (DeviceSettingViewHolder) owner;
                AdapterCallback listener = (AdapterCallback) this.extra;
                // The holder's current adapter position selects the AjusteDispositivoModel whose
                // type string is passed to performAction on the listener's activity.
                String tipo = ((AjusteDispositivoModel) viewHolder.adapter.items.get(viewHolder.getPosition())).getTipo();
                ((AjustesDispositivoActivity) listener.activity).performAction(tipo);
                return;
            case 4:
                String term = ((EditText) this.extra).getText().toString();
                ((InvoiceDialog) owner).submitTaxNumber(term);
                return;
            case 5:
                ((EnqueteDialog) owner).sendResponse((String) this.extra, "1");
                return;
            default:
                // Reached by the two-argument constructor, which sets kind 6 with the Intent as
                // owner and the Context as extra.
                try {
                    ((Context) this.extra).startActivity((Intent) owner);
                    return;
                } catch (ActivityNotFoundException e) {
                    // A missing target activity is only logged, and the click has no other effect.
                    Log.e("DeferredLifecycleHelper", "Failed to start resolution intent", e);
                    return;
                }
        }
    }

    public MultiActionClickListener(Context context, Intent intent) {
        this.kind = 6;
        this.owner = intent;
        this.extra = context;
    }
}
