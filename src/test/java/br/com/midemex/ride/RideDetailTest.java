package br.com.midemex.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui2.RideDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J25: the call the driver took opens in the ride detail tabs. */
@RunWith(RobolectricTestRunner.class)
public class RideDetailTest {
    private final Corrida corrida = new Corrida();

    @After
    public void tearDown() {
        corrida.fecha();
    }

    @Test
    public void acceptedCallOpensInTheRideTabs() throws Exception {
        RideDetailFragment aba = corrida.abre();
        assertEquals("4711", aba.chamadoId);
        assertTrue(aba.originText.getText().toString(), aba.originText.getText().toString().contains("Rua A, 10"));
        assertTrue(corrida.mideMex.detailFragment.getDialog().isShowing());
    }
}
