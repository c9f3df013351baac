/*
 * Shows a list of device adjustment items, each with a check or cancel icon, a title, a
 * description and a resolve link that appears only for items not yet OK. The adapter owns its
 * backing list. atualizarDados and add(List) replace its contents and redraw everything, while
 * add(item) appends one and animates just that row. Each view holder reads the item at its current
 * adapter position from that same list when tapped. Row taps go to onItemClick and resolve-link
 * taps go to onResolver, on the listener given at construction.
 */
package br.com.midemex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.model.AjusteDispositivoModel;

import java.util.ArrayList;
import java.util.List;

public class AjusteDispositivoAdapter extends RecyclerView.Adapter<AjusteDispositivoAdapter.AjusteDispositivoModelViewHolder> {

        /**
         * Owned by the adapter and filled only by copying elements in, so a caller's list is never
         * held; every click handler indexes into it.
         */
        private final List<AjusteDispositivoModel> listagem = new ArrayList<>();
        private OnItemListener mOnItemListener;

        public AjusteDispositivoAdapter(OnItemListener OnItemListener) {
            mOnItemListener = OnItemListener;
        }

        @Override
        public AjusteDispositivoModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.ajustes_dispositivo_item, parent, false);
            return new AjusteDispositivoModelViewHolder(view, mOnItemListener);
        }

        @Override
        public void onBindViewHolder(AjusteDispositivoModelViewHolder holder, int position) {
            AjusteDispositivoModel ajusteDispositivo = listagem.get(position);

            holder.bind(ajusteDispositivo);
        }

        @Override
        public int getItemCount() {
            return listagem.size();
        }

        /**
         * Replaces the contents wholesale and asks for a full rebind, since no per-row change is
         * computed.
         */
        public void atualizarDados(List<AjusteDispositivoModel> result) {
            listagem.clear();
            listagem.addAll(result);
            notifyDataSetChanged();
        }

        public void clearAll() {
            listagem.clear();
            notifyDataSetChanged();
        }

        /**
         * Appends and notifies the new last index; with three items already present, size becomes
         * 4 after the add, so size()-1 reports index 3.
         */
        public void add(AjusteDispositivoModel item){
            listagem.add(item);
            notifyItemInserted(listagem.size() - 1);
        }

        /**
         * Despite its name this replaces rather than appends, doing the same as atualizarDados.
         */
        public void add(List<AjusteDispositivoModel> items){
            listagem.clear();
            listagem.addAll(items);
            notifyDataSetChanged();
        }

        class AjusteDispositivoModelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            ImageView imgCheck;
            TextView textTitulo, textDescricao;
            TextView btnResolver;
            OnItemListener onItemListener;

            public AjusteDispositivoModelViewHolder(View itemView, OnItemListener onItemListener) {
                super(itemView);
                this.onItemListener = onItemListener;

                // 1. Initialize our widgets
                imgCheck = itemView.findViewById(R.id.imgCheck);
                textTitulo = itemView.findViewById(R.id.textTitulo);
                textDescricao = itemView.findViewById(R.id.textDescricao);
                btnResolver = itemView.findViewById(R.id.textResolver);

                itemView.setOnClickListener(this);

                // The resolve link has its own listener, so a tap on it goes to onResolver and not
                // to the row's onClick.
                btnResolver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AjusteDispositivoModel ajusteDispositivoModel = listagem.get(getAdapterPosition());
                        onItemListener.onResolver(ajusteDispositivoModel);
                    }
                });
            }

            /**
             * Both branches set the icon and the link visibility, because a recycled holder keeps
             * whatever the previous item left there.
             */
            public void bind(AjusteDispositivoModel ajusteDispositivoModel) {
                if(ajusteDispositivoModel.getStOk()) {
                    imgCheck.setImageDrawable(itemView.getResources().getDrawable(R.drawable.check));
                    btnResolver.setVisibility(View.GONE);
                }else{
                    imgCheck.setImageDrawable(itemView.getResources().getDrawable(R.drawable.cancel));
                    btnResolver.setVisibility(View.VISIBLE);
                }
                textTitulo.setText(ajusteDispositivoModel.getTitulo());
                textDescricao.setText(ajusteDispositivoModel.getDescricao());
            }

            @Override
            public void onClick(View v) {
                // The item is looked up at tap time rather than kept from bind, so it is whatever
                // currently sits at this row's position in listagem.
                AjusteDispositivoModel ajusteDispositivoModel = listagem.get(getAdapterPosition());
                onItemListener.onItemClick(ajusteDispositivoModel);
            }
        }

        public interface OnItemListener{
            void onItemClick(AjusteDispositivoModel ajusteDispositivoModel);
            void onResolver(AjusteDispositivoModel ajusteDispositivoModel);
        }
}
