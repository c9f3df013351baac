/*
 * Runs the RENAVAM document step of a driver candidature. onCreate restores any vehicle saved
 * earlier as JSON in shared preferences, fills the text fields and spinners, builds the year lists
 * and posts two requests whose responses go to callback objects for vehicle and fuel types.
 * saveRenavam reads the same widgets back, along with capturedUri and mimeType inherited from
 * DocumentCaptureActivity. It builds a Veiculo with its Documento, stores it as JSON under
 * "jsonRenavamCandidatura" and asks CandidaturaUtils to open the next module. Helper classes for
 * clicks, spinners and mask events receive this activity, and its widgets, adapters and selections
 * are public fields. onCreate must run before saveRenavam, which uses the preferences,
 * requestHelper and bound views that onCreate sets up.
 */
package br.com.midemex.formulariosCandidatura;

import app.device.DocumentUtils;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.SignUpBackCallback;

import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.ListenerAdapter;
import br.com.midemex.DispatchingWrapper;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.AppHelpers;
import br.com.midemex.model.Candidatura;
import br.com.midemex.model.ConfiguracaoInput;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoCombustivel;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.model.TipoVeiculo;
import br.com.midemex.model.Veiculo;
import br.com.midemex.util.XmlUtils;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;

import app.adapter.CodeSpinnerAdapter;

import app.form.listeners.RenavamClickHandler;
import app.form.listeners.RenavamCallbacks;
import app.form.listeners.RenavamSpinnerListener;

import java.util.ArrayList;
import java.util.Calendar;

import br.com.midemex.util.httpRequestUtil.HttpRequestUtil;
import br.com.midemex.util.httpRequestUtil.RequestOptions;

public class FormularioRenavamActivity extends DocumentCaptureActivity {

    public static final int DEFAULT_ZERO = 0x00000000;

    /**
     * Alias for this, passed wherever the activity or a Context is needed inside onCreate.
     */
    public final FormularioRenavamActivity self = this;
    public final String locale = Resources.getSystem().getConfiguration().locale.toString();
    public final Gson gson = new Gson();


    public Button btnSave;
    public ImageView vehicleImage;
    public Spinner spAnoModelo, spAnoFabricacao, spTipoVeiculo, spTipoCombustivel;
    public EditText etRenavam, etPlaca, etModelo, etMarca, etChassi, etCor, etAnoFabricacao, etCapacidadeTanque;

    public CodeSpinnerAdapter adapterTipoVeiculo;
    public CodeSpinnerAdapter adapterCombustivel;
    public ArrayAdapter<Integer> adapterAnoFabricacao;
    public ArrayAdapter<Integer> adapterAnoModelo;

    public Bitmap documentBitmap;
    public TipoVeiculo selectedTipoVeiculo;
    public TipoCombustivel selectedTipoCombustivel;

    /**
     * Placeholder instance; onCreate replaces it with one built from the stored candidature
     * fields, and saveRenavam and goBack navigate through that one.
     */
    public CandidaturaUtils requestHelper = new CandidaturaUtils();
    public SharedPreferencesHelper preferences;
    /**
     * An empty jsonRenavam makes saveRenavam take the number typed in etRenavam; driveCdPessoa is
     * filled in onCreate and sent in both list requests.
     */
    public String jsonRenavam = "", driveCdPessoa = "";

    /**
     * Replaced in onCreate by the Gson result, which is null when the stored string is null or
     * empty.
     */
    public Veiculo veiculo = new Veiculo();

    //Lista Tipos de veiculos
    public final ArrayList<TipoVeiculo> tiposVeiculo = new ArrayList<>();
    //Lista Tipos combustivel
    public final ArrayList<TipoCombustivel> tiposCombustivel = new ArrayList<>();


    /**
     * Collects the form into a Veiculo and hands control to the next module; blank text fields are
     * stored as empty strings rather than rejected.
     */
    public final void saveRenavam() {
        // The number prefers jsonRenavam: with jsonRenavam "" and "12345" typed, the document
        // number is "12345". Path and MIME type come from the last capture or restore.
        Documento documento = AppHelpers.newDocumentoBuilder(jsonRenavam.isEmpty() ? etRenavam.getText().toString() : jsonRenavam)
                .setPathDocumento(capturedUri)
                .setMimeType(mimeType)
                .build();

        // Missing spinner selections become placeholder types (fuel code "", vehicle code -1,
        // empty descriptions), so the serialized vehicle always carries both type objects. Commas
        // in the tank capacity become dots before XmlUtils.toFloat, so "45,5" is passed as "45.5".
        // The exercise year is read from etAnoFabricacao.
        Veiculo veiculo = new Veiculo.VeiculoBuilder()
                .setDsPlaca(etPlaca.getText().toString())
                .setDsModelo(etModelo.getText().toString())
                .setDsMarca(etMarca.getText().toString())
                .setNrChassi(etChassi.getText().toString())
                .setCor(etCor.getText().toString())
                .setTipoCombustivel(selectedTipoCombustivel == null ?
                        new TipoCombustivel.TipoCombustivelBuilder().setCdTipoCombustivel("").setDsTipoCombustivel("").build() :
                        selectedTipoCombustivel)
                .setTipoVeiculo(selectedTipoVeiculo == null ?
                        new TipoVeiculo.TipoVeiculoBuilder().setCdTipoVeiculo(-1).setDsTipoVeiculo("").build() :
                        selectedTipoVeiculo)

                .setNrAnoFabricacao(spAnoFabricacao.getSelectedItem().toString())
                .setNrAnoModelo(spAnoModelo.getSelectedItem().toString())
                .setDocumento(documento)
                .setVlCapacidadeTanque(XmlUtils.toFloat(etCapacidadeTanque.getText().toString().replace(",", ".")))
                .setAnoExercicio(XmlUtils.toInt(etAnoFabricacao.getText().toString()))
                .build();

        // Serializes the freshly built local vehicle, not the veiculo field loaded in onCreate.
        String jsonVeiculo = gson.toJson(veiculo);

        //transfere o veiculo
        preferences.setPreference("jsonRenavamCandidatura", jsonVeiculo);
        // The preference is written before abrirProximoModulo is called, with the same "4" that
        // onCreate and goBack pass to CandidaturaUtils.
        requestHelper.abrirProximoModulo("4");
    }

    /**
     * The header's back arrow: opens the previous field of the candidature, saving nothing.
     */
    public final void goBack() {
        requestHelper.abrirModuloAnterior("4");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_renavam);
        //GERENCIA PREFERENCIAS
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(self);
        // Wraps the default shared preferences; all later reads and the write in saveRenavam go
        // through this helper.
        preferences = new SharedPreferencesHelper(sharedPref);
        // Rebuilt with the stored candidature field list and this activity, discarding the
        // no-argument instance from the field initializer.
        requestHelper = new CandidaturaUtils(preferences.getCamposCandidatura(), self);

        // obtem os dados do preferences.
        String jsonVeiculo = preferences.getRenavamCandidatura();
        // Null when no vehicle was stored; the restore block further down checks for that before
        // touching any field.
        veiculo = gson.fromJson(jsonVeiculo, Veiculo.class);
        Candidatura candidatura = gson.fromJson(preferences.getCandidaturaSelecionada(), Candidatura.class);
        // The driver code becomes a decimal string for the two XML payloads.
        driveCdPessoa = Integer.toString(candidatura.getCdPessoaMotoristaCandidatura());

        // Both type lists are still empty here, and each adapter gets its own copy of them in
        // items.
        adapterTipoVeiculo = new CodeSpinnerAdapter(self, R.layout.fui_country_row, R.id.country_text, tiposVeiculo, 4);
        adapterTipoVeiculo.items = new ArrayList<>(tiposVeiculo);

        adapterCombustivel = new CodeSpinnerAdapter(self, R.layout.fui_country_row, R.id.country_text, tiposCombustivel, 2);
        adapterCombustivel.items = new ArrayList<>(tiposCombustivel);

        etRenavam = findViewById(R.id.etRenavam);
        etPlaca = findViewById(R.id.etPlaca);
        etModelo = findViewById(R.id.etModelo);
        etMarca = findViewById(R.id.etMarca);
        etChassi = findViewById(R.id.etChassi);
        etCor = findViewById(R.id.etCor);
        vehicleImage = findViewById(R.id.imgCnh);

        spAnoModelo = findViewById(R.id.spAnoModelo);
        spAnoFabricacao = findViewById(R.id.spAnoFabricacao);
        spTipoVeiculo = findViewById(R.id.spTipoVeiculo);
        spTipoCombustivel = findViewById(R.id.spTpCombustivel);
        etAnoFabricacao = findViewById(R.id.etAnoFabricacao);
        etCapacidadeTanque = findViewById(R.id.etCapacidadeTanque);

        // One listener class serves both spinners, told apart by the second constructor argument.
        spTipoVeiculo.setAdapter(adapterTipoVeiculo);
        spTipoVeiculo.setOnItemSelectedListener(new RenavamSpinnerListener(this, 0));

        spTipoCombustivel.setAdapter(adapterCombustivel);
        spTipoCombustivel.setOnItemSelectedListener(new RenavamSpinnerListener(this, 1));
        etRenavam.requestFocus();

        // The three buttons share RenavamClickHandler, each with its own code.
        findViewById(R.id.btnDigitalizar).setOnClickListener(new RenavamClickHandler(this, 0));

        btnSave = findViewById(R.id.btnSalvar);


        //trata o texto do botao quando for mudar o veiculo
        if (requestHelper.isUltimoModulo("4")) {
            btnSave.setText(getResources().getText(R.string.candidatura_upd_veiculo));
        }

        btnSave.setOnClickListener(new RenavamClickHandler(this, 1));

        findViewById(R.id.btnAddOrgao).setOnClickListener(new RenavamClickHandler(this, 2));

        // Input type and mask for the number field come from the RENAVAM input configuration.
        ConfiguracaoInput input = DocumentUtils.getInputConfig(TipoDocumento.RENAVAM);


        etRenavam.setInputType(input.getInputType());

        // For a numeric field the key listener accepts space, dash, dot and slash besides digits.
        if (input.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            etRenavam.setKeyListener(DigitsKeyListener.getInstance("0123456789 -./"));
        }

        // The mask listener acts as both text watcher and focus listener, and its placeholder
        // becomes the hint; with an empty mask the field stays plain.
        if (!input.getMask().isEmpty()) {
            MaskedTextChangedListener mask = new MaskedTextChangedListener(input.getMask(), etRenavam, new RenavamCallbacks(this));
            etRenavam.addTextChangedListener(mask);
            etRenavam.setOnFocusChangeListener(mask);
            etRenavam.setHint(mask.placeholder());
        }

        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();

        // Registered with the dispatcher so back presses reach SignUpBackCallback.
        SignUpBackCallback callback = new SignUpBackCallback(this, 20);
        dispatcher.addCallback(callback);

        // Two separate RenavamCallbacks instances fill the inherited pdfCallback and fileSaver
        // hooks.
        this.pdfCallback = new RenavamCallbacks(this);
        this.fileSaver = new RenavamCallbacks(this);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // With current year Y, fabrication years run from Y-40 to Y and model years from Y-40 to
        // Y+1, as passed to buildYearRange, so a model year one ahead of fabrication can be
        // picked.
        int min = year - 40;

        ArrayList<Integer> anos = XmlUtils.buildYearRange(min, year + 1);
        ArrayList<Integer> anosFabricacao = XmlUtils.buildYearRange(min, year);

        adapterAnoModelo = new ArrayAdapter<>(this, R.layout.layout_spanner, anos);
        spAnoModelo.setAdapter(adapterAnoModelo);

        adapterAnoFabricacao = new ArrayAdapter<>(this, R.layout.layout_spanner, anosFabricacao);
        spAnoFabricacao.setAdapter(adapterAnoFabricacao);

        // Restoring runs only when a saved vehicle has a document path; otherwise the form keeps
        // empty fields and the first spinner entries.
        if (veiculo != null && veiculo.getDocumento() != null && veiculo.getDocumento().getPathDocumento() != null) {

            capturedUri = veiculo.getDocumento().getPathDocumento();

            //caso exita o mime type ele seta essa variavel
            mimeType = veiculo.getDocumento().getMimeType();

            //seta o numero do renavam
            etRenavam.setText(veiculo.getDocumento().getNrDocumento());

            etPlaca.setText(veiculo.getDsPlaca());
            etModelo.setText(veiculo.getDsModelo());
            etMarca.setText(veiculo.getDsMarca());
            etChassi.setText(veiculo.getNrChassi());
            etCor.setText(veiculo.getDsCor());
            etPlaca.setText(veiculo.getDsPlaca());
            // Stored year strings are parsed back to Integer to find their adapter position;
            // getPosition returns -1 for a year outside the lists built above.
            spTipoCombustivel.setSelection(adapterCombustivel.indexOfCombustivel(veiculo.getTipoCombustivel()));
            spTipoVeiculo.setSelection(adapterTipoVeiculo.indexOfVeiculo(veiculo.getTipoVeiculo()));
            spAnoFabricacao.setSelection(adapterAnoFabricacao.getPosition(Integer.parseInt(veiculo.getNrAnoFabricacao())));
            spAnoModelo.setSelection(adapterAnoModelo.getPosition(Integer.parseInt(veiculo.getNrAnoModelo())));
            etPlaca.setText(veiculo.getDsPlaca());
            // Displayed with a decimal comma, the reverse of saveRenavam: 45.5f shows as "45,5".
            etCapacidadeTanque.setText(Float.toString(veiculo.getVlCapacidadeTanque()).replace(".", ","));
            etAnoFabricacao.setText(Integer.toString(veiculo.getNrAnoExercicio()));

            // An empty path skips the preview; for a PDF, the result of decoding the file is
            // replaced by loadBitmapFromUri.
            if (!veiculo.getDocumento().getPathDocumento().isEmpty()) {

                documentBitmap = BitmapFactory.decodeFile(veiculo.getDocumento().getPathDocumento());
                if (veiculo.getDocumento().getMimeType() != null && !veiculo.getDocumento().getMimeType().isEmpty() && veiculo.getDocumento().getMimeType().equalsIgnoreCase("application/pdf")) {
                    documentBitmap = loadBitmapFromUri();
                }

                capturedUri = veiculo.getDocumento().getPathDocumento();
                //caso exita o mime type ele seta essa variavel
                mimeType = veiculo.getDocumento().getMimeType();
                vehicleImage.setImageBitmap(documentBitmap);
                // The image becomes visible only when a non-empty bitmap was produced.
                if (documentBitmap != null && documentBitmap.getByteCount() > 0) {
                    vehicleImage.setVisibility(View.VISIBLE);
                }
            }
        }

        // Sent as the form field dsXML, holding an XML document with the app id and the driver
        // code.
        String xmlTipoVeiculoPayload = "dsXML=<data>" +
                "<uiAPP>YOUR_UI_APP_ID</uiAPP>" +
                "<cdPessoaMotoristaCandidatura>"+ driveCdPessoa +"</cdPessoaMotoristaCandidatura>" +
                "</data>";

        // Vehicle types use 30-second connect and read timeouts and 2 retries, with the response
        // delivered to a DispatchingWrapper created with code 15.
        RequestOptions configTipoVeiculo = RequestOptions.defaultOptions();
        configTipoVeiculo.connectTimeoutMs = 30 * 1000;
        configTipoVeiculo.readTimeoutMs = 30 * 1000;
        configTipoVeiculo.maxRetries = 2;
        HttpRequestUtil.post(
                self,
                "https://ws.example/WsService/WsTerminal.asmx/GetListaTipoVeiculoEstabelecimento",
                xmlTipoVeiculoPayload,
                configTipoVeiculo,
                new DispatchingWrapper(15, this)
        );

        String xmlTipoCombustivelPayload = "dsXML=<data>" +
                "<uiAPP>YOUR_UI_APP_ID</uiAPP>" +
                "<cdPessoaMotoristaCandidatura>"+ driveCdPessoa +"</cdPessoaMotoristaCandidatura>" +
                "</data>";

        RequestOptions configCombustivel = RequestOptions.defaultOptions();
        // Only the retry count is changed. The timeouts stay at the RequestOptions defaults.
        configCombustivel.maxRetries = 2;

        // Fuel types reply to a ListenerAdapter, also created with code 15, using default
        // timeouts.
        HttpRequestUtil.post(
                self,
                "https://ws.example/WsService/WsTerminal.asmx/GetListaTipoCombustivelEstabelecimento",
                xmlTipoCombustivelPayload,
                configCombustivel,
                new ListenerAdapter(15, this)
        );


    }

}
