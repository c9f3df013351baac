/*
 * Exercises the ways an accepted call 4711 can finish. These are the plain fare dialog with a
 * refused and then an accepted value, its cancel button, and in-app payment that waits for the
 * base's approval. They also cover the fare-field dialog, which hands fare, discount and total to
 * the payment dialog, and a metered ride whose fare comes from the base. Each test builds the call
 * through Corrida and drives the fragment's buttons. It then checks either the messages StandIns
 * received after a recorded count or rows in the app's database.
 */
package br.com.midemex.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import app.ui2.RideDetailFragment;
import br.com.midemex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Finishing the ride with its fare sends st 5 with the ride and the value to the base. */
@RunWith(RobolectricTestRunner.class)
public class FinishRideTest {
    private final Corrida corrida = new Corrida();

    @After
    public void tearDown() {
        corrida.fecha();
    }

    @Test
    public void finishedRideWithItsFareReachesTheBase() throws Exception {
        RideDetailFragment aba = corrida.abre();
        aba.finalizeButton.performClick();
        assertTrue("no fare dialog", Corrida.espera(() -> aba.currentDialog != null && aba.currentDialog.isShowing()));
        // Messages before this count are skipped, so earlier traffic such as login and acceptance
        // cannot satisfy the checks.
        int antes = StandIns.recebidas().size();
        // a value without its cents is refused on the phone
        aba.amountInput.setText("32");
        ((Button) aba.currentDialog.findViewById(R.id.dialogPaymentConfirm)).performClick();
        // A value without cents, 32, only raises a toast; the dialog stays open and nothing is
        // sent.
        assertTrue(Corrida.espera(() -> ShadowToast.getLatestToast() != null));
        assertTrue(aba.currentDialog.isShowing());
        aba.amountInput.setText("32,50");
        ((Button) aba.currentDialog.findViewById(R.id.dialogPaymentConfirm)).performClick();
        assertTrue("st 5 did not reach the base", Corrida.espera(() -> {
            java.util.List<String> r = StandIns.recebidas();
            // Matches an st 5 message carrying call 4711, a 0 field and the value typed as 32,50,
            // which is sent with a dot as 32.50.
            for (String m : r.subList(antes, r.size())) if (m.matches(".*\\|\\d+\\*5\\*.*\\*4711\\*0\\*32\\.50\\*.*")) return true;
            return false;
        }));
        long finais = StandIns.recebidas().subList(antes, StandIns.recebidas().size()).stream()
                .filter(m -> m.matches(".*\\|\\d+\\*5\\*.*")).count();
        // Counting every st 5 message since antes shows that the refused 32 sent none.
        assertEquals("only the ride with its cents is finished", 1, finais);
    }

    @Test
    public void cancelClosesTheFareDialogAndTheRideGoesOn() throws Exception {
        RideDetailFragment aba = corrida.abre();
        aba.finalizeButton.performClick();
        assertTrue("no fare dialog", Corrida.espera(() -> aba.currentDialog != null && aba.currentDialog.isShowing()));
        int antes = StandIns.recebidas().size();
        aba.amountInput.setText("32,50");
        ((Button) aba.currentDialog.findViewById(R.id.dialogPaymentCancel)).performClick();
        assertTrue(Corrida.espera(() -> !aba.currentDialog.isShowing()));
        // chegou polls for its full bound before it can return false, so this check waits out the
        // whole period.
        assertFalse("the ride was finished", Corrida.chegou(antes, "5"));
    }

    /** CREDAPP: the base approves the ride (st 319), the app charges it (ExecPagamentoCorrida), then finishes it. */
    @Test
    public void inAppPaymentChargesAndFinishes() throws Exception {
        String[] extra = new String[36];
        java.util.Arrays.fill(extra, "");
        // Index 16 is c36 and index 35 is c55; the 36 entries reach c55.
        extra[36 - 20] = "CREDAPP"; // the passenger pays in the app
        extra[55 - 20] = "9001"; // cdCorrida
        corrida.aceita(extra);
        RideDetailFragment aba = corrida.mostra();
        aba.finalizeButton.performClick();
        assertTrue("no fare dialog", Corrida.espera(() -> aba.currentDialog != null && aba.currentDialog.isShowing()));
        int antes = StandIns.recebidas().size();
        aba.amountInput.setText("32,50");
        ((Button) aba.currentDialog.findViewById(R.id.dialogPaymentConfirm)).performClick();
        // Confirming a CREDAPP ride first sends st 318 instead of finishing it; st 5 follows only
        // after the base answers st 319 with approval.
        assertTrue("no payment data", Corrida.chegou(antes, "318"));
        StandIns.envia(null, "319", "4711", "1", "Aprovado");
        assertTrue("st 5 did not follow the charge", Corrida.chegou(antes, "5"));
        // The progress dialog shown during the charge must be closed once the ride is finished.
        assertFalse(aba.progressDialog.isShowing());
    }

    /** The base asks the terminal's login at drop-off (c22, c37) and discounts the fare: the payment dialog keeps the fare apart from the ride's total. */
    @Test
    public void paymentDialogShowsTheFareTheDiscountAndTheTotalApart() throws Exception {
        String[] extra = new String[18];
        java.util.Arrays.fill(extra, "");
        extra[22 - 20] = "101"; // the terminal login asked when finishing
        // Fare 37,50 and discount 5,00 come as preset values, so the computed total is 37,50 minus
        // 5,00, that is 32,50, without anything typed.
        extra[34 - 20] = "3;Corrida;M;1;37,50;;1;|9;Desconto;M;1;5,00;;2;|20;Total;C;0;;;3;"; // fare, discount, total
        extra[37 - 20] = "1"; // drop-off password mode
        corrida.aceita(extra);
        RideDetailFragment aba = corrida.mostra();
        aba.finalizeButton.performClick();
        assertTrue("no fare fields", Corrida.espera(() -> aba.finalizeDialog != null && aba.finalizeDialog.isShowing()));
        assertTrue("no total", Corrida.espera(() ->
                ((android.widget.TextView) aba.expensesLayout.findViewById(99)).getText().toString().matches(".*32[.,]50.*")));
        aba.expensesLayout.getChildAt(aba.expensesLayout.getChildCount() - 1).performClick();
        assertTrue("no payment dialog", Corrida.espera(() -> aba.currentDialog != null && aba.currentDialog.isShowing()
                && aba.currentDialog.findViewById(R.id.amountInput) != null));
        String valor = ((EditText) aba.currentDialog.findViewById(R.id.amountInput)).getText().toString();
        EditText total = aba.currentDialog.findViewById(R.id.valueText);
        assertEquals(android.view.View.VISIBLE, total.getVisibility());
        assertTrue(total.getText().toString(), total.getText().toString().matches(".*32[.,]50"));
        // The payment dialog keeps fare, discount and total in separate views: amountInput holds
        // 37,50 while valueText shows 32,50.
        assertEquals("the fare is overwritten by the total", "37,50", valor);
        assertEquals("5,00", ((EditText) aba.currentDialog.findViewById(R.id.discountInput)).getText().toString());
    }

    /** A metered ride (c54 calculation 2, c55 its run code) asks the base's virtual taximeter, whose fare is kept on the ride. */
    @Test
    public void meteredRideKeepsTheFareOfTheBasesTaximeter() throws Exception {
        String[] extra = new String[36];
        java.util.Arrays.fill(extra, "");
        // Indexes 34 and 35 are c54 and c55, since extra starts at c20.
        extra[34] = "2";
        extra[35] = "9001";
        corrida.aceita(extra);
        android.location.LocationManager lm = (android.location.LocationManager) corrida.context.getSystemService(android.content.Context.LOCATION_SERVICE);
        org.robolectric.Shadows.shadowOf(lm).simulateLocation(local(-23.5500, -46.6300));
        RideDetailFragment aba = corrida.mostra();
        // The trip starts at the first simulated fix, so nrLatInicio is stored as -23.55.
        aba.startTripButton.performClick();
        assertTrue(Corrida.espera(() -> android.database.DatabaseUtils.longForQuery(banco(),
                "select count(*) from TbChamado where cdChamado = 4711 and nrLatInicio like '-23.55%'", null) == 1));
        // The second fix is at the c15 destination, set before the base reports the ride as under
        // way.
        org.robolectric.Shadows.shadowOf(lm).simulateLocation(local(-23.5600, -46.6400));
        StandIns.envia(null, "126", "4711", "4"); // the base: the ride is under way
        // The fare from the base's taximeter arrives as a TbChamadoDespesa row with cdTipoPDAFinal
        // 0.
        assertTrue("no fare from the base", Corrida.espera(() -> android.database.DatabaseUtils.longForQuery(banco(),
                "select count(*) from TbChamadoDespesa where cdChamado = 4711 and cdTipoPDAFinal = 0", null) == 1));
    }

    private android.database.sqlite.SQLiteDatabase banco() {
        return br.com.midemex.data.DbConnector.getHelper(corrida.context).getReadableDatabase();
    }

    /**
     * Builds a GPS-provider fix with 5 m accuracy, stamped with the current wall-clock time.
     */
    private static android.location.Location local(double lat, double lng) {
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
