/*
 * Row of a list of synchronized branches shown in a FiliaisSincronizadasFragment dialog. A tap
 * reads the BaseSincronizada at the adapter position. It asks the MideMex activity behind the
 * fragment's listener to select that branch when its code differs from the current userId, then
 * dismisses the dialog.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.FiliaisSincronizadasFragment;

import br.com.midemex.DispatchingWrapper;
import br.com.midemex.R;
import br.com.midemex.MideMex;
import br.com.midemex.model.BaseSincronizada;

import java.util.Objects;

public final class SyncedBaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MultiTypeAdapter adapter;
    public final ImageView iconImage;
    /**
     * Its target must be the FiliaisSincronizadasFragment whose dialog this row belongs to;
     * onClick casts it.
     */
    public final DispatchingWrapper dialog;
    public final TextView detailText;
    public final TextView subtitleText;
    public final TextView titleText;

    public SyncedBaseHolder(MultiTypeAdapter adapter, View itemView, DispatchingWrapper dialog) {
        super(itemView);
        this.adapter = adapter;
        this.dialog = dialog;
        this.titleText = (TextView) itemView.findViewById(R.id.username);
        this.subtitleText = (TextView) itemView.findViewById(R.id.job_data);
        this.iconImage = (ImageView) itemView.findViewById(R.id.avatar);
        this.detailText = (TextView) itemView.findViewById(R.id.info);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        BaseSincronizada baseSincronizada = (BaseSincronizada) this.adapter.items.get(position);
        FiliaisSincronizadasFragment fragment = (FiliaisSincronizadasFragment) this.dialog.target;
        Objects.requireNonNull(fragment.listener);
        // Switch only when a different branch was picked
        if (!Integer.toString(baseSincronizada.getCdFilial()).equals(((MideMex) fragment.listener.activity).userId)) {
            ((MideMex) fragment.listener.activity).selectBranch(Integer.toString(baseSincronizada.getCdFilial()));
        }
        // Dismissed in both cases: with userId "12", picking code 12 only closes the dialog, while
        // code 15 calls selectBranch("15") first.
        fragment.getDialog().dismiss();
    }
}
