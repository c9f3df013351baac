/*
 * Lists the messages of the current branch that are not tied to a call, newest id first, each
 * showing a shortened date and its text with HTML tags removed. onCreateView stores cdFilial from
 * the preferences before onViewCreated runs the query. The raw message and raw date are kept in
 * two public lists in row order, alongside the display maps.
 */
package app.calls;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import br.com.midemex.MultiItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;

public class MensagemListFragment extends Fragment {

    public SharedPreferences prefs;
    public String cdFilial = "";
    public final ArrayList mensagemList = new ArrayList();
    public final ArrayList mensagemData = new ArrayList();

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
        return inflater.inflate(R.layout.fragment_mensagem_list, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        DbConnector dbHelper = DbConnector.getHelper(view.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = new String[]{
                "date",
                "message"
        };

        // The branch id is concatenated into the SQL text. A call id that is null or 0 marks a
        // general message.
        String selectTerms = "(cdChamado is null OR cdChamado = 0) AND cdFilial = " + cdFilial;

        Cursor cursor = db.query(
                "TbMensagem",
                projection,
                selectTerms,
                null,
                null,
                null,
                "id desc"
        );
        ArrayList listData = new ArrayList();
        mensagemList.clear();
        mensagemData.clear();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HashMap chamado = new HashMap();
            String data = cursor.getString(0);
            // Dates of 10 characters or fewer show an empty string. Longer ones go through
            // AppHelpers.appendSubstring, starting from their first five characters plus a space.
            String dataFormatada = data.length() > 10
                    ? AppHelpers.appendSubstring(11, 16, data,
                    new StringBuilder().append(data.substring(0, 5)).append(" "))
                    : "";

            String mensagem = cursor.getString(1);

            // These two lists are cleared above and filled in row order, so index i holds the
            // unformatted values behind row i.
            mensagemList.add(mensagem);
            mensagemData.add(data);

            // Jsoup parses the body as HTML and text() keeps only its visible text. For example,
            // "<b>Oi</b> tudo" becomes "Oi tudo".
            org.jsoup.nodes.Document doc = Jsoup.parse(mensagem);
            String textOrHtml = doc.text();

            chamado.put("data", dataFormatada);
            chamado.put("msg", textOrHtml);

            listData.add(chamado);
            cursor.moveToNext();
        }

        cursor.close();

        ListView listViewMensagens = (ListView) getView().findViewById(R.id.listViewMensagens);

        // reaproveita o inflater do fragment, criando-o se ainda não existir
        LayoutInflater layoutInflater = getLayoutInflater();
        View headerListView = layoutInflater.inflate(R.layout.fragment_mensagem_list_header, null);
        // As in the other lists, the header makes each row's ListView position one more than its
        // index in these lists.
        listViewMensagens.addHeaderView(headerListView);

        android.widget.ListAdapter adapter = new SimpleAdapter(
                view.getContext(),
                listData,
                R.layout.fragment_mensagem_list_item,
                new String[]{"data", "msg"},
                new int[]{R.id.messageDateText, R.id.messageBodyText});

        listViewMensagens.setAdapter(adapter);

        listViewMensagens.setOnItemClickListener(new MultiItemClickListener(9, MensagemListFragment.this));
    }
}
