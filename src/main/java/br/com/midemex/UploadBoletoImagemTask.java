/*
 * Uploads one boleto image and its description off the main thread as a multipart POST, then
 * reports success to MideMexConnectionService. doInBackground builds an XML block from the fields.
 * It writes an optional image part and a dsXML text part, separated by a fixed boundary, and
 * stores the HTTP status in statusCode. onPostExecute, which AsyncTask runs on the main thread
 * afterwards, calls updateBoletoUpload with cdChamado only when that status is 200.
 */
package br.com.midemex;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import br.com.midemex.service.MideMexConnectionService;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public final class UploadBoletoImagemTask extends AsyncTask {
   /**
    * Stays 0 when the request fails before a response code is read, which onPostExecute treats as
    * failure.
    */
   public int statusCode;
   public final MideMexConnectionService service;
   public final byte[] imageBytes;
   public final String cdFilial;
   public final String tpImagem;
   public final String dsUsuario;
   public final String cdChamado;
   public final String nrWidth;
   public final String nrHeight;
   public final String uploadUrl;

   public UploadBoletoImagemTask(MideMexConnectionService service, byte[] imageBytes, String cdFilial, String dsUsuario, String cdChamado, String nrWidth, String nrHeight) {
      this.service = service;
      this.imageBytes = imageBytes;
      this.cdFilial = cdFilial;
      // The image type is fixed at "b" for every upload made by this task.
      this.tpImagem = "b";
      this.dsUsuario = dsUsuario;
      this.cdChamado = cdChamado;
      this.nrWidth = nrWidth;
      this.nrHeight = nrHeight;
      this.uploadUrl = "http://apipda.dispatch.example/WsService/WsPDA.asmx/UpBoletoImagem";
   }

   /**
    * Escapes each XML field with TextUtils.htmlEncode, so characters such as <, & and quotes
    * cannot break the markup; a null field becomes the four letters null.
    */
   private static String escapeXml(String value) {
      return value == null ? "null" : TextUtils.htmlEncode(value);
   }

   @Override
   public final Object doInBackground(Object[] params) {
      StringBuilder builder = new StringBuilder();
      String cdChamado = this.cdChamado;
      // The file name is the call code plus .jpg, e.g. cdChamado "4512" gives "4512.jpg".
      String fileName = builder.append(cdChamado).append(".jpg").toString();
      HttpURLConnection connection = null;
      DataOutputStream stream = null;
      try {
         String xml = "<data><cdFilial>" + escapeXml(this.cdFilial) + "</cdFilial>"
               + "<tpImagem>" + escapeXml(this.tpImagem) + "</tpImagem>"
               + "<dsUsuario>" + escapeXml(this.dsUsuario) + "</dsUsuario>"
               + "<cdChamado>" + escapeXml(cdChamado) + "</cdChamado>"
               + "<nrWidth>" + escapeXml(this.nrWidth) + "</nrWidth>"
               + "<nrHeight>" + escapeXml(this.nrHeight) + "</nrHeight>"
               + "</data>";
         Log.d("uploadFileParams", xml);
         // The XML is encoded to UTF-8 bytes and sent with write, unlike the headers:
         // DataOutputStream.writeBytes keeps only the low byte of each char, which suits the ASCII
         // headers but would mangle non-ASCII text.
         byte[] xmlBytes = xml.getBytes(Charset.forName("UTF-8"));
         connection = (HttpURLConnection) new URL(this.uploadUrl).openConnection();
         connection.setRequestMethod("POST");
         connection.setRequestProperty("Connection", "Keep-Alive");
         // This boundary must match every delimiter line written below, or the server cannot split
         // the parts.
         connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=2f9d93959a3bc9d1b8d57c5a1fbb4695");
         connection.setDoOutput(false);
         stream = new DataOutputStream(connection.getOutputStream());
         byte[] imageBytes = this.imageBytes;
         // The image part is only sent when there is an image.
         if (imageBytes != null) {
            // Each part is a delimiter line, its headers, a blank line, the content and a CRLF;
            // the image part comes first as raw bytes under the name image.
            stream.writeBytes("--2f9d93959a3bc9d1b8d57c5a1fbb4695\r\n");
            stream.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\"" + fileName + "\"\r\n");
            stream.writeBytes("Content-Transfer-Encoding: binary\r\n");
            stream.writeBytes("Content-Type: application/octet-stream\r\n");
            stream.writeBytes("\r\n");
            stream.write(imageBytes);
            stream.writeBytes("\r\n");
         }
         stream.writeBytes("--2f9d93959a3bc9d1b8d57c5a1fbb4695\r\n");
         stream.writeBytes("Content-Disposition: form-data; name=\"dsXML\"\r\n");
         stream.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n");
         stream.writeBytes("\r\n");
         stream.write(xmlBytes);
         stream.writeBytes("\r\n");
         // The closing delimiter has a trailing -- that ends the multipart body.
         stream.writeBytes("--2f9d93959a3bc9d1b8d57c5a1fbb4695--\r\n");
         stream.flush();
         connection.connect();
         // getResponseCode waits for the server's reply, and its value decides what onPostExecute
         // does.
         this.statusCode = connection.getResponseCode();
         Log.i("uploadFile", "HTTP Response is : " + connection.getResponseMessage() + ": " + this.statusCode);
      } catch (Exception e) {
         Log.e("uploadFile", String.valueOf(e.getMessage()), e);
      } finally {
         // Closing and disconnecting run on both success and failure; a close error is ignored so
         // disconnect still happens.
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException ignored) {
            }
         }
         if (connection != null) {
            connection.disconnect();
         }
      }
      // The status is boxed as the task result, but onPostExecute reads the field rather than this
      // value.
      return this.statusCode;
   }

   @Override
   public final void onPostExecute(Object result) {
      // Only an exact 200 marks the boleto as uploaded; other 2xx codes do not.
      if (this.statusCode == 200) {
         this.service.updateBoletoUpload(this.cdChamado);
      }
      super.onPostExecute(result);
   }

   @Override
   public final void onPreExecute() {
      super.onPreExecute();
   }
}
