/*
 * Customizes two views of a SimpleAdapter row on the queue screen and returns false for all
 * others, so they get the default binding. The pilot field is hidden when displayMode is "2". The
 * taxi label takes "text;statusCode", shows the text and colors it with the matching status's
 * color from statusList.
 */
package app.calls;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import br.com.midemex.R;
import br.com.midemex.model.StatusUnidade;

public final class StatusViewBinder implements SimpleAdapter.ViewBinder {
    public final QueueFragment owner;

    public StatusViewBinder(QueueFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean setViewValue(View view, Object data, String representation) {
        QueueFragment queue = this.owner;
        if (view.getId() == R.id.fila_piloto) {
            if (queue.displayMode.equals("2")) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                ((TextView) view).setText(representation);
            }
            return true;
        }
        if (view.getId() == R.id.lblTaxi) {
            // Value comes as "text;statusCode"
            String[] parts = representation.split(";");
            TextView textView = (TextView) view;
            // Rows are recycled, so the view's original text colors are stored in a tag on first
            // use and restored before each bind. Without this, a color from an earlier row would
            // stay.
            if (!(textView.getTag(R.id.lblTaxi) instanceof ColorStateList)) {
                textView.setTag(R.id.lblTaxi, textView.getTextColors());
            }
            textView.setTextColor((ColorStateList) textView.getTag(R.id.lblTaxi));
            // Without a ";", the whole string is shown in the default color. "Car 12;3" shows "Car
            // 12" in the color of status 3. A non-numeric code makes parseInt throw.
            if (parts.length > 1) {
                representation = parts[0];
                int pCdStatusUnidade = Integer.parseInt(parts[1]);
                StatusUnidade pStatusUnidade = null;
                for (StatusUnidade u : (java.util.List<StatusUnidade>) queue.statusList) {
                    if ((u.getCdStatus() == pCdStatusUnidade ? u : null) != null) {
                        pStatusUnidade = u;
                        break;
                    }
                }
                // An unknown code or an unparsable color string leaves the default text color.
                if (pStatusUnidade != null) {
                    try {
                        textView.setTextColor(Color.parseColor(pStatusUnidade.getDsCor()));
                    } catch (Exception ignored) {
                    }
                }
            }
            textView.setText(representation);
            return true;
        }
        return false;
    }
}
