/*
 * Checks the fleet build's ride screens. One test opens a stop and drives its bottom menu: Navegar
 * must show a new dialog and Iniciar must send status 4. The other accepts a ride, blanks its
 * stored pickup street, switches the app type to fleet and sends message 35. The stop list must
 * then show its progress bar with no items until the street is written. After that it must show
 * one item with the bar gone.
 */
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
        // The opened stop carries call 4711.
        assertEquals(4711, parada.chamado.getCdChamado());
        // the stop's menu: "Navegar" asks how to navigate to it, "Iniciar" starts it at the base (st 4)
        android.app.Dialog antes = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        parada.bottomNavMain.findViewById(br.com.midemex.R.id.navNavegar).performClick();
        assertTrue("no navigation", Corrida.espera(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != antes
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        // The message count before Iniciar is handed to Corrida.chegou along with status "4".
        int enviadas = standin.StandIns.recebidas().size();
        parada.bottomNavMain.findViewById(br.com.midemex.R.id.navIniciar).performClick();
        assertTrue("st 4 did not reach the base", Corrida.chegou(enviadas, "4"));
    }

    /** A stop whose pickup street isn't stored yet keeps the list loading, without holding the screen, until the street comes in. */
    @Test
    public void stopListWaitsForThePickupStreetWithoutHoldingTheScreen() throws Exception {
        corrida.aceita();
        android.database.sqlite.SQLiteDatabase db = br.com.midemex.data.DbConnector.getHelper(corrida.context).getWritableDatabase();
        // Waits for the accepted call's row first, since an update on a missing row changes
        // nothing.
        assertTrue(Corrida.espera(() -> android.database.DatabaseUtils.longForQuery(db,
                "select count(*) from TbChamado where cdChamado = 4711", null) == 1));
        android.content.ContentValues rua = new android.content.ContentValues();
        // An empty dsLogradouroOrigem is the case under test.
        rua.put("dsLogradouroOrigem", "");
        db.update("TbChamado", rua, "cdChamado = 4711", null);
        // driverType is a static field, so the fleet id stays set for anything in this process
        // that reads it later.
        br.com.midemex.util.DriverAppColumns.driverType = br.com.midemex.Enums.TipoApp.FROTA.getId();
        standin.StandIns.envia(null, "35", "4711");
        androidx.fragment.app.FragmentManager fm = corrida.mideMex.getSupportFragmentManager();
        // The TaxiTabsFragment must exist with two pages, and its first page's view must be
        // created before the list fragment is read from it.
        assertTrue("no stop list", Corrida.espera(() -> fm.findFragmentByTag("dialogCorridaColetaEntrega") instanceof app.ui2.TaxiTabsFragment
                && ((app.ui2.TaxiTabsFragment) fm.findFragmentByTag("dialogCorridaColetaEntrega")).viewPagerAdapter.getCount() == 2
                && ((app.ui2.TaxiTabsFragment) fm.findFragmentByTag("dialogCorridaColetaEntrega")).viewPagerAdapter.getFragment(0).getView() != null));
        app.calls.CorridaListFragment lista = (app.calls.CorridaListFragment)
                ((app.ui2.TaxiTabsFragment) fm.findFragmentByTag("dialogCorridaColetaEntrega")).viewPagerAdapter.getFragment(0);
        android.view.View carregando = lista.getView().findViewById(br.com.midemex.R.id.progressBar);
        // While the street is blank, the adapter holds no items and the progress bar stays
        // visible.
        assertTrue(lista.corridaAdapter.items.isEmpty());
        assertEquals(android.view.View.VISIBLE, carregando.getVisibility());

        // Reuses the same ContentValues to write a real street. The list must then reach one item
        // and hide the bar.
        rua.put("dsLogradouroOrigem", "Rua A, 10");
        db.update("TbChamado", rua, "cdChamado = 4711", null);
        assertTrue("the stop never showed", Corrida.espera(() -> lista.corridaAdapter.items.size() == 1));
        assertEquals(android.view.View.GONE, carregando.getVisibility());
    }
}
