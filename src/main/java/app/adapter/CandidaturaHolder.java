/*
 * Handles clicks on one candidature row of a RecyclerView list shown by DashboardFrotaActivity.
 * The constructor looks up the row's views and registers this holder as the click listener for the
 * row and five text views. onClick then compares the clicked view's id against those views. The
 * remove and field branches show a progress dialog, fill a String array whose first entry is the
 * service address, and run an HttpPostTask with it. The reason branch opens an alert and the phone
 * branch starts ContatoActivity. Candidatures come from the activity's pendingCandidaturas by
 * adapter position, except in the phone branch, which reads the adapter's items.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.overlay.ConfirmInvoiceListener;

import br.com.midemex.CancelListener;
import br.com.midemex.ContatoActivity;
import br.com.midemex.DashboardFrotaActivity;
import br.com.midemex.HttpPostTask;
import br.com.midemex.R;
import br.com.midemex.model.Candidatura;
import br.com.midemex.util.XmlUtils;

import com.google.gson.Gson;

import java.util.Objects;

public final class CandidaturaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView contactText;
    public final TextView dateText;
    public final TextView fieldText;
    public final DashboardFrotaActivity activity;
    public final TextView nameText;
    public final TextView phoneText;
    public final TextView reasonText;
    /**
     * Looked up here but given no click listener by this holder.
     */
    public final Button actionButton;
    public final TextView removeText;
    public final TextView statusText;
    public final MultiTypeAdapter adapter;

    public CandidaturaHolder(MultiTypeAdapter adapter, View itemView, DashboardFrotaActivity activity) {
        super(itemView);
        this.adapter = adapter;
        this.activity = activity;
        this.statusText = (TextView) itemView.findViewById(R.id.status);
        this.nameText = (TextView) itemView.findViewById(R.id.name);
        this.dateText = (TextView) itemView.findViewById(R.id.username);
        this.removeText = (TextView) itemView.findViewById(R.id.remove);
        this.fieldText = (TextView) itemView.findViewById(R.id.field);
        this.contactText = (TextView) itemView.findViewById(R.id.mail);
        this.reasonText = (TextView) itemView.findViewById(R.id.motivo);
        this.phoneText = (TextView) itemView.findViewById(R.id.telefone);
        this.actionButton = (Button) itemView.findViewById(R.id.desfazer);
        // Clicks on the row itself match none of the id checks in onClick and only reach its final
        // null check.
        itemView.setOnClickListener(this);
        this.removeText.setOnClickListener(this);
        this.fieldText.setOnClickListener(this);
        this.contactText.setOnClickListener(this);
        this.reasonText.setOnClickListener(this);
        this.phoneText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        DashboardFrotaActivity activity = this.activity;
        if (v.getId() == this.removeText.getId()) {
            String[] params = new String[2];
            params[0] = "http://apipda.example/WsService/WsTerminal.asmx/RemoverCandidaturaEstabelecimento";
            // The adapter position is used as an index into pendingCandidaturas, so that list has
            // to follow the same order as the rows.
            int position = getAdapterPosition();
            Candidatura candidatura = activity.pendingCandidaturas.get(position);
            String confirmTitle = activity.getResources().getString(R.string.midemex_dialogo);
            String message = activity.getResources().getString(R.string.aguarde_progresso);
            // The two true flags make the dialog indeterminate and cancelable; the reference kept
            // on the activity replaces any earlier one.
            activity.progressDialog = ProgressDialog.show(activity.self, confirmTitle, message, true, true, new CancelListener(5));
            // Drop the stored data of the branch before removing the application
            activity.databasePreferences.apagarPreferenciasBase(Integer.toString(candidatura.getRadioTaxi().getCdFilial()));
            // Both stores are keyed by the branch code as text, so code 12 gives the key "12".
            XmlUtils.clearBase(activity.getApplicationContext(), Integer.toString(candidatura.getRadioTaxi().getCdFilial()));
            AsyncTask task = new HttpPostTask(activity, 2);
            // Filled after the task is built but before execute, so the task receives both
            // entries: the address, then the candidate id.
            params[1] = Integer.toString(candidatura.getCdPessoaMotoristaCandidatura());
            task.execute(params);
            return;
        }
        if (v.getId() == this.fieldText.getId()) {
            String[] params = new String[3];
            params[0] = "http://apipda.example/WsService/WsTerminal.asmx/GetCampoCandidatura";
            int position = getAdapterPosition();
            Candidatura candidatura = activity.pendingCandidaturas.get(position);
            String confirmTitle = activity.getResources().getString(R.string.midemex_dialogo);
            String message = activity.getResources().getString(R.string.aguarde_progresso);
            activity.progressDialog = ProgressDialog.show(activity.self, confirmTitle, message, true, true, new CancelListener(4));
            // The whole candidature is saved as JSON under this key before the request starts.
            activity.appPreferences.setPreference("jsonCandidaturaSelecionada", new Gson().toJson(candidatura, Candidatura.class));
            AsyncTask task = new HttpPostTask(activity, 0);
            // Parameters go in this order: address, establishment person code, candidate person
            // code.
            params[1] = Integer.toString(candidatura.getRadioTaxi().getCdPessoaEstabelecimento());
            params[2] = Integer.toString(candidatura.getCdPessoaMotoristaCandidatura());
            task.execute(params);
            return;
        }
        // Only asserts that the activity is non-null; no other action follows.
        if (v.getId() == this.contactText.getId()) {
            Objects.requireNonNull(activity);
            return;
        }
        if (v.getId() == this.reasonText.getId()) {
            int position = getAdapterPosition();
            String dsMotivo = activity.pendingCandidaturas.get(position).getDsMotivo();
            // setCancelable(false) means back presses and outside taps do not close the dialog, so
            // it closes only through its OK button, handled by ConfirmInvoiceListener.
            activity.alertDialog = new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.motivo_candidatura)).setMessage(dsMotivo).setCancelable(false).setPositiveButton(activity.getResources().getString(R.string.ok_alerta), new ConfirmInvoiceListener(2, activity)).create();
            activity.alertDialog.show();
            return;
        }
        if (v.getId() == this.phoneText.getId()) {
            // Unlike the other branches, this one reads the adapter's items, and the entry at this
            // position must be a Candidatura or the cast fails.
            Candidatura candidatura = (Candidatura) this.adapter.items.get(getAdapterPosition());
            Objects.requireNonNull(activity);
            Intent intent = new Intent(activity, ContatoActivity.class);
            // The extra named cdPessoaEstabelecimento carries the branch's getCdFilial value as an
            // int.
            intent.putExtra("cdPessoaEstabelecimento", candidatura.getRadioTaxi().getCdFilial());
            activity.startActivity(intent);
            return;
        }
        Objects.requireNonNull(activity);
    }
}
