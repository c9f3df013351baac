package app.ui2;

import app.adapter.MultiTypeAdapter;
import app.device.Checks;
import app.ui.overlay.ActionClickListener;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.k_2;
import androidx.fragment.app.p_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.a_2;
import com.google.android.material.datepicker.b_2;
import com.google.android.material.datepicker.d_2;
import com.google.android.material.datepicker.m_2;
import com.google.android.material.datepicker.o_2;
import com.google.android.material.datepicker.v_2;
import com.google.android.material.datepicker.y_2;

import br.com.midemex.ListenerAdapter;
import br.com.midemex.R;
import br.com.midemex.MideMex;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Chamado;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;

/**
 * Lists the driver's completed rides for a date range, with count, value and average headers and a
 * range picker that reloads the list.
 */
public final class CompletedRideFragment extends k_2 {
    public MideMex app;
    public SharedPreferences prefs;
    public SharedPreferencesHelper dbHelper;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public MultiTypeAdapter adapter;
    public ArrayList rides;
    public TextView totalView;
    public TextView valueView;
    public TextView averageView;
    public m_2 datePicker;
    public Button dateButton;
    public Chamado selectedChamado;
    public ProgressDialog progressDialog;

    @Override
    public final View B(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the returned view is attached by the
        // fragment manager.
        final View root = inflater.inflate(2131493030, container, false);
        this.requireDialog();
        this.getDialog().getWindow().requestFeature(2131952801);
        return root;
    }

    /**
     * The lookup tag and the tag the dialog is shown under must stay the same string, or earlier
     * instances will not be found before a new one is shown.
     */
    public final void showDetailDialog(final Chamado chamado) {
        final androidx.fragment.app.a_2 fragmentTransaction = new androidx.fragment.app.a_2(this.getActivity().p());
        final p_2 previous = this.getActivity().p().z("detalheCorridaConcluidaDialog");
        if (previous != null) {
            fragmentTransaction.i(previous);
        }
        final p_2 previous2 = this.getActivity().p().y(R.id.menu1);
        if (previous2 != null) {
            fragmentTransaction.i(previous2);
        }
        final ChamadoDetailFragment dialog = new ChamadoDetailFragment(this.app, chamado);
        dialog.l0(fragmentTransaction, "detalheCorridaConcluidaDialog");
    }

    @Override
    public final int i0() {
        return 2131951916;
    }

    @Override
    public final void O(final View rootView, final Bundle savedInstanceState) {
        this.progressDialog = new ProgressDialog(this.app);
        this.progressDialog.setCancelable(false);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        this.dbHelper = new SharedPreferencesHelper(DbSharedPreference.getHelper(this.app).getWritableDatabase());
        this.totalView = (TextView)rootView.findViewById(R.id.textViewTituloQtd);
        this.valueView = (TextView)rootView.findViewById(R.id.textViewTituloTotal);
        this.averageView = (TextView)rootView.findViewById(R.id.textViewTituloMedia);
        this.dateButton = (Button)rootView.findViewById(R.id.buttonDateRange);

        // Date range picker preselected on today, from the earliest possible date onwards
        final v_2 selector = new v_2();
        // Start and end come from the same call, so the picker opens with a single day selected.
        // The check below requires start not to be after end.
        final long startMillis = y_2.e().getTimeInMillis();
        final long endMillis = y_2.e().getTimeInMillis();
        final a_2 calendarBuilder = new a_2();
        calendarBuilder.a = a_2.f;
        calendarBuilder.b = a_2.g;
        calendarBuilder.e = new d_2(Long.MIN_VALUE);
        final b_2 calendarConstraints = calendarBuilder.a();
        Checks.checkArgument(startMillis <= endMillis);
        selector.Q = y_2.a(startMillis);
        selector.R = y_2.a(endMillis);
        // The opening month is computed only when the constraints do not already carry one.
        if (calendarConstraints.R == null) {
            // Opening month: the selection's month if within bounds, else the current month if within bounds, else the start bound
            final boolean empty = selector.b().isEmpty();
            final o_2 endMonth = calendarConstraints.i;
            o_2 openMonth = calendarConstraints.f;
            o_2 month;
            if (empty || (month = o_2.c((Long) selector.b().iterator().next())).a(openMonth) < 0
                    || month.a(endMonth) > 0) {
                month = new o_2(y_2.e());
                if (month.a(openMonth) >= 0 && month.a(endMonth) <= 0) {
                    openMonth = month;
                }
            } else {
                openMonth = month;
            }
            calendarConstraints.R = openMonth;
        }
        // These keys are the argument names the date picker reads. Zero resource ids and null
        // texts are passed for both buttons.
        final m_2 build = new m_2<>();
        final Bundle arguments = new Bundle();
        arguments.putInt("OVERRIDE_THEME_RES_ID", 2131951945);
        arguments.putParcelable("DATE_SELECTOR_KEY", selector);
        arguments.putParcelable("CALENDAR_CONSTRAINTS_KEY", calendarConstraints);
        arguments.putParcelable("DAY_VIEW_DECORATOR_KEY", null);
        arguments.putInt("TITLE_TEXT_RES_ID_KEY", 2131886351);
        arguments.putCharSequence("TITLE_TEXT_KEY", "Selecionar intervalo de corridas");
        arguments.putInt("INPUT_MODE_KEY", 0);
        arguments.putInt("POSITIVE_BUTTON_TEXT_RES_ID_KEY", 0);
        arguments.putCharSequence("POSITIVE_BUTTON_TEXT_KEY", null);
        arguments.putInt("NEGATIVE_BUTTON_TEXT_RES_ID_KEY", 0);
        arguments.putCharSequence("NEGATIVE_BUTTON_TEXT_KEY", null);
        build.setArguments(arguments);
        this.datePicker = build;
        this.dateButton.setOnClickListener(new ActionClickListener(16, this));
        this.progressBar = (ProgressBar)rootView.findViewById(R.id.pb_loading_corridasConcluidas_power_consulta);
        this.recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_list_power_consulta);
        this.adapter = new MultiTypeAdapter(new ArrayList(), new ListenerAdapter(14, this), 7);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(1);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        // The button label and the first load both use today for both ends, matching the picker's
        // one-day preselection.
        final String todayString = XmlUtils.dateString(0);
        this.dateButton.setText(todayString + " - " + todayString);
        this.loadRides(todayString, todayString);
    }

    /**
     * Only the branch and driver ids are encoded. Both dates are passed to the task as given.
     */
    public final void loadRides(final String date1, final String date2) {
        final String cdFilial = this.prefs.getString("prefCdFilialAtual", "0");
        String cdPessoaMotorista = this.dbHelper.getPreference(cdFilial, "cdPessoaMotorista", "0");
        // The fallback to prefCdPessoa happens only on an empty string, not on the "0" default.
        if (cdPessoaMotorista.equals("")) {
            cdPessoaMotorista = this.dbHelper.getPreference(cdFilial, "prefCdPessoa", "0");
        }
        Log.d("CorridaConcluida", "cdFilial:" + cdFilial);
        Log.d("CorridaConcluida", "cdPessoaMotorista:" + cdPessoaMotorista);

        // The headers are reset before the request so totals from the previous range are not shown
        // while loading. The average view is not reset here.
        totalView.setText("N/D");
        valueView.setText("R$ N/D");

        final ProgressBar progress = this.progressBar;
        final RecyclerView list = this.recyclerView;
        // The spinner is shown and the list hidden only when both views were found.
        if (progress != null && list != null) {
            progress.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }

        new ChamadoListTask(this, XmlUtils.encode(cdFilial), XmlUtils.encode(cdPessoaMotorista), date1, date2)
                .execute("https://api.example/WsService/WsTerminal.asmx/ListaChamado");
    }
}
