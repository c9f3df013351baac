/*
 * ArrayAdapter whose behaviour is fixed by the constructor that built it. The list constructor
 * renders PessoaOcorrencia rows in spinner_item; the array constructor keeps ArrayAdapter's
 * default rendering but reports positions as stable ids.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.midemex.R;
import br.com.midemex.model.PessoaOcorrencia;

import java.util.List;

public final class PessoaOcorrenciaAdapter extends ArrayAdapter {
    // 0: occurrence rows from a list; 1: plain array rows with stable ids
    public final int mode;

    public PessoaOcorrenciaAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.mode = 1;
    }

    @Override
    public long getItemId(int pos) {
        // In mode 1 the id is the position itself, so row 3 has id 3; mode 0 falls back to
        // ArrayAdapter.
        switch (this.mode) {
            case 1:
                return pos;
            default:
                return super.getItemId(pos);
        }
    }

    @Override
    public boolean hasStableIds() {
        // Reports stable ids only in mode 1, matching the position-based ids getItemId returns
        // there.
        switch (this.mode) {
            case 1:
                return true;
            default:
                return super.hasStableIds();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (this.mode) {
            case 0:
                // Mode 0 reuses a recycled row or inflates spinner_item, then shows the reason
                // text and the numeric code. Every list element must be a PessoaOcorrencia or the
                // cast throws.
                View itemView2 = convertView;
                if (itemView2 == null) {
                    itemView2 = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, parent, false);
                }
                TextView tvtext2 = (TextView) itemView2.findViewById(R.id.textView1);
                TextView codetext2 = (TextView) itemView2.findViewById(R.id.textView2);
                PessoaOcorrencia item = (PessoaOcorrencia) getItem(position);
                if (item != null) {
                    tvtext2.setText(item.getDsMotivoOcorrencia());
                    codetext2.setText(Integer.toString(item.getCdPessoaOcorrencia()));
                }
                return itemView2;
            default:
                return super.getView(position, convertView, parent);
        }
    }

    public PessoaOcorrenciaAdapter(Context context, int resource, List list) {
        super(context, resource, list);
        this.mode = 0;
    }
}
