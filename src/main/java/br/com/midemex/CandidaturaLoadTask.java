/*
 * Rebuilds the dashboard's list of pending candidaturas from the XML text held in the activity's
 * cachedValue, then shows or hides the dashboard cards, action button and help text to match. Each
 * ObCandidatura record becomes a Candidatura with nested RadioTaxi, Status and DadoAcessoTerminal
 * values, stored in pendingCandidaturas and copied into candidaturaAdapter's items. An empty
 * cached value, a parse failure or any bad field leads to the same error state: loading dismissed,
 * second card shown and an error toast. It changes view visibility and shows toasts directly, so
 * it must run on the main thread.
 */
package br.com.midemex;

import android.view.View;
import android.widget.Toast;

import app.adapter.MultiTypeAdapter;

import br.com.midemex.model.Candidatura;
import br.com.midemex.model.DadoAcessoTerminal;
import br.com.midemex.model.RadioTaxi;
import br.com.midemex.model.Status;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class CandidaturaLoadTask implements Runnable {

    public final DashboardFrotaActivity activity;

    public CandidaturaLoadTask(DashboardFrotaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DashboardFrotaActivity activity = this.activity;
        // self supplies the context used to dismiss the loading indicator and to show the toasts.
        DashboardFrotaActivity innerActivity = this.activity.self;

        ArrayList<Candidatura> pendentes = activity.pendingCandidaturas;
        // The list is emptied first so each run replaces rather than appends;
        // DashboardFrotaClickListener later reads this same list.
        pendentes.clear();

        // All three optional views start hidden; each branch below then shows only what its
        // outcome needs.
        activity.cardSecond.setVisibility(View.GONE);
        activity.actionButton.setVisibility(View.GONE);
        activity.helpTextView.setVisibility(View.GONE);

        try {

            String jsonData = activity.cachedValue;

            // An empty value is treated as a failed query; a null one makes equals throw, which
            // the catch turns into the same error state.
            if (!jsonData.equals("")) {
                XmlUtils.dismissLoading(innerActivity);

                Element rootElement = XmlUtils.parseXml(jsonData);
                // Only the count of ObCandidatura elements is used; the fields are read by index r
                // from document-wide lists of each tag, so record r pairs with the r-th
                // CdPessoaMotorista, the r-th DsStatus and so on. This holds only while every
                // record carries each tag once; a missing tag leaves item(r) null and the
                // exception reaches the catch.
                NodeList dataO2 = rootElement.getElementsByTagName("ObCandidatura");
                int dataO2Size = dataO2.getLength();

                if (dataO2Size > 0) {
                    activity.cardFirst.setVisibility(View.GONE);
                    activity.actionButton.setVisibility(View.VISIBLE);
                    activity.helpTextView.setVisibility(View.VISIBLE);

                    for (int r = 0; r < dataO2Size; r++) {
                        // Required field: an element with no text child gives a null item(0), and
                        // getNodeValue on it throws, ending the whole load in the error state.
                        String estabelecimentoCod = rootElement.getElementsByTagName("CdPessoaEstabelecimento").item(r).getChildNodes().item(0).getNodeValue();
                        String motoristaCod = rootElement.getElementsByTagName("CdPessoaMotorista").item(r).getChildNodes().item(0).getNodeValue();
                        String motoristaStatus = rootElement.getElementsByTagName("CdPessoaMotoristaCandidatura").item(r).getChildNodes().item(0).getNodeValue();
                        String msgRejeicao = "";

                        // DsMotivo, DsLoginTerminal, DsSenhaTerminal, DsSigla and CdPessoaDespacho
                        // may be empty; when their element has no text child the preset default is
                        // kept.
                        if (rootElement.getElementsByTagName("DsMotivo").item(r).getChildNodes().item(0) != null) {
                            msgRejeicao = rootElement.getElementsByTagName("DsMotivo").item(r).getChildNodes().item(0).getNodeValue();
                        }

                        String dtValor = rootElement.getElementsByTagName("DtCandidatura").item(r).getChildNodes().item(0).getNodeValue();
                        String dsNomeFantasia = rootElement.getElementsByTagName("DsNomeFantasia").item(r).getChildNodes().item(0).getNodeValue();
                        String cdFilial = rootElement.getElementsByTagName("CdFilial").item(r).getChildNodes().item(0).getNodeValue();
                        String cdStatus = rootElement.getElementsByTagName("CdStatus").item(r).getChildNodes().item(0).getNodeValue();
                        String dsStatus = rootElement.getElementsByTagName("DsStatus").item(r).getChildNodes().item(0).getNodeValue();
                        String dsCodiNome = rootElement.getElementsByTagName("DsCodiNome").item(r).getChildNodes().item(0).getNodeValue();

                        String dslogin = "";

                        if (rootElement.getElementsByTagName("DsLoginTerminal").item(r).getChildNodes().item(0) != null) {
                            dslogin = rootElement.getElementsByTagName("DsLoginTerminal").item(r).getChildNodes().item(0).getNodeValue();
                        }

                        String dssenha = "";

                        if (rootElement.getElementsByTagName("DsSenhaTerminal").item(r).getChildNodes().item(0) != null) {
                            dssenha = rootElement.getElementsByTagName("DsSenhaTerminal").item(r).getChildNodes().item(0).getNodeValue();
                        }

                        String dslogo = "";

                        if (rootElement.getElementsByTagName("DsSigla").item(r).getChildNodes().item(0) != null) {
                            dslogo = rootElement.getElementsByTagName("DsSigla").item(r).getChildNodes().item(0).getNodeValue();
                        }

                        // The -1 default lets parseInt below succeed when no despacho code is
                        // sent; DashboardFrotaClickListener only uses the code when it is above
                        // zero.
                        String cdPessoaDespacho = "-1";

                        if (rootElement.getElementsByTagName("CdPessoaDespacho").item(r).getChildNodes().item(0) != null) {
                            cdPessoaDespacho = rootElement.getElementsByTagName("CdPessoaDespacho").item(r).getChildNodes().item(0).getNodeValue();
                        }

                        // Compares the raw CdFilial text, before it is parsed, against the
                        // activity's filiaisRadios.
                        boolean stSincronizado = activity.filiaisRadios.contains(cdFilial);

                        // Each parseInt throws NumberFormatException on non-numeric text;
                        // pendentes then keeps the records added before the failure, the adapter
                        // keeps its old items, and the catch shows the error state.
                        pendentes.add(new Candidatura.CandidaturaBuilder()
                                .setStSincronizado(stSincronizado)
                                .setRadioTaxi(new RadioTaxi.RadioTaxiBuilder()
                                        .setCdPessoaEstabelecimento(Integer.parseInt(estabelecimentoCod))
                                        .setDsNomeFantasia(dsNomeFantasia)
                                        .setCdFilial(Integer.parseInt(cdFilial))
                                        .setDsCodiNome(dsCodiNome)
                                        .build()
                                )
                                .setCdPessoaMotorista(Integer.parseInt(motoristaCod))
                                .setCdPessoaMotoristaCandidatura(Integer.parseInt(motoristaStatus))
                                .setDsMotivo(msgRejeicao)
                                .setDtCandidatura(dtValor)
                                .setDsSigla(dslogo)
                                .setCdPessoaDespacho(Integer.parseInt(cdPessoaDespacho))
                                .setStatus(new Status(Integer.parseInt(cdStatus), dsStatus))
                                .setDadoAcessoTerminal(new DadoAcessoTerminal.DadoAcessoTerminalBuilder()
                                        .setDsSenhaTerminal(dssenha)
                                        .setDsLoginTerminal(dslogin)
                                        .build()
                                )
                                .build()
                        );
                    }

                    // The adapter is touched only after every record has parsed; its backing list
                    // gets the new records and the view is redrawn.
                    MultiTypeAdapter adapter = activity.candidaturaAdapter;
                    ArrayList items = adapter.items;
                    items.clear();
                    items.addAll(pendentes);
                    adapter.notifyDataSetChanged();
                } else {
                    // A valid response with no records shows the first card and empties the
                    // adapter, since pendentes was cleared above.
                    activity.cardFirst.setVisibility(View.VISIBLE);
                    activity.actionButton.setVisibility(View.GONE);
                    activity.helpTextView.setVisibility(View.GONE);

                    MultiTypeAdapter adapter = activity.candidaturaAdapter;
                    ArrayList items = adapter.items;
                    items.clear();
                    items.addAll(pendentes);
                    adapter.notifyDataSetChanged();
                }
            } else {

                // Same error state as the catch below, reached without an exception.
                XmlUtils.dismissLoading(innerActivity);
                activity.cardSecond.setVisibility(View.VISIBLE);
                activity.actionButton.setVisibility(View.GONE);
                activity.helpTextView.setVisibility(View.GONE);
                Toast.makeText(innerActivity, activity.getResources().getString(R.string.erro_consulta_candidaturas), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception, whether from parsing, a missing tag or a bad number, lands here.
            XmlUtils.dismissLoading(innerActivity);

            activity.cardSecond.setVisibility(View.VISIBLE);
            activity.actionButton.setVisibility(View.GONE);
            activity.helpTextView.setVisibility(View.GONE);
            Toast.makeText(innerActivity, activity.getResources().getString(R.string.erro_consulta_candidaturas), Toast.LENGTH_LONG).show();
        }
    }
}
