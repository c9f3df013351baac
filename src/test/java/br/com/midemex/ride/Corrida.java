package br.com.midemex.ride;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import br.com.midemex.MideMex;
import br.com.midemex.R;
import br.com.midemex.service.MideMexConnectionService;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/** A driver logged in on the terminal with the service's XMPP session, who took call 4711 of the base. */
final class Corrida {
    final Context context = RuntimeEnvironment.getApplication();
    MideMexConnectionService servico;
    /** The call's note (c11), where the base writes the destination's address. */
    String observacao = "-";
    ActivityController<MideMex> tela;
    MideMex mideMex;

    /** Waits (bounded) for a condition, running the main looper's due posts. */
    static boolean espera(BooleanSupplier pronto) throws InterruptedException {
        for (int i = 0; i < 100 && !pronto.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return pronto.getAsBoolean();
    }

    /** Whether a message of status st reached the base after the first `antes` messages. */
    static boolean chegou(int antes, String st) throws InterruptedException {
        return espera(() -> {
            List<String> r = StandIns.recebidas();
            for (String m : r.subList(Math.min(antes, r.size()), r.size()))
                if (m.contains("*" + st + "*") || m.contains("<st>" + st + "</st>")) return true;
            return false;
        });
    }

    MideMex loga() throws Exception {
        // FileProvider keeps the paths of its first use per process; each test here has its own files folder
        java.lang.reflect.Field caminhos = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        caminhos.setAccessible(true);
        ((java.util.Map<?, ?>) caminhos.get(null)).clear();
        StandIns.start();
        // The main database outlives a test: an earlier test's unacknowledged messages would hold the send queue.
        br.com.midemex.data.DbConnector.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("TbMensagemFila", null, null);
        StandIns.cadastraAparelho("midemex-teste");
        br.com.midemex.entry.Base.sincronizaPeloAparelho("midemex-teste").pause().stop().destroy();
        Shadows.shadowOf((android.app.Application) context).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        servico = Robolectric.buildService(MideMexConnectionService.class).create().get();
        Shadows.shadowOf((android.app.Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, MideMexConnectionService.class),
                servico.onBind(new Intent(context, MideMexConnectionService.class)));
        int antes = StandIns.recebidas().size();
        tela = Robolectric.buildActivity(MideMex.class).setup();
        mideMex = tela.get();
        espera(() -> mideMex.loginDialog != null && mideMex.loginField != null);
        mideMex.loginField.setText("101");
        mideMex.passwordField.setText("1234");
        mideMex.rememberCheckBox.setChecked(false);
        mideMex.loginDialog.findViewById(R.id.btnEntrarTerminal).performClick();
        servico.onStartCommand(new Intent(context, MideMexConnectionService.class), 0, 1);
        assertTrue("no XMPP login", espera(() -> {
            try {
                return mideMex.connectionService != null && mideMex.connectionService.isLoggedIn();
            } catch (android.os.RemoteException e) {
                return false;
            }
        }));
        // the base answers the driver that last wrote to it: this session's first message
        assertTrue("the driver did not reach the base", espera(() -> StandIns.recebidas().size() > antes));
        return mideMex;
    }

    /** The base offers call 4711 (st 18; extra: its fields from c20 on) and the driver accepts it. */
    void aceita(String... extra) throws Exception {
        loga();
        android.app.ActivityManager.RecentTaskInfo info = new android.app.ActivityManager.RecentTaskInfo();
        info.topActivity = mideMex.getComponentName();
        android.app.ActivityManager.AppTask tarefa = org.robolectric.shadows.ShadowAppTask.newInstance();
        Shadows.shadowOf(tarefa).setTaskInfo(info);
        Shadows.shadowOf((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setAppTasks(List.of(tarefa));
        oferta("4711", extra);
    }

    /** The base offers call cdChamado (st 18) and the driver accepts it. */
    void oferta(String cdChamado, String... extra) throws Exception {
        List<String> campos = new java.util.ArrayList<>(List.of("1", cdChamado, "88 - 1", "1", "Dinheiro", "Cliente", "-", "Ana",
                "11999990000", "1", "-", observacao, "Rua A, 10", "-", "-23.55,-46.63", "-23.56,-46.64", "2026-12-17 10:00:00", "-", "-", "25,00"));
        campos.addAll(List.of(extra));
        android.app.Dialog antes = mideMex.dialog;
        StandIns.ofereceChamado(null, campos.toArray(new String[0]));
        assertTrue("no offer", espera(() -> mideMex.dialog != null && mideMex.dialog != antes && mideMex.dialog.isShowing()));
        mideMex.dialog.findViewById(R.id.btnAceitarChamado).performClick();
    }

    /** The base opens the taken call on the phone (st 35): its tab in the ride detail dialog. */
    app.ui2.RideDetailFragment mostra() throws Exception {
        StandIns.envia(null, "35", "4711");
        // the tabs stay the same for a while (a repeated opening builds them anew)
        int[] iguais = {0};
        Object[] ultima = {null};
        assertTrue("no ride tab", espera(() -> {
            boolean pronta = mideMex.detailFragment != null && mideMex.detailFragment.pagerAdapter != null
                    && mideMex.detailFragment.pagerAdapter.getCount() > 0
                    && ((app.ui2.RideDetailFragment) mideMex.detailFragment.pagerAdapter.getFragment(0)).getView() != null;
            iguais[0] = pronta && ultima[0] == mideMex.detailFragment ? iguais[0] + 1 : 0;
            ultima[0] = mideMex.detailFragment;
            return iguais[0] >= 5;
        }));
        return (app.ui2.RideDetailFragment) mideMex.detailFragment.pagerAdapter.getFragment(0);
    }

    app.ui2.RideDetailFragment abre() throws Exception {
        aceita();
        return mostra();
    }

    /** The fleet build: the taken ride opens in its pickup/delivery tabs (st 35); its list row opens the stop's detail. */
    app.ui2.ChamadoDetailFragment paradaFrota() throws Exception {
        aceita();
        br.com.midemex.util.DriverAppColumns.driverType = br.com.midemex.Enums.TipoApp.FROTA.getId();
        StandIns.envia(null, "35", "4711");
        assertTrue("no pickup and delivery tabs", espera(() ->
                mideMex.getSupportFragmentManager().findFragmentByTag("dialogCorridaColetaEntrega") instanceof app.ui2.TaxiTabsFragment));
        app.ui2.TaxiTabsFragment abas = (app.ui2.TaxiTabsFragment) mideMex.getSupportFragmentManager().findFragmentByTag("dialogCorridaColetaEntrega");
        assertTrue(espera(() -> abas.viewPagerAdapter.getCount() == 2
                && !((app.calls.CorridaListFragment) abas.viewPagerAdapter.getFragment(0)).corridas.isEmpty()));
        app.calls.CorridaListFragment lista = (app.calls.CorridaListFragment) abas.viewPagerAdapter.getFragment(0);
        lista.showCorridaDetail(0);
        androidx.fragment.app.FragmentManager fm = lista.getParentFragmentManager();
        assertTrue("no stop detail", espera(() -> fm.findFragmentByTag("dialogCorridaDetalhe") instanceof app.ui2.ChamadoDetailFragment
                && fm.findFragmentByTag("dialogCorridaDetalhe").getView() != null));
        return (app.ui2.ChamadoDetailFragment) fm.findFragmentByTag("dialogCorridaDetalhe");
    }

    void fecha() {
        br.com.midemex.util.DriverAppColumns.driverType = br.com.midemex.Enums.TipoApp.MOTORISTA.getId();
        // The service closes its XMPP session in a thread of its own: the board hears it close before it goes, so that
        // no later test's screen does.
        if (servico != null) {
            servico.onDestroy();
            try {
                espera(() -> {
                    try {
                        return mideMex == null || mideMex.connectionService == null || !mideMex.connectionService.isLoggedIn();
                    } catch (android.os.RemoteException | NullPointerException e) {
                        // the service's closing thread may drop its connection between isLoggedIn's checks
                        return true;
                    }
                });
                for (int i = 0; i < 5; i++) {
                    Thread.sleep(50);
                    Shadows.shadowOf(Looper.getMainLooper()).idle();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (tela != null) tela.pause().stop().destroy();
    }
}
