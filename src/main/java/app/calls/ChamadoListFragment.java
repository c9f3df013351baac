/*
 * Lists the open calls of the current branch (cdFilial) in a ListView under a header row, newest
 * id first. onCreateView reads cdFilial from the default preferences, so it must run before
 * onViewCreated, which queries TbChamado, maps each status code to a display string and binds the
 * rows through a SimpleAdapter. The public chamadosList is rebuilt in the same order as the rows,
 * so that the click handler can work from the tapped position.
 */
package app.calls;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import br.com.midemex.AppHelpers;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.SharedPreferencesHelper;

import app.ui2.ItemClickHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class ChamadoListFragment extends Fragment {

    public SharedPreferences prefs;
    /**
     * Holds one "cdChamado|cdStatus" string per row, such as "42|3", in the same order as the
     * rows. Because a header view is added, a tapped row's ListView position is one more than its
     * index here.
     */
    public final ArrayList chamadosList = new ArrayList();
    public String cdFilial = "";

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // carrega config do aplicativo
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferencesHelper sph = new SharedPreferencesHelper(prefs);

        // carrega cdFilial do sharedpreferences
        cdFilial = prefs.getString("prefCdFilialAtual", "0");

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chamado_list, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        String[] projection = new String[]{
                "cdChamado",
                "nrChamado",
                "dsTitulo",
                "dtAtividade",
                "cdStatus"
        };
        // cdFilial is bound as a selection argument rather than written into the SQL text.
        String selectTerms = "cdStatus not in (18,216) AND cdFilial=?";

        SQLiteDatabase database = DbConnector.getHelper(getView().getContext())
                .getReadableDatabase();

        Cursor cursor = database.query(
                "TbChamado",
                projection,
                selectTerms,
                new String[]{cdFilial},
                null,
                null,
                "id DESC"
        );

        ArrayList listData = new ArrayList();

        //Clear old items
        chamadosList.clear();
        // With an empty cursor, moveToFirst returns false and isAfterLast is true, so the loop is
        // skipped and the list shows only the header.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HashMap chamado = new HashMap();
            cursor.getString(0);
            String cdChamado = cursor.getString(0);
            String nrChamado = cursor.getString(1);
            String dsTitulo = cursor.getString(2);
            String dtAtividade = cursor.getString(3);
            int cdStatus = cursor.getInt(4);

            // A dtAtividade shorter than 16 characters is left as stored. The result starts with
            // the first five characters and a space, and the 11–16 range is handed to
            // AppHelpers.appendSubstring.
            if (dtAtividade != null && dtAtividade.length() >= 16) {
                dtAtividade = AppHelpers.appendSubstring(11, 16, dtAtividade,
                        new StringBuilder().append(dtAtividade.substring(0, 5)).append(" "));
            }

            // Any code missing from the switch keeps this default text. For example, a cdStatus of
            // 7 is shown as status_outro.
            String dsStatus = this.getResources().getString(R.string.status_outro);
            switch (cdStatus) {
                case 0: dsStatus = this.getResources().getString(R.string.status_aguardando); break;
                case 3: dsStatus = this.getResources().getString(R.string.status_no_local); break;
                case 4: dsStatus = this.getResources().getString(R.string.status_passageiro_a_bordo); break;
                case 5: dsStatus = this.getResources().getString(R.string.status_finalizado); break;
                case 22: dsStatus = this.getResources().getString(R.string.status_a_caminho); break;
                case 35: dsStatus = this.getResources().getString(R.string.status_aceito); break;
                case 158: dsStatus = this.getResources().getString(R.string.status_em_viagem); break;
                case 159: dsStatus = this.getResources().getString(R.string.status_em_pausa); break;
            }

            chamado.put("nrChamado", nrChamado);
            chamado.put("dsTitulo", dsTitulo);
            chamado.put("dtAtividade", dtAtividade);
            chamado.put("dsStatus", dsStatus);

            listData.add(chamado);
            // This is cleared before the loop, so that a rerun of onViewCreated does not append to
            // the entries from an earlier pass.
            chamadosList.add(cdChamado + "|" + cdStatus);
            cursor.moveToNext();
        }

        cursor.close();

        ListView listViewChamados = (ListView) getView().findViewById(R.id.listViewChamados);
        // reaproveita o inflater do fragment, criando-o se ainda não existir
        LayoutInflater layoutInflater = getLayoutInflater();
        View headerListView = layoutInflater.inflate(R.layout.fragment_chamado_list_header, null);
        // Adding the header shifts every adapter row down by one ListView position.
        listViewChamados.addHeaderView(headerListView);

        // Only dsStatus and dsTitulo are bound to the row views.
        android.widget.ListAdapter adapter = new SimpleAdapter(
                getView().getContext(),
                listData,
                R.layout.fragment_chamado_list_item,
                new String[]{"dsStatus", "dsTitulo"},
                new int[]{R.id.chamadoStatusText, R.id.chamadoTitleText});

        listViewChamados.setAdapter(adapter);
        // quando o usuario selecionar um chamado na lista, ir para a tela de detalhes
        listViewChamados.setOnItemClickListener(new ItemClickHandler(ChamadoListFragment.this, 3));
    }
}
