/*
 * Row holder for a ride card. It looks up its text fields, icon and a nested pill list from the
 * row view, and forwards clicks to an OnItemClickListener by adapter position.
 */
package app.adapter;


import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;

public final class RideViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final MultiTypeAdapter adapter;
    public final TextView dateText;
    public final TextView descText;
    public final ImageView iconView;
    public final OnItemClickListener listener;
    public final TextView nameText;
    public final RecyclerView pillList;
    public final TextView statusText;
    public final TextView titleText;
    public final TextView valueText;

    public RideViewHolder(MultiTypeAdapter adapter, View v, OnItemClickListener listener) {
        super(v);
        this.adapter = adapter;
        this.listener = listener;
        this.titleText = (TextView) v.findViewById(R.id.titleText);
        this.nameText = (TextView) v.findViewById(R.id.nomeCliente);
        this.dateText = (TextView) v.findViewById(R.id.data);
        this.statusText = (TextView) v.findViewById(R.id.status);
        this.valueText = (TextView) v.findViewById(R.id.valor);
        this.descText = (TextView) v.findViewById(R.id.desc);
        TextView titleView = (TextView) v.findViewById(R.id.title);
        this.pillList = (RecyclerView) v.findViewById(R.id.pills);
        this.iconView = (ImageView) v.findViewById(R.id.searchedCarIcon);
        // Lays out the nested pills list horizontally without reversal; that list needs a layout
        // manager before it can lay out any items.
        this.pillList.setLayoutManager(new LinearLayoutManager(v.getContext(), RecyclerView.HORIZONTAL, false));
        v.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // Passes only the holder's current position, so the listener must resolve the item itself;
        // a null listener throws here.
        this.listener.onItemClick(getPosition());
    }
}
