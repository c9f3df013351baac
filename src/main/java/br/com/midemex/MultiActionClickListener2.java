/*
 * One click handler serves four screens, with mode choosing how target, value and other are cast
 * and used: GPS navigation from a ConsultaGeral detail, a radio choice on the fleet dashboard, a
 * status reply for an options dialog, and the answer to a poll dialog. A message bound for the
 * service is either stored in TimedValueCache under a random UUID and announced by a local
 * broadcast that carries only that id, or sent straight through the poll's connection service.
 */
package br.com.midemex;

import android.app.Dialog;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import br.com.midemex.util.TimedValue;
import br.com.midemex.util.TimedValueCache;

import java.util.UUID;

public final class MultiActionClickListener2 implements View.OnClickListener {
    public final int mode;

    public final Object target;
    public final Object value;
    public final Object other;


    /**
     * This constructor sets mode 3 and stores its second argument in other and its third in value;
     * the poll branch reads other as the code compared to "224" and value as the option text.
     */
    public MultiActionClickListener2(EnqueteDialog target, String value, String name) {
        this.mode = 3;
        this.target = target;
        this.other = value;
        this.value = name;
    }


    public MultiActionClickListener2(Object target, Object value, Object other, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
        this.other = other;
    }

    @Override
    public final void onClick(View ignored) {
        switch (this.mode) {
            case 0: {
                ConsultaGeral consultaGeral = (ConsultaGeral) this.target;
                // Both coordinates must be longer than two characters: lat "-23.5" and lng "-46.6"
                // give "<c>-23.5,-46.6</c>", while anything shorter falls through to the
                // unavailable-coordinates toast.
                String lat = (String) this.value;

                // navegarGPS action (code 69)
                if (lat.length() > 2) {
                    String lng = (String) this.other;
                    if (lng.length() > 2) {
                        String dataId = UUID.randomUUID().toString();
                        TimedValueCache cache = TimedValueCache.INSTANCE;
                        TimedValue tv = new TimedValue(dataId, "<msg><st>69</st><c>navegarGPS</c><c>" + lat + "," + lng + "</c><c>na</c></msg>");
                        // The XML itself goes into the cache, and the broadcast carries only
                        // dataId and action "xml", so the payload can be reached only through that
                        // id.
                        cache.store(tv);
                        Intent intent = new Intent("br.com.midemex.CALL_ACTION");
                        intent.putExtra("dataId", dataId);
                        intent.putExtra("action", "xml");
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(consultaGeral).sendBroadcast(intent);
                        consultaGeral.detailDialog.dismiss();
                        consultaGeral.releaseResources(true);
                        return;
                    }
                }
                Toast.makeText(consultaGeral.context, consultaGeral.getResources().getString(R.string.coordenadas_nao_disponiveis), Toast.LENGTH_LONG).show();
            }
            break;
            case 1: {
                RadioGroup radioGroup = (RadioGroup) this.value;
                int radioButtonId = radioGroup.getCheckedRadioButtonId();

                // With no radio button checked the id is -1 and nothing happens, so the dialog
                // stays open; the button's entry name, not its text, decides between 1 and 2.
                if (radioButtonId != -1) {
                    DashboardFrotaActivity dashboardFrotaActivity = (DashboardFrotaActivity) this.target;
                    if (dashboardFrotaActivity.getResources().getResourceEntryName(radioButtonId).equals("rbPassageiro")) {

                        dashboardFrotaActivity.openCandidatarRadio(1);
                        Dialog dialog1 = (Dialog) this.other;
                        dialog1.dismiss();

                    } else {
                        dashboardFrotaActivity.openCandidatarRadio(2);
                        Dialog dialog2 = (Dialog) this.other;
                        dialog2.dismiss();
                    }

                }

            }
            break;
            case 2: {
                OpcoesDialogClickListener opcoesDialogClickListener = (OpcoesDialogClickListener) this.target;
                // Sends the options listener's st and texto together with value and other, then
                // closes the confirm dialog.
                opcoesDialogClickListener.digital.sendStatusMessage(opcoesDialogClickListener.st
                        , opcoesDialogClickListener.texto, (String) this.value, (String) this.other);
                opcoesDialogClickListener.digital.confirmDialog2.dismiss();
            }
            break;
            default: {
                // Compose the enquete response and send to service
                EnqueteDialog enqueteDialog = (EnqueteDialog) this.target;
                boolean isCodigo224 = ((String) this.other).equals("224");

                String cdMensagem = enqueteDialog.cdMensagem;
                String st = enqueteDialog.messageStatus;
                androidx.appcompat.app.AppCompatActivity activity = enqueteDialog.activity;

                // Code "224" is sent as a status 42 message through the cache and the broadcast:
                // the date, then cdMensagem|st, then a CDATA field of "5|" and the last field
                // value, such as "5|ok".
                if (isCodigo224) {
                    String dataId = UUID.randomUUID().toString();
                    StringBuilder sb = new StringBuilder("<msg><st>42</st><dt>");
                    AppHelpers.appendFour(sb, enqueteDialog.date, "</dt><c>", cdMensagem, "|");
                    String xml = sb.append(st).append("</c><c><![CDATA[5|").append(enqueteDialog.lastFieldValue).append("]]></c></msg>").toString();
                    TimedValueCache cache = TimedValueCache.INSTANCE;
                    TimedValue tv = new TimedValue(dataId, xml);
                    cache.store(tv);
                    Intent intent = new Intent("br.com.midemex.CALL_ACTION");
                    intent.putExtra("dataId", dataId);
                    intent.putExtra("action", "xml");
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else {
                    // Other codes send the option as "1;" plus value, so "Sim" becomes "1;Sim",
                    // inside a template whose @ref@, @lat@ and similar tokens go out from here as
                    // written. A status of "226" also resets the position counter after the send.
                    String opcao = "1;" + (String) this.value;
                    String message = new StringBuilder("<msg><ref>@ref@</ref><st>").append(st).append("</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>").append(cdMensagem).append("</c><c>").append(opcao)
                            .append("</c><c>@lat@</c><c>@lng@</c><c>@fix@</c><c>@speed@</c><c>@course@</c><c>@acurrance@</c></msg>").toString();

                    try {
                        enqueteDialog.connectionService.sendMessageServer(message);
                        Toast.makeText(activity, activity.getResources().getString(R.string.enviado_para_base), Toast.LENGTH_LONG).show();
                        if (st.equals("226")) {
                            enqueteDialog.connectionService.zeraPosicaoContador();
                        }
                    } catch (RemoteException | NullPointerException e) {
                        Log.e("ENQUETE", e.getMessage());
                    }

                }

                // The answer is given: the countdown stops so it cannot send an empty one later.
                enqueteDialog.stopTimer();
                // The service is unbound before the dialog closes, and any failure from dismiss or
                // cancel is only printed.
                enqueteDialog.unbindService();

                try {
                    enqueteDialog.dialog.dismiss();
                    enqueteDialog.dialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
