package br.com.midemex.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;

import br.com.midemex.ConfirmarEmailActivity;
import br.com.midemex.DashboardFrotaActivity;
import br.com.midemex.LgpdActivity;
import br.com.midemex.R;
import br.com.midemex.RegistrarActivity;
import br.com.midemex.UsuarioCnhActivity;
import br.com.midemex.UsuarioCpfActivity;
import br.com.midemex.UsuarioEnderecoActivity;
import br.com.midemex.UsuarioFotoPerfilActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import standin.StandIns;

/** Sign-up: the form and the wizard's steps that create the account. */
@RunWith(RobolectricTestRunner.class)
public class CadastroTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final List<ActivityController<?>> abertas = new ArrayList<>();
    private final String email = UUID.randomUUID() + "@teste.example";

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // FileProvider keeps each authority's roots in a static cache; Robolectric gives each test new directories.
        java.lang.reflect.Field raizes = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        raizes.setAccessible(true);
        ((java.util.Map<?, ?>) raizes.get(null)).clear();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : abertas) c.pause().stop().destroy();
    }

    private <T extends Activity> T abre(Class<T> classe, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(classe, intent).setup();
        abertas.add(c);
        return c.get();
    }

    private RegistrarActivity preenche(String nome) {
        // As the login's register link opens it.
        RegistrarActivity a = abre(RegistrarActivity.class, new Intent().putExtra("nome", "").putExtra("email", "")
                .putExtra("userId", "").putExtra("origem", "1"));
        ((EditText) a.findViewById(R.id.editTxtUsuarioEmail)).setText(email);
        ((EditText) a.findViewById(R.id.editTxtUsuarioNome)).setText(nome);
        ((EditText) a.findViewById(R.id.editTxtUsuarioSenhat)).setText("segredo");
        ((EditText) a.findViewById(R.id.editTxtUsuarioCelular)).setText("41999998888");
        return a;
    }

    /** The form needs a name and a well-formed e-mail; filled, it keeps the data and goes on to the profile photo. */
    @Test
    public void formularioCompletoSegueParaAFoto() {
        RegistrarActivity a = preenche("");
        a.findViewById(R.id.btnCriarConta).performClick();
        assertNotNull(a.nomeEditText.getError());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.nomeEditText.setText("Nova Motorista");
        a.emailEditText.setText("rafael.mota-frota.example");
        a.findViewById(R.id.btnCriarConta).performClick();
        assertNotNull(a.emailEditText.getError());
        assertNull(shadowOf(a).getNextStartedActivity());
        a.emailEditText.setText(email);

        a.nomeEditText.setText("Nova Motorista");
        a.findViewById(R.id.btnCriarConta).performClick();
        assertTrue(prefs.getString("jsonDadosUsuario", "").contains(email));
        assertEquals(UsuarioFotoPerfilActivity.class.getName(), Base.proxima(a));
    }

    /** A Google account fills the form, the terms open, and accepting them creates the account and opens the dashboard. */
    @Test
    public void contaGoogleAceitaOsTermosEAbreOPainel() throws Exception {
        RegistrarActivity a = preenche("");
        a.findViewById(R.id.btnCadastrarGoogle).performClick();
        ShadowActivity.IntentForResult google = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(501, google.requestCode);
        // Google's answer for a signed-in account.
        GoogleSignInAccount conta = GoogleSignInAccount.zaa("{\"id\":\"g-77\",\"email\":\"" + email
                + "\",\"displayName\":\"Nova Motorista\",\"expirationTime\":\"0\",\"obfuscatedIdentifier\":\"g-77\",\"grantedScopes\":[]}");
        shadowOf(a).receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", conta));
        assertEquals("Nova Motorista", a.nomeEditText.getText().toString());

        ShadowActivity.IntentForResult termos = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LgpdActivity.class.getName(), termos.intent.getComponent().getClassName());
        assertEquals(506, termos.requestCode);
        shadowOf(a).receiveResult(termos.intent, 507, new Intent().putExtra("stAceitouTermoDeuso", true));
        Base.espera(a::isFinishing);
        assertEquals(DashboardFrotaActivity.class.getName(), Base.proxima(a));
        assertTrue(prefs.getString("prefDadosLogin", "").contains("<DsLogin>" + email + "</DsLogin>"));
    }

    /** The profile photo taken by the camera app completes the sign-up at the base, then the e-mail is confirmed. */
    @Test
    public void fotoDePerfilCriaAContaNaBase() throws Exception {
        prefs.edit().putString("jsonDadosUsuario", "{\"dsEmail\":\"" + email + "\",\"dsNome\":\"Nova Motorista\",\"dsSenha\":\"segredo\",\"cdOrigem\":\"1\"}").commit();
        UsuarioFotoPerfilActivity a = abre(UsuarioFotoPerfilActivity.class, new Intent());
        assertFalse(a.findViewById(R.id.errorMessageFoto).isShown());

        a.findViewById(R.id.salvar_btn).performClick();
        assertTrue(a.findViewById(R.id.errorMessageFoto).isShown());

        tiraFotoDePerfil(a);
        a.findViewById(R.id.salvar_btn).performClick();
        Base.espera(a::isFinishing);
        Intent confirma = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmarEmailActivity.class.getName(), confirma.getComponent().getClassName());
        assertEquals(email, confirma.getStringExtra("email"));
    }

    /** An account from Google, once its photo is sent, loads the base's data and opens the dashboard. */
    @Test
    public void contaGoogleDaFotoAbreOPainel() throws Exception {
        prefs.edit().putString("jsonDadosUsuario", "{\"dsEmail\":\"" + email + "\",\"dsNome\":\"Nova Motorista\",\"cdOrigem\":\"2\",\"providerUserId\":\"g-78\"}").commit();
        UsuarioFotoPerfilActivity a = abre(UsuarioFotoPerfilActivity.class, new Intent());
        tiraFotoDePerfil(a);
        a.findViewById(R.id.salvar_btn).performClick();
        Base.espera(a::isFinishing);
        assertEquals(DashboardFrotaActivity.class.getName(), Base.proxima(a));
        assertTrue(prefs.getString("prefDadosLogin", "").contains("<DsLogin>" + email + "</DsLogin>"));
    }

    /** On the CPF step "Tirar foto" opens the camera; a valid CPF with its photo goes on to the CNH step. */
    @Test
    public void cpfTiraAFotoESegueParaACnh() throws Exception {
        prefs.edit().putString("jsonDadosUsuario", "{\"dsEmail\":\"" + email + "\",\"dsNome\":\"Nova Motorista\",\"cdOrigem\":\"1\"}").commit();
        UsuarioCpfActivity a = abre(UsuarioCpfActivity.class, new Intent());
        camera();
        a.findViewById(R.id.btnTirarFoto).performClick();
        fotografa(a, () -> a.capturedUri);
        Base.espera(() -> a.documentBitmap != null);
        a.cpfInput.setText("52998224725");
        a.findViewById(R.id.btnContinuar).performClick();
        assertEquals(UsuarioCnhActivity.class.getName(), Base.proxima(a));
        assertTrue(prefs.getString("jsonDadosUsuario", "").contains(email));
    }

    /** On the CNH step "Tirar foto" offers the camera; the finished step creates the account and keeps the user's data. */
    @Test
    public void cnhTiraAFotoECriaAContaComOsDados() throws Exception {
        UsuarioCnhActivity a = cnhComFotoENumero();
        // Issuing body, state and city are picked from the lists that drop down under their fields.
        Base.espera(() -> !a.estados.isEmpty() && !a.cidades.isEmpty());
        a.orgaoInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        a.stateInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        a.cityInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        android.widget.Button continuar = a.findViewById(R.id.btnContinuar);
        assertEquals("Criar conta", continuar.getText().toString());
        continuar.performClick();
        Base.espera(a::isFinishing);
        assertEquals(ConfirmarEmailActivity.class.getName(), Base.proxima(a));
        String dados = prefs.getString("jsonDadosUsuario", "");
        assertTrue(dados, dados.contains(email) && dados.contains("12345678901"));
    }

    /** On a phone not in Portuguese, where the step does not ask for them: no issuing state or city picked, the account is still created. */
    @Test
    public void cnhSemEstadoNemCidadeCriaAConta() throws Exception {
        UsuarioCnhActivity a = cnhComFotoENumero();
        a.orgaoInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        a.findViewById(R.id.btnContinuar).performClick();
        Base.espera(a::isFinishing);
        assertEquals(ConfirmarEmailActivity.class.getName(), Base.proxima(a));
    }

    /** Fleet builds: the address step checks city and state against the base's lists, then the CPF step opens. */
    @Test
    public void enderecoUsaAsListasDaBaseESegueParaOCpf() throws Exception {
        prefs.edit().putString("jsonDadosUsuario", "{\"dsEmail\":\"" + email + "\",\"dsNome\":\"Nova Motorista\",\"cdOrigem\":\"1\"}").commit();
        UsuarioEnderecoActivity a = abre(UsuarioEnderecoActivity.class, new Intent());
        Base.espera(() -> a.cidadeAdapter.containsName("Curitiba") && a.estadoAdapter.containsName("Paraná"));
        a.cepEditText.setText("80000000");
        a.logradouroEditText.setText("Rua XV");
        a.numeroEditText.setText("10");
        a.bairroEditText.setText("Centro");
        a.cidadeCompleteView.setText("Cidade Nenhuma");
        a.estadoCompleteView.setText("Paraná");
        a.capturedUri = foto(a);
        a.onActivityResult(504, Activity.RESULT_OK, null);
        Base.espera(() -> a.documentBitmap != null);

        assertFalse(a.findViewById(R.id.txt_erro_cidade).isShown());
        a.findViewById(R.id.salvar_btn).performClick();
        assertTrue(a.findViewById(R.id.txt_erro_cidade).isShown());
        assertNull(Base.proxima(a));

        a.cidadeCompleteView.setText("Curitiba");
        a.findViewById(R.id.salvar_btn).performClick();
        assertEquals(UsuarioCpfActivity.class.getName(), Base.proxima(a));
        assertTrue(prefs.getString("jsonDadosUsuario", "").contains("\"dsCidade\":\"Curitiba\""));
    }

    /** Opens the CNH step after the CPF step, takes the CNH's photo with the camera and types its number. */
    private UsuarioCnhActivity cnhComFotoENumero() throws Exception {
        prefs.edit().putString("jsonDadosUsuario", "{\"dsEmail\":\"" + email + "\",\"dsNome\":\"Nova Motorista\",\"dsSenha\":\"segredo\",\"cdOrigem\":\"1\",\"cpf\":{\"nrDocumento\":\"52998224725\"}}").commit();
        UsuarioCnhActivity a = abre(UsuarioCnhActivity.class, new Intent());
        assertFalse(a.findViewById(R.id.textview_nr_cpf_cnh_error).isShown());
        camera();
        a.findViewById(R.id.btnTirarFoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        fotografa(a, () -> a.capturedUri);
        Base.espera(() -> a.documentBitmap != null);
        a.documentInput.setText("12345678901");
        return a;
    }

    /** A camera app on the phone, and the permissions the screens ask for to use it. */
    private void camera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("camera.app", "camera.app.Captura"));
        IntentFilter captura = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captura.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName("camera.app", "camera.app.Captura"), captura);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState("mounted");
    }

    /** The camera app, opened for 504, leaves its photo at the path the screen gave it and answers. */
    private static void fotografa(Activity a, Supplier<String> destino) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(504, camera.requestCode);
        java.nio.file.Files.copy(java.nio.file.Paths.get(foto(a)), java.nio.file.Paths.get(destino.get()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    private void tiraFotoDePerfil(UsuarioFotoPerfilActivity a) throws Exception {
        camera();
        a.findViewById(R.id.take_photo_button).performClick();
        fotografa(a, () -> a.photoPath);
        Base.espera(() -> a.photoBitmap != null);
    }

    /** A photo as the camera app leaves it. */
    private static String foto(Activity a) throws Exception {
        java.io.File f = new java.io.File(a.getCacheDir(), UUID.randomUUID() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }
}
