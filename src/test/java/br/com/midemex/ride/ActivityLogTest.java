/*
 * Opens a ride with Corrida and waits until its acceptance (st 20) reaches the base. It then shows
 * ActivityListFragment over the main screen and checks that its first entry is status 20,
 * "Aceita". The fragment's fields are set by hand before show, the way the finished ride's menu
 * does. tearDown closes the ride through Corrida.fecha.
 */
package br.com.midemex.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui2.ActivityListFragment;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ride's activity log lists what the base registered for the ride (AtividadeChamado). */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogTest {
    private final Corrida corrida = new Corrida();

    @After
    public void tearDown() {
        corrida.fecha();
    }

    @Test
    public void activityLogListsTheRideAcceptance() throws Exception {
        corrida.abre();
        assertTrue("st 20 did not reach the base", Corrida.chegou(0, "20"));
        // as the finished ride's menu opens it (DispatchingWrapper 13)
        ActivityListFragment lista = new ActivityListFragment();
        lista.items = new ArrayList();
        lista.context = corrida.mideMex;
        lista.taskType = 4711;
        lista.show(corrida.mideMex.getSupportFragmentManager().beginTransaction(), "listaAtividadeCorridaConcluidaDialog");
        // The wait's result is asserted, so a list that never fills fails here rather than at the
        // cast below.
        assertTrue("no activity listed", Corrida.espera(() -> lista.adapter != null && !lista.adapter.items.isEmpty()));
        br.com.midemex.model.ChamadoAtividade aceita = (br.com.midemex.model.ChamadoAtividade) lista.adapter.items.get(0);
        assertEquals(20, aceita.getObStatus().getCdStatus());
        assertEquals("Aceita", aceita.getObStatus().getDsStatus());
    }
}
