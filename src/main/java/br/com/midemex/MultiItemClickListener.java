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
    public final int kind;
    public final Object target;

    public MultiItemClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Object itemAtPosition;
        String dateTime;
        String chamado;
        View view2;
        switch (this.kind) {
            case 0:
                if (position > 0) {
                    HistoricoChamado owner = (HistoricoChamado) this.target;
                    int pos = position - 1;
                    chamado = owner.chamadoKeys.get(pos).split("\\|")[0];
                    dateTime = owner.chamadoKeys.get(pos).split("\\|")[1];
                    Intent intent = new Intent("br.com.midemex.MOSTRA_CHAMADO");
                    intent.putExtra("cdChamado", chamado);
                    LocalBroadcastManager.getInstance(owner.getApplicationContext()).sendBroadcast(intent);
                    return;
                } else {
                    return;
                }
            case 1:
                HistoricoMensagem owner2 = (HistoricoMensagem) this.target;
                if (position > 0) {
                    String mensagem = owner2.messages.get(position - 1);
                    String dataHora = owner2.dates.get(position - 1);
                    Intent intent2 = new Intent(owner2.activity, Mensagem.class);
                    intent2.putExtra("dtMsg", dataHora);
                    intent2.putExtra("dsMsg", mensagem);
                    owner2.startActivity(intent2);
                    return;
                }
                return;
            case 2:
                InvoiceDialog owner3 = (InvoiceDialog) this.target;
                if (owner3.productItems.size() > position) {
                    HashMap<String, String> vendorItem = owner3.productItems.get(position);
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
                    String distanciaMsg = (mensagem3 + "<br><b>Valor:</b> " + precoUnitario) + "</big>";
                    AlertDialog.Builder qDialog = new AlertDialog.Builder(owner3.activity);
                    qDialog.setMessage(XmlUtils.fromHtml(distanciaMsg));
                    qDialog.setPositiveButton(Html.fromHtml("<big><B>SIM</B></big>"), new RemoveItemClickListener(owner3, position));
                    qDialog.setNegativeButton(Html.fromHtml("<big><B>NÃO</B></big>"), new DialogButtonListener(22));
                    qDialog.setTitle("Atenção!");
                    qDialog.create().show();
                    return;
                }
                return;
            case 3:
                MessageDialog owner4 = (MessageDialog) this.target;
                int index = position - 1;
                if (index < 0) {
                    return;
                }
                String mess2 = (String) ((ArrayList) owner4.state).get(index);
                String sender = (String) ((ArrayList) owner4.context).get(index);
                String prefFontSize = ((SharedPreferences) owner4.preferences).getString("prefFontSizeKey", "");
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
                ((TextView) new AlertDialog.Builder(owner4.getContext()).setMessage(XmlUtils.fromHtml(mess2)).show().findViewById(android.R.id.message)).setTextSize(fontSize);
                return;
            case 4:
                ChamadoListDialog owner5 = (ChamadoListDialog) this.target;
                String cdChamado = (String) owner5.chamadoCodes.get(position);
                Intent intent3 = new Intent("br.com.midemex.MOSTRA_CHAMADO");
                intent3.putExtra("cdChamado", cdChamado);
                intent3.putExtra("origem", "listaAgenda");
                LocalBroadcastManager.getInstance(owner5.getContext()).sendBroadcast(intent3);
                return;
            case 5:
                OpenCallsFragment owner6 = (OpenCallsFragment) this.target;
                owner6.updateStatus("Parar");
                String cdChamado2 = owner6.descriptions.get(position);
                String cdChamadoSelected = owner6.callIds.get(position);
                String cdPAUsuarioSelected = owner6.userIds.get(position);
                String nrPATelefoneSelected = owner6.branches.get(position);
                String stTrocaPASelected = owner6.preferencesHelper.getPreference(owner6.branchCode, "prefCdPais", "");
                String message1 = String.format(owner6.context.getString(R.string.string_dialog_pedido), cdChamado2);
                String message2 = String.format(owner6.context.getResources().getString(R.string.string_dialog_programado), cdChamado2);
                if (stTrocaPASelected.equals("351")) {
                    message1 = "Confirma a candidatura para:\n" + cdChamado2;
                    message2 = "Confirma a candidatura para:\n" + cdChamado2;
                }
                String mensagem4 = !owner6.callType.equals("PROG") ? message1 : message2;
                CallsDialogClickListener callYesListener = new CallsDialogClickListener(owner6, 0);
                CallRemoveClickListener callNoListener = new CallRemoveClickListener(owner6, cdPAUsuarioSelected, nrPATelefoneSelected, cdChamadoSelected, position);
                Dialog dialog = owner6.dialog;
                if (dialog != null && dialog.isShowing()) {
                    owner6.dialog.dismiss();
                }
                owner6.dialog = SimpleDialogFactory.createTextDialog(owner6.context, mensagem4, callNoListener, callYesListener);
                owner6.dialog.setTitle(owner6.context.getString(R.string.OpenCallsFragment_DialogTitle_AceitarCorrida));
                owner6.dialog.show();
                return;
            case 6:
                QueueFragment owner7 = (QueueFragment) this.target;
                owner7.queueCursor.moveToPosition(position);
                ArrayList arrayList = new ArrayList();
                ArrayList<String> arrayList2 = new ArrayList<>();
                arrayList.add("det");
                arrayList2.add("Ver PA Detalhado");
                String str = "";
                int columnIndex = owner7.queueCursor.getColumnIndex("cdPA");
                if (columnIndex > -1) {
                    str = owner7.queueCursor.getString(columnIndex);
                    if (owner7.qrvCounts.containsKey(str)) {
                        if (owner7.qrvCounts.get(str).intValue() > 0) {
                            if (owner7.qrvCounts.get(str).intValue() > 0) {
                                String desc = owner7.getString(R.string.QueueFragment_Detail_QueueVirtual);
                                arrayList2.add(desc);
                                arrayList.add("qrv");
                            }
                        }
                    }
                    if (owner7.progCounts.containsKey(str)) {
                        if (owner7.progCounts.get(str).intValue() > 0) {
                            if (owner7.progCounts.get(str).intValue() > 0) {
                                String desc2 = owner7.getString(R.string.QueueFragment_Detail_Scheduled);
                                arrayList2.add(desc2);
                                arrayList.add("prog");
                            }
                        }
                    }
                }
                if (arrayList2.size() == 1) {
                    owner7.showPositionDetail(position);
                    return;
                } else {
                    new AlertDialog.Builder(owner7.context).setItems(arrayList2.toArray(new CharSequence[arrayList2.size()]), new ChoiceDialogListener(owner7, position, (CharSequence[]) arrayList.toArray(new CharSequence[arrayList.size()]), str)).create().show();
                    return;
                }
            case 7:
                PopupList owner8 = (PopupList) this.target;
                owner8.listView.setSelection(position);
                AdapterView listView = owner8.listView;
                if (listView.getOnItemClickListener() != null) {
                    listView.performItemClick(view, position, owner8.listAdapter.getItemId(position));
                }
                owner8.dismiss();
                return;
            case 8:
                ((popup.SearchViewFields) this.target).p(position);
                return;
            case 9: // the messages tab of HistoricoActivity, header at position 0
                app.calls.MensagemListFragment owner10 = (app.calls.MensagemListFragment) this.target;
                if (position > 0) {
                    Intent intent4 = new Intent(owner10.getContext(), Mensagem.class);
                    intent4.putExtra("dtMsg", (String) owner10.mensagemData.get(position - 1));
                    intent4.putExtra("dsMsg", (String) owner10.mensagemList.get(position - 1));
                    owner10.startActivity(intent4);
                }
                return;
            default:
                SpinnerDropdown owner9 = (SpinnerDropdown) this.target;
                if (position < 0) {
                    if (!owner9.dialogPopup.popup.isShowing()) {
                        itemAtPosition = null;
                    } else {
                        itemAtPosition = owner9.dialogPopup.spinner.getSelectedItem();
                    }
                } else {
                    itemAtPosition = owner9.getAdapter().getItem(position);
                }
                SpinnerDropdown.applySelection(owner9, itemAtPosition);
                AdapterView.OnItemClickListener onItemClickListener = owner9.getOnItemClickListener();
                SpinnerDialogPopup d = owner9.dialogPopup;
                view2 = view;
                if (onItemClickListener != null) {
                    if (view == null || position < 0) {
                        if (d.popup.isShowing()) {
                            view2 = d.spinner.getSelectedView();
                            position = d.spinner.getSelectedItemPosition();
                            id = d.spinner.getSelectedItemId();
                        } else {
                            view2 = null;
                            position = -1;
                            id = Long.MIN_VALUE;
                        }
                    }
                    onItemClickListener.onItemClick(d.spinner, view2, position, id);
                }
                d.dismiss();
                return;
        }
    }
}
