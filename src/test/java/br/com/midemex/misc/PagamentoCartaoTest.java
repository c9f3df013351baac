/*
 * Opens the board activity MideMex with branch 1 set as current and its device type stored as "2".
 * It taps the card payment button, types an amount in the dialog and confirms. It then checks the
 * explicit Intent sent to the external POS app's activity, with action and amount extras, and that
 * the dialog has closed.
 */
package br.com.midemex.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import br.com.midemex.MideMex;
import br.com.midemex.R;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The amount typed in the card dialog of the board's drawer is handed to the external POS app. */
@RunWith(RobolectricTestRunner.class)
public class PagamentoCartaoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MideMex> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void amountGoesToThePosAppAsAPayment() {
        // Both keys are written before the activity is built, so setup reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefPerguntarLocalizacao", "false")
                .putString("prefCdFilialAtual", "1").apply();
        new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase())
                .setPreference("1", "cdTipoDispositivo", "string", "2");
        controller = Robolectric.buildActivity(MideMex.class).setup();
        ShadowLooper.idleMainLooper();
        MideMex mideMex = controller.get();
        mideMex.findViewById(R.id.btnPagamentoCartao).performClick();
        ((EditText) mideMex.alertDialog.findViewById(R.id.edtPagamentoValor)).setText("1.234,50");
        mideMex.alertDialog.findViewById(R.id.btnPagamentoOk).performClick();

        Intent pos = Shadows.shadowOf(mideMex).getNextStartedActivity();
        // Skips started intents that have no component or that target this app's own package, and
        // stops at the first one for another package; if none is found, pos ends up null.
        while (pos != null && (pos.getComponent() == null || pos.getComponent().getPackageName().equals(context.getPackageName()))) {
            pos = Shadows.shadowOf(mideMex).getNextStartedActivity();
        }
        assertEquals("net.midemex.myposbluetooth.SupportActivity", pos.getComponent().getClassName());
        assertEquals("payment", pos.getStringExtra("Action"));
        // "1.234,50" reaches the POS app as "1234.50": the thousands separator is dropped and the
        // decimal comma becomes a point.
        assertEquals("1234.50", pos.getStringExtra("Amount"));
        // Confirming both hands off the payment and dismisses the dialog.
        assertFalse(mideMex.alertDialog.isShowing());
    }
}
