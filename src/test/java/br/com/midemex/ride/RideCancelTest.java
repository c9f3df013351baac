package br.com.midemex.ride;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** The base cancels a ride the driver has open. */
@RunWith(RobolectricTestRunner.class)
public class RideCancelTest {
    private final Corrida corrida = new Corrida();

    @After
    public void tearDown() {
        corrida.fecha();
    }

    /** The cancellation (st 26) of the call shown in the ride detail closes the detail (MideMexTask 0). */
    @Test
    public void cancelledCallClosesItsRideDetail() throws Exception {
        corrida.abre();
        StandIns.cancelaChamado(null, "4711", "Cancelado pelo cliente", "0");
        assertTrue("the ride detail stayed open", Corrida.espera(() ->
                corrida.mideMex.getSupportFragmentManager().findFragmentByTag("dialogCorridaDet") == null));
    }
}
