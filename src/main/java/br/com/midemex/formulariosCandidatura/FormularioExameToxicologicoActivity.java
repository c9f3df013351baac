/*
 * Handles the toxicology exam step, which has a document image and no text fields. It reads any
 * saved Documento from preferences and, when its path is non-empty, decodes and shows that image
 * and adopts the path as capturedUri. Saving stores just capturedUri as JSON under
 * "jsonExameToxicologicoCandidatura", then hands control to the step tracker for step "8".
 */
package br.com.midemex.formulariosCandidatura;

import app.callbacks.CallbackAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.SignUpBackCallback;

import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Documento;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;

import app.form.listeners.ExameToxicologicoClickHandler;

import java.util.ArrayList;

public class FormularioExameToxicologicoActivity extends DocumentCaptureActivity {

    public static final int INITIAL_CODE = 0;
    @NonNull
    public final FormularioExameToxicologicoActivity activity = this;
    @NonNull
    public final Gson gson = new Gson();
    public Button submitButton;
    /**
     * Default tracker until onCreate builds one from the required fields; the button label and
     * navigation calls use that one.
     */
    @NonNull
    public CandidaturaUtils stepTracker = new CandidaturaUtils();
    @Nullable
    public Bitmap documentBitmap;
    public ImageView documentImage;
    @Nullable
    public Documento documento = new Documento();
    @Nullable
    public SharedPreferencesHelper preferencesHelper;



    /**
     * Only the path is saved, so any other Documento field in a stored record is dropped on the
     * next save.
     */
    public final void saveDocumento() {
        Documento document = new Documento.DocumentoBuilder()
                .setPathDocumento(capturedUri)
                .build();

        String documentoJson = gson.toJson(document);
        preferencesHelper.setPreference("jsonExameToxicologicoCandidatura", documentoJson);
        stepTracker.abrirProximoModulo("8");
    }

    /**
     * The header's back arrow: opens the previous field of the candidature, saving nothing.
     */
    public final void goBack() {
        stepTracker.abrirModuloAnterior("8");
    }

    /**
     * Reads preferences before finding views, and builds the tracker before choosing the button
     * label, which depends on whether step "8" is last.
     */
    @SuppressLint({"SourceLockedOrientationActivity", "CutPasteId"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_exame_toxicologico);

        final Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesHelper = new SharedPreferencesHelper(prefs);
        @NonNull
        ArrayList<String> requiredFields = preferencesHelper.getCamposCandidatura();
        stepTracker = new CandidaturaUtils(requiredFields, this);

        String exameToxicologicoJson = preferencesHelper.getExameToxicologicoCandidatura();
        // Null when nothing usable is stored, which skips the restore below.
        documento = gson.fromJson(exameToxicologicoJson, Documento.class);
        documentImage = findViewById(R.id.iv_exame_toxicologico);

        findViewById(R.id.ic_voltar).setOnClickListener(new ExameToxicologicoClickHandler(this, 0));

        submitButton = findViewById(R.id.btn_continuar_candidatura);
        // The next-step label is used unless this is the last step, where the layout's label
        // stays.
        if (!stepTracker.isUltimoModulo("8")) {
            submitButton.setText(getResources().getText(R.string.Proxima));
        }
        submitButton.setOnClickListener(new ExameToxicologicoClickHandler(this, 1));

        findViewById(R.id.btn_anexar_documento).setOnClickListener(new ExameToxicologicoClickHandler(this, 2));



        this.getOnBackPressedDispatcher().addCallback(new SignUpBackCallback(this, 18));

        fileSaver = new CallbackAdapter(19, this);

        if (documento != null) {
            if (documento.getPathDocumento() != null) {
                if (!documento.getPathDocumento().isEmpty()) {
                    // The path is adopted even if decoding fails, keeping it for the next save;
                    // the image becomes visible only for a non-zero decoded bitmap.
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
