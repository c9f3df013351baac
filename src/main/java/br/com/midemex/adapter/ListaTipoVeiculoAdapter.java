/*
 * Spinner adapter for vehicle types: getView builds the view of the closed spinner and
 * getDropDownView the open list rows, each with description and numeric code. A private copy
 * mirrors the shown items so getIndexDado can find the position of an item by its code.
 * atualizarDados keeps both lists in step.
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
import br.com.midemex.model.TipoVeiculo;

import java.util.ArrayList;
import java.util.List;

public class ListaTipoVeiculoAdapter extends ArrayAdapter<TipoVeiculo> {
    private List<TipoVeiculo> tipoVeiculosList;

    public ListaTipoVeiculoAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<TipoVeiculo> objects) {
        super(context, resource, textViewResourceId, objects);
        this.tipoVeiculosList = new ArrayList<>(objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates a new view with no parent on every call, so rows are never recycled here.
        final View itemView = LayoutInflater.from(this.getContext()).inflate(R.layout.autocomplete_lista_simples,null, true);
        TextView txtDsItem = itemView.findViewById(R.id.dsItem);
        TextView txtIdItem = itemView.findViewById(R.id.idItem);

        TipoVeiculo item = this.getItem(position);

        if(item != null) {
            txtDsItem.setText(item.getDsTipoVeiculo());
            // Converted to text because setText with a bare int would look up a string resource.
            txtIdItem.setText(Integer.toString(item.getCdTipoVeiculo()));
        }

        return itemView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        super.getDropDownView(position, convertView, parent);
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.autocomplete_lista_simples,parent, false);
        }

        TextView txtDsItem = convertView.findViewById(R.id.dsItem);
        TextView txtIdItem = convertView.findViewById(R.id.idItem);

        TipoVeiculo item = this.getItem(position);

        if(item != null) {
            txtDsItem.setText(item.getDsTipoVeiculo());
            txtIdItem.setText(Integer.toString(item.getCdTipoVeiculo()));
        }
        return convertView;
    }

    /**
     * Replaces the copy that getIndexDado searches and the displayed rows alike.
     */
    public void atualizarDados(List<TipoVeiculo> listagem){
        // Refills the copy before clearing the shown list, so passing the superclass's own list
        // does not lose the items.
        this.tipoVeiculosList.clear();
        this.tipoVeiculosList.addAll(listagem);
        this.clear();
        this.addAll(this.tipoVeiculosList);
        notifyDataSetChanged();
    }
    /**
     * Returns the index of the first entry in the copy with the same code, or 0 when there is
     * none, which a caller cannot tell apart from a match on the first row.
     */
    public int getIndexDado(TipoVeiculo objTipoVeiculo){
        int index = 0;
        for(int i = 0; i< tipoVeiculosList.size(); i++){
            if(tipoVeiculosList.get(i).getCdTipoVeiculo() == objTipoVeiculo.getCdTipoVeiculo())
                return i;
        }
        return index;
    }
}
