/*
 * Builds a non-cancelable question dialog from the taxi_pergunta layout, wiring the caller's
 * listeners to its two buttons. The message is parsed as HTML and then shown as plain text, and
 * the buttons and message all get one text size chosen from a stored font-size preference. The
 * dialog is returned without being shown, so the caller shows and dismisses it.
 */
package br.com.midemex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.midemex.R;

public class Alertas {

    public static AlertDialog gerarTaxiPergunta(Context context, String mensagem, View.OnClickListener notifOK, View.OnClickListener notifCancel) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The font size is stored as a string from "0" to "3", with "0" used when the key is
        // absent.
        String txtSize = sharedPrefs.getString("prefFontSizeKey", "0");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        AlertDialog msg = builder.create();

        // The dialog's own inflater is used and the view is set before the dialog is shown; no
        // parent is passed, so the layout's root parameters are not applied.
        LayoutInflater inflater = msg.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.taxi_pergunta, null);
        msg.setView(dialogView);
        msg.setCancelable(false);
        // The listeners are attached as given and the dialog never dismisses itself, so closing it
        // is left to them or the caller.
        Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(notifOK);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(notifCancel);
        TextView oTxtMsg = (TextView) dialogView.findViewById(R.id.tvText);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Calling toString on the parsed HTML keeps the text but drops formatting: a <b> tag
            // loses its bold while a <br> still becomes a line break.
            oTxtMsg.setText(Html.fromHtml(mensagem, Html.FROM_HTML_MODE_LEGACY).toString());
        } else {
            oTxtMsg.setText(Html.fromHtml(mensagem).toString());
        }

        // The extra-small size covers "0" and any unrecognised value; "2", for example, selects
        // the medium size.
        float size = context.getResources().getDimension(R.dimen.pref_font_xs);
        ;
        if (txtSize.equals("1")) {
            size = context.getResources().getDimension(R.dimen.pref_font_sm);
        } else if (txtSize.equals("2")) {
            size = context.getResources().getDimension(R.dimen.pref_font_md);
        } else if (txtSize.equals("3")) {
            size = context.getResources().getDimension(R.dimen.pref_font_lg);
        }
        // getDimension already returns pixels, so COMPLEX_UNIT_PX is used to avoid scaling the
        // size a second time.
        btnOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        oTxtMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        return msg;
    }

}
