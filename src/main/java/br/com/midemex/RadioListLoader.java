/*
 * Fills the station list screen from the XML answer held in searchText. It clears stationList,
 * parses each "row" into a RadioTaxi built from the person code, branch code, name, trade name and
 * city, then copies the list into the adapter and refreshes it. An empty answer or any exception
 * while parsing dismisses the loading indicator and shows an error toast. A valid answer with no
 * rows shows an empty list and a message toast.
 */
package br.com.midemex;

import android.widget.Toast;

import app.adapter.MultiTypeAdapter;

import br.com.midemex.model.RadioTaxi;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class RadioListLoader implements Runnable {
    public final CandidatarRadioActivity activity;

    public RadioListLoader(CandidatarRadioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CandidatarRadioActivity self = activity;
        // self.self supplies the context used for toasts and for dismissing the loading indicator.
        CandidatarRadioActivity activity = self.self;
        // Cleared before parsing; on an exception the adapter is left untouched with its old
        // items, while stationList holds only the rows added before the failure.
        self.stationList.clear();
        try {
            String xml = self.searchText;
            // An empty answer is treated as a failed search.
            if (!xml.equals("")) {
                XmlUtils.dismissLoading(activity);
                Element elem = XmlUtils.parseXml(xml);
                NodeList lista = elem.getElementsByTagName("row");
                int listaSize = lista.getLength();
                if (listaSize > 0) {
                    int i = 0;
                    // A do-while is safe here because listaSize was checked to be above 0.
                    do {
                        // Each value is element i of that tag across the whole document, not
                        // looked up inside row i. A missing element, empty text or non-numeric
                        // code throws, and the catch handles it.
                        String codpessoa = elem.getElementsByTagName("cdPessoa").item(i).getChildNodes().item(0).getNodeValue();
                        String codfilial = elem.getElementsByTagName("cdFilial").item(i).getChildNodes().item(0).getNodeValue();
                        String nome = elem.getElementsByTagName("dsCodiNome").item(i).getChildNodes().item(0).getNodeValue();
                        String fantasia = elem.getElementsByTagName("dsNomeFantasia").item(i).getChildNodes().item(0).getNodeValue();
                        String cidade = elem.getElementsByTagName("dsCidade").item(i).getChildNodes().item(0).getNodeValue();
                        RadioTaxi ltrm = new RadioTaxi.RadioTaxiBuilder()
                                .setDsCodiNome(nome)
                                .setCdPessoaEstabelecimento(Integer.parseInt(codpessoa))
                                .setDsNomeFantasia(fantasia)
                                .setCdFilial(Integer.parseInt(codfilial))
                                .setDsCidade(cidade).build();
                        self.stationList.add(ltrm);
                        i++;
                    } while (i < listaSize);
                    MultiTypeAdapter adapter = self.adapter;
                    ArrayList<RadioTaxi> sl = self.stationList;
                    // Items are replaced, not appended, e.g. three rows leave exactly three items.
                    adapter.items.clear();
                    adapter.items.addAll(sl);
                    adapter.notifyDataSetChanged();
                } else {
                    MultiTypeAdapter adapter = self.adapter;
                    ArrayList<RadioTaxi> sl = self.stationList;
                    adapter.items.clear();
                    adapter.items.addAll(sl);
                    adapter.notifyDataSetChanged();
                    // The list is still cleared in the adapter before this toast, so old results
                    // disappear.
                    Toast.makeText(activity, R.string.noradiosnobairro, Toast.LENGTH_LONG).show();
                }
            } else {
                XmlUtils.dismissLoading(activity);
                Toast.makeText(activity, self.getResources().getString(R.string.errobuscatabelaprecosradio), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            XmlUtils.dismissLoading(activity);
            Toast.makeText(activity, self.getResources().getString(R.string.errobuscatabelaprecosradio), Toast.LENGTH_LONG).show();
        }
    }
}
