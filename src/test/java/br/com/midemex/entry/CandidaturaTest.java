/*
 * Drives the candidature screens under Robolectric and checks each one from three sides: what the
 * views and toasts show, which activity is started next (read through Base.proxima), and what the
 * base itself records (read through candidaturas and Base.tag). Every test opens its screens
 * through abre, which runs the full lifecycle and records the controller so tearDown can take it
 * down afterwards. Shared preferences carry state from one form to the next: prefCamposCandidatura
 * lists the field codes, comma-separated and in order, and the json…Candidatura keys hold what
 * each form saved. Tests that need a position call estaEmCuritiba before the screen opens.
 */
package br.com.midemex.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.CandidatarRadioActivity;
import br.com.midemex.CandidaturaFinalizadaActivity;
import br.com.midemex.ContatoActivity;
import br.com.midemex.DashboardFrotaActivity;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioCpfActivity;
import br.com.midemex.formulariosCandidatura.FormularioDadosAdicionaisActivity;
import br.com.midemex.formulariosCandidatura.FormularioDimensaoVeiculoActivity;
import br.com.midemex.formulariosCandidatura.FormularioEnderecoActivity;
import br.com.midemex.formulariosCandidatura.FormularioExameToxicologicoActivity;
import br.com.midemex.model.Candidatura;
import br.com.midemex.model.DadoAdicional;
import br.com.midemex.model.RadioTaxi;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Applying to a base and sending its documents. */
@RunWith(RobolectricTestRunner.class)
public class CandidaturaTest {
    /**
     * The Robolectric application; the tests write to and read its default preferences to seed and
     * then check what the forms keep.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * JUnit builds a new instance for each test, so this list starts empty and holds only the
     * controllers opened by the current test.
     */
    private final List<ActivityController<?>> abertas = new ArrayList<>();

    @Before
    public void setUp() {
        StandIns.start();
    }

    @After
    public void tearDown() {
        // Goes back through the lifecycle in order after setup's resume, so no activity outlives
        // the test that opened it.
        for (ActivityController<?> c : abertas) c.pause().stop().destroy();
    }

    private <T extends Activity> T abre(Class<T> classe, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the returned activity has
        // its views inflated and its onCreate work already begun.
        ActivityController<T> c = Robolectric.buildActivity(classe, intent).setup();
        abertas.add(c);
        return c.get();
    }

    private static String candidaturas(String cdPessoa) throws Exception {
        // The request carries only the driver's cdPessoa; callers pull a single value out of the
        // XML reply with Base.tag, for example CdStatus.
        return Base.posta("GetListaCandidatura", "<data><cdPessoaMotorista>" + cdPessoa + "</cdPessoaMotorista></data>");
    }

    /** The phone's GPS is on and places it in Curitiba. */
    private void estaEmCuritiba() {
        // The shadow LocationManager is configured directly, so no real provider is involved.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Turns the GPS provider on so that code checking whether it is enabled sees it as
        // available.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-25.43);
        aqui.setLongitude(-49.27);
        // simulateLocation stores the fix as the last known location and passes it to any
        // listeners already registered, so the screen finds it whichever way it asks.
        shadowOf(lm).simulateLocation(aqui);
    }

    /** The bases near the phone are listed; choosing one as driver applies there and returns to the dashboard. */
    @Test
    public void candidatarNaBaseProximaVoltaAoPainel() throws Exception {
        // The driver's cdPessoa is used three times: as the userId extra, in the base query and in
        // the status check at the end.
        String cdPessoa = Base.novoMotoristaLogado();
        // Granted up front so the screen goes straight to the location lookup without showing a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        estaEmCuritiba();

        CandidatarRadioActivity a = abre(CandidatarRadioActivity.class, new Intent()
                .putExtra("email", "x@teste.example").putExtra("userId", cdPessoa).putExtra("cdTipoAtividade", 1));
        // stationList fills once the nearby bases have been fetched; the list view is checked only
        // after that.
        Base.espera(() -> !a.stationList.isEmpty());
        RecyclerView lista = a.findViewById(R.id.act_cad_rcv);
        // A RecyclerView gets no real layout pass here; measuring it at 480x800 and laying it out
        // creates the view holders, so position 0 exists.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 800);
        View linha = lista.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("(CENTRAL) Central de Teste", ((TextView) linha.findViewById(R.id.radio_taxi_text)).getText().toString());
        // The progress bar has to be hidden once the list has loaded.
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());

        // Clicking the row opens the confirmation dialog, which is read back as the latest dialog
        // shown.
        linha.performClick();
        Dialog confirma = ShadowDialog.getLatestDialog();
        ((RadioButton) confirma.findViewById(R.id.rbMotorista)).setChecked(true);
        // The driver role has to be checked before confirming, because the candidature is sent
        // with the role chosen in this dialog.
        confirma.findViewById(R.id.btn_confirmation_positive).performClick();
        Base.espera(a::isFinishing);
        assertEquals("Candidatura enviada para Central de Teste", ShadowToast.getTextOfLatestToast());
        assertEquals(DashboardFrotaActivity.class.getName(), Base.proxima(a));
        // Right after applying, the base holds the candidature with CdStatus "60";
        // finalizarEnviaACandidaturaParaAnalise expects "61" once the forms have been sent.
        assertEquals("60", Base.tag(candidaturas(cdPessoa), "CdStatus"));
    }

    /** The base's contacts show, and a phone number is dialled. */
    @Test
    public void contatosDaBaseEDiscagem() throws Exception {
        // CALL_PHONE is granted so the click on the number can start an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ContatoActivity a = abre(ContatoActivity.class, new Intent().putExtra("cdPessoaEstabelecimento", 1));
        TextView fone = a.findViewById(R.id.txtPhone1);
        // The phone field is filled only when the base's contacts arrive, so the test waits until
        // its text starts with "41".
        Base.espera(() -> fone.getText().toString().startsWith("41"));
        assertEquals("contato@central.example", ((TextView) a.findViewById(R.id.txtEmail)).getText().toString());

        fone.performClick();
        // getNextStartedActivity takes the most recent started intent off the shadow's queue.
        Intent ligacao = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, ligacao.getAction());
        // Only the end of the data string is compared, so the tel: scheme and any prefix before
        // the number do not affect the check.
        assertTrue(ligacao.getDataString().endsWith("4130000001"));
    }

    /** A valid CPF with its photo is kept and the next field the base asks for opens; a wrong one is refused. */
    @Test
    public void formularioCpfGuardaEAbreOProximoCampo() throws Exception {
        // With "1,9" the CPF form is the first of two fields, so its button reads Próxima and
        // saving moves on to field 9, the address form.
        prefs.edit().putString("prefCamposCandidatura", "1,9").commit();
        FormularioCpfActivity a = abre(FormularioCpfActivity.class, new Intent());
        assertEquals("Próxima", ((TextView) a.findViewById(R.id.certificate)).getText().toString());
        // In this layout, titles is the CPF input and certificate is the save button.
        EditText cpf = a.findViewById(R.id.titles);
        // "11111111111" is refused, and no photo has been attached yet, so both error labels must
        // show and nothing is saved.
        cpf.setText("11111111111");
        a.findViewById(R.id.certificate).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.label_erro_numero_documento).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.label_erro_anexo).getVisibility());
        assertEquals("", prefs.getString("jsonCpfCandidatura", ""));

        // The camera app answers with its photo at the path the form gave it.
        File foto = new File(context.getCacheDir(), "cpf.jpg");
        // A real 40x30 JPEG is written so that decoding the file gives a bitmap.
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // capturedUri is set to the file's path, as the form would have done before launching the
        // camera.
        a.capturedUri = foto.getAbsolutePath();
        // Request code 504 with null data: the form has to read the photo from capturedUri,
        // because the result intent carries nothing.
        a.onActivityResult(504, Activity.RESULT_OK, null);
        Base.espera(() -> a.documentBitmap != null);
        // With the photo decoded, "52998224725" is accepted, and a second click on save stores the
        // form.
        cpf.setText("52998224725");
        a.findViewById(R.id.certificate).performClick();

        String salvo = prefs.getString("jsonCpfCandidatura", "");
        assertTrue(salvo.contains("\"nrDocumento\":\"52998224725\""));
        // The saved JSON must contain the photo's path as well as the number.
        assertTrue(salvo.contains(a.capturedUri));
        assertEquals(FormularioEnderecoActivity.class.getName(), Base.proxima(a));
    }

    /** A form's button reads "Próxima" until the form is the candidature's last field, which the code labels itself. */
    @Test
    public void botaoDoFormularioDizProximaAteOUltimoCampo() {
        // With "11,8" the dimension form comes first, so its button reads Próxima; with "8,11" it
        // is last and shows formulario_completo instead.
        prefs.edit().putString("prefCamposCandidatura", "11,8").commit();
        FormularioDimensaoVeiculoActivity antes = abre(FormularioDimensaoVeiculoActivity.class, new Intent());
        assertEquals("Próxima", antes.btnSalvar.getText().toString());
        prefs.edit().putString("prefCamposCandidatura", "8,11").commit();
        FormularioDimensaoVeiculoActivity ultimo = abre(FormularioDimensaoVeiculoActivity.class, new Intent());
        assertEquals(ultimo.getString(R.string.formulario_completo), ultimo.btnSalvar.getText().toString());
    }

    /** Back, by the header's arrow or the phone's key, opens the previous field and keeps nothing unchecked. */
    @Test
    public void voltarAbreOCampoAnterior() {
        // Field order is CPF (1), address (9), then toxicology (8). The address JSON is emptied
        // first, so finding it still empty proves that going back saved nothing.
        prefs.edit().putString("prefCamposCandidatura", "1,9,8").putString("jsonEnderecoCandidatura", "").commit();
        FormularioEnderecoActivity endereco = abre(FormularioEnderecoActivity.class, new Intent());
        // Back through the header arrow on the address form must open the CPF form.
        endereco.findViewById(R.id.ic_voltar).performClick();
        assertEquals(FormularioCpfActivity.class.getName(), Base.proxima(endereco));
        assertEquals("", prefs.getString("jsonEnderecoCandidatura", ""));

        FormularioExameToxicologicoActivity exame = abre(FormularioExameToxicologicoActivity.class, new Intent());
        // Back through the phone's key, via the dispatcher, on the toxicology form must open the
        // address form, the field before it.
        exame.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(FormularioEnderecoActivity.class.getName(), Base.proxima(exame));
    }

    /** The phone's position gives the country (GetGeocode); the postcode typed finds its street in the base's address book (GetGPD). */
    @Test
    public void formularioEnderecoBuscaALogradouroPeloCep() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        estaEmCuritiba();
        FormularioEnderecoActivity a = abre(FormularioEnderecoActivity.class, new Intent());
        // pendingValue becomes "1" only after the position has been resolved by the base, so the
        // test waits for it before typing the postcode.
        Base.espera(() -> "1".equals(a.pendingValue));
        assertEquals("1", a.pendingValue);

        // The postcode is entered with its hyphen, as a user would type it.
        a.cepField.setText("80020-310");
        // Calling the focus listener with hasFocus false stands for the user leaving the field,
        // which starts the street lookup.
        a.cepField.getOnFocusChangeListener().onFocusChange(a.cepField, false);
        Base.espera(() -> a.logradouroField.getText().length() > 0);
        assertEquals("Rua XV de Novembro", a.logradouroField.getText().toString());
        // The district is filled from the same lookup as the street.
        assertEquals("Centro", a.bairroField.getText().toString());
    }

    /** A refused location prompt on the address step is not asked again each time the screen comes back. */
    @Test
    public void formularioEnderecoNaoPedeDeNovoALocalizacaoRecusada() {
        // No location permission is granted, so the screen asks for it during setup. The
        // controller is kept here because the test needs pause and resume, and it is still added
        // to abertas for tearDown.
        ActivityController<FormularioEnderecoActivity> c = Robolectric.buildActivity(FormularioEnderecoActivity.class, new Intent()).setup();
        abertas.add(c);
        ShadowActivity.PermissionsRequest pedido = shadowOf(c.get()).getLastRequestedPermission();
        assertNotNull(pedido);
        // The screen makes its location request with code 100.
        assertEquals(100, pedido.requestCode);
        // The user refuses: the prompt closes and the screen resumes.
        c.pause().resume();
        // assertSame checks that the last request is still the very same object, which shows the
        // resume made no second request.
        assertSame(pedido, shadowOf(c.get()).getLastRequestedPermission());
    }

    /** Opening the camera again and cancelling it keeps the document photo already taken. */
    @Test
    public void cameraCanceladaMantemAFotoJaTirada() throws Exception {
        // The CPF JSON starts empty, so after saving, the path it holds can only come from this
        // test's photo.
        prefs.edit().putString("prefCamposCandidatura", "1,9").putString("jsonCpfCandidatura", "").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers an activity that answers ACTION_IMAGE_CAPTURE with the DEFAULT category, so
        // the capture intent resolves and the form can start it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("camera.app", "camera.app.Captura"));
        IntentFilter captura = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captura.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName("camera.app", "camera.app.Captura"), captura);
        // External storage is reported as mounted before the form opens.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState("mounted");
        FormularioCpfActivity a = abre(FormularioCpfActivity.class, new Intent());

        // With CAMERA granted, this starts the capture for a result and sets capturedUri to the
        // file the camera should fill.
        a.checkCameraPermission();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        // The photo is written to the exact path the form chose, as a camera app would.
        try (FileOutputStream out = new FileOutputStream(a.capturedUri)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // receiveResult sends the result back to onActivityResult with the request code of the
        // intent that was started.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Base.espera(() -> a.documentBitmap != null);
        // The path of the first photo is kept so the saved JSON can be checked against it after
        // the cancel.
        String tirada = a.capturedUri;

        // A second capture is started and cancelled, even though the form may have picked a new
        // path when it launched it.
        a.checkCameraPermission();
        camera = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        ((EditText) a.findViewById(R.id.titles)).setText("52998224725");
        a.findViewById(R.id.certificate).performClick();

        // The saved JSON is used as the failure message, and it must still point at the first
        // photo.
        assertTrue(prefs.getString("jsonCpfCandidatura", ""), prefs.getString("jsonCpfCandidatura", "").contains(tirada));
    }

    /** The filled candidature is sent to the base, which puts it under review. */
    @Test
    public void finalizarEnviaACandidaturaParaAnalise() throws Exception {
        String cdPessoa = Base.novoMotoristaLogado();
        // Applies at base 1 directly through the base, so a candidature exists there for the
        // screen to finalise.
        Base.posta("CandidatarEmEstabelecimento", "<data><cdPessoaMotorista>" + cdPessoa + "</cdPessoaMotorista><cdPessoaEstabelecimento>1</cdPessoaEstabelecimento></data>");
        // The selected candidature names base 1 and branch 1, which tells the screen where to send
        // the documents; the CPF JSON is the only document filled.
        Candidatura candidatura = new Candidatura.CandidaturaBuilder()
                .setRadioTaxi(new RadioTaxi.RadioTaxiBuilder().setCdPessoaEstabelecimento(1).setCdFilial(1).build()).build();
        prefs.edit().putString("jsonCandidaturaSelecionada", new Gson().toJson(candidatura))
                .putString("jsonCpfCandidatura", "{\"nrDocumento\":\"52998224725\"}").commit();

        CandidaturaFinalizadaActivity a = abre(CandidaturaFinalizadaActivity.class, new Intent());
        // The status text changes to candidatura_enviada only once the base has answered.
        Base.espera(() -> a.getString(R.string.candidatura_enviada).equals(a.statusText.getText().toString()));
        assertEquals(a.getString(R.string.candidatura_enviada), a.statusText.getText().toString());
        assertEquals("61", Base.tag(candidaturas(cdPessoa), "CdStatus"));
        // After a successful send, the saved CPF document is cleared.
        assertEquals("", prefs.getString("jsonCpfCandidatura", ""));
    }

    /** Part one of the additional data, saved again after part two, keeps part two's INSS benefit number. */
    @Test
    public void dadosAdicionaisParteUmMantemOBeneficioInss() throws Exception {
        // The PIS document is given a real JPEG so that its attachment path points to a readable
        // image.
        File foto = new File(context.getCacheDir(), "pis.jpg");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The saved data mixes values from both parts: the PIS, the reference phone, country code
        // 55 and the nationality, together with part two's INSS number.
        DadoAdicional salvo = new DadoAdicional.DadoAdicionalBuilder()
                .setPIS(br.com.midemex.AppHelpers.newDocumentoBuilder("12345678900").setNomeMae("Maria Silva")
                        .setPathDocumento(foto.getAbsolutePath()).build())
                .setNrTelefoneReferencia("41999998888").setCdPaisTelefoneReferencia(55)
                .setDsNacionalidade("Brasileira").setNrBeneficioInss("123.456.789-0").build();
        // With "12,15" the additional-data form opens as the first of the two fields.
        prefs.edit().putString("prefCamposCandidatura", "12,15")
                .putString("jsonDadoAdicionalCandidatura", new Gson().toJson(salvo)).commit();
        FormularioDadosAdicionaisActivity parteUm = abre(FormularioDadosAdicionaisActivity.class, new Intent());
        // Saving part one writes jsonDadoAdicionalCandidatura again, and both the nationality and
        // the INSS number must still be in it.
        parteUm.findViewById(R.id.nextButton).performClick();

        String gravado = prefs.getString("jsonDadoAdicionalCandidatura", "");
        assertTrue(gravado, gravado.contains("\"dsNacionalidade\":\"Brasileira\""));
        assertTrue(gravado, gravado.contains("\"nrBeneficioInss\":\"123.456.789-0\""));
    }
}
