/*
 * Handles the confirm button of the accept dialog built in ItemClickHandler. It may first report a
 * client position, then sends an XML message to the branch. If that send succeeds, it drops the
 * selected row from the owning dialog's four parallel lists, rebuilds the list adapter for the
 * current font size and closes the dialog. The row index and the lists live on
 * ChamadoEmAbertoDialog, so selectedPosition must be set before this click arrives.
 */
package app.ui2;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.ArrayList;

import strings.StringUtils2;

import br.com.midemex.R;

public final class CancelTicketListener
    implements android.view.View.OnClickListener
{
    /**
     * ItemClickHandler passes the selected row's phone as ticketId, its route as branchCode and
     * its id as cancelCode.
     */
    public final ChamadoEmAbertoDialog screen;
    public final String ticketId;
    public final String branchCode;
    public final String cancelCode;

    public CancelTicketListener(ChamadoEmAbertoDialog chamadoemabertodialog, String ticketId, String branchCode, String cancelCode)
    {
        screen = chamadoemabertodialog;
        this.ticketId = ticketId;
        this.branchCode = branchCode;
        this.cancelCode = cancelCode;
    }

    @Override
    public final void onClick(View view)
    {
        String ticketId = this.ticketId;
        String branchCode = this.branchCode;
        ChamadoEmAbertoDialog dialog = screen;
        try
        {
            // Values of five characters or fewer skip the position report. Any exception from the
            // report is swallowed, so the message below is still sent.
            if (ticketId.length() > 5)
            {
                dialog.connectionCall.enviaPosicaoClienteTD(branchCode, ticketId, "279");
            }
        }
        catch (Exception exception) { }
        int position = dialog.selectedPosition;
        String fontSize = dialog.fontSize;
        String msg;
        if (dialog.callType.equals("PROG"))
        {
            msg = "156";
        } else
        {
            msg = "32";
        }
        // For callType "PROG" and cancelCode "42" this gives
        // <msg><ref>@ref@</ref><st>156</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>42</c></msg>.
        // The @ref@, @cp@ and @dt@ tokens stay as literal text here.
        msg = StringUtils2.concat("<msg><ref>@ref@</ref><st>", msg, "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>") + cancelCode + "</c></msg>";
        try
        {
            // Rows are removed only after the send returns; if it throws, the lists stay unchanged
            // and the failure toast shows. Removing the same index from all four lists keeps them
            // aligned.
            dialog.connectionCall.sendMessageServerFilial(branchCode, msg);
            dialog.chamadoIds.remove(position);
            ArrayList list = dialog.chamadoNames;
            list.remove(position);
            dialog.chamadoPhones.remove(position);
            dialog.chamadoRoutes.remove(position);
            // A fontSize outside "0" to "3" keeps the previous adapter, which is still set again
            // on the list below.
            if (fontSize.equals("0"))
            {
                dialog.adapter = new ArrayAdapter<>(dialog.getContext(), R.layout.dialog_cancel_ticket, R.id.chamadoAbertoText0, list);
            }
            if (fontSize.equals("1"))
            {
                dialog.adapter = new ArrayAdapter<>(dialog.getContext(), R.layout.dialog_cancel_ticket_font_sm, R.id.chamadoAbertoText1, list);
            }
            if (fontSize.equals("2"))
            {
                dialog.adapter = new ArrayAdapter<>(dialog.getContext(), R.layout.dialog_cancel_ticket_font_md, R.id.chamadoAbertoText2, list);
            }
            if (fontSize.equals("3"))
            {
                dialog.adapter = new ArrayAdapter<>(dialog.getContext(), R.layout.dialog_cancel_ticket_font_lg, R.id.chamadoAbertoText3, list);
            }
            dialog.callList.setAdapter(dialog.adapter);
            Toast.makeText(dialog.getContext(), dialog.getContext().getResources().getString(R.string.solicitacao_enviada), Toast.LENGTH_LONG).show();
            dialog.safeClose();
        }
        catch (Exception exception1)
        {
            Toast.makeText(dialog.getContext(), dialog.getContext().getResources().getString(R.string.nao_foi_possivel_enviar_solicitacao), Toast.LENGTH_LONG).show();
        }
        // Runs on both the success and the failure path.
        dialog.alertDialog.dismiss();
    }
}
