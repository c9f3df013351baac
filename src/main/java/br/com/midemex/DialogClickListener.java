/*
 * Serves several dialogs with one click handler: caseId picks how target and payload are cast and
 * which action runs. Case 0 broadcasts a local request to show a call, case 1 starts a sync list
 * request, case 2 sends a chosen quick message, case 3 sends a chosen status and any other case
 * navigates to a chosen address. In cases 2, 3 and the default, which is the index of the tapped
 * item and indexes the payload list or array.
 */
package br.com.midemex;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.midemex.model.ChamadoEndereco;

import app.callbacks.CallbackAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import br.com.midemex.util.SincronizarRadio;

import app.ui2.ChatDialog;
import app.ui2.RideDetailFragment;

/** Dialog click handler; caseId selects which action runs on the target. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
	public final int caseId;
	public final Object target;
	/**
	 * Its type depends on caseId: a String for cases 0 and 1, a list or CharSequence array for the
	 * others.
	 */
	public final Serializable payload;

	public DialogClickListener(Object target, Serializable payload, int caseId) {
		this.caseId = caseId;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (caseId) {
		case 0:
			int targetIndex = MideMex.defaultMode;
			MideMex mideMex = (MideMex) target;
			Intent intentMostraChamado = new Intent("br.com.midemex.MOSTRA_CHAMADO");
			intentMostraChamado.putExtra("cdChamado", (String) payload);
			intentMostraChamado.putExtra("origem", "listaAgenda");
			// LocalBroadcastManager delivers the intent only to receivers in this app's process.
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mideMex.activity).sendBroadcast(intentMostraChamado);
			break;
		case 1:
			MainUiTask mainUiTask = (MainUiTask) target;
			dialog.dismiss();
			MideMex mainActivity = mainUiTask.activity;
			// The stored cdSinc defaults to "1", giving false below; a stored "3" gives true. A
			// non-numeric value throws NumberFormatException.
			int itemIndex = Integer.parseInt(mainActivity.preferencesHelper2.getPreference(mainActivity.userId, "cdSinc", "1"));
			SharedPreferences preferences = mainActivity.preferences;
			MideMex thisActivity = mainActivity.self;
			SincronizarRadio syncRequest = new SincronizarRadio(thisActivity, preferences);
			CallbackAdapter callbackAdapter = new CallbackAdapter(12, mainUiTask);
			syncRequest.getListaSincronizacao(itemIndex > 1, "", "", (String) payload, callbackAdapter);
			break;
		case 2:
			ChatDialog chatDialog = (ChatDialog) target;
			ArrayList<String> items = (ArrayList<String>) payload;
			String selectedItem = items.get(which);
			chatDialog.messageInput.setText(selectedItem);
			int selectionLength = chatDialog.messageInput.length();
			// Moves the cursor to the end of the inserted text before the message is sent.
			chatDialog.messageInput.setSelection(selectionLength);
			chatDialog.sendMessage();
			break;
		case 3:
			RideDetailFragment rideDetailFragment = (RideDetailFragment) target;
			CharSequence newStatus = ((CharSequence[]) payload)[which];
			// Only the text before the first space is sent, e.g. "5 Em rota" sends "5".
			String[] splitStatus = newStatus.toString().split(" ");
			rideDetailFragment.sendCorridaStatus(splitStatus[0]);
			break;
		default:
			RideDetailFragment rideDetailFragment1 = (RideDetailFragment) target;
			ArrayList<ChamadoEndereco> enderecos = (ArrayList<ChamadoEndereco>) payload;
			ChamadoEndereco chamadoEndereco = enderecos.get(which);
			// Reached for every caseId other than 0 to 3.
			rideDetailFragment1.navigateTo(chamadoEndereco, "escolher");
		}
	}
}
