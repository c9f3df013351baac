/*
 * Adapter listing OrgaoEmissorCNH entries as code-and-description rows, with filtering delegated
 * to a LocationFilter and lookup by code through findOrgaoEmissor.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.R;
import br.com.midemex.model.OrgaoEmissorCNH;

import java.util.ArrayList;
import java.util.Iterator;

import app.filter.LocationFilter;

public final class OrgaoEmissorAdapter extends ArrayAdapter<OrgaoEmissorCNH> {
    public final LocationFilter filter = new LocationFilter(this, 3);
    public final ArrayList<OrgaoEmissorCNH> items;

    public OrgaoEmissorAdapter(DocumentCaptureActivity documentCaptureActivity, ArrayList<OrgaoEmissorCNH> arrayList) {
        super(documentCaptureActivity, 0, arrayList);
        // A separate copy of the starting list, so findOrgaoEmissor still searches every original
        // entry even if the list held by the ArrayAdapter later changes.
        this.items = new ArrayList<>(arrayList);
    }

    /**
     * Linear, case-insensitive match on the code. With no match it builds a new entry whose code
     * and description are both the uppercased input, so "sp" gives code "SP" and description "SP";
     * a null argument matches nothing and then throws at toUpperCase.
     */
    public final OrgaoEmissorCNH findOrgaoEmissor(String str) {
        Iterator<OrgaoEmissorCNH> it = this.items.iterator();
        while (it.hasNext()) {
            OrgaoEmissorCNH next = it.next();
            if (next.getCdOrgaoEmissorCNH().equalsIgnoreCase(str)) {
                return next;
            }
        }
        return new OrgaoEmissorCNH.OrgaoEmissorCNHBuilder().setCdOrgaoEmissorCNH(str.toUpperCase()).setDsOrgaoEmissorCNH(str.toUpperCase()).build();
    }

    @Override
    public final Filter getFilter() {
        return this.filter;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses a recycled row when one is given and inflates spinner_item only otherwise.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, viewGroup, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.textView1);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        OrgaoEmissorCNH orgaoEmissorCNH = getItem(i);
        if (orgaoEmissorCNH != null) {
            textView.setText(orgaoEmissorCNH.getCdOrgaoEmissorCNH());
            textView2.setText(orgaoEmissorCNH.getDsOrgaoEmissorCNH());
        }
        return view;
    }
}
