/*
 * Marks an inbox message as read when its dialog is dismissed, reaching the InboxFragment through
 * the wrapper's target. That target must be an InboxFragment or the casts fail. The listener
 * replaces the item at the stored position with a read copy, redraws that row and updates the tab
 * badge.
 */
package app.calls;

import android.content.DialogInterface;

import app.adapter.MultiTypeAdapter;

import br.com.midemex.CaixaEntradaMensagemActivity;
import br.com.midemex.DispatchingWrapper;
import br.com.midemex.model.CaixaEntradaAppMensagemItem;

public final class MessageReadListener implements DialogInterface.OnDismissListener {
	public final DispatchingWrapper wrapper;
	public final int position;
	public final CaixaEntradaAppMensagemItem message;

	public MessageReadListener(
			final DispatchingWrapper wrapper,
			final int position,
			final CaixaEntradaAppMensagemItem message
	) {
		this.wrapper = wrapper;
		this.position = position;
		this.message = message;
	}

	@Override
	public final void onDismiss(final DialogInterface dialogInterface) {
		final MultiTypeAdapter adapter = ((InboxFragment) this.wrapper.target).adapter;
		// Six fields are copied into a new item with the read flag forced to true, and the stored
		// message object is not modified here.
		CaixaEntradaAppMensagemItem.CaixaEntradaAppMensagemItemBuilder CaixaEntradaAppMensagemItemBuilder = new CaixaEntradaAppMensagemItem.CaixaEntradaAppMensagemItemBuilder();
		final CaixaEntradaAppMensagemItem append = this.message;
		CaixaEntradaAppMensagemItemBuilder = CaixaEntradaAppMensagemItemBuilder.setDsMensagem(append.getDsMensagem());
		CaixaEntradaAppMensagemItemBuilder = CaixaEntradaAppMensagemItemBuilder.setCdAppMensagem(append.getCdAppMensagem());
		CaixaEntradaAppMensagemItemBuilder = CaixaEntradaAppMensagemItemBuilder.setDtOperacao(append.getDtOperacao());
		CaixaEntradaAppMensagemItemBuilder = CaixaEntradaAppMensagemItemBuilder.setStLido(true);
		CaixaEntradaAppMensagemItemBuilder = CaixaEntradaAppMensagemItemBuilder.setDsTitulo(append.getDsTitulo());
		CaixaEntradaAppMensagemItemBuilder = CaixaEntradaAppMensagemItemBuilder.setDsResumo(append.getDsResumo());
		final CaixaEntradaAppMensagemItem lastPosition = CaixaEntradaAppMensagemItemBuilder.build();
		adapter.items.set(this.position, lastPosition);
		// Notifying a single item redraws only that row.
		adapter.notifyItemRangeChanged(this.position, 1, null);
		final InboxFragment fragment = (InboxFragment) this.wrapper.target;
		// The badge count is one less than getUnreadCount(), and the badge is set only when the
		// host is the inbox activity.
		final int nextPosition = fragment.getUnreadCount() - 1;
		if (fragment.getActivity() instanceof CaixaEntradaMensagemActivity)
			((CaixaEntradaMensagemActivity) fragment.getActivity()).setTabBadge(nextPosition, fragment.tipo);
	}
}
