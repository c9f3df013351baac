/*
 * Runs one of several background jobs on an AsyncTask worker and passes the result back to a
 * screen on the UI thread. doInBackground switches on mode. Modes 0 to 5 and 7 build a
 * form-encoded POST, send it with HttpURLConnection and collect the response text line by line.
 * Mode 6 and the default branch write call records into SQLite instead. onPostExecute switches on
 * the same mode and casts target to the screen class that mode expects, then hands it the result
 * directly, through its handler or through a DispatchTask thread. xmlValue and formValue escape
 * caller values before they go into a body.
 */
package br.com.midemex;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import app.task.DispatchTask;
import app.ui2.ChamadoDetailFragment;
import app.ui2.ChamadoEmAbertoDialog;
import app.ui2.OcorrenciaDialogFragment;
import app.ui2.RideDetailFragment;

import br.com.midemex.model.Chamado;
import br.com.midemex.model.Documento;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

// The mode selects which request is sent in the background and which screen receives the result.
public final class HttpRequestTask extends AsyncTask {
    /**
     * Set once in the constructor and read by both doInBackground and onPostExecute, so the
     * request sent and the screen notified always belong to the same branch.
     */
    public final int mode;
    /**
     * Declared with a broad interface type so fragments, dialogs and activities can share one
     * field. Each mode casts it to a concrete screen class, so a target of another class throws
     * ClassCastException at that cast.
     */
    public final View.OnCreateContextMenuListener target;

    public HttpRequestTask(View.OnCreateContextMenuListener target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object doInBackground(Object[] args) {
        switch (mode) {
            case 0: {
                // params[0] is the endpoint address, params[1] the e-mail and params[2] the DNS
                // value. A shorter array throws inside the try and ends with an empty response.
                String[] params = (String[]) args;
                String response = "";
                try {
                    String url = params[0];
                    // Escaping keeps values from breaking the element structure, so an e-mail such
                    // as a<b@x is sent as a&lt;b@x inside dsEmail.
                    String body = "<data><dsEmail>" + xmlValue(params[1]) + "</dsEmail>";
                    body = body + "<dsDns>" + xmlValue(params[2]) + "</dsDns>";
                    // The finished XML is URL-encoded as the value of a single dsXML form field,
                    // so <data> goes out as %3Cdata%3E. The body is sent as UTF-8 bytes.
                    byte[] bytes = ("dsXML=" + formValue(body + "</data>")).getBytes(StandardCharsets.UTF_8);
                    int length = bytes.length;
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("charset", "utf-8");
                    // Content-Length is the byte count of the encoded body, not its character
                    // count.
                    connection.setRequestProperty("Content-Length", Integer.toString(length));
                    connection.setDoOutput(false);
                    // Both waits are 35 seconds, so a silent server holds this worker for up to
                    // that long per phase.
                    connection.setConnectTimeout(35000);
                    connection.setReadTimeout(35000);
                    // Try-with-resources closes the stream right after the write, which completes
                    // the request body before the response is requested.
                    try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                        stream.write(bytes);
                    }
                    connection.connect();
                    // The reply is decoded with the platform default charset, and a newline is
                    // added after every line, so a reply with lines "a" and "b" returns "a\nb\n".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            return response;
                        }
                        response = response + line + "\n";
                    }
                } catch (Exception e) {
                    // HttpURLConnection throws from getInputStream on an HTTP error status, so
                    // error replies also land here. They are printed, and the branch returns the
                    // lines collected before the failure.
                    System.out.println(e.getMessage());
                }
                return response;
            }

            case 1: {
                // Only params[0], the branch code, is read. Unlike the other network modes, the
                // endpoint address is fixed in the code.
                String[] params = (String[]) args;
                String response = "";
                try {
                    String body = "<data><cdFilial>" + xmlValue(params[0]) + "</cdFilial>";
                    body = body + "<uiAPP>YOUR_APP_ID</uiAPP>";
                    byte[] bytes = ("dsXML=" + formValue(body + "</data>")).getBytes(Charset.forName("UTF-8"));
                    int length = bytes.length;
                    HttpURLConnection connection = (HttpURLConnection) new URL("http://api.service.example/WsService/WsTerminal.asmx/GetContatosEstabelecimento")
                            .openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("charset", "utf-8");
                    connection.setRequestProperty("Content-Length", Integer.toString(length));
                    connection.setDoOutput(false);
                    connection.setConnectTimeout(35000);
                    connection.setReadTimeout(35000);
                    try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                        stream.write(bytes);
                    }
                    connection.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            return response;
                        }
                        response = response + line + "\n";
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
                return response;
            }

            case 2: {
                String[] params = (String[]) args;
                String response = "";
                try {
                    String url = params[0];
                    // Same request shape as mode 0, but the XML starts with a cdTipoOrigem of 6
                    // and both timeouts are 15 seconds.
                    String body = "<data><cdTipoOrigem>6</cdTipoOrigem><dsEmail>" + xmlValue(params[1]) + "</dsEmail>";
                    body = body + "<dsDns>" + xmlValue(params[2]) + "</dsDns>";
                    byte[] bytes = ("dsXML=" + formValue(body + "</data>")).getBytes(Charset.forName("UTF-8"));
                    int length = bytes.length;
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("charset", "utf-8");
                    connection.setRequestProperty("Content-Length", Integer.toString(length));
                    connection.setDoOutput(false);
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                        stream.write(bytes);
                    }
                    connection.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            return response;
                        }
                        response = response + line + "\n";
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
                return response;
            }

            case 3: {
                // Builds the same request as fetchRoute, which mode 5 uses. It takes five params
                // (address, branch, origin latitude, origin longitude, destination text) and uses
                // 6-second timeouts. The two modes differ only in which screen gets the result.
                String[] params = (String[]) args;
                // The loop breaks at end of stream instead of returning, so the builder is
                // returned both on success and, holding any lines already read, after a failure.
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    String url = params[0];
                    String body = "<data><stRota>0</stRota><cdTipoCalculoDistancia>1</cdTipoCalculoDistancia><cdTipoOrigem>5</cdTipoOrigem><cdFilial>"
                            + xmlValue(params[1]) + "</cdFilial>";
                    body = body + "<nrLatitudeOrigem>" + xmlValue(params[2]) + "</nrLatitudeOrigem>";
                    body = body + "<nrLongitudeOrigem>" + xmlValue(params[3]) + "</nrLongitudeOrigem>";
                    body = body + "<dsLatLngDestino>" + xmlValue(params[4]) + "</dsLatLngDestino>";
                    byte[] bytes = ("dsXML=" + formValue(body + "</data>")).getBytes(Charset.forName("UTF-8"));
                    int length = bytes.length;
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("charset", "utf-8");
                    connection.setRequestProperty("Content-Length", Integer.toString(length));
                    connection.setDoOutput(false);
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(6000);
                    try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                        stream.write(bytes);
                    }
                    connection.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        stringBuilder.append(line);
                        stringBuilder.append("\n");
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
                return stringBuilder.toString();
            }

            case 4: {
                String[] params = (String[]) args;
                String response = "";
                try {
                    String url = params[0];
                    // params[0] is the endpoint and params[1] the branch code. The uiAPP and dsDNS
                    // elements are fixed text.
                    String body = "<data><cdFilial>" + xmlValue(params[1]) + "</cdFilial>";
                    body = body + "<uiAPP>YOUR_APP_ID</uiAPP>";
                    body = body + "<dsDNS>http://portal.service.example</dsDNS>";
                    byte[] bytes = ("dsXML=" + formValue(body + "</data>")).getBytes(Charset.forName("UTF-8"));
                    int length = bytes.length;
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("charset", "utf-8");
                    connection.setRequestProperty("Content-Length", Integer.toString(length));
                    connection.setDoOutput(false);
                    connection.setConnectTimeout(35000);
                    connection.setReadTimeout(35000);
                    try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                        stream.write(bytes);
                    }
                    connection.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            return response;
                        }
                        response = response + line + "\n";
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
                return response;
            }

            case 5:
                return fetchRoute(args);

            case 6: {
                // This branch ignores args and reads the database, the call and the document list
                // from the dialog's fields. The cast sits outside the try, so it is not caught
                // here.
                OcorrenciaDialogFragment fragment = (OcorrenciaDialogFragment) target;
                try {
                    SQLiteDatabase database = fragment.database;
                    Chamado chamado = fragment.chamado;
                    // Deleting the call's existing document rows first makes the loop replace the
                    // set instead of adding duplicates. With an empty document list, the call ends
                    // up with no rows.
                    database.delete("TbChamadoOcorrenciaDocumento", "cdChamado = '" + chamado.getCdChamado() + "'", null);
                    ContentValues contentValues = new ContentValues();

                    // One ContentValues is filled, inserted and cleared on each pass, so no column
                    // carries over from the previous document.
                    for (int i = 0; i < fragment.documents.size(); i++) {
                        contentValues.put("cdChamado", Integer.valueOf(chamado.getCdChamado()));
                        contentValues.put("dsCaminhoArquivo", ((Documento) fragment.documents.get(i)).getPathDocumento());
                        fragment.database.insert("TbChamadoOcorrenciaDocumento", null, contentValues);
                        contentValues.clear();
                    }

                    // After saving, the last selected call preference is reset to -1.
                    fragment.preferencesHelper.setPreference("prefUltimoChamadoSelecionado", Integer.valueOf(-1));
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
                // Returns "1" even when the try failed. onPostExecute does nothing for mode 6, so
                // the value is not read.
                return "1";
            }

            case 7:
                return fetchEstimate(args);

            default: {
                // Any mode outside 0 to 7 saves the call's occurrence reasons from a
                // ChamadoDetailFragment target.
                ChamadoDetailFragment fragment = (ChamadoDetailFragment) target;
                String result = "1";

                try {
                    try {
                        // The call's old occurrence rows are removed, and then a single row is
                        // inserted with type 1 and the reasons.
                        fragment.database.delete("TbChamadoOcorrencia", "cdChamado = '" + fragment.chamado.getCdChamado() + "'", null);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("cdChamado", Integer.valueOf(fragment.chamado.getCdChamado()));
                        contentValues.put("cdTipoOcorrencia", Integer.valueOf(1));

                        // Reasons are stored in columns numbered from 1
                        for (int i = 0; i < fragment.pessoaOcorrencias.size(); i++) {
                            // Two reasons, for example, fill dsMotivoOcorrencia1 and
                            // dsMotivoOcorrencia2 of the same row.
                            contentValues.put("dsMotivoOcorrencia" + (i + 1), (String) fragment.pessoaOcorrencias.get(i));
                        }

                        fragment.database.insert("TbChamadoOcorrencia", null, contentValues);
                        contentValues.clear();
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                        // "0" marks a failed save. The default branch of onPostExecute does not
                        // read it.
                        result = "0";
                    }
                } catch (Throwable ignored) {
                }

                return result;
            }
        }
    }

    /**
     * Runs on the UI thread with the value doInBackground returned. Modes 0 and 2 start a
     * DispatchTask on a new thread, and modes 3 and 5 post a task carrying the response to the
     * screen's handler. Modes 1 and 4 call a static loader on the target activity, mode 7 stores
     * the text on the fragment, and mode 6 and the default branch do nothing.
     */
    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            case 0:
                // The response is processed on a new thread rather than on the UI thread. The
                // integer picks the DispatchTask's work.
                new Thread(new DispatchTask(this, (String) result, 23, false)).start();
                return;

            case 1: {
                String response = (String) result;
                try {
                    // Exceptions while applying the reply are printed and swallowed, so a
                    // malformed reply leaves the screen running.
                    ContatoActivity.loadContactInfo((ContatoActivity) target, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            case 2:
                new Thread(new DispatchTask(this, (String) result, 24, false)).start();
                return;

            case 3: {
                String response = (String) result;
                try {
                    Handler handler = ((PasQtrsEChamadosEmAbertoActivity) target).secondHandler;
                    DispatchTask task = new DispatchTask(29, this);
                    // The response rides on the task's arg field and is set before posting, so it
                    // is in place when the handler runs the task.
                    task.arg = response;
                    handler.post(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            case 4: {
                String response = (String) result;
                try {
                    SobreAppActivity.loadAppInfo((SobreAppActivity) target, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            case 5: {
                String response = (String) result;
                try {
                    Handler handler = ((ChamadoEmAbertoDialog) target).mainHandler;
                    DelayedTask task = new DelayedTask(24, this);
                    // Same pattern as mode 3, but the posted task is a DelayedTask on the dialog's
                    // main handler, and the text travels in its value field.
                    task.value = response;
                    handler.post(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            case 6:
                return;

            case 7: {
                RideDetailFragment fragment = (RideDetailFragment) target;
                // This branch has no try. The response string is stored in the fragment's
                // authToken field, and then the fragment's retry runnable is posted to run with
                // it.
                fragment.authToken = (String) result;
                fragment.handler.post(fragment.retryRunnable);
                return;
            }

            default:
                return;
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
    }

    /**
     * Replaces the five XML special characters with entity references, and String.valueOf turns
     * null into the text "null". For example, Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;.
     */
    private static String xmlValue(Object value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * URL-encodes with UTF-8, so a space becomes + and < becomes %3C. Called on the whole XML in
     * the dsXML modes and on each field separately in fetchEstimate.
     */
    private static String formValue(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Serves mode 5. It builds the route XML with fixed stRota, distance-type and origin-type
     * elements plus the branch, origin coordinates and destination text, and waits up to 6 seconds
     * per phase.
     */
    private final Object fetchRoute(Object[] args) {
        String[] params = (String[]) args;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String url = params[0];
            String body = "<data><stRota>0</stRota><cdTipoCalculoDistancia>1</cdTipoCalculoDistancia><cdTipoOrigem>5</cdTipoOrigem><cdFilial>"
                    + xmlValue(params[1]) + "</cdFilial>";
            body = body + "<nrLatitudeOrigem>" + xmlValue(params[2]) + "</nrLatitudeOrigem>";
            body = body + "<nrLongitudeOrigem>" + xmlValue(params[3]) + "</nrLongitudeOrigem>";
            body = body + "<dsLatLngDestino>" + xmlValue(params[4]) + "</dsLatLngDestino>";
            byte[] bytes = ("dsXML=" + formValue(body + "</data>")).getBytes(Charset.forName("UTF-8"));
            int length = bytes.length;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(length));
            connection.setDoOutput(false);
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                stream.write(bytes);
            }
            connection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line;
            // Each line is appended with a newline. If a read fails midway, the lines already
            // appended are still returned after the catch.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return stringBuilder.toString();
    }

    /**
     * Serves mode 7. The body is plain form fields, each URL-encoded on its own, rather than a
     * dsXML document. params[0] to params[9] give the address, branch, user, ride, start and
     * destination coordinates, version and end date. The call id and service type come from the
     * target fragment.
     */
    private final Object fetchEstimate(Object[] args) {
        String[] params = (String[]) args;
        RideDetailFragment fragment = (RideDetailFragment) target;
        String response = "";
        try {
            String url = params[0];
            String body = "action=getEstimativaTaximetroVirtual&cdTipoOrigem=5&tp=final&cdFilial=" + formValue(params[1]);
            body = body + "&dsUsuario=" + formValue(params[2]);
            body = body + "&cdChamado=" + formValue(fragment.chamadoId);
            body = body + "&cdCorrida=" + formValue(params[3]);
            body = body + "&nrLatitudeInicio=" + formValue(params[4]);
            body = body + "&nrLongitudeInicio=" + formValue(params[5]);
            body = body + "&nrLatitudeDestino=" + formValue(params[6]);
            body = body + "&nrLongitudeDestino=" + formValue(params[7]);
            body = body + "&nrVersao=" + formValue(params[8]);
            body = body + "&dtFinal=" + formValue(params[9]);
            body = body + "&cdTipoCalculoDistanciaPrecoFechado=" + formValue(fragment.serviceType);
            // Service types 6 and 7 also send stopped time and distance. A helper result of
            // "12|3.4" sends nrTempoHoraParada=12 and vlDistanciaHoraParada=3.4. A result without
            // a pipe makes index 1 throw, so the catch returns an empty response.
            if (fragment.serviceType.equals("6") || fragment.serviceType.equals("7")) {
                // "tempo|distancia" of the stopped time
                String[] tempoParado = fragment.serviceCall.getTempoParado(fragment.chamadoId, fragment.dataHora).split("\\|");
                body = body + "&nrTempoHoraParada=" + formValue(tempoParado[0]);
                body = body + "&vlDistanciaHoraParada=" + formValue(tempoParado[1]);
            }

            // The raw form string is sent as UTF-8 bytes with no dsXML wrapper.
            byte[] bytes = body.getBytes(Charset.forName("UTF-8"));
            int length = bytes.length;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(length));
            connection.setDoOutput(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                stream.write(bytes);
            }

            connection.connect();
            // The reader is closed by try-with-resources and the connection by the finally block,
            // even when the loop returns from inside.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        return response;
                    }
                    response = response + line + "\n";
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return response;
        }
    }
}
