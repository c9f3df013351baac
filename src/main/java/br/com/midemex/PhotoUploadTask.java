/*
 * Sends the contents of the bytes field to the URL in url on a background thread, as a single
 * multipart/form-data part named uploaded_file. The caller must set bytes, url and webView before
 * executing. The HTTP status lands in responseCode. On 200 the web view is notified through its
 * page's JavaScript callback with pendingId.
 */
package br.com.midemex;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

// Uploads the photo bytes as multipart/form-data and returns the HTTP response code.
public final class PhotoUploadTask extends AsyncTask {
  public byte bytes[];
  public int responseCode;
  public String url;
  public WebViewCustom webView;

  @Override
  public final Object doInBackground(Object aobj[]) {
    Long[] params = (Long[]) aobj;
    // Stays 0 when the URL is malformed, the connection fails or no status is read.
    responseCode = 0;
    HttpURLConnection connection = null;
    DataOutputStream dataoutputstream = null;
    try
    {
      ByteArrayInputStream inputstream = new ByteArrayInputStream(bytes);
      connection = (HttpURLConnection) (new URL(url)).openConnection();
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestProperty("ENCTYPE", "multipart/form-data");
      connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
      connection.setRequestProperty("uploaded_file", "motoFoto.jpg");
      dataoutputstream = new DataOutputStream(connection.getOutputStream());
      // The boundary "*****" must match the one in the Content-Type header. The part opens with
      // "--" plus the boundary, and the body closes with "--*****--".
      dataoutputstream.writeBytes("--*****\r\n");
      dataoutputstream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"motoFoto.jpg\"\r\n");
      dataoutputstream.writeBytes("\r\n");
      // Copies in chunks of at most 1 MiB (0x100000 bytes). For example, 2,621,440 bytes go as
      // 1,048,576, 1,048,576 and 524,288, after which the stream is at its end and read stops the
      // loop.
      int i = Math.min(inputstream.available(), 0x100000);
      byte abyte0[] = new byte[i];
      for (int j = inputstream.read(abyte0, 0, i); j > 0; j = inputstream.read(abyte0, 0, i))
      {
        dataoutputstream.write(abyte0, 0, i);
        i = Math.min(inputstream.available(), 0x100000);
      }
      dataoutputstream.writeBytes("\r\n");
      dataoutputstream.writeBytes((new StringBuilder()).append("--").append("*****").append("--").append("\r\n").toString());
      // getResponseCode completes the request and blocks until the server's status line arrives.
      responseCode = connection.getResponseCode();
      Log.i("uploadFile", "HTTP Response is : " + connection.getResponseMessage() + ": " + responseCode);
      inputstream.close();
      dataoutputstream.flush();
      dataoutputstream.close();
    }
    catch (MalformedURLException exception)
    {
      exception.printStackTrace();
      Log.e("Upload file to server", "error: " + exception.getMessage(), exception);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      Log.e("Upload file to server Exception", "Exception : " + exception.getMessage(), exception);
    }
    finally
    {
      // Runs on every path, so the stream and the connection are released even after an exception.
      if (dataoutputstream != null) {
        try {
          dataoutputstream.close();
        } catch (IOException ignored) {
        }
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
    return responseCode;
  }

  @Override
  public final void onPostExecute(Object uploadResult) {
    Integer result = (Integer) uploadResult;
    // Tests the field, which holds the same value as the returned result. On 200 a toast confirms
    // the upload, and the page's JavaScript callback is called with pendingId in double quotes.
    if (responseCode == 200) {
      WebViewCustom activity = this.webView;
      Toast.makeText(activity.appContext, activity.getResources().getString(R.string.ImagemEnviada), Toast.LENGTH_LONG).show();
      activity.webView.loadUrl("javascript:callback(\"" + activity.pendingId + "\")");
    }
    super.onPostExecute(result);
  }

  @Override
  public final void onPreExecute() {
    super.onPreExecute();
  }
}
