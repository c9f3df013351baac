/*
 * Holds one pill row; PillAdapter assigns pill right after construction.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

import br.com.midemex.componentes.TextPill;

public final class PillViewHolder extends RecyclerView.ViewHolder {
    public TextPill pill;

    public PillViewHolder(View itemView) {
        super(itemView);
    }
}
