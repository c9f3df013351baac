/*
 * Adapts lists for filtered selection in three modes: 0 shows Cidade items, 1 shows Estado items,
 * and 2, set only by the second constructor, shows a CharSequence array as a multi-choice list.
 * Because the content differs by mode, filter and items are typed Object. In modes 0 and 1 they
 * hold a LocationFilter and a copy of the item list; in mode 2 they hold the e.f argument and the
 * ListView. Each mode-dependent method casts them back according to mode.
 */
package app.adapter;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;


import app.filter.LocationFilter;

import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.R;
import br.com.midemex.model.Cidade;
import br.com.midemex.model.Estado;

import java.util.ArrayList;
import java.util.List;

public final class LocationAdapter extends ArrayAdapter {
    public final int mode;
    public final Object filter;
    public final Object items;

    /**
     * Mode 1 builds its LocationFilter with argument 2 and any other mode with 1; both keep their
     * own copy of the items for lookups.
     */
    public LocationAdapter(DocumentCaptureActivity context, ArrayList items, int mode) {
        super(context, 0, items);
        this.mode = mode;
        switch (mode) {
            case 1: {
                filter = new LocationFilter(this, 2);
                this.items = new ArrayList(items);
                break;
            }
            default: {
                filter = new LocationFilter(this, 1);
                this.items = new ArrayList(items);
                break;
            }
        }
    }

    /**
     * ArrayAdapter gets the sequences and android.R.id.text1; params and listView are stored in
     * the filter and items fields.
     */
    public LocationAdapter(e.f params, ContextThemeWrapper wrapper, int resource, CharSequence[] sequences, android.widget.ListView listView) {
        super(wrapper, resource, android.R.id.text1, sequences);
        mode = 2;
        this.filter = params;
        this.items = listView;
    }

    /**
     * Synchronized so that two calls cannot interleave the clear and addAll. Both branches replace
     * the lookup copy and then call notifyDataSetChanged. items must hold an ArrayList, as it does
     * in modes 0 and 1.
     */
    public synchronized void replaceItems(List items) {
        switch (this.mode) {
            case 0: {
                ArrayList target = (ArrayList) this.items;
                target.clear();
                target.addAll(items);
                this.notifyDataSetChanged();
                break;
            }
            default: {
                ArrayList target = (ArrayList) this.items;
                target.clear();
                target.addAll(items);
                this.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Exact, case-sensitive name comparison: mode 0 checks city names and every other mode checks
     * state names, so "Acre" and "acre" do not match.
     */
    public boolean containsName(String name) {
        switch (this.mode) {
            case 0: {
                for (Cidade cidade : (ArrayList<Cidade>) this.items) {
                    if (cidade.getDsCidade().equals(name)) {
                        return true;
                    }
                }
                return false;
            }
            default: {
                for (Estado estado : (ArrayList<Estado>) this.items) {
                    if (estado.getDsEstado().equals(name)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * Returns the first Cidade whose name equals name exactly, or null when none does.
     */
    public Cidade findCidade(String name) {
        for (Cidade cidade : (ArrayList<Cidade>) this.items) {
            if (cidade.getDsCidade().equals(name)) {
                return cidade;
            }
        }
        return null;
    }

    /**
     * Same as findCidade but over Estado names; returns null when no state matches.
     */
    public Estado findEstado(String name) {
        for (Estado estado : (ArrayList<Estado>) this.items) {
            if (estado.getDsEstado().equals(name)) {
                return estado;
            }
        }
        return null;
    }

    @Override
    public Filter getFilter() {
        Filter result;
        switch (this.mode) {
            case 0: {
                result = (LocationFilter) filter;
                break;
            }
            case 1: {
                result = (LocationFilter) filter;
                break;
            }
            default: {
                result = super.getFilter();
                break;
            }
        }
        return result;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view;
        switch (this.mode) {
            // Reuses convertView when given; text1 shows the city name and cnh shows its code as
            // text.
            case 0: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_code_spinner, parent, false);
                }
                TextView text = (TextView) convertView.findViewById(R.id.text1);
                TextView cdEstadoCidadeAux = (TextView) convertView.findViewById(R.id.cnh);
                Cidade cidade = (Cidade) this.getItem(pos);
                if (cidade != null) {
                    text.setText(cidade.getDsCidade());
                    cdEstadoCidadeAux.setText(Integer.toString(cidade.getCdCidade()));
                }
                view = convertView;
                break;
            }
            case 1: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_code_spinner, parent, false);
                }
                TextView text = (TextView) convertView.findViewById(R.id.text1);
                TextView cdEstadoCidadeAux = (TextView) convertView.findViewById(R.id.cnh);
                Estado estado = (Estado) this.getItem(pos);
                if (estado != null) {
                    text.setText(estado.getDsEstado());
                    cdEstadoCidadeAux.setText(Integer.toString(estado.getCdEstado()));
                }
                view = convertView;
                break;
            }
            default: {
                view = super.getView(pos, convertView, parent);
                // Restore the checked state of the row in the multi-choice list
                boolean[] checkedItems = ((e.f) this.filter).s;
                // A null array skips the check; a true entry marks the row checked, while false
                // entries never uncheck it.
                if (checkedItems != null && checkedItems[pos]) {
                    ((android.widget.ListView) this.items).setItemChecked(pos, true);
                }
                break;
            }
        }

        return view;
    }
}
