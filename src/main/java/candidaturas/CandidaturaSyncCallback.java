package candidaturas;

import java.util.ArrayList;

import app.callbacks.CallbackAdapter2;

import br.com.midemex.DashboardFrotaActivity;
import br.com.midemex.model.Candidatura;
import br.com.midemex.util.ResultCallback;

// Answer of the branch sync asked for the first pending candidature that has a dispatch centre:
// the branch settings are stored and the dashboard goes on with the candidatures (CallbackAdapter2
// kind 6).
public final class CandidaturaSyncCallback implements ResultCallback {
    public final DashboardFrotaActivity activity;
    public final ArrayList<Candidatura> candidaturas;
    public final int kind;
    public final boolean stSincronizado;

    public CandidaturaSyncCallback(DashboardFrotaActivity activity, ArrayList<Candidatura> candidaturas, int kind, boolean stSincronizado) {
        this.activity = activity;
        this.candidaturas = candidaturas;
        this.kind = kind;
        this.stSincronizado = stSincronizado;
    }

    @Override
    public void onResult(String result) {
        activity.radioFilialSync.processSyncXml(result, new CallbackAdapter2(6, this, candidaturas));
    }
}
