/*
 * Shows a full-screen, untitled dialog that lists activity history records in a RecyclerView
 * backed by a MultiTypeAdapter. onCreateView inflates the layout and drops the dialog title.
 * onViewCreated then wires the toolbar, list and empty view, and reads the current branch id from
 * the default shared preferences. It shows the progress bar, hides the list, and starts an
 * ActivityFetchTask against a fixed web service URL. The task receives this fragment, the parsed
 * branch id and taskType.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MultiTypeAdapter;
import app.ui.overlay.ActionClickListener;
import br.com.midemex.R;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;

import app.actions.ActivityAction;

public final class ActivityListFragment extends DialogFragment {
    public Context context;
    public SharedPreferences preferences;
    public ProgressBar progressBar;
    public TextView emptyView;
    public Toolbar toolbar;
    public int taskType;
    public MultiTypeAdapter adapter;
    public RecyclerView recyclerView;
    public ArrayList items;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_activity_list, viewGroup, false);
        // requireDialog throws IllegalStateException when the fragment is not hosted as a dialog,
        // so getDialog below is non-null past this point.
        requireDialog();
        // The no-title feature has to be requested before the window gets its content, which is
        // why it happens while inflating rather than in onViewCreated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // Relies on the context field already holding a Context when the view is created.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.toolbar.setTitle(getResources().getString(R.string.historico_acoes));
        this.toolbar.setNavigationOnClickListener(new ActionClickListener(10, this));
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        this.emptyView = (TextView) view.findViewById(R.id.emptyView);
        this.adapter = new MultiTypeAdapter(new ArrayList(), new ActivityAction(16), 3);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the layout is not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, 1, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        // Falls back to "0" when no current branch has been stored.
        String filialId = this.preferences.getString("prefCdFilialAtual", "0");

        // Show the progress bar while the list loads
        if (this.progressBar != null && this.recyclerView != null) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        }
        String[] strings = {"http://apipda.example/WsService/WsTerminal.asmx/AtividadeChamado"};

        new ActivityFetchTask(this, XmlUtils.toInt(filialId), this.taskType).execute(strings);
    }

    @Override
    public final int getTheme() {
        return R.style.DialogThemeFullScreen;
    }
}
