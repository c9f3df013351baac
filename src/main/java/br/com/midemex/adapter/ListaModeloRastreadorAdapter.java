/*
 * Supplies rows for a picker of tracker models, showing the description and the numeric code in
 * autocomplete_lista_simples for both the closed view and the dropdown. A private copy of the
 * models is kept next to ArrayAdapter's display list. atualizarDados refills both lists, and
 * getIndexDado searches the copy to turn a selected model into a position.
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
import br.com.midemex.model.ModeloRastreador;

import java.util.ArrayList;
import java.util.List;

public class ListaModeloRastreadorAdapter extends ArrayAdapter<ModeloRastreador> {

    /**
     * Private copy used for index lookup; the constructor copies the argument so later changes to
     * the caller's list do not reach it.
     */
    private List<ModeloRastreador> tipoModeloRastreadorList;

    public ListaModeloRastreadorAdapter(Context context, int resources, int textViewId, List<ModeloRastreador> modeloRastreadorList) {
        super(context, resources, textViewId, modeloRastreadorList);
        this.tipoModeloRastreadorList = new ArrayList<>(modeloRastreadorList);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates a new row on each call, with no parent, and does not reuse convertView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.autocomplete_lista_simples, null, true);

        TextView dsItem = view.findViewById(R.id.dsItem);
        TextView idItem = view.findViewById(R.id.idItem);

        ModeloRastreador currentItem = getItem(position);

        if (currentItem != null) {
            dsItem.setText(currentItem.getDsModeloRastreador());
            // The code is turned into text because setText with a bare int would treat it as a
            // string resource id.
            idItem.setText(Integer.toString(currentItem.getCdModeloRastreador()));
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        super.getDropDownView(position, convertView, parent);

        // The dropdown reuses convertView when one is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.autocomplete_lista_simples, parent, false);
        }

        TextView dsItem = convertView.findViewById(R.id.dsItem);
        TextView idItem = convertView.findViewById(R.id.idItem);

        ModeloRastreador currentItem = getItem(position);
        if (currentItem != null) {
            dsItem.setText(currentItem.getDsModeloRastreador());
            idItem.setText(Integer.toString(currentItem.getCdModeloRastreador()));
        }

        return convertView;
    }

    public void atualizarDados(List<ModeloRastreador> modeloRastreadorList) {
        this.tipoModeloRastreadorList.clear();
        this.tipoModeloRastreadorList.addAll(modeloRastreadorList);
        this.clear();
        // The display list is rebuilt from the refreshed copy, so both lists hold the same models
        // in the same order, and an index from getIndexDado matches the display.
        this.addAll(this.tipoModeloRastreadorList);
        this.notifyDataSetChanged();
    }

    public int getIndexDado(ModeloRastreador modeloRastreadorSelecionado) {
        for (int i = 0; i < this.tipoModeloRastreadorList.size(); i++) {
            // Matches by code; 0 is returned when nothing matches, the same value as a match at
            // the first position.
            if (this.tipoModeloRastreadorList.get(i).getCdModeloRastreador() == modeloRastreadorSelecionado.getCdModeloRastreador()) {
                return i;
            }
        }
        return 0;
    }
}
