/*
 * Handles clicks in the chat dialog by action code. Code 0 hides the reply bar, code 1 closes the
 * dialog, and code 2 shrinks the scroll button in a short animation while sending the message
 * right away. Any other code offers canned replies read from the branch's "prefMsgResposta"
 * preference. Entries there are separated by "#", and each entry's fields are separated by "|":
 * start text, end text, then a type code. Entries whose type is "24", or whose start text is
 * empty, are left out, so "Ok|a|1#Wait|b|24" offers only "Ok".
 */
package app.ui2;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

import br.com.midemex.DialogClickListener;

public final class MessageActionClickListener implements View.OnClickListener {

    public final int action;
    public final ChatDialog fragment;

    public MessageActionClickListener(ChatDialog fragment, int action) {
        this.action = action;
        this.fragment = fragment;

    }

      @Override
      public final void onClick(View v) {
          switch(action) {
              case 0:
                  this.fragment.hideReplyBar();
                break;
              case 1:
                  this.fragment.dismiss();
                  break;
              case 2:
                  // The 70 ms scale to 85% runs in parallel with sendMessage, which is called
                  // without waiting for the end action.
                  this.fragment.scrollDownButton.animate().scaleX(0.85F).scaleY(0.85F).setDuration(70L).withEndAction(new ViewActionRunnable(this.fragment, 1)).start();
                  this.fragment.sendMessage();
                  break;
              default:
                String respostasConfiguradas = this.fragment.preferencesHelper.getPreference(this.fragment.cdFilial, "prefMsgResposta", "");
                if (!respostasConfiguradas.isEmpty()) {
                    // split takes a regex, so "#" and "|" are escaped. A missing field reads as an
                    // empty string rather than throwing.
                    String[] arrlistMsg1 = respostasConfiguradas.split("\\#");
                    ArrayList arrlistMsg = new ArrayList();

                    for(String msg1 : arrlistMsg1) {
                        String[] arrlistMsg2 = msg1.split("\\|");
                        String dsInicio = arrlistMsg2.length > 0 ? arrlistMsg2[0] : "";
                        String dsFim = arrlistMsg2.length > 1 ? arrlistMsg2[1] : "";
                        String cdAppMensagemTipoChamado = arrlistMsg2.length > 2 ? arrlistMsg2[2] : "";
                        if (!cdAppMensagemTipoChamado.equals("24") && !dsInicio.isEmpty()) {
                            arrlistMsg.add(dsInicio);
                        }
                    }

                    // When no preference is set, or every entry is filtered out, no dialog
                    // appears.
                    if (!arrlistMsg.isEmpty()) {
                        final String[] items = (String[]) arrlistMsg.toArray(new String[0]);
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.fragment.requireContext());
                        builder.setTitle("Selecione uma mensagem");
                        // The listener gets the same list as the items, so a picked position maps
                        // back to its text.
                        builder.setItems(items, new DialogClickListener(this.fragment, arrlistMsg, 2));
                        builder.show();
                    }
                }
              }
          }
      }
