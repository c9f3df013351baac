package app.callback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.midemex.DashboardFrotaActivity;

// Callback chosen by kind: 27 is the dashboard's pull-to-refresh, which reloads the candidatures;
// 29 is the Facebook login callback of the sign-up screen (the Facebook SDK is not served, so
// nothing calls it).
public final class ResultCallback implements SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final Object owner;

    public ResultCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onRefresh() {
        if (kind == 27) {
            DashboardFrotaActivity activity = (DashboardFrotaActivity) owner;
            activity.swipeRefreshLayout.setRefreshing(false);
            activity.loadDashboard();
        }
    }
}
