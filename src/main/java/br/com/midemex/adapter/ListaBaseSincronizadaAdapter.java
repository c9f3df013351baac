/*
 * Lists synchronized bases, each row showing a status line, the two sigla values joined by a dot,
 * a PA with an optional position, and a status icon looked up from the status code. The list
 * passed to the constructor is kept by reference and refreshed in place by atualizarDados. Tapping
 * a row hands the BaseSincronizada at that position to the listener, ignoring taps that arrive
 * when the holder has no adapter position.
 */
package br.com.midemex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.model.BaseSincronizada;
import br.com.midemex.util.LayoutUtil;

import java.util.List;

public class ListaBaseSincronizadaAdapter extends RecyclerView.Adapter<ListaBaseSincronizadaAdapter.ListaBaseSincronizadaViewHolder> {
    /**
     * Held by reference; atualizarDados clears and refills it, so the caller's list changes too.
     */
    private final List<BaseSincronizada> basesSincronizadas;
    private OnItemListener mOnItemListener;
    public ListaBaseSincronizadaAdapter(List<BaseSincronizada> basesSincronizadas, OnItemListener OnItemListener) {
        this.basesSincronizadas = basesSincronizadas;
        this.mOnItemListener = OnItemListener;
    }

    @Override
    public ListaBaseSincronizadaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.lista_base_sincronizada_item, parent, false);
        return new ListaBaseSincronizadaViewHolder(view, mOnItemListener);
    }

    @Override
    public void onBindViewHolder(ListaBaseSincronizadaViewHolder holder, int position) {
        holder.bind(basesSincronizadas.get(position));
    }

    @Override
    public int getItemCount() {
        return basesSincronizadas.size();
    }

    class ListaBaseSincronizadaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnItemListener onItemListener;

        TextView lblStatus;
        TextView lblSigla;
        ImageView ivStatus;
        TextView lblPaPosicao;

        public ListaBaseSincronizadaViewHolder(View itemView, OnItemListener onItemListener) {
            super(itemView);
            this.onItemListener = onItemListener;

            // 1. Initialize our widgets
            lblStatus = (TextView) itemView.findViewById(R.id.lblStatus);
            lblSigla = (TextView) itemView.findViewById(R.id.lblSigla);
            ivStatus = (ImageView) itemView.findViewById(R.id.ivStatus);
            lblPaPosicao = (TextView) itemView.findViewById(R.id.lblPaPosicao);


            itemView.setOnClickListener(this);
        }

        public void bind(BaseSincronizada baseSincronizada) {

            lblStatus.setText("Status: " + baseSincronizada.getStatus().getDsStatus());
            // Joins the two sigla values with a dot; for example "SP" and "12" give "SP.12".
            lblSigla.setText(baseSincronizada.getDsSiglaFilial() + "." + baseSincronizada.getDsSiglaVeiculo());

            // Example: PA "B" with position "4" shows "B - 4"; with an empty position it shows
            // just "B".
            String ppPosicao = baseSincronizada.getDsPA();
            ppPosicao += !baseSincronizada.getNrPosicao().equals("") ? " - " + baseSincronizada.getNrPosicao() : "";
            lblPaPosicao.setText(ppPosicao);

            // LayoutUtil maps the numeric status code to a drawable resource id.
            ivStatus.setImageResource(LayoutUtil.getImgStatus(baseSincronizada.getStatus().getCdStatus()));

        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs while the item is being removed or the adapter awaits a layout
            // pass; returning early keeps get from being called with -1.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            BaseSincronizada baseSincronizada = basesSincronizadas.get(position);
            onItemListener.onItemClick(baseSincronizada);
        }
    }

    public interface OnItemListener {
        void onItemClick(BaseSincronizada baseSincronizada);
    }

    /**
     * Clears before adding, so passing the held list itself as result would leave it empty.
     */
    public void atualizarDados(List<BaseSincronizada> result) {
        basesSincronizadas.clear();
        basesSincronizadas.addAll(result);
        notifyDataSetChanged();
    }
}
