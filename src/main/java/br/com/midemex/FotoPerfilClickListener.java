/*
 * Routes clicks on the profile-photo screen to one of three actions on the shared
 * UsuarioFotoPerfilActivity, chosen by the kind given at construction. Kind 0 hands off to
 * saveAndNext. Kind 1 checks that a photo exists, stores its path in the user data and saves that
 * data as JSON in preferences, then either opens the address step or registers the user, depending
 * on the driver type. Every other kind opens the camera when CameraUtils allows it, and otherwise
 * asks for camera permission with request code 510.
 */
package br.com.midemex;

import br.com.midemex.util.CameraUtils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import br.com.midemex.Enums.TipoApp;
import br.com.midemex.model.DadoCadastroUsuario;
import br.com.midemex.util.DriverAppColumns;
import br.com.midemex.util.XmlUtils;

public final class FotoPerfilClickListener implements View.OnClickListener {
    /**
     * Fixed per instance; any value other than 0 and 1 falls to the camera branch.
     */
    public final int kind;
    public final UsuarioFotoPerfilActivity activity;

    public FotoPerfilClickListener(UsuarioFotoPerfilActivity usuarioFotoPerfilActivity, int kind) {
        this.kind = kind;
        this.activity = usuarioFotoPerfilActivity;
    }

    @Override
    public final void onClick(View view) {
        UsuarioFotoPerfilActivity usuarioFotoPerfilActivity;
        switch (this.kind) {
            case 0:
                this.activity.saveAndNext();
                return;
            case 1:
                UsuarioFotoPerfilActivity usuarioFotoPerfilActivity2 = this.activity;
                TextView textView = (TextView) usuarioFotoPerfilActivity2.findViewById(R.id.errorMessageFoto);
                // A photo counts only when its bitmap converts to a non-null, non-empty byte
                // array; otherwise the error label below is shown and nothing is saved or sent.
                if (XmlUtils.bitmapToBytes(usuarioFotoPerfilActivity2.photoBitmap) != null && XmlUtils.bitmapToBytes(usuarioFotoPerfilActivity2.photoBitmap).length != 0) {
                    textView.setVisibility(View.GONE);
                    usuarioFotoPerfilActivity2.dadosUsuario.setPathFotoPerfil(usuarioFotoPerfilActivity2.photoPath);
                    String json = usuarioFotoPerfilActivity2.gson.toJson(usuarioFotoPerfilActivity2.dadosUsuario);
                    // Written before either branch, so the stored JSON already holds the photo
                    // path whichever step follows.
                    usuarioFotoPerfilActivity2.preferencesHelper.setPreference("jsonDadosUsuario", json);
                    if (DriverAppColumns.driverType != TipoApp.MOTORISTA.getId()) {
                        usuarioFotoPerfilActivity2.startActivity(new Intent(usuarioFotoPerfilActivity2, UsuarioEnderecoActivity.class));
                        usuarioFotoPerfilActivity2.finish();
                        return;
                    } else {
                        // Indeterminate and not cancelable (last two arguments true, false), so
                        // the user cannot dismiss it with back. It is kept in progressDialog on
                        // the activity while registrarUsuario runs with a RegistrationCallback
                        // bound to the same activity.
                        usuarioFotoPerfilActivity2.progressDialog = ProgressDialog.show(usuarioFotoPerfilActivity2.self, usuarioFotoPerfilActivity2.getResources().getString(R.string.splash_alerta_titulo), usuarioFotoPerfilActivity2.getResources().getString(R.string.splash_alerta_registrando), true, false);
                        DadoCadastroUsuario dadoCadastroUsuario = usuarioFotoPerfilActivity2.dadosUsuario;
                        RegistrationCallback callback = new RegistrationCallback(usuarioFotoPerfilActivity2);
                        usuarioFotoPerfilActivity2.registrarService.registrarUsuario(dadoCadastroUsuario, callback);
                        return;
                    }
                }
                textView.setVisibility(View.VISIBLE);
                return;
            default:
                usuarioFotoPerfilActivity = this.activity;
                if (CameraUtils.podeTirarFoto(usuarioFotoPerfilActivity.getApplicationContext())) {
                    usuarioFotoPerfilActivity.dispatchTakePicture();
                    return;
                } else {
                    // Request code 510 lets the activity recognise the permission screen's result
                    // when it comes back.
                    usuarioFotoPerfilActivity.startActivityForResult(new Intent(usuarioFotoPerfilActivity, PermissaoCameraActivity.class), 510);
                    return;
                }
        }
    }
}
