/*
 * Handles the step for the gender-equity course document: it restores a saved Documento from
 * preferences, prefills its number and image, and shapes the number input from the input
 * configuration for TipoDocumento.CURSO_EQUIDADE_GENERO. EquidadeGeneroClickHandler codes 0, 1 and
 * 2 are wired to the back arrow, the submit button and the attach button. Saving writes the number
 * and capturedUri as JSON, then hands control to the step tracker for step "7".
 */
package br.com.midemex.formulariosCandidatura;

import app.device.DocumentUtils;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.SignUpBackCallback;

import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ConfiguracaoInput;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.AppHelpers;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;

import app.form.listeners.EquidadeGeneroClickHandler;
import app.form.listeners.EquidadeGeneroCallbacks;

import java.util.ArrayList;

public class FormularioEquidadeGeneroActivity extends DocumentCaptureActivity {

    public static final int INITIAL_CODE = 0;
    @NonNull
    public final FormularioEquidadeGeneroActivity activity = this;
    @NonNull
    public final Gson gson = new Gson();
    public EditText documentInput;
    public Button submitButton;
    @NonNull
    public CandidaturaUtils stepTracker = new CandidaturaUtils();
    @Nullable
    public String documentNumber = "";
    @Nullable
    public Bitmap documentBitmap;
    public ImageView documentImage;
    @Nullable
    public Documento documento = new Documento();
    @Nullable
    public SharedPreferencesHelper preferencesHelper;


    /**
     * Chooses the number first: with documentNumber empty and the field showing 12.345, the saved
     * number is 12.345, while a non-empty documentNumber wins over the field. The path is
     * capturedUri as it stands, and the JSON is stored before the tracker moves on.
     */
    public final void saveDocumento() {
        Documento document = AppHelpers.newDocumentoBuilder(documentNumber.isEmpty()
                        ? documentInput.getText().toString()
                        : documentNumber)
                .setPathDocumento(capturedUri)
                .build();

        String documentoJson = gson.toJson(document);
        preferencesHelper.setPreference("jsonEquidadeGeneroCandidatura", documentoJson);
        stepTracker.abrirProximoModulo("7");
    }

    /**
     * The header's back arrow: opens the previous field of the candidature, saving nothing.
     */
    public final void goBack() {
        stepTracker.abrirModuloAnterior("7");
    }

    @SuppressLint({"SourceLockedOrientationActivity", "CutPasteId"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_equidade_genero);


        final Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesHelper = new SharedPreferencesHelper(prefs);
        @NonNull
        ArrayList<String> requiredFields = preferencesHelper.getCamposCandidatura();
        stepTracker = new CandidaturaUtils(requiredFields, this);

        String equidadeGeneroJson = preferencesHelper.getEquidadeGeneroCandidatura();
        // Replaces the default Documento; it becomes null when parsing finds nothing, which skips
        // the restore at the end.
        documento = gson.fromJson(equidadeGeneroJson, Documento.class);

        documentInput = findViewById(R.id.et_documento_field);
        documentImage = findViewById(R.id.iv_equidade_genero);

        documentInput.requestFocus();

        findViewById(R.id.ic_voltar).setOnClickListener(new EquidadeGeneroClickHandler(this, 0));

        submitButton = findViewById(R.id.btn_continuar_candidatura);
        if (!stepTracker.isUltimoModulo("7")) {
            submitButton.setText(getResources().getText(R.string.Proxima));
        }
        submitButton.setOnClickListener(new EquidadeGeneroClickHandler(this, 1));

        findViewById(R.id.btn_anexar_documento).setOnClickListener(new EquidadeGeneroClickHandler(this, 2));


        ConfiguracaoInput config = DocumentUtils.getInputConfig(TipoDocumento.CURSO_EQUIDADE_GENERO);
        documentInput.setInputType(config.getInputType());

        // Numeric inputs also get a key listener that accepts digits plus space, dash, dot and
        // slash.
        if (config.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            documentInput.setKeyListener(DigitsKeyListener.getInstance("0123456789 -./"));
        }

        // A mask is applied only when the configuration has a non-empty one; the same watcher
        // serves as text and focus listener, and its placeholder becomes the hint.
        if (!config.getMask().isEmpty()) {
            MaskedTextChangedListener maskedWatcher = new MaskedTextChangedListener(config.getMask(), documentInput, new EquidadeGeneroCallbacks(this));
            documentInput.addTextChangedListener(maskedWatcher);
            documentInput.setOnFocusChangeListener(maskedWatcher);
            documentInput.setHint(maskedWatcher.placeholder());
        }

        this.getOnBackPressedDispatcher().addCallback(new SignUpBackCallback(this, 17));

        // Same callback class as the mask watcher, here assigned as the inherited fileSaver.
        fileSaver = new EquidadeGeneroCallbacks(this);

        if (documento != null) {
            // The number is restored whenever a path is stored, even an empty one; the image is
            // decoded only for a non-empty path and shown only when decoding produced a non-zero
            // bitmap. A stored record with a null path restores nothing.
            if (documento.getPathDocumento() != null) {
                documentInput.setText(documento.getNrDocumento());
                if (!documento.getPathDocumento().isEmpty()) {
                    documentBitmap = BitmapFactory.decodeFile(documento.getPathDocumento());
                    capturedUri = documento.getPathDocumento();
                    documentImage.setImageBitmap(documentBitmap);
                    if (documentBitmap != null && documentBitmap.getByteCount() > 0) {
                        documentImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
