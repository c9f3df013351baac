package candidaturas;

import java.util.ArrayList;

import app.callbacks.CallbackAdapter2;

import br.com.midemex.DashboardFrotaActivity;
import br.com.midemex.model.Candidatura;
import br.com.midemex.util.ResultCallback;

// Answer of the sync asked for a pending candidature without a dispatch centre: the settings are
// stored and the dashboard goes on with the candidatures (CallbackAdapter2 kind 7, its
// default branch).
public final class CandidaturaListCallback implements ResultCallback {
    public final DashboardFrotaActivity activity;
    public final Candidatura candidatura;
    public final ArrayList<Candidatura> candidaturas;
    public final int kind;

    public CandidaturaListCallback(DashboardFrotaActivity activity, Candidatura candidatura, ArrayList<Candidatura> candidaturas, int kind) {
        this.activity = activity;
        this.candidatura = candidatura;
        this.candidaturas = candidaturas;
        this.kind = kind;
    }

    @Override
    public void onResult(String result) {
        activity.radioFilialSync.processSyncXml(result, new CallbackAdapter2(7, this, candidaturas));
    }
}
