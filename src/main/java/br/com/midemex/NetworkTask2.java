package br.com.midemex;

import android.os.AsyncTask;
import android.util.Log;

import br.com.midemex.service.MideMexConnectionService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Kind 0: uploads one occurrence document image (TbChamadoOcorrenciaDocumento) as multipart/form-data.
 * Kinds 1 (ResumoChamadoFragment's rides summary) and 2 (CompletedCallsFragment's count and total) post the
 * branch, driver and person codes with a date range to the URL given to execute.
 */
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
  public int kind;
  public Object fragment;
  public String cdFilial;
  public String cdPessoaMotorista;
  public String cdPessoaVeiculo;
  public String dtInicial;
  public String dtFinal;

  public NetworkTask2() {
  }

  public NetworkTask2(Object fragment, String cdFilial, String cdPessoaMotorista, String cdPessoaVeiculo, String dtInicial, String dtFinal, int kind) {
    this.fragment = fragment;
    this.cdFilial = cdFilial;
    this.cdPessoaMotorista = cdPessoaMotorista;
    this.cdPessoaVeiculo = cdPessoaVeiculo;
    this.dtInicial = dtInicial;
    this.dtFinal = dtFinal;
    this.kind = kind;
  }

  @Override
  public final Object doInBackground(Object[] params) {
    if (kind != 0) {
      // Any failure returns what was read so far, "" when nothing was.
      String response = "";
      try {
        byte[] data = ("dsXML=<data><cdFilial>" + cdFilial + "</cdFilial><cdPessoaMotorista>" + cdPessoaMotorista
            + "</cdPessoaMotorista><cdPessoaVeiculo>" + cdPessoaVeiculo + "</cdPessoaVeiculo><dtInicial>" + dtInicial
            + "</dtInicial><dtFinal>" + dtFinal + "</dtFinal></data>").getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL((String) params[0]).openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("charset", "utf-8");
        conn.setRequestProperty("Content-Length", Integer.toString(data.length));
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
          wr.write(data);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
          response = response + line + "\n";
        }
      } catch (Exception e) {
        System.out.println(e.getMessage());
      }
      return response;
    }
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
    if (kind != 0) {
      return;
    }
    if (responseCode == 200) {
      service.deletarChamadoOcorrenciaImagem(documentId);
    }
    super.onPostExecute(result);
  }
}
