/*
 * Array adapter for tab_menu_item rows. Each row's text is replaced with HTML rendered from the
 * owner's own list, and its size comes from the owner's fontSize. Mode 0 reads chamadoNames from a
 * ChamadoEmAbertoDialog, and any other mode reads descriptions from an OpenCallsFragment. The
 * listener passed in must match the mode, or the cast throws ClassCastException.
 */
package app.ui2;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.calls.OpenCallsFragment;
import br.com.midemex.util.XmlUtils;

import br.com.midemex.R;

import java.util.ArrayList;

public final class TextSizeAdapter extends ArrayAdapter<String> {
    public final int mode;
    public final View.OnCreateContextMenuListener listener;

    /**
     * The labels set the row count and the first text, but getView overwrites the text with the
     * owner's entry at the same position, so the owner's list needs at least as many entries as
     * labels.
     */
    public TextSizeAdapter(View.OnCreateContextMenuListener listeners, Context context, ArrayList labels, int mode) {
        super(context, R.layout.tab_menu_item, R.id.mylist_item_text, labels);
        this.mode = mode;
        this.listener =listeners;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object owner;
        switch (this.mode) {
            case 0: {
                owner = this.listener;

                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(R.id.mylist_item_text);
                String value = (String) ((ChamadoEmAbertoDialog) owner).chamadoNames.get(position);
                // Line breaks become <br> because HTML parsing would otherwise collapse them into
                // spaces.
                value = value.replace("\n", "<br>");
                // API 24 and later go through XmlUtils.fromHtml; older versions use the
                // one-argument Html.fromHtml.
                if (Build.VERSION.SDK_INT >= 24) {
                    textView.setText(XmlUtils.fromHtml(value));
                } else {
                    textView.setText(Html.fromHtml(value));
                }

                // Sizes are in sp (unit 2 is TypedValue.COMPLEX_UNIT_SP): "1" gives 23, "2" gives
                // 27, "3" gives 30, and any other string gives 20. A null fontSize throws
                // NullPointerException in this string switch.
                switch (((ChamadoEmAbertoDialog) owner).fontSize) {
                    case "1":
                        textView.setTextSize(2, 23.0F);
                        break;
                    case "2":
                        textView.setTextSize(2, 27.0F);
                        break;
                    case "3":
                        textView.setTextSize(2, 30.0F);
                        break;
                    default:
                        textView.setTextSize(2, 20.0F);
                }

                return view;
            }
            default: {
                owner = this.listener;
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(R.id.mylist_item_text);

                // Same rendering and sizing as mode 0, using the fragment's descriptions list and
                // fontSize.
                String value = ((OpenCallsFragment) owner).descriptions.get(position);
                value = value.replace("\n", "<br>");
                if (Build.VERSION.SDK_INT >= 24) {
                    textView.setText(XmlUtils.fromHtml(value));
                } else {
                    textView.setText(Html.fromHtml(value));
                }

                switch (((OpenCallsFragment) owner).fontSize) {
                    case "1":
                        textView.setTextSize(2, 23.0F);
                        break;
                    case "2":
                        textView.setTextSize(2, 27.0F);
                        break;
                    case "3":
                        textView.setTextSize(2, 30.0F);
                        break;
                    default:
                        textView.setTextSize(2, 20.0F);
                }

                return view;
            }
        }
    }
}
