package br.com.midemex;

import android.content.Intent;
import android.widget.Toast;

import br.com.midemex.service.RegistrarUsuarioService;
import br.com.midemex.util.XmlUtils;

import org.w3c.dom.Element;

/**
 * Answer of the base to the sign-up sent from the profile-photo step (driver builds register
 * there): Status 1 goes on to the e-mail confirmation, or, for an account from a provider (Google),
 * loads the new user's data and opens the dashboard as the CNH step does; otherwise the progress
 * closes and the base's message, or a generic error when there is no answer, is shown.
 */
public final class RegistrationCallback implements RegistrarUsuarioService.RegistrarUsuarioCallback {
    public final UsuarioFotoPerfilActivity activity;

    public RegistrationCallback(UsuarioFotoPerfilActivity activity) {
        this.activity = activity;
    }

    @Override
    public void executar(String result) {
        String msg = activity.getResources().getString(R.string.nao_foi_possivel_concluir_cadastro);
        try {
            if (!result.isEmpty()) {
                Element document = XmlUtils.parseXml(result);
                if (document.getElementsByTagName("Status").item(0).getTextContent().equals("1")) {
                    String providerUserId = activity.dadosUsuario.getProviderUserId();
                    if (providerUserId == null || providerUserId.isEmpty()) {
                        activity.goToConfirmarEmail();
                        return;
                    }
                    String cdPessoa = document.getElementsByTagName("Id").item(0).getTextContent();
                    activity.preferencesHelper.setPreference("prefUserId", cdPessoa);
                    activity.registrarService.getDadosLogin(cdPessoa, this::abrirPainel);
                    return;
                }
                msg = document.getElementsByTagName("Msg").item(0).getTextContent();
            }
        } catch (Exception ignored) {
        }
        activity.dismissProgress();
        Toast.makeText(activity.self, msg, Toast.LENGTH_LONG).show();
    }

    /** The base's login data for the new account: kept as a login keeps them, then the dashboard. */
    public void abrirPainel(String dadosLogin) {
        activity.dismissProgress();
        if (dadosLogin.isEmpty()) {
            Toast.makeText(activity.self, activity.getResources().getString(R.string.nao_foi_possivel_concluir_cadastro), Toast.LENGTH_LONG).show();
            return;
        }
        activity.preferencesHelper.setPreference("prefDadosLogin", dadosLogin);
        activity.startActivity(new Intent(activity, DashboardFrotaActivity.class));
        activity.finish();
    }
}
