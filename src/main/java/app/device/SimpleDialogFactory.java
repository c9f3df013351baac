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

import br.com.midemex.util.XmlUtils;

public abstract class SimpleDialogFactory {
    /**
     * Builds the dialog but does not show it; the caller does that.
     */
    public static AlertDialog createTextDialog(Context context, String str, View.OnClickListener onClickListener, View.OnClickListener onClickListener2) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String string = defaultSharedPreferences.getString("prefFontSizeKey", "0");
        AlertDialog create = new AlertDialog.Builder(context).create();
        View inflate = create.getLayoutInflater().inflate(2131493176, null);
        create.setView(inflate);
        // Back presses and outside taps won't close it.
        create.setCancelable(false);
        Button button = (Button) inflate.findViewById(2131296511);
        button.setOnClickListener(onClickListener);
        Button button2 = (Button) inflate.findViewById(2131296458);
        button2.setOnClickListener(onClickListener2);
        TextView textView = (TextView) inflate.findViewById(2131297659);
        if (Build.VERSION.SDK_INT >= 24) {
            // Markup is parsed and then dropped by toString, so the text shows as plain text.
            textView.setText(XmlUtils.fromHtml(str).toString());
        } else {
            textView.setText(Html.fromHtml(str).toString());
        }
        float textSize = context.getResources().getDimension(2131165923);
        // Font preference "1", "2" or "3" picks another size. Any other value keeps the default
        // dimension.
        if (string.equals("1")) {
            textSize = context.getResources().getDimension(2131165922);
        } else if (string.equals("2")) {
            textSize = context.getResources().getDimension(2131165921);
        } else if (string.equals("3")) {
            textSize = context.getResources().getDimension(2131165920);
        }
        // Unit 0 is pixels, which matches what getDimension returns.
        button.setTextSize(0, textSize);
        button2.setTextSize(0, textSize);
        textView.setTextSize(0, textSize);
        return create;
    }
}
