package br.com.midemex.ride;

import static org.junit.Assert.assertEquals;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J31: the fleet build opens a taken ride as its pickups and deliveries, in a list whose row opens the stop's detail. */
@RunWith(RobolectricTestRunner.class)
public class SharedRideTest {
    private final Corrida corrida = new Corrida();

    @After
    public void tearDown() {
        corrida.fecha();
    }

    @Test
    public void fleetRideOpensAsAListOfStopsWithTheirDetail() throws Exception {
        app.ui2.ChamadoDetailFragment parada = corrida.paradaFrota();
        assertEquals(4711, parada.chamado.getCdChamado());
    }
}
