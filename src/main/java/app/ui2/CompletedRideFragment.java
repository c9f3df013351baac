/*
 * Shows completed rides for a chosen date range in a full-screen dialog. onViewCreated builds the
 * helpers and views, keeps a date-range picker preselected on a single day, and sets up a vertical
 * list with an initially empty adapter. It then labels the date button and calls loadRides once
 * for that same day. loadRides resolves the branch and driver ids from preferences, resets the
 * summary labels, switches to the loading state and starts a ChamadoListTask against the listing
 * endpoint. The app field is used as the Context throughout, so it must be set before the view is
 * created.
 */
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
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.b_2;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.o_2;
import androidx.core.util.Pair;
import com.google.android.material.datepicker.y_2;

import br.com.midemex.ListenerAdapter;
import br.com.midemex.R;
import br.com.midemex.MideMex;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Chamado;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;

public final class CompletedRideFragment extends DialogFragment {
    public MideMex app;
    public SharedPreferences prefs;
    public SharedPreferencesHelper dbHelper;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public MultiTypeAdapter adapter;
    public ArrayList rides = new ArrayList();
    public TextView totalView;
    public TextView valueView;
    public TextView averageView;
    public MaterialDatePicker datePicker;
    public Button dateButton;
    public Chamado selectedChamado;
    public ProgressDialog progressDialog;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_completed_ride, container, false);
        // requireDialog throws IllegalStateException when the fragment has no dialog.
        // requestFeature must run before the window's content is set, which is why it happens here
        // while the view is only inflated.
        this.requireDialog();
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return root;
    }

    /**
     * Builds a single transaction that removes any earlier detail dialog with the same tag and
     * whatever fragment sits in the menu1 container. show then adds the new dialog under that tag
     * and commits, so at most one detail dialog stays open.
     */
    public final void showDetailDialog(final Chamado chamado) {
        final FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
        final Fragment previous = this.getActivity().getSupportFragmentManager().findFragmentByTag("detalheCorridaConcluidaDialog");
        if (previous != null) {
            fragmentTransaction.remove(previous);
        }
        final Fragment previous2 = this.getActivity().getSupportFragmentManager().findFragmentById(R.id.menu1);
        if (previous2 != null) {
            fragmentTransaction.remove(previous2);
        }
        final ChamadoDetailFragment2 dialog = new ChamadoDetailFragment2(this.app, chamado);
        dialog.show(fragmentTransaction, "detalheCorridaConcluidaDialog");
    }

    /**
     * The style returned here is the one DialogFragment applies when it creates the dialog, which
     * is what makes it fill the screen.
     */
    @Override
    public final int getTheme() {
        return R.style.DialogThemeFullScreen;
    }

    @Override
    public final void onViewCreated(final View rootView, final Bundle savedInstanceState) {
        this.progressDialog = new ProgressDialog(this.app);
        this.progressDialog.setCancelable(false);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        this.dbHelper = new SharedPreferencesHelper(DbSharedPreference.getHelper(this.app).getWritableDatabase());
        this.totalView = (TextView)rootView.findViewById(R.id.textViewTituloQtd);
        this.valueView = (TextView)rootView.findViewById(R.id.textViewTituloTotal);
        this.averageView = (TextView)rootView.findViewById(R.id.textViewTituloMedia);
        this.dateButton = (Button)rootView.findViewById(R.id.buttonDateRange);

        // Date range picker preselected on today, from the earliest possible date onwards
        final long startMillis = MaterialDatePicker.todayInUtcMilliseconds();
        // Both ends are today's UTC midnight, so the initial selection spans one day.
        final long endMillis = MaterialDatePicker.todayInUtcMilliseconds();
        final CalendarConstraints calendarConstraints = new CalendarConstraints.Builder()
                .setValidator(DateValidatorPointForward.from(Long.MIN_VALUE)).build();
        // Input mode 0 is MaterialDatePicker.INPUT_MODE_CALENDAR, so the picker opens on the
        // calendar grid rather than the text fields.
        final MaterialDatePicker build = MaterialDatePicker.Builder.dateRangePicker()
                .setTheme(R.style.MaterialDatePicker)
                .setSelection(new Pair<>(startMillis, endMillis))
                .setCalendarConstraints(calendarConstraints)
                .setTitleText("Selecionar intervalo de corridas")
                .setInputMode(0)
                .build();
        this.datePicker = build;
        // The picker is only stored in a field here and not shown. The button's click listener
        // receives this fragment instead.
        this.dateButton.setOnClickListener(new ActionClickListener(16, this));
        this.progressBar = (ProgressBar)rootView.findViewById(R.id.pb_loading_corridasConcluidas_power_consulta);
        this.recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_list_power_consulta);
        // The adapter starts with an empty list, so rows appear only after a load delivers them.
        this.adapter = new MultiTypeAdapter(new ArrayList(), new ListenerAdapter(14, this), 7);
        // Orientation 1 is RecyclerView.VERTICAL, and false means the list is not reversed.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.app, 1, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        // The same string is used for both range ends and for the button label "x - x", so the
        // first load and the label describe the same single day.
        final String todayString = XmlUtils.dateString(0);
        this.dateButton.setText(todayString + " - " + todayString);
        this.loadRides(todayString, todayString);
    }

    /**
     * date1 and date2 are handed on unchanged to ChamadoListTask. The driver id is looked up in
     * the per-branch store under the branch read from default preferences. For example, with
     * branch "3" and nothing stored, cdPessoaMotorista comes back "", and the fallback lookup
     * returns its default "0".
     */
    public final void loadRides(final String date1, final String date2) {
        final String cdFilial = this.prefs.getString("prefCdFilialAtual", "0");
        String cdPessoaMotorista = this.dbHelper.getPreference(cdFilial, "cdPessoaMotorista", "");
        // Falls back to prefCdPessoa when no driver id is stored.
        if (cdPessoaMotorista.equals("")) {
            cdPessoaMotorista = this.dbHelper.getPreference(cdFilial, "prefCdPessoa", "0");
        }
        Log.d("CorridaConcluida", "cdFilial:" + cdFilial);
        Log.d("CorridaConcluida", "cdPessoaMotorista:" + cdPessoaMotorista);

        // Placeholders clear the totals of any earlier range before the new results arrive.
        totalView.setText("N/D");
        valueView.setText("R$ N/D");

        final ProgressBar progress = this.progressBar;
        final RecyclerView list = this.recyclerView;
        // Either view may be null if the layout lacks it. The loading swap is then skipped rather
        // than failing.
        if (progress != null && list != null) {
            progress.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }

        // Integer.parseInt throws NumberFormatException if either stored id is not numeric, and in
        // that case no task starts.
        new ChamadoListTask(this, Integer.parseInt(cdFilial), Integer.parseInt(cdPessoaMotorista), date1, date2)
                .execute("https://api.example/WsService/WsTerminal.asmx/ListaChamado");
    }
}
