package app.base;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import app.adapter.PessoaOcorrenciaAdapter;
import app.ui2.ChamadoDetailFragment;
import app.ui2.OcorrenciaDialogFragment;

import br.com.midemex.AdapterCallback;
import br.com.midemex.model.PessoaOcorrencia;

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
        for (Object item : this.fragment.pessoaOcorrencias) {
            if (((PessoaOcorrencia) item).getCdPai() == selected.getCdPessoaOcorrencia()) {
                children.add(item);
            }
        }
        this.fragment.pendingItems.add(selected.getDsMotivoOcorrencia());
        if (!children.isEmpty()) {
            this.fragment.showListDialog(children);
        } else {
            OcorrenciaDialogFragment ocorrencia = new OcorrenciaDialogFragment();
            ocorrencia.pendingDocuments = new ArrayList(this.fragment.pendingItems);
            ocorrencia.chamado = this.fragment.chamado;
            ocorrencia.connectionService = this.fragment.connectionService;
            ocorrencia.activity = this.fragment.activity;
            ocorrencia.callback = new AdapterCallback(14, this.fragment);
            ocorrencia.show(this.fragment.getChildFragmentManager(), "dialogChamadoOcorrenciaDocumento");
        }
        this.dialog.dismiss();
    }
}
