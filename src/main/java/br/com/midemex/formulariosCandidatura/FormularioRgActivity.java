/*
 * Runs the RG step of the candidature. onCreate restores an Rg saved earlier as JSON and wires
 * auto-complete fields for state, city and issuing body. It then fills the issuing-body list from
 * the local TbOrgaoEmissor table, prepares an issue-date picker and posts requests for the city
 * and state lists. saveRg reads the widgets plus the inherited capturedUri, builds an Rg with its
 * Documento, stores it as JSON under "jsonRgCandidatura" and opens the next module. Listener
 * classes receive this activity. Its state lives in public fields such as cidade and estado, which
 * saveRg swaps for placeholders when they are null. parseCidades and parseEstados turn XML
 * responses into model lists, and formatDate builds the day/month/year text shown on the date
 * button.
 */
package br.com.midemex.formulariosCandidatura;

import app.device.DocumentUtils;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.SignUpBackCallback;

import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.AdapterCallback;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.DispatchingWrapper;
import br.com.midemex.model.Cidade;
import br.com.midemex.model.ConfiguracaoInput;
import br.com.midemex.model.Documento;
import br.com.midemex.model.Estado;
import br.com.midemex.model.OrgaoEmissorCNH;
import br.com.midemex.model.Rg;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.AppHelpers;
import br.com.midemex.util.XmlUtils;
import br.com.midemex.util.XmlTagUtils;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;

import app.adapter.LocationAdapter;
import app.adapter.OrgaoEmissorAdapter;

import app.form.listeners.RgFormClickListener;
import app.form.listeners.RgPhotoCallback;
import app.form.listeners.RgSpinnerItemListener;
import app.form.listeners.RgFieldWatcher;
import app.form.listeners.AnttRgDateListener;

import java.util.ArrayList;
import java.util.Calendar;

import br.com.midemex.util.httpRequestUtil.HttpRequestUtil;
import br.com.midemex.util.httpRequestUtil.RequestOptions;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormularioRgActivity extends DocumentCaptureActivity {

    public static final int DEFAULT_ZERO = 0x00000000;

    /**
     * Alias for this, used as the Context for adapters, requests and the date picker.
     */
    public final FormularioRgActivity self = this;
    public final Gson gson = new Gson();

    //dados para setar o rg
    public final ArrayList<Cidade> cidades = new ArrayList<>();
    public final ArrayList<Estado> estados = new ArrayList<>();
    /**
     * Filled in onCreate from TbOrgaoEmissor, then copied into adapterOrgaoEmissor.items.
     */
    public final ArrayList<OrgaoEmissorCNH> orgaoEmissorCNH = new ArrayList<>();

    //dados capturados do rg
    public String numero = "";
    /**
     * Built in onCreate with today's date and an AnttRgDateListener.
     */
    public DatePickerDialog datePickerDialog;

    public LocationAdapter adapterCidade;
    public LocationAdapter adapterEstado;
    public OrgaoEmissorAdapter adapterOrgaoEmissor;

    public AutoCompleteTextView dsEstado, dsCidade, orgaoEmissor;
    /**
     * Set when a saved RG is restored; while null, saveRg stores a placeholder made from the typed
     * text.
     */
    public Cidade cidade;
    public Estado estado;
    public OrgaoEmissorCNH orgaoEmissorCNHBd;

    public EditText etCdRgNumero;
    public Button btnDtEmissao;
    public ImageView imageView;
    public Bitmap documentBitmap;
    public Button btnSalvar;

    /**
     * Replaced in onCreate by the Gson result, which is null when the stored string is null or
     * empty.
     */
    public Rg rg = new Rg();

    public SharedPreferencesHelper preferences;
    /**
     * Placeholder; onCreate rebuilds it from the stored candidature fields.
     */
    public CandidaturaUtils requestHelper = new CandidaturaUtils();


    /**
     * Zero-pads day and month to two digits and leaves the year as given, so formatDate(5, 3, Y)
     * gives "05/03/Y". Month is 1-based, so callers add 1 to Calendar.MONTH.
     */
    public static String formatDate(int day, int month, int year) {
        String dia = day < 10 ? "0" + day : Integer.toString(day);
        String mes = month < 10 ? "0" + month : Integer.toString(month);

        return dia + "/" + mes + "/" + year;
    }

    /**
     * Builds the RG from the form and moves on; the issue date is whatever text the date button
     * shows.
     */
    public final void saveRg() {
        // The number prefers numero and falls back to the typed text when numero is "". Only path
        // and issue date are set here, with no MIME type.
        Documento documento = AppHelpers.newDocumentoBuilder(
                numero.isEmpty() ? etCdRgNumero.getText().toString() : numero
        ).setPathDocumento(capturedUri).setDataEmissao(btnDtEmissao.getText().toString()).build();

        // With no selected city, a Cidade with code -1 and the typed name is stored, so free text
        // survives; the state follows the same rule.
        Cidade cidadeRg = cidade == null ?
                new Cidade.CidadeBuilder().setCdCidade(-1).setDsCidade(dsCidade.getText().toString()).build() :
                cidade;

        Estado estadoRg = estado == null ?
                new Estado.EstadoBuilder().setCdEstado(-1).setDsEstado(dsEstado.getText().toString()).build() :
                estado;

        // The issuing body is saved as its text only, whichever list item was picked.
        Rg rg = new Rg.RgBuilder()
                .setDocumento(documento)
                .setEstadoEmissor(estadoRg)
                .setCidadeEmissora(cidadeRg)
                .setOrgaoEmissor(orgaoEmissor.getText().toString())
                .build();

        //tranfere os dados
        String jsonRg = gson.toJson(rg);

        // Written before abrirProximoModulo("3"), the same "3" that onCreate passes to
        // isUltimoModulo.
        preferences.setPreference("jsonRgCandidatura", jsonRg);
        requestHelper.abrirProximoModulo("3");

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_rg);

        //GERENCIA PREFERENCIAS
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences = new SharedPreferencesHelper(sharedPref);
        // Rebuilt with the stored candidature field list and this activity.
        requestHelper = new CandidaturaUtils(preferences.getCamposCandidatura(), this);

        //pega dados de outras activities
        String jsonRg = preferences.getRgCandidatura();
        // May be null; the restore section at the end guards against that.
        rg = gson.fromJson(jsonRg, Rg.class);

        //atribui valores aos campos
        etCdRgNumero = findViewById(R.id.etCdRgNumero);
        orgaoEmissor = findViewById(R.id.etOrgaoEmissor);
        imageView = findViewById(R.id.imgRg);
        btnDtEmissao = findViewById(R.id.btnDtEmissao);

        dsCidade = findViewById(R.id.actvCidade);
        dsEstado = findViewById(R.id.actvEstado);

        // CITY
        adapterCidade = new LocationAdapter(self, cidades, 0);
        // STATE ADAPTER
        adapterEstado = new LocationAdapter(self, estados, 1);
        // orgao emissor
        adapterOrgaoEmissor = new OrgaoEmissorAdapter(self, orgaoEmissorCNH);

        etCdRgNumero.requestFocus();

        findViewById(R.id.btnDigitalizar).setOnClickListener(new RgFormClickListener(this, 0));

        btnSalvar = findViewById(R.id.btnSalvar);

        // When this is the last module, the save button takes the update text.
        if (requestHelper.isUltimoModulo("3")) {
            btnSalvar.setText(getResources().getText(R.string.candidatura_upd_veiculo));
        }
        btnSalvar.setOnClickListener(new RgFormClickListener(this, 1));

        findViewById(R.id.btnAddOrgao).setOnClickListener(new RgFormClickListener(this, 2));

        ConfiguracaoInput input = DocumentUtils.getInputConfig(TipoDocumento.RG);

        etCdRgNumero.setInputType(input.getInputType());

        // A numeric field accepts digits only.
        if (input.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            etCdRgNumero.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }

        // The mask listener acts as text watcher and focus listener, and its placeholder becomes
        // the hint; an empty mask leaves the field plain.
        if (!input.getMask().isEmpty()) {
            MaskedTextChangedListener mask = new MaskedTextChangedListener(input.getMask(), etCdRgNumero, new RgPhotoCallback(this));
            etCdRgNumero.addTextChangedListener(mask);
            etCdRgNumero.setOnFocusChangeListener(mask);
            etCdRgNumero.setHint(mask.placeholder());
        }


        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        // Registered so back presses reach SignUpBackCallback.
        SignUpBackCallback callback = new SignUpBackCallback(this, 21);
        dispatcher.addCallback(callback);

        // The date button uses the same click listener class as the other buttons, with its own
        // code.
        btnDtEmissao.setOnClickListener(new RgFormClickListener(this, 3));

        // Each auto-complete field gets its adapter, an item-click listener and a text watcher,
        // with one shared index per field: 0 state, 1 city, 2 issuing body.
        dsEstado.setAdapter(adapterEstado);
        dsEstado.setOnItemClickListener(new RgSpinnerItemListener(this, 0));
        dsEstado.addTextChangedListener(new RgFieldWatcher(this, 0));
        dsCidade.setAdapter(adapterCidade);
        dsCidade.setOnItemClickListener(new RgSpinnerItemListener(this, 1));
        dsCidade.addTextChangedListener(new RgFieldWatcher(this, 1));
        orgaoEmissor.setAdapter(adapterOrgaoEmissor);
        orgaoEmissor.setOnItemClickListener(new RgSpinnerItemListener(this, 2));
        orgaoEmissor.addTextChangedListener(new RgFieldWatcher(this, 2));

        // Only fileSaver is assigned here; pdfCallback is left as inherited.
        this.fileSaver = new RgPhotoCallback(this);

        //call cidade
        String startDate = "dsXML=<data>" +
                "<dsCidade>" + dsCidade.getText().toString().trim() + "</dsCidade>" +
                "<uiAPP>YOUR_UI_APP_ID</uiAPP>" +
                "</data>";

        // The city payload above reads the city field before any saved RG is restored into it,
        // trimmed. The request uses 8-second connect and 12-second read timeouts with 3 retries.
        RequestOptions configCidade = RequestOptions.defaultOptions();
        configCidade.connectTimeoutMs = 8000;
        configCidade.readTimeoutMs = 12000;
        configCidade.maxRetries = 3;

        // City list responses go to an AdapterCallback created with code 17.
        HttpRequestUtil.post(
                self,
                "https://ws.example/WsService/WsTerminal.asmx/GetListaCidade",
                startDate,
                configCidade,
                new AdapterCallback(17, this)
        );

        //call estado
        String xmlPayloadEstado = "dsXML=<data>" +
                "<uiAPP>YOUR_UI_APP_ID</uiAPP>" +
                "</data>";

        // The state payload carries only the app id; the request uses 8-second connect and
        // 15-second read timeouts with 2 retries, and replies go to a DispatchingWrapper with code
        // 16.
        RequestOptions configEstado = RequestOptions.defaultOptions();
        configEstado.connectTimeoutMs = 8000;
        configEstado.readTimeoutMs = 15000;
        configEstado.maxRetries = 2;

        HttpRequestUtil.post(
                self,
                "https://ws.example/WsService/WsTerminal.asmx/GetListaEstado",
                xmlPayloadEstado,
                configEstado,
                new DispatchingWrapper(16, this)
        );

        // Busca orgao emissor no banco de dados local
        Cursor cursorOrgaoEmissor = DbConnector.getHelper(getApplicationContext()).getReadableDatabase()
                .rawQuery("SELECT cdOrgaoEmissor FROM TbOrgaoEmissor", null);
        // Walks rows from the first until isAfterLast; an empty table leaves the loop at once.
        cursorOrgaoEmissor.moveToFirst();
        while (!cursorOrgaoEmissor.isAfterLast()) {
            OrgaoEmissorCNH.OrgaoEmissorCNHBuilder builderOrgaoEmissor = new OrgaoEmissorCNH.OrgaoEmissorCNHBuilder();
            // Column 0 supplies both the code and the display text.
            orgaoEmissorCNH.add(builderOrgaoEmissor.setCdOrgaoEmissorCNH(cursorOrgaoEmissor.getString(0))
                    .setDsOrgaoEmissorCNH(cursorOrgaoEmissor.getString(0))
                    .build());
            cursorOrgaoEmissor.moveToNext();
        }

        // After the cursor is closed, the adapter's items are cleared, refilled from
        // orgaoEmissorCNH and the view is notified.
        cursorOrgaoEmissor.close();
        ArrayList items = adapterOrgaoEmissor.items;
        items.clear();
        items.addAll(orgaoEmissorCNH);
        adapterOrgaoEmissor.notifyDataSetChanged();

        //dados da data de emissao
        DatePickerDialog.OnDateSetListener dateListener =
                new AnttRgDateListener(
                        this, 1);

        // The picker starts at today; Calendar.MONTH is 0-based and passed unchanged, as
        // DatePickerDialog expects.
        Calendar dtHoje = Calendar.getInstance();

        datePickerDialog = new DatePickerDialog(self, DatePickerDialog.THEME_HOLO_DARK,
                dateListener,
                dtHoje.get(Calendar.YEAR), dtHoje.get(Calendar.MONTH), dtHoje.get(Calendar.DAY_OF_MONTH));


        //seleciona o objeto do barramento e popula na tela a ultima versoa
        if (rg != null && rg.getDocumento() != null) {
            // A stored issue date is reused; a missing or empty one is replaced by today via
            // formatDate.
            Calendar dtAtual = Calendar.getInstance();
            btnDtEmissao.setText(rg.getDocumento().getDataEmissao() == null || rg.getDocumento().getDataEmissao().isEmpty() ?
                    formatDate(dtAtual.get(Calendar.DAY_OF_MONTH), dtAtual.get(Calendar.MONTH) + 1, dtAtual.get(Calendar.YEAR)) :
                    rg.getDocumento().getDataEmissao());
        } else {
            // In this branch rg or its document is null, so the check below holds and onCreate
            // returns with only the date set.
            Calendar dtAtual = Calendar.getInstance();
            btnDtEmissao.setText(formatDate(dtAtual.get(Calendar.DAY_OF_MONTH), dtAtual.get(Calendar.MONTH) + 1, dtAtual.get(Calendar.YEAR)));
            if (rg == null || rg.getDocumento() == null || rg.getDocumento().getPathDocumento() == null) {
                return;
            }
        }

        //seta o numero do rg
        etCdRgNumero.setText(rg.getDocumento().getNrDocumento());
        // Reached only with rg and its document present.
        orgaoEmissor.setText(rg.getOrgaoEmissor());

        // Restoring city and state also sets cidade and estado, so saveRg keeps their codes
        // instead of -1 placeholders.
        if (rg.getCidadeEmissora() != null) {
            dsCidade.setText(rg.getCidadeEmissora().getDsCidade());
            cidade = rg.getCidadeEmissora();
        }

        if (rg.getEstadoEmissor() != null) {
            dsEstado.setText(rg.getEstadoEmissor().getDsEstado());
            estado = rg.getEstadoEmissor();
        }

        // The preview needs a non-empty path and is made visible only when decoding gives a
        // non-empty bitmap.
        if (rg.getDocumento().getPathDocumento() != null && !rg.getDocumento().getPathDocumento().isEmpty()) {
            documentBitmap = BitmapFactory.decodeFile(rg.getDocumento().getPathDocumento());
            capturedUri = rg.getDocumento().getPathDocumento();
            imageView.setImageBitmap(documentBitmap);
            if (documentBitmap != null && documentBitmap.getByteCount() > 0) {
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Counts ObCidade elements, then for each index i reads the i-th CdCidade, CdEstado and
     * DsCidade from the root, passing "0", "0" and "" as defaults. Integer.parseInt throws
     * NumberFormatException on non-numeric codes. Returns a raw list of Cidade.
     */
    public static ArrayList parseCidades(String pResult) {
        ArrayList retorno = new ArrayList();
        Element element = XmlUtils.parseXml(pResult);
        NodeList element_ObCidade = element.getElementsByTagName("ObCidade");
        for (int i = 0; i < element_ObCidade.getLength(); i++) {

            String cdCidade = XmlTagUtils.getElementText(element, "CdCidade", i, "0");

            String cdEstado = XmlTagUtils.getElementText(element, "CdEstado", i, "0");

            String dsCidade = XmlTagUtils.getElementText(element, "DsCidade", i, "");

            Cidade cidade = new Cidade.CidadeBuilder().setCdCidade(Integer.parseInt(cdCidade)).setCdEstado(Integer.parseInt(cdEstado)).setDsCidade(dsCidade).build();
            retorno.add(cidade);
        }

        return retorno;
    }
//Fim do metodo parseCidades------------------------------------

    public static ArrayList parseEstados(String pResult) {
        // Same pattern for ObEstado: the i-th CdEstado (default "0"), DsUF and DsEstado (default
        // "") build each Estado, and a non-numeric code throws on parseInt.
        ArrayList retorno = new ArrayList();

        Element element = XmlUtils.parseXml(pResult);
        NodeList element_ObEstado = element.getElementsByTagName("ObEstado");
        for (int i = 0; i < element_ObEstado.getLength(); i++) {

            String cdEstado = XmlTagUtils.getElementText(element, "CdEstado", i, "0");

            String dsUF = XmlTagUtils.getElementText(element, "DsUF", i, "");

            String dsEstado = XmlTagUtils.getElementText(element, "DsEstado", i, "");


            Estado estado = new Estado.EstadoBuilder().setCdEstado(Integer.parseInt(cdEstado)).setDsEstado(dsEstado).setDsUF(dsUF).build();
            retorno.add(estado);
        }

        return retorno;
    }
}
