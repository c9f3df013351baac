/*
 * Reacts to a button on the poll dialog. Mode 0 stops the dialog's timer, builds an XML reply and
 * hands it to the rest of the app through a local broadcast. Modes 1 and above each send an empty
 * response through the dialog. For "pass" or "base" origins, mode 0 also swaps in a different
 * message and brings the main activity forward before broadcasting.
 */
package app.ui2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import br.com.midemex.EnqueteDialog;
import br.com.midemex.MideMex;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.TimedValue;
import br.com.midemex.util.TimedValueCache;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.UUID;

public final class PollNotifyListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final EnqueteDialog dialog;

    public PollNotifyListener(EnqueteDialog enqueteDialog, int i) {
        this.mode = i;
        this.dialog = enqueteDialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                {
                    EnqueteDialog enqueteDialog = this.dialog;
                    // Stops the dialog's timer before the reply is built and sent.
                    enqueteDialog.stopTimer();
                    // Builds the status 42 message. For example, date "d", cdMensagem "7",
                    // messageStatus "s" and lastFieldValue "x" give
                    // <msg><st>42</st><dt>d</dt><c>7|s</c><c><![CDATA[8|x]]></c></msg>.
                    StringBuilder builder = new StringBuilder("<msg><st>42</st><dt>").append(enqueteDialog.date).append("</dt><c>");
                    String enqueteId = enqueteDialog.cdMensagem;
                    String message = builder.append(enqueteId).append("|").append(enqueteDialog.messageStatus).append("</c><c><![CDATA[8|")
                            .append(enqueteDialog.lastFieldValue).append("]]></c></msg>").toString();
                    String origin = enqueteDialog.tipoMensagem;
                    // tipoMensagem must not be null, because equalsIgnoreCase is called on it. The
                    // comparison ignores case, so "PASS" also matches.
                    boolean isPass = origin.equalsIgnoreCase("pass");
                    Context context = enqueteDialog.activity;
                    if (isPass || origin.equalsIgnoreCase("base")) {
                        String senderCode = enqueteDialog.filialCode;
                        // Replaces the status 42 message entirely, so for these origins only the
                        // status 329 message is broadcast.
                        message = "<msg><st>329</st><cf>" + senderCode + "</cf><c>" + enqueteDialog.chamadoCode + "</c><c>" + origin + "</c><c>" + senderCode
                                + "</c><c>" + enqueteId + "</c></msg>";
                        // Bring the main screen to the front, through the service when it is bound
                        try {
                            ConnectionServiceCall connectionServiceCall = enqueteDialog.connectionService;
                            if (connectionServiceCall != null) {
                                connectionServiceCall.callAction("focaMideMex");
                            } else {
                                Intent intent = new Intent(context, MideMex.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                context.startActivity(intent);
                            }
                        } catch (Exception e) {
                            try {
                                Intent intent = new Intent(context, MideMex.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                context.startActivity(intent);
                            } catch (Exception e1) {
                                Log.e("ENQUETE", "Erro ao focar MideMex", e1);
                            }
                        }
                    }
                    // The XML itself is stored in TimedValueCache under a random UUID, and only
                    // that key goes into the intent. A receiver must look the message up by the
                    // "dataId" extra.
                    String dataId = UUID.randomUUID().toString();
                    TimedValueCache.INSTANCE.store(new TimedValue(dataId, message));
                    Intent intent = new Intent("br.com.midemex.CALL_ACTION");
                    intent.putExtra("dataId", dataId);
                    intent.putExtra("action", "xml");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    return;
                }
            // Both remaining modes send an empty value and an empty second argument.
            case 1:
                this.dialog.sendResponse("", "");
                return;
            default:
                this.dialog.sendResponse("", "");
                return;
        }
    }
}
