/*
 * Handles clicks on the RideDetailFragment's buttons. One instance is created per button with an
 * action number, and onClick switches on that number to act on the shared fragment. Each case does
 * one of three things: calls a fragment method, posts one of the fragment's Runnables to its
 * handler, or builds a Material dialog. The dialog buttons carry their own numeric codes back into
 * the fragment through DialogChoiceListener, DialogButtonListener or DialogClickListener. All
 * state is read from or written to fields of the fragment, such as filial code, chamado id,
 * preference helpers, the service call, dialogs and timer buttons.
 */
package app.ui2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import br.com.midemex.AppHelpers;
import br.com.midemex.DialogButtonListener;
import br.com.midemex.DialogClickListener;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ChamadoEndereco;
import br.com.midemex.service.ConnectionServiceCall;

import selection.ItemSelectedListener;
import strings.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Selects the branch of onClick. Values 0 to 22 have their own cases, and any other value
     * reaches the default case, which is the cancel-chamado confirmation.
     */
    public final int action;
    /**
     * Every case reads its state from this fragment, and several cases write to it: layoutView,
     * extraDialog and ratingResult.
     */
    public final RideDetailFragment fragment;

    public ActionClickListener2(RideDetailFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    /**
     * An empty string maps to 0f, so a missing latitude or longitude becomes zero instead of
     * failing. Any other text goes to Float.parseFloat, which throws NumberFormatException on
     * non-numeric input.
     */
    private static float parseCoord(String s) {
        return s.isEmpty() ? 0f : Float.parseFloat(s);
    }

    @Override
    public final void onClick(View v) {
        RideDetailFragment f = this.fragment;
        switch (this.action) {
            // Opens a dialog for choosing a cancellation reason, with a spinner filled from the
            // branch's stored reason list.
            case 0: {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(f.hostActivity);
                String msg = f.hostActivity.getResources().getString(R.string.messsage_dialog_sugestao_motivo);
                String h = msg;
                builder.setTitle(h);
                Object service = f.hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LayoutInflater inflater = (LayoutInflater) service;
                // The inflated view is kept in f.layoutView, and the spinner below is looked up
                // inside that same view.
                builder.setView(f.layoutView = inflater.inflate(R.layout.layout_motivo_cancelar_chamado, null));
                String ok = f.hostActivity.getResources().getString(R.string.dialog_ok);
                builder.setPositiveButton(ok, new DialogChoiceListener(f, 5));
                String cancelar = f.hostActivity.getResources().getString(R.string.dialog_cancelar);
                builder.setNegativeButton(cancelar, null);
                builder.show();
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogShowListener(f, dialog));
                Spinner motivoSpinner = (Spinner) f.layoutView.findViewById(R.id.motivo_cancelar_chamado_spinner);
                String p = f.hostActivity.getResources().getString(R.string.prompt_spinner_cancelar_motivo);
                motivoSpinner.setPrompt(p);
                SharedPreferencesHelper prefsHelper = f.prefsHelper;
                String filialCode = f.filialCode;
                // Reads the reason list stored for the current filial. A missing value yields "",
                // which takes the one-slot branch.
                String pref = prefsHelper.getPreference(filialCode, "prefMotivoCancelamento", "");
                String[] motivos;
                if (pref.equals("")) {
                    // With no stored reasons, the array has only slot 0, so the spinner offers
                    // just the "other" entry filled in after the if.
                    String[] arr = new String[1];
                    motivos = arr;
                } else {
                    // Entries are "code|description" separated by '#'; slot 0 is reserved for "other"
                    String[] parts = pref.split("#");
                    // The array is one longer than the entries because index 0 is filled
                    // separately. Entry i goes to index i + 1.
                    motivos = new String[parts.length + 1];
                    int i = 0;
                    while (true) {
                        if (!(i < parts.length)) break;
                        int idx = i + 1;
                        // Each entry must contain a '|'. Otherwise index [1] below throws
                        // ArrayIndexOutOfBoundsException. For example, "1|Trânsito#2|Ausente"
                        // produces {"0 - <other>", "1 - Trânsito", "2 - Ausente"}.
                        String beforePipe = parts[i].split("\\|")[0];
                        String afterPipe = parts[i].split("\\|")[1];
                        String combined = StringUtils2.concat(beforePipe, " - ", afterPipe);
                        motivos[idx] = combined;
                        i = i + 1;
                    }
                }
                // Runs for both branches, so slot 0 always holds code 0 with the localized "other
                // reason" label.
                motivos[0] = "0 - " + f.hostActivity.getResources().getString(R.string.string_outro_motivo);
                ArrayAdapter adapter = new ArrayAdapter(f.hostActivity, android.R.layout.simple_spinner_item, motivos);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                motivoSpinner.setAdapter(adapter);
                motivoSpinner.setOnItemSelectedListener(new ItemSelectedListener(2, f));
                return;
            }
            case 1: {
                // Builds the cancel-confirmation message for the branch server. Only the chamado
                // id is inserted here; the @ref@, @cp@ and @dt@ tokens stay as written in the
                // string.
                String xml = new StringBuilder("<msg><ref>@ref@</ref><st>149</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>").append(f.chamadoId).append("</c></msg>").toString();
                ConnectionServiceCall call = f.serviceCall;
                try {
                    call.sendMessageServerFilial(f.filialCode, xml);
                    FragmentActivity host = f.hostActivity;
                    // The confirmation toast appears only if the send did not throw a
                    // RemoteException. On failure, only the stack trace is printed.
                    AppHelpers.showFragmentToast(host, R.string.mensagem_alerta_cancelamento_confirmado, host, 1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return;
            }
            case 2: {
                String timeStr = f.estimatedTime;
                // Sends the fragment's current estimated time as the ride status.
                f.sendCorridaStatus(timeStr);
                return;
            }
            case 3: {
                SharedPreferencesHelper helper = f.prefsHelper;
                String codigoFilial = f.filialCode;
                String key = "prefChaTempo";
                // Reads a comma-separated list of arrival-time choices stored for this filial,
                // such as "5,10,20". An empty value leaves horas as a zero-length array.
                String scheduleMinutes = helper.getPreference(codigoFilial, key, "");
                String[] horas = new String[0];
                if (!scheduleMinutes.equals("")) {
                    horas = scheduleMinutes.split("\\,");
                }
                String prefix = "0 ";
                Resources res = f.hostActivity.getResources();
                String minutosTxt = String.valueOf(res.getString(R.string.string_minutos_reticencias));
                String comprida = prefix + minutosTxt;
                String prefix2 = "5 ";
                Resources res2 = f.hostActivity.getResources();
                String minutosTxt2 = String.valueOf(res2.getString(R.string.string_minutos));
                String comprida2 = prefix2 + minutosTxt2;
                String prefix3 = "10 ";
                Resources res3 = f.hostActivity.getResources();
                String minutosTxt3 = String.valueOf(res3.getString(R.string.string_minutos));
                String comprida3 = prefix3 + minutosTxt3;
                String prefix4 = "15 ";
                Resources res4 = f.hostActivity.getResources();
                String minutosTxt4 = String.valueOf(res4.getString(R.string.string_minutos));
                String comprida4 = prefix4 + minutosTxt4;
                String prefix5 = "20 ";
                Resources res5 = f.hostActivity.getResources();
                String minutosTxt5 = String.valueOf(res5.getString(R.string.string_minutos));
                String comprida5 = prefix5 + minutosTxt5;
                String prefix6 = "30 ";
                Resources res6 = f.hostActivity.getResources();
                String minutosTxt6 = String.valueOf(res6.getString(R.string.string_minutos));
                String comprida6 = prefix6 + minutosTxt6;
                String prefix7 = "40 ";
                Resources res7 = f.hostActivity.getResources();
                String minutosTxt7 = String.valueOf(res7.getString(R.string.string_minutos));
                String comprida7 = prefix7 + minutosTxt7;
                String prefix8 = "50 ";
                Resources res8 = f.hostActivity.getResources();
                String minutosTxt8 = String.valueOf(res8.getString(R.string.string_minutos));
                String comprida8 = prefix8 + minutosTxt8;
                String prefix9 = "60 ";
                Resources res9 = f.hostActivity.getResources();
                String minutosTxt9 = String.valueOf(res9.getString(R.string.string_minutos));
                String comprida9 = prefix9 + minutosTxt9;
                // These are the nine built-in choices, from 0 to 60 minutes. Only the first uses
                // the label with the ellipsis.
                String[] opcoes = new String[]{comprida, comprida2, comprida3, comprida4, comprida5, comprida6, comprida7, comprida8, comprida9};
                String[] escolha;
                // Any non-empty stored list replaces the built-in choices entirely, so the two
                // lists are never merged.
                if (horas.length <= 0) {
                    escolha = opcoes;
                } else {
                    escolha = horas;
                }
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(f.hostActivity);
                String mensagemDialogo = f.hostActivity.getResources().getString(R.string.messsage_dialog_chagada_escolher_tempo);
                String h = mensagemDialogo;
                builder.setTitle(h);
                String[] itens = escolha;
                // The listener gets the same array that is displayed, together with code 3, so the
                // array and the shown items always match.
                builder.setItems(itens, new DialogClickListener(f, escolha, 3));
                builder.create().show();
                return;
            }
            case 4:
                f.notifyArrival();
                return;
            case 5: {
                Dialog h = f.extraDialog;
                // A dialog that is still showing is closed before the field is overwritten, so two
                // message dialogs never stack and the old one is not left on screen.
                if (h != null && h.isShowing()) {
                    f.extraDialog.dismiss();
                }
                // Uses MessageDialog's history mode, which lists the stored messages of this
                // chamado.
                f.extraDialog = new MessageDialog(f.hostActivity, f.chamadoId);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                // copyFrom keeps the window's existing attributes, so only width and height
                // change.
                params.copyFrom(f.extraDialog.getWindow().getAttributes());
                // -1 is MATCH_PARENT, so the dialog fills the screen in both directions.
                params.width = -1;
                params.height = -1;
                f.extraDialog.show();
                // The size is applied to the window after show().
                f.extraDialog.getWindow().setAttributes(params);
                return;
            }
            case 6:
                f.startCorrida();
                return;
            case 7: {
                RideDetailFragment fragment = f;
                String lat = "";
                String lng = "";
                try {
                    // destinationCoords is expected as "lat,lng", for example "-23.5,-46.6". If
                    // there is no comma, the [1] access throws and the exception is swallowed: lat
                    // keeps the whole string and lng stays "".
                    lat = fragment.destinationCoords.split(",")[0];
                    lng = fragment.destinationCoords.split(",")[1];
                } catch (Exception e) {
                }
                String obs = fragment.observation;
                // Only the text before the first '/' is used as the address. For example, "Rua
                // A/apto 3" becomes "Rua A". With no '/', the full observation is kept.
                if (fragment.observation.split("\\/").length > 1) {
                    obs = fragment.observation.split("\\/")[0];
                }
                // Either test is enough to navigate: a coordinate string longer than 5 characters,
                // or an address text longer than 2. Coordinates that could not be split reach
                // parseCoord as "" and become 0.
                boolean hasValidCoords = fragment.destinationCoords.length() > 5;
                boolean hasValidObs = obs.length() > 2;
                if (hasValidCoords || hasValidObs) {
                    ChamadoEndereco endereco = new ChamadoEndereco(obs, parseCoord(lat), parseCoord(lng));
                    // Navigation receives the address text, both coordinates and the fixed
                    // "escolher" tag.
                    f.navigateTo(endereco, "escolher");
                    return;
                } else {
                    FragmentActivity host = fragment.hostActivity;
                    // When there are neither usable coordinates nor usable text, a toast is shown
                    // instead of starting navigation.
                    AppHelpers.showFragmentToast(host, R.string.string_rota_nao_disponivel, host, 1);
                    return;
                }
            }
            case 8: {
                // hourStopCalcType decides how the stop timer is handled. A value of 2 uses the
                // fragment's local timer state, and 3 also tells the connection service. Any other
                // value does nothing.
                int stateId = f.hourStopCalcType;
                if (stateId == 2) {
                    f.setTimerState(1);
                    return;
                }
                if (stateId == 3) {
                    ConnectionServiceCall svc = f.serviceCall;
                    // If the service is not connected, the remote call is skipped. The UI below
                    // still switches, so the buttons can get out of step with the service.
                    if (svc != null) {
                        try {
                            svc.iniciarHPAuto(f.chamadoId);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // Posts the started-timer task, then shows resumeTimerButton in place of
                    // stopTimerButton. Case 9 does the reverse.
                    f.handler.post(f.timerStartedTask);
                    f.stopTimerButton.setVisibility(View.GONE);
                    f.resumeTimerButton.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            case 9: {
                int state = f.hourStopCalcType;
                // Mirrors case 8: value 2 sets local state 2, and value 3 pauses the automatic
                // timer in the service and swaps the buttons back.
                if (state == 2) {
                    f.setTimerState(2);
                    return;
                }
                if (state == 3) {
                    ConnectionServiceCall svc = f.serviceCall;
                    if (svc != null) {
                        try {
                            svc.pausarHPAuto(f.chamadoId);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    f.handler.post(f.timerStoppedTask);
                    f.resumeTimerButton.setVisibility(View.GONE);
                    f.stopTimerButton.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            case 10:
                f.startFinish();
                return;
            case 11:
                f.handler.post(f.validationTask);
                return;
            case 12:
                f.handler.post(f.photoTask);
                return;
            case 13:
                f.handler.post(f.locationTask);
                return;
            case 14:
                f.handler.post(f.statusTask);
                return;
            case 15: {
                // Build the rating string as "TYPE;value" pairs joined by '|'
                f.ratingResult = "";
                String tiposCompletos = f.ratingTypes;
                // ratingTypes is a comma list of type letters such as "C,V". Letters other than C,
                // V and M are skipped.
                String[] tipos = tiposCompletos.split(",");
                int n = tipos.length;
                for (int i = 0; i < n; i++) {
                    String tipoAtual = tipos[i];
                    String acumulado = f.ratingResult;
                    if (tipoAtual.equals("C")) {
                        // A '|' is added only when something is already in the result. For
                        // example, "C,V" gives "C;<driver>|V;<vehicle>".
                        if (f.ratingResult.equals("")) {
                            String separador = "";
                            acumulado = f.ratingResult + separador;
                        } else {
                            String separador = "|";
                            acumulado = f.ratingResult + separador;
                        }
                        acumulado = acumulado + "C;" + f.ratingDriver.getRating();
                        f.ratingResult = acumulado;
                    }
                    if (tipoAtual.equals("V")) {
                        if (f.ratingResult.equals("")) {
                            String separador = "";
                            acumulado = f.ratingResult + separador;
                        } else {
                            String separador = "|";
                            acumulado = f.ratingResult + separador;
                        }
                        acumulado = acumulado + "V;" + f.ratingVehicle.getRating();
                        f.ratingResult = acumulado;
                    }
                    if (tipoAtual.equals("M")) {
                        if (f.ratingResult.equals("")) {
                            String separador = "";
                            acumulado = f.ratingResult + separador;
                        } else {
                            String separador = "|";
                            acumulado = f.ratingResult + separador;
                        }
                        // The "M" entry takes its value from ratingVehicle, just like the "V"
                        // entry above.
                        acumulado = acumulado + "M;" + f.ratingVehicle.getRating();
                        f.ratingResult = acumulado;
                    }
                }
                // The rating string is complete before closeTask is posted, so it is fully built
                // whenever that task runs.
                f.currentDialog.dismiss();
                f.handler.post(f.closeTask);
                return;
            }
            case 16:
                f.handler.post(f.closeTask);
                return;
            case 17:
                f.handler.post(f.navigationTask);
                return;
            case 18: {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(f.hostActivity);
                // Yes/No confirmation: Yes goes to DialogChoiceListener code 2, and No goes to
                // DialogButtonListener code 12.
                String txt = f.hostActivity.getResources().getString(R.string.permitir_indisponibilidade_motivo_cancelar);
                String h = txt;
                builder.setMessage(h);
                String ok = f.hostActivity.getResources().getString(R.string.dialog_sim);
                builder.setPositiveButton(ok, new DialogChoiceListener(f, 2));
                String nao = f.hostActivity.getResources().getString(R.string.dialog_nao);
                builder.setNegativeButton(nao, new DialogButtonListener(12));
                String titulo = f.hostActivity.getResources().getString(R.string.atencao);
                builder.setTitle(titulo);
                builder.show();
                return;
            }
            case 19:
                f.currentDialog.dismiss();
                return;
            case 20: {
                // The current chamado id is saved to preferences before the driver, vehicle and
                // partner menu is shown.
                f.appPrefs.setPreference("prefBICdChamadoAtual", f.chamadoId);
                String[] itens = new String[3];
                itens[0] = f.hostActivity.getResources().getString(R.string.label_dados_condutor);
                itens[1] = f.hostActivity.getResources().getString(R.string.label_veiculo);
                itens[2] = f.hostActivity.getResources().getString(R.string.label_empresa_parceira);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(f.hostActivity);
                String target = f.hostActivity.getResources().getString(R.string.label_dados_motorista);
                String h = target;
                builder.setTitle(h);
                // The three items are handled by DialogChoiceListener code 1.
                builder.setItems(itens, new DialogChoiceListener(f, 1));
                builder.show();
                return;
            }
            case 21: {
                String serverDate = "";
                try {
                    // Gets the server's date and time as text. If the remote call fails, the value
                    // stays "".
                    serverDate = f.serviceCall.GetDataHoraStr();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                String data = serverDate;
                boolean dataVazia = data.equals("");
                boolean notaVazia = f.releaseDate.equals("");
                // Either an empty server time or an empty releaseDate skips the comparison and
                // goes straight to the Yes/No dialog further down.
                if (!dataVazia && !notaVazia) {
                    Date dataAtual = new Date();
                    Date dataServidor = new Date();
                    // Both strings must use this pattern. If parsing fails, the variable keeps the
                    // device's current time from new Date().
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        dataAtual = fmt.parse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        dataServidor = fmt.parse(f.releaseDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String[] partes = f.releaseDate.split("\\ ");
                    // dataServidor holds the parsed releaseDate and dataAtual holds the server
                    // time. The notice is shown only when releaseDate is still in the future.
                    if (dataServidor.after(dataAtual)) {
                        MaterialAlertDialogBuilder alert2 = new MaterialAlertDialogBuilder(f.hostActivity);
                        String[] dataSplit = partes[0].split("\\-");
                        // The "yyyy-MM-dd" date part is rearranged to "dd/MM/yyyy".
                        String data2 = dataSplit[2] + "/" + dataSplit[1] + "/" + dataSplit[0];
                        // The time part is cut to "HH:mm" before both are formatted into the
                        // message.
                        String hora = partes[1].substring(0, 5);
                        String msg2 = String.format(f.hostActivity.getResources().getString(R.string.messsage_dialog_envio_informacao_pagamento_antecipado), hora, data2);
                        String h2 = msg2;
                        alert2.setMessage(h2);
                        String neutro = f.hostActivity.getResources().getString(R.string.ok_alerta);
                        alert2.setNeutralButton(neutro, new DialogButtonListener(13));
                        String titulo = f.hostActivity.getResources().getString(R.string.atencao);
                        alert2.setTitle(titulo);
                        alert2.show();
                        // Returns here, so the Yes/No dialog below is not shown while the release
                        // time is still ahead.
                        return;
                    }
                }
                // Reached when either string is empty or the release time is not in the future.
                // Yes goes to DialogChoiceListener code 3, and No goes to DialogButtonListener
                // code 14.
                MaterialAlertDialogBuilder alert3 = new MaterialAlertDialogBuilder(f.hostActivity);
                String msg3 = f.hostActivity.getResources().getString(R.string.messsage_dialog_desejar_informar_pagamento_antecipado);
                String h3 = msg3;
                alert3.setMessage(h3);
                String ok3 = f.hostActivity.getResources().getString(R.string.dialog_sim);
                alert3.setPositiveButton(ok3, new DialogChoiceListener(f, 3));
                String nao3 = f.hostActivity.getResources().getString(R.string.dialog_nao);
                alert3.setNegativeButton(nao3, new DialogButtonListener(14));
                String titulo3 = f.hostActivity.getResources().getString(R.string.atencao);
                alert3.setTitle(titulo3);
                alert3.show();
                return;
            }
            case 22: {
                // Confirmation for leaving the chamado screen: Yes goes to DialogChoiceListener
                // code 0, and No goes to DialogButtonListener code 11.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(f.hostActivity);
                String msgSair = f.hostActivity.getResources().getString(R.string.messsage_dialog_desejar_sair_tela_chamado);
                String h = msgSair;
                builder.setMessage(h);
                String sim = f.hostActivity.getResources().getString(R.string.dialog_sim);
                builder.setPositiveButton(sim, new DialogChoiceListener(f, 0));
                String naoSair = f.hostActivity.getResources().getString(R.string.dialog_nao);
                builder.setNegativeButton(naoSair, new DialogButtonListener(11));
                String titulo = f.hostActivity.getResources().getString(R.string.atencao);
                builder.setTitle(titulo);
                builder.show();
                return;
            }
            default: {
                // Confirmation for cancelling the chamado: Yes goes to DialogChoiceListener code
                // 4, and No goes to DialogButtonListener code 15.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(f.hostActivity);
                String msgCancelar = f.hostActivity.getResources().getString(R.string.string_dialog_alerta_cancelar_chamado);
                String h = msgCancelar;
                builder.setMessage(h);
                String sim = f.hostActivity.getResources().getString(R.string.dialog_sim);
                builder.setPositiveButton(sim, new DialogChoiceListener(f, 4));
                String naoCancelar = f.hostActivity.getResources().getString(R.string.dialog_nao);
                builder.setNegativeButton(naoCancelar, new DialogButtonListener(15));
                String titulo = f.hostActivity.getResources().getString(R.string.atencao);
                builder.setTitle(titulo);
                builder.show();
                return;
            }
        }
    }
}
