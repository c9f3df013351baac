/*
 * Accepts call 4711 with three fare fields, types the fare and the toll into the finish dialog,
 * and checks their sum in two places: the computed total, and the st 5 message sent on
 * confirmation.
 */
package br.com.midemex.ride;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import app.ui2.RideDetailFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** A ride with fare fields finishes through their dialog, which sums them, and st 5 carries the sum. */
@RunWith(RobolectricTestRunner.class)
public class FareFieldsTest {
    private final Corrida corrida = new Corrida();

    @After
    public void tearDown() {
        corrida.fecha();
    }

    @Test
    public void fareFieldsAreSummedAndFinishTheRide() throws Exception {
        String[] extra = new String[15];
        Arrays.fill(extra, "");
        // c34: the base's fare fields (code;label;type;editable;fixed;max;order;min): fare, toll and the total
        extra[14] = "3;Corrida;M;1;;;1;|4;Pedagio;M;1;;;2;|20;Total;C;0;;;3;";
        corrida.aceita(extra);
        RideDetailFragment aba = corrida.mostra();
        aba.finalizeButton.performClick();
        assertTrue("no fare fields", Corrida.espera(() -> aba.finalizeDialog != null && aba.finalizeDialog.isShowing()));
        ((EditText) aba.expensesLayout.findViewById(3)).setText("30,00");
        ((EditText) aba.expensesLayout.findViewById(4)).setText("2,50");
        // The total's view has id 99, not its code 20; 30,00 plus 2,50 gives 32,50, and either
        // decimal separator is accepted.
        assertTrue("no total", Corrida.espera(() ->
                ((TextView) aba.expensesLayout.findViewById(99)).getText().toString().matches(".*32[.,]50.*")));
        int antes = StandIns.recebidas().size();
        // The layout's last child is the control that confirms the fields.
        aba.expensesLayout.getChildAt(aba.expensesLayout.getChildCount() - 1).performClick();
        assertTrue("st 5 did not reach the base", Corrida.chegou(antes, "5"));
        String fim = StandIns.recebidas().subList(antes, StandIns.recebidas().size()).stream()
                .filter(m -> m.matches(".*\\|\\d+\\*5\\*.*")).findFirst().get();
        assertTrue(fim, fim.contains("*4711*") && fim.contains("32.50"));
        assertFalse("terminal login and password unset: " + fim, fim.contains("null"));
    }
}
