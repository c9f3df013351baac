/*
 * Exercises the rides tab of the history screen. abreAbaCorridas sets branch 1, stores the
 * driver's code, has StandIns record two rides dated now, builds HistoricoActivity, selects its
 * third tab and returns the tab fragment. Each test then works on that tab's completed-rides or
 * summary child fragment. Loading is asynchronous, so tests poll with espera before asserting, and
 * each test uses its own driver code (7001 to 7004) to keep its rides apart from those of other
 * tests. The last test recreates the activity and walks the whole fragment tree with abertos to
 * confirm that no detail or date dialog survived.
 */
package br.com.midemex.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;


import app.calls.ChamadoTabFragment;
import app.calls.CompletedCallsFragment;
import app.calls.ResumoChamadoFragment;
import app.ui2.ChamadoDetailFragment2;

import br.com.midemex.HistoricoActivity;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

/** The history screen's rides tab: completed rides with their count, total and detail, the summary by day. */
@RunWith(RobolectricTestRunner.class)
public class HistoricoCorridasTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by abreAbaCorridas; tearDown stays a no-op when a test fails before that point.
     */
    private ActivityController<HistoricoActivity> controller;

    @Before
    public void setUp() {
        StandIns.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Runs at most 100 rounds of a 50 ms sleep and a main looper idle, about 5 s in all. It
     * returns silently on timeout, leaving the assertions that follow to report the failure.
     */
    private static void espera(BooleanSupplier pronto) throws InterruptedException {
        for (int i = 0; i < 100 && !pronto.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The driver of branch 1 as the terminal login leaves it, with two rides the base recorded today. */
    private ChamadoTabFragment abreAbaCorridas(String cdPessoa) {
        // Branch 1 becomes current, the same key "1" the driver code is stored under on the next
        // line.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefCdFilialAtual", "1").apply();
        new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase())
                .setPreference("1", "cdPessoaMotorista", "int", cdPessoa);
        // Both rides carry the current time, so they fall inside the default date range and into
        // today's summary.
        String agora = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
        StandIns.concluiCorrida(cdPessoa, agora, "20.00", "Dinheiro", "Rua A, 1", "Rua B, 2");
        StandIns.concluiCorrida(cdPessoa, agora, "15.50", "Dinheiro", "Rua C, 3", "Rua D, 4");
        // The history screen, its third tab tapped.
        controller = Robolectric.buildActivity(HistoricoActivity.class).setup();
        // Index 2 is the third tab; the idle lets the tab switch take effect before the fragment
        // is read.
        controller.get().tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        ChamadoTabFragment aba = (ChamadoTabFragment) controller.get().pagerAdapter.getItem(2);
        // A second idle lets work posted by the tab fragment run before the caller reads its
        // children.
        ShadowLooper.idleMainLooper();
        return aba;
    }

    @Test
    public void completedRidesShowWithTheirCountTotalAndDetail() throws Exception {
        CompletedCallsFragment concluidas = abreAbaCorridas("7001").firstTabFragment;
        // Waits for both rides and for the count text to move off "N/D", since the list and the
        // statistics can fill at different moments.
        espera(() -> concluidas.adapter.items.size() == 2 && !"N/D".equals(concluidas.firstStatView.getText().toString()));
        assertEquals(2, concluidas.adapter.items.size());
        assertEquals("2", concluidas.firstStatView.getText().toString());
        // 20.00 + 15.50 = 35.50; the pattern accepts either "." or "," as the decimal separator.
        assertTrue(concluidas.secondStatView.getText().toString(), concluidas.secondStatView.getText().toString().matches("R\\$ 35[.,]50"));

        // No view holders exist before measure and layout, so the click below would have nothing
        // to act on.
        concluidas.recyclerView.measure(1000, 1000);
        concluidas.recyclerView.layout(0, 0, 1000, 1000);
        concluidas.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        espera(() -> concluidas.getChildFragmentManager().findFragmentByTag("detalheCorridaConcluidaDialog") != null);
        ChamadoDetailFragment2 detalhe =
                (ChamadoDetailFragment2) concluidas.getChildFragmentManager().findFragmentByTag("detalheCorridaConcluidaDialog");
        assertNotNull(detalhe);
        // Position 0 is the first recorded ride, whose origin is "Rua A, 1".
        assertEquals("Rua A, 1", detalhe.origemText.getText().toString());
    }

    @Test
    public void summaryGroupsTheDaysRidesByPaymentWithTheDayTotal() throws Exception {
        ChamadoTabFragment aba = abreAbaCorridas("7002");
        aba.secondTabButton.performClick();
        ShadowLooper.idleMainLooper();
        ResumoChamadoFragment resumo = aba.secondTabFragment;
        // The summary counts as loaded once its progress dialog exists and is no longer showing.
        espera(() -> resumo.mProgressDialog != null && !resumo.mProgressDialog.isShowing());
        String texto = resumo.txtTermoBusca.getText().toString();
        String hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // Expected text: a newline, today's date, a newline, then "02 Dinheir ", meaning two rides
        // paid by Dinheiro with the label cut to seven characters.
        assertTrue(texto, texto.startsWith("\n" + hoje + "\n02 Dinheir "));
        // (?s) lets .* span lines; the text must end with 22 dashes, a line starting "02  Total:",
        // the 35.50 total and a final newline.
        assertTrue(texto, texto.matches("(?s).*-{22}\n02  Total:.*35[.,]50\n"));
    }

    /** A range picked in the date dialog is the one asked for: a wider start brings an older ride in. */
    @Test
    public void pickedDateRangeReloadsListAndStatistics() throws Exception {
        java.util.Calendar antiga = java.util.Calendar.getInstance();
        // Twenty days back, outside the default range, so this ride makes no third count until the
        // range is widened.
        antiga.add(java.util.Calendar.DAY_OF_MONTH, -20);
        StandIns.concluiCorrida("7003", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(antiga.getTime()), "50.00", "Cartao", "Rua E, 5", "Rua F, 6");
        CompletedCallsFragment concluidas = abreAbaCorridas("7003").firstTabFragment;
        espera(() -> "2".equals(concluidas.firstStatView.getText().toString()));
        assertEquals("2", concluidas.firstStatView.getText().toString());

        // The share button opens the date range dialog; after confirmation its label starts with
        // the chosen start date.
        concluidas.shareButton.performClick();
        ShadowLooper.idleMainLooper();
        // Opens the start date picker, which the next two lines set to the old ride's date and
        // confirm.
        concluidas.dialog.startButton.performClick();
        concluidas.dialog.startPicker.updateDate(antiga.get(java.util.Calendar.YEAR), antiga.get(java.util.Calendar.MONTH), antiga.get(java.util.Calendar.DAY_OF_MONTH));
        concluidas.dialog.startPicker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ((android.app.AlertDialog) concluidas.dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the range reloads the list and the statistics to three rides: the two from
        // today and the old one.
        espera(() -> concluidas.adapter.items.size() == 3 && "3".equals(concluidas.firstStatView.getText().toString()));

        assertEquals(3, concluidas.adapter.items.size());
        assertEquals("3", concluidas.firstStatView.getText().toString());
        assertTrue(concluidas.shareButton.getText().toString().startsWith(new SimpleDateFormat("dd/MM/yyyy").format(antiga.getTime())));
    }

    /** Turning the phone while a ride's detail or the date dialog is open recreates the screen, which closes them. */
    @Test
    public void rideDetailAndDateDialogCloseWhenTheScreenIsRecreated() throws Exception {
        CompletedCallsFragment concluidas = abreAbaCorridas("7004").firstTabFragment;
        espera(() -> concluidas.adapter.items.size() == 2);
        concluidas.recyclerView.measure(1000, 1000);
        concluidas.recyclerView.layout(0, 0, 1000, 1000);
        concluidas.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        espera(() -> concluidas.getChildFragmentManager().findFragmentByTag("detalheCorridaConcluidaDialog") != null);
        concluidas.shareButton.performClick();
        ShadowLooper.idleMainLooper();
        // Both the ride detail and the date dialog are open at this point, so the recreation below
        // has something to close.
        assertTrue(concluidas.dialog.getDialog().isShowing());

        // recreate goes through the same destroy-and-rebuild that a rotation causes.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // Counts over the whole tree, child managers included, because the detail dialog is added
        // under the completed-rides fragment's child manager.
        assertEquals(0, abertos(controller.get().getSupportFragmentManager()));
    }

    /** How many ride detail and date dialogs the fragments under this manager hold. */
    private static int abertos(androidx.fragment.app.FragmentManager fm) {
        // Depth-first count: each fragment of the detail or date dialog type adds one, then its
        // own child manager is searched the same way.
        int n = 0;
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (f instanceof ChamadoDetailFragment2 || f instanceof app.ui2.DateRangeDialogFragment) n++;
            n += abertos(f.getChildFragmentManager());
        }
        return n;
    }
}
