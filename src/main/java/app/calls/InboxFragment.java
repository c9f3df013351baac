package app.calls;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MultiTypeAdapter;
import app.ui2.MessageDialog2;


import br.com.midemex.CaixaEntradaMensagemActivity;
import br.com.midemex.DispatchingWrapper;
import br.com.midemex.R;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.CaixaEntradaAppMensagemItem;
import br.com.midemex.service.WsAppMensagemService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * Inbox list for one tipo. Messages are fetched for the branch and person code worked out in
 * onViewCreated.
 */
public class InboxFragment extends Fragment {
	public MultiTypeAdapter adapter;
	public RecyclerView recyclerView;
	public SharedPreferencesHelper preferenceHelper;
	public SharedPreferencesHelper dbHelper;
	public ProgressBar progressBar;
	public String tipo = "midemex";
	public String idMensagem = "";
	public com.facebook.internal.ScreenBroadcastReceiver receiver;
	public MessageDialog2 dialog;
	public final WsAppMensagemService wsService = new WsAppMensagemService();
	public String cdFilial = "0", filialAtual = "0", cdPessoa = "0";

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// reads the "tipo" argument (e.g. "midemex" or "estabelecimento")
		Bundle args = getArguments();
		if (args != null) {
			// When arguments exist, "tipo" must be among them. A null here makes tipo.equals below
			// throw.
			tipo = args.getString("tipo");
			idMensagem = args.getString("idMensagem","");
		}

		return inflater.inflate(R.layout.inbox_fragment, container, false);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onViewCreated.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		// Listens for the NOVO_PUSH local broadcast while the view exists.
		receiver = new com.facebook.internal.ScreenBroadcastReceiver(7, this);

		if (getContext() != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("br.com.midemex.NOVO_PUSH");
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
		}

		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);

		preferenceHelper = new SharedPreferencesHelper(PreferenceManager.getDefaultSharedPreferences(getContext()));

		DbSharedPreference sharedDatabaseHelper = DbSharedPreference.getHelper(getContext());

		dbHelper = new SharedPreferencesHelper(sharedDatabaseHelper.getWritableDatabase());

		filialAtual = preferenceHelper.getCdFilialAtual();
		String cdPessoaMotorista = dbHelper.getPreference(filialAtual, "cdPessoaMotorista", "0");
		String cdPessoa1 = dbHelper.getPreference(filialAtual, "prefCdPessoa", "0");

		// Prefer the person code; fall back to the driver code.
		cdPessoa = !cdPessoa1.equals("0") ? cdPessoa1 : cdPessoaMotorista;

		// Only "estabelecimento" uses the current branch. Any other tipo uses the fixed code 113.
		if (tipo.equals("estabelecimento")) {
			cdFilial = filialAtual;
		} else
			cdFilial = "113";

		adapter = new MultiTypeAdapter(new DispatchingWrapper(17, this));
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(adapter);

		progressBar.setVisibility(View.VISIBLE);
		// Both codes must parse as integers. A non-numeric stored value throws here.
		wsService.listaCaixaEntrada(Integer.parseInt(cdFilial), Integer.parseInt(cdPessoa), new MessageListCallback(this));
	}

	/**
	 * Shows one message at a time. An open dialog is closed before the new one is built. The
	 * listener runs when the new dialog closes.
	 */
	public final void showMessageDialog(final CaixaEntradaAppMensagemItem message, final DialogInterface.OnDismissListener listener) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		Context ctx = getContext();
		int cdPessoaInt = Integer.parseInt(cdPessoa);
		final MessageDialog2 messageDialog = new MessageDialog2(ctx, R.style.dialog_fullscreen);
		messageDialog.userId = 0;
		messageDialog.setContentView(R.layout.dialog_read_message);
		messageDialog.message = message;
		messageDialog.userId = cdPessoaInt;

		dialog = messageDialog;
		dialog.setOnDismissListener(listener);
		dialog.show();
	} // end showMessageDialog

	/**
	 * Opens the message whose code equals idMensagem. Only the first match opens, and an empty
	 * idMensagem does nothing. idMensagem must be numeric.
	 */
	public final void openRequestedMessage() {
		final ArrayList items = adapter.items;
		if (!idMensagem.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				CaixaEntradaAppMensagemItem message = (CaixaEntradaAppMensagemItem) items.get(i);
				if (message.getCdAppMensagem() == Integer.parseInt(idMensagem)) {
					showMessageDialog(message, new InboxDismissListener(this, i, message));
					break;
				}
			}
		}

	} // end openRequestedMessage

	/**
	 * Reads the badge count from the tab for this tipo: estabelecimento is tab 0, anything else
	 * tab 1. It is 0 outside CaixaEntradaMensagemActivity or when the tab is missing.
	 */
	public final Integer getUnreadCount() {
		int p = 0;
		if (getActivity() instanceof CaixaEntradaMensagemActivity) {
			final int tabIndex = !tipo.equals("estabelecimento") ? 1 : 0; // 0 = estabelecimento, 1 = midemex
			CaixaEntradaMensagemActivity activity = (CaixaEntradaMensagemActivity) getActivity();
			p = activity.tabLayout.getTabAt(tabIndex) != null ? activity.tabLayout.getTabAt(tabIndex).getOrCreateBadge().getNumber() : 0;
		}
		return p;
	} // end getUnreadCount
}
