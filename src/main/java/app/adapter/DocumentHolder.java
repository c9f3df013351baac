/*
 * Shows a tapped document in the dialog's large preview. onClick casts host.activity to
 * OcorrenciaDialogFragment, decodes the file at the path of the document at the adapter position,
 * and records that position as currentIndex. host and documentImage are assigned outside the
 * constructor, so host must be set before any click.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import app.ui2.OcorrenciaDialogFragment;

import br.com.midemex.AdapterCallback;
import br.com.midemex.model.Documento;

public final class DocumentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public AdapterCallback host;
    public ImageView documentImage;

    public DocumentHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        OcorrenciaDialogFragment fragment = (OcorrenciaDialogFragment) this.host.activity;
        fragment.photoPreview.setImageBitmap(BitmapFactory.decodeFile(((Documento) fragment.documents.get(position)).getPathDocumento()));
        fragment.currentIndex = position;
    }
}
