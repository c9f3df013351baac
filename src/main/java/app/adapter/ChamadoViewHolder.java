/*
 * Row holder for rides in a MultiTypeAdapter that decides on click whether to open the clicked
 * ride's detail through CorridaListFragment. Pickup rides, as judged by isColeta, always open;
 * other rides open only when the list also holds a pickup in one of the statuses listed in
 * onClick.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.calls.CorridaListFragment;

import br.com.midemex.R;
import br.com.midemex.model.Chamado;

import java.util.ArrayList;

public final class ChamadoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MultiTypeAdapter adapter;
    public final View container;
    public final TextView dateText;
    public final ImageView iconView;
    public final CorridaListFragment listener;
    public final TextView titleText;

    public ChamadoViewHolder(MultiTypeAdapter adapter, View itemView, CorridaListFragment listener) {
        super(itemView);
        this.adapter = adapter;
        this.listener = listener;
        this.titleText = (TextView) itemView.findViewById(R.id.title);
        this.dateText = (TextView) itemView.findViewById(R.id.date);
        this.container = itemView.findViewById(R.id.container);
        this.iconView = (ImageView) itemView.findViewById(R.id.corrida_icon);
        itemView.setOnClickListener(this);
    }

    public static boolean isColeta(Chamado chamado) {
        // Case-insensitive substring test on the preference text, so "Coleta urgente" matches,
        // while a null preference counts as not a pickup.
        return chamado.getDsPreferencia() != null && chamado.getDsPreferencia().toLowerCase().indexOf("coleta") > -1;
    }

    @Override
    public final void onClick(View view) {
        MultiTypeAdapter adapter = this.adapter;
        // Assumes every entry in the adapter's items is a Chamado; another type here or in the
        // loop below throws ClassCastException.
        boolean coleta = isColeta((Chamado) adapter.items.get(getPosition()));
        CorridaListFragment listener = this.listener;
        if (coleta) {
            listener.showCorridaDetail(getPosition());
            return;
        }
        // Any other ride opens only while some pickup ride has status 5, 217 or 301.
        for (Chamado chamado : (ArrayList<Chamado>) adapter.items) {
            // A match opens the clicked row's detail, not the matching pickup's, and break keeps
            // it to one call; with no match the click does nothing. Example: items [pickup with
            // status 217, delivery], a tap on the delivery opens the delivery.
            if (isColeta(chamado)
                    && (chamado.getCdStatus() == 5 || chamado.getCdStatus() == 217 || chamado.getCdStatus() == 301)) {
                listener.showCorridaDetail(getPosition());
                break;
            }
        }
    }
}
