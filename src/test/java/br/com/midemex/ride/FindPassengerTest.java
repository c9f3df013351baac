package br.com.midemex.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import app.ui2.RideDetailFragment;
import br.com.midemex.AcharPassageiroActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * At the pickup of a passenger's own request, the navigation choice offers the app's passenger map for the ride;
 * the map screen is bound to the service, shows the base's refusal of the passenger's position and lets the service go when closed.
 * (The map itself and the driver's location need Google Play services and a GPS.)
 */
@RunWith(RobolectricTestRunner.class)
public class FindPassengerTest {
    private final Corrida corrida = new Corrida();
    private ActivityController<AcharPassageiroActivity> mapa;

    @After
    public void tearDown() {
        if (mapa != null) mapa.pause().stop().destroy();
        corrida.fecha();
    }

    @Test
    public void passengerMapOpensForTheRideAndShowsTheBaseRefusal() throws Exception {
        String[] extra = new String[49];
        Arrays.fill(extra, "");
        extra[55 - 20] = "9001"; // cdCorrida
        extra[68 - 20] = "13"; // the passenger's own request
        corrida.aceita(extra);
        StandIns.envia(null, "126", "4711", "3"); // the driver is at the pickup
        android.database.sqlite.SQLiteDatabase db = br.com.midemex.data.DbConnector.getHelper(corrida.context).getReadableDatabase();
        assertTrue(Corrida.espera(() -> android.database.DatabaseUtils.longForQuery(db,
                "select count(*) from TbChamado where cdChamado = 4711 and cdStatus = 3", null) == 1));
        RideDetailFragment aba = corrida.mostra();
        aba.callButton.performClick();
        ListView opcoes = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, opcoes.getAdapter().getCount());
        opcoes.performItemClick(opcoes.getAdapter().getView(2, null, opcoes), 2, 2);
        Intent achar = null;
        for (Intent i; (i = Shadows.shadowOf(corrida.mideMex).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && AcharPassageiroActivity.class.getName().equals(i.getComponent().getClassName())) achar = i;
        }
        assertNotNull("no passenger map", achar);
        assertEquals("9001", achar.getStringExtra("cdCorrida"));

        mapa = Robolectric.buildActivity(AcharPassageiroActivity.class, achar).setup();
        AcharPassageiroActivity tela = mapa.get();
        assertEquals(-23.56, tela.latitudeDestino, 0.001);
        assertTrue("not bound to the service", Corrida.espera(() -> tela.service != null));
        StandIns.envia(null, "324", "9001");
        assertTrue("no refusal shown", Corrida.espera(() -> tela.pendingCallback != null && tela.pendingCallback.isShowing()));

        // closing the map lets the service go
        mapa.pause().stop().destroy();
        mapa = null;
        assertTrue(Shadows.shadowOf((android.app.Application) corrida.context).getUnboundServiceConnections().contains(tela.serviceConnection));
    }
}
