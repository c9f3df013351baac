/*
 * Sends account registrations and person-code lookups to a remote web service on background
 * threads and hands the raw reply text back through a one-method callback. registrarUsuario starts
 * a RequestRegister, which flattens the registration data into an XML document and posts it as a
 * multipart/form-data body, preceded by up to four image parts. getDadosLogin starts a
 * RequestDadosLogin, which posts a small form-encoded XML holding one person code. Both tasks read
 * the reply line by line, log exceptions instead of rethrowing them, and return whatever text was
 * read, which onPostExecute passes to the callback on the main thread.
 */
package br.com.midemex.service;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import br.com.midemex.model.DadoCadastroUsuario;
import br.com.midemex.util.DriverAppColumns;
import br.com.midemex.util.XmlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class RegistrarUsuarioService {

    /**
     * Log tag used only by RequestRegister; RequestDadosLogin prints its errors to standard output
     * instead.
     */
    private final String DEBUG_TAG = "RegistrarUsuario";

    /**
     * Callback type shared by both tasks; it receives the reply body with a newline after each
     * line, or an empty string when nothing was read.
     */
    public interface RegistrarUsuarioCallback {
        void executar(String result);
    }

    /**
     * Background task for one registration: construct it with the data and the callback, then call
     * execute() once; AsyncTask rejects a second execute on the same instance, so registrarUsuario
     * creates a new one per call.
     */
    public class RequestRegister extends AsyncTask<String, Integer, String> {

        /**
         * Read only once, to build the local URL that shadows this field inside doInBackground.
         */
        final String url = "https://api.service.example/WsService/ws.asmx/CriaUsuarioComDadosAdicionais";
        final DadoCadastroUsuario dadoCadastroUsuario;
        final RegistrarUsuarioCallback registrarUsuarioCallback;

        public RequestRegister(DadoCadastroUsuario dadoCadastroUsuario, RegistrarUsuarioCallback registrarUsuarioCallback){
            this.dadoCadastroUsuario = dadoCadastroUsuario;
            this.registrarUsuarioCallback = registrarUsuarioCallback;
        }

        /**
         * Empty because doInBackground never calls publishProgress.
         */
        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        /**
         * Builds the XML, writes the multipart body, then collects the reply; the strategy
         * arguments are not read.
         */
        @Override
        @SuppressLint("NewApi")
        public String doInBackground(String... strategy) {
            // Stays empty if anything throws before a reply line is read, so the callback then
            // gets "".
            StringBuilder result = new StringBuilder();
            try {
                // Multipart boundary: it goes into the Content-Type header and before every part,
                // and must not occur inside any image bytes or the XML, or the parts would be
                // split in the wrong place.
                String separador = "2f9d93959a3bc9d1b8d57c5a1fbb4695";

                URL url = new URL(this.url);

                //Cdcidade, e cd estado
                Integer cdCidade = -1;
                // Defaults sent when the address or one of its parts is absent: codes fall back to
                // -1 and text to an empty string, so an address without an Estado yields
                // <cdEstado>-1</cdEstado><dsEstado></dsEstado>.
                String dsCidade = "";
                Integer cdEstado = -1;
                String dsEstado = "";
                String nrCPF = "";
                String nrCEP = "";
                String dsLogradouro = "";
                String nrNumero = "";
                String complemento = "";
                String bairro = "";
                // City and state are read only when their objects exist; CEP, street, number,
                // complement and district are copied as the model holds them.
                if(dadoCadastroUsuario.getEndereco() != null){
                    if(dadoCadastroUsuario.getEndereco().getCidade() != null) {
                        cdCidade = dadoCadastroUsuario.getEndereco().getCidade().getCdCidade();
                        dsCidade = dadoCadastroUsuario.getEndereco().getCidade().getDsCidade();
                    }
                    if(dadoCadastroUsuario.getEndereco().getEstado() != null) {
                        cdEstado = dadoCadastroUsuario.getEndereco().getEstado().getCdEstado();
                        dsEstado = dadoCadastroUsuario.getEndereco().getEstado().getDsEstado();
                    }
                    if(dadoCadastroUsuario.getCpf() != null)
                        nrCPF = dadoCadastroUsuario.getCpf().getNrDocumento();
                    nrCEP = dadoCadastroUsuario.getEndereco().getNrCep();
                    dsLogradouro = dadoCadastroUsuario.getEndereco().getDsLogradouro();
                    nrNumero = dadoCadastroUsuario.getEndereco().getNrResidencia();
                    complemento += dadoCadastroUsuario.getEndereco().getDsComplemento();
                    bairro = dadoCadastroUsuario.getEndereco().getDsBairro();
                }

                String nrCNH = "";
                String dtPrimeiraCNH = "";
                String nrProntuario = "";
                String dsOrgaoEmissor = "";
                String dsCategoria = "";
                String dtValidade = "";
                String dtEmissao = "";
                String cidadeEmissora = "";
                String estadoEmissor = "";

                // Same pattern for the driver's licence: number and dates need a non-null
                // document, while the issuing city, state and category each need their own object;
                // the first-licence date, record number and issuing body are copied directly.
                if(dadoCadastroUsuario.getCnh() != null){
                    if(dadoCadastroUsuario.getCnh().getDocumento() != null) {
                        nrCNH = dadoCadastroUsuario.getCnh().getDocumento().getNrDocumento();
                        dtValidade = dadoCadastroUsuario.getCnh().getDocumento().getDataValidade();
                        dtEmissao = dadoCadastroUsuario.getCnh().getDocumento().getDataEmissao();
                    }

                    dtPrimeiraCNH = dadoCadastroUsuario.getCnh().getDtPrimeiraHabilitacao();
                    nrProntuario = dadoCadastroUsuario.getCnh().getNrProntuario();
                    dsOrgaoEmissor = dadoCadastroUsuario.getCnh().getOrgaoEmissor();
                    if(dadoCadastroUsuario.getCnh().getCidadeEmissora() != null)
                    cidadeEmissora = dadoCadastroUsuario.getCnh().getCidadeEmissora().getDsCidade();
                    if(dadoCadastroUsuario.getCnh().getEstadoEmissor() != null)
                    estadoEmissor = dadoCadastroUsuario.getCnh().getEstadoEmissor().getDsEstado();
                    if(dadoCadastroUsuario.getCnh().getCategoria() != null)
                    dsCategoria = dadoCadastroUsuario.getCnh().getCategoria().getDsCategoria();
                }

                // Elements are appended in a fixed order. Only login, password, name, complement
                // and district pass through escapeXml; the street, CPF and licence fields are
                // wrapped in CDATA sections, and the remaining values are inserted as they are.
                String xml = "<data>";
                xml+="<cdFilial></cdFilial>";
                xml+="<cdTipoOrigem>5</cdTipoOrigem>";
                // Taken from the shared app configuration in DriverAppColumns rather than from the
                // registration data.
                xml+="<cdTipoApp>"+DriverAppColumns.driverType+"</cdTipoApp>";
                xml+="<dsLogin>"+escapeXml(dadoCadastroUsuario.getDsEmail())+"</dsLogin>";
                xml+="<dsSenha>"+escapeXml(dadoCadastroUsuario.getDsSenha())+"</dsSenha>";
                // Origin, provider id, phone, country code and device identifier come straight
                // from the model; a null value appears as the text "null".
                xml+="<cdTipoLoginOrigem>"+dadoCadastroUsuario.getCdOrigem()+"</cdTipoLoginOrigem>";
                xml+="<dsNome>"+escapeXml(dadoCadastroUsuario.getDsNome())+"</dsNome>";
                xml+="<providerUserId>"+dadoCadastroUsuario.getProviderUserId()+"</providerUserId>";
                xml+="<nrTelefone>"+dadoCadastroUsuario.getNrCelular()+"</nrTelefone>";
                xml+="<cdPaisIdioma>"+dadoCadastroUsuario.getCdPaisCelular()+"</cdPaisIdioma>";
                xml+="<cdUI>"+dadoCadastroUsuario.getImei()+"</cdUI>";
                // Fixed literals sent unchanged with every registration, independent of the input.
                xml+="<stConfirmaUsuario>0</stConfirmaUsuario>";
                xml+="<userID>-1</userID>";
                xml+="<cdTipoPessoa>5</cdTipoPessoa>";
                xml+="<nrVersao>2.235</nrVersao>";
                xml+="<dadosAdicionais>1</dadosAdicionais>";
                xml+="<nrCep>"+nrCEP+"</nrCep>";
                // CDATA lets characters such as & and < in a street name pass without entity
                // escaping.
                xml+="<dsLogradouro><![CDATA["+dsLogradouro+"]]></dsLogradouro>";
                xml+="<nrNumero>"+nrNumero+"</nrNumero>";
                xml+="<dsComplemento>"+escapeXml(complemento)+"</dsComplemento>";
                xml+="<dsBairro>"+escapeXml(bairro)+"</dsBairro>";
                xml+="<cdCidade>"+cdCidade+"</cdCidade>";
                xml+="<dsCidade>"+dsCidade+"</dsCidade>";
                xml+="<cdEstado>"+cdEstado+"</cdEstado>";
                xml+="<dsEstado>"+dsEstado+"</dsEstado>";
                xml+="<nrCPF><![CDATA["+nrCPF+"]]></nrCPF>";
                xml+="<nrCNH><![CDATA["+nrCNH+"]]></nrCNH>";
                xml+="<dtPrimeiraHabilitacao><![CDATA["+dtPrimeiraCNH+"]]></dtPrimeiraHabilitacao>";
                xml+="<nrProntuario><![CDATA["+nrProntuario+"]]></nrProntuario>";
                xml+="<dsOrgaoEmissor><![CDATA["+dsOrgaoEmissor+"]]></dsOrgaoEmissor>";
                xml+="<dsCategoriaCnh><![CDATA["+dsCategoria+"]]></dsCategoriaCnh>";
                xml+="<dtValidadeCnh><![CDATA["+dtValidade+"]]></dtValidadeCnh>";
                xml+="<dtEmissaoCnh><![CDATA["+dtEmissao+"]]></dtEmissaoCnh>";
                xml+="<dsCidadeEmissoraCnh><![CDATA["+cidadeEmissora+"]]></dsCidadeEmissoraCnh>";
                xml+="<dsEstadoEmissorCnh><![CDATA["+estadoEmissor+"]]></dsEstadoEmissorCnh>";
                xml+="</data>";

                // Encoded as UTF-8 to match the charset declared in the dsXML part header below.
                byte[] requestBody = xml.getBytes(StandardCharsets.UTF_8);
                // Each image buffer stays null when its path is absent or no bytes are produced,
                // and a null buffer means its part is left out of the body.
                byte[] cpfImage = null;
                byte[] CnhImage = null;
                byte[] EnderecoImage = null;
                byte[] fotoPerfil = null;

                try {

                    // Inner try: network failures are logged here, separately from errors in URL
                    // creation and XML building caught by the outer try.
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    // The boundary named here must match the one written before each part.
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+separador);

                    // Required for a POST body; without it getOutputStream throws.
                    connection.setDoOutput(true);
                    // 65000 ms, so up to 65 seconds each for connecting and for waiting on reply
                    // data.
                    connection.setConnectTimeout(65000);
                    connection.setReadTimeout(65000);

                    // try-with-resources closes the stream after the closing boundary is written
                    // and before the reply is read.
                    try (DataOutputStream request = new DataOutputStream(connection.getOutputStream())) {
                        if(dadoCadastroUsuario.getCpf() != null){
                            // BitmapFactory.decodeFile returns null for a missing or undecodable
                            // file; the part below is written only if XmlUtils.bitmapToBytes
                            // yields a non-null array.
                            cpfImage = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(dadoCadastroUsuario.getCpf().getPathDocumento()));
                        }

                        //Cpf
                        if(cpfImage != null){
                            // Every part has the same layout; with boundary B it is "--B\r\n", the
                            // Content-Disposition line naming binImgCpf, two more header lines,
                            // "\r\n", the image bytes, then "\r\n".
                            request.writeBytes("--"+separador+"\r\n");
                            request.writeBytes("Content-Disposition: form-data; name=\"binImgCpf\";filename=\"imgCpf.jpeg\"\r\n");
                            request.writeBytes("Content-Transfer-Encoding: binary\r\n");
                            request.writeBytes("Content-Type: application/octet-stream"+"\r\n");
                            request.writeBytes("\r\n");
                            // Binary data goes through write; writeBytes is kept for the ASCII
                            // header lines because it sends only the low byte of each char.
                            request.write(cpfImage);
                            request.writeBytes("\r\n");
                        }


                        //Cnh
                        if(dadoCadastroUsuario.getCnh() != null
                        && dadoCadastroUsuario.getCnh().getDocumento() != null){
                            // The licence image path sits on the licence's document, so both
                            // levels are null-checked before decoding.
                            CnhImage = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(dadoCadastroUsuario.getCnh().getDocumento().getPathDocumento()));
                        }

                        if(CnhImage != null){
                            request.writeBytes("--"+separador+"\r\n");
                            request.writeBytes("Content-Disposition: form-data; name=\"binImgCnh\";filename=\"imgCnh.jpeg\"\r\n");
                            request.writeBytes("Content-Transfer-Encoding: binary\r\n");
                            request.writeBytes("Content-Type: application/octet-stream"+"\r\n");
                            request.writeBytes("\r\n");
                            request.write(CnhImage);
                            request.writeBytes("\r\n");
                        }

                        //Endereço
                        if(dadoCadastroUsuario.getEndereco() != null
                                && dadoCadastroUsuario.getEndereco().getDocumento() != null){
                            // The proof-of-address image path sits on the address's document and
                            // is guarded the same way.
                            EnderecoImage = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(dadoCadastroUsuario.getEndereco().getDocumento().getPathDocumento()));
                        }

                        if(EnderecoImage != null){
                            request.writeBytes("--"+separador+"\r\n");
                            request.writeBytes("Content-Disposition: form-data; name=\"binImgEndereco\";filename=\"imgEndereco.jpeg\"\r\n");
                            request.writeBytes("Content-Transfer-Encoding: binary\r\n");
                            request.writeBytes("Content-Type: application/octet-stream"+"\r\n");
                            request.writeBytes("\r\n");
                            request.write(EnderecoImage);
                            request.writeBytes("\r\n");
                        }

                        //Foto Perfil
                        if(dadoCadastroUsuario.getPathFotoPerfil() != null){
                            // The profile photo path is read directly from the model and decoded
                            // only when non-null.
                            fotoPerfil = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(dadoCadastroUsuario.getPathFotoPerfil()));
                        }

                        if(fotoPerfil != null){
                            request.writeBytes("--"+separador+"\r\n");
                            request.writeBytes("Content-Disposition: form-data; name=\"binImgFotoPerfil\";filename=\"imgFotoPerfil.jpeg\"\r\n");
                            request.writeBytes("Content-Transfer-Encoding: binary\r\n");
                            request.writeBytes("Content-Type: application/octet-stream"+"\r\n");
                            request.writeBytes("\r\n");
                            request.write(fotoPerfil);
                            request.writeBytes("\r\n");
                        }

                        //XML
                        request.writeBytes("--"+separador+"\r\n");
                        request.writeBytes("Content-Disposition: form-data; name=\"dsXML\"\r\n");
                        request.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n");
                        request.writeBytes("\r\n");
                        request.write(requestBody);
                        request.writeBytes("\r\n");

                        //Final
                        request.writeBytes("--"+separador+"--\r\n");

                        request.flush();
                    }

                    connection.connect();

                    // getInputStream throws for HTTP error statuses, which lands in the catch
                    // below; readLine strips line endings and each line is re-added with "\n", so
                    // "a\r\nb" becomes "a\nb\n".
                    try (BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String line;
                        while ((line = rd.readLine()) != null) {
                            result.append(line).append("\n");
                        }
                    } finally {
                        // Runs whether or not reading completes, so the connection is released on
                        // partial replies too.
                        connection.disconnect();
                    }

                } catch (Exception e) {
                    // Errors are logged and not rethrown; the task still returns whatever text was
                    // collected.
                    Log.e(DEBUG_TAG, String.valueOf(e.getMessage()), e);
                }

            } catch(Exception e) {
                Log.e(DEBUG_TAG, String.valueOf(e.getMessage()), e);
            }
            return result.toString();
        }

        @Override
        public void onPostExecute(String result) {
            // Called on the main thread with doInBackground's return value; the callback is not
            // null-checked, so callers must supply one.
            registrarUsuarioCallback.executar(result);
        }
    }

    /**
     * Background task that posts one person code and returns the service's reply; it follows the
     * same construct-then-execute-once lifecycle as RequestRegister.
     */
    public class RequestDadosLogin extends AsyncTask<String, Integer, String> {

        final String url = "https://api.service.example/WsService/ws.asmx/CarregaVariaveis";
        final String cdPessoa;
        final RegistrarUsuarioCallback registrarUsuarioCallback;

        public RequestDadosLogin(String cdPessoa, RegistrarUsuarioCallback registrarUsuarioCallback) {
            this.cdPessoa = cdPessoa;
            this.registrarUsuarioCallback = registrarUsuarioCallback;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        @Override
        @SuppressLint("NewApi")
        public String doInBackground(String... strategy) {
            // Reply text is built by concatenation and stays empty when any step throws before a
            // line is read.
            String result = "";
            try {
                java.net.URL url = new URL(this.url);
                // Form-encoded body whose single field dsXML holds a one-element XML; for cdPessoa
                // "42" the body is dsXML=<data><cdPessoa>42</cdPessoa></data>.
                String xml = "dsXML=<data>";
                xml += "<cdPessoa>"+this.cdPessoa+"</cdPessoa>";
                xml += "</data>";

                byte[] requestBody = xml.getBytes(Charset.forName("UTF-8"));
                // Content-Length uses the byte count, not the character count, so multi-byte
                // characters in the code are measured correctly.
                int postDataLength = requestBody.length;

                try {

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("charset", "utf-8");
                    connection.setRequestProperty("Content-Length", Integer.toString( postDataLength ));

                    connection.setDoOutput(false);
                    // 35000 ms each for connecting and reading, shorter than the 65-second limits
                    // used for registration.
                    connection.setConnectTimeout(35000);
                    connection.setReadTimeout(35000);
                    // Closing the stream here finishes the request body before the reply is read.
                    try( DataOutputStream wr = new DataOutputStream( connection.getOutputStream())) {
                        wr.write(requestBody);
                    }

                    connection.connect();

                    try (BufferedReader rd = new BufferedReader( new InputStreamReader(connection.getInputStream()))) {
                        String line;
                        while ((line = rd.readLine()) != null) {
                            // Same line handling as registration: each line is followed by "\n",
                            // whatever the server's line endings were.
                            result += line + "\n";
                        }
                    } finally {
                        connection.disconnect();
                    }

                } catch (Exception e) {
                    // Printed to standard output rather than the Android log; the task still
                    // returns the text read so far.
                    System.out.println(e.getMessage());
                }

            } catch(Exception e) {
                System.out.println(e.getMessage());
            }
            return result;
        }
        @Override
        public void onPostExecute(String result) {
            // Delivers the reply, or "" after a failure, to the caller's callback on the main
            // thread.
            registrarUsuarioCallback.executar(result);
        }
    }

    /**
     * Returns at once; the callback fires later, after the request ends, and each call starts a
     * separate task.
     */
    public void getDadosLogin(String cdPessoa, RegistrarUsuarioCallback registrarUsuarioCallback){
        new RequestDadosLogin(cdPessoa,registrarUsuarioCallback).execute();
    }

    /**
     * Like getDadosLogin, starts a fresh task per call; AsyncTask.execute must be invoked from the
     * main thread.
     */
    public void registrarUsuario(DadoCadastroUsuario dadoCadastroUsuario, RegistrarUsuarioCallback registrarUsuarioCallback){
        new RequestRegister(dadoCadastroUsuario,registrarUsuarioCallback).execute();
    }

    // Escapes characters that would break the XML text content; null becomes "null" as with plain concatenation
    private static String escapeXml(Object value) {
        // Ampersands are replaced first so the & inside entities added by the later replacements
        // is not escaped again; "a<b&c" becomes "a<b&amp;c" and then "a&lt;b&amp;c".
        return String.valueOf(value)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }
}
