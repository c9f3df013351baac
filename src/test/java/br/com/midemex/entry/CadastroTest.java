package br.com.midemex.entry;

import static org.junit.Assert.assertEquals;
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
import br.com.midemex.R;
import br.com.midemex.RegistrarActivity;
import br.com.midemex.UsuarioCpfActivity;
import br.com.midemex.UsuarioEnderecoActivity;
import br.com.midemex.UsuarioFotoPerfilActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandIns;

/** Sign-up: the form (J06) and the profile-photo step of the wizard that creates the account (J07). */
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

    /** J06: the form needs a name; filled, it keeps the data and goes on to the profile photo. */
    @Test
    public void formularioCompletoSegueParaAFoto() {
        RegistrarActivity a = preenche("");
        a.findViewById(R.id.btnCriarConta).performClick();
        assertNotNull(a.nomeEditText.getError());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.nomeEditText.setText("Nova Motorista");
        a.findViewById(R.id.btnCriarConta).performClick();
        assertTrue(prefs.getString("jsonDadosUsuario", "").contains(email));
        assertEquals(UsuarioFotoPerfilActivity.class.getName(), Base.proxima(a));
    }

    /** J06: once the terms are accepted the account is created at the base, loaded and the dashboard opens. */
    @Test
    public void termosAceitosCriamAContaEAbremOPainel() throws Exception {
        RegistrarActivity a = preenche("Nova Motorista");
        a.onActivityResult(506, 507, new Intent().putExtra("stAceitouTermoDeuso", true));
        Base.espera(a::isFinishing);
        assertEquals(DashboardFrotaActivity.class.getName(), Base.proxima(a));
        assertTrue(prefs.getString("prefDadosLogin", "").contains("<DsLogin>" + email + "</DsLogin>"));
        assertEquals("1", Base.tag(Base.posta("Login", "<data><cdTipoLoginOrigem>1</cdTipoLoginOrigem><dsLogin>" + email
                + "</dsLogin><dsSenha>segredo</dsSenha></data>"), "Status"));
    }

    /** J07: the profile photo taken by the camera app completes the sign-up at the base, then the e-mail is confirmed. */
    @Test
    public void fotoDePerfilCriaAContaNaBase() throws Exception {
        prefs.edit().putString("jsonDadosUsuario", "{\"dsEmail\":\"" + email + "\",\"dsNome\":\"Nova Motorista\",\"dsSenha\":\"segredo\",\"cdOrigem\":\"1\"}").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("camera.app", "camera.app.Captura"));
        IntentFilter captura = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captura.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName("camera.app", "camera.app.Captura"), captura);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState("mounted");
        UsuarioFotoPerfilActivity a = abre(UsuarioFotoPerfilActivity.class, new Intent());

        a.findViewById(R.id.salvar_btn).performClick();
        assertEquals(0, a.findViewById(R.id.errorMessageFoto).getVisibility());

        a.findViewById(R.id.take_photo_button).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(504, camera.requestCode);
        java.nio.file.Files.copy(java.nio.file.Paths.get(foto(a)), java.nio.file.Paths.get(a.photoPath), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Base.espera(() -> a.photoBitmap != null);

        a.findViewById(R.id.salvar_btn).performClick();
        Base.espera(a::isFinishing);
        Intent confirma = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmarEmailActivity.class.getName(), confirma.getComponent().getClassName());
        assertEquals(email, confirma.getStringExtra("email"));
    }

    /** J07, fleet builds: the address step checks city and state against the base's lists, then the CPF step opens. */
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

        a.findViewById(R.id.salvar_btn).performClick();
        assertEquals(0, a.findViewById(R.id.txt_erro_cidade).getVisibility());
        assertNull(Base.proxima(a));

        a.cidadeCompleteView.setText("Curitiba");
        a.findViewById(R.id.salvar_btn).performClick();
        assertEquals(UsuarioCpfActivity.class.getName(), Base.proxima(a));
        assertTrue(prefs.getString("jsonDadosUsuario", "").contains("\"dsCidade\":\"Curitiba\""));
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
