/*
 * Backs an autocomplete field of cities. The custom Filter narrows a private master list by a
 * case-insensitive substring of the city name and publishes the matches into ArrayAdapter's
 * display list. existe and getByNome resolve typed text against the master list by exact name.
 * atualizarDados swaps the master list, so new cities appear in the suggestions from the next
 * filtering pass.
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
import br.com.midemex.model.Cidade;

import java.util.ArrayList;
import java.util.List;

public class ListaCidadeAdapter extends ArrayAdapter<Cidade> {

    /**
     * Master list read by the filter; it is volatile so a list replaced by atualizarDados is seen
     * by performFiltering, which Filter runs on a worker thread.
     */
    private volatile List<Cidade> cidades;

    public ListaCidadeAdapter(@NonNull Context context, @NonNull List<Cidade> cidades) {
        // Resource 0 is passed because getView inflates its own layout.
        super(context, 0, cidades);
        this.cidades = new ArrayList<>(cidades);
    }

    private Filter cidadeFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Cidade> suggestions = new ArrayList<>();

            // A null or empty constraint returns every city, so an empty field shows the full
            // list.
            if (constraint == null || constraint.length() == 0) {
                suggestions.addAll(cidades);
            } else {
                // The pattern is lower-cased and trimmed, e.g. " Rio " becomes "rio" and matches
                // "Rio Branco".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Cidade cidade : cidades) {
                    if (cidade.getDsCidade().toLowerCase().contains(filterPattern)) {
                        suggestions.add(cidade);
                    }
                }
            }

            results.values = suggestions;
            results.count = suggestions.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; clearing and re-adding replaces the shown rows with the
            // matches, and null values leave the list empty.
            clear();
            if (results.values != null) addAll((List<Cidade>) results.values);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Text written into the field when a suggestion is picked: the city name, not the
            // code.
            return ((Cidade) resultValue).getDsCidade();
        }
    };

    @Override
    public Filter getFilter() {
        return cidadeFilter;
    }

    public boolean existe(String nome) {
        // Exact, case-sensitive comparison against the whole master list, not the filtered rows.
        for (Cidade cidade : cidades)
            if (cidade.getDsCidade().equals(nome)) return true;
        return false;
    }

    public Cidade getByNome(String nome) {
        for (Cidade cidade : cidades)
            if (cidade.getDsCidade().equals(nome)) return cidade;
        return null;
    }

    @NonNull
    @Override
    public View getView(int posicao, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.autocomplete_lista_simples, parent, false);

        TextView dsItem = convertView.findViewById(R.id.dsItem);
        TextView idItem = convertView.findViewById(R.id.idItem);

        Cidade currentItem = getItem(posicao);
        if (currentItem != null) {
            dsItem.setText(currentItem.getDsCidade());
            idItem.setText(Integer.toString(currentItem.getCdCidade()));
        }

        return convertView;
    }

    public void atualizarDados(List<Cidade> cidadeList) {
        // Only the master list changes here; the rows on display keep their old content until the
        // filter publishes again.
        cidades = new ArrayList<>(cidadeList);
        notifyDataSetChanged();
    }
}
