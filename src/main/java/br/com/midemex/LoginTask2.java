/*
 * Posts to a web service in the background and returns the whole reply as text, with the mode
 * fixed at construction picking the request. Mode 0 sends a cdPessoa to the URL in params[0]. The
 * other mode sends login data from params[0] to params[5] and copies some of it into the activity
 * for later use. Each request body is a form field dsXML holding URL-encoded XML whose values pass
 * through escapeXml. On completion the reply goes to a DispatchTask on a new thread, with code 25
 * for mode 0 and 26 otherwise.
 */
package br.com.midemex;

import android.os.AsyncTask;

import app.task.DispatchTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

// Mode 0 loads the variables of a user by cdPessoa, any other mode posts the login data.
public final class LoginTask2 extends AsyncTask {
  public final int mode;
  public final LoginActivity activity;

  public LoginTask2(LoginActivity loginactivity, int mode) {
    this.mode = mode;
    this.activity = loginactivity;
  }

  /**
   * Escapes the five XML special characters so a value can sit inside element text, for example
   * a&b<c becomes a&amp;b&lt;c. String.valueOf turns null into "null".
   */
  private static String escapeXml(Object value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  @Override
  public final Object doInBackground(Object[] aobj) {
    switch (mode) {
      case 0:
        {
          // Expects at least two strings, the URL and the person code. Fewer throw inside the try
          // and yield an empty reply.
          String[] params = (String[]) aobj;
          String s = "";
          try
          {
            String url = params[0];
            String xml = "<data><cdPessoa>" + escapeXml(params[1]) + "</cdPessoa>";
            // The XML is closed here before encoding. For cdPessoa 42 the body is
            // dsXML=%3Cdata%3E%3CcdPessoa%3E42%3C%2FcdPessoa%3E%3C%2Fdata%3E.
            byte[] bytes = ("dsXML=" + URLEncoder.encode(xml + "</data>", "UTF-8")).getBytes(Charset.forName("UTF-8"));
            // URL-encoded text is plain ASCII, so this byte count equals the character count and
            // is what Content-Length reports.
            int i = bytes.length;
            HttpURLConnection httpurlconnection = (HttpURLConnection) (new URL(url)).openConnection();
            httpurlconnection.setRequestMethod("POST");
            httpurlconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpurlconnection.setRequestProperty("charset", "utf-8");
            httpurlconnection.setRequestProperty("Content-Length", Integer.toString(i));
            httpurlconnection.setDoOutput(false);
            // This request allows 35 seconds to connect and 35 to read, against 15 for the login
            // post.
            httpurlconnection.setConnectTimeout(35000);
            httpurlconnection.setReadTimeout(35000);
            try (OutputStream dataoutputstream = new DataOutputStream(httpurlconnection.getOutputStream()))
            {
              dataoutputstream.write(bytes);
            }
            httpurlconnection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));
            // Each line is appended with "\n", so any reply with at least one line is non-empty. A
            // failure returns whatever was read before it, which is "" if nothing was.
            while (true)
            {
              String line = reader.readLine();
              if (line == null)
              {
                return s;
              }
              s = s + line + "\n";
            }
          }
          catch (Exception exception)
          {
            System.out.println(exception.getMessage());
          }
          return s;
        }
      default:
        {
          // Needs six strings: URL, login, password, origin type, name and provider user id. Fewer
          // throw and yield an empty reply.
          String[] params = (String[]) aobj;
          LoginActivity activity = this.activity;
          String s = "";
          try
          {
            String url = params[0];
            String xml = "<data><cdTipoLoginOrigem>" + escapeXml(params[3]) + "</cdTipoLoginOrigem>";
            xml = xml + "<cdFilial>" + escapeXml(activity.preferences.getString("prefCdFilialAtual", "")) + "</cdFilial>";
            // cdTipoOrigem is always 5. cdFilial comes from prefCdFilialAtual and is empty when
            // unset.
            xml = xml + "<cdTipoOrigem>5</cdTipoOrigem>";
            xml = xml + "<dsLogin>" + escapeXml(params[1]) + "</dsLogin>";
            xml = xml + "<dsSenha>" + escapeXml(params[2]) + "</dsSenha>";
            xml = xml + "<dsNome>" + escapeXml(params[4]) + "</dsNome>";
            xml = xml + "<providerUserId>" + escapeXml(params[5]) + "</providerUserId>";
            xml = xml + "</data>";
            // The raw, unescaped values are kept in userEmail, userId, userName and origin. The
            // login result handler reads them to compare the origin type and to open registration.
            activity.userEmail = params[1];
            activity.userId = params[3];
            activity.userName = params[4];
            activity.origin = params[5];
            byte[] bytes = ("dsXML=" + URLEncoder.encode(xml, "UTF-8")).getBytes(Charset.forName("UTF-8"));
            int i = bytes.length;
            HttpURLConnection httpurlconnection = (HttpURLConnection) (new URL(url)).openConnection();
            httpurlconnection.setRequestMethod("POST");
            httpurlconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpurlconnection.setRequestProperty("charset", "utf-8");
            httpurlconnection.setRequestProperty("Content-Length", Integer.toString(i));
            httpurlconnection.setDoOutput(false);
            httpurlconnection.setConnectTimeout(15000);
            httpurlconnection.setReadTimeout(15000);
            try (OutputStream dataoutputstream = new DataOutputStream(httpurlconnection.getOutputStream()))
            {
              dataoutputstream.write(bytes);
            }
            httpurlconnection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));
            while (true)
            {
              String line = reader.readLine();
              if (line == null)
              {
                return s;
              }
              s = s + line + "\n";
            }
          }
          catch (Exception exception)
          {
            System.out.println(exception.getMessage());
          }
          return s;
        }
    }
  }

  @Override
  public final void onPostExecute(Object response) {
    switch (mode) {
      case 0:
        {
          String s = (String) response;
          // The reply, possibly "", is handed to DispatchTask on its own thread with code 25 for
          // this mode and false as the last argument.
          new Thread(new DispatchTask(this, s, 25, false)).start();
          return;
        }
      default:
        {
          String s = (String) response;
          new Thread(new DispatchTask(this, s, 26, false)).start();
          return;
        }
    }
  }

  @Override
  public final void onProgressUpdate(Object[] aobj) {
    switch (mode) {
      case 0:
        {
          Integer[] progress = (Integer[]) aobj;
          return;
        }
      default:
        {
          Integer[] progress = (Integer[]) aobj;
          return;
        }
    }
  }
}
