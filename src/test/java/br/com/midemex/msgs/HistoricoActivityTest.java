package br.com.midemex.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import br.com.midemex.HistoricoActivity;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.dialog.Mensagem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The history screen (J39) and the viewer of one message (J36). */
@RunWith(RobolectricTestRunner.class)
public class HistoricoActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<?> aberta;

    @After
    public void tearDown() {
        if (aberta != null) aberta.pause().stop().destroy();
    }

    /** The messages tab lists the branch's messages as plain text; a row opens the whole message. */
    @Test
    public void messagesTabListsTheBaseMessagesAndOpensOne() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefCdFilialAtual", "1").apply();
        ContentValues cv = new ContentValues();
        cv.put("date", "17/12/2026 10:30:00");
        cv.put("cdFilial", 1);
        cv.put("message", "<b>Troca</b> de turno");
        cv.put("cdChamado", 0);
        DbConnector.getHelper(context).getWritableDatabase().insert("TbMensagem", null, cv);

        ActivityController<HistoricoActivity> c = Robolectric.buildActivity(HistoricoActivity.class).setup();
        aberta = c;
        ShadowLooper.idleMainLooper();
        ListView lista = c.get().findViewById(R.id.listViewMensagens);
        assertEquals(2, lista.getAdapter().getCount());
        TextView texto = lista.getAdapter().getView(1, null, lista).findViewById(2131297569);
        assertEquals("Troca de turno", texto.getText().toString());

        lista.performItemClick(null, 1, 0);
        Intent aberto = Shadows.shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Mensagem.class.getName(), aberto.getComponent().getClassName());
        assertEquals("<b>Troca</b> de turno", aberto.getStringExtra("dsMsg"));
        assertEquals("17/12/2026 10:30:00", aberto.getStringExtra("dtMsg"));
    }

    /** The viewer shows the message's HTML as text with its date, in the size the driver chose. */
    @Test
    public void messageViewerShowsTheTextInTheChosenSize() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefFontSizeKey", "3").apply();
        Intent i = new Intent(context, Mensagem.class).putExtra("dsMsg", "<b>Troca</b> de turno").putExtra("dtMsg", "17/12/2026");
        ActivityController<Mensagem> c = Robolectric.buildActivity(Mensagem.class, i).setup();
        aberta = c;
        TextView texto = c.get().findViewById(R.id.messageText);
        assertEquals("Troca de turno", texto.getText().toString());
        assertEquals("17/12/2026", ((TextView) c.get().findViewById(R.id.dtMsg)).getText().toString());
        assertTrue(Math.abs(texto.getTextSize() - 29 * context.getResources().getDisplayMetrics().scaledDensity) < 1);
        c.get().findViewById(R.id.okButton).performClick();
        assertTrue(c.get().isFinishing());
    }
}
