/*
 * Lists inbox messages as two-column rows, each with a title, a time label derived from the
 * operation timestamp, an optional summary line and a background that marks unread messages.
 * calcularHorarioEscrito turns the timestamp into hours and minutes when the day difference is
 * under one, the textOntem string when it is one, and a day/month/year date otherwise. Taps report
 * both the item and its adapter position, and update lets a caller replace that single row and
 * redraw only it. getList exposes the live backing list, so changes made through it are not
 * announced to the RecyclerView.
 */
package br.com.midemex.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.model.CaixaEntradaAppMensagemItem;
import br.com.midemex.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CaixaEntradaMensagemAdapter extends RecyclerView.Adapter<CaixaEntradaMensagemAdapter.CaixaEntradaMensagemViewHoder> {

    private final List<CaixaEntradaAppMensagemItem> listagem = new ArrayList<>();

    private CaixaEntradaMensagemAdapter.OnItemListener mOnItemListener;

    public CaixaEntradaMensagemAdapter(CaixaEntradaMensagemAdapter.OnItemListener OnItemListener) {
        this.mOnItemListener = OnItemListener;
    }

    public interface OnItemListener {
        void onItemClick(CaixaEntradaAppMensagemItem item, int position);
    }

    @Override
    public CaixaEntradaMensagemViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_2_col, parent, false);

        return new CaixaEntradaMensagemViewHoder(view, mOnItemListener);
    }

    @Override
    public void onBindViewHolder(CaixaEntradaMensagemViewHoder holder, int position) {
        holder.bind(listagem.get(position));
    }

    @Override
    public int getItemCount() {
        return listagem.size();
    }

    public void atualizarDados(List<CaixaEntradaAppMensagemItem> result) {
        listagem.clear();
        listagem.addAll(result);
        notifyDataSetChanged();
    }

    public void clearAll() {
        listagem.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the item at position, which must be within 0..size-1, and rebinds only that row.
     */
    public void update(int position, CaixaEntradaAppMensagemItem item){
        listagem.set(position, item);
        notifyItemChanged(position);
    }

    public void add(CaixaEntradaAppMensagemItem item){
        listagem.add(item);
        notifyItemInserted(listagem.size() - 1);
    }

    /**
     * Replaces the whole list, the same as atualizarDados, rather than appending.
     */
    public void add(List<CaixaEntradaAppMensagemItem> items){
        listagem.clear();
        listagem.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, not a copy; a caller that changes it must also trigger a
     * notify call for the screen to follow.
     */
    public List<CaixaEntradaAppMensagemItem> getList() {
        return listagem;
    }

    class CaixaEntradaMensagemViewHoder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CaixaEntradaMensagemAdapter.OnItemListener onItemListener;

        TextView tvCol1;
        TextView tvCol2;
        TextView tvRow2Col1;
        LinearLayoutCompat layoutPai;

        public CaixaEntradaMensagemViewHoder(View itemView, CaixaEntradaMensagemAdapter.OnItemListener onItemListener) {
            super(itemView);
            this.onItemListener = onItemListener;

            // 1. Initialize our widgets
            tvCol1 = (TextView) itemView.findViewById(R.id.tvCol1);
            tvCol2 = (TextView) itemView.findViewById(R.id.tvCol2);
            tvRow2Col1 = (TextView) itemView.findViewById(R.id.tvRow2Col1);
            layoutPai = itemView.findViewById(R.id.layoutPai);

            itemView.setOnClickListener(this);
        }
        public void bind(CaixaEntradaAppMensagemItem caixaEntradaAppMensagemItem) {

            tvCol1.setText(caixaEntradaAppMensagemItem.getDsTitulo());
            tvCol2.setText(calcularHorarioEscrito(caixaEntradaAppMensagemItem.getDtOperacao()));

            // A null or empty summary hides the second row instead of leaving text from a
            // previously bound item visible in a recycled view.
            if(caixaEntradaAppMensagemItem.getDsResumo() != null && !caixaEntradaAppMensagemItem.getDsResumo().isEmpty()){
                tvRow2Col1.setText(caixaEntradaAppMensagemItem.getDsResumo());
                tvRow2Col1.setVisibility(View.VISIBLE);
            }else{
                tvRow2Col1.setVisibility(View.GONE);
            }
            // Read messages get a transparent background and unread ones a solid #333333 fill;
            // both branches run so recycled rows do not keep the old color.
            if(caixaEntradaAppMensagemItem.isStLido()){
                layoutPai.setBackgroundColor(Color.TRANSPARENT);
             }else {
                layoutPai.setBackgroundColor(Color.parseColor("#333333"));
            }
        }
        @Override
        public void onClick(View v) {
            CaixaEntradaAppMensagemItem caixaEntradaAppMensagemItem = listagem.get(getAdapterPosition());
            // The position is passed along so the listener can hand it back to update for this
            // same row.
            onItemListener.onItemClick(caixaEntradaAppMensagemItem, getAdapterPosition());
        }
        /**
         * Expects the timestamp as yyyy-MM-dd HH:mm:ss; any parse failure, including a null
         * string, is rethrown as a RuntimeException, so a malformed value stops the bind.
         */
        String calcularHorarioEscrito(String dtOperacao){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dtOperacaoFormatada = null;
            long difDias = 0;
            try {
                dtOperacaoFormatada = sdf.parse(dtOperacao);
                // Parsing with only the date pattern reads the leading yyyy-MM-dd and ignores the
                // rest, giving the start of that day, so the difference is measured from the
                // operation's day rather than its exact time.
                Date dtOperacaoDiaMesAno = new SimpleDateFormat("yyyy-MM-dd").parse(dtOperacao);
                Date dtHoje = new Date();
                difDias = Utils.calcularDiferencaEntreDatas(dtOperacaoDiaMesAno, dtHoje, TimeUnit.DAYS);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            // Example: a difference of 0 shows the time, such as 14:05; 1 shows the textOntem
            // string; 5 shows the full date. A negative difference, from a timestamp later than
            // now, also lands here and shows the time.
            if(difDias < 1){
                return new SimpleDateFormat("HH:mm").format(dtOperacaoFormatada);
            }
            if(difDias == 1) {
                return itemView.getContext().getString(R.string.textOntem);
            }
            return new SimpleDateFormat("dd/MM/yyyy").format(dtOperacaoFormatada);
        }
    }
}
