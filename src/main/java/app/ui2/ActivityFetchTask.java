/*
 * Loads the activity list for one chamado from a server and shows it in the owning fragment.
 * doInBackground posts an XML form field built from the branch and chamado codes to the URL given
 * as the first execute argument. It returns the response text, or whatever was read before a
 * failure. onPostExecute then runs on the UI thread and rebuilds owner.items from the atividade
 * elements. Whether or not parsing succeeds, it hides the progress indicator, toggles the empty
 * view and copies the items into the adapter.
 */
package app.ui2;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import br.com.midemex.model.ChamadoAtividade;
import br.com.midemex.model.Status;
import br.com.midemex.util.XmlUtils;

import app.adapter.MultiTypeAdapter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.w3c.dom.Element;

public final class ActivityFetchTask extends AsyncTask {
   /**
    * Fragment whose items, progressBar, recyclerView, emptyView and adapter are read and replaced
    * in onPostExecute.
    */
   public final ActivityListFragment owner;
   /**
    * Both codes are written as plain numbers into the request body.
    */
   public final int filialCode;
   public final int chamadoCode;

   public ActivityFetchTask(final ActivityListFragment owner, final int filialCode, final int chamadoCode) {
      super();
      this.owner = owner;
      this.filialCode = filialCode;
      this.chamadoCode = chamadoCode;
   }

   @Override
   public final Object doInBackground(Object[] params) {
      // Only index 0 is used. An empty params array throws inside the try, so the task yields "".
      String[] urls = (String[]) params;
      String response = "";
      try {
         String url = urls[0];
         String data = "dsXML=<data><cdFilial>" + this.filialCode + "</cdFilial>";
         String dataWithChamado = data + "<cdChamado>" + this.chamadoCode + "</cdChamado>";
         // For filialCode 3 and chamadoCode 42 the body is
         // dsXML=<data><cdFilial>3</cdFilial><cdChamado>42</cdChamado></data>. Content-Length is
         // taken from the UTF-8 byte count, not the character count.
         byte[] body = (dataWithChamado + "</data>").getBytes(Charset.forName("UTF-8"));
         int length = body.length;
         HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
         connection.setRequestMethod("POST");
         connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         connection.setRequestProperty("charset", "utf-8");
         connection.setRequestProperty("Content-Length", Integer.toString(length));
         connection.setDoOutput(false);
         // A connect or read timeout after 15 seconds lands in the catch below, which returns the
         // text read so far.
         connection.setConnectTimeout(15000);
         connection.setReadTimeout(15000);
         try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
            stream.write(body);
         }
         connection.connect();
         // Each line is appended with "\n", so a non-empty result ends in a newline. The finally
         // disconnects even when the loop returns at end of stream.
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
         // The returned response is "" unless the failure happened partway through reading.
         System.out.println(e.getMessage());
         return response;
      }
   }

   @Override
   public final void onPostExecute(Object result) {
      String response = (String) result;
      try {
         // Clearing first means a failed or empty response leaves an empty list instead of the
         // previous entries.
         owner.items.clear();
         if (!response.equals("")) {
            Element element = XmlUtils.parseXml(response);
            // The four field lists below are indexed with the same i as the atividade count.
            // Values therefore pair up only when each atividade holds one of each tag, in document
            // order.
            int count = element.getElementsByTagName("atividade").getLength();
            for (int i = 0; i < count; i++) {
               // Yields "" when the tag is missing or the i-th element has no child node. An index
               // past the end of a shorter list makes item(i) null. The resulting exception is
               // caught below, and the items added so far are kept.
               String hrOperacao = element.getElementsByTagName("hrOperacao") != null
                       && element.getElementsByTagName("hrOperacao").getLength() > 0
                       && element.getElementsByTagName("hrOperacao").item(i).getChildNodes().getLength() > 0
                       && element.getElementsByTagName("hrOperacao").item(i).getChildNodes().item(0) != null
                       ? element.getElementsByTagName("hrOperacao").item(i).getChildNodes().item(0).getNodeValue()
                       : "";
               String cdStatus = element.getElementsByTagName("cdStatus") != null
                       && element.getElementsByTagName("cdStatus").getLength() > 0
                       && element.getElementsByTagName("cdStatus").item(i).getChildNodes().getLength() > 0
                       && element.getElementsByTagName("cdStatus").item(i).getChildNodes().item(0) != null
                       ? element.getElementsByTagName("cdStatus").item(i).getChildNodes().item(0).getNodeValue()
                       : "";
               String dsStatus = element.getElementsByTagName("dsStatus") != null
                       && element.getElementsByTagName("dsStatus").getLength() > 0
                       && element.getElementsByTagName("dsStatus").item(i).getChildNodes().getLength() > 0
                       && element.getElementsByTagName("dsStatus").item(i).getChildNodes().item(0) != null
                       ? element.getElementsByTagName("dsStatus").item(i).getChildNodes().item(0).getNodeValue()
                       : "";
               String dsObs = element.getElementsByTagName("dsObs") != null
                       && element.getElementsByTagName("dsObs").getLength() > 0
                       && element.getElementsByTagName("dsObs").item(i).getChildNodes().getLength() > 0
                       && element.getElementsByTagName("dsObs").item(i).getChildNodes().item(0) != null
                       ? element.getElementsByTagName("dsObs").item(i).getChildNodes().item(0).getNodeValue()
                       : "";
               // cdStatus is converted with XmlUtils.toInt before it is paired with dsStatus in
               // the Status object.
               owner.items.add(new ChamadoAtividade.ChamadoAtividadeBuilder().setHrOperacao(hrOperacao)
                       .setObStatus(new br.com.midemex.model.Status(XmlUtils.toInt(cdStatus), dsStatus))
                       .setDsObs(dsObs).build());
            }
         }
      } catch (Exception e) {
         Log.e("CorridaAtividade", e.getMessage());
      } finally {
         // Sempre esconde o carregamento e atualiza a lista exibida
         XmlUtils.hideProgress(owner.progressBar, owner.recyclerView);
         // These steps run whether parsing succeeded or failed. The empty view is shown only when
         // no item was added.
         ArrayList items = owner.items;
         if (items.size() == 0) {
            owner.emptyView.setVisibility(View.VISIBLE);
         } else {
            owner.emptyView.setVisibility(View.GONE);
         }
         MultiTypeAdapter adapter = owner.adapter;
         // The adapter keeps its own list, so it is cleared and refilled from owner.items before
         // notifyDataSetChanged.
         ArrayList adapterItems = adapter.items;
         adapterItems.clear();
         adapterItems.addAll(items);
         adapter.notifyDataSetChanged();
      }
   }

   @Override
   public final void onProgressUpdate(Object[] progress) {
      Integer[] values = (Integer[]) progress;
   }
}
