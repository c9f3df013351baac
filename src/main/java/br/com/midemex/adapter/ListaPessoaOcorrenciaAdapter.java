/*
 * Drop-down adapter for occurrence reasons that draws each row with the reason text and its
 * numeric code, and refreshes both its private copy and the shown rows through atualizarDados.
 */
package br.com.midemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.midemex.R;
import br.com.midemex.model.PessoaOcorrencia;

import java.util.ArrayList;
import java.util.List;

public class ListaPessoaOcorrenciaAdapter extends ArrayAdapter<PessoaOcorrencia> {
    private List<PessoaOcorrencia> pessoaOcorrencia;

    public ListaPessoaOcorrenciaAdapter(Context context, List<PessoaOcorrencia> pessoaOcorrencia) {
        super(context, 0, pessoaOcorrencia);
        this.pessoaOcorrencia = new ArrayList<>(pessoaOcorrencia);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.autocomplete_lista_simples,parent, false);
        }

        TextView txtDsItem = convertView.findViewById(R.id.dsItem);
        TextView txtIdItem = convertView.findViewById(R.id.idItem);

        PessoaOcorrencia item = getItem(position);

        if(item != null) {
            txtDsItem.setText(item.getDsMotivoOcorrencia());
            // Converted to text because setText with a bare int would look up a string resource
            // instead.
            txtIdItem.setText(Integer.toString(item.getCdPessoaOcorrencia()));
        }
        return convertView;
    }

    public void atualizarDados(List<PessoaOcorrencia> listagem){
        // Refills the copy before the shown list is cleared, so a caller passing the very list the
        // superclass displays still gets its items back.
        this.pessoaOcorrencia.clear();
        this.pessoaOcorrencia.addAll(listagem);
        clear();
        addAll(this.pessoaOcorrencia);
        notifyDataSetChanged();
    }
}
