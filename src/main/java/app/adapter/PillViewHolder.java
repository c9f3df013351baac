package app.adapter;

import recycler.ScrollState;

import android.view.View;

import br.com.midemex.componentes.TextPill;

/**
 * PillAdapter assigns pill right after construction; it is null until then.
 */
public final class PillViewHolder extends ScrollState {
    public TextPill pill;

    public PillViewHolder(View itemView) {
        super(itemView);
    }
}
