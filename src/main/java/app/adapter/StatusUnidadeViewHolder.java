/*
 * Row holder that binds the tipo_status label and registers itself as the row's click listener.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;

import br.com.midemex.R;
import br.com.midemex.model.StatusUnidade;

import factory.ItemFactory;

import java.util.Objects;

public final class StatusUnidadeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final MultiTypeAdapter adapter;
    public final ItemFactory listener;
    public final TextView nameText;

    public StatusUnidadeViewHolder(MultiTypeAdapter adapter, View itemView, ItemFactory listener) {
        super(itemView);
        this.adapter = adapter;
        this.listener = listener;
        this.nameText = (TextView) itemView.findViewById(R.id.tipo_status);
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // Reads the clicked row as a StatusUnidade, which throws ClassCastException for another
        // item type, then requires a non-null listener.
        StatusUnidade item = (StatusUnidade) adapter.items.get(getPosition());
        Objects.requireNonNull(this.listener);
    }
}
