/*
 * Lists completed calls in a RecyclerView, one card per call. Each card shows the number and date,
 * category, formatted value, addresses, status, a row of colored pills and an optional priority
 * badge. bind builds the pills from the payment code and the comma-separated preferences and gives
 * them to a fresh TextPillAdapter in a horizontal nested list. atualizarDados replaces the data,
 * adicionarDados appends with a range insert, and clicks report the adapter position, which
 * getItem maps back to a call. The caller's list is used without copying.
 */
package br.com.midemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.componentes.TextPill;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.PillItem;
import br.com.midemex.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ListaCorridaConcluidaAdapter extends RecyclerView.Adapter<ListaCorridaConcluidaAdapter.ListaCorridaConcluidaViewHolder> {

    private final List<Chamado> chamados;
    private OnItemListener mOnItemListener;

    public ListaCorridaConcluidaAdapter(List<Chamado> chamados, OnItemListener onItemListener) {
        this.chamados = chamados;
        mOnItemListener = onItemListener;
    }

    @Override
    public ListaCorridaConcluidaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_corrida_concluida_item, parent, false);
        return new ListaCorridaConcluidaViewHolder(root, mOnItemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ListaCorridaConcluidaViewHolder holder, int position) {
        holder.bind(chamados.get(position));
    }

    @Override
    public int getItemCount() {
        return chamados.size();
    }

    class ListaCorridaConcluidaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView lblDataHora;
        TextView lblCategoria;
        TextView lblValorRecebido;
        TextView lblEnderecoOrigem;
        TextView lblEnderecoDestino;
        TextView lblStatus;
        TextView lblNrChamado;
        RecyclerView rvPills;
        ImageView ivPrioridade;
        OnItemListener onItemListener;


        public ListaCorridaConcluidaViewHolder(@NonNull View itemView, @NonNull OnItemListener onItemListener) {
            super(itemView);
            this.onItemListener = onItemListener;
            lblDataHora = itemView.findViewById(R.id.lblDataHora);
            lblCategoria = itemView.findViewById(R.id.lblCategoria);
            lblValorRecebido = itemView.findViewById(R.id.lblValorRecebido);
            lblEnderecoOrigem = itemView.findViewById(R.id.lblEnderecoOrigem);
            lblEnderecoDestino = itemView.findViewById(R.id.lblEnderecoDestino);
            lblStatus = itemView.findViewById(R.id.lblStatus);
            lblNrChamado = itemView.findViewById(R.id.lblNrChamado);
            rvPills = itemView.findViewById(R.id.rvPills);
            ivPrioridade = itemView.findViewById(R.id.ivPrioridade);

            // The nested pill list scrolls horizontally; the layout manager is set once per
            // holder, while the pill adapter is replaced on each bind.
            rvPills.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, which still holds after items
            // are appended.
            onItemListener.onItemClick(getAdapterPosition());
        }

        public void bind(Chamado item) {
            lblDataHora.setText("QRU " + item.getNrChamado() + " - " + item.getDtChamado());
            lblCategoria.setText(item.getDsCategoria());
            // The value arrives as text and is parsed by Utils.FloatTryParse before formatting.
            float vlChamado = Utils.FloatTryParse(item.getVlChamado());
            // An empty symbol falls back to "R$"; a null symbol would throw on equals.
            String moeda = item.getDsSimboloMonetario().equals("") ? "R$" : item.getDsSimboloMonetario();
            // Two decimals with grouping in the default locale, e.g. 1234.5 with "R$" gives "R$
            // 1,234.50" in an English locale and "R$ 1.234,50" in Portuguese.
            String dsValor = String.format(moeda + " %,.2f", vlChamado);
            lblValorRecebido.setText(dsValor);
            lblEnderecoOrigem.setText(item.getDsLogradouroOrigem());
            lblEnderecoDestino.setText(item.getDsLogradouroDestino());
            lblStatus.setText(item.getDsStatus());

            List<PillItem> lstPill = new ArrayList<>();

            // The payment code becomes one filled pill, only when its text is not blank; its color
            // is computed from the text by Utils.gerarCorPorTexto.
            if (item.getFormaPagamento() != null && item.getFormaPagamento().getDsCodigoPagamento() != null && !item.getFormaPagamento().getDsCodigoPagamento().trim().isEmpty()) {
                lstPill.add(new PillItem(item.getFormaPagamento().getDsCodigoPagamento(), Utils.gerarCorPorTexto(item.getFormaPagamento().getDsCodigoPagamento()), TextPill.PillType.FILL));
            }

            if (item.getDsPreferencia() != null && !item.getDsPreferencia().trim().isEmpty()) {
                // Each comma-separated preference becomes an outline pill, e.g. "Coleta,Urgente"
                // gives two; the parts are not trimmed, so " Urgente" keeps its leading space.
                for (String preferencia : item.getDsPreferencia().split(",")) {
                    lstPill.add(new PillItem(preferencia, Utils.gerarCorPorTexto(preferencia), TextPill.PillType.OUTLINE));
                }
            }

            // Hiding an empty pill row removes its space from the card; the visible branch is
            // needed because a recycled holder may have been hidden before.
            if (lstPill.isEmpty()) {
                rvPills.setVisibility(View.GONE);
            } else {
                rvPills.setVisibility(View.VISIBLE);
            }

            // A new adapter on each bind replaces any pills left from the call shown before in
            // this recycled holder.
            TextPillAdapter tpa = new TextPillAdapter(lstPill);
            rvPills.setAdapter(tpa);

            preencherPrioridadeChamado(itemView.getContext(), item, ivPrioridade);
        }
    }

    public void atualizarDados(List<Chamado> chamados) {
        this.chamados.clear();
        this.chamados.addAll(chamados);
        notifyDataSetChanged();
    }

    public void adicionarDados(List<Chamado> chamados) {
        // The index where the new items start, e.g. 10 existing plus 5 new notifies positions 10
        // to 14 without rebinding the first 10.
        int startIndex = this.chamados.size();
        this.chamados.addAll(chamados);
        notifyItemRangeInserted(startIndex, chamados.size());
    }

    public Chamado getItem(int position) {
        return chamados.get(position);
    }

    public interface OnItemListener {
        void onItemClick(int position);
    }

    void preencherPrioridadeChamado(Context context, Chamado chamado, ImageView iv) {
        // The badge shows only for a value with an underscore, e.g. "2_A": 2, the part before the
        // first underscore, is the number in the circle and "A" is the text after it, drawn at
        // size 20; otherwise it is hidden. A non-numeric prefix makes Integer.parseInt throw
        // NumberFormatException.
        if (chamado.getNrDespachoPrioridade() != null && !chamado.getNrDespachoPrioridade().isEmpty() && chamado.getNrDespachoPrioridade().contains("_")) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageBitmap(Utils.criarCirculoComNumero(context,
                    Integer.parseInt(chamado.getNrDespachoPrioridade().substring(0, chamado.getNrDespachoPrioridade().indexOf("_"))),
                    chamado.getNrDespachoPrioridade().substring(chamado.getNrDespachoPrioridade().indexOf("_") + 1),
                    20));
        } else iv.setVisibility(View.GONE);
    }
}
