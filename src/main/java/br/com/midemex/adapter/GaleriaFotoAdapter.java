/*
 * Shows photos, each decoded from the file path of a Documento and displayed in a single image
 * view. The adapter keeps the very list passed to its constructor, so atualizarDados clears and
 * refills the caller's list too. Taps report only the adapter position, leaving the listener to
 * look the Documento up in the shared list.
 */
package br.com.midemex.adapter;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.model.Documento;

import java.util.List;

public class GaleriaFotoAdapter extends RecyclerView.Adapter<GaleriaFotoAdapter.GaleriaFotoViewHolder> {

    /**
     * The same list object the caller passed in; no copy is made.
     */
    private final List<Documento> documentos;

    private GaleriaFotoAdapter.OnItemListener mOnItemListener;

    public GaleriaFotoAdapter(List<Documento> documentos, GaleriaFotoAdapter.OnItemListener onItemListener) {
        this.documentos = documentos;
        this.mOnItemListener = onItemListener;
    }

    public interface OnItemListener {
        void onItemClick(int position);
    }

    @Override
    public GaleriaFotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.lista_galeria_foto_item, parent, false);
        return new GaleriaFotoViewHolder(view, mOnItemListener);
    }

    @Override
    public void onBindViewHolder(GaleriaFotoViewHolder holder, int position) {
        holder.bind(documentos.get(position));
    }

    @Override
    public int getItemCount() {
        return documentos.size();
    }

    /**
     * result must be a different list object from the held one, since clearing first would
     * otherwise empty it before addAll.
     */
    public void atualizarDados(List<Documento> result) {
        documentos.clear();
        documentos.addAll(result);
        notifyDataSetChanged();
    }

    class GaleriaFotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        GaleriaFotoAdapter.OnItemListener onItemListener;

        ImageView ivImagem;

        public GaleriaFotoViewHolder(View itemView, GaleriaFotoAdapter.OnItemListener onItemListener) {
            super(itemView);
            this.onItemListener = onItemListener;

            // 1. Initialize our widgets
            ivImagem = (ImageView) itemView.findViewById(R.id.ivImagem);
            itemView.setOnClickListener(this);
        }

        /**
         * Decodes the full file at every bind on the calling thread; when BitmapFactory cannot
         * decode the path it returns null and the image view is left empty.
         */
        public void bind(Documento documento) {
            ivImagem.setImageBitmap(BitmapFactory.decodeFile(documento.getPathDocumento()));
        }

        @Override
        public void onClick(View v) {
            onItemListener.onItemClick(getAdapterPosition());
        }
    }
}
