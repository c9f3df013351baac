/*
 * Shows a list of display names with an optional search box and reports, through
 * SincronizacaoListener, the two codes paired with the chosen name. Each idsList entry holds
 * underscore-separated parts, and the third part matches a display item. A selection reports the
 * first part as cdPessoa and the second as cdFilial, then dismisses. The OK button closes the
 * dialog without reporting anything.
 */
package br.com.midemex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import br.com.midemex.R;

import java.util.List;

public class SincronizacaoDialog extends Dialog {

    private final ListView listView;
    private final SearchView searchView;
    private final SincronizacaoListener listener;
    /**
     * Each entry must split on "_" into at least three parts, or selecionarItem fails on parts[2].
     */
    private final List<String> idsList;
    private final ArrayAdapter<String> adapter;

    public interface SincronizacaoListener {
        void onSelect(OnSelectResult result);
    }

    public class OnSelectResult {

        private String cdPessoa;
        private String cdFilial;

        public OnSelectResult(String cdPessoa, String cdFilial) {
            this.cdPessoa = cdPessoa;
            this.cdFilial = cdFilial;
        }

        public String getCdPessoa() {
            return cdPessoa;
        }

        public String getCdFilial() {
            return cdFilial;
        }
    }

    public SincronizacaoDialog(Activity activity, List<String> items, List<String> idsList, SincronizacaoListener listener) {
        super(activity);

        setContentView(R.layout.taxi_messagelist);
        setTitle(activity.getResources().getString(R.string.textDefinaOPerfil));
        // Back and outside taps do not close it; only a matching selection or the OK button does.
        setCancelable(false);

        listView = findViewById(R.id.lstMessageList);
        searchView = findViewById(R.id.searchView);
        this.idsList = idsList;
        this.listener = listener;

        adapter = new ArrayAdapter<>(
                activity,
                android.R.layout.simple_list_item_1,
                items
        );

        listView.setAdapter(adapter);
        configurarEventos();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        atualizarVisibilidadePesquisa();
    }

    private void configurarEventos() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering changes the adapter's visible items and their positions, which is why
                // a selection is matched by text rather than by index.
                adapter.getFilter().filter(newText);
                return false;
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            String item = (String) parent.getItemAtPosition(position);
            selecionarItem(item);
        });

        Button btnOk = findViewById(R.id.btnMensagemHistOK);
        btnOk.setOnClickListener(v -> dismiss());
    }

    /**
     * Exact text match against the third part of each id. With duplicate names the earliest id
     * wins; with no match nothing is reported and the dialog stays open.
     */
    private void selecionarItem(String selectedItem) {
        for (String id : idsList) {
            String[] parts = id.split("_");
            if (parts[2].equals(selectedItem)) {
                listener.onSelect(new OnSelectResult(parts[0], parts[1]));
                dismiss();
                break;
            }
        }
    }

    /**
     * Hides search for fewer than 7 items: 6 gives GONE and 7 gives VISIBLE. It uses the adapter's
     * current count, so while a filter is active it counts only the filtered items; onCreate calls
     * it when the dialog is first shown.
     */
    public void atualizarVisibilidadePesquisa() {
        searchView.setVisibility(adapter.getCount() < 7 ? View.GONE : View.VISIBLE);
    }
}
