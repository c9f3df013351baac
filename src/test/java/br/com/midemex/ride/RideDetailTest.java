package br.com.midemex.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui2.RideDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** The call the driver took opens in the ride detail tabs. */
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

    /** A second call opened while a ride is in progress: one tab each, numbered by code, the opened one shown. */
    @Test
    public void secondCallOpensBesideTheRideInProgress() throws Exception {
        corrida.abre();
        StandIns.envia(null, "126", "4711", "4");
        corrida.oferta("4712");
        android.database.sqlite.SQLiteDatabase db = br.com.midemex.data.DbConnector.getHelper(corrida.context).getReadableDatabase();
        assertTrue(Corrida.espera(() -> android.database.DatabaseUtils.longForQuery(db,
                "select count(*) from TbChamado where cdChamado = 4711 and cdStatus = 4", null) == 1));
        StandIns.envia(null, "35", "4712");
        assertTrue("no second tab", Corrida.espera(() -> corrida.mideMex.detailFragment.tabLayout != null
                && corrida.mideMex.detailFragment.tabLayout.getTabCount() == 2
                && corrida.mideMex.detailFragment.tabLayout.getSelectedTabPosition() == 1));
        assertEquals(java.util.List.of("4711", "4712"), corrida.mideMex.detailFragment.corridaIds);
        // numbered by position (with the branch's initials when several branches are synced)
        assertTrue(corrida.mideMex.detailFragment.tabLayout.getTabAt(0).getText().toString().matches("1( \\(CENTRAL\\))?"));
        assertTrue(corrida.mideMex.detailFragment.tabLayout.getTabAt(1).getText().toString().matches("2( \\(CENTRAL\\))?"));
    }
}
