/*
 * Lists the current branch's messages from TbMensagem that are not tied to a call (cdChamado null
 * or 0), newest first, under a header row. Each row shows a shortened date and the message reduced
 * to plain text with Jsoup. The raw message and raw date are kept in two parallel lists, and
 * tapping a row opens the Mensagem activity with both.
 */
package br.com.midemex.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.dialog.Mensagem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;

public class HistoricoMensagemFragment extends Fragment {

    SharedPreferences prefs;
    SharedPreferencesHelper prefsHelper;
    String cdFilialAtual = "";
    /**
     * Raw message text for each row, in the same order as the rows after the header; dsListDt
     * holds the matching full date at the same index.
     */
    private ArrayList< String> dsList = new ArrayList<>();
    private ArrayList< String> dsListDt = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        this.prefsHelper = new SharedPreferencesHelper(prefs);

        cdFilialAtual = prefs.getString("prefCdFilialAtual", "0");

        return inflater.inflate(R.layout.hist_mensagem, container, false);

    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String[] columns = new String[]{"date", "message"};
        SQLiteDatabase db = DbConnector.getHelper(view.getContext()).getReadableDatabase();
        Cursor cursor = db.query("TbMensagem", columns, "(cdChamado is null OR cdChamado = 0) AND cdFilial = " + cdFilialAtual, null, null, null, "id desc");

        List<Map<String, String>> messageList = new ArrayList<Map<String, String>>();
        dsList.clear();
        dsListDt.clear();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Map<String, String> messageItem = new HashMap<String, String>();

            String date = cursor.getString(0);

            // Expects a dd/MM/yyyy HH:mm layout: a longer value becomes "dd/MM HH:mm" from its
            // first five characters and characters 11 to 15, while a value of 10 or fewer
            // characters is shown blank.
            if(date.length() > 10)
            {
                date = date.substring(0, 5) + " " + date.substring(11,16);
            }
            else
            {
                date = "";
            }
            String message = cursor.getString(1);
            dsList.add(message);
            // The unshortened column value is stored here, so the detail screen receives the full
            // date and not the list's shortened form.
            dsListDt.add(cursor.getString(0));
            messageItem.put("data", date);
            // Jsoup.parse(...).text() drops the tags and collapses whitespace for the one-line
            // preview, while dsList keeps the original markup.
            messageItem.put("msg", Jsoup.parse(message).text());
            messageList.add(messageItem);
            cursor.moveToNext();
        }

        cursor.close();


        ListView messageListView = (ListView) this.getView().findViewById(R.id.lstHistMensagem);

        View headerView = this.getLayoutInflater().inflate(R.layout.message_list_item_header, null);

        messageListView.addHeaderView(headerView);
        SimpleAdapter simpleAdapter = new SimpleAdapter(view.getContext(), messageList, R.layout.message_list_item, new String[]{"data", "msg"}, new int[]{R.id.date, R.id.title});
        messageListView.setAdapter(simpleAdapter);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View itemView, int itemIndex, long id) {
                // Position 0 is the header. Decrementing the index maps the tap onto the parallel
                // lists, which have no header entry.
                if (itemIndex > 0) {
                    itemIndex--;
                    String message = dsList.get(itemIndex);
                    String data = dsListDt.get(itemIndex);

                    // The intent uses the context of the fragment's root view, which the listener
                    // can reach because the parameter is declared final.
                    Intent newActivityIntent = new Intent(view.getContext(), Mensagem.class);

                    // Add the message date and text to the intent
                    newActivityIntent.putExtra("dtMsg", data);
                    newActivityIntent.putExtra("dsMsg", message);

                    // Start the new activity
                    startActivity(newActivityIntent);
                }
            }
        });

    }
}
