/*
 * Shows the stops of a run as collection or delivery rows in a RecyclerView. A row's label,
 * address and side-bar color depend on whether the call's preference text contains "coleta". A
 * check icon shows once the status code is 5, 217 or 301. Clicks go to OnItemListener by position,
 * but a delivery row reacts only after some collection in the list has one of those statuses.
 */
package br.com.midemex.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.model.Chamado;

import java.util.List;

public class ListaColetaEntregaAdapter extends RecyclerView.Adapter<ListaColetaEntregaAdapter.ListaColetaEntregaViewHolder> {

    /**
     * The same list object the constructor received, so atualizarDados clears and refills the
     * caller's list too.
     */
    private final List<Chamado> chamados;
    private OnItemListener mOnItemListener;

    public ListaColetaEntregaAdapter(List<Chamado> chamados, OnItemListener onItemListener) {
        this.chamados = chamados;
        mOnItemListener = onItemListener;
    }

    @Override
    public ListaColetaEntregaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_chamado_item, parent, false);
        return new ListaColetaEntregaViewHolder(root, mOnItemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ListaColetaEntregaViewHolder holder, int position) {
        holder.bind(chamados.get(position));
    }

    @Override
    public int getItemCount() {
        return chamados.size();
    }

    class ListaColetaEntregaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView lblReferencia;
        TextView lblEndereco;
        View barraLateral;
        ImageView imgCheck;
        OnItemListener onItemListener;
        /**
         * Snapshot of the layout's own bar background, taken before any bind recolors it, so a
         * recycled holder can put it back for delivery rows.
         */
        private final Drawable.ConstantState fundoPadrao;

        public ListaColetaEntregaViewHolder(@NonNull View itemView, OnItemListener onItemListener) {
            super(itemView);
            this.onItemListener = onItemListener;
            lblReferencia = itemView.findViewById(R.id.lblNrChamado);
            lblEndereco = itemView.findViewById(R.id.lblEndereco);
            barraLateral = itemView.findViewById(R.id.barraLateral);
            Drawable fundo = barraLateral.getBackground();
            fundoPadrao = fundo != null ? fundo.getConstantState() : null;
            imgCheck = itemView.findViewById(R.id.imgCheck);
            itemView.setOnClickListener(this);
        }

        public void bind(Chamado chamado) {

            // Both branches set the bar because holders are recycled; otherwise a delivery row
            // could keep the color of a collection bound before. newDrawable gives each view its
            // own drawable instance.
            if (isColeta(chamado)) barraLateral.setBackgroundColor(Color.parseColor("#FF2196F3"));
            else barraLateral.setBackground(fundoPadrao != null ? fundoPadrao.newDrawable() : null);
            if (isCorridaFinalizada(chamado)) imgCheck.setVisibility(View.VISIBLE);
            else imgCheck.setVisibility(View.GONE);

            // E.g. call number 123 on a collection gives "123 - Coletar em:".
            String referencia = chamado.getNrChamado();
            referencia += isColeta(chamado) ? " - Coletar em:" : " - Entregar em:";
            lblReferencia.setText(referencia);

            String endereco = chamado.getDsLogradouroDestino();
            // Collection rows show the origin address, delivery rows the destination.
            endereco = isColeta(chamado) ? chamado.getDsLogradouroOrigem() : endereco;
            lblEndereco.setText(endereco);
        }

        @Override
        public void onClick(View v) {
            // Collection rows always fire the listener; delivery rows fire only when
            // isColetaFinalizada finds a finished collection anywhere in the list.
            if (isColeta(chamados.get(getAdapterPosition())))
                onItemListener.onItemClick(getAdapterPosition());
            else if (isColetaFinalizada()) onItemListener.onItemClick(getAdapterPosition());
        }

        private boolean isColeta(Chamado chamado) {
            // Case-insensitive substring test, so a preference such as "Coleta,Urgente" counts as
            // a collection; a null preference counts as a delivery.
            return chamado.getDsPreferencia() != null && chamado.getDsPreferencia().toLowerCase().indexOf("coleta") > -1;
        }

        private boolean isColetaFinalizada() {
            // Scans the whole list, not the clicked row, and returns true on the first collection
            // whose status is 5, 217 or 301.
            for (Chamado chamado : chamados) {
                if (isColeta(chamado))
                    if (chamado.getCdStatus() == 5 ||
                            chamado.getCdStatus() == 217 ||
                            chamado.getCdStatus() == 301)
                        return true;
            }
            return false;
        }

        private boolean isCorridaFinalizada(Chamado chamado) {
            return (chamado.getCdStatus() == 5 ||
                    chamado.getCdStatus() == 217 ||
                    chamado.getCdStatus() == 301);
        }
    }

    /**
     * Refills the shared list in place and redraws every row.
     */
    public void atualizarDados(List<Chamado> chamados) {
        this.chamados.clear();
        this.chamados.addAll(chamados);
        notifyDataSetChanged();
    }

    public interface OnItemListener {
        void onItemClick(int position);
    }
}
