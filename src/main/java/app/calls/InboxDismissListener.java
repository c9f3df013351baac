/*
 * Marks an inbox message as read once its dialog closes. It rebuilds the item with the read flag
 * set, swaps it into the adapter at the stored position and refreshes the tab badge. The position
 * must still index the same item when the dialog is dismissed, because set() replaces whatever
 * sits there.
 */
package app.calls;

import android.content.DialogInterface;

import app.adapter.MultiTypeAdapter;

import br.com.midemex.CaixaEntradaMensagemActivity;
import br.com.midemex.model.CaixaEntradaAppMensagemItem;

public final class InboxDismissListener implements DialogInterface.OnDismissListener {
	public final InboxFragment fragment;
	public final int position;
	public final CaixaEntradaAppMensagemItem message;

	public InboxDismissListener(
			final InboxFragment fragment,
			final int position,
			final CaixaEntradaAppMensagemItem message
	) {
		this.fragment = fragment;
		this.position = position;
		this.message = message;
	}

	@Override
	public final void onDismiss(final DialogInterface dialogInterface) {
		final InboxFragment fragment = this.fragment;
		final MultiTypeAdapter adapter = fragment.adapter;
		final int n = this.position;
		// The item is rebuilt from six copied fields rather than changed in place, and only the
		// read flag is forced to true.
		CaixaEntradaAppMensagemItem.CaixaEntradaAppMensagemItemBuilder CaixaEntradaAppMensagemItemBuilder = new CaixaEntradaAppMensagemItem.CaixaEntradaAppMensagemItemBuilder();
		CaixaEntradaAppMensagemItemBuilder = CaixaEntradaAppMensagemItemBuilder.setDsMensagem(this.message.getDsMensagem());
		CaixaEntradaAppMensagemItemBuilder = CaixaEntradaAppMensagemItemBuilder.setCdAppMensagem(this.message.getCdAppMensagem());
		CaixaEntradaAppMensagemItemBuilder = CaixaEntradaAppMensagemItemBuilder.setDtOperacao(this.message.getDtOperacao());
		CaixaEntradaAppMensagemItemBuilder = CaixaEntradaAppMensagemItemBuilder.setStLido(true);
		CaixaEntradaAppMensagemItemBuilder = CaixaEntradaAppMensagemItemBuilder.setDsTitulo(this.message.getDsTitulo());
		CaixaEntradaAppMensagemItemBuilder = CaixaEntradaAppMensagemItemBuilder.setDsResumo(this.message.getDsResumo());
		final CaixaEntradaAppMensagemItem build = CaixaEntradaAppMensagemItemBuilder.build();
		adapter.items.set(n, build);
		// Only the one changed row is redrawn, so the rest of the list keeps its state.
		adapter.notifyItemRangeChanged(n, 1, null);
		// The badge is set to one less than getUnreadCount(), and only when the host is the inbox
		// activity, which is told the fragment's tipo.
		final int n2 = fragment.getUnreadCount() - 1;
		if (fragment.getActivity() instanceof CaixaEntradaMensagemActivity)
			((CaixaEntradaMensagemActivity) fragment.getActivity()).setTabBadge(n2, fragment.tipo);
	}
}
