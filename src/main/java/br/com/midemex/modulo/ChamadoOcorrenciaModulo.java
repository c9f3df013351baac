/*
 * Builds one status-302 occurrence message for the stored call and sends it through the given
 * ConnectionServiceCall. The constructor keeps the context, the service call and the call object,
 * and opens a readable database through DbConnector. enviaChamadoOcorrencia fills a fixed XML-like
 * template with the call code, the finalization reason code, the occurrence code and ten reason
 * slots, then sends it. A RemoteException from the send is printed and not passed to the caller.
 */
package br.com.midemex.modulo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import br.com.midemex.data.DbConnector;
import br.com.midemex.model.Chamado;
import br.com.midemex.service.ConnectionServiceCall;

import java.util.ArrayList;

/**
 * Modulo responsável por enviar mensagens com informações relacionadas a ocorrências de chamados.
 */
public class ChamadoOcorrenciaModulo {
    private Context context;
    private SQLiteDatabase db;
    private Chamado chamado;
    private ConnectionServiceCall connectionServiceCall;

    //Construtor
    public ChamadoOcorrenciaModulo(Context context, ConnectionServiceCall connectionServiceCall, Chamado chamado) {
        this.context = context;
        this.connectionServiceCall = connectionServiceCall;
        this.chamado = chamado;

        DbConnector helper = DbConnector.getHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        this.db = db;
    }

    //Monta a mensagem da ocorrência com até 10 motivos e envia ao servidor
    public void enviaChamadoOcorrencia(ArrayList<String> dsMotivoFinalizacao, String cdMotivoFinalizacao, String cdOcorrencia){
        // The @ref@, @cp@ and @dt@ markers are not filled here and go out exactly as written; the
        // two codes are concatenated as given, so a null code appears as the text "null".
        String mensagem = "<msg><ref>@ref@</ref><st>302</st><cp>@cp@</cp><dt>@dt@</dt>"
                + "<ce>1</ce><c>" + chamado.getCdChamado() + "</c><c>1</c><c>" + cdMotivoFinalizacao
                + "</c><c>" + cdOcorrencia
                + "</c><c>@dsMotivoFinalizacao1@</c><c>@dsMotivoFinalizacao2@</c><c>@dsMotivoFinalizacao3@</c><c>@dsMotivoFinalizacao4@</c>"
                + "<c>@dsMotivoFinalizacao5@</c><c>@dsMotivoFinalizacao6@</c><c>@dsMotivoFinalizacao7@</c><c>@dsMotivoFinalizacao8@</c>"
                + "<c>@dsMotivoFinalizacao9@</c><c>@dsMotivoFinalizacao10@</c></msg>";

        // There are exactly ten slots: a list of 3 reasons fills slots 1–3 and leaves 4–10 as
        // empty <c></c> elements, and items past the tenth are dropped; a null list throws
        // NullPointerException here.
        for (int i = 0; i < 10; i++) {
            String oMotivo = (i < dsMotivoFinalizacao.size() ? dsMotivoFinalizacao.get(i) : "");
            mensagem = mensagem.replace("@dsMotivoFinalizacao" + (i + 1) + "@", oMotivo);
        }

        try {
            connectionServiceCall.sendMessageServer(mensagem);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }




}
