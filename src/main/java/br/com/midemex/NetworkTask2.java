/*
 * Runs one HTTP POST in the background in one of three modes chosen by kind, then applies the
 * outcome on the main thread. Kind 0 streams image bytes as a single multipart part and keeps the
 * status code, which onPostExecute checks before removing the uploaded row through the service.
 * Kinds 1 and 2 send an XML form field and collect the answer text. mostraResumo or
 * mostraEstatisticas then parse that text and fill the fragment's views. All inputs travel in
 * public fields, so they must be set before execute, and responseCode is shared between the
 * background and main-thread steps.
 */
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
 * branch, driver and person codes with a date range to the URL given to execute, and show the answer on that fragment.
 */
public final class NetworkTask2 extends AsyncTask {
  /**
   * service, imageBytes, cdChamado, documentId and url are set before execute. On HTTP 200 the
   * document row is deleted through the service, so the next pass uploads the next one.
   */
  public MideMexConnectionService service;
  /**
   * Written as the part body; when null, the part carries only its headers and an empty body.
   */
  public byte[] imageBytes;
  public int cdChamado;
  /**
   * Used with cdChamado to name the uploaded file and to pick the row deleted after a 200.
   */
  public int documentId;
  public String url;
  /**
   * Set in doInBackground and read in onPostExecute; it stays 0 when the upload throws before a
   * status arrives, so nothing is deleted.
   */
  public int responseCode;
  public int kind;
  /**
   * Cast in onPostExecute to the fragment type that matches kind, so it must agree with kind.
   */
  public Object fragment;
  public String cdFilial;
  public String cdPessoaMotorista;
  public String cdPessoaVeiculo;
  public String dtInicial;
  public String dtFinal;

  public NetworkTask2() {
  }

  /**
   * Used for kinds 1 and 2; url is not set here because the address comes as the first argument of
   * execute.
   */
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
        // The values are concatenated into the XML as given, giving a body of the form
        // dsXML=<data>...</data>.
        byte[] data = ("dsXML=<data><cdFilial>" + cdFilial + "</cdFilial><cdPessoaMotorista>" + cdPessoaMotorista
            + "</cdPessoaMotorista><cdPessoaVeiculo>" + cdPessoaVeiculo + "</cdPessoaVeiculo><dtInicial>" + dtInicial
            + "</dtInicial><dtFinal>" + dtFinal + "</dtFinal></data>").getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL((String) params[0]).openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("charset", "utf-8");
        // The length is taken from the encoded byte array, so multi-byte characters are counted
        // correctly.
        conn.setRequestProperty("Content-Length", Integer.toString(data.length));
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
          wr.write(data);
        }
        // HttpURLConnection throws on getInputStream for error statuses, which lands in the catch
        // with whatever was read so far.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
          String line;
          while ((line = reader.readLine()) != null) {
            // Every line gets a trailing newline, so a non-empty answer always ends with one.
            response = response + line + "\n";
          }
        } finally {
          conn.disconnect();
        }
      } catch (Exception e) {
        System.out.println(e.getMessage());
      }
      return response;
    }
    // Reset before the attempt so that any failure leaves 0.
    responseCode = 0;
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Connection", "Keep-Alive");
      // The boundary ***** must match the --***** delimiter lines written into the body below.
      connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
      try (DataOutputStream stream = new DataOutputStream(connection.getOutputStream())) {
        stream.writeBytes("--*****\r\n");
        // For example, cdChamado 12 and documentId 5 give the filename 12_5.jpeg.
        stream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + cdChamado + "_" + documentId + ".jpeg\"\r\n");
        stream.writeBytes("\r\n");
        if (imageBytes != null) {
          stream.write(imageBytes);
        }
        // The CRLF ends the part body, and the trailing -- marks the last boundary.
        stream.writeBytes("\r\n--*****--\r\n");
        stream.flush();
        // Read inside the try after flush so the whole body is sent first; the finally disconnects
        // even when this throws.
        responseCode = connection.getResponseCode();
      } finally {
        connection.disconnect();
      }
    } catch (Exception e) {
      Log.e("uploadFile", "Exception : " + e.getMessage(), e);
    }
    return responseCode;
  }

  @Override
  public final void onPostExecute(Object result) {
    // Kinds 1 and 2 return early, so the deletion below happens only for uploads.
    if (kind == 1) {
      mostraResumo((app.calls.ResumoChamadoFragment) fragment, (String) result);
      return;
    }
    if (kind == 2) {
      mostraEstatisticas((app.calls.CompletedCallsFragment) fragment, (String) result);
      return;
    }
    // Only exactly 200 counts as success; any other status leaves the row for a later pass.
    if (responseCode == 200) {
      service.deletarChamadoOcorrenciaImagem(documentId);
    }
    super.onPostExecute(result);
  }

  /** Kind 2: the count of completed rides and their total; 0 of each when the answer can't be read. */
  public static void mostraEstatisticas(app.calls.CompletedCallsFragment f, String resposta) {
    // These defaults are what the finally block shows when the answer is empty or fails to parse.
    int qtdChamados = 0;
    float vlTotalChamados = 0;
    String dsSimboloMonetario = "R$";
    try {
      if (!resposta.isEmpty()) {
        org.w3c.dom.Element xml = br.com.midemex.util.XmlUtils.parseXml(resposta);
        qtdChamados = Integer.parseInt(br.com.midemex.util.XmlTagUtils.getElementText(xml, "qtdChamados", 0, "0"));
        vlTotalChamados = Float.parseFloat(br.com.midemex.util.XmlTagUtils.getElementText(xml, "vlTotalChamados", 0, "0"));
        dsSimboloMonetario = br.com.midemex.util.XmlTagUtils.getElementText(xml, "dsSimboloMonetario", 0, "R$");
      }
    } catch (Exception e) {
      Log.e("CorridaConcluida", "Falha ao listar estatisticas do chamado concluido", e);
    } finally {
      f.firstStatView.setText(qtdChamados + "");
      // The output depends on the default locale; for example, R$ and 1234.5 become "R$ 1,234.50"
      // where the comma is the grouping separator.
      f.secondStatView.setText(String.format(dsSimboloMonetario + " %,.2f", vlTotalChamados));
    }
  }

  /**
   * Kind 1: the rides as fixed-width text grouped by day (consecutive equal dtChamado), each day closed by a
   * dashed line and its count and total; the progress dialog closes whatever the outcome.
   */
  public static void mostraResumo(app.calls.ResumoChamadoFragment f, String resposta) {
    try {
      // Cleared first, so an empty or unreadable answer leaves the list empty.
      f.resultList.clear();
      if (!resposta.isEmpty()) {
        org.w3c.dom.Element xml = br.com.midemex.util.XmlUtils.parseXml(resposta);
        java.text.NumberFormat formatter = java.text.NumberFormat.getCurrencyInstance();
        String total = f.getResources().getString(R.string.textTotal);
        String texto = "";
        String dtAnterior = "";
        float soma = 0;
        int nrTotalLinha = 0;
        // The fields are read by index from separate tag lists, which relies on every chamado
        // carrying exactly one of each tag in the same order; a missing one yields a null item and
        // lands in the catch.
        for (int i = 0; i < xml.getElementsByTagName("chamado").getLength(); i++) {
          String nrChamado = xml.getElementsByTagName("nrChamado").item(i).getTextContent();
          String formaPagamento = xml.getElementsByTagName("dsFormaPagamento").item(i).getTextContent();
          float vlChamado = br.com.midemex.util.XmlUtils.toFloat(xml.getElementsByTagName("vlChamado").item(i).getTextContent());
          String dtChamado = xml.getElementsByTagName("dtChamado").item(i).getTextContent();
          // A new date closes the previous day with its footer, when there is one, before writing
          // the new date header.
          if (!dtChamado.equals(dtAnterior)) {
            if (!texto.isEmpty()) {
              // The footer is a dashed line, then the day's number padded to width 2 and the
              // formatted sum padded to width 12; the running values are then reset for the next
              // day.
              texto += "\n----------------------\n" + app.calls.ResumoChamadoFragment.padString(String.valueOf(nrTotalLinha), 2, "0", "E")
                  + "  " + total + ":" + app.calls.ResumoChamadoFragment.padString(formatter.format(soma), 12, " ", "E") + "\n";
              soma = 0;
              nrTotalLinha = 0;
            }
            texto += "\n" + dtChamado;
          }
          dtAnterior = dtChamado;
          soma += vlChamado;
          nrTotalLinha += br.com.midemex.util.XmlUtils.toInt(nrChamado);
          f.resultList.add(nrChamado);
          // Each row holds nrChamado, the payment method and the value, padded to widths 2, 7 and
          // 12.
          texto += "\n" + app.calls.ResumoChamadoFragment.padString(nrChamado, 2, "0", "E") + " "
              + app.calls.ResumoChamadoFragment.padString(formaPagamento, 7, " ", "D")
              + app.calls.ResumoChamadoFragment.padString(formatter.format(vlChamado), 12, " ", "E");
        }
        // The loop closes a day only on a date change, so the last day's footer is added here.
        if (!texto.isEmpty()) {
          texto += "\n----------------------\n" + app.calls.ResumoChamadoFragment.padString(String.valueOf(nrTotalLinha), 2, "0", "E")
              + "  " + total + ":" + app.calls.ResumoChamadoFragment.padString(formatter.format(soma), 12, " ", "E") + "\n";
        }
        // Set only for a non-empty answer; an empty one leaves the previous text in place.
        f.txtTermoBusca.setText(texto);
      }
    } catch (Exception e) {
      Log.e("CorridaResumo", String.valueOf(e.getMessage()));
    } finally {
      // Placed in finally so the dialog closes on success, on an empty answer and on any
      // exception.
      f.mProgressDialog.dismiss();
    }
  }
}
