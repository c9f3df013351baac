package br.com.midemex.formulariosCandidatura;

import app.device.DocumentUtils;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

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

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.SignUpBackCallback;

import br.com.midemex.AppHelpers;
import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ConfiguracaoInput;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;

import app.form.listeners.CpfFormClickListener;
import app.form.listeners.CpfPhotoCallback;

import java.util.ArrayList;

/**
 * Formulário dedicado à captura do CPF.
 * Aplica máscara conforme a configuração do documento e permite
 * anexar o documento.
 *
 */
public class FormularioCpfActivity extends DocumentCaptureActivity {
    // region Variáveis
    /** Activity atual usada em callbacks internos. */
    public final FormularioCpfActivity activity = this;
    /** Número informado pelo usuário. */
    public String documentoNumero = "";
    /** Input do CPF. */
    public EditText documentoInput;
    /** Botão de confirmação do formulário. */
    public Button confirmButton;
    /** Imagem exibindo o documento. */
    public ImageView documentImage;
    /** Bitmap carregado do documento salvo. */
    public Bitmap documentBitmap;
    /** Objeto Documento com os dados preenchidos. */
    public Documento documento = new Documento();
    /** Gson utilizado para serialização. */
    public final Gson gson = new Gson();
    /** SharedPreferences responsável por salvar o JSON. */
    public SharedPreferencesHelper preferencesHelper;
    /** Controle dos campos do formulário de candidatura. */
    public CandidaturaUtils formHelper = new CandidaturaUtils();

    public static final int FLAG_NONE = 0;

    // endregion

    // region Main

    /**
     * Inicializa a tela, configura listeners e prepopula os dados quando já existe CPF salvo.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.formulario_cpf);
        findViewById(R.id.check_2).setVisibility(View.GONE);

        // The activity itself is the context for the default preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferencesHelper = new SharedPreferencesHelper(preferences);
        ArrayList<String> campos = preferencesHelper.getCamposCandidatura();
        // This replaces the default helper from the field initializer with one built from the
        // saved candidature fields.
        formHelper = new CandidaturaUtils(campos, this);
        String json = preferencesHelper.getCpfCandidatura();
        // documento may be null here. The restore block below checks it before use.
        documento = gson.fromJson(json, Documento.class);
        documentoInput = findViewById(R.id.titles);
        documentImage = findViewById(R.id.sendRequest);
        documentoInput.requestFocus();

        findViewById(R.id.append_hook).setOnClickListener(new CpfFormClickListener(this, 0));

        // Botão de confirmação
        confirmButton = findViewById(R.id.certificate);

        // "1" is this form's field code. It must match the code passed to concluirCampo in
        // salvarCpf.
        if (formHelper.isUltimoModulo("1")) {
            confirmButton.setText(getResources().getText(R.string.salvar));
        }
        confirmButton.setOnClickListener(new CpfFormClickListener(this, 1));

        findViewById(R.id.demo).setOnClickListener(new CpfFormClickListener(this, 2));

        // Configura o input principal com base na configuração do tipo de documento
        ConfiguracaoInput config = DocumentUtils.getInputConfig(TipoDocumento.CPF);
        documentoInput.setInputType(config.getInputType());

        if (config.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            // The slash is accepted alongside digits, space, hyphen and dot, so formatted CPF
            // numbers are not rejected.
            documentoInput.setKeyListener(DigitsKeyListener.getInstance("0123456789 -./"));
        }

        // With an empty mask, the input gets no watcher and no hint.
        if (!config.getMask().isEmpty()) {
            MaskedTextChangedListener watcher = new MaskedTextChangedListener(config.getMask(), documentoInput, new CpfPhotoCallback(this));
            documentoInput.addTextChangedListener(watcher);
            documentoInput.setOnFocusChangeListener(watcher);
            documentoInput.setHint(watcher.placeholder());
        }

        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        dispatcher.addCallback(new SignUpBackCallback(this, 11));

        fileSaver = new CpfPhotoCallback(this);

        // The number is restored only when a path was saved (not null). An empty path restores the
        // number but no image.
        if (documento != null && documento.getPathDocumento() != null) {
            documentoInput.setText(documento.getNrDocumento());

            if (!documento.getPathDocumento().isEmpty()) {
                documentBitmap = BitmapFactory.decodeFile(documento.getPathDocumento());
                capturedUri = documento.getPathDocumento();
                documentImage.setImageBitmap(documentBitmap);

                // The image view is shown only when decoding produced a non-empty bitmap.
                if (documentBitmap != null && documentBitmap.getByteCount() > 0) {
                    documentImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // endregion

    // region Metodos comuns

    /**
     * Constrói o {@link Documento} com o CPF digitado e o anexo capturado,
     * serializa em JSON e atualiza o {@link CandidaturaUtils}.
     */
    public final void salvarCpf() {
        // A non-empty documentoNumero takes precedence over the input text.
        String numero = documentoNumero.isEmpty() ? documentoInput.getText().toString() : documentoNumero;
        // Only the number and attachment path are stored. No mime type is kept for CPF.
        Documento doc = AppHelpers.newDocumentoBuilder(numero).setPathDocumento(capturedUri).build();
        String json = gson.toJson(doc);
        preferencesHelper.setPreference("jsonCpfCandidatura", json);

        // The field is marked complete after the JSON is saved, using the same "1" code checked in
        // onCreate.
        formHelper.abrirProximoModulo("1");
    }

    // endregion
}
