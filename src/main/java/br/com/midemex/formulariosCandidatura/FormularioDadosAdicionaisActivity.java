/*
 * Shows and saves the first part of the form's additional data: a PIS document number with the
 * mother's and father's names, an optional captured image of that document, and a reference phone
 * with its country code. onCreate reads the stored DadoAdicional JSON from shared preferences and
 * sets up the views. It restores any stored values into them and hands the three buttons to
 * DadosAdicionaisClickListener instances. saveForm rebuilds the whole DadoAdicional, carrying over
 * the fields owned by FormularioDadosAdicionaisPt2Activity. It writes the result back under the
 * preference key both activities share, then asks the step tracker to open the module after "12".
 */
package br.com.midemex.formulariosCandidatura;

import app.device.DocumentUtils;
import br.com.midemex.R;
import br.com.midemex.util.CameraUtils;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.SignUpBackCallback;

import br.com.midemex.AppHelpers;
import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ConfiguracaoInput;
import br.com.midemex.model.DadoAdicional;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;

import app.form.listeners.DadosAdicionaisClickListener;
import app.form.listeners.DadosAdicionaisPhotoCallback;

/**
 * Uses capturedUri, fileSaver and launchCamera without declaring them, so they come from
 * DocumentCaptureActivity or its ancestors.
 */
public class FormularioDadosAdicionaisActivity extends DocumentCaptureActivity {
    /**
     * Plain alias for this, passed wherever a Context or the activity itself is needed.
     */
    public final FormularioDadosAdicionaisActivity activity = this;

    public SharedPreferencesHelper preferencesHelper;
    /**
     * Replaced in onCreate by a tracker built from the stored form fields; the no-argument
     * instance only exists until then.
     */
    public CandidaturaUtils stepTracker = new CandidaturaUtils();

    /**
     * When non-empty, saveForm stores this instead of the PIS field's text; while empty, the field
     * text is used.
     */
    public String pendingPis = "";

    /**
     * May be null after onCreate, since Gson's fromJson returns null for null or empty input, so
     * every later read checks for null first.
     */
    public DadoAdicional additionalData = new DadoAdicional();

    public EditText pisInput;
    public EditText motherNameInput;
    public EditText fatherNameInput;
    public EditText phoneInput;
    public CountryCodePicker countryCodePicker;
    public Button submitButton;
    public ImageView documentImage;
    public Bitmap documentBitmap;

    public static final int INITIAL_VALUE = 0;

    public final Gson gson = new Gson();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_dados_adicionais);

        preferencesHelper = new SharedPreferencesHelper(PreferenceManager.getDefaultSharedPreferences(activity));
        // The tracker is built from the stored form fields and this activity; the same instance
        // answers isUltimoModulo below and abrirProximoModulo in saveForm.
        stepTracker = new CandidaturaUtils(preferencesHelper.getCamposCandidatura(), this);
        additionalData = gson.fromJson(preferencesHelper.getDadoAdicionalCandidatura(), DadoAdicional.class);

        pisInput = findViewById(R.id.pisInput);
        motherNameInput = findViewById(R.id.motherNameInput);
        fatherNameInput = findViewById(R.id.fatherNameInput);
        phoneInput = findViewById(R.id.phoneInput);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        // Links the phone field to the picker so the picker treats its text as the number for the
        // selected country.
        countryCodePicker.registerCarrierNumberEditText(phoneInput);

        countryCodePicker.setDefaultCountryUsingNameCode("BR");
        // Brazil is only the initial country; a stored country code, if any, replaces it further
        // down.
        countryCodePicker.resetToDefaultCountry();

        documentImage = findViewById(R.id.pisImage);

        // set focus on first input
        pisInput.requestFocus();

        // The back, capture and next buttons share one listener class, told apart only by the
        // integer passed with it.
        findViewById(R.id.backButton).setOnClickListener(new DadosAdicionaisClickListener(this, 0));
        findViewById(R.id.captureButton).setOnClickListener(new DadosAdicionaisClickListener(this, 1));

        submitButton = findViewById(R.id.nextButton);
        // If "12" is the last module, the next button reads as finishing the application instead.
        if (stepTracker.isUltimoModulo("12")) {
            submitButton.setText(getResources().getText(R.string.finalizar_candidatura));
        }
        submitButton.setOnClickListener(new DadosAdicionaisClickListener(this, 2));

        ConfiguracaoInput inputConfig = DocumentUtils.getInputConfig(TipoDocumento.PIS);
        pisInput.setInputType(inputConfig.getInputType());
        // With a numeric input type, the key listener limits entry to digits plus the space, dash,
        // dot and slash a mask may insert.
        if (inputConfig.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            pisInput.setKeyListener(DigitsKeyListener.getInstance("0123456789 -./"));
        }
        String pisMask = inputConfig.getMask();
        // An empty mask leaves the field plain; otherwise the watcher formats text as typed,
        // reacts to focus changes and shows the mask's placeholder as the hint.
        if (!pisMask.isEmpty()) {
            MaskedTextChangedListener maskWatcher = new MaskedTextChangedListener(pisMask, pisInput, new DadosAdicionaisPhotoCallback(this));
            pisInput.addTextChangedListener(maskWatcher);
            pisInput.setOnFocusChangeListener(maskWatcher);
            pisInput.setHint(maskWatcher.placeholder());
        }

        // The back callback is given 12, the same module number this step checks and advances
        // from.
        getOnBackPressedDispatcher().addCallback(
                new SignUpBackCallback(this, 12)
        );
        // Assigns the inherited fileSaver, using the same callback type the PIS mask watcher
        // receives.
        this.fileSaver = new DadosAdicionaisPhotoCallback(this);

        if (additionalData != null) {
            phoneInput.setText(additionalData.getNrTelefoneReferencia());
            countryCodePicker.setCountryForPhoneCode(additionalData.getCdPaisTelefoneReferencia());

            if (additionalData.getPis() != null) {
                pisInput.setText(additionalData.getPis().getNrDocumento());
                motherNameInput.setText(additionalData.getPis().getNomeMae());
                fatherNameInput.setText(additionalData.getPis().getNomePai());

                // Only a non-empty stored path is decoded; capturedUri is restored too, so
                // saveForm keeps the old image path when no new photo is taken.
                if (additionalData.getPis().getPathDocumento() != null && !additionalData.getPis().getPathDocumento().isEmpty()) {
                    documentBitmap = BitmapFactory.decodeFile(additionalData.getPis().getPathDocumento());
                    capturedUri = additionalData.getPis().getPathDocumento();
                    documentImage.setImageBitmap(documentBitmap);

                    // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                    // decoded, so the image view becomes visible only for a decoded, non-empty
                    // bitmap.
                    if (documentBitmap != null && documentBitmap.getByteCount() > 0) {
                        documentImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Must run after onCreate, because it reads the views, preferencesHelper and stepTracker that
     * onCreate sets.
     */
    public final void saveForm() {
        // Example: with pendingPis empty, the field's text, masked separators included, is stored
        // as it stands; any non-empty pendingPis wins over it.
        String nrDocumento = pendingPis.isEmpty() ? pisInput.getText().toString() : pendingPis;

        DadoAdicional.DadoAdicionalBuilder builder = new DadoAdicional.DadoAdicionalBuilder();

        // capturedUri holds whatever the inherited capture flow or the restore in onCreate last
        // set, and may be null.
        Documento pis = AppHelpers
                .newDocumentoBuilder(nrDocumento)
                .setNomeMae(motherNameInput.getText().toString())
                .setNomePai(fatherNameInput.getText().toString())
                .setPathDocumento(capturedUri)
                .build();

        // The picker's code is a numeric string, such as "55" for Brazil, which parseInt turns
        // into the int 55.
        builder.setPIS(pis)
                .setNrTelefoneReferencia(phoneInput.getText().toString())
                .setCdPaisTelefoneReferencia(Integer.parseInt(countryCodePicker.getSelectedCountryCode()));

        // keep the fields filled in on the second part of the form
        if (additionalData != null) {
            // The whole stored object is overwritten on save, so without this copy, saving part
            // one would erase nationality, birth date, sex and INSS number.
            builder.setDsNacionalidade(additionalData.getDsNacionalidade())
                    .setDsNaturalidade(additionalData.getDsNaturalidade())
                    .setDtNascimento(additionalData.getDtNascimento())
                    .setSexo(additionalData.getSexo())
                    .setNrBeneficioInss(additionalData.getNrBeneficioInss());
        }

        DadoAdicional dadoAdicional = builder.build();

        String dadoAdicionalJson = gson.toJson(dadoAdicional);
        // Both form activities write this same key; the next module opens only after the new JSON
        // is stored.
        preferencesHelper.setPreference("jsonDadoAdicionalCandidatura", dadoAdicionalJson);
        stepTracker.abrirProximoModulo("12");
    }

    @Override
    public final void checkCameraPermission() {
        Context context = getApplicationContext();
        if (CameraUtils.podeTirarFoto(context)) {
            launchCamera();
        } else {
            CameraUtils.solicitarPermissaoCamera(activity);
        }
    }
}
