/*
 * Covers the history screen's messages tab, the single-message viewer and the ride message dialog,
 * all fed by rows inserted straight into the TbMensagem table. Tests either build a screen from an
 * intent they create, or take the intent that a click recorded on the shadow activity and build
 * the target from it. The controller kept in aberta is torn down after each test; the board opened
 * in the first test is destroyed inline before the history opens. The main looper is idled after
 * setup and after page changes before any list is read.
 */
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

/** The history screen and the viewer of one message. */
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
        // The row inserted below carries cdFilial 1 to match this current branch.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefCdFilialAtual", "1").apply();
        ContentValues cv = new ContentValues();
        cv.put("date", "17/12/2026 10:30:00");
        cv.put("cdFilial", 1);
        // The stored text holds HTML tags: the list row must show it with the tags stripped, while
        // the viewer's intent keeps the raw markup.
        cv.put("message", "<b>Troca</b> de turno");
        cv.put("cdChamado", 0);
        DbConnector.getHelper(context).getWritableDatabase().insert("TbMensagem", null, cv);

        // opened from the board's drawer
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefPerguntarLocalizacao", "false").apply();
        // The board is built with prefPerguntarLocalizacao already set to false, so its setup runs
        // with that preference off.
        ActivityController<br.com.midemex.MideMex> quadro = Robolectric.buildActivity(br.com.midemex.MideMex.class).setup();
        quadro.get().findViewById(R.id.btnHistorico).performClick();
        // getNextStartedActivity pops recorded starts in order; the loop skips intents without a
        // component until the history's explicit intent, or null, comes up.
        Intent historico = Shadows.shadowOf(quadro.get()).getNextStartedActivity();
        while (historico != null && historico.getComponent() == null) historico = Shadows.shadowOf(quadro.get()).getNextStartedActivity();
        quadro.pause().stop().destroy();
        assertEquals(HistoricoActivity.class.getName(), historico.getComponent().getClassName());
        ActivityController<HistoricoActivity> c = Robolectric.buildActivity(HistoricoActivity.class, historico).setup();
        aberta = c;
        ShadowLooper.idleMainLooper();
        ListView lista = c.get().findViewById(R.id.listViewMensagens);
        assertTrue(lista.getAdapter().getCount() >= 2); // newest first: this message under the header
        // getView at position 1 inflates the message row straight from the adapter, so the
        // stripped text can be read without laying out the list.
        TextView texto = lista.getAdapter().getView(1, null, lista).findViewById(R.id.messageBodyText);
        assertEquals("Troca de turno", texto.getText().toString());

        // Clicking position 1 with a null view starts the viewer; its intent carries the raw
        // stored HTML in dsMsg and the stored date string in dtMsg.
        lista.performItemClick(null, 1, 0);
        Intent aberto = Shadows.shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Mensagem.class.getName(), aberto.getComponent().getClassName());
        assertEquals("<b>Troca</b> de turno", aberto.getStringExtra("dsMsg"));
        assertEquals("17/12/2026 10:30:00", aberto.getStringExtra("dtMsg"));
    }

    /** Back on the messages tab after the third, a message that came meanwhile opens itself, not an older one. */
    @Test
    public void messagesTabRebuiltOpensTheRowTapped() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefCdFilialAtual", "1").apply();
        android.database.sqlite.SQLiteDatabase db = DbConnector.getHelper(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("date", "17/12/2026 10:30:00");
        cv.put("cdFilial", 1);
        cv.put("message", "Troca de turno");
        cv.put("cdChamado", 0);
        db.insert("TbMensagem", null, cv);
        // Built without an intent, unlike the first test, which opened the history from the board.
        ActivityController<HistoricoActivity> c = Robolectric.buildActivity(HistoricoActivity.class).setup();
        aberta = c;
        ShadowLooper.idleMainLooper();
        // The pager jumps two pages away without smooth scrolling; the second row is inserted
        // while the messages page is away, and the list is read only after returning to page 0.
        c.get().viewPager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        // cv is reused with only the date and message changed, so the second row keeps branch 1
        // and call 0; its later time puts it first under the header.
        cv.put("date", "17/12/2026 11:00:00");
        cv.put("message", "Reunião amanhã");
        db.insert("TbMensagem", null, cv);
        c.get().viewPager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();

        ListView lista = c.get().findViewById(R.id.listViewMensagens);
        // Position 1 must now open the newer message; getting the older text would mean the click
        // resolved against the list's data from before the rebuild.
        lista.performItemClick(null, 1, 0);
        Intent aberto = Shadows.shadowOf(c.get()).getNextStartedActivity();
        assertEquals("Reunião amanhã", aberto.getStringExtra("dsMsg"));
    }

    /** A ride's message history (MessageDialog as the ride detail opens it) lists only that call's messages; a row shows the whole text, the header nothing. */
    @Test
    public void rideMessageHistoryListsTheCallsMessages() {
        android.database.sqlite.SQLiteDatabase db = DbConnector.getHelper(context).getWritableDatabase();
        // Two rows belong to call 947113 and one to 947114, so the dialog for 947113 should hold
        // those two plus a header, a count of 3.
        for (String[] m : new String[][]{{"947113", "Passageiro a bordo"}, {"947113", "<i>Destino</i> alterado"}, {"947114", "Outra corrida"}}) {
            ContentValues cv = new ContentValues();
            cv.put("date", "17/12/2026 11:00:00");
            cv.put("cdFilial", 1);
            cv.put("message", m[1]);
            cv.put("cdChamado", Integer.parseInt(m[0]));
            db.insert("TbMensagem", null, cv);
        }
        // A bare FragmentActivity serves only as the host context for the dialog.
        ActivityController<androidx.fragment.app.FragmentActivity> c = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup();
        aberta = c;
        app.ui2.MessageDialog historico = new app.ui2.MessageDialog(c.get(), "947113");
        historico.show();
        ListView lista = historico.findViewById(R.id.setListView);
        assertEquals(3, lista.getAdapter().getCount());
        lista.performItemClick(null, 0, 0); // the header row opens nothing
        // The ride dialog is still the latest dialog and still showing, so the header click opened
        // nothing.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == historico && historico.isShowing());
        // Position 2 holds the call's second inserted row; its text dialog must show the message
        // with the italic tags stripped.
        lista.performItemClick(null, 2, 0);
        android.app.Dialog texto = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Destino alterado", ((TextView) texto.findViewById(android.R.id.message)).getText().toString());
    }

    /** The viewer shows the message's HTML as text with its date, in the size the driver chose. */
    @Test
    public void messageViewerShowsTheTextInTheChosenSize() {
        // prefFontSizeKey 3 is the only setting made here; the assertion below expects 29 sp,
        // converted with scaledDensity and allowed to differ by less than one pixel.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefFontSizeKey", "3").apply();
        Intent i = new Intent(context, Mensagem.class).putExtra("dsMsg", "<b>Troca</b> de turno").putExtra("dtMsg", "17/12/2026");
        ActivityController<Mensagem> c = Robolectric.buildActivity(Mensagem.class, i).setup();
        aberta = c;
        TextView texto = c.get().findViewById(R.id.messageText);
        assertEquals("Troca de turno", texto.getText().toString());
        assertEquals("17/12/2026", ((TextView) c.get().findViewById(R.id.dtMsg)).getText().toString());
        assertTrue(Math.abs(texto.getTextSize() - 29 * context.getResources().getDisplayMetrics().scaledDensity) < 1);
        c.get().findViewById(R.id.okButton).performClick();
        // The OK button must finish the activity.
        assertTrue(c.get().isFinishing());
    }

    /** The viewer keeps the screen bright while it shows and lets it dim when the driver leaves it. */
    @Test
    public void messageViewerLetsTheScreenDimWhenLeft() {
        Intent i = new Intent(context, Mensagem.class).putExtra("dsMsg", "Troca de turno").putExtra("dtMsg", "17/12/2026");
        ActivityController<Mensagem> c = Robolectric.buildActivity(Mensagem.class, i).setup();
        aberta = c;
        // setup() leaves the activity resumed, so the wake lock is held; pause must release it and
        // resume take it again, which ties it to the foreground state.
        assertTrue(c.get().wakeLock.isHeld());
        c.pause();
        assertTrue("the screen stays bright after leaving the message", !c.get().wakeLock.isHeld());
        c.resume();
        assertTrue(c.get().wakeLock.isHeld());
    }
}
