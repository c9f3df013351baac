/*
 * Serves as the item-click handler for many lists; kind chooses both the branch and the type that
 * target is cast to. Several lists carry a header row at position 0, so those branches ignore
 * position 0 and read their data at position minus one; the others index by position directly.
 * Branches either broadcast MOSTRA_CHAMADO through LocalBroadcastManager, open the Mensagem
 * screen, or build a dialog whose button listeners carry the target and position forward. The
 * final branch passes a spinner selection back to the SpinnerDropdown's own item listener.
 */
package br.com.midemex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import br.com.midemex.dialog.Mensagem;
import br.com.midemex.util.XmlUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.calls.CallRemoveClickListener;
import app.calls.CallsDialogClickListener;
import app.calls.ChoiceDialogListener;
import app.calls.OpenCallsFragment;
import app.calls.QueueFragment;

import app.device.SimpleDialogFactory;

import dropdown.SpinnerDropdown;

import popup.PopupList;
import popup.SpinnerDialogPopup;

import app.ui2.ChamadoListDialog;
import app.ui2.InvoiceDialog;
import app.ui2.MessageDialog;
import app.ui2.RemoveItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class MultiItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Fixes the runtime type of target; any value outside 0 to 9 reaches the SpinnerDropdown
     * branch.
     */
    public final int kind;
    public final Object target;

    public MultiItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Object itemAtPosition;
        String dateTime;
        String chamado;
        View clickedView;
        switch (this.kind) {
            case 0:
                // Row n maps to chamadoKeys entry n - 1, and each entry must contain a '|' so that
                // index 1 exists. For example, position 3 reads entry 2, and an entry "A|B" gives
                // the code "A".
                if (position > 0) {
                    HistoricoChamado owner = (HistoricoChamado) this.target;
                    int pos = position - 1;
                    chamado = owner.chamadoKeys.get(pos).split("\\|")[0];
                    dateTime = owner.chamadoKeys.get(pos).split("\\|")[1];
                    Intent intent = new Intent("br.com.midemex.MOSTRA_CHAMADO");
                    intent.putExtra("cdChamado", chamado);
                    // The broadcast stays inside the app process and carries only the code.
                    LocalBroadcastManager.getInstance(owner.getApplicationContext()).sendBroadcast(intent);
                    return;
                } else {
                    return;
                }
            case 1:
                HistoricoMensagem historico = (HistoricoMensagem) this.target;
                if (position > 0) {
                    // messages and dates are parallel lists read at the same shifted index, so
                    // they must stay the same length.
                    String mensagem = historico.messages.get(position - 1);
                    String dataHora = historico.dates.get(position - 1);
                    Intent intent = new Intent(historico.activity, Mensagem.class);
                    intent.putExtra("dtMsg", dataHora);
                    intent.putExtra("dsMsg", mensagem);
                    historico.startActivity(intent);
                    return;
                }
                return;
            case 2:
                InvoiceDialog invoiceDialog = (InvoiceDialog) this.target;
                // Positions beyond productItems are ignored. toString is called on all eight
                // values, so every key must be present in the map or the click throws. Only the
                // code, description, quantity and unit price appear in the message.
                if (invoiceDialog.productItems.size() > position) {
                    HashMap<String, String> vendorItem = invoiceDialog.productItems.get(position);
                    String codigo = vendorItem.get("cdProduto").toString();
                    String descricao = vendorItem.get("dsProduto").toString();
                    String qtde = vendorItem.get("nrQtde").toString();
                    String precoUnitario = vendorItem.get("vlProduto").toString();
                    String distanciaToBase = vendorItem.get("dsExtra1").toString();
                    String tipoProduto = vendorItem.get("dsExtra2").toString();
                    String imagem = vendorItem.get("dsExtra3").toString();
                    String cdProdSimilar = vendorItem.get("dsExtra4").toString();
                    String mensagem2 = "<big>CONFIRMA A EXCLUSÃO DO PRODUTO DESCRITO ABAIXO?<br><b>Cód.:</b> " + codigo;
                    String mensagem3 = (mensagem2 + "<br><b>Produto:</b> " + descricao) + "<br><b>Qtde:</b> " + qtde;
                    String mensagem = (mensagem3 + "<br><b>Valor:</b> " + precoUnitario) + "</big>";
                    AlertDialog.Builder qDialog = new AlertDialog.Builder(invoiceDialog.activity);
                    qDialog.setMessage(XmlUtils.fromHtml(mensagem));
                    // Removal happens only through RemoveItemClickListener with the clicked
                    // position; the negative button gets DialogButtonListener(22).
                    qDialog.setPositiveButton(Html.fromHtml("<big><B>SIM</B></big>"), new RemoveItemClickListener(invoiceDialog, position));
                    qDialog.setNegativeButton(Html.fromHtml("<big><B>NÃO</B></big>"), new DialogButtonListener(22));
                    qDialog.setTitle("Atenção!");
                    qDialog.create().show();
                    return;
                }
                return;
            case 3:
                MessageDialog messageDialog = (MessageDialog) this.target;
                // Position 0 is a header here too; state is read as the list of message texts at
                // position - 1.
                int index = position - 1;
                if (index < 0) {
                    return;
                }
                String mess2 = (String) ((ArrayList) messageDialog.state).get(index);
                String sender = (String) ((ArrayList) messageDialog.context).get(index);
                String prefFontSize = ((SharedPreferences) messageDialog.preferences).getString("prefFontSizeKey", "");
                // Font size defaults to 21 and changes for the stored values "0" (18), "2" (26)
                // and "3" (29); "1", an empty string or any other value keeps 21.
                int fontSize = 21;
                if (prefFontSize.equals("0")) {
                    fontSize = 18;
                }
                if (prefFontSize.equals("2")) {
                    fontSize = 26;
                }
                if (prefFontSize.equals("3")) {
                    fontSize = 29;
                }
                ((TextView) new AlertDialog.Builder(messageDialog.getContext()).setMessage(XmlUtils.fromHtml(mess2)).show().findViewById(android.R.id.message)).setTextSize(fontSize);
                return;
            case 4:
                ChamadoListDialog chamadoListDialog = (ChamadoListDialog) this.target;
                // No header in this list: chamadoCodes is indexed by position directly, and the
                // origem extra tells the receiver the request came from this list.
                String cdChamado = (String) chamadoListDialog.chamadoCodes.get(position);
                Intent mostraChamado = new Intent("br.com.midemex.MOSTRA_CHAMADO");
                mostraChamado.putExtra("cdChamado", cdChamado);
                mostraChamado.putExtra("origem", "listaAgenda");
                LocalBroadcastManager.getInstance(chamadoListDialog.getContext()).sendBroadcast(mostraChamado);
                return;
            case 5:
                OpenCallsFragment openCallsFragment = (OpenCallsFragment) this.target;
                // The status is updated before the confirmation dialog opens, whatever the user
                // answers later.
                openCallsFragment.updateStatus("Parar");
                String descricao = openCallsFragment.descriptions.get(position);
                String cdChamadoSelected = openCallsFragment.callIds.get(position);
                String cdPAUsuarioSelected = openCallsFragment.userIds.get(position);
                String nrPATelefoneSelected = openCallsFragment.branches.get(position);
                String cdPais = openCallsFragment.preferencesHelper.getPreference(openCallsFragment.branchCode, "prefCdPais", "");
                String message1 = String.format(openCallsFragment.context.getString(R.string.string_dialog_pedido), descricao);
                String message2 = String.format(openCallsFragment.context.getResources().getString(R.string.string_dialog_programado), descricao);
                // Country code 351 replaces both localized texts with a fixed Portuguese prompt.
                // Otherwise a callType of PROG picks the scheduled text, and any other type picks
                // the request text.
                if (cdPais.equals("351")) {
                    message1 = "Confirma a candidatura para:\n" + descricao;
                    message2 = "Confirma a candidatura para:\n" + descricao;
                }
                String mensagem4 = !openCallsFragment.callType.equals("PROG") ? message1 : message2;
                CallsDialogClickListener callYesListener = new CallsDialogClickListener(openCallsFragment, 0);
                CallRemoveClickListener callNoListener = new CallRemoveClickListener(openCallsFragment, cdPAUsuarioSelected, nrPATelefoneSelected, cdChamadoSelected, position);
                Dialog dialog = openCallsFragment.dialog;
                // A dialog still showing is dismissed before the field is overwritten, so only one
                // confirmation is on screen. The new dialog gets the removal listener with the
                // selected ids and position, and the accept listener.
                if (dialog != null && dialog.isShowing()) {
                    openCallsFragment.dialog.dismiss();
                }
                openCallsFragment.dialog = SimpleDialogFactory.createTextDialog(openCallsFragment.context, mensagem4, callNoListener, callYesListener);
                openCallsFragment.dialog.setTitle(openCallsFragment.context.getString(R.string.OpenCallsFragment_DialogTitle_AceitarCorrida));
                openCallsFragment.dialog.show();
                return;
            case 6:
                QueueFragment queueFragment = (QueueFragment) this.target;
                queueFragment.queueCursor.moveToPosition(position);
                ArrayList keys = new ArrayList();
                ArrayList<String> titles = new ArrayList<>();
                // The detail entry is always first. Queue and scheduled entries are added only
                // when cdPA has a count above zero in qrvCounts or progCounts. For example, a
                // count of 2 in qrvCounts and none in progCounts gives two entries, so the choice
                // dialog opens.
                keys.add("det");
                titles.add("Ver PA Detalhado");
                String cdPA = "";
                int columnIndex = queueFragment.queueCursor.getColumnIndex("cdPA");
                // If the cursor lacks a cdPA column, cdPA stays empty and only the detail entry
                // remains.
                if (columnIndex > -1) {
                    cdPA = queueFragment.queueCursor.getString(columnIndex);
                    if (queueFragment.qrvCounts.containsKey(cdPA)) {
                        if (queueFragment.qrvCounts.get(cdPA).intValue() > 0) {
                            if (queueFragment.qrvCounts.get(cdPA).intValue() > 0) {
                                String desc = queueFragment.getString(R.string.QueueFragment_Detail_QueueVirtual);
                                titles.add(desc);
                                keys.add("qrv");
                            }
                        }
                    }
                    if (queueFragment.progCounts.containsKey(cdPA)) {
                        if (queueFragment.progCounts.get(cdPA).intValue() > 0) {
                            if (queueFragment.progCounts.get(cdPA).intValue() > 0) {
                                String desc2 = queueFragment.getString(R.string.QueueFragment_Detail_Scheduled);
                                titles.add(desc2);
                                keys.add("prog");
                            }
                        }
                    }
                }
                // With only the detail entry, the detail opens directly instead of a one-item
                // dialog. keys runs parallel to titles and is passed with cdPA to
                // ChoiceDialogListener.
                if (titles.size() == 1) {
                    queueFragment.showPositionDetail(position);
                    return;
                } else {
                    new AlertDialog.Builder(queueFragment.context).setItems(titles.toArray(new CharSequence[titles.size()]), new ChoiceDialogListener(queueFragment, position, (CharSequence[]) keys.toArray(new CharSequence[keys.size()]), cdPA)).create().show();
                    return;
                }
            case 7:
                PopupList popupList = (PopupList) this.target;
                // Selection moves to the item first. The click is then replayed through the list's
                // own listener, when one is set, using the adapter's id. The popup closes in
                // either case.
                popupList.listView.setSelection(position);
                AdapterView listView = popupList.listView;
                if (listView.getOnItemClickListener() != null) {
                    listView.performItemClick(view, position, popupList.listAdapter.getItemId(position));
                }
                popupList.dismiss();
                return;
            case 8:
                ((popup.SearchViewFields) this.target).p(position);
                return;
            case 9: // the messages tab of HistoricoActivity, header at position 0
                app.calls.MensagemListFragment mensagemListFragment = (app.calls.MensagemListFragment) this.target;
                // mensagemData and mensagemList are parallel lists, both read at position - 1.
                if (position > 0) {
                    Intent intent = new Intent(mensagemListFragment.getContext(), Mensagem.class);
                    intent.putExtra("dtMsg", (String) mensagemListFragment.mensagemData.get(position - 1));
                    intent.putExtra("dsMsg", (String) mensagemListFragment.mensagemList.get(position - 1));
                    mensagemListFragment.startActivity(intent);
                }
                return;
            default:
                SpinnerDropdown dropdown = (SpinnerDropdown) this.target;
                // A negative position means no row of the dropdown was given. The item then comes
                // from the popup spinner's current selection while the popup is showing, or is
                // null when it is not.
                if (position < 0) {
                    if (!dropdown.dialogPopup.popup.isShowing()) {
                        itemAtPosition = null;
                    } else {
                        itemAtPosition = dropdown.dialogPopup.spinner.getSelectedItem();
                    }
                } else {
                    itemAtPosition = dropdown.getAdapter().getItem(position);
                }
                SpinnerDropdown.applySelection(dropdown, itemAtPosition);
                AdapterView.OnItemClickListener onItemClickListener = dropdown.getOnItemClickListener();
                SpinnerDialogPopup d = dropdown.dialogPopup;
                clickedView = view;
                // The outer listener always receives d.spinner as its parent. When view is null or
                // position is negative, the click details are rebuilt from the spinner's
                // selection, or set to null, -1 and Long.MIN_VALUE if the popup is hidden.
                if (onItemClickListener != null) {
                    if (view == null || position < 0) {
                        if (d.popup.isShowing()) {
                            clickedView = d.spinner.getSelectedView();
                            position = d.spinner.getSelectedItemPosition();
                            id = d.spinner.getSelectedItemId();
                        } else {
                            clickedView = null;
                            position = -1;
                            id = Long.MIN_VALUE;
                        }
                    }
                    onItemClickListener.onItemClick(d.spinner, clickedView, position, id);
                }
                // The popup is dismissed after the listener runs, and also when no listener is
                // set.
                d.dismiss();
                return;
        }
    }
}
