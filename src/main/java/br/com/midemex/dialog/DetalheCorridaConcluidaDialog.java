/*
 * Shows one finished ride held in a Chamado, building the screen in a fixed order. The constructor
 * stores the Chamado and Context, and onCreate and onCreateView stop early when there is no
 * Chamado, so onViewCreated only runs with data. onViewCreated binds the views, wires the toolbar
 * and four collapsible sections, and asks the map fragment for its GoogleMap. It then calls
 * preencherCampos, which fills the text and builds the classificador, despesa and entrada rows
 * straight away. The markers and camera move come later, from the map-loaded callback, through
 * criarMarker and centralizarMapaEmMarkers, which both need mMap set by then.
 */
package br.com.midemex.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.midemex.Enums.TipoPDAFinal;
import br.com.midemex.R;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.Classificador;
import br.com.midemex.model.TipoPdaFinal;
import br.com.midemex.util.Utils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen dialog with the details of one finished chamado: a map with the origin and
 * destination markers, the earnings and distance, passenger data, the classificadores, and the
 * despesas and entradas with their totals. The chamado and context come only from the constructor;
 * onViewCreated reads both, and one the framework recreates without them closes.
 */
public class DetalheCorridaConcluidaDialog extends DialogFragment {

    /**
     * The labels and containers below are bound by findViewById in onViewCreated and stay null
     * until then, so preencherCampos and the click listeners must only run after that binding.
     */
    TextView lblSeusGanhos;
    TextView lblValorRecebido;
    TextView lblDistancia;
    TextView lblDuracao;
    TextView lblCategoria;
    TextView lblEnderecoOrigem;
    TextView lblEnderecoDestino;
    Toolbar toolbar;
    TextView textPassageiro;
    TextView textTelefone;
    TextView textAutorizacao;
    TextView lblFormaPagto;
    TextView textInfoMoto;
    View dividerInfoMoto;
    TextView lblContrato;
    TextView textContrato;
    TextView lblTipoChamado;
    TextView lblTipoChamadoOrigem;

    ImageView imgInfosAdicionais;
    ImageView imgInfosPassageiro;
    ImageView imgDespesas;
    ImageView imgEntradas;

    /**
     * Assigned only inside onMapReady. criarMarker and centralizarMapaEmMarkers dereference it,
     * which is why they are called only from the map-loaded callback.
     */
    GoogleMap mMap;
    SupportMapFragment supportMapFragment;
    /**
     * Used to build the dynamic rows and read dimensions. It is null for an instance made by the
     * no-argument constructor, which closes before any row is built.
     */
    Context context;

    LinearLayout ltTelefone;
    LinearLayout ltDadosPassageiro;
    LinearLayout ltClassificadores;
    LinearLayout ltInfosAdicionais;
    LinearLayout ltInfosPassageiro;
    LinearLayout ltAutorizacao;
    LinearLayout ltItensDespesas;
    LinearLayout ltDespesas;
    LinearLayout ltItensEntradas;
    LinearLayout ltEntradas;

    TextView lblTotalDespesas;
    TextView lblTotalEntradas;

    /**
     * Single source of every value on screen; this class reads it and never changes it.
     */
    Chamado chamado;

    /**
     * Normal way to open the dialog. Both arguments are kept as fields, and the chamado must be
     * non-null or the dialog closes in onCreate.
     */
    public DetalheCorridaConcluidaDialog(Context context, Chamado chamado){
        this.context = context;
        this.chamado = chamado;
    }

    /** The framework's constructor when it recreates the dialog (rotation, process restore). */
    public DetalheCorridaConcluidaDialog() {
        this(null, null);
    }

    /**
     * DialogFragment builds its dialog with getTheme(), so the window gets this style whatever
     * theme setStyle passes.
     */
    @Override
    public int getTheme() {
        return R.style.DialogThemeFullScreen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.full_screen_dialog);
        // A recreated dialog has no ride to show, so it closes.
        if (chamado == null) {
            // Turning showsDialog off keeps the fragment from opening a window, and dismiss then
            // removes the fragment.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning no view means the framework skips onViewCreated, whose first uses of chamado
        // would otherwise fail on null.
        if (chamado == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.detalhe_corrida_concluida_dialog, container, false);
        // requestFeature only works before the dialog window's content is set. The fragment
        // attaches this view to the dialog after onCreateView returns, so the call belongs here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar_id);
        // The menu is inflated into the toolbar directly instead of through the options-menu
        // callbacks, so clicks arrive only through the listener set below.
        toolbar.inflateMenu(R.menu.detalhe_corrida_concluida);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only menuHistoricoAcoes does anything. The listener returns true for every item,
                // marking each click as handled.
                if (item.getItemId() == R.id.menuHistoricoAcoes){
                    abrirDetalheCorridaConcluida(chamado.getCdChamado());
                }

                return true;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes this dialog, and the fragment goes with it.
                getDialog().dismiss();
            }
        });



        // The map fragment is looked up first in the parent's manager and then in this fragment's
        // child manager; the result must be non-null by the time getMapAsync is called below.
        FragmentManager fmSupportParent = getParentFragmentManager();
        supportMapFragment = (SupportMapFragment) fmSupportParent.findFragmentById(R.id.mapaCorridaDetalhe);

        if (supportMapFragment == null){
            FragmentManager fmSupport = getChildFragmentManager();
            supportMapFragment = (SupportMapFragment) fmSupport.findFragmentById(R.id.mapaCorridaDetalhe);
        }

        lblTotalDespesas = view.findViewById(R.id.lblTotalDespesas);
        lblTotalEntradas = view.findViewById(R.id.lblTotalEntradas);

        lblFormaPagto = view.findViewById(R.id.lblFormaPagto);

        imgInfosAdicionais = view.findViewById(R.id.imgInfosAdicionais);
        imgInfosPassageiro = view.findViewById(R.id.imgInfosPassageiro);

        ltClassificadores = view.findViewById(R.id.ltClassificadores);
        // Classificadores and passenger data start collapsed, while the despesa and entrada item
        // lists keep the visibility given in the layout.
        ltClassificadores.setVisibility(View.GONE);

        lblTipoChamado = view.findViewById(R.id.lblTipoChamado);
        lblTipoChamadoOrigem = view.findViewById(R.id.lblTipoChamadoOrigem);

        textInfoMoto = view.findViewById(R.id.textInfoMoto);
        dividerInfoMoto = view.findViewById(R.id.dividerInfoMoto);

        lblContrato = view.findViewById(R.id.lblContrato);
        textContrato = view.findViewById(R.id.textContrato);

        ltDadosPassageiro = view.findViewById(R.id.ltDadosPassageiro);
        ltDadosPassageiro.setVisibility(View.GONE);

        ltAutorizacao = view.findViewById(R.id.ltAutorizacao);
        ltTelefone = view.findViewById(R.id.ltTelefone);

        ltInfosAdicionais = view.findViewById(R.id.ltInfosAdicionais);
        // Each of the four headers toggles its own container between GONE and VISIBLE and swaps
        // the arrow: right when collapsed, down when expanded. The icon follows the container's
        // current state, so changing a container's visibility elsewhere without the icon would
        // leave them out of step.
        ltInfosAdicionais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ltClassificadores.getVisibility() == View.VISIBLE){
                    ltClassificadores.setVisibility(View.GONE);
                    imgInfosAdicionais.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right_white));
                }else{
                    ltClassificadores.setVisibility(View.VISIBLE);
                    imgInfosAdicionais.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_white));
                }
            }
        });

        ltInfosPassageiro = view.findViewById(R.id.ltInfosPassageiro);
        ltInfosPassageiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ltDadosPassageiro.getVisibility() == View.VISIBLE){
                    ltDadosPassageiro.setVisibility(View.GONE);
                    imgInfosPassageiro.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right_white));
                }else{
                    ltDadosPassageiro.setVisibility(View.VISIBLE);
                    imgInfosPassageiro.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_white));
                }
            }
        });

        imgDespesas = view.findViewById(R.id.imgDespesas);
        ltItensDespesas = view.findViewById(R.id.ltItensDespesas);
        ltDespesas = view.findViewById(R.id.ltDespesas);
        ltDespesas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ltItensDespesas.getVisibility() == View.VISIBLE){
                    ltItensDespesas.setVisibility(View.GONE);
                    imgDespesas.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right_white));
                }else{
                    ltItensDespesas.setVisibility(View.VISIBLE);
                    imgDespesas.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_white));
                }
            }
        });

        imgEntradas = view.findViewById(R.id.imgEntradas);
        ltItensEntradas = view.findViewById(R.id.ltItensEntradas);
        ltEntradas = view.findViewById(R.id.ltEntradas);
        ltEntradas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ltItensEntradas.getVisibility() == View.VISIBLE){
                    ltItensEntradas.setVisibility(View.GONE);
                    imgEntradas.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right_white));
                }else{
                    ltItensEntradas.setVisibility(View.VISIBLE);
                    imgEntradas.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_white));
                }
            }
        });

        lblEnderecoOrigem = view.findViewById(R.id.lblEnderecoOrigem);
        lblEnderecoDestino = view.findViewById(R.id.lblEnderecoDestino);
        lblSeusGanhos = view.findViewById(R.id.lblSeusGanhos);
        lblValorRecebido = view.findViewById(R.id.lblValorRecebido);
        lblDuracao = view.findViewById(R.id.lblDuracao);
        lblDistancia = view.findViewById(R.id.lblDistancia);
        lblCategoria = view.findViewById(R.id.lblCategoria);
        textPassageiro = view.findViewById(R.id.textPassageiro);
        textTelefone = view.findViewById(R.id.textTelefone);
        textAutorizacao = view.findViewById(R.id.textAutorizacao);

        // Markers are added in onMapLoaded rather than directly in onMapReady. The camera move
        // there uses newLatLngBounds with only a padding, which needs the map view to have its
        // size, and by the time the map has loaded it has been laid out.
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        List<LatLng> listaLatLng = new ArrayList<>();

                        // Coordinates arrive as one "lat,lng" string split at the comma, so
                        // "-23.55,-46.63" gives lat -23.55 and lng -46.63. A value without a comma
                        // or with a non-numeric part throws here. Parsing to float keeps about
                        // seven significant digits.
                        float latPassageiro = Float.parseFloat(chamado.getNrLatLngOrigem().split(",")[0]);
                        float lngPassageiro = Float.parseFloat(chamado.getNrLatLngOrigem().split(",")[1]);
                        // The origin always gets the passenger marker and always counts toward the
                        // camera bounds.
                        criarMarker('p', latPassageiro, lngPassageiro);
                        listaLatLng.add(new LatLng(latPassageiro, lngPassageiro));


                        float latEntrega = Float.parseFloat(chamado.getNrLatLngDestino().split(",")[0]);
                        float lngEntrega = Float.parseFloat(chamado.getNrLatLngDestino().split(",")[1]);
                        // The destination is plotted only when both parts are non-zero. "0,0" or a
                        // zero on either axis leaves only the origin, and the camera then fits
                        // that one point.
                        if (latEntrega != 0 && lngEntrega != 0) {
                            criarMarker('v', latEntrega, lngEntrega);
                            listaLatLng.add(new LatLng(latEntrega, lngEntrega));
                        }

                        centralizarMapaEmMarkers(listaLatLng);
                    }
                });
            }
        });

        preencherCampos();
    }

    void preencherCampos(){
        // The title is the literal "QRU " followed by the chamado number.
        toolbar.setTitle("QRU "+ chamado.getNrChamado());

        lblEnderecoOrigem.setText(chamado.getDsLogradouroOrigem());
        lblEnderecoDestino.setText(chamado.getDsLogradouroDestino());


        // The same formatted amount fills both earnings labels. The symbol is joined in front of
        // the pattern, and the number gets grouping and two decimals in the default locale. For
        // example, symbol "R$" and 1234.5 give "R$ 1.234,50" under a Brazilian locale or "R$
        // 1,234.50" under an English one.
        Float vlChamado = Utils.FloatTryParse(chamado.getVlChamado());
        String vlSeusGanhos = String.format(chamado.getDsSimboloMonetario() +" %,.2f",vlChamado);
        lblSeusGanhos.setText(vlSeusGanhos);
        lblValorRecebido.setText(vlSeusGanhos);


        // Dots are turned into commas before Utils.FloatTryParse, so "12.5" reaches it as "12,5".
        // The label shows the parsed value with grouping, two decimals and the suffix " km".
        Float nrKM = Utils.FloatTryParse(chamado.getNrKM().replace(".",","));
        String textDistancia = String.format("%,.2f km", nrKM);
        lblDistancia.setText(textDistancia);


        lblCategoria.setText(chamado.getDsCategoria());
        lblFormaPagto.setText(chamado.getFormaPagamento().getDsCodigoPagamento());



        String nomePassageiro = chamado.getDsNomePassageiro();
        // Names over 20 characters are cut to the first 20 plus "...", so a 25-character name
        // shows as 23 characters. Names of 20 or fewer are shown whole.
        nomePassageiro = nomePassageiro.length() > 20 ? nomePassageiro.substring(0,20)+"..." : nomePassageiro;
        textPassageiro.setText(nomePassageiro);

        String contatoPassageiro = chamado.getNrTelefone1();
        textTelefone.setText(chamado.getNrTelefone1());

        // The phone row hides only for exactly "N/D". This check is case-sensitive, unlike the two
        // below.
        if (contatoPassageiro.equals("N/D")){
            ltTelefone.setVisibility(View.GONE);
        }else{
            ltTelefone.setVisibility(View.VISIBLE);
        }

        lblTipoChamado.setText(chamado.getDsTipoChamado());
        lblTipoChamadoOrigem.setText(chamado.getDsTipoChamadoOrigem());

        textInfoMoto.setText(chamado.getDsInfoMoto());

        // The moto line and its divider hide together when the whole text is "n/d" in any case,
        // such as "N/D".
        if (chamado.getDsInfoMoto().toLowerCase().equals("n/d")) {
            textInfoMoto.setVisibility(View.GONE);
            dividerInfoMoto.setVisibility(View.GONE);
        }else{
            textInfoMoto.setVisibility(View.VISIBLE);
            dividerInfoMoto.setVisibility(View.VISIBLE);
        }

        textContrato.setText(chamado.getDsCliente());
        // The contract pair hides when "n/d" appears anywhere in the client text, in any case, so
        // "Cliente N/D" hides it as well as "N/D".
        if (chamado.getDsCliente().toLowerCase().indexOf("n/d") > -1){
            lblContrato.setVisibility(View.GONE);
            textContrato.setVisibility(View.GONE);
        }else{
            lblContrato.setVisibility(View.VISIBLE);
            textContrato.setVisibility(View.VISIBLE);
        }


        // Zero or a negative result hides the authorization row. A positive value is shown as the
        // parsed number rather than the original string.
        int nrElestronico = Utils.IntegerTryParse(chamado.getNrEletronico());
        if (nrElestronico <= 0){
            ltAutorizacao.setVisibility(View.GONE);
        }else{
            ltAutorizacao.setVisibility(View.VISIBLE);
            textAutorizacao.setText(Integer.toString(nrElestronico));
        }


        // Classificadores with an empty id or an empty description are skipped. Each remaining one
        // becomes a row in ltClassificadores, appended in list order.
        for (int c=0; c < chamado.getClassificadores().size(); c++ ){
            if (chamado.getClassificadores().get(c).getIdClassificador().equals("") || chamado.getClassificadores().get(c).getDsClassificador().equals("") ){
                continue;
            }

            criarUiClassificador(chamado.getClassificadores().get(c));
        }


        float totalDespesas = 0;
        float totalEntradas = 0;
        for (int i=0; i < chamado.getTiposPdaFinal().size();i++){
            // Entries with an empty type, empty content, or content holding a line break are
            // skipped, so they add neither a row nor an amount to the totals.
            if (chamado.getTiposPdaFinal().get(i).getDsTipoPDAFinal().equals("")
                    || chamado.getTiposPdaFinal().get(i).getDsConteudo().equals("")|| chamado.getTiposPdaFinal().get(i).getDsConteudo().indexOf("\n") >= 0){
                continue;
            }


            // Entries are split by cdTipoPDAFinal into four entrada types and four despesa types.
            // A code in neither list is left out of the display and out of both totals.
            List<Integer> listEntradas = new ArrayList<>();
            listEntradas.add(TipoPDAFinal.HORA_PARADA.getId());
            listEntradas.add(TipoPDAFinal.VALOR_TAXA.getId());
            listEntradas.add(TipoPDAFinal.TAXA_FIXA.getId());
            listEntradas.add(TipoPDAFinal.DEDUCOES_COMPARTILHAMENTO_RS.getId());

            List<Integer> listDespesas = new ArrayList<>();
            listDespesas.add(TipoPDAFinal.PEDAGIO.getId());
            listDespesas.add(TipoPDAFinal.ESTACIONAMENTO.getId());
            listDespesas.add(TipoPDAFinal.VALOR_DESCONTO.getId());
            listDespesas.add(TipoPDAFinal.RODOANEL.getId());

            // The despesa test runs first. The total uses Utils.FloatTryParse of the content,
            // while the row shows the raw content string, so the row text and the total can look
            // different.
            if (listDespesas.contains(chamado.getTiposPdaFinal().get(i).getCdTipoPDAFinal())){
                totalDespesas += Utils.FloatTryParse(chamado.getTiposPdaFinal().get(i).getDsConteudo());
                criarUiDespesas(chamado.getTiposPdaFinal().get(i));
            }else if (listEntradas.contains(chamado.getTiposPdaFinal().get(i).getCdTipoPDAFinal())){
                totalEntradas += Utils.FloatTryParse(chamado.getTiposPdaFinal().get(i).getDsConteudo());
                criarUiEntradas(chamado.getTiposPdaFinal().get(i));
            }
        }


        // Despesas are shown as a negative total. The negation is skipped at zero because -0.0f
        // formats as "-0.00". For example, 10.50 and 4.50 sum to 15.0 and show as "R$ -15,00"
        // under a Brazilian locale, while no despesas show "R$ 0,00".
        if (totalDespesas != 0){
            totalDespesas = totalDespesas * -1;
        }

        lblTotalDespesas.setText(String.format(chamado.getDsSimboloMonetario() + " %,.2f", totalDespesas));
        lblTotalEntradas.setText(String.format(chamado.getDsSimboloMonetario() +" %,.2f", totalEntradas) );

    }


    /**
     * Cria um marcador no mapa.<br>
     * @param letra 'p' = Passageiro / demais = Entrega
     * @param latitude Latitude do marcador no mapa
     * @param longitude Longitude do marcador no mapa.<br>
     */
    void criarMarker(char letra, float latitude, float longitude){
        LatLng latLng = new LatLng(latitude, longitude);

        // Any letter other than 'p' gets the delivery icon. This class only passes 'p' and 'v'.
        int src = letra == 'p' ? R.drawable.marker_passageiro : R.drawable.marker_entrega;

        mMap.addMarker(new MarkerOptions()
                .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(src)));
    }

    /**
     * Centraliza o mapa de acordo com os marcadores especificados.
     * @param list Lista de coordenadas
     */
    void centralizarMapaEmMarkers(List<LatLng> list){
        // An empty list is skipped because LatLngBounds.Builder.build() throws when nothing was
        // included; here the list always holds at least the origin. The 80 is padding in pixels
        // around the bounds, and a single point gives zero-size bounds centred on it.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i=0; i < list.size();i++){
            builder.include(list.get(i));
        }

        if (list.size() >  0) {
            LatLngBounds bounds = builder.build();
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80));
        }
    }

    void criarUiClassificador(Classificador classificador){
        // Builds one horizontal row per classificador, with the id at the start and the
        // description in bold at the end. Both TextViews use wrap-content width with weight 1, so
        // they split the leftover width equally. The row needs the context passed to the
        // constructor.
        LinearLayout ltPrincipal = new LinearLayout(context);
        ltPrincipal.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // getDimension returns pixels as a float, which the cast truncates. The same small margin
        // goes above and below the row.
        params.setMargins(0, (int) context.getResources().getDimension(R.dimen.margin_small), 0, (int) context.getResources().getDimension(R.dimen.margin_small));
        ltPrincipal.setLayoutParams(params);

        TextView lblClassificador = new TextView(context);
        lblClassificador.setText(classificador.getIdClassificador());
        lblClassificador.setTextSize(18);
        lblClassificador.setGravity(Gravity.START);

        LinearLayout.LayoutParams paramsClassificador = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        paramsClassificador.gravity = Gravity.START;
        lblClassificador.setLayoutParams(paramsClassificador);


        String nomeClassificador = classificador.getDsClassificador();
        // This uses the same 20-character cut as the passenger name, so a long description ends in
        // "...".
        nomeClassificador = nomeClassificador.length() > 20 ? nomeClassificador.substring(0,20)+"..." : nomeClassificador;

        TextView lblNomeClassificador = new TextView(context);
        lblNomeClassificador.setText(nomeClassificador);
        lblNomeClassificador.setTextSize(18);
        lblNomeClassificador.setGravity(Gravity.END);
        // The bold typeface is derived from the id label's current typeface, so both texts keep
        // the same font family.
        lblNomeClassificador.setTypeface(lblClassificador.getTypeface(), Typeface.BOLD);
        LinearLayout.LayoutParams paramsLblNomeClassificador = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        paramsLblNomeClassificador.gravity = Gravity.END;
        lblNomeClassificador.setLayoutParams(paramsLblNomeClassificador);

        ltPrincipal.addView(lblClassificador);
        ltPrincipal.addView(lblNomeClassificador);

        ltClassificadores.addView(ltPrincipal);
    }


    /**
     * The row uses 20 dp start padding, 40 dp end padding and a top margin only, and is appended
     * to ltItensDespesas in list order. It matches criarUiEntradas except for the "-" put in front
     * of the content.
     */
    void criarUiDespesas(TipoPdaFinal tipoPdaFinal){
        LinearLayout ltPrincipal = new LinearLayout(context);
        ltPrincipal.setPadding(Utils.convertDpToPx(context, 20), 0, Utils.convertDpToPx(context, 40), 0);
        ltPrincipal.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, (int) context.getResources().getDimension(R.dimen.margin_small), 0, 0);
        ltPrincipal.setLayoutParams(params);

        TextView textViewTipoPdaFinal = new TextView(context);
        textViewTipoPdaFinal.setText(tipoPdaFinal.getDsTipoPDAFinal());
        textViewTipoPdaFinal.setTextSize(18);
        textViewTipoPdaFinal.setGravity(Gravity.START);

        LinearLayout.LayoutParams paramsClassificador = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        paramsClassificador.gravity = Gravity.START;
        textViewTipoPdaFinal.setLayoutParams(paramsClassificador);


        TextView textViewConteudo = new TextView(context);
        // The minus is prefixed to the raw string, so "10.50" shows as "-10.50". Unlike the total,
        // the content is not reformatted.
        textViewConteudo.setText("-"+tipoPdaFinal.getDsConteudo());
        textViewConteudo.setTextSize(18);
        textViewConteudo.setGravity(Gravity.END);
        LinearLayout.LayoutParams paramsLblNomeClassificador = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        paramsLblNomeClassificador.gravity = Gravity.END;
        textViewConteudo.setLayoutParams(paramsLblNomeClassificador);

        ltPrincipal.addView(textViewTipoPdaFinal);
        ltPrincipal.addView(textViewConteudo);

        ltItensDespesas.addView(ltPrincipal);
    }

    /**
     * Builds the row for an entrada with the content shown unchanged and appends it to
     * ltItensEntradas in list order.
     */
    void criarUiEntradas(TipoPdaFinal tipoPdaFinal){
        LinearLayout ltPrincipal = new LinearLayout(context);
        ltPrincipal.setPadding(Utils.convertDpToPx(context, 20), 0, Utils.convertDpToPx(context, 40), 0);
        ltPrincipal.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, (int) context.getResources().getDimension(R.dimen.margin_small), 0, 0);
        ltPrincipal.setLayoutParams(params);

        TextView textViewTipoPdaFinal = new TextView(context);
        textViewTipoPdaFinal.setText(tipoPdaFinal.getDsTipoPDAFinal());
        textViewTipoPdaFinal.setTextSize(18);
        textViewTipoPdaFinal.setGravity(Gravity.START);

        LinearLayout.LayoutParams paramsClassificador = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        paramsClassificador.gravity = Gravity.START;
        textViewTipoPdaFinal.setLayoutParams(paramsClassificador);


        TextView textViewConteudo = new TextView(context);
        textViewConteudo.setText(tipoPdaFinal.getDsConteudo());
        textViewConteudo.setTextSize(18);
        textViewConteudo.setGravity(Gravity.END);
        LinearLayout.LayoutParams paramsLblNomeClassificador = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        paramsLblNomeClassificador.gravity = Gravity.END;
        textViewConteudo.setLayoutParams(paramsLblNomeClassificador);

        ltPrincipal.addView(textViewTipoPdaFinal);
        ltPrincipal.addView(textViewConteudo);

        ltItensEntradas.addView(ltPrincipal);
    }

    /**
     * Opens this chamado's actions history in a separate dialog on the activity's fragment
     * manager. Any fragment already under the same tag is removed in the same transaction that
     * adds the new one, so repeated taps keep a single such dialog. show(transaction, tag) adds
     * the dialog and commits the transaction.
     */
    void abrirDetalheCorridaConcluida(int cdChamado){
        FragmentTransaction fragTransc = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("listaAtividadeCorridaConcluidaDialog");
        if (prev != null) {
            fragTransc.remove(prev);
        }

        AtividadeCorridaConcluidaDialog atividadeCorridaConcluidaDialog = new AtividadeCorridaConcluidaDialog(context,cdChamado);
        atividadeCorridaConcluidaDialog.show(fragTransc, "listaAtividadeCorridaConcluidaDialog");
    }


}
