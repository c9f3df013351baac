/*
 * Shows one Chamado as a full-screen dialog. onCreate closes a dialog that has no Chamado, and
 * onCreateView inflates the layout and drops the window title. onViewCreated looks up the views,
 * wires the toolbar and four section headers to SectionToggleListener modes 0 to 4, and starts the
 * map load. It then writes the Chamado's fields into the views and builds one row per
 * classificador and per qualifying pda-final item. The public view fields are the shared state
 * that those listeners and MapReadyCallback reach into, so onViewCreated must set them before any
 * click or map callback arrives.
 */
package app.ui2;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.midemex.Enums.TipoPDAFinal;
import br.com.midemex.DispatchingWrapper;
import br.com.midemex.R;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.Classificador;
import br.com.midemex.model.TipoPdaFinal;
import br.com.midemex.util.XmlUtils;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail dialog for one Chamado. All views are filled once in O from the chamado given to the
 * constructor; one the framework recreates without it closes.
 */
public final class ChamadoDetailFragment2 extends androidx.fragment.app.DialogFragment {
    /**
     * Used to build the dynamic rows and to read dimension resources in onViewCreated. It is null
     * when the no-argument constructor is used, which is harmless only because such a dialog
     * closes before its view is built.
     */
    public final Context context;
    /**
     * The ride shown. onViewCreated dereferences its phone, passenger name, km, info, cliente and
     * payment values without null checks, so those must be non-null.
     */
    public final Chamado chamado;
    public Toolbar toolbar;
    public SupportMapFragment mapFragment;

    /**
     * Null until MapReadyCallback.onMapReady stores it. addMarker reads it with no check, so
     * markers can be added only after that callback.
     */
    public com.google.android.gms.maps.GoogleMap map;

    public TextView origemText;
    public TextView destinoText;
    public TextView valorText;
    public TextView kmText;
    public TextView categoriaText;
    public TextView tipoChamadoText;
    public TextView tipoChamadoOrigemText;
    public TextView deducoesText;
    public TextView acrescimosText;
    public TextView pagamentoText;
    public TextView telefoneText;
    public TextView passageiroText;
    public TextView clienteLabel;
    public TextView clienteText;
    public TextView nrEletronicoText;
    public TextView infoMotoText;
    public View infoMotoDivider;
    public TextView valorTotalText;

    public ImageView deducoesIcon;
    public ImageView acrescimosIcon;

    /**
     * The classificador rows built below are appended here, and the header click in mode 1 shows
     * or hides it.
     */
    public LinearLayout deducoesLayout;
    /**
     * Gets the rows for items whose code is in the acrescimos list, each shown with a leading
     * minus; the header click in mode 3 toggles it.
     */
    public LinearLayout deducoesItemsLayout;
    public LinearLayout acrescimosLayout;
    /**
     * Gets the rows for items whose code is in the deducoes list; the header click in mode 4
     * toggles it.
     */
    public LinearLayout acrescimosItemsLayout;
    public LinearLayout nrEletronicoLayout;
    public LinearLayout phoneLayout;

    public ImageView deducoesItemsIcon;
    public ImageView acrescimosItemsIcon;

    public ChamadoDetailFragment2(Context context, Chamado chamado) {
        this.context = context;
        this.chamado = chamado;
    }

    /** The framework's constructor when it recreates the dialog (rotation, process restore). */
    public ChamadoDetailFragment2() {
        // Leaves both context and chamado null, which is what onCreate and onCreateView test in
        // order to close the dialog.
        this(null, null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog has no ride to show, so it closes.
        if (chamado == null) {
            // Turning off dialog mode first stops the fragment from building a dialog window while
            // it is being removed.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (chamado == null) {
            // Without a view the framework skips onViewCreated, which would otherwise dereference
            // the null chamado.
            return null;
        }
        View root = inflater.inflate(R.layout.layout_chamado_detail_fragment2, container, false);
        // Throws if no dialog exists, so getDialog() below is non-null. The title feature has to
        // be requested here, before the dialog's content view is set from the returned root.
        requireDialog();

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        toolbar = (Toolbar) view.findViewById(R.id.chamadoDetailToolbar);
        toolbar.inflateMenu(R.menu.menu_detalhe_chamado);

        // Menu item clicks go to DispatchingWrapper, and the navigation button (mode 0) dismisses
        // the dialog.
        toolbar.setOnMenuItemClickListener(new DispatchingWrapper(13, this));
        toolbar.setNavigationOnClickListener(new SectionToggleListener(this, 0));

        // The map fragment is searched for in the child manager first and in the parent manager
        // second; if neither has it, getMapAsync below throws.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.chamadoMapFragment);
        if (mapFragment == null) {
            mapFragment = (SupportMapFragment) getParentFragmentManager().findFragmentById(R.id.chamadoMapFragment);
        }

        deducoesText = (TextView) view.findViewById(R.id.deducoesText);
        acrescimosText = (TextView) view.findViewById(R.id.acrescimosText);
        pagamentoText = (TextView) view.findViewById(R.id.pagamentoText);

        deducoesIcon = (ImageView) view.findViewById(R.id.deducoesIcon);
        acrescimosIcon = (ImageView) view.findViewById(R.id.acrescimosIcon);

        deducoesLayout = (LinearLayout) view.findViewById(R.id.deducoesLayout);
        // Both top-level sections start collapsed, and their header icons stay as the layout sets
        // them until the first click.
        deducoesLayout.setVisibility(View.GONE);

        tipoChamadoText = (TextView) view.findViewById(R.id.tipoChamadoText);
        tipoChamadoOrigemText = (TextView) view.findViewById(R.id.tipoChamadoOrigemText);
        infoMotoText = (TextView) view.findViewById(R.id.infoMotoText);
        infoMotoDivider = view.findViewById(R.id.infoMotoDivider);
        clienteLabel = (TextView) view.findViewById(R.id.clienteLabel);
        clienteText = (TextView) view.findViewById(R.id.clienteText);

        acrescimosLayout = (LinearLayout) view.findViewById(R.id.acrescimosLayout);
        acrescimosLayout.setVisibility(View.GONE);

        nrEletronicoLayout = (LinearLayout) view.findViewById(R.id.nrEletronicoLayout);
        phoneLayout = (LinearLayout) view.findViewById(R.id.phoneLayout);

        LinearLayout deducoesHeader = (LinearLayout) view.findViewById(R.id.deducoesHeader);
        // Header modes: 1 toggles deducoesLayout, 2 toggles acrescimosLayout, 3 toggles
        // deducoesItemsLayout and 4 toggles acrescimosItemsLayout.
        deducoesHeader.setOnClickListener(new SectionToggleListener(this, 1));

        LinearLayout acrescimosHeader = (LinearLayout) view.findViewById(R.id.acrescimosHeader);
        acrescimosHeader.setOnClickListener(new SectionToggleListener(this, 2));

        deducoesItemsIcon = (ImageView) view.findViewById(R.id.deducoesItemsIcon);
        deducoesItemsLayout = (LinearLayout) view.findViewById(R.id.deducoesItemsLayout);

        LinearLayout deducoesItemsHeader = (LinearLayout) view.findViewById(R.id.deducoesItemsHeader);
        deducoesItemsHeader.setOnClickListener(new SectionToggleListener(this, 3));

        acrescimosItemsIcon = (ImageView) view.findViewById(R.id.acrescimosItemsIcon);
        acrescimosItemsLayout = (LinearLayout) view.findViewById(R.id.acrescimosItemsLayout);

        LinearLayout acrescimosItemsHeader = (LinearLayout) view.findViewById(R.id.acrescimosItemsHeader);
        acrescimosItemsHeader.setOnClickListener(new SectionToggleListener(this, 4));

        origemText = (TextView) view.findViewById(R.id.origemText);
        destinoText = (TextView) view.findViewById(R.id.destinoText);
        valorText = (TextView) view.findViewById(R.id.valorText);
        valorTotalText = (TextView) view.findViewById(R.id.valorTotalText);

        // Looked up but not filled in here
        TextView spareText = (TextView) view.findViewById(R.id.spareText);
        kmText = (TextView) view.findViewById(R.id.kmText);
        categoriaText = (TextView) view.findViewById(R.id.categoriaText);
        passageiroText = (TextView) view.findViewById(R.id.passageiroText);
        telefoneText = (TextView) view.findViewById(R.id.telefoneText);
        nrEletronicoText = (TextView) view.findViewById(R.id.nrEletronicoText);

        // The callback runs later, so map is still null while the rest of this method runs.
        mapFragment.getMapAsync(new MapReadyCallback(this));

        toolbar.setTitle("QRU " + chamado.getNrChamado());

        origemText.setText(chamado.getDsLogradouroOrigem());
        destinoText.setText(chamado.getDsLogradouroDestino());

        // The currency symbol is joined into the pattern, so the text reads symbol, space, then
        // the amount with grouping and two decimals in the default locale. For example, 1234.5
        // with symbol R$ gives R$ 1,234.50 under an English locale. The same text fills both the
        // value field and the total field.
        Float valorFloat = XmlUtils.toFloat(chamado.getVlChamado());
        String valorFormatado = String.format(chamado.getDsSimboloMonetario() + " %,.2f", valorFloat);
        valorText.setText(valorFormatado);
        valorTotalText.setText(valorFormatado);

        // Dots in the km string are turned into commas before XmlUtils.toFloat parses it, so
        // "12.5" is passed as "12,5". The result is shown with two decimals and a km suffix.
        String kmValue = String.format("%,.2f km", XmlUtils.toFloat(chamado.getNrKM().replace(".", ",")));
        kmText.setText(kmValue);

        categoriaText.setText(chamado.getDsCategoria());
        pagamentoText.setText(chamado.getFormaPagamento().getDsCodigoPagamento());

        String nomePassageiro = chamado.getDsNomePassageiro();
        // Names longer than 20 characters keep their first 20 and get "..." added. A 25-character
        // name shows as 23 characters, while a name of exactly 20 is left unchanged.
        if (nomePassageiro.length() > 20) {
            nomePassageiro = nomePassageiro.substring(0, 20) + "...";
        }
        passageiroText.setText(nomePassageiro);

        String telefone = chamado.getNrTelefone1();
        telefoneText.setText(chamado.getNrTelefone1());

        // Only the exact, case-sensitive text N/D hides the phone row; the number is written to
        // the view either way.
        if (telefone.equals("N/D")) {
            phoneLayout.setVisibility(View.GONE);
        } else {
            phoneLayout.setVisibility(View.VISIBLE);
        }

        tipoChamadoText.setText(chamado.getDsTipoChamado());
        tipoChamadoOrigemText.setText(chamado.getDsTipoChamadoOrigem());
        infoMotoText.setText(chamado.getDsInfoMoto());

        // Here the match ignores case but must cover the whole value, so "n/d" or "N/D" hides the
        // line and its divider, while "N/D moto" does not.
        if (chamado.getDsInfoMoto().toLowerCase().equals("n/d")) {
            infoMotoText.setVisibility(View.GONE);
            infoMotoDivider.setVisibility(View.GONE);
        } else {
            infoMotoText.setVisibility(View.VISIBLE);
            infoMotoDivider.setVisibility(View.VISIBLE);
        }

        clienteText.setText(chamado.getDsCliente());
        // Unlike the checks above, this one tests containment, so any cliente value with n/d
        // anywhere inside, in any case, hides both the label and the text.
        if (chamado.getDsCliente().toLowerCase().indexOf("n/d") > -1) {
            clienteLabel.setVisibility(View.GONE);
            clienteText.setVisibility(View.GONE);
        } else {
            clienteLabel.setVisibility(View.VISIBLE);
            clienteText.setVisibility(View.VISIBLE);
        }

        int nrEletronico = XmlUtils.toInt(chamado.getNrEletronico());
        // Zero and negative numbers hide the row. The text is set only for positive numbers, so a
        // hidden row keeps whatever the layout held.
        if (nrEletronico <= 0) {
            nrEletronicoLayout.setVisibility(View.GONE);
        } else {
            nrEletronicoLayout.setVisibility(View.VISIBLE);
            nrEletronicoText.setText(Integer.toString(nrEletronico));
        }

        for (int i = 0; i < chamado.getClassificadores().size(); i++) {
            // Classificadores with an empty id or an empty description are skipped. Each other one
            // becomes a row with the id on the start side and the bold description on the end
            // side, both with weight 1 so they share the width.
            if (!chamado.getClassificadores().get(i).getIdClassificador().equals("") && !chamado.getClassificadores().get(i).getDsClassificador().equals("")) {
                Classificador classificador = chamado.getClassificadores().get(i);

                LinearLayout itemLayout = new LinearLayout(context);
                itemLayout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                layoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.margin_small), 0, (int) context.getResources().getDimension(R.dimen.margin_small));
                itemLayout.setLayoutParams(layoutParams);

                TextView idClassificador = new TextView(context);
                idClassificador.setText(classificador.getIdClassificador());
                idClassificador.setTextSize(18.0f);
                idClassificador.setGravity(Gravity.START);

                LinearLayout.LayoutParams idParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f
                );
                idParams.gravity = 8388611;
                idClassificador.setLayoutParams(idParams);

                String value = classificador.getDsClassificador();
                // The same 20-character cut used for the passenger name.
                if (value.length() > 20) {
                    value = value.substring(0, 20) + "...";
                }

                TextView dsClassificador = new TextView(context);
                dsClassificador.setText(value);
                dsClassificador.setTextSize(18.0f);
                dsClassificador.setGravity(Gravity.END);
                // Bold is applied on top of the id view's current typeface, so both columns use
                // the same font family.
                dsClassificador.setTypeface(idClassificador.getTypeface(), Typeface.BOLD);

                LinearLayout.LayoutParams dsParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f
                );
                dsParams.gravity = 8388613;
                dsClassificador.setLayoutParams(dsParams);

                itemLayout.addView(idClassificador);
                itemLayout.addView(dsClassificador);
                deducoesLayout.addView(itemLayout);
            }
        }

        // Running sums of the item contents, each fed by its own branch below and printed after
        // the loop.
        float deducoesTotal = 0.0f;
        float acrescimosTotal = 0.0f;

        for (int i = 0; i < chamado.getTiposPdaFinal().size(); i++) {
            // An item counts only if its description and content are both non-empty and the
            // content fits on one line. Items with a newline in the content are neither listed nor
            // summed.
            if (!chamado.getTiposPdaFinal().get(i).getDsTipoPDAFinal().equals("") &&
                    !chamado.getTiposPdaFinal().get(i).getDsConteudo().equals("") &&
                    chamado.getTiposPdaFinal().get(i).getDsConteudo().indexOf("\n") < 0) {

                // Both code lists are rebuilt for each item, but their contents are the same on
                // every pass.
                List<Integer> deducoes = new ArrayList<>();
                deducoes.add(TipoPDAFinal.HORA_PARADA.getId());
                deducoes.add(TipoPDAFinal.VALOR_TAXA.getId());
                deducoes.add(TipoPDAFinal.TAXA_FIXA.getId());
                deducoes.add(TipoPDAFinal.DEDUCOES_COMPARTILHAMENTO_RS.getId());

                List<Integer> acrescimos = new ArrayList<>();
                acrescimos.add(TipoPDAFinal.PEDAGIO.getId());
                acrescimos.add(TipoPDAFinal.ESTACIONAMENTO.getId());
                acrescimos.add(TipoPDAFinal.VALOR_DESCONTO.getId());
                acrescimos.add(TipoPDAFinal.RODOANEL.getId());

                // The acrescimos list is tested first, so a code found in both lists goes to this
                // branch, and a code in neither list is dropped. Matches here are added to
                // deducoesTotal and listed under deducoesItemsLayout.
                if (acrescimos.contains(chamado.getTiposPdaFinal().get(i).getCdTipoPDAFinal())) {
                    deducoesTotal += XmlUtils.toFloat(chamado.getTiposPdaFinal().get(i).getDsConteudo());

                    TipoPdaFinal tipo = chamado.getTiposPdaFinal().get(i);

                    LinearLayout itemLayout = new LinearLayout(context);
                    // Indents the item rows with 20 dp of start padding and 40 dp of end padding,
                    // converted to pixels. Only the top margin is set, unlike the classificador
                    // rows.
                    itemLayout.setPadding(XmlUtils.dpToPx(context, 20), 0, XmlUtils.dpToPx(context, 40), 0);
                    itemLayout.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    layoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.margin_small), 0, 0);
                    itemLayout.setLayoutParams(layoutParams);

                    TextView title = new TextView(context);
                    title.setText(tipo.getDsTipoPDAFinal());
                    title.setTextSize(18.0f);
                    title.setGravity(Gravity.START);

                    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            1.0f
                    );
                    titleParams.gravity = 8388611;
                    title.setLayoutParams(titleParams);

                    TextView content = new TextView(context);
                    // The minus is only prefixed to the displayed text; the sum above uses the
                    // unsigned content.
                    content.setText("-" + tipo.getDsConteudo());
                    content.setTextSize(18.0f);
                    content.setGravity(Gravity.END);

                    LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            1.0f
                    );
                    contentParams.gravity = 8388613;
                    content.setLayoutParams(contentParams);

                    itemLayout.addView(title);
                    itemLayout.addView(content);

                    deducoesItemsLayout.addView(itemLayout);
                } else if (deducoes.contains(chamado.getTiposPdaFinal().get(i).getCdTipoPDAFinal())) {
                    acrescimosTotal += XmlUtils.toFloat(chamado.getTiposPdaFinal().get(i).getDsConteudo());

                    TipoPdaFinal tipo = chamado.getTiposPdaFinal().get(i);

                    LinearLayout itemLayout = new LinearLayout(context);
                    itemLayout.setPadding(XmlUtils.dpToPx(context, 20), 0, XmlUtils.dpToPx(context, 40), 0);
                    itemLayout.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    layoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.margin_small), 0, 0);
                    itemLayout.setLayoutParams(layoutParams);

                    TextView title = new TextView(context);
                    title.setText(tipo.getDsTipoPDAFinal());
                    title.setTextSize(18.0f);
                    title.setGravity(Gravity.START);

                    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            1.0f
                    );
                    titleParams.gravity = 8388611;
                    title.setLayoutParams(titleParams);

                    TextView content = new TextView(context);
                    content.setText(tipo.getDsConteudo());
                    content.setTextSize(18.0f);
                    content.setGravity(Gravity.END);

                    LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            1.0f
                    );
                    contentParams.gravity = 8388613;
                    content.setLayoutParams(contentParams);

                    itemLayout.addView(title);
                    itemLayout.addView(content);
                    acrescimosItemsLayout.addView(itemLayout);
                }
            }
        }

        // The sum is shown as negative. Zero is left alone because -0.0f would format as -0.00. A
        // sum of 12.5 becomes -12.5 and reads as the symbol followed by -12.50.
        if (deducoesTotal != 0.0f) {
            deducoesTotal *= -1.0f;
        }

        deducoesText.setText(String.format(chamado.getDsSimboloMonetario() + " %,.2f", deducoesTotal));
        acrescimosText.setText(String.format(chamado.getDsSimboloMonetario() + " %,.2f", acrescimosTotal));
    }

    @Override
    public final int getTheme() {
        // DialogFragment applies this style when it builds the dialog.
        return R.style.DialogThemeFullScreen;
    }

    /**
     * Adds one marker at the given coordinates: type 'p' uses the passenger icon, and any other
     * character uses the delivery icon. The floats widen to double for LatLng, so the position
     * keeps only float precision.
     */
    public final void addMarker(char type, float lat, float lng) {
        LatLng position = new LatLng(lat, lng);
        int iconRes = type == 'p' ? R.drawable.ic_marker_passenger : R.drawable.ic_marker_delivery;

        com.google.android.gms.maps.GoogleMap googleMap = this.map;
        com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
        markerOptions.position(position);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(iconRes));
        googleMap.addMarker(markerOptions);
    }
}
