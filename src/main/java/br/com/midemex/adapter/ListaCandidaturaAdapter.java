/*
 * Lists candidaturas, each row showing a radio name built from two fields, the application date, a
 * status text, a colored status dot and action links chosen by the status code. bind first hides
 * the conditional links and then the switch reveals at most one of them, so a recycled row never
 * keeps a link from its previous item. A single click listener, the holder itself, serves the row
 * and all five links, telling them apart by view id in onClick. Every action reports the adapter
 * position except the contact link, which hands over the Candidatura object from the shared list.
 */
package br.com.midemex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.model.Candidatura;

import java.util.List;

public class ListaCandidaturaAdapter extends RecyclerView.Adapter<ListaCandidaturaAdapter.ListaCandidaturaViewHolder> {
    /**
     * Kept by reference; atualizarDados clears and refills the caller's same list before a full
     * redraw.
     */
    private final List<Candidatura> candidaturas;
    private OnItemListener mOnItemListener;

    public ListaCandidaturaAdapter(List<Candidatura> candidaturas, OnItemListener onItemListener) {
        this.candidaturas = candidaturas;
        this.mOnItemListener = onItemListener;
    }

    /**
     * Each callback matches one link in the row, and onItemClick covers taps elsewhere on the row.
     */
    public interface OnItemListener {
        void onCancelarCandidatura(int position);
        void onCompletarCadastro(int position);
        void onSincronizarRadio(int position);
        void onMaisDetalhes(int position);
        void onContato(Candidatura candidatura);
        void onItemClick(int position);
    }

    @Override
    public ListaCandidaturaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.lista_candidatura_item, parent, false);
        return new ListaCandidaturaViewHolder(view, mOnItemListener);
    }

    @Override
    public void onBindViewHolder(ListaCandidaturaViewHolder holder, int position) {
        holder.bind(candidaturas.get(position));
    }

    @Override
    public int getItemCount() {
        return candidaturas.size();
    }

    /**
     * Clears first, so result must be a different list object from the held one.
     */
    public void atualizarDados(List<Candidatura> result) {
        candidaturas.clear();
        candidaturas.addAll(result);
        notifyDataSetChanged();
    }

    class ListaCandidaturaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnItemListener onItemListener;

        TextView lblNomeRadio;
        TextView lblDtCandidatura;
        TextView lblStatus;
        TextView lblCancelarCandidatura;
        TextView lblCompletarCadastro;
        TextView lblSincronizarRadio;
        TextView lblMaisDetalhes;
        TextView lblContato;

        Button btnStatus;

        public ListaCandidaturaViewHolder(View itemView, OnItemListener onItemListener) {
            super(itemView);
            this.onItemListener = onItemListener;

            lblNomeRadio = (TextView) itemView.findViewById(R.id.lblNomeRadio);
            lblDtCandidatura = (TextView) itemView.findViewById(R.id.lblDtCandidatura);
            lblStatus = (TextView) itemView.findViewById(R.id.lblStatus);
            lblCancelarCandidatura = (TextView) itemView.findViewById(R.id.lblCancelarCandidatura);
            lblCompletarCadastro = (TextView) itemView.findViewById(R.id.lblCompletarCadastro);
            lblSincronizarRadio = (TextView) itemView.findViewById(R.id.lblSincronizarRadio);
            lblMaisDetalhes = (TextView) itemView.findViewById(R.id.lblMaisDetalhes);
            lblContato = (TextView) itemView.findViewById(R.id.lblContato);

            btnStatus = (Button) itemView.findViewById(R.id.btnStatus);

            // The holder is the listener for the row and for each link; a tap on a link is handled
            // by that link, so the row's click does not also fire.
            itemView.setOnClickListener(this);

            lblCancelarCandidatura.setOnClickListener(this);
            lblCompletarCadastro.setOnClickListener(this);
            lblSincronizarRadio.setOnClickListener(this);
            lblMaisDetalhes.setOnClickListener(this);
            lblContato.setOnClickListener(this);
        }

        public void bind(Candidatura candidatura) {
            // Example: code name "RT" and trade name "Central" give "(RT) Central".
            String nomeRadio = "(" + candidatura.getRadioTaxi().getDsCodiNome() + ") " + candidatura.getRadioTaxi().getDsNomeFantasia();
            lblNomeRadio.setText(nomeRadio);
            lblDtCandidatura.setText(candidatura.getDtCandidatura());
            lblStatus.setText(candidatura.getStatus().getDsStatus());


            // Hidden again before the switch so a recycled row never keeps a link shown for its
            // previous item; the cancel link is not touched here and keeps its layout visibility.
            lblCompletarCadastro.setVisibility(View.GONE);
            lblSincronizarRadio.setVisibility(View.GONE);

            // The sync link's text is chosen apart from its visibility: synchronized items read
            // btnAcessar and the rest btnSincronizar, though the link only shows for code 59.
            if (candidatura.getStSincronizado()) {
                lblSincronizarRadio.setText(R.string.btnAcessar);
            } else {
                lblSincronizarRadio.setText(R.string.btnSincronizar);
            }

            lblMaisDetalhes.setVisibility(View.GONE);
            lblContato.setVisibility(View.GONE);

            // Codes 25 and 58 give a red dot with the details link. Code 57 gives a yellow dot
            // with the contact link. Code 60 gives a yellow dot with the complete-registration
            // link. Code 59 gives a green dot with the sync link. Any other code gives a green dot
            // and no extra link.
            switch (candidatura.getStatus().getCdStatus()) {
                case 25:
                case 58:
                    btnStatus.setBackgroundResource(R.drawable.circle_red);
                    lblMaisDetalhes.setVisibility(View.VISIBLE);
                    break;
                case 57:
                    btnStatus.setBackgroundResource(R.drawable.circle_yellow);
                    lblContato.setVisibility(View.VISIBLE);
                    break;
                case 60:
                    btnStatus.setBackgroundResource(R.drawable.circle_yellow);
                    lblCompletarCadastro.setVisibility(View.VISIBLE);
                    break;
                case 59:
                    btnStatus.setBackgroundResource(R.drawable.circle_green);
                    lblSincronizarRadio.setVisibility(View.VISIBLE);
                    break;
                default:
                    btnStatus.setBackgroundResource(R.drawable.circle_green);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Ids are compared against each link's own id; a view matching none is the row itself
            // and falls through to onItemClick.
            if (v.getId() == lblCancelarCandidatura.getId()) {
                onItemListener.onCancelarCandidatura(getAdapterPosition());
                return;
            }

            if (v.getId() == lblCompletarCadastro.getId()) {
                onItemListener.onCompletarCadastro(getAdapterPosition());
                return;
            }
            if (v.getId() == lblSincronizarRadio.getId()) {
                onItemListener.onSincronizarRadio(getAdapterPosition());
                return;
            }
            if (v.getId() == lblMaisDetalhes.getId()) {
                onItemListener.onMaisDetalhes(getAdapterPosition());
                return;
            }
            if (v.getId() == lblContato.getId()) {
                // Only this action resolves the Candidatura here, reading the shared list at the
                // current adapter position.
                Candidatura candidatura = candidaturas.get(getAdapterPosition());
                onItemListener.onContato(candidatura);
                return;
            }
            onItemListener.onItemClick(getAdapterPosition());
        }
    }
}
