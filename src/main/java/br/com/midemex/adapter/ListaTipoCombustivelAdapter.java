/*
 * Spinner adapter for fuel types: getView builds the view of the closed spinner and
 * getDropDownView the rows of the open list, each showing description and code. A private copy
 * mirrors the shown items so getIndexDado can turn an item back into a position. atualizarDados
 * keeps the copy and the shown list in step.
 */
package br.com.midemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.midemex.R;
import br.com.midemex.model.TipoCombustivel;

import java.util.ArrayList;
import java.util.List;

public class ListaTipoCombustivelAdapter extends ArrayAdapter<TipoCombustivel> {
    private List<TipoCombustivel> tipoCombustivelsList;

    public ListaTipoCombustivelAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<TipoCombustivel> objects) {
        super(context, resource, textViewResourceId, objects);
        this.tipoCombustivelsList = new ArrayList<>(objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates a fresh view with no parent on every call, whether or not convertView is given.
        final View itemView = LayoutInflater.from(this.getContext()).inflate(R.layout.autocomplete_lista_simples,null, true);
        TextView txtDsItem = itemView.findViewById(R.id.dsItem);
        TextView txtIdItem = itemView.findViewById(R.id.idItem);

        TipoCombustivel item = this.getItem(position);

        if(item != null) {
            txtDsItem.setText(item.getDsTipoCombustivel());
            txtIdItem.setText(item.getCdTipoCombustivel());
        }

        return itemView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        super.getDropDownView(position, convertView, parent);
        // Reuses a recycled drop-down row when one is present.
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.autocomplete_lista_simples,parent, false);
        }

        TextView txtDsItem = convertView.findViewById(R.id.dsItem);
        TextView txtIdItem = convertView.findViewById(R.id.idItem);

        TipoCombustivel item = this.getItem(position);

        if(item != null) {
            txtDsItem.setText(item.getDsTipoCombustivel());
            txtIdItem.setText(item.getCdTipoCombustivel());
        }
        return convertView;
    }

    /**
     * Replaces the copy that getIndexDado searches and the displayed rows alike.
     */
    public void atualizarDados(List<TipoCombustivel> listagem){
        // Refills the copy before the shown list is cleared, so passing the superclass's own list
        // does not lose the items.
        this.tipoCombustivelsList.clear();
        this.tipoCombustivelsList.addAll(listagem);
        this.clear();
        this.addAll(this.tipoCombustivelsList);
        notifyDataSetChanged();
    }
    /**
     * Linear search of the copy by code that returns the first matching index; when nothing
     * matches it returns 0, the same as a match on the first row.
     */
    public int getIndexDado(TipoCombustivel objTipoCombustivel){
        int index = 0;
        for(int i = 0; i< tipoCombustivelsList.size(); i++){
            if(tipoCombustivelsList.get(i).getCdTipoCombustivel() == objTipoCombustivel.getCdTipoCombustivel())
                return i;
        }
        return index;
    }
}
