/*
 * Relays the second inbox answer to the wrapped callback's activity, posting it to the UI thread
 * as DelayedTask mode 3 so it is told apart from the first answer's mode 2.
 */
package br.com.midemex;

import br.com.midemex.service.WsAppMensagemService;

import java.util.List;

public final class CaixaEntradaCallbackAdapter implements WsAppMensagemService.CallbackListaCaixaEntrada {
   public final CaixaEntradaCallback activityRef;

   public CaixaEntradaCallbackAdapter(CaixaEntradaCallback activityRef) {
      this.activityRef = activityRef;
   }

   @Override
   public final void callback(List list) {
      this.activityRef.activity.runOnUiThread(new DelayedTask(3, this, list));
   }
}
