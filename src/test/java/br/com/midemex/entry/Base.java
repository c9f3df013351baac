package br.com.midemex.entry;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

/** What the tests of the entry screens ask of the stand-in base, and the login the app keeps. */
public final class Base {
    private Base() {
    }

    /** A web method of the stand-in base with the form the app posts (dsXML). */
    static String posta(String metodo, String dsXML) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIns.start().get("http")
                + "/WsTerminal.asmx/" + metodo).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(("dsXML=" + URLEncoder.encode(dsXML, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(b);
        }
        return b.toString("UTF-8");
    }

    static String tag(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** A new driver account at the base, logged in on the app as LoginActivity leaves it; returns cdPessoa. */
    static String novoMotoristaLogado() throws Exception {
        String email = UUID.randomUUID() + "@teste.example";
        String cdPessoa = tag(posta("CriaUsuario", "<data><dsLogin>" + email + "</dsLogin><dsNome>Novo Motorista</dsNome><dsSenha>1</dsSenha></data>"), "Id");
        logado(cdPessoa);
        return cdPessoa;
    }

    static void logado(String cdPessoa) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefUserId", cdPessoa).putString("prefUsuarioLogado", "true").putBoolean("prefStLogouComImei", false)
                .putString("prefDadosLogin", posta("CarregaVariaveis", "<data><cdPessoa>" + cdPessoa + "</cdPessoa></data>")).commit();
    }

    static void espera(BooleanSupplier pronto) throws InterruptedException {
        for (int i = 0; i < 150 && !pronto.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * A phone (nrIMEI) with no branch: MideMex shows its sync prompt with the phone's code, and the driver taps
     * Sincronizar; returns the board once the base answered. The branch database outlives a test, so it starts empty.
     */
    public static org.robolectric.android.controller.ActivityController<br.com.midemex.MideMex> sincronizaPeloAparelho(String nrIMEI)
            throws InterruptedException {
        android.content.Context context = RuntimeEnvironment.getApplication();
        new br.com.midemex.data.SharedPreferencesHelper(br.com.midemex.data.DbSharedPreference.getHelper(context)
                .getWritableDatabase()).apagarTodasPreferenciasBases();
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, nrIMEI);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefPerguntarLocalizacao", "false").commit();
        org.robolectric.android.controller.ActivityController<br.com.midemex.MideMex> c =
                org.robolectric.Robolectric.buildActivity(br.com.midemex.MideMex.class).setup();
        espera(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.app.AlertDialog prompt = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        espera(() -> !c.get().cdFilialAtual.isEmpty() || org.robolectric.shadows.ShadowDialog.getLatestDialog() != prompt
                && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return c;
    }

    /** Class name of the next screen the activity started, past the system's own intents. */
    static String proxima(Activity a) {
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        while (i != null && i.getComponent() == null) {
            i = Shadows.shadowOf(a).getNextStartedActivity();
        }
        return i == null ? null : i.getComponent().getClassName();
    }
}
