package br.com.midemex;

import android.widget.Toast;

import br.com.midemex.service.RegistrarUsuarioService;
import br.com.midemex.util.XmlUtils;

import org.w3c.dom.Element;

/**
 * Answer of the base to the sign-up sent from the profile-photo step (driver builds register
 * there): Status 1 goes on to the e-mail confirmation; otherwise the progress closes and the
 * base's message, or a generic error when there is no answer, is shown.
 */
public final class RegistrationCallback implements RegistrarUsuarioService.RegistrarUsuarioCallback {
    public final UsuarioFotoPerfilActivity activity;

    public RegistrationCallback(UsuarioFotoPerfilActivity activity) {
        this.activity = activity;
    }

    @Override
    public void executar(String result) {
        String msg = activity.getResources().getString(2131886890);
        try {
            if (!result.isEmpty()) {
                Element document = XmlUtils.parseXml(result);
                if (document.getElementsByTagName("Status").item(0).getTextContent().equals("1")) {
                    activity.goToConfirmarEmail();
                    return;
                }
                msg = document.getElementsByTagName("Msg").item(0).getTextContent();
            }
        } catch (Exception ignored) {
        }
        activity.dismissProgress();
        Toast.makeText(activity.self, msg, Toast.LENGTH_LONG).show();
    }
}
