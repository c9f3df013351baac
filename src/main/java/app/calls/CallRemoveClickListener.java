/*
 * Handles the tap that removes an open call. It may first report the client position. It then
 * sends the branch server a status message for the call, drops the call's entry from the
 * fragment's four parallel lists, rebuilds the list adapter, deletes the stored row and reloads.
 * The index given at construction must point at the same entry in callIds, descriptions, userIds
 * and branches. The dialog is dismissed at the end whether or not the removal succeeded.
 */
package app.calls;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import br.com.midemex.R;

import java.util.ArrayList;

public final class CallRemoveClickListener implements View.OnClickListener {
	public final OpenCallsFragment fragment;
	public final String posicaoCliente;
	public final String cdFilial;
	public final String cdChamado;
	public final int index;

	public CallRemoveClickListener(final OpenCallsFragment fragment, final String posicaoCliente, final String cdFilial, final String cdChamado, final int index) {
		this.fragment = fragment;
		this.posicaoCliente = posicaoCliente;
		this.cdFilial = cdFilial;
		this.cdChamado = cdChamado;
		this.index = index;
	}

	@Override
	public final void onClick(final View view) {
		final OpenCallsFragment openCallsFragment = fragment;
		openCallsFragment.updateStatus("");
		try {
			final String posicao = posicaoCliente;
			// The position is sent only when it is longer than five characters, so an empty or
			// short value skips the report. Any failure here is ignored so the removal still goes
			// ahead.
			if (posicao.length() > 5) {
				openCallsFragment.serviceCall.enviaPosicaoClienteTD(cdFilial, posicao, "279");
			}
		} catch (Exception ex) {
		}
		String status = "";

		String filial = cdFilial;

		String chamado = cdChamado;
		if (openCallsFragment.context != null) {
			// A call of type PROG gets status 156 and any other type gets 32. The code goes into
			// the st element of the message.
			if (openCallsFragment.callType.equals("PROG")) {
				status = "156";
			} else
				status = "32";
			String msg = "<msg>" +

					"<ref>@ref@</ref>" +
					"<st>" +
					status +
					"</st>" +

					"<cp>@cp@</cp>" +

					"<dt>@dt@</dt>" +

					"<ce>1</ce>" +

					"<c>" +
					chamado +
					"</c>" +
					"</msg>";
			// The lists are trimmed only after sendMessageServerFilial returns. If it throws,
			// nothing below runs and the user sees the error toast instead.
			try {
				openCallsFragment.serviceCall.sendMessageServerFilial(filial, msg);
				openCallsFragment.callIds.remove(this.index);
				ArrayList list = openCallsFragment.descriptions;
				list.remove(this.index);
				openCallsFragment.userIds.remove(this.index);
				openCallsFragment.branches.remove(this.index);

				// onClick runs on the UI thread, so runOnUiThread executes this at once. The old
				// adapter is told its backing list just shrank before it is replaced.
				if (openCallsFragment.getActivity() != null && openCallsFragment.adapter != null)
					openCallsFragment.requireActivity().runOnUiThread(new UiUpdateRunnable(openCallsFragment, 4));

				// A new adapter over the same descriptions list is built only for font sizes 0 to
				// 3. Any other value keeps the existing adapter.
				if (openCallsFragment.fontSize.equals("0"))
					openCallsFragment.adapter = new ArrayAdapter<>(openCallsFragment.context, R.layout.chamado_aberto_row, R.id.textView, list);
				if (openCallsFragment.fontSize.equals("1"))
					openCallsFragment.adapter = new ArrayAdapter<>(openCallsFragment.context, R.layout.chamado_aberto_row2, R.id.textView2, list);
				if (openCallsFragment.fontSize.equals("2"))
					openCallsFragment.adapter = new ArrayAdapter<>(openCallsFragment.context, R.layout.chamado_aberto_row3, R.id.textView3, list);

				if (openCallsFragment.fontSize.equals("3"))
					openCallsFragment.adapter = new ArrayAdapter<>(openCallsFragment.context, R.layout.chamado_aberto_row4, R.id.textView4, list);

				// Action 5 attaches the newly built adapter to the list view and shows a toast.
				if (openCallsFragment.getActivity() != null)
					openCallsFragment.requireActivity().runOnUiThread(new UiUpdateRunnable(openCallsFragment, 5));

				// The row is deleted only if it matches both the call id and the branch, after
				// which loadCalls(true) refreshes from the database.
				openCallsFragment.database.delete("TbChamadoEmAberto", "cdChamado=? and cdFilial=" + filial, new String[]{chamado});
				openCallsFragment.loadCalls(true);
			} catch (Exception ex2) {
				Log.e("ChamadoEmAberto", "461: " + ex2.getMessage());
				Context context = openCallsFragment.context;
				Toast.makeText(context, context.getResources().getString(R.string.error_removing_call), Toast.LENGTH_LONG).show();
			}
		}
		openCallsFragment.dialog.dismiss();
	}
}
