/*
 * Supplies rows for a list or spinner of CNH categories, each showing the description and the
 * numeric code in the shared autocomplete_lista_simples layout. Two lists are kept: the display
 * list given to ArrayAdapter, and a private copy, categoriasCnh. atualizarDados refreshes both
 * lists together, and getIndexDado searches the copy to turn a selected category back into a
 * position.
 */
package br.com.midemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.midemex.R;
import br.com.midemex.model.CategoriaCNH;

import java.util.ArrayList;
import java.util.List;

public class ListaCategoriaCnhAdapter extends ArrayAdapter<CategoriaCNH> {

    /**
     * Private copy used only for index lookups; the constructor copies the argument so later
     * changes to the caller's list do not reach it.
     */
    private List<CategoriaCNH> categoriasCnh;

    public ListaCategoriaCnhAdapter(Context context, int dataLayout, int resource, List<CategoriaCNH> categorias) {
        super(context, dataLayout, resource, categorias);
        this.categoriasCnh = new ArrayList<>(categorias);
    }

    @Override
    public View getView(int posicao, View convertView, ViewGroup parent) {
        // A recycled row is reused when given; only a null convertView causes inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.autocomplete_lista_simples, parent, false);
        }

        TextView dsItem = convertView.findViewById(R.id.dsItem);
        TextView idItem = convertView.findViewById(R.id.idItem);

        CategoriaCNH currentItem = getItem(posicao);

        if (currentItem != null) {
            dsItem.setText(currentItem.getDsCategoria());
            // The code is an int, so it is turned into text first, because setText with a bare int
            // would treat it as a string resource id.
            idItem.setText(Integer.toString(currentItem.getCdCategoria()));
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int posicao, View convertView, ViewGroup parent) {
        // Only the view built below is returned.
        super.getDropDownView(posicao, convertView, parent);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.autocomplete_lista_simples, parent, false);
        }

        TextView dsItem = convertView.findViewById(R.id.dsItem);
        TextView idItem = convertView.findViewById(R.id.idItem);

        CategoriaCNH currentItem = getItem(posicao);

        if (currentItem != null) {
            dsItem.setText(currentItem.getDsCategoria());
            idItem.setText(Integer.toString(currentItem.getCdCategoria()));
        }

        return convertView;
    }

    public void atualizarDados(List<CategoriaCNH> categoriaCNHList) {
        // Copying first keeps the new data intact even if the caller passes a list that is cleared
        // below, such as one of this adapter's own lists.
        List<CategoriaCNH> novosDados = new ArrayList<>(categoriaCNHList);
        this.categoriasCnh.clear();
        this.categoriasCnh.addAll(novosDados);
        this.clear();
        this.addAll(novosDados);
        this.notifyDataSetChanged();
    }

    public int getIndexDado(CategoriaCNH categoriaCNHSelecionado) {
        if (categoriaCNHSelecionado == null) {
            return 0;
        }

        for (int i = 0; i < this.categoriasCnh.size(); i++) {
            // Matches by cdCategoria, not by object identity, so a category object built elsewhere
            // with the same code still finds its row.
            if (this.categoriasCnh.get(i).getCdCategoria() == categoriaCNHSelecionado.getCdCategoria()) {
                return i;
            }
        }

        // No match gives 0, the same value as a match at the first position, and a null argument
        // gives 0 as well.
        return 0;
    }
}
