/*
 * Drives one chamado through its life from the UI: each action builds an XML message of <c>
 * fields, sends it through connectionServiceCall, and on success mirrors the new state into the
 * local SQLite tables TbChamado and TbChamadoAutorizacao, then tells the user with a toast or
 * dialog. All actions read the same shared state: chamado, the selected authorization, the
 * database handle and a Handler bound to the constructing thread. Navigation is a separate path:
 * onNavegar extracts origin coordinates and address, and navegarGPS moves through numbered opt
 * steps, either directly or through chooser dialogs that call it again, until it launches a maps
 * or Waze intent.
 */
package br.com.midemex.modulo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.dialog.HistoricoChamado;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.ChamadoAutorizacao;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.FilaEventoXml;
import br.com.midemex.util.Utils;

import java.util.UUID;

public class ChamadoModulo {

    /**
     * Dialogs, toasts, string resources and activity launches all go through this context.
     */
    private Context context;
    private ConnectionServiceCall connectionServiceCall;
    private SQLiteDatabase db;
    private Chamado chamado;
    /**
     * Never null after the constructor, so every getCdChamadoAutorizacao call below has an object
     * to read from.
     */
    private ChamadoAutorizacao chamadoAutorizacaoSel;
    /**
     * Kept between calls so onHistorico can dismiss the previous history dialog before opening a
     * new one.
     */
    private HistoricoChamado historicoChamado;
    /**
     * The no-argument Handler binds to the Looper of the thread that runs the constructor; the
     * runnables posted by onAbreComunicacao, onAbreComunicacaoBase and onRecusar run on that
     * thread.
     */
    private Handler handler;
    private SharedPreferencesHelper prefsHelper;

    public ChamadoModulo(Context context, ConnectionServiceCall connectionServiceCall,
                         Chamado chamado, ChamadoAutorizacao chamadoAutorizacaoSel) {
        this.context = context;
        this.connectionServiceCall = connectionServiceCall;
        this.chamado = chamado;
        this.chamadoAutorizacaoSel = chamadoAutorizacaoSel != null ?
                chamadoAutorizacaoSel : new ChamadoAutorizacao();

        //Database
        DbConnector dbConnector = DbConnector.getHelper(context);
        // One handle, taken once here, serves every query and update in this class.
        db = dbConnector.getReadableDatabase();

        // Creating a Handler this way needs a Looper on the current thread, so the module has to
        // be built on a thread with one, such as the main thread.
        handler = new Handler();
        prefsHelper = new SharedPreferencesHelper(
                PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * dsPrevisoesChegada is a comma-separated list of options, each written as a number, a space,
     * then text; it must not be null, since equals is called on it. The first token of the chosen
     * option is what enviaPrevisao sends.
     */
    public void onPrevisao(String dsPrevisoesChegada) {
        CharSequence[] dsPrevisoes = new String[0];

        // Splitting can still produce no elements: "," or ",," split to an empty array, and then
        // the defaults below are used.
        if (!dsPrevisoesChegada.equals(""))
            dsPrevisoes = dsPrevisoesChegada.split("\\,");

        // Every default entry starts with a number and a space, so the split on " " in the click
        // handler always recovers the number, for example "0" for the first entry.
        CharSequence[] dsPrevisoesDef = new String[] {
                "0 " + context.getResources().getString(R.string.textEstouNoLocal),
                "5 " + context.getResources().getString(R.string.textMinutos),
                "10 " + context.getResources().getString(R.string.textMinutos),
                "15 " + context.getResources().getString(R.string.textMinutos),
                "20 " + context.getResources().getString(R.string.textMinutos),
                "30 " + context.getResources().getString(R.string.textMinutos),
                "40 " + context.getResources().getString(R.string.textMinutos),
                "50 " + context.getResources().getString(R.string.textMinutos),
                "60 " + context.getResources().getString(R.string.textMinutos)
        };

        dsPrevisoes = dsPrevisoes.length > 0 ? dsPrevisoes : dsPrevisoesDef;

        // Monta previsão
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().
                getString(R.string.textDefinaPrevisao));
        // The anonymous listener can only capture a final local, so the chosen array is copied
        // here.
        final CharSequence[] finalDsPrevisoes = dsPrevisoes;
        builder.setItems(dsPrevisoes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int item) {
                String previsao = finalDsPrevisoes[item].toString();
                // Keeps the text before the first space: "15 minutos" becomes "15". An entry with
                // no space is sent whole.
                previsao = previsao.split(" ")[0];
                enviaPrevisao(previsao);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void enviaPrevisao(String previsao) {
        // The @ref@, @cp@, @dt@, @lat@ and @lng@ tokens are sent as written; this class never
        // replaces them.
        String msg = "<msg><ref>@ref@</ref><st>22</st>" +
                "<cp>@cp@</cp><dt>@dt@</dt>" +
                "<ce>1</ce><c>" + chamado.getCdChamado() +"</c>" +
                "<c>"+ previsao +"</c>" +
                "<c>@lat@</c>" +
                "<c>@lng@</c>" +
                "</msg>";
        try {
            connectionServiceCall.sendMessageServer(msg);

            // This runs inside the try, so the local status becomes 22 only when the send did not
            // throw. The toast below appears only in that case too.
            upStatus("22");

        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
            return;
        }
        Toast.makeText(context,
                context.getResources().
                        getString(R.string.textMensagemEnviadaAguardeRetorno),
                Toast.LENGTH_LONG).show();
    }

    public interface OnLocalCallback {
        /** Chamado sempre */
        void callback(int novoStatus);
        /** Chamado somente quando vinculado à autorização */
        void callbackComAutorizacao(int novoStatus);
    }
    /**
     * Entry point for the UI; all the work is in localCorrida.
     */
    public void onLocal(View view, OnLocalCallback callback) {
        localCorrida(callback);
    }

    /**
     * The authorization id goes into the message even when it is 0. The local row update and
     * callbackComAutorizacao happen only for a nonzero id. A failed send is only logged, and local
     * state stays as it was.
     */
    private void localCorrida(OnLocalCallback callback) {
        final String msg = "<msg><ref>@ref@</ref>" +
                "<st>3</st>" +
                "<cp>@cp@</cp>" +
                "<dt>@dt@</dt>" +
                "<ce>1</ce>" +
                "<c>" + chamado.getCdChamado() + "</c>" +
                "<c>" + chamadoAutorizacaoSel.getCdChamadoAutorizacao() + "</c>" +
                "<c>@lat@</c>" +
                "<c>@lng@</c>" +
                "</msg>";

        try {
            connectionServiceCall.sendMessageServer(msg);
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
            return;
        }

        // An id of 0 skips the authorization row update and callbackComAutorizacao; upStatus and
        // the general callback below still run.
        if (chamadoAutorizacaoSel.getCdChamadoAutorizacao() != 0) {
            try {
                ContentValues values = new ContentValues();
                values.put("stLocal", 1);
                values.put("cdStatus", 3);
                values.put("dtLocal", connectionServiceCall.GetDataHoraStr());
                // The stLocal = 0 condition makes this update take effect once; a second call
                // finds no matching row, so dtLocal keeps the first time.
                db.update("TbChamadoAutorizacao", values,
                        "stLocal = 0 and cdCorridaAutorizacao = '" +
                                chamadoAutorizacaoSel.getCdChamadoAutorizacao() + "'", null);
                values.clear();
            } catch (Exception ex) {
            } finally {
                // Runs from finally, so the authorization callback fires even when the update
                // throws, and always before the general callback below.
                callback.callbackComAutorizacao(3);
            }
        }

        // Reached only after a successful send, whatever the authorization id.
        upStatus("3");
        callback.callback(3);

        Toast.makeText(context,
                context.getResources().getString(R.string.textMensagemEnviada),
                Toast.LENGTH_LONG).show();
    }


    /**
     * Writes the status as a string into the TbChamado row whose cdChamado matches this chamado.
     * Errors are logged and not thrown, so callers such as enviaPrevisao and localCorrida carry on
     * even if the local write fails.
     */
    public void upStatus(final String cdStatus) {
        try {
            ContentValues values = new ContentValues();
            values.put("cdStatus", cdStatus);
            db.update("TbChamado", values,
                    "cdChamado = '" + chamado.getCdChamado() + "'", null);
            values.clear();
        } catch (Exception ex) {
            Log.e("ChamadoModulo", "Falha ao fazer update do status do chamado: " + ex.getStackTrace());
        }
    }

    /**
     * Queues the XML under a fresh random id in FilaEventoXml, then broadcasts only that id with
     * action "xml". The event is added before the broadcast, so a receiver that looks it up by
     * dataId can find it.
     */
    public void onAbreComunicacao() {
        handler.post(() -> {
            String dataId = UUID.randomUUID().toString();
            FilaEventoXml.getInstance().adicionar(
                new FilaEventoXml.EventoXml(
                    dataId,
                    "<msg><st>69</st><c>listaComuChamado</c><c>" + chamado.getCdChamado() + "</c></msg>"
                )
            );

            Intent intent = new Intent("br.com.midemex.CALL_ACTION");
            intent.putExtra("dataId", dataId);
            intent.putExtra("action", "xml");

            // LocalBroadcastManager delivers only inside this app's process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        });
    }

    /**
     * Same flow as onAbreComunicacao; only the first <c> field differs, "abreComu" instead of
     * "listaComuChamado".
     */
    public void onAbreComunicacaoBase() {
        handler.post(() -> {
            String dataId = UUID.randomUUID().toString();
            FilaEventoXml.getInstance().adicionar(
                new FilaEventoXml.EventoXml(
                    dataId,
                    "<msg><st>69</st><c>abreComu</c><c>" + chamado.getCdChamado() + "</c></msg>"
                )
            );

            Intent intent = new Intent("br.com.midemex.CALL_ACTION");
            intent.putExtra("dataId", dataId);
            intent.putExtra("action", "xml");

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        });
    }

    public void onHistorico() {
        // Only one history dialog is kept: a visible one is dismissed before its replacement is
        // built.
        if (historicoChamado != null && historicoChamado.isShowing()) {
            historicoChamado.dismiss();
        }
        historicoChamado = new HistoricoChamado(context,
                Integer.toString(chamado.getCdChamado()));

        //full dialog
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The current window attributes are copied first so only width and height change.
        lp.copyFrom(historicoChamado.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The full-screen attributes are applied after show().
        historicoChamado.show();
        historicoChamado.getWindow().setAttributes(lp);
    }

    /**
     * Asks for confirmation first; only the positive button leads to enviaRecusa, posted to the
     * handler.
     */
    public void onRecusar(View view) {
        AlertDialog.Builder alertConfirmacao = new AlertDialog.Builder(context);
        alertConfirmacao
                .setMessage(
                        context.getResources().getString(R.string.textConfirmaRecusaServico))
                .setPositiveButton(
                        context.getResources().getString(R.string.btnSim),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        enviaRecusa();
                                    }
                                });
                            }
                        })

                .setNegativeButton(
                        context.getResources().getString(R.string.btnNao),
                        new DialogInterface.OnClickListener() {
                            // Does nothing beyond the dialog closing itself, so nothing is sent.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })

                .setTitle(
                        context.getResources().getString(R.string.textAtencao))
                .show();

    }

    /**
     * Sends only the chamado id. Unlike enviaPrevisao, the local status is not touched, and the
     * toast below shows even when the send throws.
     */
    private void enviaRecusa() {
        String msg = "<msg><ref>@ref@</ref><st>148</st><cp>@cp@</cp><dt>@dt@</dt>" +
                "<ce>1</ce><c>" + chamado.getCdChamado() +"</c></msg>";
        try {
            connectionServiceCall.sendMessageServer(msg);
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
        // Outside the try, so this toast appears whether or not sendMessageServer succeeded.
        Toast.makeText(context,
                context.getResources().getString(R.string.textMensagemEnviada),
                Toast.LENGTH_LONG).show();
    }

    public void onInicio(View view) {
        inicioCorrida();
    }

    private void inicioCorrida() {
        // The boarding check only applies when the terminal flag is 1, and embarqueSenha returns
        // true, so the body runs in both cases.
        if (chamado.getStTerminalEmbarqueSenha() != 1 || embarqueSenha()) {
            String latAtual = "";
            String logAtual = "";
            String msg;
            long cdChamadoAutorizacao = chamadoAutorizacaoSel.getCdChamadoAutorizacao();

            // If this call throws, latAtual stays "" and both coordinates below end up empty.
            try {
                latAtual = connectionServiceCall.GetLatLngAtual();
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }

            // Expects "lat,lng": "-23.5,-46.6" gives latAtual "-23.5" and logAtual "-46.6". ""
            // splits to one empty element, so both stay empty.
            String[] sslatAtual = latAtual.split("\\,");
            // The else branch is reached only when the split yields no elements, as for the input
            // ",".
            if (sslatAtual.length > 0) {
                latAtual = sslatAtual[0];
            } else {
                latAtual = "";
            }
            if (sslatAtual.length > 1) {
                logAtual = sslatAtual[1];
            }

            // Unlike the other messages, this one carries the actual coordinates instead of @lat@
            // and @lng@ tokens.
            msg = "<msg><ref>@ref@</ref><st>4</st><cp>@cp@</cp><dt>@dt@</dt>" +
                    "<ce>1</ce>" +
                    "<c>" + chamado.getCdChamado() +"</c>" +
                    "<c>" + cdChamadoAutorizacao + "</c>" +
                    "<c>" + latAtual + "</c>" +
                    "<c>" + logAtual + "</c></msg>";
            // The start coordinates are stored only after a successful send; the chamado status is
            // not changed here.
            try {
                connectionServiceCall.sendMessageServer(msg);
                //Atualiza dados de Inicio da corrida
                ContentValues values = new ContentValues();
                values.put("nrLatInicio", latAtual);
                values.put("nrLngInicio", logAtual);
                db.update("TbChamado", values,
                        "cdChamado = '" + chamado.getCdChamado() + "'", null);
                values.clear();

                Toast.makeText(context,
                        context.getResources().getString(R.string.textMensagemEnviada),
                        Toast.LENGTH_LONG).show();
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
        }
    }

    //-------------------------------------------------------------------------------------
    public void notificaSenha(String stPermiteFinalizar, String nmPessoa) {
        String msg = "";
        // Pipe-joined payload in the order permission flag, chamado id, person name, authorization
        // id, for example "1|42|nome|7". nmPessoa is inserted as is, so a '|' inside it adds an
        // extra field.
        String msgAvancada = stPermiteFinalizar + "|" + chamado.getCdChamado() + "|" + nmPessoa + "|" + chamadoAutorizacaoSel.getCdChamadoAutorizacao();

        msg = "<msg><ref>@ref@</ref><st>115</st>" +
                "<cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>senhaPDA</c><c>" + msgAvancada + "</c></msg>";
        try {
            connectionServiceCall.sendMessageServer(msg);
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    /**
     * Returns true, so the check in inicioCorrida always lets the start go ahead.
     */
    private boolean embarqueSenha() {

        return true;
    }

    /**
     * Called once finalizaCorrida has sent its messages; exceptions it throws are caught there.
     */
    public interface OnFinalCallback {
        void executar();
    }

    public void onFinal(String dsExames, String dsParadas, OnFinalCallback callback) {
        // With the re-finalization flag at 1, only an error dialog is shown: nothing is sent and
        // no local row changes.
        if (chamado.getStTerminalReFinalizacao() == 1) {
            MostraErro(context.getResources().getString(R.string.textReFinalizacaoServicoNaoPermitida));
        } else
            finalizaCorrida(dsExames, dsParadas, callback);
    }

    //->Final
    private void finalizaCorrida(String dsExames, String dsParadas, OnFinalCallback callback) {
        String msg = "";

        // The row must exist: on an empty result moveToFirst fails, getString below throws, and
        // nothing is sent.
        Cursor cursor = db.query("TbChamado", new String[]{"vlChamado", "nrKM", "dsBoleto"},
                "cdChamado='" + chamado.getCdChamado() + "'", null, null, null, null);
        cursor.moveToFirst();
        cursor.getString(0);
        cursor.close();

        // An id of 0 skips the authorization update but still sends the final message.
        long cdChamadoAutorizacao = chamadoAutorizacaoSel.getCdChamadoAutorizacao();
        try {
            //Atualiza dados de Final da corrida
            if (cdChamadoAutorizacao != 0) {
                ContentValues values = new ContentValues();
                values.put("stFinal", 1);
                values.put("cdStatus", 5);
                values.put("dtFinal", connectionServiceCall.GetDataHoraStr());
                // The stFinal = 0 condition limits this to the first finalization of that
                // authorization; a failed update is caught and does not stop the send.
                db.update("TbChamadoAutorizacao", values,
                        "stFinal = 0 and cdCorridaAutorizacao = '" + cdChamadoAutorizacao + "'", null);
                values.clear();
            }
        } catch (Exception ex) {

        }

        // Fields are positional, with no names: chamado id, terminal login, terminal password,
        // exams, @lat@, @lng@, stops. The CDATA wrapping lets free text with markup characters
        // through without breaking the XML.
        msg = "<msg><ref>@ref@</ref><st>301</st><cp>@cp@</cp><dt>@dt@</dt>" +
                "<ce>1</ce>" +
                "<c>" + chamado.getCdChamado() + "</c>" +
                "<c>" + chamado.getDsLoginTerminal() + "</c>" +
                "<c>" + chamado.getDsSenhaTerminal() + "</c>" +
                "<c>" + "<![CDATA[" + dsExames + "]]>" + "</c>" + //dsExames
                "<c>" + "@lat@" + "</c>" +
                "<c>" + "@lng@" + "</c>" +
                "<c>" + "<![CDATA[" + dsParadas + "]]>" + "</c>" + //dsParadas
                "</msg>";
        final String finalMsg = msg;

        // The send and the "fimCorrida" action are in separate try blocks, so a failure in one
        // does not stop the other, and the success toast shows either way.
        try {
            connectionServiceCall.sendMessageServer(finalMsg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            connectionServiceCall.callAction("fimCorrida");
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        Toast.makeText(context,
                context.getResources().getString(R.string.textServicoFinalizadoComSucesso),
                Toast.LENGTH_SHORT).show();

        // Exceptions from the caller's callback are caught here and do not reach the caller of
        // onFinal.
        try {
            callback.executar();
        } catch (Exception ex) {

        }
    }

    /**
     * cdChamadoCompartilhado is a comma-separated id list placed directly inside IN (...). The
     * method returns true when any listed chamado other than this one has a status other than 217;
     * for "10,11" with current id 10, only 11 is checked.
     */
    private boolean temCorridaCompartilhadaEmAberto(String cdChamadoCompartilhado) {
        // An empty list returns false without querying.
        if (!cdChamadoCompartilhado.equals("")) {
            Cursor cursor = db.query("TbChamado",
                    new String[]{"cdChamado"},
                    "cdChamado in (" + cdChamadoCompartilhado + ") and cdStatus <> 217 and cdChamado<>" + chamado.getCdChamado(),
                    null,
                    null,
                    null,
                    null);
            cursor.moveToFirst();
            int count = cursor.getCount();
            cursor.close();

            if (count > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows a custom info dialog with the message, a fixed image and an OK button that dismisses
     * it.
     */
    public void MostraErro(String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setTitle("MideMex Info.");
        TextView text = (TextView) dialog.findViewById(R.id.info);
        text.setText(msg);
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.taxi2);

        Button dialogButton = (Button) dialog.findViewById(R.id.btOK);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //-----------------------Navegar----------------------//
    public void onNavegar(final String cdTipoNavegacaoObrigatorioGPS) {
        String latNavegar = "", lngNavegar = "", dsEnderecoNavegar = "";

        // "-23.5,-46.6" fills both values. With "x" the lat becomes "x", then indexing [1] throws
        // and is caught, so the lng stays "".
        try {
            latNavegar = chamado.getNrLatLngOrigem().split(",")[0];
            lngNavegar = chamado.getNrLatLngOrigem().split(",")[1];
        } catch (Exception ex) {

        }

        dsEnderecoNavegar = chamado.getDsLogradouroOrigem();
        // Keeps only the part before the first "/": "Rua A 10/apto 2" becomes "Rua A 10"; without
        // a "/" the address stays whole.
        dsEnderecoNavegar = chamado.getDsLogradouroOrigem().split("\\/").length > 1 ? chamado.getDsLogradouroOrigem().split("\\/")[0] : dsEnderecoNavegar;

        // Stops only when the coordinate string has 5 or fewer characters and the address has 2 or
        // fewer; otherwise navigation starts at step 0.
        if (!(chamado.getNrLatLngOrigem().length() > 5) &&
                !(dsEnderecoNavegar.length() > 2)) {
            Toast.makeText(context,
                    context.getResources().
                            getString(R.string.textGPSCoordenadaNaoDisponivel),
                    Toast.LENGTH_LONG).show();
        }else
            navegarGPS(latNavegar, lngNavegar, dsEnderecoNavegar, 0, cdTipoNavegacaoObrigatorioGPS);
    }

    /**
     * opt is a step number: 0 picks the app, 1 is Google Maps and 2 is Waze (each picks
     * coordinates or address), 3 and 4 are Waze by coordinates and by address, 5 and 6 are Google
     * by coordinates and by address. Chooser dialogs call this method again with a new opt. Each
     * later block tests the local opt, so after a nested call returns, no other block in this call
     * runs.
     */
    public void navegarGPS(final String latNavegar, final String lngNavegar,
                           final String dsEnderecoNavegar,
                           int opt,
                           final String cdTipoNavegacaoObrigatorioGPS) {
        // Step 0 may change opt to 1 or 2 and fall through to that block within this same call.
        if (opt == 0) {
            // If Waze is not installed, Google Maps is used whatever cdTipoNavegacaoObrigatorioGPS
            // says. If it is installed, "1" forces Google, "2" forces Waze, and any other value
            // asks the user.
            if (Utils.isAppInstalled("com.waze", this.context)) {
                //Não permite escolher GPS
                if (cdTipoNavegacaoObrigatorioGPS.equals("1"))
                    opt = 1;
                else if (cdTipoNavegacaoObrigatorioGPS.equals("2"))
                    opt = 2;
                else {
                    //Permite escolher
                    String[] items = new String[]{context.getResources().
                            getString(R.string.textGPSGoogleMaps),
                            context.getResources().
                                    getString(R.string.textGPSWazeMaps)
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle(context.getResources().
                            getString(R.string.textGPSPorQualNavegar));

                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 (Google) maps to opt 1 and item 1 (Waze) to opt 2.
                            navegarGPS(latNavegar, lngNavegar, dsEnderecoNavegar, which + 1,
                                    cdTipoNavegacaoObrigatorioGPS);
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // Returns here because the choice arrives later, through the dialog callback.
                    return;
                }
            } else {
                opt = 1;
            }
        }

        // For Google, both automatic types 1 and 2 go straight to coordinates (opt 5).
        if (opt == 1) {
            //cdTipoNavegacaoAutomatico?
            if (chamado.getCdTipoNavegacaoAuto() == 1) {
                //Navegar por coordenada
                navegarGPS(latNavegar, lngNavegar, dsEnderecoNavegar, 5, cdTipoNavegacaoObrigatorioGPS);
            } else if (chamado.getCdTipoNavegacaoAuto() == 2) {
                navegarGPS(latNavegar, lngNavegar, dsEnderecoNavegar, 5, cdTipoNavegacaoObrigatorioGPS);
            } else {

                // An address shorter than 3 characters skips the chooser and goes to coordinates.
                // Length 3 still reaches the chooser, where opt 6 (which needs more than 3) shows
                // the name-unavailable toast.
                String dsEnd = dsEnderecoNavegar;
                //Navegar por endereco?
                if (dsEnd.length() < 3) {
                    navegarGPS(latNavegar, lngNavegar, dsEnderecoNavegar, 5, cdTipoNavegacaoObrigatorioGPS);
                } else {
                    //Escolha
                    String[] items = new String[]{context.getResources().
                            getString(R.string.textGPSBuscaPorCoordenada),
                            context.getResources().
                                    getString(R.string.textGPSBuscaPorEndereco)
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle(context.getResources().
                            getString(R.string.textGPSTipoBuscaMap));

                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 maps to opt 5 (coordinates) and item 1 to opt 6 (address).
                            navegarGPS(latNavegar, lngNavegar, dsEnderecoNavegar, which + 5, cdTipoNavegacaoObrigatorioGPS);
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }

        // For Waze, type 1 goes to coordinates (opt 3) and type 2 to address (opt 4); any other
        // type uses the same address-length rule as the Google branch.
        if (opt == 2) {
            //cdTipoNavegacaoAutomatico?
            if (chamado.getCdTipoNavegacaoAuto() == 1) {
                //Navegar por coordenada
                navegarGPS(latNavegar, lngNavegar, dsEnderecoNavegar, 3, cdTipoNavegacaoObrigatorioGPS);
            } else if (chamado.getCdTipoNavegacaoAuto() == 2) {
                //Navegar por endereco
                navegarGPS(latNavegar, lngNavegar, dsEnderecoNavegar, 4, cdTipoNavegacaoObrigatorioGPS);
            } else {
                //Navegar por endereco?
                if (dsEnderecoNavegar.length() < 3) {
                    navegarGPS(latNavegar, lngNavegar, dsEnderecoNavegar, 3, cdTipoNavegacaoObrigatorioGPS);
                } else {
                    //Escolha
                    String[] items = new String[]{context.getResources().
                            getString(R.string.textGPSBuscaPorCoordenada),
                            context.getResources().
                                    getString(R.string.textGPSBuscaPorEndereco)
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle(context.getResources().
                            getString(R.string.textGPSTipoBuscaWaze));

                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 maps to opt 3 (coordinates) and item 1 to opt 4 (address).
                            navegarGPS(latNavegar, lngNavegar, dsEnderecoNavegar, which + 3, cdTipoNavegacaoObrigatorioGPS);
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }

        if (opt == 3) {
            // Each coordinate needs more than 2 characters; with "" from a failed parse in
            // onNavegar, the toast is shown instead.
            if (latNavegar.length() > 2 && lngNavegar.length() > 2) {
                //Navegar por coordenada
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("waze://?ll=" + latNavegar + "," + lngNavegar + "&navigate=yes"));
                context.startActivity(intent);
            } else {
                Toast.makeText(context,
                        context.getResources().
                                getString(R.string.textGPSCoordenadaNaoDisponivel),
                        Toast.LENGTH_LONG).show();
            }
        }

        if (opt == 4) {
            if (dsEnderecoNavegar.length() > 3) {
                //{0}... Pedir numero
                if (dsEnderecoNavegar.indexOf("{0}") > -1) {
                    // A "{0}" in the address means a street number is missing, so the user is
                    // asked for it first; 2 selects Waze in navegarByEndereco.
                    navegarInformaNumero(2, dsEnderecoNavegar);
                } else
                    navegarByEndereco(2, dsEnderecoNavegar);
            }
            else {
                Toast.makeText(context,
                        context.getResources().
                                getString(R.string.textGPSCoordenadaNaoDisponivel),
                        Toast.LENGTH_LONG).show();
            }
        }

        // Same coordinate rule as opt 3, but opens the google.navigation scheme.
        if (opt == 5) {
            if (latNavegar.length() > 2 && lngNavegar.length() > 2) {
                //Navegar por coordenada
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q=" + latNavegar + "," + lngNavegar));
                context.startActivity(intent);
            } else {
                Toast.makeText(context,
                        context.getResources().
                                getString(R.string.textGPSCoordenadaNaoDisponivel),
                        Toast.LENGTH_LONG).show();
            }
        }

        // Same as opt 4 but for Google (1); a short address shows the name-unavailable toast
        // instead of the coordinate one.
        if (opt == 6) {
            if (dsEnderecoNavegar.length() > 3) {
                //{0}... Pedir numero
                if (dsEnderecoNavegar.indexOf("{0}") > -1) {
                    navegarInformaNumero(1, dsEnderecoNavegar);
                } else {
                    navegarByEndereco(1, dsEnderecoNavegar);
                }
            } else
                Toast.makeText(context,
                        context.getResources().
                                getString(R.string.textGPSEndNomeNaoDisponivel),
                        Toast.LENGTH_LONG).show();
        }
    }

    public void navegarInformaNumero(final int nrOpt, final String dsEnderecoNavegar) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.taxi_navegar_numero);
        TextView tvNumero = (TextView) dialog.findViewById(R.id.tvNumero);
        // The prompt shows the address with ", {0}" removed, followed by the request for a number.
        tvNumero.setText(
                dsEnderecoNavegar.replace(", {0}", "")
                        + "\n\n" +
                        context.getResources().
                                getString(R.string.textGPSEndInformeAlturaNumero));

        Button btnNavegar = (Button) dialog.findViewById(R.id.btnNavegar);
        btnNavegar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etNumero = (EditText) dialog.findViewById(R.id.etNumero);
                String dsEnderecoNavegar1 = dsEnderecoNavegar;
                String numero = etNumero.getText().toString();

                // An empty entry removes ", {0}"; otherwise the number fills the slot: "Rua B,
                // {0}" with "120" gives "Rua B, 120", and with nothing gives "Rua B".
                if (numero.equals(""))
                    dsEnderecoNavegar1 = dsEnderecoNavegar1.replace(", {0}", "");
                else
                    dsEnderecoNavegar1 = dsEnderecoNavegar1.replace("{0}", numero);

                // The dialog closes only after the navigation intent has been started.
                navegarByEndereco(nrOpt, dsEnderecoNavegar1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void navegarByEndereco(final int opt, final String dsEnderecoNavegar) {
        // Addresses under 4 characters only show a toast; at that length no intent is started.
        if (dsEnderecoNavegar.length() < 4) {
            Toast.makeText(context,
                    context.getResources().
                            getString(R.string.textEnderecoNaoInformado),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Any opt other than 1 or 2 falls through both blocks and does nothing.
        if (opt == 1) {
            // Only spaces are encoded for Google, as '+': "Rua B, 120" becomes "Rua+B,+120".
            String lAddress = dsEnderecoNavegar.replace(" ", "+");

            //Navegar por endereco
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=" + lAddress));
            this.context.startActivity(intent);
        }

        if (opt == 2) {
            // Waze gets spaces as "%20": "Rua B, 120" becomes "Rua%20B,%20120"; other characters
            // pass to Uri.parse as they are.
            String lAddress = dsEnderecoNavegar.replace(" ", "%20");

            //Navegar por endereco
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("waze://?q=" + lAddress + "&navigate=yes"));
            context.startActivity(intent);
        }
    }
}
