/*
 * Spinner adapter for vehicle tracker types: getView builds the view of the closed spinner and
 * getDropDownView the open list rows, each showing description and numeric code. A private copy
 * mirrors the shown items so getIndexDado can map an item to its position. atualizarDados
 * refreshes the copy and the shown list together.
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
import br.com.midemex.model.TipoRastreadorVeiculo;

import java.util.ArrayList;
import java.util.List;

public class ListaTipoRastreadorVeiculoAdapter extends ArrayAdapter<TipoRastreadorVeiculo> {
    private List<TipoRastreadorVeiculo> tipoRastreadorVeiculosList;

    public ListaTipoRastreadorVeiculoAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<TipoRastreadorVeiculo> objects) {
        super(context, resource, textViewResourceId, objects);
        this.tipoRastreadorVeiculosList = new ArrayList<>(objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates a fresh view with no parent on every call rather than reusing convertView.
        final View itemView = LayoutInflater.from(this.getContext()).inflate(R.layout.autocomplete_lista_simples,null, true);
        TextView txtDsItem = itemView.findViewById(R.id.dsItem);
        TextView txtIdItem = itemView.findViewById(R.id.idItem);

        TipoRastreadorVeiculo item = this.getItem(position);

        if(item != null) {
            txtDsItem.setText(item.getDsTipoRastreadorVeiculo());
            // Converted to text because setText with a bare int would be taken as a string
            // resource id.
            txtIdItem.setText(Integer.toString(item.getCdTipoRastreadorVeiculo()));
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

        TipoRastreadorVeiculo item = this.getItem(position);

        if(item != null) {
            txtDsItem.setText(item.getDsTipoRastreadorVeiculo());
            txtIdItem.setText(Integer.toString(item.getCdTipoRastreadorVeiculo()));
        }
        return convertView;
    }

    /**
     * Replaces the copy that getIndexDado searches and the displayed rows alike.
     */
    public void atualizarDados(List<TipoRastreadorVeiculo> listagem){
        // Refills the copy first, so a caller passing the list the superclass displays still ends
        // with its items shown.
        this.tipoRastreadorVeiculosList.clear();
        this.tipoRastreadorVeiculosList.addAll(listagem);
        this.clear();
        this.addAll(this.tipoRastreadorVeiculosList);
        notifyDataSetChanged();
    }
    /**
     * Linear search by code: with codes 3, 5, 7 in the copy, code 5 gives 1, while code 9 matches
     * nothing and gives 0, the same as the first row.
     */
    public int getIndexDado(TipoRastreadorVeiculo objTipoRastreadorVeiculo){
        int index = 0;
        for(int i = 0; i< tipoRastreadorVeiculosList.size(); i++){
            if(tipoRastreadorVeiculosList.get(i).getCdTipoRastreadorVeiculo() == objTipoRastreadorVeiculo.getCdTipoRastreadorVeiculo())
                return i;
        }
        return index;
    }
}
