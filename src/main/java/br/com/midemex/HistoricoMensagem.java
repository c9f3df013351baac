/*
 * Lists general messages from TbMensagem, those with no cdChamado or cdChamado 0, newest id first,
 * showing a short date and the message text with HTML removed. Raw messages and dates are kept in
 * lists indexed like the rows, for MultiItemClickListener in mode 1.
 */
package br.com.midemex;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import br.com.midemex.data.DbConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HistoricoMensagem extends Activity {
    public HistoricoMensagem activity;
    /**
     * These lists hold the unmodified HTML and stored date of row i; with the header view in the
     * list, row i arrives as click position i + 1.
     */
    public final ArrayList<String> messages = new ArrayList<>();
    public final ArrayList<String> dates = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico_mensagem);
        activity = this;

        SQLiteDatabase database = DbConnector.getHelper(this).getReadableDatabase();
        String[] columns = {"date", "message"};
        String whereClause = "cdChamado is null or cdChamado = 0";
        Cursor cursor = database.query("TbMensagem", columns, whereClause, null, null, null, "id desc");

        List<Map<String, String>> listHashtag = new ArrayList<Map<String, String>>();
        String date;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Map<String, String> map = new HashMap<String, String>();
            date = cursor.getString(0);
            // Dates of 10 characters or fewer show as empty; longer ones are rebuilt from their
            // first five characters, a space, and the range 11 to 16 passed to appendSubstring.
            String dataFormatada = date.length() > 10?AppHelpers.appendSubstring(11, 16, date, new StringBuilder().append(date.substring(0, 5)).append(" ")):"";
            String msg = cursor.getString(1);
            messages.add(msg);
            dates.add(date);
            map.put("data", dataFormatada);

            Document jsoup = Jsoup.parse(msg);
            // text() drops the markup and keeps only the visible text, so "<b>Oi</b>" shows as
            // "Oi".
            msg = jsoup.text();
            map.put("msg", msg);
            listHashtag.add(map);
            cursor.moveToNext();
        }

        cursor.close();

        ListView minhaLista = (ListView) findViewById(R.id.listViewHistoricoMensagem);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_historico_mensagem_header, null);
        minhaLista.addHeaderView(view);

        SimpleAdapter adapter = new SimpleAdapter(
                HistoricoMensagem.this,
                listHashtag,
                R.layout.activity_historico_mensagem_item,
                new String[] {"data","msg"},
                new int[] {R.id.dataMensagem,R.id.viewMsg});

        minhaLista.setAdapter(adapter);
        minhaLista.setOnItemClickListener(new MultiItemClickListener(1, this));
    }
}
