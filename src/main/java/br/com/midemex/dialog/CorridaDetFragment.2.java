package br.com.midemex.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ChamadoEndereco;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.Utils;

/**
 * Shows the details of one chamado read from TbChamado and wires the action buttons. The chamado
 * is chosen by the "cdChamado" argument. The fields below keep their declared defaults when no
 * matching row exists.
 */
public class CorridaDetFragment extends Fragment {
    private Activity context;

    private SharedPreferences prefs;
    private SharedPreferencesHelper prefsHelper;
    private SharedPreferencesHelper prefsHelperDB;

    public String cdChamado;
    public String cdFilialChamado;
    String cdFilialAtual;
    String cdStatus, cdStatusIni="";
    String dtChamadoLibera;
    String vlChamado;
    String nrKM;
    String nrLatLngOrigem, nrLatLngDestino;
    private String dsOrigem;
    String dsTel1, dsObsTel1, dsTel2, dsObsTel2	, dsCliente;
    String dsBoleto;
    String dsSimboloMonetario;
    String dsCentavos = "Centavos";
    String dsInfo="";
    String cdPais = "" ;
    int cdCorrida = 0;
    float vlVelocidadeTransicao = -1f;
    int stTerminalObrigaLocal = 0;
    int stTerminalDestinoAposEmbarque = 0;
    int stTerminalEmbarqueSenha = 0;
    int stTerminalDesembarqueSenha = 0;
    int stRecusarCorrida = 0;
    int stTerminalCancelarCorrida = 0;
    int cdTipoCorridaRateioModo = 0;
    String nrLatInicio;
    String nrLngInicio;
    int cdTipoChamado = 1;
    int stRecusarCorridaDepPrev = 0;
    int stBoletoImagem = 0;
    int stBoletoNumero = 0;
    int stInfoExtra = 0;
    int stPrevisaoManual = 1;
    int cdTipoOperadoraCreditoPDAValidacao = 0;
    int stTerminalKMObrigatorio = 0;
    int cdTipoNavegacaoAuto=0;
    int stTerminalReFinalizacao=0;
    int stEmissaoFactura=0;
    String nrContrato;
    String nrDespachoPrioridade;
    TableLayout tbEnderecosDestino;

    LinearLayout ltAutorizado, ltBtnAut, ltBtnChamado;
    TextView tvdsPassageiros, tvSep, tvnrSolicitacao, tvdsFormaPagto, tvdsPreferencia, tvdsCliente,tvdsPassageiro;
    TextView  tvdsTelV,tvdsEnderecoOrigem, tvdsComplementoOrigemV,tvdsComplementoOrigem,tvdsReferenciaOrigemV,tvdsReferenciaOrigem;
    TextView tvdsObsOrigemV,tvdsObsOrigem, tvdsEnderecoDestinoV, tvdsEnderecoDestino, tvdsKMV, tvdsKM;
    TextView tvdsBoletoV, tvdsBoleto, tvdsClienteV, tvdsValorV, tvdsValor, tvPrevInfo , tvINFO;
    TextView tvvlTaximetro;
    TextView tvCdTipoTaximetroBandeira;
    TextView tvnrSolicitacaoV, tvdsFormaPagtoV, tvdsPreferenciaV, tvdsPassageiroV, tvKMRodado, tvTempoParado, tvKmRodadoTitulo, tvTxVirtualTitulo;
    AnimatorSet animHoraParada;
    Button btnBoletoImagem, btnConfirmaProg, btnRejeitaProg, btnIniciarProg, btnHistorico, btnComunicacao, btnFinal, btnDestino, btnComunicacaoBase;
    Button btnHPIniciarPausa, btnHPPararPausa, btnEmissaoFactura, btnConfirmaQTA;
    Button btnPrevisao, btnPrevisaoSistema;
    TextView tvPrevSep;
    Button btnRecusar, btnCancelar, btnInfoExtra, btnLocal, btnInicio, btnOrigem;
    TableRow trTempoParadoText, trTempoParadoTitulo;
    int nrWidth =21;
    ScrollView scrllvwNo1;
    LinearLayout ltTarifa;
    SQLiteDatabase db;
    LinearLayout  llTelefones, ltPrioridade;
    private Intent aimConServ;
    private IntentFilter f;
    ImageView ivBoletoImagem, ivPrioridade;
    ImageView imHoraParada;

    /**
     * While true, the hora parada icon animation restarts each time it ends. Setting it false ends
     * the loop after the current cycle.
     */
    Boolean stHoraParada = false;
    LinearLayout layoutTaximetro;
    String nrTempoEstimado;
    String cdFormaPagamentoExtra, dsTPAvaliacao;
    private Handler mHandler;
    String cdsChamadoCompartilhado;
    String dsPreferencia;
    String cdTipoCalculoDistanciaPrecoFechado;
    String dsTema = "N";

    /**
     * Requires an arguments Bundle with "cdChamado". "cdFilial" falls back to prefCdFilialAtual,
     * and "cdStatus" falls back to an empty string.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        this.context = getActivity();

        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsHelperDB = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());
        prefsHelper = new SharedPreferencesHelper(this.prefs);

        this.cdFilialAtual = this.prefs.getString("prefCdFilialAtual", "");

        // Reset on every view creation, so state from an earlier view of this fragment does not
        // carry over.
        inicializadorFinalizacao = "";

        db = DbConnector.getHelper(context).getReadableDatabase();
        mHandler = new Handler();

        Bundle extras;
        extras = getArguments();
        cdChamado = extras.getString("cdChamado");
        // The two-argument getString returns the fallback both when the key is absent and when it
        // maps to null. This keeps cdFilialChamado non-null for the equals call below.
        cdFilialChamado = extras.getString("cdFilial", this.cdFilialAtual);

        // A stored dsTemaCorrida always wins. Without one, filial "172" gets theme "D" and every
        // other filial gets "N". Only "D" selects the alternate layout.
        dsTema = this.prefs.getString("dsTemaCorrida", cdFilialChamado.equals("172") ? "D" : "N");
        if (dsTema.equals("D")) {
            view = inflater.inflate(R.layout.taxi_corridadet_dialog_crp, container, false);
        } else {
            view = inflater.inflate(R.layout.taxi_corridadet_dialog, container, false);
        }

        setPreference("cdChamadoAberto", cdChamado);
        cdStatusIni = extras.getString("cdStatus");
        // Normalised to "" so later string comparisons on the initial status cannot hit null.
        cdStatusIni = (cdStatusIni == null) ? "" : cdStatusIni;
        cdPais = prefsHelperDB.getPreference(cdFilialChamado, "prefCdPais", "");

        dsCentavos = context.getResources().getString(R.string.textCentavos);
        scrllvwNo1      = (ScrollView) view.findViewById(R.id.scrllvwNo1);

        ltAutorizado    = (LinearLayout) view.findViewById(R.id.ltAutorizado);
        ltBtnAut        = (LinearLayout) view.findViewById(R.id.ltBtnAut);
        ltBtnChamado    = (LinearLayout) view.findViewById(R.id.ltBtnChamado);

        tvdsPassageiros  =(TextView) view.findViewById(R.id.tvdsPassageiros);
        tbEnderecosDestino  = (TableLayout) view.findViewById(R.id.tbEnderecosDestino);
        tvSep           = (TextView) view.findViewById(R.id.tvSep);
        tvnrSolicitacao = (TextView) view.findViewById(R.id.tvnrSolicitacao);
        tvnrSolicitacaoV = (TextView) view.findViewById(R.id.tvnrSolicitacaoV);
        tvdsFormaPagto  = (TextView) view.findViewById(R.id.tvdsFormaPagto);
        tvdsFormaPagtoV  = (TextView) view.findViewById(R.id.tvdsFormaPagtoV);
        tvdsPreferencia = (TextView) view.findViewById(R.id.tvdsPreferencia);
        tvdsPreferenciaV = (TextView) view.findViewById(R.id.tvdsPreferenciaV);
        tvdsCliente     = (TextView) view.findViewById(R.id.tvdsCliente);
        tvdsClienteV    = (TextView) view.findViewById(R.id.tvdsClienteV);
        tvdsPassageiro  = (TextView) view.findViewById(R.id.tvdsPassageiro);
        tvdsPassageiroV = (TextView) view.findViewById(R.id.tvdsPassageiroV);
        tvdsEnderecoOrigem = (TextView) view.findViewById(R.id.tvdsEnderecoOrigem);

        tvdsComplementoOrigemV = (TextView) view.findViewById(R.id.tvdsComplementoOrigemV);
        tvdsComplementoOrigem = (TextView) view.findViewById(R.id.tvdsComplementoOrigem);

        tvdsReferenciaOrigemV = (TextView) view.findViewById(R.id.tvdsReferenciaOrigemV);
        tvdsReferenciaOrigem = (TextView) view.findViewById(R.id.tvdsReferenciaOrigem);

        tvdsObsOrigemV = (TextView) view.findViewById(R.id.tvdsObsOrigemV);
        tvdsObsOrigem = (TextView) view.findViewById(R.id.tvdsObsOrigem);

        tvdsTelV        = (TextView) view.findViewById(R.id.tvdsTelV);
        tvdsEnderecoDestinoV = (TextView) view.findViewById(R.id.tvdsEnderecoDestinoV);
        tvdsEnderecoDestino  = (TextView) view.findViewById(R.id.tvdsEnderecoDestino);
        tvdsKMV         = (TextView) view.findViewById(R.id.tvdsKMV);
        tvdsKM          = (TextView) view.findViewById(R.id.tvdsKM);

        tvdsBoletoV     = (TextView) view.findViewById(R.id.tvdsBoletoV);
        tvdsBoleto      = (TextView) view.findViewById(R.id.tvdsBoleto);
        tvdsClienteV    = (TextView) view.findViewById(R.id.tvdsClienteV);
        tvdsValorV      = (TextView) view.findViewById(R.id.tvdsValorV);
        tvdsValor       = (TextView) view.findViewById(R.id.tvdsValor);

        tvPrevInfo      = (TextView) view.findViewById(R.id.tvPrevInfo);
        tvINFO          = (TextView) view.findViewById(R.id.tvINFO);

        tvvlTaximetro      = (TextView) view.findViewById(R.id.tvvlTaximetro);
        tvCdTipoTaximetroBandeira      = (TextView) view.findViewById(R.id.tvCdTipoTaximetroBandeira);
        tvKMRodado      = (TextView) view.findViewById(R.id.tvKMRodado);
        tvTempoParado   = (TextView) view.findViewById(R.id.tvTempoParado);

        Typeface font = Typeface.createFromAsset( context.getAssets(), "fonts/Digital7.ttf" );
        tvvlTaximetro.setTypeface(font);
        tvKMRodado.setTypeface(font);
        tvTempoParado.setTypeface(font);
        tvCdTipoTaximetroBandeira.setTypeface(font);

        layoutTaximetro = (LinearLayout) view.findViewById( R.id.layoutTaximetro );
        ltTarifa        = (LinearLayout) view.findViewById(R.id.ltTarifa);
        llTelefones     = (LinearLayout) view.findViewById(R.id.llTelefones);
        // Maps prefFontSizeKey to a base text size. "0" gives 18, "2" gives 26, "3" gives 29. Any
        // other value, including "1" and an unset key, keeps 21.
        nrWidth = 21;
        String fontSize = prefs.getString("prefFontSizeKey", "");
        if (fontSize.equals("0")) nrWidth = 18;
        if (fontSize.equals("2")) nrWidth = 26;
        if (fontSize.equals("3")) nrWidth = 29;

        // Request number and origin address are drawn 3 units larger than the other fields. For
        // example, size key "2" gives 29 for these and 26 for the rest.
        tvnrSolicitacao.setTextSize(nrWidth+3);
        tvdsFormaPagto.setTextSize(nrWidth);
        tvdsPreferencia.setTextSize(nrWidth);
        tvdsCliente.setTextSize(nrWidth);
        tvdsPassageiro.setTextSize(nrWidth);
        tvdsEnderecoOrigem.setTextSize(nrWidth+3);
        tvdsComplementoOrigem.setTextSize(nrWidth);
        tvdsReferenciaOrigem.setTextSize(nrWidth);
        tvdsObsOrigem.setTextSize(nrWidth);
        tvdsEnderecoDestino.setTextSize(nrWidth);
        tvdsKM.setTextSize(nrWidth);
        tvdsBoleto.setTextSize(nrWidth);
        tvdsValor.setTextSize(nrWidth);

        imHoraParada = (ImageView) view.findViewById(R.id.imHoraParada);
        // The resting alpha is 0.2. One cycle of the set is a fade from 1 to 0.4 and then back to
        // 1, 450 ms each, so 900 ms per cycle.
        imHoraParada.setAlpha(.2f);
        ObjectAnimator alphaOutAnim = ObjectAnimator.ofFloat(imHoraParada, "alpha", 1f, 0.4f);
        alphaOutAnim.setDuration(450);
        ObjectAnimator alphaInAnim = ObjectAnimator.ofFloat(imHoraParada, "alpha", 0.4f, 1f);
        alphaInAnim.setDuration(450);
        animHoraParada = new AnimatorSet();
        animHoraParada.play(alphaInAnim)
                .after(alphaOutAnim);
        animHoraParada.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarting from onAnimationEnd is what makes the blink repeat. When hora parada
                // is off, a last 450 ms fade to 0.2 returns the icon to its resting look.
                if (stHoraParada) {
                    animHoraParada.start();
                } else {
                    ObjectAnimator alphaOutAnim = ObjectAnimator.ofFloat(imHoraParada, "alpha", 1f, 0.2f);
                    alphaOutAnim.setDuration(450);
                    alphaOutAnim.start();
                }
            }
        });

        Cursor c ;
        // The columns are passed as one comma-joined string, and every read below uses a numeric
        // index. Adding, removing or reordering a name shifts every later index, so the trailing
        // index notes must be kept in step.
        c  = db.query("TbChamado", new String[]{
                "nrChamado,dsFormaPagamento,dsCliente,dsNomePassageiro,nrCelularPassageiro,nrPassageiro,dsOutros," +                                                         // 0,1,2,3,4,5,6
                        "dsObs,dsLogradouroOrigem,dsReferenciaOrigem,nrLatLngOrigem,nrLatLngDestino,nrKM," +                                                                         // 7,8,9,10,11,12
                        "vlChamado,cdStatus,dsEnderecoDestino,dtAgendamento,dsInfo,dsBoleto,stTerminalEmbarqueSenha," +                                                              // 13,14,15,16,17,18,19
                        "stRecusarCorrida,stInfoExtra,stRecusarCorridaDepPrev,stBoletoImagem,stBoletoNumero,dsLoginTerminal,dsSenhaTerminal," +                                      // 20,21,22,23,24,25,26
                        "nrTempoEstimado,cdFormaPagamentoExtra,stTerminalDesembarqueSenha,dsTPAvaliacao,stPrevisaoManual,stTerminalObrigaLocal," +                                   // 27,28,29,30,31,32
                        "stTerminalDestinoAposEmbarque,cdsChamadoCompartilhado,stTerminalCancelarCorrida,cdTipoCorridaRateioModo,cdTipoOperadoraCreditoPDAValidacao," +             // 33,34,35,36,37
                        "stTerminalKMObrigatorio,dsSimboloMonetario,dsPreferencia,dtChamadoLibera,cdTipoNavegacaoAuto,stTerminalReFinalizacao," +                                      // 38,39,40,41,42,43
                        "cdCorrida,cdTipoCalculoDistanciaPrecoFechado,stEmissaoFactura,nrContrato,vlVelocidadeTransicao," +                                                          // 44,45,46,47,48
                        "nrLatInicio,nrLngInicio,cdTipoChamado," +                                                                                                                    // 49,50,51
                        "cdTipoHoraParadaCalculo,cdTipoChamadoOrigem,nrDespachoPrioridade"}, "cdChamado = ?", new String[]{cdChamado}, null, null, null);  // 52,53,54
        // Only the first matching row is read. When there is none, the block below is skipped and
        // all fields keep their initial values.
        c.moveToFirst();

        String dsSenhaTerminal;
        if (c.getCount() > 0){
            tvnrSolicitacao.setText(Utils.fromHTML(c.getString(0)));
            tvdsFormaPagto.setText(Utils.fromHTML(c.getString(1)));
            // getInt and getFloat yield 0 for a NULL column rather than the field's declared
            // default. For example, vlVelocidadeTransicao stays -1 only when no row is found.
            stTerminalEmbarqueSenha = c.getInt(19);
            stRecusarCorrida = c.getInt(20);
            stInfoExtra = c.getInt(21);
            stRecusarCorridaDepPrev = c.getInt(22);
            stBoletoImagem = c.getInt(23);
            stBoletoNumero = c.getInt(24);
            String dsLoginTerminal = Utils.isNull(c.getString(25),"");
            dsSenhaTerminal = Utils.isNull(c.getString(26),"");
            nrTempoEstimado = Utils.isNull(c.getString(27),"");
            cdFormaPagamentoExtra = Utils.isNull(c.getString(28),"");
            stTerminalDesembarqueSenha = c.getInt(29);
            dsTPAvaliacao = Utils.isNull(c.getString(30),"");
            stPrevisaoManual = c.getInt(31);
            stTerminalObrigaLocal = c.getInt(32);
            stTerminalDestinoAposEmbarque = c.getInt(33);
            stTerminalCancelarCorrida = c.getInt(35);
            cdTipoCorridaRateioModo = c.getInt(36);
            cdTipoOperadoraCreditoPDAValidacao = c.getInt(37);
            stTerminalKMObrigatorio = c.getInt(38);
            dsSimboloMonetario = Utils.isNull(c.getString(39),"");
            dsPreferencia = Utils.isNull(c.getString(40),"");
            dtChamadoLibera = Utils.isNull(c.getString(41),"");
            cdTipoNavegacaoAuto = c.getInt(42);
            stTerminalReFinalizacao = c.getInt(43);
            cdCorrida = c.getInt(44);
            cdTipoCalculoDistanciaPrecoFechado = Utils.isNull(c.getString(45),"");
            stEmissaoFactura = c.getInt(46);
            nrContrato = Utils.isNull(c.getString(47),"");
            vlVelocidadeTransicao = c.getFloat(48);
            nrLatInicio = Utils.isNull(c.getString(49),"");
            nrLngInicio = Utils.isNull(c.getString(50),"");
            cdTipoChamado = c.getInt(51);
            cdTipoHoraParadaCalculo = c.getInt(52);
            cdTipoChamadoOrigem = c.getInt(53);
            // Unlike its neighbours, this is not passed through Utils.isNull and can be null here.
            nrDespachoPrioridade = c.getString(54);

            nrLatInicio = nrLatInicio == null ? "" : nrLatInicio;
            nrLngInicio = nrLngInicio == null ? "" : nrLngInicio;

            tvdsPreferencia.setText(Utils.fromHTML(dsPreferencia));

            //cdsChamadoCompartilhado
            cdsChamadoCompartilhado = "";
            // Any exception while reading column 34 leaves the value as "". A null result is
            // turned into "" just below.
            try {
                cdsChamadoCompartilhado = c.getString(34);
            } catch (Exception e) {
            }
            cdsChamadoCompartilhado = cdsChamadoCompartilhado == null ? "" : cdsChamadoCompartilhado;

            dsSenhaTerminal = dsSenhaTerminal == null ? "" : dsSenhaTerminal;
            dsLoginTerminal = dsLoginTerminal == null ? "" : dsLoginTerminal;

            // If either a terminal login or a terminal password is set, the desembarque password
            // requirement is raised to at least 1. A higher configured value is kept as is.
            if (!(dsLoginTerminal.equals("") && dsSenhaTerminal.equals(""))){
                if (stTerminalDesembarqueSenha < 1){
                    stTerminalDesembarqueSenha = 1;
                }
            }

            tvdsCliente.setText(Utils.fromHTML(c.getString(2)));

            dsCliente       = Utils.isNull(c.getString(2),"");
            dsTel1 = "";
            dsTel2 = "";
            dsObsTel1  ="";
            dsObsTel2  ="";

            // Column 4 holds up to two phones separated by "/ Tel2:". Each phone may carry a note
            // after a hyphen or, if it has no hyphen, after a space. Only the text before the
            // first separator and the piece right after it are kept. For example, "5551 casa /
            // Tel2:5552-trab" gives phone "5551" with note "casa", and phone "5552" with note
            // "trab".
            if (Utils.isNull(c.getString(4),"").length() > 0){
                String[] pieces = Utils.isNull(c.getString(4),"").split("\\/ Tel2:");

                dsTel1 = pieces[0];
                if (pieces.length > 1){
                    dsTel2 = pieces[1];
                }
                // The hyphen is tried before the space, so "5551-casa nova" keeps "casa nova"
                // whole as the note.
                String[] piecesInternos = dsTel1.split("\\-");
                if (piecesInternos.length > 1) {
                    dsTel1 = piecesInternos[0];
                    dsObsTel1 = piecesInternos[1];
                } else{
                    piecesInternos = dsTel1.split("\\ ");
                    if (piecesInternos.length > 1) {
                        dsTel1 = piecesInternos[0];
                        dsObsTel1 = piecesInternos[1];
                    }
                }

                piecesInternos = dsTel2.split("\\-");
                if (piecesInternos.length > 1){
                    dsTel2 = piecesInternos[0];
                    dsObsTel2 = piecesInternos[1];
                } else{
                    piecesInternos = dsTel2.split("\\ ");
                    if (piecesInternos.length > 1) {
                        dsTel2 = piecesInternos[0];
                        dsObsTel2 = piecesInternos[1];
                    }
                }
                // The phone list is only built when column 4 is non-empty. Otherwise llTelefones
                // is left as inflated.
                mostraTelefonesLinearLayout(dsTel1, dsObsTel1, dsTel2, dsObsTel2);
            }

            tvdsPassageiro.setText(Utils.fromHTML(c.getString(3)));
            dsOrigem = c.getString(8);
            tvdsEnderecoOrigem.setText(Utils.fromHTML(c.getString(8)));
            tvdsComplementoOrigem.setText(Utils.fromHTML(c.getString(6)));
            tvdsReferenciaOrigem.setText(Utils.fromHTML(c.getString(9)));
            tvdsObsOrigem.setText(Utils.fromHTML(c.getString(7)));
            cdStatus = c.getString(14);
            nrLatLngOrigem = Utils.isNull(c.getString(10),"");
            nrLatLngDestino = Utils.isNull(c.getString(11),"");
            tvdsKM.setText(c.getString(12));
            tvdsBoleto.setText(c.getString(18));
            tvdsValor.setText(c.getString(13));
            // Every dot becomes a comma, so "12.50" is kept as "12,50". The on-screen value above
            // still shows the raw column text.
            vlChamado = Utils.isNull(c.getString(13),"").replace(".", ",");
            nrKM = Utils.isNull(c.getString(12),"");
            dsBoleto = Utils.isNull(c.getString( 18),"");
            dsInfo = Utils.isNull(c.getString( 17),"");
        }
        c.close();

        String endereco = "";
        // Every destination row is added to chamadoEnderecos, in the order the query returns them.
        Cursor cursor = db.query("TbChamadoEnderecoDestino",
                new String[]{"dsEndereco", "nrLatitude", "nrLongitude"},
                "cdChamado = ?", new String[]{cdChamado},
                null, null, null);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            String dsEnderecoDestino = cursor.getString(0);
            float nrLatitude = cursor.getFloat(1);
            float nrLongitude = cursor.getFloat(2);
            ChamadoEndereco chamadoEndereco = new ChamadoEndereco(dsEnderecoDestino, nrLatitude, nrLongitude);
            chamadoEnderecos.add(chamadoEndereco);
            // Each row overwrites this, so the label shows only the last destination returned.
            endereco = chamadoEndereco.getEndereco();
            cursor.moveToNext();
        }
        cursor.close();

        // With no destination rows, or a last address that is empty, the label keeps its layout
        // text.
        if(!endereco.isEmpty())
            tvdsEnderecoDestino.setText(endereco);

        trTempoParadoTitulo = (TableRow) view.findViewById(R.id.trTempoParadoTitulo);
        trTempoParadoText = (TableRow) view.findViewById(R.id.trTempoParadoText);
        tvKmRodadoTitulo = (TextView) view.findViewById(R.id.tvKmRodadoTitulo);
        tvTxVirtualTitulo = (TextView) view.findViewById(R.id.tvTxVirtualTitulo);

        ivPrioridade    = (ImageView) view.findViewById(R.id.ivPrioridade);
        ltPrioridade    = (LinearLayout) view.findViewById(R.id.ltPrioridade);

        ivBoletoImagem = (ImageView) view.findViewById(R.id.ivBoletoImagem);
        // Hidden from the start, so the boleto image only appears when something later makes it
        // visible.
        ivBoletoImagem.setVisibility(View.GONE);

        btnConfirmaProg = (Button) view.findViewById(R.id.btnConfirmaProg);
        btnBoletoImagem = (Button) view.findViewById(R.id.btnBoletoImagem);

        btnRejeitaProg = (Button) view.findViewById(R.id.btnRejeitaProg);
        btnIniciarProg = (Button) view.findViewById(R.id.btnIniciarProg);
        btnHistorico = (Button) view.findViewById(R.id.btnHistorico);
        btnComunicacao = (Button) view.findViewById(R.id.btnComunicacao);
        btnComunicacaoBase = (Button) view.findViewById(R.id.btnComunicacaoBase);

        btnPrevisao = (Button) view.findViewById(R.id.btnPrevisao);
        btnPrevisaoSistema = (Button) view.findViewById(R.id.btnPrevisaoSistema);
        tvPrevSep = (TextView) view.findViewById(R.id.tvPrevSep);

        btnRecusar = (Button) view.findViewById(R.id.btnRecusar);
        btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
        btnInfoExtra = (Button) view.findViewById(R.id.btnInfoExtra);
        btnLocal = (Button) view.findViewById(R.id.btnLocal);
        btnInicio = (Button) view.findViewById(R.id.btnInicio);
        btnOrigem = (Button) view.findViewById(R.id.btnOrigem);
        btnDestino = (Button) view.findViewById(R.id.btnDestino);
        btnFinal = (Button) view.findViewById(R.id.btnFinal);

        btnHPIniciarPausa = (Button) view.findViewById(R.id.btnHPIniciarPausa);
        btnHPPararPausa = (Button) view.findViewById(R.id.btnHPPararPausa);

        btnEmissaoFactura = (Button) view.findViewById(R.id.btnEmissaoFactura);
        btnConfirmaQTA = (Button) view.findViewById(R.id.btnConfirmaQTA);

        // The click posts the work to mHandler instead of running it inline. mHandler was created
        // on the thread running onCreateView, so the work runs on that thread's queue after the
        // click handler returns.
        btnEmissaoFactura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.post(doEmissaoFactura);
            }
        });

        btnConfirmaProg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirmaProg(null);
            }
        });

        btnBoletoImagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBoletoImagem(null);
            }
        });

        btnIniciarProg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onIniciarProg(null);
            }
        });

        btnRejeitaProg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRejeitaProg(null);
            }
        });

        btnRecusar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRecusar(null);
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelar(null);
            }
        });

        btnInfoExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInfoExtra();
            }
        });

        btnPrevisaoSistema.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviaPrevisao(nrTempoEstimado);
            }
        });

        btnPrevisao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrevisao(null);
            }
        });

        btnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLocal(null);
            }
        });

        btnHistorico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historico();
            }
        });

        btnInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInicio(null);
            }
        });

        btnOrigem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOrigem(null);
            }
        });

        btnDestino.setOnClickListener(view1 -> onDestino());

        btnHPIniciarPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only calculation types 2 and 3 react. Type 2 uses the manual start and pause
                // action with code 1 for start and 2 for stop. Type 3 uses the automatic start and
                // stop. Any other type does nothing on either button.
                if (cdTipoHoraParadaCalculo == 2) {
                    AcaoBtnIniciaPausaHP(1);
                } else if (cdTipoHoraParadaCalculo == 3) {
                    AcaoBtnIniciarHPAuto();
                }
            }
        });

        btnHPPararPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cdTipoHoraParadaCalculo == 2) {
                    AcaoBtnIniciaPausaHP(2);
                } else if (cdTipoHoraParadaCalculo == 3) {
                    AcaoBtnPararHPAuto();
                }
            }
        });

        btnFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AcaoBtnFinal();
            }
        });

        btnConfirmaQTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btnComunicacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.post(doAbreComunicacao);
            }
        });

        btnComunicacaoBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.post(doAbreComunicacaoBase);
            }
        });

        // Inicia servico de conexao central
        aimConServ = new Intent(context, MideMexConnectionService.class);
        bindToService();

        configurarListenerTema(view);

        preencherPrioridadeChamado();
        return view;
    }

}
