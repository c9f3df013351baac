/*
 * RecyclerView adapter for unit status labels, each drawn on its own background colour with white
 * or black text picked by brightness. It owns its list, which starts empty and is filled by
 * atualizarDados or either add. A tap hands the tapped StatusUnidade itself to the listener.
 */
package br.com.midemex.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.model.StatusUnidade;

import java.util.ArrayList;
import java.util.List;

public class StatusUnidadeAdapter extends RecyclerView.Adapter<StatusUnidadeAdapter.StatusUnidadeViewHoder> {
    /**
     * Owned list that starts empty, so no rows show until atualizarDados or add is called.
     */
    private final List<StatusUnidade> listagem;
    private OnItemListener mOnItemListener;

    public interface OnItemListener {
        void onItemClick(StatusUnidade statusUnidade);
    }

    public StatusUnidadeAdapter(OnItemListener mOnItemListener) {
        this.listagem = new ArrayList<>();
        this.mOnItemListener = mOnItemListener;
    }

    @NonNull
    @Override
    public StatusUnidadeViewHoder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item,parent,false);
        return new StatusUnidadeViewHoder(view,mOnItemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull StatusUnidadeViewHoder holder, int position) {
        holder.bind(listagem.get(position));
    }

    @Override
    public int getItemCount() {
        return listagem.size();
    }

    public void atualizarDados(List<StatusUnidade> listagem){
        this.listagem.clear();
        this.listagem.addAll(listagem);
        notifyDataSetChanged();
    }

    public void clearAll(){
        // Empties the list and redraws, leaving no rows.
        listagem.clear();
        notifyDataSetChanged();
    }

    public void add(StatusUnidade status){
        listagem.add(status);
        // Announces only the new last row: with 3 rows, adding one notifies index 3.
        notifyItemInserted(listagem.size() - 1);
    }

    /**
     * This overload replaces every row, just as atualizarDados does.
     */
    public void add(List<StatusUnidade> list) {
        listagem.clear();
        listagem.addAll(list);
        notifyDataSetChanged();
    }

    class StatusUnidadeViewHoder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvLabel;
        OnItemListener onItemListener;
        public StatusUnidadeViewHoder(@NonNull View itemView,OnItemListener onItemListener) {
            super(itemView);
            this.onItemListener = onItemListener;
            this.tvLabel = itemView.findViewById(R.id.tvLabel);
            itemView.setOnClickListener(this);
        }
        public void bind(StatusUnidade statusUnidade){
            // Black is the fallback when getDsCor gives null or any text that Color.parseColor
            // rejects.
            int color = Color.BLACK;
            try {
                color = Color.parseColor(statusUnidade.getDsCor());
            }catch (Exception e){}

            tvLabel.setBackgroundColor(color);
            tvLabel.setText(statusUnidade.getDsStatus());

            // Relative luminance runs from 0 for black to 1 for white; below 0.4 the label gets
            // white text, otherwise black, so pure red at about 0.21 gets white text.
            double darkness = ColorUtils.calculateLuminance(color);
            if(darkness < 0.4)
            {
                tvLabel.setTextColor(Color.WHITE);
            }
            else
            {
                tvLabel.setTextColor(Color.BLACK);
            }
        }

        @Override
        public void onClick(View view) {
            // Looks up the item by its current adapter position and passes the item itself to the
            // listener.
            this.onItemListener.onItemClick(listagem.get(getAdapterPosition()));
        }
    }
}
