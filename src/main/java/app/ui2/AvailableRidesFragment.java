/*
 * Shows a dialog that cannot be cancelled. It lists the given strings, filters them through a
 * search view, and passes item clicks and the cancel button to handlers that receive this dialog.
 * The search view is hidden when the list is short.
 */
package app.ui2;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import app.login.ViewClickListener;
import br.com.midemex.R;
import br.com.midemex.SearchQueryListener;
import br.com.midemex.MideMex;
import br.com.midemex.MideMexCallbacks;

import java.util.ArrayList;

public final class AvailableRidesFragment extends Dialog {
    /**
     * Backs the list view; onCreate reads its count to decide whether the search view is shown.
     */
    public final ArrayAdapter adapter;
    public final ArrayList items;
    public final MideMexCallbacks listener;
    public final SearchView searchView;

    public AvailableRidesFragment(MideMex context, ArrayList strings, ArrayList list, MideMexCallbacks listener) {
        super(context);
        setContentView(R.layout.fragment_available_rides);
        setTitle(context.getResources().getString(R.string.escolha_base));
        // With setCancelable(false), the back key and outside touches leave the dialog open, so
        // the cancel button wired below is the exit this code provides.
        setCancelable(false);
        ListView listView = (ListView) findViewById(R.id.lista_enderecos);
        this.searchView = (SearchView) findViewById(R.id.lista_enderecos_SearchView1);
        this.items = list;
        this.listener = listener;
        ArrayAdapter arrayAdapter = new ArrayAdapter(context, 17367043, strings);
        this.adapter = arrayAdapter;
        listView.setAdapter(arrayAdapter);
        // Both the query listener and the item-click handler get this dialog plus a numeric
        // selector, and can reach the public fields above.
        this.searchView.setOnQueryTextListener(new SearchQueryListener(1, this));
        listView.setOnItemClickListener(new ItemClickHandler(this, 1));
        ((Button) findViewById(R.id.lista_enderecos_cancel_bt)).setOnClickListener(new ViewClickListener(7, this));
    }

    /**
     * By onCreate the constructor has already filled the adapter, so its count is final here: 6
     * entries hide the search view and 7 show it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search field is only shown for longer lists
        this.searchView.setVisibility(this.adapter.getCount() < 7 ? 8 : 0);
    }
}
