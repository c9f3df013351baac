package br.com.midemex;

import android.os.AsyncTask;
import android.util.Log;

import br.com.midemex.service.MideMexConnectionService;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Uploads one occurrence document image (TbChamadoOcorrenciaDocumento) as multipart/form-data.
public final class NetworkTask2 extends AsyncTask {
  /**
   * service, imageBytes, cdChamado, documentId and url are set before execute. On HTTP 200 the
   * document row is deleted through the service, so the next pass uploads the next one.
   */
  public MideMexConnectionService service;
  public byte[] imageBytes;
  public int cdChamado;
  public int documentId;
  public String url;
  public int responseCode;

  @Override
  public final Object doInBackground(Object[] params) {
    responseCode = 0;
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
      DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
      stream.writeBytes("--*****\r\n");
      stream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + cdChamado + "_" + documentId + ".jpeg\"\r\n");
      stream.writeBytes("\r\n");
      if (imageBytes != null) {
        stream.write(imageBytes);
      }
      stream.writeBytes("\r\n--*****--\r\n");
      stream.flush();
      responseCode = connection.getResponseCode();
      stream.close();
    } catch (Exception e) {
      Log.e("uploadFile", "Exception : " + e.getMessage(), e);
    }
    return responseCode;
  }

  @Override
  public final void onPostExecute(Object result) {
    if (responseCode == 200) {
      service.deletarChamadoOcorrenciaImagem(documentId);
    }
    super.onPostExecute(result);
  }
}
