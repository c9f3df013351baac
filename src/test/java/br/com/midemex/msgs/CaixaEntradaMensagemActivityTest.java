package br.com.midemex.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import br.com.midemex.CaixaEntradaMensagemActivity;
import br.com.midemex.R;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.CaixaEntradaAppMensagemItem;
import br.com.midemex.service.WsAppMensagemService;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/** The app inbox (J37) opened from a push notification of one message. */
@RunWith(RobolectricTestRunner.class)
public class CaixaEntradaMensagemActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<CaixaEntradaMensagemActivity> tela;

    @After
    public void tearDown() {
        if (tela != null) tela.pause().stop().destroy();
    }

    private static void espera(BooleanSupplier pronto) throws InterruptedException {
        for (int i = 0; i < 150 && !pronto.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static boolean lida(String cd) throws InterruptedException {
        AtomicReference<List> lista = new AtomicReference<>();
        new WsAppMensagemService().listaCaixaEntrada(1, 1001, lista::set);
        for (int i = 0; i < 100 && lista.get() == null; i++) Thread.sleep(50);
        for (Object m : lista.get())
            if (((CaixaEntradaAppMensagemItem) m).getCdAppMensagem() == Integer.parseInt(cd)) return ((CaixaEntradaAppMensagemItem) m).isStLido();
        return false;
    }

    /** The notified message is listed in the branch's tab, opened, and marked read at the base. */
    @Test
    public void notifiedMessageOpensAndIsMarkedRead() throws Exception {
        StandIns.start();
        String cd = StandIns.mensagemApp("1001", "Aviso da central", "<b>Troca</b> de turno amanha");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefCdFilialAtual", "1").apply();
        new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase()).setPreference("1", "prefCdPessoa", "int", "1001");

        tela = Robolectric.buildActivity(CaixaEntradaMensagemActivity.class,
                new Intent(context, CaixaEntradaMensagemActivity.class).putExtra("idMensagem", cd)).setup();
        app.calls.InboxFragment aba = tela.get().estabelecimentoFragment;
        espera(() -> aba.dialog != null && aba.dialog.isShowing());
        assertTrue("the notified message did not open", aba.dialog != null && aba.dialog.isShowing());
        assertEquals("Aviso da central", ((TextView) aba.dialog.findViewById(R.id.dsTitulo)).getText().toString());
        boolean marcada = false;
        for (int i = 0; i < 40 && !marcada; i++) {
            marcada = lida(cd);
        }
        assertTrue("not marked read at the base", marcada);
    }
}
