/*
 * Handles an inbox-list result for one person. It empties the activity's two inbox lists and hands
 * the received list to the UI thread as DelayedTask mode 2. It then requests the inbox again and
 * routes that second answer through CaixaEntradaCallbackAdapter.
 */
package br.com.midemex;

import br.com.midemex.service.WsAppMensagemService;

import java.util.List;

public final class CaixaEntradaCallback implements WsAppMensagemService.CallbackListaCaixaEntrada {
   public final MideMex activity;
   public final String cdPessoa;

   public CaixaEntradaCallback(MideMex activity, String cdPessoa) {
      this.activity = activity;
      this.cdPessoa = cdPessoa;
   }

   @Override
   public final void callback(List list) {
      MideMex activity = this.activity;
      // Both lists are cleared here, before the UI task is posted, so that task always starts from
      // empty lists.
      activity.inboxItems.clear();
      activity.inboxItemsAux.clear();
      activity.runOnUiThread(new DelayedTask(2, this, list));
      // userId and cdPessoa must be numeric strings, or Integer.parseInt throws
      // NumberFormatException.
      activity.mensagemService.listaCaixaEntrada(Integer.parseInt(activity.userId), Integer.parseInt(this.cdPessoa), new CaixaEntradaCallbackAdapter(this));
   }
}
