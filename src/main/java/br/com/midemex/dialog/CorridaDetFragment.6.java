package br.com.midemex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import br.com.midemex.R;
import br.com.midemex.service.ConnectionServiceCall;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class CorridaDetFragment extends Fragment {

    public String cdChamado;
    public String cdFilialChamado;
    int cdCorridaAutorizacaoSel = 0;
    boolean stPassouComSenha = false;
    private Activity context;
    Button btnCorridaValida, btnInicio, btnLocal, btnCorridaComfirma;
    private Handler mHandler;
    Dialog dialog;
    SQLiteDatabase db;
    int stTerminalEmbarqueSenha = 0, stTerminalDesembarqueSenha = 0;
    String dsTPAvaliacao;
    String dsTPAvaliacaoVal = "";
    int cdTipoOperadoraCreditoPDAValidacao = 0;
    int stTerminalKMObrigatorio = 0;
    int cdTipoCorridaRateioModo = 0;
    /**
     * -1 until a start message has been sent, then holds the sequence number returned for it.
     */
    int nrSeqMsgInicio = -1;
    int nrWidth = 21;
    String cdFormaPagamentoExtra;
    String dsLoginTerminal;
    String dsSenhaTerminal;
    String dsSimboloMonetario;
    EditText etBoletoCorrida;
    EditText etCPF;
    EditText etCartao;
    EditText etKMCorrida;
    EditText etSenha;
    EditText etUtilizador;
    EditText etValorCorrida;
    EditText etValorDesconto;
    EditText etValorTaxa;
    EditText etValorTotal;
    private IntentFilter f;
    String mCurrentPhotoPath;
    String nrLatInicio;
    String nrLngInicio;
    private SharedPreferences prefs;
    private ConnectionServiceCall service;
    TableLayout tlCPF;
    TableLayout tlCartao;
    TextView tvBoletoCorrida;
    TextView tvCPF;
    TextView tvCartao;
    TextView tvKMCorrida;
    TextView tvSenha;
    TextView tvUtilizador;
    TextView tvValorCorrida;
    TextView tvValorDesconto;
    TextView tvValorTaxa;
    TextView tvValorTotal;


    /**
     * Posted through mHandler from the confirmation dialog, so the rejection runs after the dialog
     * callback returns.
     */
    private Runnable doRejeitaProg = new Runnable() {
        @Override
        public void run() {
            enviaRejeitaProg();
        }
    };

    private Runnable doValidaDesembarque = new Runnable() {
        @Override
        public void run() {
            finalCorrida(false, false);
        }
    };

    /**
     * Runs in two phases and returns true only when the ride may be closed. The first call loads
     * the stored credentials, opens the validation dialog and returns false. A later call, made
     * while that dialog is still showing, checks what was typed. If no login or password is
     * stored, it returns true without showing anything.
     */
    public boolean desembarqueSenha() {
        Cursor cursor1, cursor2, cursor3;

        boolean stSenhaValidada = false;
        String vlChamado = "";
        String dsLoginValidacao = "2";
        String dsSenhaValidacao = "2";

        // verifica se o diálogo de validação já está aberto
        boolean dialogAberto = false;
        if ((dialog != null) && dialog.isShowing()) {
            dialogAberto = true;
        }

        // Cleared first so that when no ride row is found, both stay empty and the dialog is
        // skipped.
        dsLoginTerminal = "";
        dsSenhaTerminal = "";

        cursor1 = db.query("TbChamado", new String[]{"dsLoginTerminal,dsSenhaTerminal,stGravaValida,vlChamado"}, "cdChamado=?", new String[]{String.valueOf(cdChamado)}, null, null, null);
        cursor1.moveToFirst();
        if (cursor1.getCount() > 0) {
            dsLoginTerminal = cursor1.getString(0);
            dsSenhaTerminal = cursor1.getString(1);
            if (cdCorridaAutorizacaoSel != 0) {
                cursor2 = db.query("TbChamadoAutorizacao", new String[]{"dsSenha,stSenhaFinalValidada"}, "cdCorridaAutorizacao='" + cdCorridaAutorizacaoSel + "'", null, null, null, null);
                cursor2.moveToFirst();
                if (cursor2.getCount() > 0) {
                    dsSenhaTerminal = cursor2.getString(0);
                    // The authorization password takes the place of the terminal password. Its "/"
                    // separator becomes "|" so the same mode prefix split below applies, for
                    // example "2/1234" gives mode "2" and password "1234".
                    dsSenhaTerminal = dsSenhaTerminal.replace("/", "|");
                    // An authorization already validated at drop-off skips the dialog and counts
                    // as passed.
                    if (cursor2.getInt(1) == 1) {
                        cursor2.close();
                        cursor1.close();
                        return true;
                    }
                }
                cursor2.close();
            }
            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
            // The amount is always formatted as BRL. The symbol the locale produces, "R$" or
            // "BRL", is then swapped for the configured symbol.
            defaultFormat.setCurrency(Currency.getInstance("BRL"));
            vlChamado = defaultFormat.format(cursor1.getFloat(3));
            vlChamado = vlChamado.replace("R$", dsSimboloMonetario);
            vlChamado = vlChamado.replace("BRL", dsSimboloMonetario);
            cursor1.getString(2);

            // Stored values may carry a mode prefix in the form "mode|value", for example "1|abc",
            // which gives mode "1" and login "abc". Mode "1" makes the login field plain text and
            // "2" makes it numeric. A value without "|" is used whole, with mode "2".
            if (dsLoginTerminal.split("\\|").length > 1) {
                dsLoginValidacao = dsLoginTerminal.split("\\|")[0];
                dsLoginTerminal = dsLoginTerminal.split("\\|")[1];
            } else {
                dsLoginValidacao = "2";
            }
            if (dsSenhaTerminal.split("\\|").length > 1) {
                dsSenhaValidacao = dsSenhaTerminal.split("\\|")[0];
                dsSenhaTerminal = dsSenhaTerminal.split("\\|")[1];
            } else {
                dsSenhaValidacao = "2";
            }
        }
        cursor1.close();

        // Collects only the expense types this dialog can display. If a type appears more than
        // once, the last row read wins.
        cursor3 = db.query("TbChamadoDespesa", new String[]{"cdTipoPDAFinal", "dsConteudo"}, "cdChamado=? and cdTipoPDAFinal in (1,3,8,9,15,16)", new String[]{String.valueOf(cdChamado)}, null, null, null);
        cursor3.moveToFirst();
        String kmCorrida = "", vlCorridaDespesa = "", vlDescontoPercentualDespesa = "", vlDescontoDespesa = "", vlTxServicoDespesa = "", vlServicoDespesa = "";

        while (!cursor3.isAfterLast()) {
            int ind = cursor3.getInt(0);
            String dsConteudo = cursor3.getString(1);
            switch (ind) {
                case 1:
                    kmCorrida = dsConteudo;
                    break;
                case 3:
                    vlCorridaDespesa = dsConteudo;
                    break;
                case 8:
                    vlDescontoPercentualDespesa = dsConteudo;
                    break;
                case 9:
                    vlDescontoDespesa = dsConteudo;
                    break;
                case 15:
                    vlTxServicoDespesa = dsConteudo;
                    break;
                case 16:
                    vlServicoDespesa = dsConteudo;
                    break;
            }
            cursor3.moveToNext();
        }
        cursor3.close();

        if (!dsLoginTerminal.equals("") || !dsSenhaTerminal.equals("")) {
            if (!dialogAberto) {
                dialog = new Dialog(context);
                dialog.setContentView(R.layout.taxi_corrida_fim);
                dialog.setTitle(context.getResources().getString(R.string.textValidacaoNoDesembarque));
                dialog.show();
                boolean stCorridaCompartilhada = TemCorridaCompartilhadaEmAberto();
                tlCPF = (TableLayout) dialog.findViewById(R.id.tlCPF);
                etCPF = (EditText) dialog.findViewById(R.id.etCPF);
                tvCPF = (TextView) dialog.findViewById(R.id.tvCPF);
                tlCartao = (TableLayout) dialog.findViewById(R.id.tlCartao);
                etCartao = (EditText) dialog.findViewById(R.id.etCartao);
                tvCartao = (TextView) dialog.findViewById(R.id.tvCartao);
                tvValorDesconto = (TextView) dialog.findViewById(R.id.tvValorDesconto);
                etValorDesconto = (EditText) dialog.findViewById(R.id.etValorDesconto);
                tvValorTaxa = (TextView) dialog.findViewById(R.id.tvValorTaxa);
                tvValorTotal = (TextView) dialog.findViewById(R.id.tvValorTotal);
                etValorTaxa = (EditText) dialog.findViewById(R.id.etValorTaxa);
                etValorTotal = (EditText) dialog.findViewById(R.id.etValorTotal);
                tvValorTaxa.setVisibility(View.GONE);
                tvValorTotal.setVisibility(View.GONE);
                etValorTaxa.setVisibility(View.GONE);
                etValorTotal.setVisibility(View.GONE);
                etValorCorrida = (EditText) dialog.findViewById(R.id.etValorCorrida);
                etUtilizador = (EditText) dialog.findViewById(R.id.etUtilizador);
                etSenha = (EditText) dialog.findViewById(R.id.etSenha);
                etKMCorrida = (EditText) dialog.findViewById(R.id.etKMCorrida);
                etBoletoCorrida = (EditText) dialog.findViewById(R.id.etBoletoCorrida);
                tvSenha = (TextView) dialog.findViewById(R.id.tvSenha);
                tvUtilizador = (TextView) dialog.findViewById(R.id.tvUtilizador);
                tvKMCorrida = (TextView) dialog.findViewById(R.id.tvKMCorrida);
                tvValorCorrida = (TextView) dialog.findViewById(R.id.tvValorCorrida);
                tvBoletoCorrida = (TextView) dialog.findViewById(R.id.tvBoletoCorrida);
                btnCorridaValida = (Button) dialog.findViewById(R.id.btnCorridaComfirma);
                nrWidth = 21;
                String fontSize = prefs.getString("prefFontSizeKey", "");
                // Maps the font-size preference to a base size: "0" gives 18, "2" gives 26, "3"
                // gives 29, and anything else keeps 21. The button text is 3 larger than the base.
                if (fontSize.equals("0")) {
                    nrWidth = 18;
                }
                if (fontSize.equals("2")) {
                    nrWidth = 26;
                }
                if (fontSize.equals("3")) {
                    nrWidth = 29;
                }
                btnCorridaValida.setTextSize(nrWidth + 3);
                btnCorridaValida.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posted to the handler, so validation runs after the click callback
                        // returns.
                        mHandler.post(doValidaDesembarque);
                    }
                });

                etValorCorrida.setText(vlCorridaDespesa);
                etValorCorrida.setFocusable(false);
                etValorCorrida.setVisibility(View.VISIBLE);
                tvValorCorrida.setVisibility(View.VISIBLE);

                // Amounts are stored with "." for thousands and "," for decimals, so "1.234,56" is
                // rewritten as "1234.56" before parsing. A discount above zero shows the ride
                // value, the discount and the total separately.
                if (!vlDescontoDespesa.equals("") && !vlDescontoDespesa.equals("0,00") && Float.parseFloat(vlDescontoDespesa.replace(".", "").replace(",", ".")) > 0) {
                    etValorTotal.setText(vlChamado);
                    etValorTotal.setFocusable(false);
                    etValorTotal.setVisibility(View.VISIBLE);
                    tvValorTotal.setVisibility(View.VISIBLE);
                    etValorDesconto.setText(vlDescontoDespesa);
                    etValorDesconto.setFocusable(false);
                    etValorDesconto.setVisibility(View.VISIBLE);
                    tvValorDesconto.setVisibility(View.VISIBLE);
                    tvValorDesconto.setText(context.getResources().getString(R.string.textValorDoDesconto) + " " + vlDescontoPercentualDespesa + "%");
                } else {
                    etValorCorrida.setText(vlChamado);
                }

                if (!vlServicoDespesa.equals("") && !vlServicoDespesa.equals("0,00") && Float.parseFloat(vlServicoDespesa.replace(".", "").replace(",", ".")) > 0) {
                    etValorTotal.setText(vlChamado);
                    etValorTotal.setFocusable(false);
                    etValorTotal.setVisibility(View.VISIBLE);
                    tvValorTotal.setVisibility(View.VISIBLE);
                    etValorTaxa.setText(vlServicoDespesa);
                    etValorTaxa.setFocusable(false);
                    etValorTaxa.setVisibility(View.VISIBLE);
                    tvValorTaxa.setVisibility(View.VISIBLE);
                    tvValorTaxa.setText(context.getResources().getString(R.string.textValorDaTaxa) + " " + vlTxServicoDespesa + "%");
                } else {
                    etValorCorrida.setText(vlChamado);
                }

                etUtilizador.setVisibility(View.GONE);
                etSenha.setVisibility(View.GONE);
                etKMCorrida.setVisibility(View.GONE);
                tvKMCorrida.setVisibility(View.GONE);
                etBoletoCorrida.setVisibility(View.GONE);
                tvSenha.setVisibility(View.GONE);
                tvUtilizador.setVisibility(View.GONE);
                tvBoletoCorrida.setVisibility(View.GONE);
                tvCPF.setVisibility(View.GONE);
                tlCPF.setVisibility(View.GONE);
                etCPF.setVisibility(View.GONE);
                tvCartao.setVisibility(View.GONE);
                tlCartao.setVisibility(View.GONE);
                etCartao.setVisibility(View.GONE);
                if (stTerminalKMObrigatorio == 1) {
                    etKMCorrida.setText(kmCorrida);
                    etKMCorrida.setFocusable(false);
                    etKMCorrida.setVisibility(View.VISIBLE);
                    tvKMCorrida.setVisibility(View.VISIBLE);
                }
                // In rateio mode 1, a shared ride in progress hides the individual ride value.
                if (stCorridaCompartilhada && cdTipoCorridaRateioModo == 1) {
                    tvValorCorrida.setVisibility(View.GONE);
                    etValorCorrida.setVisibility(View.GONE);
                }
                if (dsLoginValidacao.equals("1")) {
                    etUtilizador.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                if (dsSenhaValidacao.equals("2")) {
                    etSenha.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etSenha.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (dsLoginValidacao.equals("2")) {
                    etUtilizador.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                if (!dsLoginTerminal.equals("")) {
                    etUtilizador.setVisibility(View.VISIBLE);
                    tvUtilizador.setVisibility(View.VISIBLE);
                }
                if (!dsSenhaTerminal.equals("")) {
                    if (cdFormaPagamentoExtra.equals("CREDAPP") || cdFormaPagamentoExtra.equals("MBWAY")) {
                        switch (cdTipoOperadoraCreditoPDAValidacao) {
                            case 2:
                                tvCartao.setVisibility(View.VISIBLE);
                                tlCartao.setVisibility(View.VISIBLE);
                                etCartao.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                tvCPF.setVisibility(View.VISIBLE);
                                tlCPF.setVisibility(View.VISIBLE);
                                etCPF.setVisibility(View.VISIBLE);
                        }
                    } else {
                        etSenha.setVisibility(View.VISIBLE);
                        tvSenha.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            } else {
                String ds_Login = etUtilizador.getText().toString();
                String ds_Senha = etSenha.getText().toString();
                stSenhaValidada = false;
                // For CREDAPP and MBWAY payments the value compared against the password comes
                // from the card field (type 2) or the CPF field (type 1). The dialog setup shows
                // only that matching field.
                if (cdFormaPagamentoExtra.equals("CREDAPP") || cdFormaPagamentoExtra.equals("MBWAY")) {
                    switch (cdTipoOperadoraCreditoPDAValidacao) {
                        case 2:
                            ds_Senha = etCartao.getText().toString();
                            break;
                        case 1:
                            ds_Senha = etCPF.getText().toString();
                            break;
                    }
                }
                // Both checks must pass: a matching login sets the flag, and a wrong password then
                // clears it again, whatever the login was.
                if (dsLoginTerminal.equals(ds_Login))
                    stSenhaValidada = true;
                if (!dsSenhaTerminal.equals(ds_Senha))
                    stSenhaValidada = false;
                // In mode 2 an empty password is let through without validation, so
                // stPassouComSenha stays false and the evaluation step is not triggered.
                if (stTerminalDesembarqueSenha == 2 && ds_Senha.equals("") && !stSenhaValidada) {
                    InfoValidouSemSenha();
                    dialog.dismiss();
                    stPassouComSenha = false;
                    return true;
                }
                if (!(stSenhaValidada)) {
                    AlertaSenhaReprovada();
                    notificaSenha("D", ds_Senha);
                    return false;
                } else {
                    dialog.dismiss();
                    if (!dsTPAvaliacao.equals("")) {
                        InfoSenhaPassou();
                        notificaSenha("D", ds_Senha);
                    }
                    stPassouComSenha = true;
                }
            }
        }
        return true;
    }

    /**
     * Closes only the selected authorization of a shared ride, not the whole ride. It needs the
     * drop-off password when mode 1 is set, and it asks for an evaluation when one is expected but
     * not yet given.
     */
    public void finalCorridaCompartilhada() {
        if (stTerminalDesembarqueSenha == 1 && !stPassouComSenha && !desembarqueSenhaCompartilhado())
            return;

        if (stPassouComSenha && !dsTPAvaliacao.equals("") && dsTPAvaliacaoVal.equals("")) {
            if (!desembarqueAvaliacao())
                return;
        } else if (stPassouComSenha && !dsTPAvaliacao.equals("")) {
            InfoSenhaPassou();
        }
        try {
            ContentValues valorChamadoNovo = new ContentValues();
            valorChamadoNovo.put("stFinal", 1);
            valorChamadoNovo.put("cdStatus", 5);
            valorChamadoNovo.put("dtFinal", service.GetDataHoraStr());
            valorChamadoNovo.put("dsAvaliacao", dsTPAvaliacaoVal);
            // The stFinal = 0 condition means repeat calls do not overwrite the first finish time
            // or evaluation.
            db.update("TbChamadoAutorizacao", valorChamadoNovo, "stFinal = 0 and cdCorridaAutorizacao = '" + cdCorridaAutorizacaoSel + "'", null);
            valorChamadoNovo.clear();
            Toast.makeText(context, context.getResources().getString(R.string.textAutFinalizadaComSucesso), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        } finally {
            // The buttons are reloaded even when the update fails.
            loadBTN(cdChamado);
        }
    }


    /**
     * Sends the ride-start message unless the previous start message, identified by
     * nrSeqMsgInicio, is still waiting in the queue. This prevents duplicate starts from repeated
     * taps.
     */
    public void inicioCorrida() {
        try {
            if (service.mensagemFilaNaFila(nrSeqMsgInicio, Integer.parseInt(cdFilialChamado))) {
                Log.d("inicioCorrida", "não executou");
                return;
            }
        } catch (RemoteException e) {
        }

        if (stTerminalEmbarqueSenha == 1) {
            boolean senhaEhValida = embarqueSenha();
            if (!senhaEhValida)
                return;
        }

        String dsLatLng = "", sMsg = "";
        try {
            dsLatLng = service.GetLatLngAtual();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // If the position is unavailable, dsLatLng stays "". Both coordinates are then sent and
        // stored as empty strings.
        String[] arrayLatLng = dsLatLng.split("\\,");
        nrLatInicio = (arrayLatLng.length > 0 ? arrayLatLng[0] : "");
        nrLngInicio = (arrayLatLng.length > 1 ? arrayLatLng[1] : "");

        // The @ref@, @cp@ and @dt@ tokens go into the text as written, and sendMessageServerFilial
        // receives them that way.
        sMsg = "<msg>" +
                "<ref>@ref@</ref>" +
                "<st>4</st>" +
                "<cp>@cp@</cp>" +
                "<dt>@dt@</dt>" +
                "<ce>1</ce>" +
                "<c>" + cdChamado + "</c>" +
                "<c>" + cdCorridaAutorizacaoSel + "</c>" +
                "<c>" + nrLatInicio + "</c>" +
                "<c>" + nrLngInicio + "</c>" +
                "</msg>";
        try {
            // Start is disabled while sending and re-enabled only when sending fails, so a retry
            // is possible. On success, the returned sequence number is kept for the queue check at
            // the next attempt.
            btnInicio.setClickable(false);
            nrSeqMsgInicio = service.sendMessageServerFilial(cdFilialChamado, sMsg);
            ContentValues valorChamadoNovo = new ContentValues();
            valorChamadoNovo.put("nrLatInicio", nrLatInicio);
            valorChamadoNovo.put("nrLngInicio", nrLngInicio);
            db.update("TbChamado", valorChamadoNovo, "cdChamado = ? AND cdFilial=?", new String[]{String.valueOf(cdChamado), String.valueOf(cdFilialChamado)});
            valorChamadoNovo.clear();

            Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_SHORT).show();
            btnLocal.setClickable(true);
        } catch (RemoteException e) {
            btnInicio.setClickable(true);
        }
    }


    public void onRejeitaProg(View v) {
        AlertDialog.Builder confirma = new AlertDialog.Builder(context);
        confirma.setMessage(context.getResources().getString(R.string.textConfirmaRejDoServico));
        confirma.setPositiveButton(context.getResources().getString(R.string.btnSim), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                mHandler.post(doRejeitaProg);

            }
        });
        confirma.setNegativeButton(context.getResources().getString(R.string.btnNao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });

        confirma.setTitle(context.getResources().getString(R.string.textAtencao));
        confirma.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // O usuário tirou uma foto
                Toast.makeText(context, "evento após tirar foto CORRIDADET", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * createTempFile adds a unique part to the name, so two photos in the same second do not
     * collide. The path is kept in mCurrentPhotoPath and also broadcast within the app.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        Intent i = new Intent("br.com.midemex.Define_Path_Imagem");
        i.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        return image;
    }
}
