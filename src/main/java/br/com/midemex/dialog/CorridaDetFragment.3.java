package br.com.midemex.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ChamadoEndereco;
import br.com.midemex.model.LatLngText;
import br.com.midemex.util.Utils;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Detail view for one call (cdChamado), reading TbChamado and TbChamadoAutorizacao directly
 * through db.
 */
public class CorridaDetFragment extends Fragment
{
    /**
     * Text size in sp for views built in code; setTextSize with a plain number uses sp.
     */
    int nrWidth = 21;

    /**
     * "D" switches to black text on white cells; any other value keeps the default colors.
     */
    String dsTema = "N";

    public interface OnThemeChangeRequestListener {
        void onThemeChangeRequested(String cdChamado);
    }
    private OnThemeChangeRequestListener themeChangeListener;

    private Activity context;
    SQLiteDatabase db;
    public String cdChamado;
    public String cdFilialChamado;
    String cdStatus;
    String cdTipoCalculoDistanciaPrecoFechado;
    TextView tvdsEnderecoDestino;
    TextView tvdsPassageiros;
    String nrDespachoPrioridade;

    TextView tvdsTelV;

    ImageView ivPrioridade;

    LinearLayout llTelefones;

    ScrollView scrllvwNo1;
    LinearLayout ltBtnAut;
    LinearLayout ltPrioridade;
    Button btnComunicacao;
    Button btnComunicacaoBase;
    LinearLayout ltAutorizado;
    private SharedPreferences prefs;
    private SharedPreferencesHelper prefsHelperDB;
    private SharedPreferencesHelper prefsHelper;
    private Handler mHandler;
    /**
     * Count from the last loadBTN. cdCorridaAutorizacaoSel 0 means no authorization is selected.
     */
    int nrQtdAuts = 0;
    int cdCorridaAutorizacaoSel = 0;
    List<ChamadoEndereco> chamadoEnderecos = new ArrayList();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Carregar e exibir o endereço de destino
        if(chamadoEnderecos.size()>1){
            tvdsEnderecoDestino.setVisibility(View.GONE); // Ocultar a exibição do endereço de destino anterior
            montarTabelaEnderecoDestino(); // Montar o layout de acordo com a lista
        }
    }

    void preencherPrioridadeChamado(){
        if(nrDespachoPrioridade!=null && !nrDespachoPrioridade.isEmpty() && nrDespachoPrioridade.contains("_")){
            ltPrioridade.setVisibility(View.VISIBLE);
            // The value splits at the first "_". The part before must parse as an int, or
            // NumberFormatException is thrown; it becomes the number drawn, and the rest is passed
            // as the color.
            int codigo = Integer.parseInt(nrDespachoPrioridade.substring(0, nrDespachoPrioridade.indexOf("_")));
            String cor = nrDespachoPrioridade.substring(nrDespachoPrioridade.indexOf("_") + 1);
            Bitmap bitmap = Utils.criarCirculoComNumero(requireActivity(),codigo,cor,25);
            ivPrioridade.setImageBitmap(bitmap);
        }else{
            ltPrioridade.setVisibility(View.GONE);
        }
    }

    void configurarListenerTema(View rootView) {
        LinearLayout ltBtnAction = rootView.findViewById(R.id.ltBotoesAcao);

        // Listener de pressão longa que alterna o tema da corrida
        View.OnLongClickListener longClickListener = v -> {
            if(dsTema.equals("D")){
                prefsHelper.setPreference("dsTemaCorrida", "N");
            }else{
                prefsHelper.setPreference("dsTemaCorrida", "D");
            }
            if (themeChangeListener != null) {
                themeChangeListener.onThemeChangeRequested(cdChamado);
            }
            return false;
        };
        // Aplica o listener a todos os botões de ltBtnAction
        for (int i = 0; i < ltBtnAction.getChildCount(); i++) {
            View child = ltBtnAction.getChildAt(i);
            if (child instanceof Button) {
                child.setOnLongClickListener(longClickListener);
            }
        }
    }

    /**
     * Only String and Integer values are written. Any other type is skipped, but the commit still
     * runs. commit() writes synchronously on the calling thread.
     */
    public void setPreference(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();

        if (value instanceof String) {
            editor.putString(key, String.valueOf(value));
        } else if (value instanceof Integer) {
            editor.putInt(key, Integer.parseInt(String.valueOf(value)));
        }

        editor.commit();
    }

    ImageView ivBoletoImagem;
    int stBoletoImagem = 0;


    public void loadBoletoImagem(){
        // Runs only when stBoletoImagem is 1. The image takes the full screen width and half that
        // as height, so 1080 px wide gives 1080 x 540. Any exception while loading is swallowed
        // and leaves the view as it was.
        if(stBoletoImagem==1){
            Cursor cursor = db.query("TbChamado", new String[]{"bbBoleto"}, "cdChamado='" + cdChamado + "'", null, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount()>0) {
                try {
                    byte[] blob = cursor.getBlob(0);
                    if (blob != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                        ivBoletoImagem.setImageBitmap(bitmap);
                        ivBoletoImagem.setVisibility(View.VISIBLE);
                        Display display = context.getWindow().getWindowManager().getDefaultDisplay();
                        @SuppressWarnings("deprecation") int nrWidthp = display.getWidth();
                        int width = nrWidthp/2;
                        ViewGroup.LayoutParams params = ivBoletoImagem.getLayoutParams();
                        params.height = width;
                        params.width = nrWidthp;
                    }
                } catch (Exception e) {
                }
            }
            cursor.close();
        }
    }

    /**
     * Rebuilds the phone list from scratch on each call. The caption is hidden and nothing is
     * added when no number qualifies.
     */
    public void mostraTelefonesLinearLayout(String telefoneChamado, String nrChamado, String telefoneUsuario, String nrUsuario) {
        llTelefones.removeAllViews();

        // A number counts only with at least four digits once non-digits are dropped.
        boolean temTelefoneChamado = telefoneChamado != null && telefoneChamado.replaceAll("\\D", "").length() >= 4;
        boolean temTelefoneUsuario = telefoneUsuario != null && telefoneUsuario.replaceAll("\\D", "").length() >= 4;

        boolean temTelefone = temTelefoneChamado || temTelefoneUsuario;

        // Esconde o TextView se não houver telefone válido
        tvdsTelV.setVisibility(temTelefone ? View.VISIBLE : View.GONE);
        if (!temTelefone) return;

        boolean exibirNumero = prefsHelperDB.getPreference(cdFilialChamado, "prefDespPDATipoExibicaoTel", "1").equals("1");

        int corTexto = dsTema.equals("D") ? Color.BLACK : Color.WHITE;

        List<String[]> listaTelefones = new ArrayList<>();

        // The list uses a looser test than the visibility check. Once either number qualifies, any
        // non-blank entry is listed, even one with fewer than four digits.
        if (telefoneChamado != null && !telefoneChamado.trim().isEmpty()) {
            listaTelefones.add(new String[]{telefoneChamado.trim(), nrChamado});
        }

        if (telefoneUsuario != null && !telefoneUsuario.trim().isEmpty()) {
            String normalizadoChamado = telefoneChamado != null ? telefoneChamado.replaceAll("\\D", "") : "";
            String[] numeros = telefoneUsuario.split(",");
            for (String num : numeros) {
                String numLimpo = num.trim();
                String numNormalizado = numLimpo.replaceAll("\\D", "");
                // User numbers matching the call's number digit for digit are skipped, so "(11)
                // 9999-0000" matches "1199990000". Repeats within the user list are kept. With no
                // call number, segments without digits equal "" and are dropped.
                if (!numNormalizado.equals(normalizadoChamado)) {
                    listaTelefones.add(new String[]{numLimpo, nrUsuario});
                }
            }
        }

        for (int i = 0; i < listaTelefones.size(); i++) {
            String[] par = listaTelefones.get(i);

            LinearLayout linha = new LinearLayout(context);
            linha.setOrientation(LinearLayout.HORIZONTAL);
            linha.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tvTelefone = new TextView(context);
            // When numbers are hidden, entries read "Contato 1", "Contato 2" in list order across
            // both sources, and no copy icon is added below.
            String numeroOuApelido = exibirNumero ? par[0] : "📱 Contato " + (i + 1);
            String nome = (par[1] != null && !par[1].isEmpty()) ? " " + par[1] : "";
            tvTelefone.setText(numeroOuApelido + nome);
            tvTelefone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            tvTelefone.setTextColor(corTexto);
            tvTelefone.setPaintFlags(tvTelefone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Dials the trimmed text as entered, not the digits-only form.
            tvTelefone.setOnClickListener(v -> ligarTelefone(par[0]));
            tvTelefone.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f));
            linha.addView(tvTelefone);

            if (exibirNumero) {
                ImageView icone = new ImageView(context);
                icone.setImageResource(R.drawable.content_copy);
                icone.setColorFilter(corTexto, PorterDuff.Mode.SRC_IN);
                int tamanho = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 32f, getResources().getDisplayMetrics());
                icone.setLayoutParams(new LinearLayout.LayoutParams(
                        tamanho,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                icone.setOnClickListener(v -> {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("telefone", par[0]);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, R.string.telefone_copiado, Toast.LENGTH_SHORT).show();
                });
                linha.addView(icone);
            }

            llTelefones.addView(linha);
        }
    }

    public void ligarTelefone(String number) {
        String[] simSlotNames = {
                "extra_asus_dial_use_dualsim",
                "com.android.phone.extra.slot",
                "slot",
                "simslot",
                "sim_slot",
                "subscription",
                "Subscription",
                "phone",
                "com.android.phone.DialingMode",
                "simSlot",
                "slot_id",
                "simId",
                "simnum",
                "phone_type",
                "slotId",
                "slotIdx"
        };

        // ACTION_CALL places the call without the dialer confirmation and needs the CALL_PHONE
        // permission, or startActivity throws SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.putExtra("com.android.phone.force.slot", true);

        // Each key asks for SIM slot 0 under a name some dialers read. Receivers ignore keys they
        // do not know.
        for (String simSlotName : simSlotNames)
            intent.putExtra(simSlotName, 0);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public void AcaoBtnFinal(){
        boolean attFinalCorridaComp = false;
        // Missing mandatory authorization fields stop everything here. The scroll brings the
        // authorized section into view so the user sees what to fill.
        if(precisaPreencherCampoAutorizacao(cdChamado)){
            Utils.abrirConfirmDialogSimples(getActivity(), getString(R.string.textAtencao),
                    getString(R.string.antes_prosseguir_preencha_os_campos_obrigatorios_dos_autorizados));
            scrllvwNo1.smoothScrollTo(0, ltAutorizado.getTop());
            return;
        }
        if(cdCorridaAutorizacaoSel!=0){
            // Any other authorization of this call with stFinal=0 sends the action down the
            // shared-ride path instead of the normal finish. With no selected authorization (0)
            // this check is skipped.
            Cursor cursor = db.query("TbChamadoAutorizacao", new String[]{"cdCorridaAutorizacao"}, "stFinal=0 and cdChamado="+cdChamado+" and cdCorridaAutorizacao<>"+cdCorridaAutorizacaoSel, null, null, null, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                attFinalCorridaComp = true;//Identificando que é para atualizar o comp
            }
            cursor.close();
        }
        if(!attFinalCorridaComp){
            // Calculation types "2", "6" and "7" go through ResgataEstimativaTaximetroVirtual
            // first, and every other type posts the finish runnable directly. The field must be
            // non-null here.
            if(cdTipoCalculoDistanciaPrecoFechado.equals("2") || cdTipoCalculoDistanciaPrecoFechado.equals("6") || cdTipoCalculoDistanciaPrecoFechado.equals("7")){
                ResgataEstimativaTaximetroVirtual();
            }else{
                mHandler.post(doDefFinalizacao);
            }
        }else{
            finalCorridaCompartilhada();
        }
    }

    //Montando o adicionar de autorizados
    TableRow addAut(int idp, int idWidget, String dsAutorizacao, int stInicio, int stEditar, int stQRUFluxo, View.OnClickListener clLocal) {
        String dsAutorizacao1 = dsAutorizacao;
        TableRow tablerow = new TableRow(context);
        int cor;
        if(dsTema.equals("D")){
            cor = Color.WHITE;
        }else{
            cor = Color.BLACK;
        }
        tablerow.setBackgroundColor(Color.parseColor("#ffbb6008"));

        //Layout
        TableRow.LayoutParams tp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
        tp.setMargins(2, 2, 2, 2);
        tp.weight = 10;

        TextView tvdsId = new TextView(context);
        tvdsId.setTextSize(nrWidth);
        tvdsId.setGravity(Gravity.CENTER);
        tvdsId.setTextIsSelectable(true);
        TextView tvdsText = new TextView(context);
        tvdsText.setTextSize(nrWidth);
        tvdsText.setGravity(Gravity.START);
        tvdsText.setTextIsSelectable(true);

        if(dsTema.equals("D")){
            tvdsText.setTextColor(Color.BLACK);
            tvdsId.setTextColor(Color.BLACK);
        }

        Button btnEscolha = new Button(new ContextThemeWrapper(context, R.style.btnCorrida));
        if(stInicio==0){
            //Botao de icone navegador
            Drawable d = getContext().getResources().getDrawable(R.drawable.ic_marker);
            d.setBounds(0, 0, 60, 60);
            btnEscolha.setCompoundDrawables(d, null, null, null);
            btnEscolha.setOnClickListener(new OnAutClick(idp, dsAutorizacao));
        }else{
            //Botao de mostrar o icone chekar para mostrar sucesso
            Drawable d = getContext().getResources().getDrawable(R.drawable.ic_marker_ok);
            d.setBounds(0, 0, 60, 60);
            btnEscolha.setCompoundDrawables(d, null, null, null);
        }

        tvdsId.setTypeface(null, Typeface.BOLD);
        tvdsId.setBackgroundColor(cor);
        tvdsText.setBackgroundColor(cor);
        btnEscolha.setBackgroundColor(Color.YELLOW);

        tvdsId.setLayoutParams(tp);
        TableRow.LayoutParams tp1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        tp1.setMargins(2, 2, 2, 2);
        tp1.weight = 80;
        tvdsText.setLayoutParams(tp1);
        btnEscolha.setLayoutParams(tp);

        tvdsId.setText(Utils.fromHTML("<b>"+idWidget+"</b>"));
        int nrPadding = 20;

        boolean comParenteses = false;

        List<ChamadoEndereco> chamadoEnderecoList = new ArrayList<>();

        if(dsAutorizacao.contains("(latlng:") || dsAutorizacao.contains("(tel:")){
            // Markers are searched per "<br>"-separated line. A line yields either a latlng or a
            // tel marker, and latlng wins when both appear.
            String[] linhas = dsAutorizacao.split("<br>");
            for (String linha : linhas) {

                if (linha.contains("(latlng:")) {
                    LatLngText extraido = Utils.extractLatLngWithText(linha);

                    if (extraido != null) {
                        // The marker is rebuilt from the extracted values, so it leaves the
                        // visible text only if they print back exactly as written.
                        // Float.parseFloat throws on a non-numeric coordinate.
                        String parenteseRemovido = "(latlng:" + extraido.getLat() + "," + extraido.getLng() + ")";
                        dsAutorizacao1 = dsAutorizacao1.replace(parenteseRemovido, "");
                        chamadoEnderecoList.add(new ChamadoEndereco(extraido.getTexto(), Float.parseFloat(extraido.getLat()), Float.parseFloat(extraido.getLng())));
                    }
                } else if (linha.contains("(tel:")) {
                    String numero = Utils.extrairFoneDoClassificador(linha);
                    String parenteseRemovido = "(tel:" + numero + ")";
                    // Unlike latlng markers, the tel marker is replaced by the bare number so the
                    // pattern below can turn it into a link.
                    dsAutorizacao1 = dsAutorizacao1.replace(parenteseRemovido, numero); // mantém o número visível
                    comParenteses = true;
                }
            }
        }

        String dsAutorizacaoTema;
        if(dsTema.equals("D")){
            // Under theme "D" every "yellow" in the HTML becomes "red", including any in the plain
            // text.
            dsAutorizacaoTema = dsAutorizacao1.replace("yellow", "red");
        }else{
            dsAutorizacaoTema = dsAutorizacao1;
        }
        SpannableString ss = new SpannableString(Utils.fromHTML(dsAutorizacaoTema));

        if (comParenteses) {
            // Links only numbers written as a plus, digits, a space, an optional second digit
            // group and space, then digits. For example "+55 11 987654321" dials
            // "tel:+5511987654321". The whole text is scanned, not just numbers that came from a
            // (tel:) marker.
            Pattern pattern = Pattern.compile("\\+\\d+\\s(?:\\d+\\s)?\\d+");
            Matcher matcher = pattern.matcher(ss);
            while (matcher.find()) {
                final String phoneNumber = matcher.group();
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Abre o discador com o número de telefone clicado
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        dialIntent.setData(Uri.parse("tel:+" + phoneNumber.replaceAll("[^0-9]", "")));
                        context.startActivity(dialIntent);
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Configuração de cor e sublinhado para o link
                        ds.setColor(Color.WHITE);
                        ds.setUnderlineText(true);
                    }
                }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvdsText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        tvdsText.setText(ss);

        tvdsId.setPadding(nrPadding, nrPadding, nrPadding, nrPadding);
        tvdsText.setPadding(nrPadding, nrPadding, nrPadding, nrPadding);
        btnEscolha.setPadding(nrPadding, nrPadding, nrPadding, nrPadding);

        int buttonSize = 40;
        int tamanho = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonSize, getContext().getResources().getDisplayMetrics());

        tablerow.addView(tvdsId);
        tablerow.addView(tvdsText);

        LinearLayout llLayoutBtns = new LinearLayout(new ContextThemeWrapper(context, R.style.btnCorrida), null, 0);
        llLayoutBtns.setOrientation(LinearLayout.VERTICAL);
        llLayoutBtns.setBackgroundColor(Color.TRANSPARENT);
        llLayoutBtns.setBackground(null);
        llLayoutBtns.setPadding(0,0,0,0);
        // The button column is a fixed 40 dp wide.
        llLayoutBtns.setLayoutParams(new TableRow.LayoutParams(
                tamanho,
                TableRow.LayoutParams.MATCH_PARENT
        ));
        // Both buttons share this weight-1, zero-height layout, so they split the column height
        // equally.
        LinearLayout.LayoutParams tp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        tp3.setMargins(2, 2, 2, 2);
        // The edit button appears only for stEditar 1 while cdStatus is "4", and cdStatus must be
        // non-null. Its tint is pending_action while stQRUFluxo is 0, white otherwise.
        if (stEditar==1 && cdStatus.equals("4")) {
            // Cria o estado de pressão
            ColorStateList rippleColor = ColorStateList.valueOf(Color.WHITE);
            // Cria um ColorDrawable para o fundo
            ColorDrawable backgroundColor = new ColorDrawable(Color.BLACK);
            // Cria um RippleDrawable com a cor de pressão e o fundo
            RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, backgroundColor, null);
            // Cria o ImageButton
            ImageButton imageButtonLocal = new ImageButton(new ContextThemeWrapper(context, R.style.btnCorrida));
            imageButtonLocal.setImageResource(R.drawable.baseline_edit_square_24);
            if(stQRUFluxo==0){
                imageButtonLocal.setColorFilter(getResources().getColor(R.color.pending_action));
            }else{
                imageButtonLocal.setColorFilter(getResources().getColor(R.color.colorWhite));
            }
            imageButtonLocal.setBackground(rippleDrawable);
            imageButtonLocal.setLayoutParams(tp3);
            imageButtonLocal.setOnClickListener(clLocal);
            llLayoutBtns.addView(imageButtonLocal);
        }

        if(!chamadoEnderecoList.isEmpty()) {
            // Cria o estado de pressão
            ColorStateList rippleColor = ColorStateList.valueOf(Color.WHITE);
            // Cria um ColorDrawable para o fundo
            ColorDrawable backgroundColor = new ColorDrawable(Color.BLACK);
            // Cria um RippleDrawable com a cor de pressão e o fundo
            RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, backgroundColor, null);
            ImageButton imageButtonGPS = new ImageButton(new ContextThemeWrapper(context, R.style.btnCorrida));
            imageButtonGPS.setImageResource(R.drawable.round_map_24);
            imageButtonGPS.setColorFilter(getResources().getColor(R.color.colorWhite));
            imageButtonGPS.setBackground(rippleDrawable);
            imageButtonGPS.setLayoutParams(tp3);
            imageButtonGPS.setOnClickListener(v -> {
                // One address navigates straight away. Several open a chooser listing their text
                // in extraction order.
                if(chamadoEnderecoList.size()==1){
                    navegarGPS(chamadoEnderecoList.get(0), "escolher");
                    return;
                }
                String[] nomesEnderecos = new String[chamadoEnderecoList.size()];
                for (int i = 0; i < chamadoEnderecoList.size(); i++) {
                    nomesEnderecos[i] = chamadoEnderecoList.get(i).getEndereco(); // método que retorna o nome/endereço
                }
                // Mostrar as opções de endereço em um diálogo ao clicar no ícone
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.btnEscolher));
                builder.setItems(nomesEnderecos, (dialog, which) -> {
                    ChamadoEndereco enderecoEscolhido = chamadoEnderecoList.get(which);
                    navegarGPS(enderecoEscolhido, "escolher");
                });
                builder.create().show();
            });
            llLayoutBtns.addView(imageButtonGPS);
        }

        // Mirrors the two conditions above so an empty button column is never added.
        if((stEditar==1&&cdStatus.equals("4")) || !chamadoEnderecoList.isEmpty()){
            tablerow.addView(llLayoutBtns);
        }

        return tablerow;
    }

    void loadTAB(){
        // A local broadcast reaches receivers in this app process only.
        Intent intent = new Intent("br.com.midemex.CORRIDADET_TAB_RELOAD");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    void loadBTN(String cdchamado){
        ltBtnAut.removeAllViews();
        TableLayout newRow1 = new TableLayout(context);
        int cor = Color.BLACK;
        newRow1.setBackgroundColor(cor);
        newRow1.setColumnShrinkable(1, true);
        // The columns go in as one comma-joined string that the query places in the select list.
        // The cursor indexes 0 to 4 depend on that order.
        Cursor cursor = db.query("TbChamadoAutorizacao", new String[]{
                "cdCorridaAutorizacao,dsSenha,dsAutorizacao,stInicio,stFinal"}, "cdChamado="+cdchamado, null, null, null, null);
        nrQtdAuts = cursor.getCount();
        if(nrQtdAuts>0){
            ltBtnAut.setVisibility(View.VISIBLE);
            tvdsPassageiros.setVisibility(View.VISIBLE);
            //Layout
            TableRow linha = new TableRow(context);
            linha.setBackgroundColor(cor);
            TableRow.LayoutParams tp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
            tp.setMargins(2, 2, 2, 2);
            tp.weight = 10;
            cursor.moveToFirst();
            int seq=1;
            while (!cursor.isAfterLast()) {
                int cdCorridaAutorizacap=cursor.getInt(0);
                String dsSenhap=cursor.getString(1);
                String dsAutorizacaop=cursor.getString(2);
                int stInicio=cursor.getInt(3);
                int stFinal=cursor.getInt(4);

                // The first non-zero authorization id becomes the selection unless one is already
                // set, so a reload keeps the earlier choice.
                if(cdCorridaAutorizacaoSel==0 && cdCorridaAutorizacap!=0){
                    cdCorridaAutorizacaoSel=cdCorridaAutorizacap;
                }

                Button btnAut = new Button(context);
                btnAut.setId(seq);
                String strQuantidade = String.valueOf(seq);
                // With a single authorization its number button is hidden; the row is still added.
                if(nrQtdAuts==1){
                    btnAut.setVisibility(View.GONE);
                }
                TableRow.LayoutParams tp1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                tp1.setMargins(2, 2, 2, 2);
                tp1.weight = 80;
                btnAut.setLayoutParams(tp1);
                btnAut.setText(Utils.fromHTML("" + strQuantidade));
                btnAut.setTextSize(nrWidth);
                btnAut.setOnClickListener(new OnAutBtnClick(cdCorridaAutorizacap));
                // Finished rows show correto2, started-only rows correto1; stFinal takes
                // precedence.
                if(stInicio==1 || stFinal==1){
                    Drawable mainImage = getContext().getResources().getDrawable(R.drawable.correto1);
                    if(stFinal==1){
                        mainImage = getContext().getResources().getDrawable(R.drawable.correto2);
                    }
                    mainImage.setBounds(0, 0, 80, 80);
                    btnAut.setCompoundDrawables(mainImage, null, null, null);
                }
                linha.addView(btnAut);
                cursor.moveToNext();
                seq=seq + 1;
            }
            cursor.close();
            newRow1.addView(linha);
            ltBtnAut.addView(newRow1);
        } else {
            cursor.close();
        }
        // Always runs, even with no rows, replaying a click for the current selection with a
        // throwaway View; the selection may be 0.
        OnAutBtnClick click = new OnAutBtnClick(cdCorridaAutorizacaoSel);
        click.onClick(new View(context));
    }

    public void mostraComu(){
        // This method only ever makes the buttons visible, so a later call with changed
        // preferences leaves them shown. The base button shows unless the hide preference is "1".
        if(!prefsHelperDB.getPreference(cdFilialChamado,"prefMsgComuChamado", "").equals("")){
            btnComunicacao.setVisibility(View.VISIBLE);
        }
        if(!prefsHelperDB.getPreference(cdFilialChamado,"prefDespPDAQRUComuBaseHide", "").equals("1")){
            btnComunicacaoBase.setVisibility(View.VISIBLE);
        }
    }
}
