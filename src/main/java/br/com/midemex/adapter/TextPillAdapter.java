/*
 * Binds a list of pill items to TextPill views in a RecyclerView, setting each pill's text, colour
 * and type from its item. The caller's list is used directly and the adapter never announces
 * changes itself, so any change to that list needs RecyclerView's notify calls from the code that
 * holds it.
 */
package br.com.midemex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.componentes.TextPill;
import br.com.midemex.model.PillItem;

import java.util.List;

public class TextPillAdapter
        extends RecyclerView.Adapter<TextPillAdapter.ViewHolder> {

    /**
     * The caller's list, not copied; getItemCount reads its size at the moment it is called.
     */
    private final List<PillItem> itens;

    public TextPillAdapter(List<PillItem> itens) {
        this.itens = itens;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.text_pill_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            @NonNull ViewHolder holder,
            int position
    ) {
        PillItem item = itens.get(position);

        // Text, colour and type are all set on every bind, so a recycled pill keeps nothing from
        // its earlier item.
        holder.textPill.setText(item.getTexto());
        holder.textPill.setPillColor(item.getCor());
        holder.textPill.setPillType(item.getTipo());
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextPill textPill;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root of text_pill_item must itself be a TextPill; any other root view makes this
            // cast throw ClassCastException.
            textPill = (TextPill) itemView;
        }
    }
}
