/*
 * Runs a vehicle form that picks tracker types and tracker models from two lists and sets several
 * security-device switches, restoring earlier answers from shared preferences and saving new ones
 * there as JSON. onCreate attaches four spinners to two shared adapters and restores the saved
 * record. It then opens two progress dialogs and starts two AdditionalDataTask runs with the code
 * read from the stored Candidatura. The static loaders loadTiposRastreador and
 * loadModelosRastreador parse an XML list, append its rows to the backing lists, refill the
 * adapters, reapply the saved selections and close the matching dialog. salvarDados collects the
 * selections and switches, stores them and moves on to the next module.
 */
package br.com.midemex.formulariosCandidatura;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.SignUpBackCallback;

import br.com.midemex.CancelListener;
import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Candidatura;
import br.com.midemex.model.DadoAdicionalVeiculo;
import br.com.midemex.model.ModeloRastreador;
import br.com.midemex.model.TipoRastreadorVeiculo;
import br.com.midemex.util.XmlUtils;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;

import app.adapter.CodeSpinnerAdapter;

import app.form.listeners.AdditionalDataTask;
import app.form.listeners.DadosAdicionaisVeiculoCheckListener;
import app.form.listeners.DadosAdicionaisVeiculoClickListener;
import app.form.listeners.DadosAdicionaisVeiculoSpinnerListener;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormularioDadosAdicionaisVeiculoActivity extends DocumentCaptureActivity {
    /**
     * Set to this in the constructor and never reassigned, so the static loaders reach this same
     * instance through it and use it as their context.
     */
    public final FormularioDadosAdicionaisVeiculoActivity activity;
    public Spinner spinnerTipoRastreador, spinnerTipoRastreadorBau, spinnerModeloRastreador, spinnerModeloRastreadorBau;
    public Button btnSalvar;
    public static final int DEFAULT_CODE = 0;
    public String cdPessoaMotorista = "";
    public LinearLayout layoutRastreador, layoutRastreadorBau, layoutModelo, layoutModeloBau;
    public TipoRastreadorVeiculo tipoRastreador, tipoRastreadorBau;
    public ModeloRastreador modeloRastreador, modeloRastreadorBau;
    public Switch switchBloqueador, switchFechadura, switchRastreador, switchRastreadorBau, switchBauCofre, switchTrava;
    /**
     * onCreate replaces both with the dialogs ProgressDialog.show returns; until then they are
     * null, which the dismiss helpers check.
     */
    public ProgressDialog progressDialog2 = null, modeloProgressDialog = null;
    public CodeSpinnerAdapter adapterTipos, adapterModelos;
    /**
     * Backing lists that the loaders append parsed rows to; each adapter keeps its own items list,
     * which the loaders clear and refill from these.
     */
    public final ArrayList<TipoRastreadorVeiculo> tiposRastreador;
    public final ArrayList<ModeloRastreador> modelosRastreador;
    /**
     * onCreate overwrites this default with the deserialized saved record, which may be null; the
     * restore block and both loaders check for null before reapplying selections.
     */
    public DadoAdicionalVeiculo dadoAdicionalVeiculo;
    public SharedPreferencesHelper preferencesHelper;
    public final Gson gson;
    /**
     * onCreate replaces this with an instance built from the stored field list, so the no-argument
     * one only covers the time before that.
     */
    public CandidaturaUtils formState;

    public FormularioDadosAdicionaisVeiculoActivity() {
        this.activity = this;
        tiposRastreador = new ArrayList<>();
        modelosRastreador = new ArrayList<>();
        dadoAdicionalVeiculo = new DadoAdicionalVeiculo();
        gson = new Gson();
        formState= new CandidaturaUtils();
    }
    /**
     * Does nothing while the tracker-type dialog has not been created.
     */
    public final void dismissTipoDialog() {
        if (progressDialog2 != null)
            progressDialog2.cancel();
    }
    public final void dismissModeloDialog() {
        if (modeloProgressDialog != null)
            modeloProgressDialog.cancel();
    }
    /**
     * Parses tracker models from xml into modelosRastreador and pushes them into adapterModelos,
     * which both model spinners share. An empty string shows an error toast and returns. Any
     * exception, including a parse failure or a non-numeric code, is logged and shown with the
     * same message. The finally block dismisses the model dialog on every path, including the
     * early return.
     */
    public static void loadModelosRastreador(FormularioDadosAdicionaisVeiculoActivity activity, String xml) {
        final FormularioDadosAdicionaisVeiculoActivity context = activity.activity;
        try {
            activity.dismissModeloDialog();
            // Empty input ends here without touching the adapter, so the spinners keep whatever
            // items they already had.
            if (xml.isEmpty()) {

                Log.d("FormularioAdicioVei", "xml vazio");
                Toast.makeText(context,
                        context.getResources().getString(R.string.erro_carregar_categorias_rastreador),
                        Toast.LENGTH_LONG).show();
                return;
            }
            Element doc = XmlUtils.parseXml(
                    xml);
            // rows only supplies the count; the loop reads each value by its index among all
            // matching elements in the document.
            NodeList rows = doc.getElementsByTagName("ObModeloRastreador");

            int rowsLength = rows.getLength();
            if (rowsLength > 0) {
                int i = 0;
                ArrayList<ModeloRastreador> tipos = activity.modelosRastreador;
                do {
                    // Takes the i-th CdModeloRastreador in the whole document, so each row needs
                    // exactly one code and one description, in document order, for the pairs to
                    // line up. An element with no child text yields "", which Integer.parseInt
                    // rejects, sending control to the catch block.
                    String cdModeloRastreador = doc.getElementsByTagName(
                            "CdModeloRastreador").item(i).getChildNodes().item(
                            0) != null ? doc.getElementsByTagName(
                            "CdModeloRastreador") .item(i).getChildNodes() .item(0) .getNodeValue() : "";
                    String dsModeloRastreador = doc.getElementsByTagName(
                            "DsModeloRastreador").item(i).getChildNodes().item(
                            0) != null ? doc.getElementsByTagName(
                            "DsModeloRastreador") .item(i).getChildNodes() .item(0) .getNodeValue() : "";
                    ModeloRastreador tipo = new ModeloRastreador.ModeloRastreadorBuilder()
                            .setCdModeloRastreador(Integer.parseInt(cdModeloRastreador))
                            .setDsModeloRastreador(dsModeloRastreador)
                            .build();
                    // Rows are appended to the existing backing list; it is not cleared in this
                    // method.
                    tipos.add(tipo);

                    i++;
                } while (i < rowsLength);
                CodeSpinnerAdapter adapter = activity.adapterModelos;
                ArrayList items = adapter.items;
                // The adapter's items is a separate list from modelosRastreador, so it is cleared
                // and refilled before notifyDataSetChanged redraws both model spinners.
                items.clear();
                items.addAll(tipos);
                adapter.notifyDataSetChanged();
                // Selections are applied again here because the ones made in onCreate ran while
                // the adapter was still empty; the true argument to setSelection animates the
                // change.
                DadoAdicionalVeiculo dadoAdicionalVeiculo = activity.dadoAdicionalVeiculo;
                if (dadoAdicionalVeiculo != null) {
                    if (dadoAdicionalVeiculo.getModeloRastreador() != null) {
                        activity.spinnerModeloRastreador.setSelection(activity.adapterModelos.indexOfModelo(activity.dadoAdicionalVeiculo.getModeloRastreador()), true);
                    }
                    if (dadoAdicionalVeiculo.getModeloRastreadorBau()!=null){
                        activity.spinnerModeloRastreadorBau.setSelection(activity.adapterModelos.indexOfModelo(activity.dadoAdicionalVeiculo.getModeloRastreadorBau()), true);
                    }
                }
            } else {
                // A document with no ObModeloRastreador rows leaves the adapter unchanged and only
                // logs the raw xml.
                Log.d("FormularioAdicioVei", "rowsLength=0, xml = " + xml);
            }
        } catch (Exception e) {
            Log.e("FormularioAdicioVei", e.getMessage());
            Toast.makeText(context,
                    context.getResources().getString(R.string.erro_carregar_categorias_rastreador),
                    Toast.LENGTH_LONG).show();
        } finally {
            activity.dismissModeloDialog();
        }
    }
    /**
     * Follows the same steps as loadModelosRastreador for tracker types. It parses
     * ObTipoRastreadorVeiculo rows into tiposRastreador, refills adapterTipos for both type
     * spinners, reapplies the saved vehicle and trunk types and closes the type dialog. Its error
     * messages use a different string resource.
     */
    public static void loadTiposRastreador(FormularioDadosAdicionaisVeiculoActivity activity,String xml) {

        FormularioDadosAdicionaisVeiculoActivity context = activity.activity;
        try {
            activity.dismissTipoDialog();
            if (xml.isEmpty()) {
                Log.d("FormularioAdicioVei", "xml vazio");
                Toast.makeText(context, context.getResources().getString(R.string.erro_carregar_categorias_rastreador_portaluno),
                        Toast.LENGTH_LONG).show();
                return;
            }
            Element doc = XmlUtils.parseXml(
                    xml);
            NodeList rows = doc.getElementsByTagName("ObTipoRastreadorVeiculo");

            int rowsLength = rows.getLength();
            if (rowsLength > 0) {
                int i = 0;
                ArrayList<TipoRastreadorVeiculo> tipos = activity.tiposRastreador;
                do {
                    // As with models, the i-th CdTipoRastreadorVeiculo and DsTipoRastreadorVeiculo
                    // in the document are paired as row i; an empty code fails Integer.parseInt
                    // and lands in the catch.
                    String cdTipoRastreadorVeiculo = doc.getElementsByTagName(
                            "CdTipoRastreadorVeiculo").item(i).getChildNodes().item(
                            0) != null ? doc.getElementsByTagName(
                            "CdTipoRastreadorVeiculo") .item(i).getChildNodes() .item(0) .getNodeValue() : "";
                    String dsTipoRastreadorVeiculo = doc.getElementsByTagName(
                            "DsTipoRastreadorVeiculo").item(i).getChildNodes().item(
                            0) != null ? doc.getElementsByTagName(
                            "DsTipoRastreadorVeiculo") .item(i).getChildNodes() .item(0) .getNodeValue() : "";
                    TipoRastreadorVeiculo tipo = new TipoRastreadorVeiculo.TipoRastreadorVeiculoBuilder()
                            .setCdTipoRastreadorVeiculo(Integer.parseInt(cdTipoRastreadorVeiculo))
                            .setDsTipoRastreadorVeiculo(dsTipoRastreadorVeiculo)
                            .build();
                    tipos.add(tipo);
                    i++;
                } while (i < rowsLength);
                CodeSpinnerAdapter adapter = activity.adapterTipos;
                ArrayList items = adapter.items;
                items.clear();
                items.addAll(tipos);
                adapter.notifyDataSetChanged();
                // Both type spinners share adapterTipos, so indexOfRastreador looks up the vehicle
                // type and the trunk type in the same list.
                DadoAdicionalVeiculo dadoAdicionalVeiculo = activity.dadoAdicionalVeiculo;
                if (dadoAdicionalVeiculo != null) {
                    if (dadoAdicionalVeiculo.getTipoRastreadorVeiculo() != null) {
                        activity.spinnerTipoRastreador.setSelection(activity.adapterTipos.indexOfRastreador(dadoAdicionalVeiculo.getTipoRastreadorVeiculo()),true);
                    }
                    if (dadoAdicionalVeiculo.getTipoRastreadorBau()!=null){
                        activity.spinnerTipoRastreadorBau.setSelection(activity.adapterTipos.indexOfRastreador(activity.dadoAdicionalVeiculo.getTipoRastreadorBau()), true);
                    }
                }
            } else {
                Log.d("FormularioAdicioVei", "rowsLength=0, xml = " + xml);
            }
        } catch (Exception e) {
            Log.e("FormularioAdicioVei", e.getMessage());
            Toast.makeText(context, context.getResources().getString(R.string.erro_carregar_categorias_rastreador_portaluno),
                    Toast.LENGTH_LONG).show();
        } finally {
            activity.dismissTipoDialog();
        }
    }
    /**
     * Builds a DadoAdicionalVeiculo from the four selection fields and four of the switches,
     * stores it as JSON under jsonDadosAdicionaisVeiculo and opens the module after "16". The
     * selection fields are not read from the spinners here; they hold whatever was last assigned
     * to them, or null.
     */
    public final void salvarDados() {
        String jsonDadosAdicionaisVeiculo;
        TipoRastreadorVeiculo tipoRastreador = this.tipoRastreador;
        // A missing selection is saved as code -1 with an empty description. onCreate turns a
        // tracker switch on only for codes above 0, so a saved -1 reloads with that switch off.
        if (tipoRastreador == null) {
            tipoRastreador = new TipoRastreadorVeiculo.TipoRastreadorVeiculoBuilder().setCdTipoRastreadorVeiculo(-1).setDsTipoRastreadorVeiculo("").build();
        }
        TipoRastreadorVeiculo tipoRastreadorVeiculoBau = tipoRastreadorBau;
        if (tipoRastreadorVeiculoBau == null) {
          tipoRastreadorVeiculoBau = new TipoRastreadorVeiculo.TipoRastreadorVeiculoBuilder().setCdTipoRastreadorVeiculo(-1).setDsTipoRastreadorVeiculo("").build();
        }
        ModeloRastreador modeloRastreador = this.modeloRastreador;
        if (modeloRastreador==null) {
            modeloRastreador = new ModeloRastreador.ModeloRastreadorBuilder().setCdModeloRastreador(-1).setDsModeloRastreador("").build();
        }
        ModeloRastreador modeloRastreadorBau = this.modeloRastreadorBau;
        if (modeloRastreadorBau == null) {
            modeloRastreadorBau = new ModeloRastreador.ModeloRastreadorBuilder().setCdModeloRastreador(-1).setDsModeloRastreador("").build();
        }
        // switchRastreador and switchRastreadorBau are not stored; onCreate derives their state
        // from the stored type codes.
        DadoAdicionalVeiculo dadoAdicionalVeiculo = new DadoAdicionalVeiculo.DadoAdicionalVeiculoBuilder()
                .setTipoRastreadorVeiculo(tipoRastreador)
                .setTipoRastreadorBau(tipoRastreadorVeiculoBau)
                .setStBauCofre(switchBauCofre.isChecked())
                .setStBloqueadorVeiculo(switchBloqueador.isChecked())
                .setStTravaCiltronics(switchTrava.isChecked())
                .setStFechaduraRandomica(switchFechadura.isChecked())
                .setModeloRastreador(modeloRastreador)
                .setModeloRastreadorBau(modeloRastreadorBau)
                .build();

        jsonDadosAdicionaisVeiculo = gson.toJson(dadoAdicionalVeiculo);
        preferencesHelper.setPreference("jsonDadosAdicionaisVeiculo", jsonDadosAdicionaisVeiculo);
        // The same module identifier is passed to isUltimoModulo in onCreate.
        formState.abrirProximoModulo("16");
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_dados_adicionais_veiculo);
        FormularioDadosAdicionaisVeiculoActivity context = activity;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesHelper = new SharedPreferencesHelper(prefs);
        ArrayList<String> campos= preferencesHelper.getCamposCandidatura();
        formState= new CandidaturaUtils(campos,this);
        String jsonDadosAdicionaisVeiculo = preferencesHelper.getDadoAdicionalVeiculo();
        String jsonCandidatura = preferencesHelper.getCandidaturaSelecionada();
        Gson gson = this.gson;
        // Gson returns null for a null JSON string, which leaves dadoAdicionalVeiculo null and
        // skips the restore block below.
        dadoAdicionalVeiculo = gson.fromJson(jsonDadosAdicionaisVeiculo, DadoAdicionalVeiculo.class);
        cdPessoaMotorista = Integer.toString(gson.fromJson(jsonCandidatura, Candidatura.class).getCdPessoaMotoristaCandidatura());
        progressDialog2 = new ProgressDialog(context);
        // Both adapters start empty because the backing lists are empty at this point. Their items
        // lists are copies, separate from the backing lists the loaders append to.
        adapterTipos = new CodeSpinnerAdapter(context, R.layout.code_spinner_row, R.id.descricao, tiposRastreador, 3);
        adapterTipos.items = new ArrayList<>(tiposRastreador);
        adapterModelos = new CodeSpinnerAdapter(context, R.layout.code_spinner_row, R.id.descricao, modelosRastreador, 1);
        adapterModelos.items = new ArrayList<>(modelosRastreador);
        spinnerTipoRastreador = findViewById(R.id.spinner_tipo_rastreador);
        spinnerTipoRastreador.setAdapter(adapterTipos);
        // Each spinner listener gets its own index, 0 to 3, in the order vehicle type, trunk type,
        // vehicle model, trunk model.
        spinnerTipoRastreador.setOnItemSelectedListener(new DadosAdicionaisVeiculoSpinnerListener(this, 0));
        spinnerTipoRastreadorBau = findViewById(R.id.spinner_tipo_rastreador_bau);
        // The two type spinners share adapterTipos, so a single refill in loadTiposRastreador
        // updates both of them.
        spinnerTipoRastreadorBau.setAdapter(adapterTipos);
        spinnerTipoRastreadorBau.setOnItemSelectedListener(new DadosAdicionaisVeiculoSpinnerListener(this, 1));
        spinnerModeloRastreador = findViewById(R.id.spinner_modelo_rastreador);
        spinnerModeloRastreador.setAdapter(adapterModelos);
        spinnerModeloRastreador.setOnItemSelectedListener(new DadosAdicionaisVeiculoSpinnerListener(this, 2));
        spinnerModeloRastreadorBau = findViewById(R.id.spinner_modelo_rastreador_bau);
        spinnerModeloRastreadorBau.setAdapter(adapterModelos);
        spinnerModeloRastreadorBau.setOnItemSelectedListener(new DadosAdicionaisVeiculoSpinnerListener(this, 3));

        switchRastreador = findViewById(R.id.switch_rastreador);
        switchRastreadorBau = findViewById(R.id.switch_rastreador_bau);
        switchBauCofre = findViewById(R.id.switch_bau_cofre);
        switchBloqueador = findViewById(R.id.switch_bloqueador);
        switchTrava = findViewById(R.id.switch_trava_cilindro);
        switchFechadura = findViewById(R.id.switch_fechadura_randomica);
        layoutRastreador = findViewById(R.id.layout_tipo_rastreador);
        layoutRastreadorBau = findViewById(R.id.layout_tipo_rastreador_bau);
        layoutModelo = findViewById(R.id.layout_modelo_rastreador);
        layoutModeloBau = findViewById(R.id.layout_modelo_rastreador_bau);

        View ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new DadosAdicionaisVeiculoClickListener(this, 0));

        btnSalvar = findViewById(R.id.btn_salvar);
        // The button shows the completion label when formState reports module "16" as the last
        // one.
        if (formState.isUltimoModulo("16")){
            btnSalvar.setText(getResources().getText(R.string.formulario_completo));
        }
        btnSalvar.setOnClickListener(new DadosAdicionaisVeiculoClickListener(this, 1));
        getOnBackPressedDispatcher().addCallback(new SignUpBackCallback(this, 14));

        // The check listeners are attached before the restore below, so the setChecked(true) calls
        // there notify them.
        switchRastreador.setOnCheckedChangeListener(new DadosAdicionaisVeiculoCheckListener(this, 0));
        switchRastreadorBau.setOnCheckedChangeListener(new DadosAdicionaisVeiculoCheckListener(this, 1));

        DadoAdicionalVeiculo dadoAdicionalVeiculo = this.dadoAdicionalVeiculo;
        if (dadoAdicionalVeiculo != null) {
            // These selections run while the adapters are still empty; the loaders select again
            // once their lists arrive.
            spinnerTipoRastreador.setSelection(adapterTipos.indexOfRastreador(dadoAdicionalVeiculo.getTipoRastreadorVeiculo()));
            // A tracker switch is turned on only when the stored code is above 0, so the -1
            // placeholder written by salvarDados keeps it off.
            if ((this.dadoAdicionalVeiculo.getTipoRastreadorVeiculo() != null)
                    && (this.dadoAdicionalVeiculo.getTipoRastreadorVeiculo().getCdTipoRastreadorVeiculo() > 0)) {
                switchRastreador.setChecked(true);
            }
            spinnerTipoRastreadorBau.setSelection(adapterTipos.indexOfRastreador(this.dadoAdicionalVeiculo.getTipoRastreadorBau()));
            if ((this.dadoAdicionalVeiculo.getTipoRastreadorBau() != null)
                    && (this.dadoAdicionalVeiculo.getTipoRastreadorBau().getCdTipoRastreadorVeiculo() > 0)) {
                switchRastreadorBau.setChecked(true);
            }
            spinnerModeloRastreador.setSelection(adapterModelos.indexOfModelo(this.dadoAdicionalVeiculo.getModeloRastreador()));
            spinnerModeloRastreadorBau.setSelection(adapterModelos.indexOfModelo(this.dadoAdicionalVeiculo.getModeloRastreadorBau()));
            switchBauCofre.setChecked(this.dadoAdicionalVeiculo.getStBauCofre());
            switchBloqueador.setChecked(this.dadoAdicionalVeiculo.getStBloqueadorVeiculo());
            switchTrava.setChecked(this.dadoAdicionalVeiculo.getStTravaCiltronics());
            switchFechadura.setChecked(this.dadoAdicionalVeiculo.getStFechaduraRandomica());
        }
        // Each dialog is made non-cancelable, and in this class it is dismissed only by its
        // matching loader. The type task (index 1) and the model task (index 0) both receive
        // cdPessoaMotorista.
        progressDialog2 = ProgressDialog.show(context, getResources().getString(R.string.aguarde), getResources().getString(R.string.info_loading), true, true, new CancelListener(15));
        progressDialog2.setCancelable(false);
        new AdditionalDataTask(FormularioDadosAdicionaisVeiculoActivity.this, 1).execute(new String[]{"https://api.example/WsServico/WsTerminal.asmx/GetListaTipoRastreadorVeiculoEstabelecimento", cdPessoaMotorista});

        modeloProgressDialog = ProgressDialog.show(context, getResources().getString(R.string.aguarde), getResources().getString(R.string.info_loading), true, true, new CancelListener(16));
        modeloProgressDialog.setCancelable(false);
        new AdditionalDataTask(this, 0).execute(new String[]{"https://api.example/WsServico/WsTerminal.asmx/GetListaModeloRastreadorEstabelecimento", cdPessoaMotorista});
    }
}
