/*
 * RecyclerView adapter that lists radio taxis as "(codename) trade name" and reports taps to a
 * listener by row position. It holds the caller's list rather than a copy, so atualizarDados
 * rewrites that list in place and then redraws every row.
 */
package br.com.midemex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.model.RadioTaxi;

import java.util.List;

public class RadioTaxiAdapter extends RecyclerView.Adapter<RadioTaxiAdapter.RadioTaxiViewHolder> {
    /**
     * The caller's list, used and changed in place.
     */
    private final List<RadioTaxi> radioTaxis;
    private OnItemListener mOnItemListener;

    public interface OnItemListener {
        void onItemClick(int position);
    }

    public RadioTaxiAdapter(List<RadioTaxi> radioTaxis,OnItemListener mOnItemListener){
        this.radioTaxis = radioTaxis;
        this.mOnItemListener = mOnItemListener;
    }

    @Override
    public RadioTaxiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lista_radio_item,parent,false);
        return new RadioTaxiAdapter.RadioTaxiViewHolder(view,mOnItemListener);
    }

    @Override
    public void onBindViewHolder(RadioTaxiViewHolder holder, int position) {
        holder.bind(radioTaxis.get(position));
    }

    @Override
    public int getItemCount() {return radioTaxis.size();}

    public void atualizarDados(List<RadioTaxi> listagem){
        // Clears before copying, so listagem must not be the list given to the constructor;
        // otherwise it is emptied first and nothing is added.
        this.radioTaxis.clear();
        this.radioTaxis.addAll(listagem);
        notifyDataSetChanged();
    }

    class RadioTaxiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtNomeFantasia;

       private OnItemListener onItemListener;

        public RadioTaxiViewHolder(@NonNull View itemView,OnItemListener onItemListener) {
            super(itemView);
            this.onItemListener = onItemListener;

            txtNomeFantasia = itemView.findViewById(R.id.txtNomeFantasia);

            itemView.setOnClickListener(this);
        }

        public void bind(RadioTaxi radioTaxi) {
            // For example, codename "A1" with trade name "Central" shows "(A1) Central".
            String dsCodiNome = "("+radioTaxi.getDsCodiNome()+") ";
            String dsCodiNomeFantasia = dsCodiNome+radioTaxi.getDsNomeFantasia();
            txtNomeFantasia.setText(dsCodiNomeFantasia);
        }

        @Override
        public void onClick(View view) {
            // Passes the position, not the item; getAdapterPosition gives RecyclerView.NO_POSITION
            // (-1) if the row was removed before layout caught up.
            this.onItemListener.onItemClick(getAdapterPosition());
        }
    }
}
