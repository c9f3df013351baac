/*
 * Opens the fleet dashboard under Robolectric and checks the candidature list it builds from the
 * base, then what each row's controls do. abre waits for the first load to end, either with rows
 * or with the empty card. linha lays out the list and returns a view from its first row. candidata
 * applies at base 1 and returns the new candidature's id. The checks look at the next activity,
 * the toasts, the default preferences, the per-base databasePreferences, and the base's own list.
 */
package br.com.midemex.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.DashboardFrotaActivity;
import br.com.midemex.LoginActivity;
import br.com.midemex.MideMex;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioCpfActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The fleet dashboard lists the driver's candidatures and acts on each row. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFrotaTest {
    /**
     * Stays null until abre runs, and tearDown skips it when a test never opened the dashboard.
     */
    private ActivityController<DashboardFrotaActivity> controller;
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        StandIns.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private DashboardFrotaActivity abre() throws Exception {
        controller = Robolectric.buildActivity(DashboardFrotaActivity.class).setup();
        DashboardFrotaActivity a = controller.get();
        // The load ends one of two ways: the adapter has items, or cardFirst is shown because
        // there are none.
        Base.espera(() -> !a.candidaturaAdapter.items.isEmpty() || a.cardFirst.getVisibility() == View.VISIBLE);
        return a;
    }

    /** The row of the list, laid out as on screen. */
    private static View linha(DashboardFrotaActivity a, int id) throws InterruptedException {
        RecyclerView lista = a.findViewById(R.id.recycler_candidatura_list);
        // Measuring and layout are repeated inside the condition, because items may arrive after
        // the first layout pass; the wait ends once row 0 has a holder.
        Base.espera(() -> {
            lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            lista.layout(0, 0, 480, 800);
            return lista.findViewHolderForAdapterPosition(0) != null;
        });
        // Only the first row is ever read; the tests that click a control on it have a single
        // candidature.
        return lista.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    private static String candidata(String cdPessoa) throws Exception {
        Base.posta("CandidatarEmEstabelecimento", "<data><cdPessoaMotorista>" + cdPessoa + "</cdPessoaMotorista><cdPessoaEstabelecimento>1</cdPessoaEstabelecimento></data>");
        // Base.tag takes the first CdPessoaMotoristaCandidatura in the reply; for a driver with a
        // single candidature, that is the one just created.
        return Base.tag(Base.posta("GetListaCandidatura", "<data><cdPessoaMotorista>" + cdPessoa + "</cdPessoaMotorista></data>"), "CdPessoaMotoristaCandidatura");
    }

    /** A new account's candidature, once the base approves it, is synced with its base and the driver goes on to the main screen. */
    @Test
    public void candidaturaAprovadaSincronizaEAbreOPainelPrincipal() throws Exception {
        // aprovaCandidatura returns an access string; its first ";"-separated part must later
        // appear in base 1's prefDadoTerminal.
        String acesso = StandIns.aprovaCandidatura(candidata(Base.novoMotoristaLogado()));
        DashboardFrotaActivity a = abre();
        // In this row layout, the status view shows the base's name and the username view shows
        // the candidature's state.
        assertEquals("(CENTRAL) Central de Teste", ((TextView) linha(a, R.id.status)).getText().toString());
        assertEquals("Aprovada", ((TextView) linha(a, R.id.username)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.scrollviewRecuperarSenhaLoading).getVisibility());

        // Clicking helpTextView on an approved row starts the sync; the activity finishes when the
        // sync is done.
        a.helpTextView.performClick();
        Base.espera(a::isFinishing);
        assertEquals(MideMex.class.getName(), Base.proxima(a));
        // After the sync, the synced branch list reads "1" and the flag to skip this dashboard is
        // set to "true".
        assertEquals("1", prefs.getString("filiaisRadiosSincronizadas", ""));
        assertEquals("true", prefs.getString("prefIgnorarDashboardFrota", ""));
        assertTrue(a.databasePreferences.getPreference("1", "prefDadoTerminal", "").contains(acesso.split(";")[0]));
    }

    /** Each row keeps its own terminal login: the approved one, listed after one still open, syncs with its own. */
    @Test
    public void cadaCandidaturaGuardaSeuLoginDeTerminal() throws Exception {
        String cdPessoa = Base.novoMotoristaLogado();
        // Applies at base 2 first and then at base 1, so the approved row is not the first one.
        Base.posta("CandidatarEmEstabelecimento", "<data><cdPessoaMotorista>" + cdPessoa + "</cdPessoaMotorista><cdPessoaEstabelecimento>2</cdPessoaEstabelecimento></data>");
        Base.posta("CandidatarEmEstabelecimento", "<data><cdPessoaMotorista>" + cdPessoa + "</cdPessoaMotorista><cdPessoaEstabelecimento>1</cdPessoaEstabelecimento></data>");
        String aprovada = null;
        // Splitting on the opening id tag gives one chunk per candidature, each beginning with its
        // id. Example: "77</CdPessoaMotoristaCandidatura>…<CdFilial>1</CdFilial>…" gives "77", the
        // text before the first '<'.
        for (String cd : Base.posta("GetListaCandidatura", "<data><cdPessoaMotorista>" + cdPessoa + "</cdPessoaMotorista></data>")
                .split("<CdPessoaMotoristaCandidatura>")) {
            if (cd.contains("<CdFilial>1</CdFilial>")) aprovada = cd.substring(0, cd.indexOf('<'));
        }
        String acesso = StandIns.aprovaCandidatura(aprovada);
        DashboardFrotaActivity a = abre();
        // Both candidatures are listed, the open one and the approved one.
        assertEquals(2, a.candidaturaAdapter.items.size());
        a.helpTextView.performClick();
        Base.espera(a::isFinishing);
        assertEquals(MideMex.class.getName(), Base.proxima(a));
        // Base 1 must hold the terminal login of the candidature approved there, not the other
        // row's.
        assertTrue(a.databasePreferences.getPreference("1", "prefDadoTerminal", "").contains(acesso.split(";")[0]));
    }

    /** A candidature with pending documents opens the base's first form and keeps the rest to fill. */
    @Test
    public void camposPendentesAbremOPrimeiroFormulario() throws Exception {
        String cdPessoa = Base.novoMotoristaLogado();
        String cdCandidatura = candidata(cdPessoa);
        DashboardFrotaActivity a = abre();
        // The field control is shown only on a row that still has pending documents.
        View campos = linha(a, R.id.field);
        assertEquals(View.VISIBLE, campos.getVisibility());

        campos.performClick();
        // prefCamposCandidatura is written only after the click, once the base's list of fields
        // has arrived.
        Base.espera(() -> !prefs.getString("prefCamposCandidatura", "").isEmpty());
        // The base asks for fields 1 and 9 in that order, so the first form to open is the CPF
        // form.
        assertEquals("1,9", prefs.getString("prefCamposCandidatura", ""));
        assertTrue(prefs.getString("jsonCandidaturaSelecionada", "").contains(cdCandidatura));
        assertEquals(FormularioCpfActivity.class.getName(), Base.proxima(a));
    }

    /** Withdrawing removes the candidature at the base and the reloaded list is empty. */
    @Test
    public void removerCandidaturaEsvaziaALista() throws Exception {
        String cdPessoa = Base.novoMotoristaLogado();
        candidata(cdPessoa);
        DashboardFrotaActivity a = abre();
        // Withdraws the only candidature, which leaves the reloaded list empty.
        linha(a, R.id.remove).performClick();
        Base.espera(() -> a.candidaturaAdapter.items.isEmpty() && a.cardFirst.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.candidatura_removida), ShadowToast.getTextOfLatestToast());
        // The failure text must not be what is shown.
        org.junit.Assert.assertNotEquals("the failure text", a.getString(R.string.nao_foi_possivel_remover_candidatura), ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.candidaturaAdapter.items.size());
        // With nothing left at the base, Base.tag finds no id and returns null.
        assertEquals(null, Base.tag(Base.posta("GetListaCandidatura", "<data><cdPessoaMotorista>" + cdPessoa + "</cdPessoaMotorista></data>"), "CdPessoaMotoristaCandidatura"));
    }

    /** Withdrawing a candidature the base no longer has shows the base's refusal and keeps the filled documents. */
    @Test
    public void removerCandidaturaRecusadaMostraAMensagemDaBase() throws Exception {
        String cdCandidatura = candidata(Base.novoMotoristaLogado());
        prefs.edit().putString("jsonCpfCandidatura", "{\"nrDocumento\":\"52998224725\"}").commit();
        DashboardFrotaActivity a = abre();
        // Withdrawn meanwhile at the base (e.g. from another phone).
        Base.posta("RemoverCandidaturaEstabelecimento", "<data><cdPessoaMotoristaCandidatura>" + cdCandidatura + "</cdPessoaMotoristaCandidatura></data>");
        // Cleared so the wait below sees only the toast caused by this click.
        ShadowToast.reset();
        linha(a, R.id.remove).performClick();
        Base.espera(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Candidatura nao encontrada", ShadowToast.getTextOfLatestToast());
        // On a refusal the saved CPF document is left exactly as it was.
        assertEquals("{\"nrDocumento\":\"52998224725\"}", prefs.getString("jsonCpfCandidatura", ""));
    }

    /** Leaving from the drawer forgets the account and the synced bases and returns to the login. */
    @Test
    public void sairPeloMenuVoltaAoLogin() throws Exception {
        Base.logado("1001");
        DashboardFrotaActivity a = abre();
        // prefLogou is set here so the test can show that leaving clears it.
        a.databasePreferences.setPreference("1", "prefLogou", "int", "1");
        com.google.android.material.navigation.NavigationView menu = a.findViewById(R.id.nav_view);
        // The drawer's listener is called directly with the exit item instead of opening the
        // drawer.
        a.onNavigationItemSelected(menu.getMenu().findItem(R.id.item_exit));
        // Leaving finishes the activity within this call, so no wait is needed before the checks.
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), Base.proxima(a));
        assertEquals("false", prefs.getString("prefUsuarioLogado", ""));
        // The default "x" tells a missing key apart from an empty string; leaving has to store the
        // user id as "".
        assertEquals("", prefs.getString("prefUserId", "x"));
        assertEquals("", a.databasePreferences.getPreference("1", "prefLogou", ""));
    }
}
