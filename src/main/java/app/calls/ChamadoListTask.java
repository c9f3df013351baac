/*
 * Loads one page of completed rides for CompletedCallsFragment and appends it to the fragment's
 * adapter. doInBackground posts the filter and the fragment's current pageIndex/maxItems range as
 * one XML form field and returns the raw reply text. onPostExecute runs on the UI thread: it
 * parses the rides, inserts them, updates hasMore and advances the range. The fragment must hold
 * this task in listTask when it finishes, or the result is ignored. pageIndex, maxItems and
 * hasMore are read or written by both sides.
 */
package app.calls;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import app.adapter.MultiTypeAdapter;

import br.com.midemex.model.Chamado;
import br.com.midemex.model.FormaPagamento;
import br.com.midemex.util.XmlTagUtils;
import br.com.midemex.util.XmlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Each instance makes one request. The filter values are fixed at construction, while the page
 * range is read from the fragment when the background work starts.
 */
public final class ChamadoListTask extends AsyncTask<String, Integer, String> {
    public final int branchId;
    public final String endDate;
    public final CompletedCallsFragment fragment;
    public final int driverId;
    public final String startDate;
    public final int vehicleId;

    public ChamadoListTask(CompletedCallsFragment completedCallsFragment, int branchId, int driverId, int vehicleId, String startDate, String endDate) {
        this.fragment = completedCallsFragment;
        this.branchId = branchId;
        this.driverId = driverId;
        this.vehicleId = vehicleId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public final void onProgressUpdate(Integer[] values) {
    }

    @Override
    public final String doInBackground(String... urls) {
        CompletedCallsFragment completedCallsFragment = this.fragment;
        // Any exception returns null, which onPostExecute logs without ending the list.
        String response = "";
        try {
            String url = urls[0];
            // The body is a single form field, dsXML, whose value is the XML document. With
            // pageIndex 0 and maxItems 10, the range part reads
            // <nrInicial>0</nrInicial><nrFinal>10</nrFinal>.
            String branchXml = "dsXML=<data><cdFilial>" + this.branchId + "</cdFilial>";
            String driverXml = branchXml + "<cdPessoaMotorista>" + this.driverId + "</cdPessoaMotorista>";
            String vehicleXml = driverXml + "<cdPessoaVeiculo>" + this.vehicleId + "</cdPessoaVeiculo>";
            String startDateXml = vehicleXml + "<dtInicial>" + this.startDate + "</dtInicial>";
            String endDateXml = startDateXml + "<dtFinal>" + this.endDate + "</dtFinal>";
            String startIndexXml = endDateXml + "<nrInicial>" + completedCallsFragment.pageIndex + "</nrInicial>";
            String endIndexXml = startIndexXml + "<nrFinal>" + completedCallsFragment.maxItems + "</nrFinal>";
            byte[] bytes = (endIndexXml + "</data>").getBytes(Charset.forName("UTF-8"));
            // Content-Length is the UTF-8 byte count, not the character count, so each non-ASCII
            // character adds two or more.
            int length = bytes.length;
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("charset", "utf-8");
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(length));
            httpURLConnection.setDoOutput(false);
            // Connecting and reading each give up after 15000 ms; a timeout throws into the catch
            // and returns null.
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);
            try (DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream())) {
                dataOutputStream.write(bytes);
            }
            httpURLConnection.connect();
            // Each line gets a trailing newline, so a reply of lines "a" and "b" becomes "a\nb\n".
            // A reply with no body leaves response as "", which onPostExecute treats as the end of
            // the list.
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()))) {
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    response = response + line + "\n";
                }
            } finally {
                httpURLConnection.disconnect();
            }
            return response;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        }
    }

    @Override
    public final void onPostExecute(String result) {
        CompletedCallsFragment completedCallsFragment = this.fragment;
        // A result from a task the fragment has since replaced is dropped before any state
        // changes, including the progress bar.
        if (this != completedCallsFragment.listTask) {
            return;
        }
        try {
            // loading is cleared first, so the scroll listener can allow another page even if
            // parsing fails below.
            completedCallsFragment.loading = false;
            // null means the request threw; hasMore, pageIndex and maxItems stay as they were, so
            // a later request repeats the same range.
            if (result == null) {
                Log.e("CorridaConcluida", "Falha ao listar chamado");
            } else if (result.isEmpty()) {
                completedCallsFragment.hasMore = false;
            } else {
                Element root = XmlUtils.parseXml(result);
                // Fields are matched by position: the i-th occurrence of each tag in the whole
                // document is taken as part of the i-th chamado. A missing tag or one with no text
                // throws, and the catch drops the whole page before any of it is added.
                int length = root.getElementsByTagName("chamado").getLength();
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < length; i++) {
                    // cdChamado must parse as an int: "12" becomes 12, and anything non-numeric
                    // throws into the catch.
                    String cdChamado = root.getElementsByTagName("cdChamado").item(i).getChildNodes().item(0).getNodeValue();
                    String nrChamado = root.getElementsByTagName("nrChamado").item(i).getChildNodes().item(0).getNodeValue();
                    String dtChamado = root.getElementsByTagName("dtChamado").item(i).getChildNodes().item(0).getNodeValue();
                    String dsCategoria = root.getElementsByTagName("dsCategoria").item(i).getChildNodes().item(0).getNodeValue();
                    String vlChamado = root.getElementsByTagName("vlChamado").item(i).getChildNodes().item(0).getNodeValue();
                    String dsEnderecoOrigem = root.getElementsByTagName("dsEnderecoOrigem").item(i).getChildNodes().item(0).getNodeValue();
                    String dsEnderecoDestino = root.getElementsByTagName("dsEnderecoDestino").item(i).getChildNodes().item(0).getNodeValue();
                    String dsStatus = root.getElementsByTagName("dsStatus").item(i).getChildNodes().item(0).getNodeValue();
                    String dsSimboloMonetario = root.getElementsByTagName("dsSimboloMonetario").item(i).getChildNodes().item(0).getNodeValue();
                    String stSituacao = root.getElementsByTagName("stSituacao").item(i).getChildNodes().item(0).getNodeValue();
                    String dsPreferencia = root.getElementsByTagName("dsPreferencia").item(i).getChildNodes().item(0).getNodeValue();
                    String dsFormaPagamento = root.getElementsByTagName("dsFormaPagamento").item(i).getChildNodes().item(0).getNodeValue();
                    String dsCodigoPagamento = root.getElementsByTagName("dsCodigoPagamento").item(i).getChildNodes().item(0).getNodeValue();
                    // This is the only field read through a helper, with "" passed as the
                    // fallback.
                    String nrDespachoPrioridade = XmlTagUtils.getElementText(root, "nrDespachoPrioridade", i, "");
                    Chamado chamado = new Chamado.ChamadoBuilder().setCdChamado(Integer.parseInt(cdChamado)).setDtChamado(dtChamado).setDsCategoria(dsCategoria).setVlChamado(vlChamado).setDsLogradouroOrigem(dsEnderecoOrigem).setDsLogradouroDestino(dsEnderecoDestino).setDsStatus(dsStatus).setDsSimboloMonetario(dsSimboloMonetario).setNrChamado(nrChamado).setStSituacao(stSituacao).setDsPreferencia(dsPreferencia).setFormaPagamento(new FormaPagamento.FormaPagamentoBuilder().setDsCodigoPagamento(dsCodigoPagamento).setDsFormaPagamento(dsFormaPagamento).build()).setNrDespachoPrioridade(nrDespachoPrioridade).build();
                    arrayList.add(chamado);
                }
                MultiTypeAdapter multiTypeAdapter = completedCallsFragment.adapter;
                ArrayList items = multiTypeAdapter.items;
                // The old size is where the insert starts: with 10 items and 5 new rides,
                // positions 10 to 14 are announced.
                int size = items.size();
                items.addAll(arrayList);
                multiTypeAdapter.notifyItemRangeInserted(size, arrayList.size());
                // A reply with zero chamado elements also ends paging.
                completedCallsFragment.hasMore = arrayList.size() > 0;
                // Advance the requested range by one page.
                int end = completedCallsFragment.maxItems;
                // With pageIndex 0, maxItems 10 and pageSize 10, the next request asks for 10 to
                // 20.
                completedCallsFragment.pageIndex = end;
                completedCallsFragment.maxItems = end + completedCallsFragment.pageSize;
            }
            // Skipped when parsing throws, which leaves the button as it was.
            completedCallsFragment.setActionButtonVisible(completedCallsFragment.hasMore);
        } catch (Exception e) {
            Log.e("CorridaConcluida", "Falha ao listar chamado", e);
        } finally {
            // Runs on every path past the stale-task check, so the progress bar is hidden after
            // success, failure or an exception.
            XmlUtils.hideProgress(completedCallsFragment.progressBar, completedCallsFragment.recyclerView);
            // The empty view shows only while nothing is listed and the range has no more rides.
            if (completedCallsFragment.adapter.items.size() == 0 && !completedCallsFragment.hasMore) {
                completedCallsFragment.emptyStatView.setVisibility(View.VISIBLE);
            } else {
                completedCallsFragment.emptyStatView.setVisibility(View.GONE);
            }
        }
    }
}
