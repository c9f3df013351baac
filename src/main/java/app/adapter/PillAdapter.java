/*
 * RecyclerView adapter that binds each PillItem's text, colour and type onto a TextPill row.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.midemex.R;
import br.com.midemex.componentes.TextPill;
import br.com.midemex.model.PillItem;

import java.util.ArrayList;

public final class PillAdapter extends RecyclerView.Adapter {
    public final ArrayList<PillItem> items;

    public PillAdapter(ArrayList<PillItem> arrayList) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list reach
        // the rows once the adapter is notified.
        this.items = arrayList;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PillViewHolder holder2 = (PillViewHolder) holder;
        PillItem pillItem = this.items.get(position);
        holder2.pill.setText(pillItem.getTexto());
        int cor = pillItem.getCor();
        TextPill pill = holder2.pill;
        pill.setPillColor(cor);
        pill.setPillType(pillItem.getTipo());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.pill_layout, parent, false);
        PillViewHolder pillViewHolder = new PillViewHolder(inflate);
        // The inflated root of pill_layout is cast to TextPill, so that layout's root must be a
        // TextPill or holder creation throws ClassCastException.
        pillViewHolder.pill = (TextPill) inflate;
        return pillViewHolder;
    }
}
