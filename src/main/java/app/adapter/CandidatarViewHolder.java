/*
 * Row holder whose click opens a confirmation dialog, then hands the host activity, the dialog's
 * radio group, the dialog itself and the clicked row's position to CandidaturaClickListener on the
 * positive button.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.midemex.CandidatarRadioActivity;
import br.com.midemex.CandidaturaClickListener;
import br.com.midemex.R;

import java.util.Objects;

public final class CandidatarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Must be assigned before any click reaches onClick, since it is both the dialog's context and
     * the listener's host; a null value makes onClick throw.
     */
    public CandidatarRadioActivity activity;
    public TextView titleText;

    public CandidatarViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void onClick(View view) {
        final int position = getPosition();
        final CandidatarRadioActivity activity = this.activity;
        Objects.requireNonNull(activity);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.candidatura_confirmation_popup);
        // -1 and -2 are the window layout constants for match-parent width and wrap-content
        // height.
        dialog.getWindow().setLayout(-1, -2);
        dialog.show();
        Button button = (Button) dialog.findViewById(R.id.btn_confirmation_positive);
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.candidatura_group);
        button.setOnClickListener(new CandidaturaClickListener(activity, radioGroup, dialog, position));
    }
}
