package br.com.midemex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.RemoteException;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import br.com.midemex.R;
import br.com.midemex.service.ConnectionServiceCall;

public class CorridaDetFragment extends Fragment {

    //SQLite
    SQLiteDatabase db;

    public String cdChamado;
    public String cdFilialChamado;
    /**
     * -1 means no location message has been sent yet.
     */
    int nrSeqMsgLocal = -1;
    int nrWidth = 21;

    private Activity context;
    private ConnectionServiceCall service;
    private SharedPreferences prefs;

    //VIEWS
    EditText etValorDesconto; EditText etValorTaxa;   EditText etValorTotal;
    TextView tvValorDesconto; TextView tvValorTaxa;   TextView tvValorTotal;
    TextView tvCartao; TextView tvCPF;
    TableLayout tlCPF; EditText etCPF;
    TableLayout tlCartao; EditText etCartao;
    //SENHA
    Button btnCorridaValida;
    Button btnCorridaComfirma;
    EditText etValorCorrida;   EditText etUtilizador;   EditText etSenha;
    TextView tvSenha;   TextView tvUtilizador;
    //KM E BOLETO
    EditText etKMCorrida; EditText etBoletoCorrida;
    TextView tvValorCorrida; TextView tvKMCorrida; TextView tvBoletoCorrida;
    Button btnLocal;
    //AVALIAÇÃO
    RatingBar rbCorrida; RatingBar rbVeiculo; RatingBar rbMotorista;
    //CODIGO DA CORRIDA AUTORIZADA
    int cdCorridaAutorizacaoSel = 0;
    String dsTPAvaliacao;
    String dsTPAvaliacaoVal = "";

    private Handler mHandler;

    /**
     * Shared by all three check flows. Each flow treats any showing dialog as its own second
     * phase, so only one flow may have a dialog open at a time.
     */
    Dialog dialog;

    private Runnable doValidaEmbarque = new Runnable() {
        public void run() {
            inicioCorrida();
        }
    };

    private Runnable doValidaDesembarqueCompartilhado = new Runnable() {
        public void run() {
            finalCorridaCompartilhada();
        }
    };

    private Runnable doValidaDesembarque = new Runnable() {
        public void run() {
            finalCorrida(false, false);
        }
    };

    /**
     * Sends the status-3 location message for this ride and applies status 3 locally.
     */
    public void localCorrida(){
        String sMensagem = "";
        try{
            // Skips resending while the previous location message is still queued. A
            // RemoteException from this check is ignored and the send goes ahead.
            if(service.mensagemFilaNaFila(nrSeqMsgLocal, Integer.parseInt(cdFilialChamado))){
                //mensagem em fila nao pode reenviar!
                Log.d("localCorrida","não executou");
                return;
            }
        }catch (RemoteException e) {}
        // The @...@ tokens are sent as literal text. This class never fills them.
        sMensagem = "<msg><ref>@ref@</ref><st>3</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>"+cdChamado+"</c><c>"+String.valueOf(cdCorridaAutorizacaoSel)+"</c><c>@lat@</c><c>@lng@</c></msg>";
        try {
            // Disabled while sending. It is re-enabled only if the send throws.
            btnLocal.setClickable(false);
            nrSeqMsgLocal = service.sendMessageServerFilial(cdFilialChamado, sMensagem);
        } catch (RemoteException e) {
            e.printStackTrace();
            btnLocal.setClickable(true);
        }
        // Only a selected authorization gets its local row updated. The stLocal = 0 condition
        // keeps a repeat call from overwriting dtLocal.
        if(cdCorridaAutorizacaoSel != 0){
            try{
                ContentValues valores = new ContentValues();
                valores.put("stLocal", 1);
                valores.put("cdStatus", 3);
                valores.put("dtLocal", service.GetDataHoraStr());
                db.update("TbChamadoAutorizacao", valores, "stLocal = 0 and cdCorridaAutorizacao = '"+cdCorridaAutorizacaoSel+"'", null);
                valores.clear();
            }catch(Exception e){}
            finally {
                loadBTN(cdChamado);
            }
        }
        // Status 3 is applied locally whether or not the send succeeded.
        upStatus("3");
        loadTAB();
        loadButton("3");
        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_SHORT).show();
    }

    /**
     * Two-phase check. The first call opens the password dialog and returns false. The confirm
     * button posts doValidaEmbarque, and the call made while the dialog is showing compares the
     * typed values. Returns true when no password is stored, or when both entries match.
     */
    public boolean embarqueSenha(){

        // A showing dialog means the user pressed confirm, so this call validates input instead of
        // opening a new dialog.
        Boolean btAbreDialogo = false;
        if(dialog != null && dialog.isShowing())
            btAbreDialogo = true;

        String dsSenhaUtilizador = "";
        String dsSenhaPassagem = "";
        String stTipoTeclado = "2";
        String stTipoTecladoOp = "2";

        Cursor cursor = db.query("TbChamado", new String[]{"dsLoginTerminal,dsSenhaTerminal,stGravaValida"} ,"cdChamado=?", new String[]{cdChamado}, null, null, null);
        cursor.moveToFirst();

        if(cursor.getCount()>0){
            dsSenhaUtilizador = cursor.getString(0);
            dsSenhaPassagem = cursor.getString(1);
            // When an authorized ride is selected, its password replaces the terminal password.
            if(cdCorridaAutorizacaoSel != 0){
                Cursor cursorAutorizacao = db.query("TbChamadoAutorizacao", new String[]{"dsSenha"} ,"cdCorridaAutorizacao='"+cdCorridaAutorizacaoSel+"'", null, null, null, null);
                cursorAutorizacao.moveToFirst();
                if(cursorAutorizacao.getCount()>0){
                    dsSenhaPassagem = cursorAutorizacao.getString(0);
                    // Authorization passwords use "/" as the separator. Converting it to "|" lets
                    // the same parse below apply, e.g. "2/1234" becomes "2|1234".
                    dsSenhaPassagem = dsSenhaPassagem.replace("/", "|");
                }
                cursorAutorizacao.close();
            }

            // Stored values may be "keyboardType|secret". For example, "1|abc" gives keyboard type
            // "1" and secret "abc". Without a "|", the whole value is the secret and the type
            // stays "2". Anything after a second "|" is dropped.
            if(dsSenhaUtilizador.split("\\|").length > 1) {
                stTipoTeclado = dsSenhaUtilizador.split("\\|")[0];
                dsSenhaUtilizador = dsSenhaUtilizador.split("\\|")[1];
            }

            if(dsSenhaPassagem.split("\\|").length > 1) {
                stTipoTecladoOp = dsSenhaPassagem.split("\\|")[0];
                dsSenhaPassagem = dsSenhaPassagem.split("\\|")[1];
            }

            cursor.getString(2);

        }

        cursor.close();

        // With neither password configured, no dialog is shown and the step passes immediately.
        if(dsSenhaUtilizador.equals("") && dsSenhaPassagem.equals(""))
            return true;

        if(!btAbreDialogo){
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.taxi_corrida_fim);
            dialog.setTitle(context.getResources().getString(R.string.textValidacaoNoEmbarque));
            dialog.show();

            //DADOS DE PAGAMENTO
            tvValorDesconto = dialog.findViewById(R.id.tvValorDesconto);
            tvValorTaxa = dialog.findViewById(R.id.tvValorTaxa);
            tvValorTotal = dialog.findViewById(R.id.tvValorTotal);

            etValorDesconto = dialog.findViewById(R.id.etValorDesconto);
            etValorTaxa = dialog.findViewById(R.id.etValorTaxa);
            etValorTotal = dialog.findViewById(R.id.etValorTotal);

            tvValorDesconto.setVisibility(View.GONE);
            tvValorTaxa.setVisibility(View.GONE);
            tvValorTotal.setVisibility(View.GONE);

            etValorDesconto.setVisibility(View.GONE);
            etValorTaxa.setVisibility(View.GONE);
            etValorTotal.setVisibility(View.GONE);

            //CPF
            tlCPF = dialog.findViewById(R.id.tlCPF);
            etCPF = dialog.findViewById(R.id.etCPF);
            tvCPF = dialog.findViewById(R.id.tvCPF);

            //CARTAO
            tlCartao = dialog.findViewById(R.id.tlCartao);
            etCartao = dialog.findViewById(R.id.etCartao);
            tvCartao = dialog.findViewById(R.id.tvCartao);

            //SENHA
            etValorCorrida = dialog.findViewById(R.id.etValorCorrida);
            etUtilizador = dialog.findViewById(R.id.etUtilizador);
            etSenha = dialog.findViewById(R.id.etSenha);
            etKMCorrida = dialog.findViewById(R.id.etKMCorrida);
            etBoletoCorrida = dialog.findViewById(R.id.etBoletoCorrida);

            tvSenha = dialog.findViewById(R.id.tvSenha);
            tvUtilizador = dialog.findViewById(R.id.tvUtilizador);
            tvKMCorrida = dialog.findViewById(R.id.tvKMCorrida);
            tvValorCorrida = dialog.findViewById(R.id.tvValorCorrida);
            tvBoletoCorrida = dialog.findViewById(R.id.tvBoletoCorrida);

            btnCorridaValida = dialog.findViewById(R.id.btnCorridaComfirma);
            // Maps the font size preference to a text size. "0" gives 18, "2" gives 26, "3" gives
            // 29, and any other value gives 21. The button text is 3 larger, e.g. preference "2"
            // gives 29.
            nrWidth = 21;
            String sHeight = prefs.getString("prefFontSizeKey", "");
            if(sHeight.equals("0")){
                nrWidth = 18;
            }
            if(sHeight.equals("2")){
                nrWidth = 26;
            }
            if(sHeight.equals("3")){
                nrWidth = 29;
            }
            btnCorridaValida.setTextSize(nrWidth + 3);

            btnCorridaValida.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.post(doValidaEmbarque);

                }
            });

            etValorCorrida.setVisibility(View.GONE);
            etUtilizador.setVisibility(View.GONE);
            etSenha.setVisibility(View.GONE);
            etKMCorrida.setVisibility(View.GONE);
            etBoletoCorrida.setVisibility(View.GONE);

            tvSenha.setVisibility(View.GONE);
            tvUtilizador.setVisibility(View.GONE);
            tvKMCorrida.setVisibility(View.GONE);
            tvValorCorrida.setVisibility(View.GONE);
            tvBoletoCorrida.setVisibility(View.GONE);


            tvCPF.setVisibility(View.GONE);
            tlCPF.setVisibility(View.GONE);
            etCPF.setVisibility(View.GONE);

            tvCartao.setVisibility(View.GONE);
            tlCartao.setVisibility(View.GONE);
            etCartao.setVisibility(View.GONE);

            // A type of "1" gives a text keyboard and "2" a numeric one. The password field is
            // numeric and masked only for type "2". Any other value keeps the layout's input type.
            if(stTipoTeclado.equals("1")){
                etUtilizador.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            if(stTipoTecladoOp.equals("2")) {
                etSenha.setInputType(InputType.TYPE_CLASS_NUMBER);
                etSenha.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            if(stTipoTeclado.equals("2")){
                etUtilizador.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            if(!dsSenhaUtilizador.equals("")){
                etUtilizador.setVisibility(View.VISIBLE);
                tvUtilizador.setVisibility(View.VISIBLE);
            }
            if(!dsSenhaPassagem.equals("")){
                etSenha.setVisibility(View.VISIBLE);
                tvSenha.setVisibility(View.VISIBLE);
            }

            return false;
        }else{
            String dsSenhaUX = etUtilizador.getText().toString();
            String dsSenhaEX = etSenha.getText().toString();
            // Both entries must match exactly. A field whose stored value is empty is hidden, and
            // it passes only while its text equals "".
            boolean isSenhaUtilizador = dsSenhaUtilizador.equals(dsSenhaUX);
            boolean isSenhaExecutor = dsSenhaPassagem.equals(dsSenhaEX);
            // On a mismatch the dialog stays open and false is returned, so the caller does not
            // advance the ride.
            if(!isSenhaExecutor || !isSenhaUtilizador){
                AlertaSenhaReprovada();
                // The attempt is reported on failure and on success, with the typed password and
                // the phase code "E".
                notificaSenha("E", dsSenhaEX);
                return false;
            }else{
                // Dismissed before returning true, so isShowing() is false for the next flow that
                // checks it.
                dialog.dismiss();
                InfoSenhaPassou();
                notificaSenha("E", dsSenhaEX);
            }
        }
        return true;
    }

    /**
     * Same two-phase protocol as embarqueSenha, for drop-off on a shared ride, with phase code
     * "DC". It also records a successful check on the authorization.
     */
    public boolean desembarqueSenhaCompartilhado(){

        Boolean btAbreDialogo = false;
        if(dialog != null && dialog.isShowing())
            btAbreDialogo = true;

        String dsSenhaUtilizador = "";
        String dsSenhaPassagem = "";
        String stTipoTeclado = "2";
        String stTipoTecladoOp = "2";

        Cursor cursor = db.query("TbChamado", new String[]{"dsLoginTerminal,dsSenhaTerminal,stGravaValida"} ,"cdChamado=?", new String[]{cdChamado}, null, null, null);
        cursor.moveToFirst();

        if(cursor.getCount()>0){
            dsSenhaUtilizador = cursor.getString(0);
            dsSenhaPassagem = cursor.getString(1);
            if(cdCorridaAutorizacaoSel != 0){
                // A single query carries both columns, so index 1 is stSenhaFinalValidada.
                Cursor cursorAutorizacao = db.query("TbChamadoAutorizacao", new String[]{"dsSenha,stSenhaFinalValidada"} ,"cdCorridaAutorizacao='"+cdCorridaAutorizacaoSel+"'", null, null, null, null);
                cursorAutorizacao.moveToFirst();
                if(cursorAutorizacao.getCount()>0){
                    dsSenhaPassagem = cursorAutorizacao.getString(0);
                    dsSenhaPassagem = dsSenhaPassagem.replace("/","|");
                    // Once an authorization is flagged as validated, the drop-off password step is
                    // skipped entirely and reported as passed.
                    if(cursorAutorizacao.getInt(1)==1){
                        return true;
                    }
                }
                cursorAutorizacao.close();
            }

            if(dsSenhaUtilizador.split("\\|").length > 1) {
                stTipoTeclado = dsSenhaUtilizador.split("\\|")[0];
                dsSenhaUtilizador = dsSenhaUtilizador.split("\\|")[1];
            }

            if(dsSenhaPassagem.split("\\|").length > 1) {
                stTipoTecladoOp = dsSenhaPassagem.split("\\|")[0];
                dsSenhaPassagem = dsSenhaPassagem.split("\\|")[1];
            }

            cursor.getString(2);

        }

        cursor.close();

        if(dsSenhaUtilizador.equals("") && dsSenhaPassagem.equals(""))
            return true;

        if(!btAbreDialogo){
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.taxi_corrida_fim);
            dialog.setTitle(context.getResources().getString(R.string.textValidacaoNoDesembarque));
            dialog.show();

            //DADOS DE PAGAMENTO
            tvValorDesconto = dialog.findViewById(R.id.tvValorDesconto);
            tvValorTaxa = dialog.findViewById(R.id.tvValorTaxa);
            tvValorTotal = dialog.findViewById(R.id.tvValorTotal);

            etValorDesconto = dialog.findViewById(R.id.etValorDesconto);
            etValorTaxa = dialog.findViewById(R.id.etValorTaxa);
            etValorTotal = dialog.findViewById(R.id.etValorTotal);

            tvValorDesconto.setVisibility(View.GONE);
            tvValorTaxa.setVisibility(View.GONE);
            tvValorTotal.setVisibility(View.GONE);

            etValorDesconto.setVisibility(View.GONE);
            etValorTaxa.setVisibility(View.GONE);
            etValorTotal.setVisibility(View.GONE);

            //CPF
            tlCPF = dialog.findViewById(R.id.tlCPF);
            etCPF = dialog.findViewById(R.id.etCPF);
            tvCPF = dialog.findViewById(R.id.tvCPF);

            //CARTAO
            tlCartao = dialog.findViewById(R.id.tlCartao);
            etCartao = dialog.findViewById(R.id.etCartao);
            tvCartao = dialog.findViewById(R.id.tvCartao);

            //SENHA
            etValorCorrida = dialog.findViewById(R.id.etValorCorrida);
            etUtilizador = dialog.findViewById(R.id.etUtilizador);
            etSenha = dialog.findViewById(R.id.etSenha);
            etKMCorrida = dialog.findViewById(R.id.etKMCorrida);
            etBoletoCorrida = dialog.findViewById(R.id.etBoletoCorrida);

            tvSenha = dialog.findViewById(R.id.tvSenha);
            tvUtilizador = dialog.findViewById(R.id.tvUtilizador);
            tvKMCorrida = dialog.findViewById(R.id.tvKMCorrida);
            tvValorCorrida = dialog.findViewById(R.id.tvValorCorrida);
            tvBoletoCorrida = dialog.findViewById(R.id.tvBoletoCorrida);

            btnCorridaValida = dialog.findViewById(R.id.btnCorridaComfirma);
            nrWidth = 21;
            String sHeight = prefs.getString("prefFontSizeKey", "");
            if(sHeight.equals("0")){
                nrWidth = 18;
            }
            if(sHeight.equals("2")){
                nrWidth = 26;
            }
            if(sHeight.equals("3")){
                nrWidth = 29;
            }
            btnCorridaValida.setTextSize(nrWidth + 3);

            btnCorridaValida.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.post(doValidaDesembarqueCompartilhado);

                }
            });

            etValorCorrida.setVisibility(View.GONE);
            etUtilizador.setVisibility(View.GONE);
            etSenha.setVisibility(View.GONE);
            etKMCorrida.setVisibility(View.GONE);
            etBoletoCorrida.setVisibility(View.GONE);

            tvSenha.setVisibility(View.GONE);
            tvUtilizador.setVisibility(View.GONE);
            tvKMCorrida.setVisibility(View.GONE);
            tvValorCorrida.setVisibility(View.GONE);
            tvBoletoCorrida.setVisibility(View.GONE);


            tvCPF.setVisibility(View.GONE);
            tlCPF.setVisibility(View.GONE);
            etCPF.setVisibility(View.GONE);

            tvCartao.setVisibility(View.GONE);
            tlCartao.setVisibility(View.GONE);
            etCartao.setVisibility(View.GONE);

            if(stTipoTeclado.equals("1")){
                etUtilizador.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            if(stTipoTecladoOp.equals("2")) {
                etSenha.setInputType(InputType.TYPE_CLASS_NUMBER);
                etSenha.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            if(stTipoTeclado.equals("2")){
                etUtilizador.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            if(!dsSenhaUtilizador.equals("")){
                etUtilizador.setVisibility(View.VISIBLE);
                tvUtilizador.setVisibility(View.VISIBLE);
            }
            if(!dsSenhaPassagem.equals("")){
                etSenha.setVisibility(View.VISIBLE);
                tvSenha.setVisibility(View.VISIBLE);
            }

            return false;
        }else{
            String dsSenhaUX = etUtilizador.getText().toString();
            String dsSenhaEX = etSenha.getText().toString();
            boolean isSenhaUtilizador = dsSenhaUtilizador.equals(dsSenhaUX);
            boolean isSenhaExecutor = dsSenhaPassagem.equals(dsSenhaEX);
            if(!isSenhaExecutor || !isSenhaUtilizador){
                AlertaSenhaReprovada();
                notificaSenha("DC", dsSenhaEX);
                return false;
            }else{
                dialog.dismiss();
                InfoSenhaPassou();
                notificaSenha("DC", dsSenhaEX);
                if(isSenhaExecutor && isSenhaUtilizador){
                    ContentValues valores = new ContentValues();
                    valores.put("stSenhaFinalValidada", 1);
                    // Marks this ride's authorization as validated when its stored dsSenha ends in
                    // "/" plus the typed password. For example, typed "1234" matches stored
                    // "2/1234". The next call then returns early at the stGravaValida-free check
                    // above. Only stored values written with "/" can match, so a password taken
                    // from TbChamado marks nothing.
                    db.update("TbChamadoAutorizacao", valores, "cdChamado = ? and dsSenha like ?", new String[]{cdChamado, "%/"+dsSenhaEX});
                    valores.clear();
                }
            }
        }
        return true;
    }

    /**
     * The first call opens the rating dialog and returns false. A call while any dialog is showing
     * returns true. Confirming builds dsTPAvaliacaoVal and posts doValidaDesembarque.
     */
    public boolean desembarqueAvaliacao(){

        Boolean btAbreDialogo = false;
        if(dialog != null && dialog.isShowing())
            btAbreDialogo = true;

        if(!btAbreDialogo){
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.taxi_corrida_avaliacao);
            dialog.setTitle(context.getResources().getString(R.string.textAvaliacao));
            dialog.show();

            //AVALIAÇÃO
            rbCorrida = dialog.findViewById(R.id.rbCorrida);
            rbVeiculo = dialog.findViewById(R.id.rbVeiculo);
            rbMotorista = dialog.findViewById(R.id.rbMotorista);

            TextView tvCorrida = dialog.findViewById(R.id.tvCorrida);
            TextView tvVeiculo = dialog.findViewById(R.id.tvVeiculo);
            TextView tvMotorista = dialog.findViewById(R.id.tvMotorista);

            rbCorrida.setVisibility(View.GONE);
            rbVeiculo.setVisibility(View.GONE);
            rbMotorista.setVisibility(View.GONE);

            tvCorrida.setVisibility(View.GONE);
            tvVeiculo.setVisibility(View.GONE);
            tvMotorista.setVisibility(View.GONE);

            // dsTPAvaliacao must be set, as a comma list of "C", "V" and "M", before this runs.
            // Only the listed rating bars are shown, and unknown codes are ignored.
            String[] dsAvaliacao = dsTPAvaliacao.split(",");
            for(int m = 0; m<dsAvaliacao.length; m++){
                String dsAtual = dsAvaliacao[m];
                if (dsAtual.equals("C")) {
                    rbCorrida.setVisibility(View.VISIBLE);
                    tvCorrida.setVisibility(View.VISIBLE);
                }
                if (dsAtual.equals("V")) {
                    rbVeiculo.setVisibility(View.VISIBLE);
                    tvVeiculo.setVisibility(View.VISIBLE);
                }
                if (dsAtual.equals("M")) {
                    rbMotorista.setVisibility(View.VISIBLE);
                    tvMotorista.setVisibility(View.VISIBLE);
                }
            }

            btnCorridaValida = dialog.findViewById(R.id.btnCorridaComfirma);
            nrWidth = 21;
            String sHeight = prefs.getString("prefFontSizeKey", "");
            if(sHeight.equals("0")){
                nrWidth = 18;
            }
            if(sHeight.equals("2")){
                nrWidth = 26;
            }
            if(sHeight.equals("3")){
                nrWidth = 29;
            }
            btnCorridaValida.setTextSize(nrWidth + 3);

            btnCorridaValida.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilt on every press, in dsTPAvaliacao order. For example, "C,M" with
                    // ratings 4 and 5 gives "C;4.0|M;5.0". A code listed twice is written twice.
                    dsTPAvaliacaoVal = "";
                    String[] dsAvaliacao = dsTPAvaliacao.split(",");
                    for(int m = 0; m<dsAvaliacao.length; m++) {
                        String dsAtual = dsAvaliacao[m];
                        if (dsAtual.equals("C")) {
                            dsTPAvaliacaoVal += dsTPAvaliacaoVal.equals("")?"":"|";
                            dsTPAvaliacaoVal += "C;"+String.valueOf(rbCorrida.getRating());
                        }
                        if (dsAtual.equals("V")) {
                            dsTPAvaliacaoVal += dsTPAvaliacaoVal.equals("")?"":"|";
                            dsTPAvaliacaoVal += "V;"+String.valueOf(rbVeiculo.getRating());
                        }
                        if (dsAtual.equals("M")) {
                            dsTPAvaliacaoVal += dsTPAvaliacaoVal.equals("")?"":"|";
                            dsTPAvaliacaoVal += "M;"+String.valueOf(rbMotorista.getRating());
                        }
                    }
                    // Dismissed before posting, so isShowing() is false by the time the posted
                    // runnable runs.
                    dialog.dismiss();
                    mHandler.post(doValidaDesembarque);
                }
            });
        }else{
            return true;
        }
        return false;
    }
}
