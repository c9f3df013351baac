/*
 * Runs on the login screen to act on the text left in the activity's pendingMessage, as chosen by
 * the mode fixed at construction. Mode 0 reads a Status/Msg/Id XML reply: success saves the id and
 * starts the variables load, otherwise it shows the message or moves on to registration. The other
 * mode stores the loaded data, marks the user as logged in and opens the dashboard. In both modes
 * an empty reply, or any exception such as a missing tag, cancels the progress dialog and shows
 * the no-connection message.
 */
package br.com.midemex;

import android.widget.Toast;

import br.com.midemex.util.XmlUtils;

import org.w3c.dom.Element;

// Mode 0 handles the login response, any other mode stores the loaded user data.
public final class LoginResultHandler implements Runnable {
  public final int mode;
  public final LoginActivity activity;

  public LoginResultHandler(LoginActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        {
          LoginActivity activity = this.activity;
          LoginActivity context = activity.self;
          try {
            String response = activity.pendingMessage;
            // An empty string means no reply was read, and it goes to the no-connection branch
            // below.
            if (!response.equals("")) {
              Element document = XmlUtils.parseXml(response);
              String value = document.getElementsByTagName("Status").item(0).getChildNodes().item(0).getNodeValue();
              String msg = document.getElementsByTagName("Msg").item(0).getChildNodes().item(0).getNodeValue();
              // Status "1" is success. The Id text becomes prefUserId and is sent with the
              // variables URL to LoginTask2 in mode 0, which posts it as cdPessoa.
              if (value.equals("1")) {
                value = document.getElementsByTagName("Id").item(0).getChildNodes().item(0).getNodeValue();
                if (document.getElementsByTagName("Aux").item(0).getChildNodes().item(0) != null)
                {
                  document.getElementsByTagName("Aux").item(0).getChildNodes().item(0).getNodeValue();
                }
                activity.preferencesHelper.setPreference("prefUserId", value);
                (new LoginTask2(activity, 0)).execute(new String[] {
                    "http://api.example/WsApp/ws.asmx/CarregaVariaveis", value
                });
              } else
              if (activity.userId.equals("1"))
              {
                // userId holds params[3] of the login post, sent as cdTipoLoginOrigem. With origin
                // type "1", a refusal just shows the server's Msg. Other origins go to
                // registration with the name, email and provider id kept from that post.
                activity.progressDialog.cancel();
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
              } else
              {
                activity.goToRegistration(activity.userName, activity.userEmail, activity.userId, activity.origin);
              }
            } else
            {
              activity.progressDialog.cancel();
              Toast.makeText(context, activity.getResources().getString(R.string.msg_sem_conexao), Toast.LENGTH_LONG).show();
            }
          }
          catch (Exception exception)
          {
            // Reading item(0) of a missing tag throws, so a malformed reply lands here and is
            // reported as a lost connection.
            activity.progressDialog.cancel();
            Toast.makeText(context, activity.getResources().getString(R.string.msg_sem_conexao), Toast.LENGTH_LONG).show();
          }
          return;
        }
      default:
        {
          LoginActivity activity = this.activity;
          LoginActivity context = activity.self;
          try {
            String response = activity.pendingMessage;
            if (!response.equals("")) {
              // Keeps the whole reply as prefDadosLogin, sets prefUsuarioLogado to "true" and
              // clears recursoCandidaturas before the dashboard opens.
              activity.preferencesHelper.setPreference("prefDadosLogin", response);
              activity.preferencesHelper.setPreference("prefUsuarioLogado", "true");
              activity.preferencesHelper.setPreference("recursoCandidaturas", "");
              activity.progressDialog.cancel();
              activity.goToDashboard();
            } else
            {
              activity.progressDialog.cancel();
              Toast.makeText(context, activity.getResources().getString(R.string.msg_sem_conexao), Toast.LENGTH_LONG).show();
            }
          }
          catch (Exception exception)
          {
            activity.progressDialog.cancel();
            Toast.makeText(context, activity.getResources().getString(R.string.msg_sem_conexao), Toast.LENGTH_LONG).show();
          }
          return;
        }
    }
  }
}
