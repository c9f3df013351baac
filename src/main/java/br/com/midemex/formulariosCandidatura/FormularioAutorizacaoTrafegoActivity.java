/*
 * Handles a photo-only step of the application flow: there is no text or date input, just the
 * capture, next and back controls and an image. onCreate loads this step's Documento JSON from
 * shared preferences and restores the saved photo. saveDocument writes a Documento holding only
 * capturedUri under "jsonAutorizacaoTrafegoCandidatura" and calls abrirProximoModulo with id "14".
 * saveDocument depends on preferencesHelper and syncCallback being set in onCreate.
 */
package br.com.midemex.formulariosCandidatura;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.SignUpBackCallback;

import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Documento;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;

import app.callbacks.CallbackAdapter;

import app.form.listeners.AutorizacaoTrafegoClickListener;

public class FormularioAutorizacaoTrafegoActivity extends DocumentCaptureActivity {
    public static final int DEFAULT_VALUE = 0;
    public final FormularioAutorizacaoTrafegoActivity activity = this;
    public ImageView documentImage;
    public Button nextButton;
    public Documento savedDocument;
    public final Gson gson = new Gson();
    /**
     * Placeholder until onCreate builds it from the saved fields and this activity.
     */
    public CandidaturaUtils syncCallback = new CandidaturaUtils();
    public Bitmap documentBitmap;
    public SharedPreferencesHelper preferencesHelper;

    public FormularioAutorizacaoTrafegoActivity() {
        savedDocument = new Documento();
    }

    /**
     * Only the photo path is stored. capturedUri is the inherited field that onCreate restores
     * from the saved path, so saving again without a new capture keeps the old photo.
     */
    public final void saveDocument() {
        Documento documento = new Documento.DocumentoBuilder()
                .setPathDocumento(capturedUri)
                .build();

        String documentoJson = gson.toJson(documento);
        preferencesHelper.setPreference("jsonAutorizacaoTrafegoCandidatura", documentoJson);
        // Module id "14" is the same one that onCreate checks with isUltimoModulo.
        syncCallback.abrirProximoModulo("14");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_autorizacao_trafego);

        preferencesHelper = new SharedPreferencesHelper(
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

        syncCallback = new CandidaturaUtils(
                preferencesHelper.getCamposCandidatura(),
                this);

        String autorizacaoTrafegoCandidatura = preferencesHelper.getAutorizacaoTrafegoCandidatura();

        savedDocument = gson.fromJson(autorizacaoTrafegoCandidatura, Documento.class);

        documentImage = findViewById(R.id.trafficImage);

        // There is no input field, so no view requests focus on this screen.
        View captureButton = findViewById(R.id.captureButton);
        captureButton.setOnClickListener(new AutorizacaoTrafegoClickListener(this, 0));
        nextButton = findViewById(R.id.nextButton);
        if (syncCallback.isUltimoModulo("14")) {
            nextButton.setText(getResources().getText(R.string.finalizar_candidatura));
        }
        nextButton.setOnClickListener(new AutorizacaoTrafegoClickListener(this, 1));
        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new AutorizacaoTrafegoClickListener(this, 2));

        this.getOnBackPressedDispatcher().addCallback(new SignUpBackCallback(this, 8));

        // Unlike the sibling steps, fileSaver gets a generic CallbackAdapter built with the
        // integer 16 rather than a step-specific photo callback.
        this.fileSaver = new CallbackAdapter(16, this);

        // With nothing saved, or no path saved, there is nothing to restore.
        if (this.savedDocument == null || this.savedDocument.getPathDocumento() == null) {
            return;
        }
        if (!this.savedDocument.getPathDocumento().isEmpty()) {
            documentBitmap = BitmapFactory.decodeFile(this.savedDocument.getPathDocumento());
            capturedUri = this.savedDocument.getPathDocumento();
            documentImage.setImageBitmap(documentBitmap);
            // The image is shown only for a non-null bitmap with more than 0 bytes; otherwise it
            // keeps the visibility set in the layout.
            if (documentBitmap != null && documentBitmap.getByteCount() > DEFAULT_VALUE) {
                documentImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
