/*
 * Builds a non-cancelable AlertDialog from the dialog_opcoes_dialog_click layout, showing a
 * message with two buttons. Each caller listener is attached to one button, and all three views
 * take their size from the prefFontSizeKey preference. The HTML message is turned into plain text,
 * so markup is stripped rather than rendered. The dialog is returned without being shown, and
 * nothing here dismisses it.
 */
package app.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.midemex.R;
import br.com.midemex.util.XmlUtils;

public abstract class SimpleDialogFactory {
    public static AlertDialog createTextDialog(Context context, String str, View.OnClickListener onClickListener, View.OnClickListener onClickListener2) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The size is stored as a string code; when it is missing, 0 is used, which keeps the
        // extra-small size.
        String string = defaultSharedPreferences.getString("prefFontSizeKey", "0");
        AlertDialog create = new AlertDialog.Builder(context).create();
        View inflate = create.getLayoutInflater().inflate(R.layout.dialog_opcoes_dialog_click, null);
        create.setView(inflate);
        create.setCancelable(false);
        Button button = (Button) inflate.findViewById(R.id.confirmOkButton);
        button.setOnClickListener(onClickListener);
        Button button2 = (Button) inflate.findViewById(R.id.button2);
        button2.setOnClickListener(onClickListener2);
        TextView textView = (TextView) inflate.findViewById(R.id.confirmMessageText);
        // From API 24 conversion goes through XmlUtils.fromHtml, and below that through
        // Html.fromHtml. toString drops any styling spans.
        if (Build.VERSION.SDK_INT >= 24) {
            textView.setText(XmlUtils.fromHtml(str).toString());
        } else {
            textView.setText(Html.fromHtml(str).toString());
        }
        // Codes 1, 2 and 3 pick small, medium and large; 0 or any other value keeps extra small.
        // For example, a stored "2" selects pref_font_md.
        float textSize = context.getResources().getDimension(R.dimen.pref_font_xs);
        if (string.equals("1")) {
            textSize = context.getResources().getDimension(R.dimen.pref_font_sm);
        } else if (string.equals("2")) {
            textSize = context.getResources().getDimension(R.dimen.pref_font_md);
        } else if (string.equals("3")) {
            textSize = context.getResources().getDimension(R.dimen.pref_font_lg);
        }
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension's pixel result.
        button.setTextSize(0, textSize);
        button2.setTextSize(0, textSize);
        textView.setTextSize(0, textSize);
        return create;
    }
}
