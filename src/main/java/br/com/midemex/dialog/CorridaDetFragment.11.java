package br.com.midemex.dialog;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import br.com.midemex.AcharPassageiroActivity;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ChamadoEndereco;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CorridaDetFragment extends Fragment
{
    public String cdChamado;
    public String cdFilialChamado;
    private Handler mHandler;
    String cdTipoCalculoDistanciaPrecoFechado;
    SQLiteDatabase db;
    private ConnectionServiceCall service;
    private Activity context;
    private SharedPreferences prefs;
    private SharedPreferencesHelper prefsHelperDB;
    /**
     * End time sent to getTempoParado when computing stopped time.
     */
    String dtFinalTxVirtual = "";
    public interface OnThemeChangeRequestListener {
        void onThemeChangeRequested(String theme);
    }
    int nrWidth = 21;
    LinearLayout ltAutorizado;
    LinearLayout ltBtnAut;
    TableLayout tbEnderecosDestino;
    /**
     * Number of authorization buttons, whose view ids run from 1 to this value.
     */
    int nrQtdAuts = 0;
    int cdCorridaAutorizacaoSel = 0;
    int cdCorrida = 0;
    private String aux = "";

    int cdTipoNavegacaoAuto = 0;

    int cdTipoChamadoOrigem = 0;

    String cdStatus;
    String dsTema = "N";

    public void onBorEvent(int borId, String borType) {

    }
    class OnAutClick implements View.OnClickListener {
        private int cdCorridaAutorizacao;
        private String dsAutorizacao;

        public OnAutClick(int CdCorridaAutorizacao, String DsAutorizacao){
            this.cdCorridaAutorizacao = CdCorridaAutorizacao;
            this.dsAutorizacao = DsAutorizacao;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(Utils.fromHTML(String.format(getContext().getResources().getString(R.string.textDesejaIndLocalDestAut), dsAutorizacao)));
            builder.setPositiveButton(Utils.fromHTML("<font color=blue>"+ context.getResources().getString(R.string.btnSim) +"</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The @ref@, @cp@, @dt@, @lat@ and @lng@ tokens are not filled in here. Only
                    // the call code and the authorization code are put into the message.
                    String cMensagem = "<msg>" +
                            "<ref>@ref@</ref><st>198</st><cp>@cp@</cp>" +
                            "<dt>@dt@</dt><ce>1</ce>" +
                            "<c>"+ cdChamado +"</c>" +
                            "<c>"+ cdCorridaAutorizacao +"</c>" +
                            "<c>@lat@</c>" +
                            "<c>@lng@</c>" +
                            "</msg>";
                    try {
                        // The local row is marked final only when this send returns without a
                        // RemoteException. If it throws, the database and the buttons stay as they
                        // were.
                        service.sendMessageServerFilial(cdFilialChamado,cMensagem);
                        try {
                            ContentValues c = new ContentValues();
                            c.put("stFinal",1);
                            db.update("TbChamadoAutorizacao",c, "cdCorridaAutorizacao = '" + cdCorridaAutorizacao+"'", null);
                            loadBTN(cdChamado);
                        }catch(Exception ex){}
                        loadBTN(cdChamado);
                        Toast.makeText(context, context.getResources().getString(R.string.textDestinoMarcado), Toast.LENGTH_LONG).show();
                    }catch(RemoteException ex){}
                }
            });
            builder.setNegativeButton(Utils.fromHTML("<font color=red>"+ context.getResources().getString(R.string.btnNao) +"</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setTitle(context.getResources().getString(R.string.textAtencao));
            builder.show();
        }
    }
    class OnAutBtnClick implements View.OnClickListener {
        private int cdCorridaAutorizacao;

        public OnAutBtnClick(int CdCorridaAutorizacao){
            this.cdCorridaAutorizacao = CdCorridaAutorizacao;
        }

        @Override
        public void onClick(View view) {
            cdCorridaAutorizacaoSel = cdCorridaAutorizacao;
            // Assumes the buttons in ltBtnAut have ids 1 through nrQtdAuts. All are reset to the
            // default look before the selected one is highlighted.
            for(int i=1;i<=nrQtdAuts;i++) {
                Button btnAutView = ltBtnAut.findViewById(i);
                btnAutView.setBackgroundResource(android.R.drawable.btn_default);
            }

            // All column names are passed as one comma-separated string. The getInt/getString
            // indexes below follow this exact order, so a reorder here must be matched there.
            Cursor cursor = db.query("TbChamadoAutorizacao", new String[]{"cdCorridaAutorizacao,dsSenha,dsAutorizacao,stInicio,stFinal,nrCelular,dsLogradouroOrigem,dsComplementoOrigem,nrLatLngOrigem,dsLogradouroDestino,nrLatLngDestino,nrAutorizado,cdStatus,stPreencherPDA,cdPessoaClientePortal,stPreencheuPDA"}, "cdCorridaAutorizacao=" + cdCorridaAutorizacao, null, null, null, null);
            cursor.moveToFirst();
            // An unknown id leaves the current panel and buttons untouched, apart from the reset
            // done above.
            if (!cursor.isAfterLast()) {

                int cdCorridaAut = cursor.getInt(0);
                String dsAutorizacao = cursor.getString(2);
                int stFinal = cursor.getInt(4);
                int nrAutorizado = cursor.getInt(11);
                int cdStatus = cursor.getInt(12);
                int stPreencherPDA = cursor.getInt(13);
                int cdPessoaClientePortal = cursor.getInt(14);
                int stPreencheuPDA = cursor.getInt(15);
                CorridaDetFragment.this.loadButton(String.valueOf(cdStatus));

                TableLayout Text = new TableLayout(context);
                Text.setBackgroundColor(Color.WHITE);
                Text.setColumnShrinkable(1,true);
                View.OnClickListener onClick = null;
                // An edit action is attached only when the row asks for PDA filling. Otherwise
                // addAut receives a null listener.
                if(stPreencherPDA == 1){
                    // The person code is read now and captured by the lambda. Later preference
                    // changes do not reach this click.
                    String prefCdPessoa = prefsHelperDB.getPreference(cdFilialChamado,"prefCdPessoa", "0");
                    onClick = view12 -> editaAutorizacao(cdCorridaAut,cdPessoaClientePortal,cdFilialChamado, prefCdPessoa);
                }
                Text.addView(addAut(cdCorridaAut,nrAutorizado,dsAutorizacao,stFinal,stPreencherPDA,stPreencheuPDA,onClick));
                cursor.moveToNext();
                ltAutorizado.removeAllViews();
                ltAutorizado.addView(Text);
                // The highlighted button is looked up by nrAutorizado, not by
                // cdCorridaAutorizacao. A missing id just skips the highlight.
                Button btnAutView = ltBtnAut.findViewById(nrAutorizado);
                if(btnAutView != null) {
                    btnAutView.setBackgroundResource(R.drawable.button_yellow);
                }
            }
            cursor.close();

        }
    }


    /**
     * Expects exactly these params: 0 URL, 1 branch, 2 user, 3 ride, 4-5 start lat/lng, 6-7
     * destination lat/lng, 8 version, 9 final date. With fewer, the index error is caught and the
     * result is empty.
     */
    private class GetEstimativaTaximetroVirtual extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... param) {
            StringBuilder resul = new StringBuilder();
            try {
                String url_str = param[0];
                String data = "action=getEstimativaTaximetroVirtual";
                String cdTipoOrigem = "5";
                data += "&cdTipoOrigem=" + cdTipoOrigem;
                String tp = "final";
                data += "&tp=" + tp;
                data += "&cdFilial=" + param[1];
                data += "&dsUsuario=" + param[2];
                data += "&cdChamado=" + cdChamado;
                data += "&cdCorrida=" + param[3];
                data += "&nrLatitudeInicio=" + param[4]; //origem
                data += "&nrLongitudeInicio=" + param[5]; //origem
                data += "&nrLatitudeDestino=" + param[6]; //destino
                data += "&nrLongitudeDestino=" + param[7]; //destino
                data += "&nrVersao=" + param[8];
                data += "&dtFinal=" + param[9];
                data += "&cdTipoCalculoDistanciaPrecoFechado=" + cdTipoCalculoDistanciaPrecoFechado;
                // Only calculation types "6" and "7" send stopped time and distance.
                // getTempoParado must return at least two fields split by "|", e.g. "120|3.5".
                // With one field the index error is caught and the whole result is empty.
                if(cdTipoCalculoDistanciaPrecoFechado.equals("6") || cdTipoCalculoDistanciaPrecoFechado.equals("7")){
                    String[] dadosParada = service.getTempoParado(cdChamado, dtFinalTxVirtual).split("\\|");
                    data += "&nrTempoHoraParada" + "="+dadosParada[0];
                    data += "&vlDistanciaHoraParada" + "="+dadosParada[1];
                }

                // Content-Length must count UTF-8 bytes, not characters. For example, "ç" is one
                // char but two bytes.
                byte[] postDataBytes = data.getBytes(Charset.forName("UTF-8"));
                int postDataLength = postDataBytes.length;

                URL url = new URL(url_str);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                conn.setDoOutput(false);
                // Both limits are 10 seconds. A slow server ends in the catch with whatever text
                // was read so far.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try( DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                    wr.write( postDataBytes );
                }

                conn.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line gets a "\n" appended, so a non-empty result always ends with a
                    // newline.
                    resul.append(line).append("\n");
                }

            } catch (Exception e) {
                // Any failure is only printed. The caller receives an empty or partial string
                // instead of an exception.
                System.out.println(e.getMessage());
            }

            return resul.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // The response goes through the shared field aux. The runnable posted next reads it,
            // so a newer request finishing first would overwrite it.
            CorridaDetFragment.this.aux = result;
            mHandler.post(doReceiverEstimativaTaximetroVirtual);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

    }


    boolean usuarioDigitouNoCampo = true;
    boolean calcularNrDescontoVazio = false;
    /**
     * Recomputes the total on every edit. In min/max mode it first forces the value into
     * [valorMinimo, valorMaximo].
     */
    public static class MyTextWatcherNumber implements TextWatcher {
        private EditText mEditText;
        private String textoAnterior = "";
        private int valorMinimo;
        private int valorMaximo;
        private boolean usaConfigMinMax = false;
        private CorridaDetFragment c;

        /**
         * @param editText Editext number.
         */
        public MyTextWatcherNumber(EditText editText,CorridaDetFragment c) {
            mEditText = editText;
            this.c = c;
        }

        /**
         * @param editText Editext number.
         * @param nrStMin Valor minimo permitido
         * @param nrStMax Valor maximo permitido
         */
        public MyTextWatcherNumber(EditText editText, CorridaDetFragment c, int nrStMin, int nrStMax) {
            mEditText = editText;
            this.valorMinimo = nrStMin;
            this.valorMaximo = nrStMax;
            usaConfigMinMax = true;
            this.c = c;
        }

        // Called by the system before the text is actually changed
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The previous text is kept so that a change from non-empty to empty can be told
            // apart.
            textoAnterior = s.toString();
        }

        // Called by the system to notify you that the text is in the process of being changed
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if(this.usaConfigMinMax) {
                int nrDigitado = 0;
                try {
                    // Empty or non-numeric text stays 0. With valorMinimo 1, clearing the field
                    // therefore writes "1" back.
                    nrDigitado = Integer.parseInt(s.toString());
                }catch(Exception ex) {}

                if(nrDigitado < valorMinimo) {
                    // setText runs this watcher again with the clamped value. The return stops the
                    // out-of-range value from being totalled, and the nested call posts the
                    // calculation instead.
                    mEditText.setText(valorMinimo+"");
                    return;
                }

                if(nrDigitado > valorMaximo) {
                    mEditText.setText(valorMaximo+"");
                    return;
                }
            }
            // While the fragment clears this flag, text changes do not trigger a recalculation.
            if(c.usuarioDigitouNoCampo){
                if(!textoAnterior.isEmpty() && s.toString().isEmpty()){
                    // Only set here, never cleared in this class. It is raised just on the
                    // transition to empty.
                    c.calcularNrDescontoVazio = true;
                }
                c.mHandler.post(c.doCalculaTotal);
            }
        }

        // Called by the system to notify you that the text has been changed
        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    List<ChamadoEndereco>  chamadoEnderecos = new ArrayList<ChamadoEndereco>();

    /**
     * Dispatches on dsTipoNavegador. Every branch is an independent if, so a mode may recurse into
     * another mode before the later checks run, and they simply do not match.
     */
    public void navegarGPS(final ChamadoEndereco chamadoEnderecos, final String dsTipoNavegador){


        if (dsTipoNavegador.equals("escolher")){
            // The chooser only makes sense with Waze installed. Without it, Google is used
            // directly.
            if(Utils.isAppInstalled("com.waze",this.context)){

                String prefNavegadorGPSKey = prefs.getString("prefNavegadorGPSKey", "");

                // A saved preference of "1" (Google) or "2" (Waze) skips the dialog. Any other
                // value shows it.
                if(prefNavegadorGPSKey.equals("1")){
                    navegarGPS(chamadoEnderecos, "google");
                    return;
                }else if (prefNavegadorGPSKey.equals("2")){
                    navegarGPS(chamadoEnderecos, "waze");
                    return;
                }


                ArrayList items = new ArrayList<String>();
                items.add(this.context.getResources().getString(R.string.textGPSGoogleMaps));
                items.add(this.context.getResources().getString(R.string.textGPSWazeMaps));
                // The third option appears only for status "22" or "3" with origin type 13. Index
                // 2 in the click handler relies on it being the third item.
                if ((cdStatus.equals("22") || cdStatus.equals("3"))
                    && cdTipoChamadoOrigem == 13)
                {
                    items.add(this.context.getResources().getString(R.string.encontrar_passageiro));
                }
                // Array of choices
                String[] itemsArray = (String[]) items.toArray(new String[] {});

                // the context is an Activity
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle(this.context.getResources().getString(R.string.textGPSPorQualNavegar));
                builder.setItems(itemsArray, (dialog, which) -> {
                    if (which == 0) {
                        navegarGPS(chamadoEnderecos, "google");
                    } else if (which==1) {
                        navegarGPS(chamadoEnderecos, "waze");
                    } else if (which==2) {
                        navegarGPS(chamadoEnderecos, "midemex");
                    }
                });

                builder.create().show();

            }else{
                navegarGPS(chamadoEnderecos, "google");
            }
        }

        if (dsTipoNavegador.equals("midemex")){
            Intent intent = new Intent(this.context, AcharPassageiroActivity.class);
            intent.putExtra("cdCorrida",Integer.toString(this.cdCorrida));
            intent.putExtra("nrLatitudeDestino",chamadoEnderecos.getLat());
            intent.putExtra("nrLongitudeDestino",chamadoEnderecos.getLng());
            startActivity(intent);
                return;

        }

        if (dsTipoNavegador.equals("google")){
            // Google goes by coordinates for both auto modes 1 and 2. Waze, below, switches to
            // address for mode 2.
            if (cdTipoNavegacaoAuto == 1){
                navegarGPS(chamadoEnderecos, "googlePorCoordenada");
            } else if (cdTipoNavegacaoAuto == 2){
                navegarGPS(chamadoEnderecos, "googlePorCoordenada");
            } else {
                ArrayList items = new ArrayList<String>();
                items.add(this.context.getResources().getString(R.string.textGPSBuscaPorCoordenada));
                items.add(this.context.getResources().getString(R.string.textGPSBuscaPorEndereco));
                if ((cdStatus.equals("22") || cdStatus.equals("3"))
                    && cdTipoChamadoOrigem == 13)
                {
                    items.add(this.context.getResources().getString(R.string.encontrar_passageiro));
                }
                // Array of choices
                String[] itemsArray = (String[]) items.toArray(new String[] {});

                // the context is an Activity
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle(this.context.getResources().getString(R.string.textGPSTipoBuscaMap));
                builder.setItems(itemsArray, (dialog, which) -> {
                    if (which == 0) {
                        navegarGPS(chamadoEnderecos, "googlePorCoordenada");
                    } else if (which==1) {
                        navegarGPS(chamadoEnderecos, "googlePorEndereco");
                    } else if (which==2) {
                        navegarGPS(chamadoEnderecos, "midemex");
                    }
                });

                builder.create().show();
            }

        }

        if (dsTipoNavegador.equals("waze")){

            if (cdTipoNavegacaoAuto == 1){
                navegarGPS(chamadoEnderecos, "wazePorCoordenada");
            } else if (cdTipoNavegacaoAuto == 2){
                try
                {
                    navegarGPS(chamadoEnderecos, "wazePorEndereco");
                }
                catch (final Throwable t)
                {
                    throw t;
                }
            } else {
                ArrayList items = new ArrayList<String>();
                items.add(this.context.getResources().getString(R.string.textGPSBuscaPorCoordenada));
                items.add(this.context.getResources().getString(R.string.textGPSBuscaPorEndereco));
                if ((cdStatus.equals("22") || cdStatus.equals("3"))
                    && cdTipoChamadoOrigem == 13)
                {
                    items.add(this.context.getResources().getString(R.string.encontrar_passageiro));
                }
                // Array of choices
                String[] itemsArray = (String[]) items.toArray(new String[] {});

                // the context is an Activity
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle(this.context.getResources().getString(R.string.textGPSTipoBuscaWaze));
                builder.setItems(itemsArray, (dialog, which) -> {
                    if (which == 0) {
                        navegarGPS(chamadoEnderecos, "wazePorCoordenada");
                    } else if (which==1) {
                        navegarGPS(chamadoEnderecos, "wazePorEndereco");
                    } else if (which==2) {
                        navegarGPS(chamadoEnderecos, "midemex");
                    }
                });

                builder.create().show();
            }

        }

        if (dsTipoNavegador.equals("wazePorCoordenada")){
            // Without usable coordinates, Waze opens with an empty ll and navigate=no. A latitude
            // or longitude of exactly 0.0 counts as missing, e.g. (-23.5, 0.0).
            String url = "waze://?ll=&navigate=no";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if(chamadoEnderecos != null){
                if(chamadoEnderecos.getLat() !=0.0f && chamadoEnderecos.getLng() != 0.0f) {
                    url = "waze://?ll=" + chamadoEnderecos.getLat() + "," + chamadoEnderecos.getLng()+"&navigate=yes";
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));}

            }

            this.context.startActivity(intent);
        }

        if (dsTipoNavegador.equals("wazePorEndereco")){
            // An address needs more than 3 characters. Mode 2 selects Waze in navegarInformaNumero
            // and navegarByEndereco, and mode 1 selects Google.
            if(chamadoEnderecos != null && chamadoEnderecos.getEndereco().length() > 3){
                // A "{0}" placeholder means the street number still has to be supplied, so it goes
                // through navegarInformaNumero.
                if(chamadoEnderecos.getEndereco().contains("{0}")) {
                    navegarInformaNumero(2, chamadoEnderecos.getEndereco());
                } else {
                    navegarByEndereco(2, chamadoEnderecos.getEndereco());
                }
            } else {
                Toast.makeText(this.context,this.context.getResources().getString(R.string.textGPSCoordenadaNaoDisponivel),Toast.LENGTH_LONG).show();
            }
        }

        if (dsTipoNavegador.equals("googlePorCoordenada")){
            // Without coordinates, Google Navigation is opened with an empty query.
            String url = "google.navigation:q=";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if(chamadoEnderecos != null){
                if(chamadoEnderecos.getLat() !=0.0f && chamadoEnderecos.getLng() != 0.0f) {
                    url = "google.navigation:q="+chamadoEnderecos.getLat()+","+chamadoEnderecos.getLng();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
            }
            this.context.startActivity(intent);
        }

        if (dsTipoNavegador.equals("googlePorEndereco")){
            if(chamadoEnderecos != null  && chamadoEnderecos.getEndereco().length() > 3)
            {
                if(chamadoEnderecos.getEndereco().contains("{0}")) {
                    navegarInformaNumero(1, chamadoEnderecos.getEndereco());
                }
                else {
                    navegarByEndereco(1, chamadoEnderecos.getEndereco());
                }
            }
            else
            {
                Toast.makeText(this.context,this.context.getResources().getString(R.string.textGPSEndNomeNaoDisponivel),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rebuilds the destination table from chamadoEnderecos. It is cleared first, so calling it
     * again does not duplicate rows.
     */
    private void montarTabelaEnderecoDestino() {

        tbEnderecosDestino.setVisibility(View.VISIBLE);
        tbEnderecosDestino.removeAllViews();
        for (int count = 0; count < chamadoEnderecos.size(); count++) {

            ChamadoEndereco chamadoEndereco = chamadoEnderecos.get(count);

            TableRow trA = new TableRow(context);
            // 80dp is converted to pixels for the current screen density.
            trA.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    80, context.getResources().getDisplayMetrics()));

            String enderecoTemp = "";

            // Numbers appear only with more than one destination, e.g. "1) ..." and "2) ...". A
            // single destination shows ") ..." with no number.
            if (chamadoEnderecos.size()>1){
               enderecoTemp =  (count + 1) + "";
            }

            final TextView txtDestino = new TextView(context);
            // Theme "D" uses black text. Every other value uses white.
            txtDestino.setTextColor(dsTema.equals("D") ? Color.BLACK : Color.WHITE );
            txtDestino.setText(enderecoTemp + ") " + chamadoEndereco.getEndereco());
            txtDestino.setTextSize(nrWidth);
            txtDestino.setBackgroundResource(R.drawable.border);
            txtDestino.setMaxLines(2);
            txtDestino.setEllipsize(TextUtils.TruncateAt.END);
            txtDestino.setGravity(Gravity.CENTER_VERTICAL);

            // 40dp wide, and -1 (MATCH_PARENT) tall.
            txtDestino.setLayoutParams(new TableRow.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    40, context.getResources().getDisplayMetrics()),-1));

            ImageButton ivToMap = new ImageButton(context);
            ivToMap.setImageResource(R.drawable.round_map_24);
            ivToMap.setBackgroundResource(R.drawable.border);
            ivToMap.setColorFilter(getResources().getColor(R.color.colorWhite));

            ColorStateList colorStateList = ColorStateList.valueOf(Color.WHITE);
            RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, context.getDrawable(R.drawable.border), null);

            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, 0, 1f);
            params.setMargins(2, 2, 2, 2);

            ivToMap.setBackground(rippleDrawable);
            ivToMap.setLayoutParams(params);

            // This replaces the params set just above, so the margins from 561 no longer apply.
            // The button ends up 120 pixels wide at full row height.
            ivToMap.setLayoutParams(new TableRow.LayoutParams(120,-1));
            // Each row captures its own address and always opens the chooser mode.
            ivToMap.setOnClickListener(v -> {
                navegarGPS(chamadoEndereco,"escolher");
            });

            trA.addView(txtDestino);
            // the map button is shown only for status "4"
            if(cdStatus.equals("4")){
                trA.addView(ivToMap);
            }
            tbEnderecosDestino.addView(trA);

        }
    }

    public void onClick(View v) {

    }

}
