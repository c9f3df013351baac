/*
 * Checks the destination handed to the navigation app from the ride tab's navigation choice list.
 * Item 0 sends the c15 coordinates, and item 1 sends an address taken from the note. On the
 * address path, the text after the slash is left out, and a note holding {0} first asks for the
 * number in a dialog. Each test drains all started activities and keeps the last one that has a
 * data URI.
 */
package br.com.midemex.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.ui2.RideDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The ride's destination goes to the navigation app, by its coordinates. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final Corrida corrida = new Corrida();

    @After
    public void tearDown() {
        corrida.fecha();
    }

    @Test
    public void destinationOpensInTheNavigationAppByCoordinates() throws Exception {
        RideDetailFragment aba = corrida.abre();
        aba.callButton.performClick();
        android.widget.ListView opcoes = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 navigates by coordinates; Corrida's offer sets c15 to -23.56,-46.64, which
        // appears unchanged in the URI.
        opcoes.performItemClick(opcoes.getAdapter().getView(0, null, opcoes), 0, 0);
        Intent navegar = null;
        for (Intent i; (i = Shadows.shadowOf(corrida.mideMex).getNextStartedActivity()) != null; ) {
            // Only intents with a data URI are kept, and the last such one is taken as the
            // navigation start.
            if (i.getData() != null) navegar = i;
        }
        assertNotNull("no navigation app started", navegar);
        assertEquals(Intent.ACTION_VIEW, navegar.getAction());
        assertEquals("google.navigation:q=-23.56,-46.64", navegar.getData().toString());
    }

    /** By address, an address left without its number ({0}) asks for it before navigating. */
    @Test
    public void addressWithoutItsNumberAsksForIt() throws Exception {
        // The note c11 carries the destination's address, with {0} marking the missing street
        // number.
        corrida.observacao = "Rua B, {0}/fundos";
        RideDetailFragment aba = corrida.abre();
        aba.callButton.performClick();
        android.widget.ListView opcoes = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        opcoes.performItemClick(opcoes.getAdapter().getView(1, null, opcoes), 1, 1);
        ((android.widget.EditText) aba.currentDialog.findViewById(br.com.midemex.R.id.txtAptoPDA)).setText("25");
        // The typed 25 replaces {0} and the part after the slash is dropped, giving Rua+B,+25 with
        // spaces encoded as plus signs.
        aba.currentDialog.findViewById(br.com.midemex.R.id.btnNavegarApto).performClick();
        Intent navegar = null;
        for (Intent i; (i = Shadows.shadowOf(corrida.mideMex).getNextStartedActivity()) != null; ) {
            if (i.getData() != null) navegar = i;
        }
        assertNotNull("no navigation app started", navegar);
        assertEquals("google.navigation:q=Rua+B,+25", navegar.getData().toString());
    }

    /** A destination the base sends without coordinates (empty c15), its address only in the note, still goes to the navigation app by address. */
    @Test
    public void destinationWithoutCoordinatesOpensByItsAddress() throws Exception {
        // The acceptance is built by hand here, mirroring Corrida.aceita, because oferta always
        // sends c15 with coordinates.
        corrida.loga();
        android.app.ActivityManager.RecentTaskInfo info = new android.app.ActivityManager.RecentTaskInfo();
        info.topActivity = corrida.mideMex.getComponentName();
        android.app.ActivityManager.AppTask tarefa = org.robolectric.shadows.ShadowAppTask.newInstance();
        Shadows.shadowOf(tarefa).setTaskInfo(info);
        Shadows.shadowOf((android.app.ActivityManager) corrida.context.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setAppTasks(java.util.List.of(tarefa));
        // Twenty fields, c0 to c19: c11 holds the address with its number already filled in, and
        // c15 is empty.
        standin.StandIns.ofereceChamado(null, "1", "4711", "88 - 1", "1", "Dinheiro", "Cliente", "-", "Ana", "11999990000", "1", "-",
                "Rua B, 25/fundos", "Rua A, 10", "-", "-23.55,-46.63", "", "2026-12-17 10:00:00", "-", "-", "25,00");
        assertTrue("no offer", Corrida.espera(() -> corrida.mideMex.dialog != null && corrida.mideMex.dialog.isShowing()));
        corrida.mideMex.dialog.findViewById(br.com.midemex.R.id.btnAceitarChamado).performClick();
        RideDetailFragment aba = corrida.mostra();
        aba.callButton.performClick();
        android.widget.ListView opcoes = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        opcoes.performItemClick(opcoes.getAdapter().getView(1, null, opcoes), 1, 1);
        Intent navegar = null;
        for (Intent i; (i = Shadows.shadowOf(corrida.mideMex).getNextStartedActivity()) != null; ) {
            if (i.getData() != null) navegar = i;
        }
        assertNotNull("no navigation app started", navegar);
        // With no coordinates, the address choice gives the same URI as when the number is typed
        // into the dialog.
        assertEquals("google.navigation:q=Rua+B,+25", navegar.getData().toString());
    }
}
