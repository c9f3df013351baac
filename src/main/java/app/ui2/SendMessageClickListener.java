package app.ui2;

import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.midemex.AppHelpers;
import br.com.midemex.R;
import br.com.midemex.MideMex;
import br.com.midemex.service.ConnectionServiceCall;

/**
 * MessageDialog buttons: mode 0 closes the dialog; any other mode sends the
 * typed text to the server (or warns when it is empty) and then closes it,
 * unless the service call fails, in which case the dialog stays open.
 */
public final class SendMessageClickListener implements View.OnClickListener {

    public final int mode;
    public final MessageDialog dialog;

    public SendMessageClickListener(MessageDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        switch (mode) {
            case 0:
                dialog.dismiss();
                break;
            default: {
                MessageDialog d = dialog;
                EditText editText = (EditText)d.findViewById(R.id.new_chamado_edittext);
                String sTextMsgTmp = editText.getText().toString();
                MideMex digital = (MideMex) d.context;
                // Empty text only shows a toast; the dialog still closes below.
                if (sTextMsgTmp.length() == 0) {
                    AppHelpers.showFragmentToast(digital, R.string.mainEmptyMessage, digital, 1500);
                } else {
                    // The typed text is HTML-encoded so markup characters stay inside the <c>
                    // element; @ref@, @cp@ and @dt@ are sent as literal text.
                    String sFinalTextMsg = "<msg><ref>@ref@</ref><st>24</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + TextUtils.htmlEncode(sTextMsgTmp) + "</c><c>"
                            + (String) d.chamadoCode + "</c></msg>";
                    try {
                        ((ConnectionServiceCall)d.preferences).sendMessageServer(sFinalTextMsg);
                        Toast.makeText(digital, digital.getResources().getString(R.string.mainMessageSent), 1500).show();
                    } catch (RemoteException | NullPointerException e) {
                        Toast.makeText(digital, digital.getResources().getString(R.string.mensagem_falha_envia_msg), 1500).show();
                        return;
                    }
                }
                // The dialog closes unless the service call failed above.
                d.dismiss();
                break;
            }
        }
    }
}
