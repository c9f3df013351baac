/*
 * Lists ChamadoAtividade entries, each row showing a status line, the operation time and an
 * optional observation. The adapter wraps the list passed to its constructor without copying, and
 * atualizarDados clears and refills that same list before a full redraw. Row taps pass only the
 * adapter position to the listener, which resolves the item itself.
 */
package br.com.midemex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.model.ChamadoAtividade;
import br.com.midemex.util.Utils;

import java.util.List;

public class ListaAtividadeCorridaConcluidaAdapter extends RecyclerView.Adapter<ListaAtividadeCorridaConcluidaAdapter.ListaCorridaConcluidaViewHolder> {

    /**
     * Shared with the caller by reference, so changes made on either side affect what getItemCount
     * reports.
     */
    private final List<ChamadoAtividade> chamadoAtividades;

    private OnItemListener mOnItemListener;

    public ListaAtividadeCorridaConcluidaAdapter(List<ChamadoAtividade> chamadoAtividades, OnItemListener OnItemListener) {
        this.chamadoAtividades = chamadoAtividades;
        this.mOnItemListener = OnItemListener;
    }

    @Override
    public ListaCorridaConcluidaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.lista_atividade_corrida_concluida_item, parent, false);
        return new ListaCorridaConcluidaViewHolder(view, mOnItemListener);
    }

    @Override
    public void onBindViewHolder(ListaCorridaConcluidaViewHolder holder, int position) {
        holder.bind(chamadoAtividades.get(position));
    }

    @Override
    public int getItemCount() {
        return chamadoAtividades.size();
    }

    /**
     * Clears before adding, so result must not be this same list object or the rows end up empty.
     */
    public void atualizarDados(List<ChamadoAtividade> result) {
        chamadoAtividades.clear();
        chamadoAtividades.addAll(result);
        notifyDataSetChanged();
    }

    class ListaCorridaConcluidaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnItemListener onItemListener;

        TextView lblStatus;
        TextView lblHoraOperacao;
        TextView lblObservacao;

        public ListaCorridaConcluidaViewHolder(View itemView, OnItemListener onItemListener) {
            super(itemView);
            this.onItemListener = onItemListener;

            // 1. Initialize our widgets
            lblStatus = (TextView) itemView.findViewById(R.id.lblStatus);
            lblHoraOperacao = (TextView) itemView.findViewById(R.id.lblHoraOperacao);
            lblObservacao = (TextView) itemView.findViewById(R.id.lblObservacao);

            itemView.setOnClickListener(this);
        }

        public void bind(ChamadoAtividade chamadoAtividade) {

            // The "Status: " prefix is fixed text, followed by the description from the item's
            // status object.
            lblStatus.setText("Status: " + chamadoAtividade.getObStatus().getDsStatus());
            lblHoraOperacao.setText(chamadoAtividade.getHrOperacao());
            // The observation goes through Utils.fromHTML before display, while the emptiness
            // check below tests the raw string.
            lblObservacao.setText(Utils.fromHTML(chamadoAtividade.getDsObs()));


            // Only an exactly empty string hides the label, so whitespace-only text still shows;
            // both branches set visibility so recycled rows are reset.
            if (chamadoAtividade.getDsObs().equals("")) {
                lblObservacao.setVisibility(View.GONE);
            } else {
                lblObservacao.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onClick(View v) {
            onItemListener.onItemClick(getAdapterPosition());
        }
    }

    public interface OnItemListener {
        void onItemClick(int position);
    }
}
