/*
 * Drives the status screen shown after a candidatura is submitted, and holds the helpers that turn
 * its model fields into a multipart/form-data body. onCreate binds the status views and queues an
 * upload task on a single-thread executor. showSendingDialog queues another task on the same
 * executor, so uploads run one after another. The write* methods emit XML elements, either
 * entity-escaped or wrapped in CDATA, while writeFormDataHeader and writeFilePart frame the text
 * part and the binary parts with one shared boundary. clearSavedCandidatura blanks the saved
 * drafts in the default shared preferences, and resetViews switches the screen to its failure
 * state.
 */
package br.com.midemex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.login.ViewClickListener;
import app.tracking.TaskRunnable;

import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Candidatura;
import br.com.midemex.model.Cnh;
import br.com.midemex.model.DadoAdicional;
import br.com.midemex.model.DadoAdicionalVeiculo;
import br.com.midemex.model.DimensaoVeiculo;
import br.com.midemex.model.Documento;
import br.com.midemex.model.Endereco;
import br.com.midemex.model.Rg;
import br.com.midemex.model.Veiculo;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.Objects;

public class CandidaturaFinalizadaActivity extends androidx.appcompat.app.AppCompatActivity {

    public static final int DEFAULT_ZERO = 0;

    /**
     * Reference to this instance, used where a Context is needed, as in onCreate and
     * showSendingDialog.
     */
    public final CandidaturaFinalizadaActivity activity = this;

    public Button actionButton;
    public ImageView statusImage;
    public TextView statusText;
    public TextView hintText;
    public SharedPreferencesHelper preferencesHelper;
    public final com.google.gson.Gson gson = new com.google.gson.Gson();

    /**
     * Created as non-cancelable in onCreate, but showSendingDialog replaces it with a new dialog
     * that can be cancelled.
     */
    public ProgressDialog progressDialog = null;

    /**
     * A single thread runs the queued tasks one at a time, in the order they were submitted. A
     * task queued by showSendingDialog therefore starts only after the task queued in onCreate has
     * finished.
     */
    public  final ExecutorService executor = Executors.newSingleThreadExecutor();

    //Atributos Globais
    public Documento cpf = new Documento();
    public Cnh cnh = new Cnh();
    public Rg rg = new Rg();
    public Documento apoliceSeguro = new Documento();
    public Documento antecedentesPenais = new Documento();
    public Documento equidadeGenero = new Documento();
    public Documento exameToxicologico = new Documento();
    public Documento antt = new Documento();

    /**
     * Starts as an empty object because writeEndereco reads it without a null check. Null values
     * inside it come out as empty elements, or as -1 for the city and state codes.
     */
    public Endereco endereco = new Endereco();


    public Veiculo veiculo = new Veiculo();
    public DimensaoVeiculo dimensaoVeiculo = new DimensaoVeiculo();
    public DadoAdicional dadoAdicional = new DadoAdicional();
    public Documento registroCondutor = new Documento();
    public Documento cnpj = new Documento();

    public Candidatura candidatura = new Candidatura();

    /**
     * Starts at -1, the same value that clearSavedCandidatura stores under cdTipoCondutor.
     */
    public int tipoCondutorIndex = -1;

    public DadoAdicionalVeiculo dadoAdicionalVeiculo = new DadoAdicionalVeiculo();

    public Documento documentoAdicional = new Documento();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_candidatura);

        // This is the same preference store that clearSavedCandidatura later blanks through
        // preferencesHelper.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferencesHelper = new SharedPreferencesHelper(sharedPreferences);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // statusText is bound to hint_mensagem and hintText to status_text. resetViews depends on
        // this pairing: it writes the failure message into statusText and hides hintText.
        statusText = findViewById(R.id.hint_mensagem);
        statusImage = findViewById(R.id.status_image);
        hintText = findViewById(R.id.status_text);
        actionButton = findViewById(R.id.botao_tentar_close);
        actionButton.setOnClickListener(new ViewClickListener(2, this));

        // Queues the first upload as soon as the screen is created, wrapped in a TaskRunnable. The
        // second constructor argument is 0 here and 1 in showSendingDialog.
        CandidaturaUploadRunnable task =  new CandidaturaUploadRunnable(this, 0);
        TaskRunnable taskRunnable = new TaskRunnable(20, this, task);
        executor.execute(taskRunnable);

    }

    public final void showSendingDialog(){
        String title = getResources().getString(R.string.enviando_solicitacao);
        String message = getResources().getString(R.string.carregando_mensagem);
        DialogInterface.OnCancelListener cancelListener = dialog -> {
        };
        // Replaces the field with an indeterminate dialog that the user can cancel. The cancel
        // listener is empty, so cancelling only closes the dialog and the queued task still runs.
        progressDialog = ProgressDialog.show(activity, title, message,  true, true, cancelListener);

        // Submitted directly, without the TaskRunnable wrapper used in onCreate.
        CandidaturaUploadRunnable task = new CandidaturaUploadRunnable(CandidaturaFinalizadaActivity.this,1);
        executor.execute(task);
    }

    /**
     * Changes views, so it must be called on the main thread.
     */
    public final void resetViews(){
        actionButton.setText(getResources().getString(R.string.fechar_123));
        statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_tentar));
        statusText.setText(getResources().getString(R.string.nao_foi_possivel_finalizar_sua_candidatura));
        hintText.setVisibility(View.GONE);
    }

    /**
     * Returns null when the document has no path. Otherwise it decodes the image through the
     * content resolver or straight from the file system. A null result can also mean the data
     * could not be decoded.
     */
    public final Bitmap loadDocumentBitmap(Documento doc) throws FileNotFoundException {

        if (doc.getPathDocumento() == null){
            return null;
        }

        // Paths containing "/picker/" are parsed as URIs. If openInputStream cannot open the URI,
        // its FileNotFoundException propagates to the caller. If it returns null, the same string
        // is tried below as a file path.
        if (doc.getPathDocumento().contains("/picker/") ) {
            InputStream inputStream = getContentResolver().openInputStream(Uri.parse(doc.getPathDocumento()));
            if (inputStream != null) {
                try {
                    return BitmapFactory.decodeStream(inputStream, null, null);
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        return BitmapFactory.decodeFile(doc.getPathDocumento());
    }

    /**
     * Shared by writeFormDataHeader and writeFilePart. It must match the boundary given in the
     * request's Content-Type header, and it must not appear inside any part's bytes.
     */
    private static final String BOUNDARY = "2f9d93959a3bc9d1b8d57c5a1fbb4695";
    private static final String BOUNDARY_PREFIX = "--";
    private static final String LINE_BREAK = "\r\n";

    /**
     * Used for XML text so that non-ASCII characters keep their full UTF-8 encoding.
     */
    public static void writeUtf8(DataOutputStream out, String value) throws IOException {
        out.write(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Null becomes an empty element, Boolean becomes 1 or 0, anything else uses String.valueOf.
     * Example: true gives <tag>1</tag>, and A&B gives <tag>A&amp;B</tag>. The tag name is written
     * unescaped.
     */
    public static void writeElement(DataOutputStream out, String tag, Object value) throws IOException {
        String rendered = value == null ? "" : value instanceof Boolean ? (Boolean) value ? "1" : "0" : String.valueOf(value);
        writeUtf8(out, "<" + tag + ">");
        // The ampersand is replaced first; otherwise the ampersand in &lt; and &gt; would be
        // escaped again into &amp;lt;.
        writeUtf8(out, rendered.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        writeUtf8(out, "</" + tag + ">");
    }

    /**
     * Renders the value like writeElement but wraps it in CDATA instead of escaping entities.
     * Example: a]]>b becomes <t><![CDATA[a]]]]><![CDATA[>b]]></t>, which a parser reads back as
     * a]]>b.
     */
    public static void writeCdataElement(DataOutputStream out, String tag, Object value) throws IOException {
        String rendered = value == null ? "" : value instanceof Boolean ? (Boolean) value ? "1" : "0" : String.valueOf(value);
        writeUtf8(out, "<" + tag + "><![CDATA[");
        // A "]]>" inside the value would close the CDATA section early
        writeUtf8(out, rendered.replace("]]>", "]]]]><![CDATA[>"));
        writeUtf8(out, "]]></" + tag + ">");
    }

    /**
     * Writes one binary part: a boundary line, headers, a blank line, the raw bytes and a closing
     * CRLF. A null or empty array writes nothing, so that field is left out of the body entirely.
     */
    public static void writeFilePart(DataOutputStream out, String tag, String fileName, byte[] fileBytes) throws IOException {
        if (fileBytes == null || fileBytes.length == 0) {
            return;
        }
        // writeBytes keeps only the low byte of each char, so these header lines are sent as
        // single bytes per character, unlike the UTF-8 text written by writeUtf8.
        out.writeBytes(BOUNDARY_PREFIX + BOUNDARY + LINE_BREAK);
        out.writeBytes("Content-Disposition: form-data; name=\"" + tag + "\";filename=\"" + fileName + "\"" + LINE_BREAK);
        out.writeBytes("Content-Transfer-Encoding: binary" + LINE_BREAK);
        out.writeBytes("Content-Type: application/octet-stream" + LINE_BREAK);
        out.writeBytes(LINE_BREAK);
        out.write(fileBytes);
        out.writeBytes(LINE_BREAK);
    }

    /**
     * Opens the text part named dsXML. The blank line ends its headers, so anything written after
     * this call is that part's body, up to the next boundary line.
     */
    public static void writeFormDataHeader(DataOutputStream out) throws IOException {
        out.writeBytes(BOUNDARY_PREFIX + BOUNDARY + LINE_BREAK);
        out.writeBytes("Content-Disposition: form-data; name=\"dsXML\"" + LINE_BREAK);
        out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_BREAK);
        out.writeBytes(LINE_BREAK);
    }

    /**
     * Always writes all six elements in a fixed order. Empty strings stand in for a null rg or a
     * null inner document, and a null number or date from the document is also written as an empty
     * CDATA.
     */
    public final void writeRg(DataOutputStream out) throws IOException {
        String numeroRg = "";
        String emissaoRg = "";
        String orgaoEmissorRg = "";
        String cidadeEmissorRg = "";
        String estadoEmissorRg = "";
        if (rg != null) {
            if (rg.getDocumento() != null) {
                numeroRg = rg.getDocumento().getNrDocumento();
                emissaoRg = rg.getDocumento().getDataEmissao();
            }
            orgaoEmissorRg = rg.getOrgaoEmissor();
            cidadeEmissorRg = rg.getCidadeEmissora() != null ? rg.getCidadeEmissora().getDsCidade() : "";
            estadoEmissorRg = rg.getEstadoEmissor() != null ? rg.getEstadoEmissor().getDsEstado() : "";
        }
        writeCdataElement(out, "nrRG", numeroRg);
        // The image size is always sent as 0 and is wrapped in CDATA here:
        // <nrTamanhoImgRG><![CDATA[0]]></nrTamanhoImgRG>.
        writeCdataElement(out, "nrTamanhoImgRG", 0);
        writeCdataElement(out, "dtEmissaoRg", emissaoRg);
        writeCdataElement(out, "dsOrgaoEmissorRg", orgaoEmissorRg);
        writeCdataElement(out, "dsCidadeEmissoraRg", cidadeEmissorRg);
        writeCdataElement(out, "dsEstadoEmissorRg", estadoEmissorRg);
    }

    /**
     * Unlike writeRg, a null veiculo writes no elements at all. Fields use either escaped text or
     * CDATA depending on the tag.
     */
    public final void writeVeiculo(DataOutputStream out) throws IOException {
        if (veiculo == null) {
            return;
        }
        String renavam = veiculo.getDocumento() != null ? veiculo.getDocumento().getNrDocumento() : "";
        String combustivel = veiculo.getTipoCombustivel() != null ? veiculo.getTipoCombustivel().getCdTipoCombustivel() : "";
        // With no vehicle type this is -1, which is written as <cdTipoVeiculo>-1</cdTipoVeiculo>.
        // A missing fuel type is written as an empty element.
        int cdTipoVeiculo = veiculo.getTipoVeiculo() != null ? veiculo.getTipoVeiculo().getCdTipoVeiculo() : -1;
        writeCdataElement(out, "nrRenavam", renavam);
        writeElement(out, "nrTamanhoImgRenavam", 0);
        writeCdataElement(out, "nrAnoExercicioRenavam", veiculo.getNrAnoExercicio());
        writeElement(out, "dsPlaca", veiculo.getDsPlaca());
        writeElement(out, "nrAnoFabricacao", veiculo.getNrAnoFabricacao());
        writeElement(out, "nrAnoModelo", veiculo.getNrAnoModelo());
        writeElement(out, "dsModelo", veiculo.getDsModelo());
        writeElement(out, "dsMarca", veiculo.getDsMarca());
        writeElement(out, "nrChassi", veiculo.getNrChassi());
        writeElement(out, "dsCor", veiculo.getDsCor());
        writeElement(out, "cdTipoCombustivel", combustivel);
        writeElement(out, "cdTipoVeiculo", cdTipoVeiculo);
        writeCdataElement(out, "vlCapacidadeTanque", veiculo.getVlCapacidadeTanque());
    }

    /**
     * Requires endereco to be non-null. A missing city or state gives code -1 and an empty name,
     * for example <cdCidade>-1</cdCidade><dsCidade></dsCidade>.
     */
    public final void writeEndereco(DataOutputStream out) throws IOException {
        int cdCidade = endereco.getCidade() != null ? endereco.getCidade().getCdCidade() : -1;
        String dsCidade = endereco.getCidade() != null ? endereco.getCidade().getDsCidade() : "";
        int cdEstado = endereco.getEstado() != null ? endereco.getEstado().getCdEstado() : -1;
        String dsEstado = endereco.getEstado() != null ? endereco.getEstado().getDsEstado() : "";
        writeElement(out, "nrCep", endereco.getNrCep());
        writeCdataElement(out, "dsLogradouro", endereco.getDsLogradouro());
        writeElement(out, "nrNumero", endereco.getNrResidencia());
        writeElement(out, "dsComplemento", endereco.getDsComplemento());
        writeElement(out, "dsBairro", endereco.getDsBairro());
        writeElement(out, "cdCidade", cdCidade);
        writeElement(out, "dsCidade", dsCidade);
        writeElement(out, "cdEstado", cdEstado);
        writeElement(out, "dsEstado", dsEstado);
    }

    /**
     * Requires dimensaoVeiculo to be non-null. Each value is rendered by writeElement, so null
     * becomes an empty element.
     */
    public final void writeDimensaoVeiculo(DataOutputStream out) throws IOException {
        writeElement(out, "vlTara", dimensaoVeiculo.getVlTara());
        writeElement(out, "vlLotacao", dimensaoVeiculo.getVlLotacao());
        writeElement(out, "vlPesoBruto", dimensaoVeiculo.getVlPesoBruto());
        writeElement(out, "vlCapacidadeBau", dimensaoVeiculo.getVlCapacidadeBau());
    }

    /**
     * Writes all eight elements even when dadoAdicionalVeiculo is null, using -1 for the codes and
     * "0" for the flags. A true flag gives "1", for example
     * <stBauCofre><![CDATA[1]]></stBauCofre>.
     */
    public final void writeRastreadores(DataOutputStream out) throws IOException {
        int tipoRastreadorVeiculo = -1;
        int tipoRastreadorBau = -1;
        int modeloRastreador = -1;
        int modeloRastreadorBau = -1;
        String stBauCofre = "0";
        String stBloqueadorVeiculo = "0";
        String stTravaCiltronics = "0";
        String stFechaduraRandomica = "0";
        if (dadoAdicionalVeiculo != null) {
            tipoRastreadorVeiculo = dadoAdicionalVeiculo.getTipoRastreadorVeiculo() != null
                    ? dadoAdicionalVeiculo.getTipoRastreadorVeiculo().getCdTipoRastreadorVeiculo() : -1;
            tipoRastreadorBau = dadoAdicionalVeiculo.getTipoRastreadorBau() != null
                    ? dadoAdicionalVeiculo.getTipoRastreadorBau().getCdTipoRastreadorVeiculo() : -1;
            modeloRastreador = dadoAdicionalVeiculo.getModeloRastreador() != null
                    ? dadoAdicionalVeiculo.getModeloRastreador().getCdModeloRastreador() : -1;
            modeloRastreadorBau = dadoAdicionalVeiculo.getModeloRastreadorBau() != null
                    ? dadoAdicionalVeiculo.getModeloRastreadorBau().getCdModeloRastreador() : -1;
            stBauCofre = dadoAdicionalVeiculo.getStBauCofre() ? "1" : "0";
            stBloqueadorVeiculo = dadoAdicionalVeiculo.getStBloqueadorVeiculo() ? "1" : "0";
            stTravaCiltronics = dadoAdicionalVeiculo.getStTravaCiltronics() ? "1" : "0";
            stFechaduraRandomica = dadoAdicionalVeiculo.getStFechaduraRandomica() ? "1" : "0";
        }
        writeElement(out, "cdTipoRastreadorVeiculo", tipoRastreadorVeiculo);
        writeCdataElement(out, "cdTipoRastreadorBau", tipoRastreadorBau);
        writeCdataElement(out, "stBauCofre", stBauCofre);
        writeCdataElement(out, "stBloqueadorVeiculo", stBloqueadorVeiculo);
        writeCdataElement(out, "stTravaCiltronics", stTravaCiltronics);
        writeCdataElement(out, "stFechaduraRandomica", stFechaduraRandomica);
        writeCdataElement(out, "cdModeloRastreador", modeloRastreador);
        writeCdataElement(out, "cdModeloRastreadorBau", modeloRastreadorBau);
    }

    /**
     * A null dadoAdicional writes nothing. A null PIS still writes all five elements, with empty
     * PIS and parent names, followed by the reference phone fields.
     */
    public final void writePisAndParents(DataOutputStream out) throws IOException {
        if (dadoAdicional == null) {
            return;
        }
        String pis = "";
        String mae = "";
        String pai = "";
        if (dadoAdicional.getPis() != null) {
            pis = dadoAdicional.getPis().getNrDocumento();
            mae = dadoAdicional.getPis().getNomeMae();
            pai = dadoAdicional.getPis().getNomePai();
        }
        writeCdataElement(out, "nrPIS", pis);
        writeCdataElement(out, "dsNomeMae", mae);
        writeCdataElement(out, "dsNomePai", pai);
        writeCdataElement(out, "nrTelefoneReferencia", dadoAdicional.getNrTelefoneReferencia());
        writeCdataElement(out, "cdPaisTelefoneReferencia", dadoAdicional.getCdPaisTelefoneReferencia());
    }

    /**
     * A null cnh writes nothing. A null inner document leaves the number, expiry and issue dates
     * empty, and a missing category, city or state gives an empty name.
     */
    public final void writeCnh(DataOutputStream out) throws IOException {
        if (cnh == null) {
            return;
        }
        String cnhDocumento = "";
        String validadeCnh = "";
        String emissaoCnh = "";
        if (cnh.getDocumento() != null) {
            cnhDocumento = cnh.getDocumento().getNrDocumento();
            validadeCnh = cnh.getDocumento().getDataValidade();
            emissaoCnh = cnh.getDocumento().getDataEmissao();
        }
        String dtPrimeiraHabilitacao = cnh.getDtPrimeiraHabilitacao();
        String nrProntuario = cnh.getNrProntuario();
        String dsOrgaoEmissor = cnh.getOrgaoEmissor();
        String dsCategoriaCnh = cnh.getCategoria() != null ? cnh.getCategoria().getDsCategoria() : "";
        String dsCidadeEmissoraCnh = cnh.getCidadeEmissora() != null ? cnh.getCidadeEmissora().getDsCidade() : "";
        String dsEstadoEmissorCnh = cnh.getEstadoEmissor() != null ? cnh.getEstadoEmissor().getDsEstado() : "";
        writeCdataElement(out, "nrCNH", cnhDocumento);
        writeCdataElement(out, "dtPrimeiraHabilitacao", dtPrimeiraHabilitacao);
        writeCdataElement(out, "nrProntuario", nrProntuario);
        writeCdataElement(out, "dsOrgaoEmissor", dsOrgaoEmissor);
        writeCdataElement(out, "dsCategoriaCnh", dsCategoriaCnh);
        writeCdataElement(out, "dtValidadeCnh", validadeCnh);
        writeCdataElement(out, "dtEmissaoCnh", emissaoCnh);
        writeCdataElement(out, "dsCidadeEmissoraCnh", dsCidadeEmissoraCnh);
        writeCdataElement(out, "dsEstadoEmissorCnh", dsEstadoEmissorCnh);
    }

    /**
     * Joins the number and the issue date with a single space, so 123 and 01/01/2020 give 123
     * 01/01/2020. When both are null the value is one space. Requires antecedentesPenais to be
     * non-null.
     */
    public final void writeAntecedentesPenais(DataOutputStream out) throws IOException {
        writeCdataElement(out, "nrAntecedentesPenais", Objects.toString(antecedentesPenais.getNrDocumento(), "") + " " + Objects.toString(antecedentesPenais.getDataEmissao(), ""));
        writeElement(out, "nrTamanhoImgAntecedentesPenais", 0);
    }

    /**
     * Requires antt to be non-null. Null fields become empty elements.
     */
    public final void writeAntt(DataOutputStream out) throws IOException {
        writeElement(out, "nrANTT", antt.getNrDocumento());
        writeElement(out, "dtValidadeAntt", antt.getDataValidade());
    }

    /**
     * Unlike writePisAndParents, this does not check dadoAdicional for null, so it must be set
     * before the call.
     */
    public final void writeDadosPessoais(DataOutputStream out) throws IOException {
        writeCdataElement(out, "dtNascimento", dadoAdicional.getDtNascimento());
        writeCdataElement(out, "dsNacionalidade", dadoAdicional.getDsNacionalidade());
        writeCdataElement(out, "dsNaturalidade", dadoAdicional.getDsNaturalidade());
        writeCdataElement(out, "sexo", dadoAdicional.getSexo());
        writeCdataElement(out, "nrBeneficioInss", dadoAdicional.getNrBeneficioInss());
    }

    /**
     * Blanks each saved JSON draft by storing an empty string under its key, then resets
     * cdTipoCondutor.
     */
    public final void clearSavedCandidatura() {
        preferencesHelper.setPreference("jsonEnderecoCandidatura","");
        preferencesHelper.setPreference("jsonCpfCandidatura","");
        preferencesHelper.setPreference("jsonCnhCandidatura","");
        preferencesHelper.setPreference("jsonRgCandidatura","");
        preferencesHelper.setPreference("jsonRenavamCandidatura","");
        preferencesHelper.setPreference("jsonApoliceSeguroCandidatura","");
        preferencesHelper.setPreference("jsonAntecedentesPenaisCandidatura","");
        preferencesHelper.setPreference("jsonEquidadeGeneroCandidatura","");
        preferencesHelper.setPreference("jsonExameToxicologicoCandidatura","");
        preferencesHelper.setPreference("jsonAnttCandidatura","");
        preferencesHelper.setPreference("jsonDimensaoVeiculoCandidatura","");
        preferencesHelper.setPreference("jsonDadoAdicionalCandidatura","");
        preferencesHelper.setPreference("jsonRegistroCondutorCandidatura","");
        preferencesHelper.setPreference("jsonCnpjCandidatura","");
        // Stored as an Integer -1, matching the initial value of tipoCondutorIndex.
        preferencesHelper.setPreference("cdTipoCondutor",Integer.valueOf(-1));
    }

}
