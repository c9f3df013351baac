/*
 * Accepts a ride whose extra data carries one authorization to fill, then moves the ride to in
 * progress. It checks the chain from the stored authorization to its web page and back to the
 * base. The fill button is found by walking the ride detail's views for an ImageButton whose click
 * listener is AuthorizationClickListener. The web page is built from the intent the main screen
 * started, and its JavaScript interface is called directly, as the page would.
 */
package br.com.midemex.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.ui2.AuthorizationClickListener;
import app.ui2.RideDetailFragment;
import br.com.midemex.WebViewCustom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** On a ride in progress, an authorization the base asks the driver to fill opens its web page. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationPageTest {
    private final Corrida corrida = new Corrida();

    @After
    public void tearDown() {
        corrida.fecha();
    }

    /**
     * Depth-first search that returns the first matching button, or null when the tree has none;
     * it matches by listener class, not by view id.
     */
    private static ImageButton botaoAutorizacao(View v) {
        if (v instanceof ImageButton && Shadows.shadowOf(v).getOnClickListener() instanceof AuthorizationClickListener) {
            return (ImageButton) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageButton b = botaoAutorizacao(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void authorizationToFillOpensItsPage() throws Exception {
        // Thirteen empty fields; only the last, index 12, carries the authorization record, with
        // its fields split by ";".
        String[] extra = new String[13];
        java.util.Arrays.fill(extra, "");
        // c32: authorization 901 (password, text, phone, origin, complement, latlng, destination, latlng, client 77, fill, fill on the phone)
        extra[12] = "901;1234;Autorizado Ana;11999990000;Rua A;;-23.55,-46.63;Rua B;-23.56,-46.64;77;1;1";
        corrida.aceita(extra);
        StandIns.envia(null, "126", "4711", "4"); // the ride is in progress
        android.database.sqlite.SQLiteDatabase db = br.com.midemex.data.DbConnector.getHelper(corrida.context).getReadableDatabase();
        // Waits until exactly one authorization row of ride 4711 has status 4 before the detail is
        // drawn.
        assertTrue(Corrida.espera(() -> android.database.DatabaseUtils.longForQuery(db,
                "select count(*) from TbChamadoAutorizacao where cdChamado = 4711 and cdStatus = 4", null) == 1));
        RideDetailFragment aba = corrida.mostra();
        ImageButton preencher = botaoAutorizacao(aba.getView());
        assertNotNull("no authorization to fill", preencher);
        preencher.performClick();
        Intent pagina = Shadows.shadowOf(corrida.mideMex).getNextStartedActivity();
        // Skips started intents until one for WebViewCustom; an intent without a component counts
        // as no match.
        while (pagina != null && !WebViewCustom.class.getName().equals(String.valueOf(pagina.getComponent() == null ? "" : pagina.getComponent().getClassName()))) {
            pagina = Shadows.shadowOf(corrida.mideMex).getNextStartedActivity();
        }
        assertNotNull("no authorization page", pagina);
        String url = pagina.getStringExtra("url");
        // Each code is checked between "&" separators so it matches a whole parameter:
        // "&cdChamado=4711&" is not found in a URL carrying cdChamado=47110.
        assertTrue(url, url.contains("corridaAutorizacao.aspx") && url.contains("&cdCorridaAutorizacao=901&")
                && url.contains("&cdChamado=4711&") && url.contains("&cdPessoaCliente=77&"));

        // The page confirms the filled authorization: it goes to the base (NPET) and the driver is told it was sent.
        org.robolectric.android.controller.ActivityController<WebViewCustom> web = Robolectric.buildActivity(WebViewCustom.class, pagina).setup();
        // Counted before the confirmation, so only the messages it causes are searched for NPET.
        int antes = StandIns.recebidas().size();
        ((WebViewCustom.MyJavaScriptInterface) Shadows.shadowOf(web.get().webView).getJavascriptInterface("AndroidFunction"))
                .confirmaAutorizacao("901", "<autorizacao>901</autorizacao>");
        assertTrue("NPET did not reach the base", Corrida.espera(() -> String.join("", StandIns.recebidas().subList(antes, StandIns.recebidas().size())).contains("NPET")));
        assertEquals("Mensagem enviada", ShadowToast.getTextOfLatestToast());
        web.pause().stop().destroy();
    }
}
