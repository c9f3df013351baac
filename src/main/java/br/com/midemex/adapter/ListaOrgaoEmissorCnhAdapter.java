/*
 * Backs an autocomplete field of CNH issuing bodies with two lists: a private copy that feeds the
 * filter and the code lookups, and the ArrayAdapter's own list, which holds the rows now shown.
 * Typing runs performFiltering on a worker thread against the copy. publishResults then swaps the
 * matches into the shown list, and getView draws each one as description plus code. Picking a
 * suggestion writes its code back into the field through convertResultToString.
 */
package br.com.midemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.midemex.R;
import br.com.midemex.model.OrgaoEmissorCNH;

import java.util.ArrayList;
import java.util.List;

public class ListaOrgaoEmissorCnhAdapter extends ArrayAdapter<OrgaoEmissorCNH> {
    /**
     * The filter's worker thread reads this copy while atualizarDados replaces it from another
     * thread, hence volatile; the shown rows live separately in the superclass.
     */
    private volatile List<OrgaoEmissorCNH> orgaosEmissoresCnh;

    public ListaOrgaoEmissorCnhAdapter(Context context, List<OrgaoEmissorCNH> orgaoEmissorCNHS) {
        super(context, 0, orgaoEmissorCNHS);
        // The copy is needed because publishResults clears the superclass list, which is the
        // caller's list itself, while the copy stays whole as the filter source.
        this.orgaosEmissoresCnh = new ArrayList<>(orgaoEmissorCNHS);
    }

    /**
     * Matches the code case-insensitively against the full copy, not only the filtered rows; a
     * null argument never matches.
     */
    public boolean existe(String cdOrgaoEmissorCnh){
        for(OrgaoEmissorCNH orgaoEmissorCNH: this.orgaosEmissoresCnh)
           if(orgaoEmissorCNH.getCdOrgaoEmissorCNH().equalsIgnoreCase(cdOrgaoEmissorCnh))
               return true;
        return false;
    }

    public OrgaoEmissorCNH getByCod(String cdOrgaoEmissorCnh){
        for(OrgaoEmissorCNH orgaoEmissorCNH: this.orgaosEmissoresCnh)
            if(orgaoEmissorCNH.getCdOrgaoEmissorCNH().equalsIgnoreCase(cdOrgaoEmissorCnh))
                return orgaoEmissorCNH;
        // With no match, builds a new item whose code and description are both the upper-cased
        // input, so "abc" gives "ABC" for both; the new item is not added to any list.
        return new OrgaoEmissorCNH.OrgaoEmissorCNHBuilder()
                .setCdOrgaoEmissorCNH(cdOrgaoEmissorCnh.toUpperCase())
                .setDsOrgaoEmissorCNH(cdOrgaoEmissorCnh.toUpperCase())
                .build();
    }

    @NonNull
    @Override
    public android.widget.Filter getFilter() {
        return this.orgaoFilter;
    }

    private android.widget.Filter orgaoFilter = new android.widget.Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence textoDigitado) {
            FilterResults filterResults = new FilterResults();
            List<OrgaoEmissorCNH> suggestions = new ArrayList<>();
            // Empty or null text offers every item.
            if (textoDigitado == null || textoDigitado.length() == 0) {
                suggestions.addAll(orgaosEmissoresCnh);
            } else {
                // Trims and lower-cases the text, then tests for a substring of the code only:
                // typing " Sp " becomes "sp" and matches a code such as "SSP".
                String filterPattern = textoDigitado.toString().toLowerCase().trim();
                for (OrgaoEmissorCNH item : orgaosEmissoresCnh) {
                    if (item.getCdOrgaoEmissorCNH().toLowerCase().contains(filterPattern)) {
                        suggestions.add(item);
                    }
                }
            }
            filterResults.values = suggestions;
            filterResults.count = suggestions.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence textoDigitado, FilterResults results) {

            // Runs on the UI thread; clearing and then adding rewrites the shown list so it holds
            // only the results for the last text.
            clear();
            if (results.values != null) {
                addAll((List) results.values);
            }
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((OrgaoEmissorCNH) resultValue).getCdOrgaoEmissorCNH();
        }
    };

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reuses a recycled row when one is given; description goes to dsItem and code to idItem.
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.autocomplete_lista_simples,parent, false);
        }

        TextView txtDsItem = convertView.findViewById(R.id.dsItem);
        TextView txtIdItem = convertView.findViewById(R.id.idItem);

        OrgaoEmissorCNH item = getItem(position);

        if(item != null) {
            txtDsItem.setText(item.getDsOrgaoEmissorCNH());
            txtIdItem.setText(item.getCdOrgaoEmissorCNH());
        }
        return convertView;
    }

    /**
     * Replaces only the filter source; the shown rows change when the filter next publishes
     * results.
     */
    public void atualizarDados(List<OrgaoEmissorCNH> listagem){
        this.orgaosEmissoresCnh = new ArrayList<>(listagem);
        notifyDataSetChanged();
    }
}
