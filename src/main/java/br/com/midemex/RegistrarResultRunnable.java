/*
 * Handles server replies on the registration screen, reading RegistrarActivity.serverResponse.
 * Mode 0 checks the registration reply: on Status "1" it either sends the user to email
 * confirmation or saves the returned Id and starts a RegistrarRequestTask for the user's
 * variables; otherwise it shows the server's Msg. Any other mode handles that follow-up reply by
 * saving it as login data and opening DashboardFrotaActivity. In both modes an empty reply or any
 * exception cancels the progress dialog and shows a generic failure toast.
 */
package br.com.midemex;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import br.com.midemex.util.XmlUtils;

import org.w3c.dom.Element;

public final class RegistrarResultRunnable implements Runnable {
    public final int mode;
    public final RegistrarActivity activity;

    public RegistrarResultRunnable(RegistrarActivity registrarActivity, int i) {
        this.mode = i;
        this.activity = registrarActivity;
    }

    @Override
    public final void run() {
        switch (mode) {
            default: {
                RegistrarActivity self = activity.self;
                try {
                    String response = activity.serverResponse;
                    if (!response.equals("")) {
                        // The reply is parsed only to check it is well-formed XML; a malformed
                        // reply throws before anything is saved.
                        XmlUtils.parseXml(response);
                        // Saves the raw reply as prefDadosLogin, clears jsonDadosUsuario and sets
                        // prefStLogouComImei to false before leaving the screen.
                        activity.preferencesHelper.setPreference("prefDadosLogin", response);
                        activity.preferencesHelper.setPreference("jsonDadosUsuario", "");
                        activity.preferencesHelper.setPreference("prefStLogouComImei", Boolean.FALSE);
                        Dialog progressDialog = activity.progressDialog;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                        activity.startActivity(new Intent(activity, DashboardFrotaActivity.class));
                        activity.finish();
                        activity.progressDialog.cancel();
                    } else {
                        activity.progressDialog.cancel();
                        Toast.makeText(self, activity.getResources().getString(R.string.nao_foi_possivel_concluir_cadastro), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ignored) {
                    activity.progressDialog.cancel();
                    Toast.makeText(self, activity.getResources().getString(R.string.nao_foi_possivel_concluir_cadastro), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 0: {
                RegistrarActivity self = activity.self;
                try {
                    String response = activity.serverResponse;
                    if (!response.equals("")) {
                        Element element = XmlUtils.parseXml(response);
                        // Reads the text of the first Status and Msg elements; if either is
                        // absent, item(0) returns null and the resulting NullPointerException
                        // falls to the catch below.
                        String status = element.getElementsByTagName("Status").item(0).getChildNodes().item(0).getNodeValue();
                        String message = element.getElementsByTagName("Msg").item(0).getChildNodes().item(0).getNodeValue();
                        if (status.equals("1")) {
                            // Email confirmation is required only for non-social sign-ups with no
                            // provider user id; others skip it and load variables directly.
                            if (!activity.isSocialLogin && (activity.dadoCadastro.getProviderUserId() == null || activity.dadoCadastro.getProviderUserId().equals(""))) {
                                RegistrarActivity.goToConfirmarEmail(activity);
                                activity.preferencesHelper.setPreference("jsonDadosUsuario", "");
                            } else {
                                String[] params = new String[2];
                                // This path keeps the progress dialog open while the chained
                                // request runs, since it is not cancelled here.
                                params[0] = "http://apipda.cab-service.example/WsService/ws.asmx/CarregaVariaveis";
                                String userId = element.getElementsByTagName("Id").item(0).getChildNodes().item(0).getNodeValue();
                                params[1] = userId;
                                // The Id from the reply is saved as prefUserId and also passed as
                                // the request's second parameter.
                                activity.preferencesHelper.setPreference("prefUserId", userId);
                                new RegistrarRequestTask(activity, 0).execute(params);
                            }
                        } else {
                            activity.progressDialog.cancel();
                            // A Status other than "1" shows the server's own Msg text rather than
                            // the generic failure message.
                            Toast.makeText(self, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        activity.progressDialog.cancel();
                        Toast.makeText(self, activity.getResources().getString(R.string.nao_foi_possivel_concluir_cadastro), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ignored) {
                    activity.progressDialog.cancel();
                    Toast.makeText(self, activity.getResources().getString(R.string.nao_foi_possivel_concluir_cadastro), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
}
