package app.base;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import app.adapter.PessoaOcorrenciaAdapter;
import app.ui2.ChamadoDetailFragment;
import app.ui2.OcorrenciaDialogFragment;

import br.com.midemex.AdapterCallback;
import br.com.midemex.HttpRequestTask;
import br.com.midemex.model.PessoaOcorrencia;

import compat.FragmentHolder;

import java.util.ArrayList;

/**
 * Choice in the occurrence reasons of a shared ride (kind 1). The reasons form a tree: a reason
 * with sub-reasons opens their list, and a last-level reason opens the occurrence screen (photos,
 * receiver) with every reason chosen on the way.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final ChamadoDetailFragment fragment;
    public final PessoaOcorrenciaAdapter adapter;
    public final AlertDialog dialog;
    public final int kind;

    public ListItemClickListener(ChamadoDetailFragment fragment, PessoaOcorrenciaAdapter adapter, AlertDialog dialog, int kind) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PessoaOcorrencia selected = (PessoaOcorrencia) this.adapter.getItem(position);
        ArrayList children = new ArrayList();
        for (Object item : this.fragment.pendingItems) {
            if (((PessoaOcorrencia) item).getCdPai() == selected.getCdPessoaOcorrencia()) {
                children.add(item);
            }
        }
        this.fragment.pessoaOcorrencias.add(selected.getDsMotivoOcorrencia());
        if (!children.isEmpty()) {
            this.fragment.showListDialog(children);
        } else {
            new HttpRequestTask(this.fragment, 8).execute();
            OcorrenciaDialogFragment ocorrencia = new OcorrenciaDialogFragment();
            ocorrencia.pendingDocuments = new ArrayList(this.fragment.pessoaOcorrencias);
            ocorrencia.chamado = this.fragment.chamado;
            ocorrencia.connectionService = this.fragment.connectionService;
            ocorrencia.activity = this.fragment.activity;
            // the finish of the occurrence (ActionClickListener 13, ListenerAdapter 11) reaches the stop through a holder
            FragmentHolder parada = new FragmentHolder();
            parada.fragment = this.fragment;
            ocorrencia.callback = new AdapterCallback(14, parada);
            ocorrencia.show(this.fragment.getChildFragmentManager(), "dialogChamadoOcorrenciaDocumento");
        }
        this.dialog.dismiss();
    }
}
