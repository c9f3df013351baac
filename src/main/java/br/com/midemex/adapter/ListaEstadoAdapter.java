/*
 * Backs an autocomplete field of states the same way as the city list. The filter narrows a master
 * copy by a case-insensitive substring of the state name and publishes the matches into
 * ArrayAdapter's display list. existe and getByNome resolve the field text by exact name against
 * the master copy. atualizarDados replaces only the master copy, so the rows on display change on
 * the next filtering pass.
 */
package br.com.midemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.midemex.R;
import br.com.midemex.model.Estado;

import java.util.ArrayList;
import java.util.List;

public class ListaEstadoAdapter extends ArrayAdapter<Estado> {

    /**
     * volatile so a copy swapped in by atualizarDados is seen by performFiltering, which Filter
     * runs on a worker thread.
     */
    private volatile List<Estado> estados;
    /**
     * Declared before the constructor, but it reads estados only when filtering runs, and by then
     * the constructor has set the copy.
     */
    private final Filter estadoFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Estado> suggestions = new ArrayList<>();

            // A null or empty constraint lists every state.
            if (constraint == null || constraint.length() == 0) {
                suggestions.addAll(estados);
            } else {
                // Lower-casing does not fold accents, e.g. "sao " becomes "sao" and does not match
                // "São Paulo".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Estado estado : estados) {
                    if (estado.getDsEstado().toLowerCase().contains(filterPattern)) {
                        suggestions.add(estado);
                    }
                }
            }

            results.values = suggestions;
            results.count = suggestions.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and swaps the rows on display for the matches.
            clear();
            if (results.values != null) addAll((List<Estado>) results.values);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Text written into the field when a state is picked: its name.
            return ((Estado) resultValue).getDsEstado();
        }
    };

    public ListaEstadoAdapter(@NonNull Context context, @NonNull List<Estado> estadoList) {
        // Resource 0 is passed because getView inflates its own layout.
        super(context, 0, estadoList);
        this.estados = new ArrayList<>(estadoList);
    }

    /**
     * Exact, case-sensitive comparison against the master copy, not the filtered rows.
     */
    public boolean existe(String nome) {
        for (Estado e : estados) {
            if (e.getDsEstado().equals(nome)) return true;
        }
        return false;
    }

    /**
     * Returns null when no state has exactly this name.
     */
    public Estado getByNome(String valor) {
        for (Estado e : estados) if (e.getDsEstado().equals(valor)) return e;
        return null;
    }

    @Override
    public Filter getFilter() {
        return estadoFilter;
    }

    @NonNull
    @Override
    public View getView(int posicao, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.autocomplete_lista_simples, parent, false);
        }

        TextView dsItem = convertView.findViewById(R.id.dsItem);
        TextView idItem = convertView.findViewById(R.id.idItem);

        Estado currentItem = getItem(posicao);

        if (currentItem != null) {
            dsItem.setText(currentItem.getDsEstado());
            idItem.setText(Integer.toString(currentItem.getCdEstado()));
        }

        return convertView;
    }

    public void atualizarDados(List<Estado> estados) {
        this.estados = new ArrayList<>(estados);
        notifyDataSetChanged();
    }
}
