/*
 * Shows the user's completed calls for a date range in a RecyclerView and fills two statistics
 * fields. onCreateView must run first, because it sets up the preferences, the database helper and
 * the current branch code that every request reads. onViewCreated then wires the views, sets the
 * range to the last seven days and starts both the call list request and the statistics request.
 * The date and action buttons hand off to FilterClickListener, and scrolling hands off to
 * EndlessScrollListener.
 */
package app.calls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MultiTypeAdapter;
import app.callbacks.CallbackAdapter;
import app.login.DialogActionListener;
import app.ui2.ChamadoDetailFragment2;
import app.ui2.DateRangeDialogFragment;

import br.com.midemex.R;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Chamado;

import java.util.ArrayList;

public class CompletedCallsFragment extends Fragment {

    public Context context;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public MultiTypeAdapter adapter;
    public ProgressDialog progressDialog = null;
    public TextView firstStatView;
    public TextView secondStatView;
    public TextView emptyStatView;
    /**
     * Current branch code, read from preferences with a fallback of 0. It keys every per-branch
     * preference lookup below.
     */
    public String filialCode = "";

    public Chamado selectedCall;
    /**
     * Paging state kept on the fragment for the paging code. loadCompletedCalls sets loading to
     * true before each request starts.
     */
    public int pageIndex = 0;
    public final int pageSize = 10;
    public int maxItems = 10;
    public boolean loading = false;
    public boolean hasMore = true;
    public ChamadoListTask listTask;

    // ActionBar buttons
    public Button shareButton;   // date range button
    public Button actionButton;

    // shared preferences and database
    public SharedPreferences preferences;
    public SharedPreferencesHelper dbHelper;

    /**
     * Rebuilt on each setTitleText call, so it opens on the range currently shown.
     */
    public DateRangeDialogFragment dialog;

    public CompletedCallsFragment() {
    } // end constructor

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize shared preferences and database connection.
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Context ctx = getContext();

        DbSharedPreference sharedDatabaseHelper = DbSharedPreference.getHelper(ctx);
        // Writable database behind the per-branch preference lookups used by both loaders.
        dbHelper = new SharedPreferencesHelper(sharedDatabaseHelper.getWritableDatabase());

        // Determine initial filial code (fallback "0").
        filialCode = preferences.getString("prefCdFilialAtual", "0");
        return inflater.inflate(R.layout.fragment_calls_concluded, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        context = view.getContext();
        // Get date range
        // The calls below take dtFinal as the range's start: a week ago to today.
        String dtInitial = br.com.midemex.util.XmlUtils.dateString(0);
        String dtFinal = br.com.midemex.util.XmlUtils.dateString(-7);

        // Not cancelable, so the user can't dismiss it while it is shown.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        firstStatView = (TextView) view.findViewById(R.id.fragment_calls_concluded_text_view_view_1);
        secondStatView = (TextView) view.findViewById(R.id.fragment_calls_concluded_text_view_view_2);
        emptyStatView = (TextView) view.findViewById(R.id.fragment_calls_concluded_text_view_nocalls);
        actionButton = (Button) view.findViewById(R.id.actionbar_users_btn);
        shareButton = (Button) view.findViewById(R.id.button_sharing);
        // Both buttons share FilterClickListener and are told apart by code 0 for the date button
        // and 1 for the action button.
        shareButton.setOnClickListener(new FilterClickListener(this, 0));
        shareButton.setText(dtFinal + " - " + dtInitial);
        actionButton.setOnClickListener(new FilterClickListener(this, 1));
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_calls_concluded);

        // The adapter starts empty, and callback code 21 and view type 7 are passed on as given.
        adapter = new MultiTypeAdapter(new ArrayList(), new CallbackAdapter(21, this), 7);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // Scroll events go to EndlessScrollListener, which receives this fragment and the layout
        // manager.
        recyclerView.addOnScrollListener(new EndlessScrollListener(this, linearLayoutManager));

        // All three calls take (start, end) in that order, so start is seven days back and end is
        // today.
        setTitleText(dtFinal, dtInitial);
        loadCompletedCalls(dtFinal, dtInitial);
        loadStatistics(dtFinal, dtInitial);
    }

    public final void showDetailDialog(Chamado chamado) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Remove previous fragments if present.
        Fragment prevFragment = getChildFragmentManager().findFragmentByTag("detalheCorridaConcluidaDialog");
        if (prevFragment != null) { fragmentTransaction.remove(prevFragment); }
        Fragment previousFragment = getChildFragmentManager().findFragmentById(R.id.recycler_view_container);
        if (previousFragment != null) { fragmentTransaction.remove(previousFragment); }
        final ChamadoDetailFragment2 detailDialog = new ChamadoDetailFragment2(context, chamado);
        // show() adds the dialog under the same tag and commits the transaction, which also
        // applies the removals above.
        detailDialog.show(fragmentTransaction, "detalheCorridaConcluidaDialog");
    }

    /**
     * The first argument is the range start and the second is its end, and both are passed
     * unchanged to the task.
     */
    public final void loadCompletedCalls(String dtInitial, String dtFinal) {
        emptyStatView.setVisibility(View.GONE);
        // Driver and user codes come from the branch's preferences and default to 0 when unset.
        String dsCdMotorista = dbHelper.getPreference(filialCode, "cdPessoaMotorista", "0");
        String dsCdUsuario = dbHelper.getPreference(filialCode, "prefCdPessoa", "0");

        View progressBar = this.progressBar;
        // The list is hidden behind the progress bar only when both views exist, but the task is
        // started either way.
        if (progressBar != null && this.recyclerView != null) {
            progressBar.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        } // end if
        loading = true;
        // The action button stays hidden while a load is running.
        setActionButtonVisible(false);

        // Codes are converted to int for this task, whereas loadStatistics sends them encoded as
        // strings.
        listTask = new ChamadoListTask(this, br.com.midemex.util.XmlUtils.toInt(filialCode), br.com.midemex.util.XmlUtils.toInt(dsCdMotorista), br.com.midemex.util.XmlUtils.toInt(dsCdUsuario), dtInitial, dtFinal);
        listTask.execute("https://pda.example/WsService/WsTerminal.asmx/ListaChamado");
    }

    public final void loadStatistics(String dtInitial, String dtFinal) {
        // Load completed call statistics.
        String dsCdMotorista = dbHelper.getPreference(filialCode, "cdPessoaMotorista", "0");
        String dsCdUsuario = dbHelper.getPreference(filialCode, "prefCdPessoa", "0");
        // Reset stat views to placeholders while loading.
        firstStatView.setText("N/D");
        secondStatView.setText("N/D");
        // Statistics are fetched as a separate request from the call list.
        new br.com.midemex.NetworkTask2(this, br.com.midemex.util.XmlUtils.encode(filialCode), br.com.midemex.util.XmlUtils.encode(dsCdMotorista), br.com.midemex.util.XmlUtils.encode(dsCdUsuario), dtInitial, dtFinal, 2).execute("https://pda.example/WsService/WsTerminal.asmx/EstatisticasChamadoConcluido");
    }

    // Shows the date range on the button and prepares the date range dialog.
    public final void setTitleText(String dateInitial, String dateFinal) {
        final String dtFinal = dateFinal;
        final String date = dateInitial;
        shareButton.setText(date + " - " + dtFinal);
        // Listener code 5 routes the dialog's result back to this fragment, and a fresh dialog
        // replaces the old one on every call.
        dialog = new DateRangeDialogFragment(this.context, date, dtFinal, new DialogActionListener(5, this));
    }

    /**
     * True shows the action button and false sets it to GONE, so it takes no space in the layout.
     */
    public final void setActionButtonVisible(boolean showTitle) {
        actionButton.setVisibility(showTitle ? View.VISIBLE : View.GONE);
    }

}
