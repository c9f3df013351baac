package app.filter;

import android.widget.ArrayAdapter;
import android.widget.Filter;

import app.adapter.LocationAdapter;
import app.adapter.OrgaoEmissorAdapter;

import br.com.midemex.model.Cidade;
import br.com.midemex.model.Estado;
import br.com.midemex.model.OrgaoEmissorCNH;

import java.util.ArrayList;
import java.util.List;

/**
 * Type-ahead of the city (kind 1), state (kind 2) and issuing-body (kind 3) fields: keeps the
 * entries of the adapter's full copy whose name contains the typed text, ignoring case, and
 * shows them in the adapter's own list (the screen's list, which the item clicks index).
 */
public final class LocationFilter extends Filter {
    public final ArrayAdapter adapter;
    public final int kind;

    public LocationFilter(ArrayAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    private List todos() {
        return kind == 3 ? ((OrgaoEmissorAdapter) adapter).items : (List) ((LocationAdapter) adapter).items;
    }

    private String nome(Object item) {
        switch (kind) {
            case 1:
                return ((Cidade) item).getDsCidade();
            case 2:
                return ((Estado) item).getDsEstado();
            default:
                return ((OrgaoEmissorCNH) item).getCdOrgaoEmissorCNH();
        }
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return nome(resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String busca = constraint == null ? "" : constraint.toString().trim().toLowerCase();
        ArrayList encontrados = new ArrayList();
        synchronized (adapter) {
            for (Object item : todos()) {
                String nome = nome(item);
                if (nome != null && nome.toLowerCase().contains(busca)) {
                    encontrados.add(item);
                }
            }
        }
        FilterResults results = new FilterResults();
        results.values = encontrados;
        results.count = encontrados.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll((List) results.values);
        adapter.notifyDataSetChanged();
    }
}
