/*
 * Loads the list of completed rides for a branch, vehicle and date range and fills the completed
 * rides screen with them. The background step posts an XML request and returns the reply text. The
 * UI step clears the fragment's ride list, parses one Chamado per chamado element and adds up
 * their values. It then always hides the progress bar, writes the total value and count into the
 * summary views, and copies the rides into the adapter.
 */
package app.ui2;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import app.adapter.MultiTypeAdapter;
import br.com.midemex.model.Chamado;
import br.com.midemex.util.XmlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * The fragment supplies both the ride list that is refilled and the views that show the totals.
 * The four request values are fixed per task instance.
 */
public final class ChamadoListTask extends AsyncTask {
    public final CompletedRideFragment screen;
    public final int branchId;
    public final int vehicleId;
    public final String startDate;
    public final String endDate;

    public ChamadoListTask(CompletedRideFragment screen, int branchId, int vehicleId, String startDate, String endDate) {
        this.screen = screen;
        this.branchId = branchId;
        this.vehicleId = vehicleId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // The first string passed to execute is the endpoint URL.
        String[] urls = (String[]) params;
        String response = "";
        try {
            String url = urls[0];
            String xml = "dsXML=<data><cdFilial>" + this.branchId + "</cdFilial>";
            // The driver id is always sent as 0. Only branch, vehicle and the two dates vary.
            xml = xml + "<cdPessoaMotorista>0</cdPessoaMotorista>";
            xml = xml + "<cdPessoaVeiculo>" + this.vehicleId + "</cdPessoaVeiculo>";
            // The dates are inserted into the XML exactly as given, without any reformatting.
            xml = xml + "<dtInicial>" + this.startDate + "</dtInicial>";
            xml = xml + "<dtFinal>" + this.endDate + "</dtFinal>";
            byte[] body = (xml + "</data>").getBytes(Charset.forName("UTF-8"));
            int length = body.length;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(length));
            connection.setDoOutput(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                stream.write(body);
            }
            connection.connect();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response = response + line + "\n";
                }
            } finally {
                connection.disconnect();
            }
            // Returns the full reply with a newline after each line, or whatever was read before
            // an exception.
            return response;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return response;
        }
    }

    @Override
    public final void onPostExecute(Object object) {
        String response = (String) object;
        CompletedRideFragment completedRideFragment = this.screen;
        // Declared outside the try so the summary in finally can show the sum reached even if
        // parsing stops part way.
        float total = 0.0F;
        try {
            // Clearing first means an empty or failed reply leaves the screen showing zero rides
            // instead of the previous results.
            completedRideFragment.rides.clear();
            if (!response.equals("")) {
                ArrayList items = completedRideFragment.rides;
                Element element = XmlUtils.parseXml(response);
                // Ride i reads the i-th occurrence of each field tag. This assumes every chamado
                // carries all six tags, in the same order.
                int count = element.getElementsByTagName("chamado").getLength();
                for (int i = 0; i < count; i++) {
                    String cdChamado = element.getElementsByTagName("cdChamado").item(i).getChildNodes().item(0).getNodeValue();
                    String dtChamado = element.getElementsByTagName("dtChamado").item(i).getChildNodes().item(0).getNodeValue();
                    String dsCategoria = element.getElementsByTagName("dsCategoria").item(i).getChildNodes().item(0).getNodeValue();
                    String vlChamado = element.getElementsByTagName("vlChamado").item(i).getChildNodes().item(0).getNodeValue();
                    String dsEnderecoOrigem = element.getElementsByTagName("dsEnderecoOrigem").item(i).getChildNodes().item(0).getNodeValue();
                    String dsEnderecoDestino = element.getElementsByTagName("dsEnderecoDestino").item(i).getChildNodes().item(0).getNodeValue();
                    // The value is added to the running total before the ride is built. If parsing
                    // cdChamado then fails, the loop stops with the rides added so far kept.
                    total += XmlUtils.toFloat(vlChamado);
                    items.add(new Chamado.ChamadoBuilder().setCdChamado(Integer.parseInt(cdChamado)).setDtChamado(dtChamado).setDsCategoria(dsCategoria).setVlChamado(vlChamado).setDsLogradouroOrigem(dsEnderecoOrigem).setDsLogradouroDestino(dsEnderecoDestino).build());
                }
            }
        } catch (Exception exception) {
            Log.e("CorridaConcluida", exception.getMessage());
        } finally {
            XmlUtils.hideProgress(completedRideFragment.progressBar, completedRideFragment.recyclerView);
            ArrayList items = completedRideFragment.rides;
            // Formats with grouping and two decimals in the default locale. For example, 1234.5
            // becomes "R$ 1,234.50" in an English locale.
            completedRideFragment.valueView.setText(String.format("R$ %,.2f", Float.valueOf(total)));
            completedRideFragment.totalView.setText(Integer.toString(items.size()));
            // averageView is shown only when the list is empty and hidden otherwise.
            if (items.size() == 0) {
                completedRideFragment.averageView.setVisibility(View.VISIBLE);
            } else {
                completedRideFragment.averageView.setVisibility(View.GONE);
            }
            MultiTypeAdapter adapter = completedRideFragment.adapter;
            // The adapter keeps its own list, so its contents are replaced with the rides and then
            // refreshed.
            ArrayList adapterItems = adapter.items;
            adapterItems.clear();
            adapterItems.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onProgressUpdate(Object[] objectArray) {
    }
}
