/*
 * Receives the inbox message list from the service and hands it to a DelayedTask on the UI thread.
 * requireActivity() throws if the fragment is no longer attached when the callback arrives.
 */
package app.calls;

import br.com.midemex.service.WsAppMensagemService;
import br.com.midemex.DelayedTask;

import java.util.List;

public final class MessageListCallback implements WsAppMensagemService.CallbackListaCaixaEntrada {
	public final InboxFragment fragment;

	public MessageListCallback(final InboxFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void callback(final List list) {
		this.fragment.requireActivity().runOnUiThread(new DelayedTask(25, this, list));
	}
}
