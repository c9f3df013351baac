/*
 * Handles clicks on the fleet dashboard, one listener per kind. Kind 2 filters the pending
 * candidaturas built by CandidaturaLoadTask and starts processing or synchronising the first
 * remaining one; kinds 0 and 1 open the radio choice; any other kind reloads the dashboard.
 */
package br.com.midemex;

import android.view.View;

import br.com.midemex.Enums.TipoApp;
import br.com.midemex.model.Candidatura;
import br.com.midemex.util.DriverAppColumns;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;

import candidaturas.CandidaturaSyncCallback;
import candidaturas.CandidaturaListCallback;

public final class DashboardFrotaClickListener implements View.OnClickListener {

    public final DashboardFrotaActivity activity;

    public final int kind;

    public DashboardFrotaClickListener(DashboardFrotaActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DashboardFrotaActivity activity = this.activity;
        switch (this.kind) {
            case 2:
                ArrayList<Candidatura> pendentes = activity.pendingCandidaturas;

                ArrayList<Candidatura> novaListaPendentes = new ArrayList<>();

                // Keeps candidaturas with status 59, clears the stored data of the others
                for (int i = 0; i < pendentes.size(); i++) {
                    Candidatura candidaturaPendente = pendentes.get(i);
                    if (candidaturaPendente.getStatus().getCdStatus() == 59) {
                        novaListaPendentes.add(candidaturaPendente);
                    } else {
                        // Both stores are keyed by the filial code as decimal text, for example 12
                        // becomes "12".
                        activity.databasePreferences.apagarPreferenciasBase(Integer.toString(candidaturaPendente.getRadioTaxi().getCdFilial()));

                        XmlUtils.clearBase(activity.getApplicationContext(), Integer.toString(candidaturaPendente.getRadioTaxi().getCdFilial()));
                    }
                }

                // Nothing happens when no record has status 59; otherwise only the first kept
                // record drives the next step, while the whole filtered list is passed on.
                if (novaListaPendentes.size() != 0) {
                    Candidatura candidaturaPendente = novaListaPendentes.get(0);

                    activity.saveTerminalData(candidaturaPendente);

                    // stSincronizado was set in CandidaturaLoadTask from whether the CdFilial text
                    // is in filiaisRadios.
                    if (candidaturaPendente.getStSincronizado()) {

                        // Sets the current filial only when none is stored yet, meaning an empty
                        // string or "0".
                        if (activity.appPreferences.getCdFilialAtual().equals("") || activity.appPreferences.getCdFilialAtual().equals("0"))
                            activity.appPreferences.setPreference("prefCdFilialAtual", "" + candidaturaPendente.getRadioTaxi().getCdFilial());

                        activity.processCandidaturas(novaListaPendentes);
                    } else {
                        // cdPessoaDespacho is -1 when the record had no despacho code, so only a
                        // real code is sent, together with its filial; otherwise both are sent
                        // empty and a different callback handles the reply.
                        if (candidaturaPendente.getCdPessoaDespacho() > 0) {
                            activity.candidaturaApi.getListaSincronizacao(false, Integer.toString(candidaturaPendente.getCdPessoaDespacho()), Integer.toString(candidaturaPendente.getRadioTaxi().getCdFilial()), activity.deviceLogin, new CandidaturaSyncCallback(activity, novaListaPendentes, 21, false));
                        } else {
                            activity.candidaturaApi.getListaSincronizacao(false, "", "", activity.deviceLogin, new CandidaturaListCallback(activity, candidaturaPendente, novaListaPendentes, 6));
                        }
                    }
                }

                break;
            case 1: {
                // Kinds 0 and 1 behave the same: choice 2 for the FROTA app type, -1 for any
                // other.
                if (DriverAppColumns.driverType == TipoApp.FROTA.getId()) {
                    activity.showRadioChoice(2);
                } else activity.showRadioChoice(-1);
                break;
            }
            case 0: {
                if (DriverAppColumns.driverType == TipoApp.FROTA.getId()) {
                    activity.showRadioChoice(2);
                } else activity.showRadioChoice(-1);
                break;
            }
            default:
                activity.loadDashboard();
        }
    }
}
