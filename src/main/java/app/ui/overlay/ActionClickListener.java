/*
 * Routes a click to one of 22 unrelated UI actions. The action is chosen by the integer kind fixed
 * at construction, and target is cast to whatever type that branch expects. Most branches make one
 * call on the target, such as dismissing or cancelling a dialog, clearing an input, toggling a
 * drawer, launching a picker or running a menu item. Kind 13 is the heavy path: it validates and
 * saves the expense fields of a Chamado, sends a finalization message, and then, unless the
 * terminal forbids it, sends a ride-end message through the connection service. Kinds outside 0 to
 * 20 fall to the default branch, which collapses an expanded toolbar item.
 */
package app.ui.overlay;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import actionmode.ActionModeHandle;

import bottomnav.BottomNavMenuView;

import br.com.midemex.AdapterCallback;
import br.com.midemex.AppHelpers;
import br.com.midemex.CancelListener;
import br.com.midemex.ConfirmarEmailActivity;
import br.com.midemex.EsqueciSenhaActivity;
import br.com.midemex.HttpRequestTask;
import br.com.midemex.ListenerAdapter;
import br.com.midemex.OpcoesDialogClickListener;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.ChamadoAutorizacao;
import br.com.midemex.service.ConnectionServiceCall;

import app.calls.ResumoChamadoFragment;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.internal.NavigationMenuItemView;
import com.hbb20.CountryCodePicker;

import compat.DrawerHolder;
import compat.FragmentHolder;
import compat.MessageHolder;

import helpers.StringHelper;

import java.util.ArrayList;
import java.util.Locale;

import menu.MenuItemData;

import navbar.NavBarItemView;
import navbar.NavBarMenuView;

import navigation.NavMenuAdapter;
import navigation.NavMenuController;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import app.ui2.ActivityListFragment;
import app.ui2.ChamadoDetailFragment;
import app.ui2.ChamadoListDialog;
import app.ui2.CompletedRideFragment;
import app.ui2.DateRangeDialogFragment;
import app.ui2.DiscountDialog;
import app.ui2.DialogDismissListener;
import app.ui2.OcorrenciaDialogFragment;
import app.ui2.MessageDialog;
import app.ui2.RideDetailFragment;
import app.ui2.DialogShowListener;
import app.ui2.ServiceHolder;

import strings.StringUtils2;

import toolbar.ExpandedItemPresenter;

import widget.ClearableInput;

/**
 * Each instance is bound to one branch. A kind paired with a target of the wrong type fails with a
 * ClassCastException only when the view is clicked, not when the listener is built.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch: values 0 to 20 each have their own case, and every other value
     * runs the default branch.
     */
    public final int kind;
    /**
     * Receiver of the action, whose required type depends on kind; for kinds 17 and 19 the clicked
     * view itself must also be a NavBarItemView.
     */
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View view) {
        switch(this.kind) {
            case 0: {
                // The call runs only while CrashShieldHandler has not disabled this listener, and anything
                // it throws is reported instead of propagated.
                if(!CrashShieldHandler.isObjectCrashing(this)) {
                    try {
                        ((ClickHandler)this.target).run();
                    }
                    catch(Throwable e) {
                        CrashShieldHandler.handleThrowable(e, this);
                    }
                }

                return;
            }
            case 1: {
                ((Preference)this.target).performClick();
                return;
            }
            case 2: {
                ((ClearableInput)this.target).input.setText("");
                return;
            }
            case 3: {
                CountryCodePicker picker = (CountryCodePicker)this.target;
                // When initial scroll is enabled, the dialog gets the selected country code so it
                // opens scrolled to that country; otherwise null is passed.
                if(picker.isDialogInitialScrollToSelectionEnabled()) {
                    picker.launchCountrySelectionDialog(picker.getSelectedCountryNameCode());
                }
                else {
                    picker.launchCountrySelectionDialog(null);
                }

                return;
            }
            case 4: {
                ConfirmarEmailActivity confirmarActivity = (ConfirmarEmailActivity)this.target;
                // The progress dialog is indeterminate and cancelable, and it is stored in the
                // activity's progressDialog field before the request starts.
                confirmarActivity.progressDialog = ProgressDialog.show(confirmarActivity.activity, confirmarActivity.getResources().getString(R.string.midemex_dialogo), confirmarActivity.getResources().getString(R.string.enviando_aguarde), true, true, new CancelListener(2));
                new HttpRequestTask(confirmarActivity, 0).execute(new String[]{"http://api.example/WsService/ws.asmx/ReenviarEmailConfirmacao", confirmarActivity.email, "https://portal.example".replace("http://", "").replace("https://", "")});
                return;
            }
            case 5: {
                EsqueciSenhaActivity esqueciActivity = (EsqueciSenhaActivity)this.target;
                esqueciActivity.progressDialog = ProgressDialog.show(esqueciActivity.activity, esqueciActivity.getResources().getString(R.string.midemex_dialogo), esqueciActivity.getResources().getString(R.string.enviando_solicitacao_senha), true, true, new CancelListener(7));
                // The password field is read at click time, after the progress dialog is up, and
                // kept on the activity; unlike kind 4, the portal address is sent here with its
                // scheme.
                esqueciActivity.senha = ((EditText)esqueciActivity.findViewById(R.id.senha)).getText().toString();
                new HttpRequestTask(esqueciActivity, 2).execute(new String[]{"http://api.example/WsService/ws.asmx/EsqueceuaSenha", esqueciActivity.senha, "https://portal.example"});
                return;
            }
            case 6: {
                ((OpcoesDialogClickListener)this.target).digital.dialog.dismiss();
                return;
            }
            case 7: {
                com.google.android.material.datepicker.j_2 calendar = (com.google.android.material.datepicker.j_2)this.target;
                int mode = calendar.P0;
                // Flips the value between 2 and 1 through h0; any other value leaves it unchanged.
                if(mode == 2) {
                    calendar.h0(1);
                }
                else if(mode == 1) {
                    calendar.h0(2);
                }

                return;
            }
            case 8: {
                DrawerHolder drawerHolder = (DrawerHolder)this.target;
                DrawerLayout drawerLayout = drawerHolder.drawerLayout;
                // 8388611 is the start-edge gravity, so this drives the leading drawer; lock mode
                // 2 is locked open and 1 is locked closed, as in DrawerLayout.
                int lockMode = drawerLayout.getDrawerLockMode(8388611);
                // A visible drawer closes unless it is locked open; otherwise it opens unless it
                // is locked closed.
                if(drawerLayout.isDrawerVisible(8388611) && lockMode != 2) {
                    drawerLayout.closeDrawer(8388611);
                }
                else if(lockMode != 1) {
                    drawerLayout.openDrawer(8388611);
                }

                return;
            }
            case 9: {
                MessageHolder messageHolder = (MessageHolder)this.target;
                // The clicked view is matched against the three buttons, and that button's stored
                // message is copied with Message.obtain, since a Message that has been sent cannot
                // be sent again. A button with no message, or any other view, yields null.
                Message message = view == messageHolder.positiveButton && messageHolder.positiveMessage != null ? Message.obtain(messageHolder.positiveMessage) : view == messageHolder.negativeButton && messageHolder.negativeMessage != null ? Message.obtain(messageHolder.negativeMessage) : view == messageHolder.neutralButton && messageHolder.neutralMessage != null ? Message.obtain(messageHolder.neutralMessage) : null;
                if(message != null) {
                    message.sendToTarget();
                }

                // Runs on every click, whichever button matched, after that button's own message:
                // message 1 carrying value goes to the holder's handler.
                messageHolder.handler.obtainMessage(1, messageHolder.value).sendToTarget();
                return;
            }
            case 10: {
                ((ActivityListFragment)this.target).getDialog().dismiss();
                return;
            }
            case 11: {
                DialogShowListener notaListener = (DialogShowListener)this.target;
                // The note text is read from the host fragment's layout view at click time and
                // sent together with the fragment's extraText.
                EditText notaInput = (EditText)notaListener.host.layoutView.findViewById(R.id.notaInput);
                RideDetailFragment notaFragment = notaListener.host;
                notaFragment.sendCorridaNote(notaFragment.extraText, notaInput.getText().toString());
                return;
            }
            case 12: {
                ChamadoDetailFragment detailFragment = (ChamadoDetailFragment)this.target;
                // Stores -1 under prefUltimoChamadoSelecionado before the dialog closes.
                detailFragment.preferencesHelper.setPreference("prefUltimoChamadoSelecionado", Integer.valueOf(-1));
                detailFragment.getDialog().dismiss();
                return;
            }
            case 13: {
                DiscountDialog despesaDialog = (DiscountDialog)this.target;
                String valueText = ((EditText)despesaDialog.findViewById(R.id.valueText)).getText().toString();
                Chamado chamado = despesaDialog.chamado;
                valueText.replace(chamado.getDsSimboloMonetario(), "");
                // Each TbChamadoDespesa row of this Chamado with stOculto = 0 describes one input:
                // cdTipoPDAFinal is also the view id of its EditText, dsTipoPDAFinal is the label
                // used in messages and tpCampo is its type.
                String[] despesaColumns = new String[]{"cdTipoPDAFinal", "dsTipoPDAFinal", "tpCampo", "nrOrdem", "dsConteudo"};
                String despesaSelection = "cdChamado=? and stOculto = 0";
                String[] chamadoArgs = new String[]{String.valueOf(chamado.getCdChamado())};
                // text is spliced directly into the in (...) clause, so it must already be a valid
                // list of codes; when it is empty, the count query is skipped.
                String linkedCodes = despesaDialog.text;
                if(!linkedCodes.equals("")) {
                    String[] linkedColumns = new String[]{"cdChamado"};
                    // Counts the listed Chamados whose cdStatus is not 217, excluding the current
                    // one.
                    StringBuilder linkedSelection = StringUtils2.builderOf("cdChamado in (", linkedCodes).append(") and cdStatus <> 217 and cdChamado<>?");
                    Cursor linkedCursor = despesaDialog.database.query("TbChamado", linkedColumns, linkedSelection.toString(), chamadoArgs, null, null, null);
                    linkedCursor.moveToFirst();
                    int linkedCount = linkedCursor.getCount();
                    linkedCursor.close();
                    if(linkedCount > 0) {
                        chamado.getCdTipoCorridaRateioModo();
                    }
                }

                Cursor cursor = despesaDialog.database.query("TbChamadoDespesa", despesaColumns, despesaSelection, chamadoArgs, null, null, null);
                cursor.moveToFirst();
                String summary = "";
                String nrKm = "";
                String dsBoleto = "";
                // fragmentManager serves as the Context here for string resources and for the
                // error dialog.
                Context context = despesaDialog.fragmentManager;
                // First pass: collect validation messages for money fields
                while(!cursor.isAfterLast()) {
                    int fieldId = cursor.getInt(0);
                    String fieldName = cursor.getString(1);
                    String fieldType = cursor.getString(2);
                    String fieldValue = String.valueOf(((EditText)despesaDialog.findViewById(fieldId)).getText());
                    // Inputs 1 and 2 also feed nrKM and dsBoleto of TbChamado; their raw text is
                    // kept before any money padding.
                    if(fieldId == 1) {
                        nrKm = fieldValue;
                    }

                    if(fieldId == 2) {
                        dsBoleto = fieldValue;
                    }

                    // A non-empty money field (type M) needs at least two digits after its first
                    // comma. A value of one or two characters with no separator is padded, so 5
                    // becomes 5,00 and passes. 5,0 (one cent digit), 5, (empty part dropped by
                    // split) and 12.50 or 1234 (no comma) each add a message.
                    if(fieldType.equals("M") && !fieldValue.equals("")) {
                        if(fieldValue.length() <= 2 && fieldValue.indexOf(",") == -1 && fieldValue.indexOf(".") == -1) {
                            fieldValue = fieldValue.concat(",00");
                        }

                        String[] valueParts = fieldValue.split(",");
                        if(valueParts.length < 2) {
                            // Messages are joined by newlines, and each starts with >> followed by
                            // the formatted text carrying the field's label.
                            StringBuilder messageBuilder = AppHelpers.newStringBuilder(summary);
                            messageBuilder.append(summary.equals("") ? "" : "\n");
                            messageBuilder.append(">> ");
                            messageBuilder.append(String.format(context.getResources().getString(R.string.informe_com_centavos), fieldName));
                            summary = messageBuilder.toString();
                        }
                        else if(valueParts[1].length() < 2) {
                            StringBuilder messageBuilder = AppHelpers.newStringBuilder(summary);
                            messageBuilder.append(summary.equals("") ? "" : "\n");
                            messageBuilder.append(">> ");
                            messageBuilder.append(String.format(context.getResources().getString(R.string.informe_com_centavos), fieldName));
                            summary = messageBuilder.toString();
                        }
                    }

                    cursor.moveToNext();
                }

                // Any validation message stops the save: nothing is written, and the messages are
                // shown in a dialog instead.
                if(summary.equals("")) {
                    // Second pass: store the values and build the "id;value|id;value" list
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        int fieldId = cursor.getInt(0);
                        cursor.getString(1);
                        cursor.getString(2);
                        // | and ; are stripped because they delimit the list. For example, fields
                        // 3 = 80 and 4 = 12,50 give 3;80|4;12,50, which later goes into the
                        // ride-end message.
                        String fieldValue = String.valueOf(((EditText)despesaDialog.findViewById(fieldId)).getText()).replace("|", "").replace(";", "");
                        summary = AppHelpers.newStringBuilder(summary).append(summary.equals("") ? "" : "|").append(String.valueOf(fieldId)).append(";").append(fieldValue).toString();
                        ContentValues despesaValues = new ContentValues();
                        despesaValues.put("dsConteudo", fieldValue);
                        // The value is saved as entered; the ,00 padding from the first pass only
                        // touched that pass's local copy.
                        despesaDialog.database.update("TbChamadoDespesa", despesaValues, "cdChamado = ? and cdTipoPDAFinal = ?", new String[]{String.valueOf(chamado.getCdChamado()), String.valueOf(fieldId)});
                        cursor.moveToNext();
                    }

                    // total is formatted with a Brazilian decimal comma and then turned into a dot
                    // decimal, so 1234.5 becomes 1234,50 and then 1234.50.
                    String vlChamado = String.format(new Locale("pt", "BR"), "%.2f", Float.valueOf(despesaDialog.total)).replace(".", "").replace(",", ".");
                    ContentValues chamadoValues = new ContentValues();
                    chamadoValues.put("vlChamado", vlChamado);
                    chamadoValues.put("nrKM", nrKm);
                    chamadoValues.put("dsBoleto", dsBoleto);
                    // vlChamado, nrKM and dsBoleto of the Chamado are written in one update, after
                    // all expense rows.
                    despesaDialog.database.update("TbChamado", chamadoValues, "cdChamado = ?", chamadoArgs);
                    chamadoValues.clear();
                    cursor.close();
                    despesaDialog.previous.dismiss();
                    OcorrenciaDialogFragment controller = (OcorrenciaDialogFragment)despesaDialog.ticketHelper.target;
                    Dialog finalizacaoDialog = controller.getDialog();
                    ConnectionServiceCall connectionService = controller.connectionService;
                    // The text of nrBoleto in the finalization dialog becomes the field after
                    // rgText in message 302.
                    String observacao = ((TextView)finalizacaoDialog.findViewById(R.id.nrBoleto)).getText().toString();
                    DbConnector.getHelper(controller.activity).getReadableDatabase();
                    String rgText = controller.rgText;
                    // @ref@, @cp@ and @dt@ stay as placeholders; nothing in this method fills
                    // them.
                    StringBuilder messageStart = new StringBuilder("<msg><ref>@ref@</ref><st>302</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>");
                    messageStart.append(controller.chamado.getCdChamado());
                    messageStart.append("</c><c>1</c><c>");
                    messageStart.append(rgText);
                    messageStart.append("</c><c>");
                    String finalizacaoMessage = StringHelper.appendAndBuild(messageStart, observacao, "</c><c>@dsMotivoFinalizacao1@</c><c>@dsMotivoFinalizacao2@</c><c>@dsMotivoFinalizacao3@</c><c>@dsMotivoFinalizacao4@</c><c>@dsMotivoFinalizacao5@</c><c>@dsMotivoFinalizacao6@</c><c>@dsMotivoFinalizacao7@</c><c>@dsMotivoFinalizacao8@</c><c>@dsMotivoFinalizacao9@</c><c>@dsMotivoFinalizacao10@</c></msg>");
                    int motivoIndex = 0;
                    // The counter is raised before the replace, so placeholder 1 takes
                    // pendingDocuments entry 0 and placeholder 10 takes entry 9. With 3 entries,
                    // placeholders 4 to 10 become empty, and entries past the tenth are never
                    // used.
                    while(motivoIndex < 10) {
                        ArrayList pendingDocuments = controller.pendingDocuments;
                        String motivo = motivoIndex < pendingDocuments.size() ? ((String)pendingDocuments.get(motivoIndex)) : "";
                        ++motivoIndex;
                        finalizacaoMessage = finalizacaoMessage.replace("@dsMotivoFinalizacao" + motivoIndex + "@", motivo);
                    }

                    // A RemoteException from either call is printed and the flow continues, so the
                    // action is still requested and the rest of the finalization still runs.
                    try {
                        connectionService.sendMessageServer(finalizacaoMessage);
                    }
                    catch(RemoteException e) {
                        e.printStackTrace();
                    }

                    try {
                        connectionService.callAction("doChecaChamadoOcorrenciaDocumentoUpload");
                    }
                    catch(RemoteException e) {
                        e.printStackTrace();
                    }

                    AdapterCallback callback = controller.callback;
                    // The ride screen is reached through the callback's target holder; its action
                    // controller supplies the Chamado, activity, database and service for the
                    // ride-end step.
                    ChamadoDetailFragment detailFragment = (ChamadoDetailFragment)((FragmentHolder)callback.target).fragment;
                    com.google.android.gms.cloudmessaging.RideActionController actionController = detailFragment.actionController;
                    String sharedChamadoCodes = detailFragment.sharedChamadoCodes;
                    ListenerAdapter listenerAdapter = new ListenerAdapter(11, callback);
                    Chamado finishedChamado = (Chamado)actionController.chamado;
                    int stTerminalReFinalizacao = finishedChamado.getStTerminalReFinalizacao();
                    FragmentActivity hostActivity = (FragmentActivity)actionController.activity;
                    // When stTerminalReFinalizacao is 1, only an info dialog is shown: no
                    // authorization update, no message 301 and no fimCorrida call, though the
                    // expense data saved above stays written.
                    if(stTerminalReFinalizacao == 1) {
                        String infoText = hostActivity.getResources().getString(R.string.corrida_nao_pode_ser_finalizada);
                        Dialog infoDialog = new Dialog(hostActivity);
                        infoDialog.setContentView(R.layout.dialog_action_click);
                        infoDialog.setTitle("Cabline Info.");
                        ((TextView)infoDialog.findViewById(R.id.infoMessageText)).setText(infoText);
                        ((ImageView)infoDialog.findViewById(R.id.infoIcon)).setImageResource(R.drawable.ic_info_dialog);
                        ((Button)infoDialog.findViewById(R.id.btnOk)).setOnClickListener(new DialogDismissListener(infoDialog, 1));
                        infoDialog.show();
                    }
                    else {
                        String[] chamadoColumns = new String[]{"vlChamado", "nrKM", "dsBoleto"};
                        String chamadoSelection = "cdChamado=?";
                        Cursor chamadoCursor = actionController.database.query("TbChamado", chamadoColumns, chamadoSelection, new String[]{String.valueOf(finishedChamado.getCdChamado())}, null, null, null);
                        chamadoCursor.moveToFirst();
                        chamadoCursor.getString(0);
                        chamadoCursor.close();
                        ChamadoAutorizacao autorizacao = (ChamadoAutorizacao)actionController.chamadoAutorizacao;
                        int cdChamadoAutorizacao = autorizacao.getCdChamadoAutorizacao();
                        ConnectionServiceCall actionService = (ConnectionServiceCall)actionController.connectionService;
                        // A cdChamadoAutorizacao of 0 skips the update. Otherwise, rows with
                        // stFinal 0 for that authorization get stFinal 1, cdStatus 5 and the
                        // service's current date-time, and any exception in this block is ignored.
                        if(cdChamadoAutorizacao != 0) {
                            try {
                                ContentValues autorizacaoValues = new ContentValues();
                                autorizacaoValues.put("stFinal", Integer.valueOf(1));
                                autorizacaoValues.put("cdStatus", Integer.valueOf(5));
                                autorizacaoValues.put("dtFinal", actionService.GetDataHoraStr());
                                actionController.database.update("TbChamadoAutorizacao", autorizacaoValues, "stFinal = 0 and cdCorridaAutorizacao = ?", new String[]{String.valueOf(autorizacao.getCdChamadoAutorizacao())});
                                autorizacaoValues.clear();
                            }
                            catch(Exception e) {
                            }
                        }

                        // Message 301 carries the Chamado code, the terminal login and password,
                        // sharedChamadoCodes, and the id;value list built in the save pass. Both
                        // of those go in CDATA so their text is not parsed as markup, while @lat@
                        // and @lng@ remain placeholders.
                        String fimMessage = "<msg><ref>@ref@</ref><st>301</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + finishedChamado.getCdChamado() + "</c><c>" + finishedChamado.getDsLoginTerminal() + "</c><c>" + finishedChamado.getDsSenhaTerminal() + "</c><c><![CDATA[" + sharedChamadoCodes + "]]></c><c>@lat@</c><c>@lng@</c><c><![CDATA[" + summary + "]]></c></msg>";
                        try {
                            actionService.sendMessageServer(fimMessage);
                        }
                        catch(RemoteException e) {
                            e.printStackTrace();
                        }

                        try {
                            actionService.callAction("fimCorrida");
                        }
                        catch(RemoteException e) {
                            e.printStackTrace();
                        }

                        AppHelpers.showFragmentToast(hostActivity, R.string.corrida_finalizada, hostActivity, 0);
                        try {
                            listenerAdapter.dismissDialog();
                        }
                        catch(Exception e) {
                        }
                    }

                    // Runs on both branches, so the finalization dialog closes even when the
                    // terminal refuses to finish.
                    controller.dismiss();
                    return;
                }

                // On the error path the expense dialog is not dismissed, so its inputs stay open
                // for correction while the messages are shown.
                Dialog errorDialog = new Dialog(context);
                errorDialog.setContentView(R.layout.dialog_action_click);
                errorDialog.setTitle("Cabline Info.");
                ((TextView)errorDialog.findViewById(R.id.infoMessageText)).setText(summary);
                ((ImageView)errorDialog.findViewById(R.id.infoIcon)).setImageResource(R.drawable.ic_info_dialog);
                ((Button)errorDialog.findViewById(R.id.btnOk)).setOnClickListener(new DialogDismissListener(errorDialog, 0));
                errorDialog.show();
                // The cursor is closed here because the save branch closes it itself and returns
                // earlier.
                cursor.close();
                return;
            }
            case 14: {
                ((MessageDialog)this.target).cancel();
                return;
            }
            case 15: {
                ((ChamadoListDialog)this.target).cancel();
                return;
            }
            case 16: {
                CompletedRideFragment rideFragment = (CompletedRideFragment)this.target;
                rideFragment.datePicker.show(rideFragment.getActivity().getSupportFragmentManager(), "Material_Range");
                MaterialDatePicker datePicker = rideFragment.datePicker;
                datePicker.addOnPositiveButtonClickListener(new ServiceHolder(this));
                return;
            }
            case 17: {
                NavBarItemView itemView = (NavBarItemView)view;
                NavMenuController menuController = (NavMenuController)this.target;
                NavMenuAdapter adapter = menuController.adapter;
                if(adapter != null) {
                    // Adapter updates are suspended while the item action runs. They are switched
                    // back on afterwards by re-reading adapter, in case the action replaced it.
                    adapter.updateSuspended = true;
                }

                MenuItemData itemData = itemView.getItemData();
                boolean performed = menuController.menu.performItemAction(itemData, menuController, 0);
                boolean checkedChanged;
                // Only a checkable item whose action ran is marked checked, and only then is the
                // menu view refreshed.
                if(itemData != null && itemData.isCheckable() && performed) {
                    menuController.adapter.setCheckedItem(itemData);
                    checkedChanged = true;
                }
                else {
                    checkedChanged = false;
                }

                NavMenuAdapter currentAdapter = menuController.adapter;
                if(currentAdapter != null) {
                    currentAdapter.updateSuspended = false;
                }

                if(checkedChanged) {
                    menuController.updateMenuView(false);
                }

                return;
            }
            case 18: {
                ResumoChamadoFragment resumoFragment = (ResumoChamadoFragment)this.target;
                DateRangeDialogFragment rangeDialog = resumoFragment.resumoAdapter;
                // A dialog that already exists is replaced by a new one seeded with its start and
                // end dates, so reopening keeps the chosen range.
                if(rangeDialog != null) {
                    String startDate = rangeDialog.getStartDate();
                    String endDate = resumoFragment.resumoAdapter.getEndDate();
                    resumoFragment.resumoAdapter = new DateRangeDialogFragment(resumoFragment.getContext(), startDate, endDate, new ConfirmInvoiceListener(6, resumoFragment));
                }

                resumoFragment.resumoAdapter.show(resumoFragment.getParentFragmentManager(), "DateRangePickerDialog");
                return;
            }
            case 19: {
                MenuItemData itemData = ((NavBarItemView)view).getItemData();
                NavBarMenuView menuView = (BottomNavMenuView)this.target;
                // When the menu does not handle the item, the item is marked checked here instead.
                if(!menuView.menu.performItemAction(itemData, menuView.presenter, 0)) {
                    itemData.setChecked(true);
                }

                return;
            }
            case 20: {
                ((ActionModeHandle)this.target).finish();
                return;
            }
            default: {
                // Collapses the item expanded by the toolbar's presenter; a null presenter or no
                // expanded item means the click does nothing.
                ExpandedItemPresenter presenter = ((toolbar.ToolbarFields)this.target).D0;
                MenuItemData expandedItem = presenter == null ? null : presenter.currentExpandedItem;
                if(expandedItem != null) {
                    expandedItem.collapseActionView();
                }

                return;
            }
        }
    }
}
