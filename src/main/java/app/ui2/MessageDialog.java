/*
 * Dialog with two modes, chosen by the constructor used. Several fields hold different types
 * depending on the mode. In mode 0 (MideMex plus Intent), the dialog reads cdChamado from the
 * intent and binds MideMexConnectionService through a CallServiceConnection held in `state`.
 * `context` holds the MideMex, and two buttons send messages through SendMessageClickListener. In
 * mode 1 (activity plus chamado id), the dialog shows the stored message history for that chamado.
 * `state` and `context` become parallel lists of raw messages and raw dates, and `chamadoCode`
 * holds the ListView.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.FragmentActivity;

import app.ui.overlay.ActionClickListener;

import br.com.midemex.AppHelpers;
import br.com.midemex.MultiItemClickListener;
import br.com.midemex.R;
import br.com.midemex.MideMex;
import br.com.midemex.data.DbConnector;
import br.com.midemex.service.MideMexConnectionService;

import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;

public final class MessageDialog extends Dialog implements View.OnClickListener {
    /**
     * 0 means send mode and 1 means history mode. onStart, onStop and the casts below depend on
     * this value.
     */
    public final int mode;
    public Object state;
    public final Object context;
    public Object preferences;
    public Object chamadoCode;
    /**
     * Tracks whether the service is bound, so bind and unbind are never doubled.
     */
    private boolean bound;

    public MessageDialog(MideMex digital, Intent intent) {
        super(digital);
        this.mode = 0;
        this.state = null;
        this.context = digital;
        this.chamadoCode = "";
        try {
            chamadoCode = intent.getStringExtra("cdChamado");
            // A missing extra is turned into "". An exception while reading the intent leaves the
            // "" set above.
            if (chamadoCode == null) {
                chamadoCode = "";
            }
        } catch (Exception e) {
        }
        Intent serviceIntent = new Intent(digital, MideMexConnectionService.class);
        if (state == null) {
            state = new CallServiceConnection(this);
        }
        // The constructor binds immediately and sets bound. Because of this, the first onStart
        // finds bound true and does not bind a second time.
        digital.bindService(serviceIntent, (CallServiceConnection) state, Context.BIND_AUTO_CREATE);
        bound = true;
        PreferenceManager.getDefaultSharedPreferences(digital);
        setContentView(R.layout.textview);
        setTitle("Envio de Mensagem");
        Button button1 = findViewById(R.id.chamado_teste);
        Button button2 = findViewById(R.id.chamado_teste2);
        // The second button gets code 0 and the first button gets code 1.
        button2.setOnClickListener(new SendMessageClickListener(this, 0));
        button1.setOnClickListener(new SendMessageClickListener(this, 1));
    }

    public MessageDialog(FragmentActivity activity, String chamadoId) {
        super(activity);
        this.mode = 1;
        this.state = new ArrayList();
        this.context = new ArrayList();
        setTitle("Histórico de Atividades");

        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        setContentView(R.layout.listview);
        // In this mode chamadoCode holds the ListView, so it is cast every time it is used.
        chamadoCode = (ListView) findViewById(R.id.setListView);
        ((View) chamadoCode).setVisibility(View.VISIBLE);

        SQLiteDatabase db = DbConnector.getHelper(activity).getReadableDatabase();
        // Rows are read in insertion order (id asc), with the date in column 0 and the message in
        // column 1.
        Cursor cursor = db.query("TbMensagem", new String[]{"date", "message"}, AppHelpers.concat("cdChamado=", chamadoId), (String[]) null, (String) null, (String) null, "id asc");
        ArrayList messages = new ArrayList();
        cursor.moveToFirst();

        ArrayList messageText = (ArrayList) state;
        ArrayList dateList = (ArrayList) context;

        while (!cursor.isAfterLast()) {
            HashMap map = new HashMap();
            String dateStr = cursor.getString(0);
            // Dates longer than 10 characters are shown as the first five characters, a space, and
            // the part AppHelpers.appendSubstring takes between positions 11 and 16. Shorter dates
            // show as "".
            String formattedDate = dateStr.length() > 10 ? AppHelpers.appendSubstring(11, 16, dateStr, new StringBuilder().append(dateStr.substring(0, 5)).append(" ")) : "";
            String rawMsg = cursor.getString(1);
            // The raw message and raw date are kept in the parallel lists, while the list view
            // shows the formatted versions.
            messageText.add(rawMsg);
            dateList.add(dateStr);
            // Jsoup turns HTML markup into its plain text, so tags are not shown in the list.
            String cleanMsg = Jsoup.parse(rawMsg).text();
            map.put("data", formattedDate);
            map.put("msg", cleanMsg);
            messages.add(map);
            cursor.moveToNext();
        }
        cursor.close();
        View historyHeader = getLayoutInflater().inflate(R.layout.list_history_header, null);
        ((ListView) chamadoCode).addHeaderView(historyHeader);
        SimpleAdapter itemAdapter = new SimpleAdapter(activity, messages, R.layout.list_history_item, new String[]{"data", "msg"}, new int[]{R.id.textViewDate, R.id.textViewMsg});
        ((ListView) chamadoCode).setAdapter(itemAdapter);
        ((ListView) chamadoCode).setOnItemClickListener(new MultiItemClickListener(3, this));
        Button closeButton = findViewById(R.id.footer_button_dismiss);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new ActionClickListener(14, this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only send mode binds, and only when onStop has unbound. This restores the connection
        // when the dialog becomes visible again.
        if (mode == 0 && !bound) {
            ((Context) context).bindService(new Intent((Context) context, MideMexConnectionService.class), (CallServiceConnection) state, Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds when the dialog stops, so the service connection is not held while the dialog is
        // not visible.
        if (mode == 0 && bound) {
            ((Context) context).unbindService((CallServiceConnection) state);
            bound = false;
        }
    }

    @Override
    public final void onClick(View view) {
        // Both modes behave the same: the dialog closes only when the view is null.
        switch (this.mode) {
            case 0:
                if (view == null) {
                    dismiss();
                }
                break;
            default:
                if (view == null) {
                    dismiss();
                }
                break;
        }
    }
}
