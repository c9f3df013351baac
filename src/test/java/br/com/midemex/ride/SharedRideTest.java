package br.com.midemex.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fleet build opens a taken ride as its pickups and deliveries, in a list whose row opens the stop's detail and its menu. */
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
        // the stop's menu: "Navegar" asks how to navigate to it, "Iniciar" starts it at the base (st 4)
        android.app.Dialog antes = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        parada.bottomNavMain.findViewById(br.com.midemex.R.id.navNavegar).performClick();
        assertTrue("no navigation", Corrida.espera(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != antes
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        int enviadas = standin.StandIns.recebidas().size();
        parada.bottomNavMain.findViewById(br.com.midemex.R.id.navIniciar).performClick();
        assertTrue("st 4 did not reach the base", Corrida.chegou(enviadas, "4"));
    }
}
