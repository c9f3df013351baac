/*
 * Handles a document step that has a number and a photo but no date. onCreate loads this step's
 * Documento JSON from shared preferences, wires the capture, next and back controls and the masked
 * number field, and restores the saved number and photo. saveDocument stores the number (or
 * cachedNumber) and the inherited capturedUri as JSON under "jsonApoliceSeguroCandidatura" and
 * calls abrirProximoModulo with id "5". The fields set in onCreate are what saveDocument reads.
 */
package br.com.midemex.formulariosCandidatura;

import app.device.DocumentUtils;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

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

import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.AppHelpers;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ConfiguracaoInput;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;

import app.form.listeners.ApoliceClickListener;
import app.form.listeners.ApolicePhotoCallback;

public class FormularioApoliceSeguroActivity extends DocumentCaptureActivity {
    public static final int DEFAULT_VALUE = 0;
    public final FormularioApoliceSeguroActivity activity = this;
    public EditText numberField;
    public Button nextButton;
    public ImageView documentImage;
    public Documento savedDocument;
    public final Gson gson = new Gson();
    /**
     * Placeholder; onCreate builds the real instance from the saved fields and this activity.
     */
    public CandidaturaUtils syncCallback = new CandidaturaUtils();
    public Bitmap documentBitmap;
    public SharedPreferencesHelper preferencesHelper;
    // When not empty, saved instead of the typed policy number
    public String cachedNumber;

    /**
     * cachedNumber starts empty so the typed number is saved; savedDocument is replaced in
     * onCreate by the parsed JSON, which can be null.
     */
    public FormularioApoliceSeguroActivity() {
        cachedNumber = "";
        savedDocument = new Documento();
    }

    /**
     * The saved document carries only the number and the photo path. capturedUri keeps the
     * restored path unless a new capture replaces it.
     */
    public final void saveDocument() {
        String number = cachedNumber.isEmpty() ? numberField.getText().toString() : cachedNumber;

        Documento documento = AppHelpers.newDocumentoBuilder(number)
                .setPathDocumento(capturedUri)
                .build();

        String documentoJson = gson.toJson(documento);
        preferencesHelper.setPreference("jsonApoliceSeguroCandidatura", documentoJson);
        // Module id "5" matches the isUltimoModulo check in onCreate.
        syncCallback.abrirProximoModulo("5");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_apolice_seguro);

        preferencesHelper = new SharedPreferencesHelper(
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

        syncCallback = new CandidaturaUtils(
                preferencesHelper.getCamposCandidatura(),
                this);

        String apoliceSeguroCandidatura = preferencesHelper.getApoliceSeguroCandidatura();

        savedDocument = gson.fromJson(apoliceSeguroCandidatura, Documento.class);

        // This layout has only a number input and an image; there is no date control.
        numberField = findViewById(R.id.policyInput);
        documentImage = findViewById(R.id.policyImage);

        numberField.requestFocus();
        View captureButton = findViewById(R.id.captureButton);
        captureButton.setOnClickListener(new ApoliceClickListener(this, 0));
        nextButton = findViewById(R.id.nextButton);
        if (syncCallback.isUltimoModulo("5")) {
            nextButton.setText(getResources().getText(R.string.finalizar_candidatura));
        }
        nextButton.setOnClickListener(new ApoliceClickListener(this, 1));
        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new ApoliceClickListener(this, 2));

        ConfiguracaoInput input = DocumentUtils.getInputConfig(TipoDocumento.APOLICE_SEGURO);

        numberField.setInputType(input.getInputType());
        if (input.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            // For numeric input, this key listener allows spaces, dashes, dots and slashes besides
            // digits.
            numberField.setKeyListener(DigitsKeyListener.getInstance("0123456789 -./"));
        }
        if (!input.getMask().equals("")) {
            EditText editText = numberField;
            // The mask listener both reformats typed text and reacts to focus changes; its
            // placeholder becomes the hint.
            MaskedTextChangedListener watcher = new MaskedTextChangedListener(
                    input.getMask(),
                    editText,
                    new ApolicePhotoCallback(this));
            editText.addTextChangedListener(watcher);
            editText.setOnFocusChangeListener(watcher);
            numberField.setHint(watcher.placeholder());
        }

        this.getOnBackPressedDispatcher().addCallback(new SignUpBackCallback(this, 7));

        // Inherited fileSaver receives this step's photo callback.
        this.fileSaver = new ApolicePhotoCallback(this);

        // With no saved document, or a saved one with a null path, the method returns here, so a
        // stored number is restored only when a path was also stored.
        if (this.savedDocument == null || this.savedDocument.getPathDocumento() == null) {
            return;
        }

        this.numberField.setText(savedDocument.getNrDocumento());
        // The image is decoded only for a non-empty path; capturedUri is restored with it so a
        // later save keeps the same file.
        if (!savedDocument.getPathDocumento().isEmpty()) {
            documentBitmap = BitmapFactory.decodeFile(savedDocument.getPathDocumento());
            capturedUri = savedDocument.getPathDocumento();
            documentImage.setImageBitmap(documentBitmap);
            // A null or zero-byte bitmap leaves the image hidden or shown as the layout decides.
            if (documentBitmap != null && documentBitmap.getByteCount() > DEFAULT_VALUE) {
                documentImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
