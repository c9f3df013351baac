package br.com.midemex.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.calls.CorridaListFragment;
import app.ui2.ChamadoDetailFragment;
import app.ui2.TaxiTabsFragment;
import br.com.midemex.Enums.TipoApp;
import br.com.midemex.model.Chamado;
import br.com.midemex.util.DriverAppColumns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** J31: the fleet build opens a taken ride as its pickups and deliveries, in a list whose row opens the stop's detail. */
@RunWith(RobolectricTestRunner.class)
public class SharedRideTest {
    private final Corrida corrida = new Corrida();

    @After
    public void tearDown() {
        DriverAppColumns.driverType = TipoApp.MOTORISTA.getId();
        corrida.fecha();
    }

    @Test
    public void fleetRideOpensAsAListOfStopsWithTheirDetail() throws Exception {
        corrida.aceita();
        DriverAppColumns.driverType = TipoApp.FROTA.getId();
        StandIns.envia(null, "35", "4711");
        assertTrue("no pickup and delivery tabs", Corrida.espera(() ->
                corrida.mideMex.getSupportFragmentManager().findFragmentByTag("dialogCorridaColetaEntrega") instanceof TaxiTabsFragment));
        TaxiTabsFragment abas = (TaxiTabsFragment) corrida.mideMex.getSupportFragmentManager().findFragmentByTag("dialogCorridaColetaEntrega");
        assertTrue(Corrida.espera(() -> abas.viewPagerAdapter.getCount() == 2
                && !((CorridaListFragment) abas.viewPagerAdapter.getFragment(0)).corridas.isEmpty()));
        CorridaListFragment lista = (CorridaListFragment) abas.viewPagerAdapter.getFragment(0);
        assertEquals(4711, ((Chamado) lista.corridas.get(0)).getCdChamado());
        lista.showCorridaDetail(0);
        assertTrue("no stop detail", Corrida.espera(() ->
                lista.getParentFragmentManager().findFragmentByTag("dialogCorridaDetalhe") instanceof ChamadoDetailFragment
                        && ((ChamadoDetailFragment) lista.getParentFragmentManager().findFragmentByTag("dialogCorridaDetalhe")).getView() != null));
    }
}
