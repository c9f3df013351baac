/*
 * Caches the views of a history detail row, each found once by id when the holder is built, so
 * binding code can set them without repeated lookups.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.midemex.R;

public final class DetailViewHolder extends RecyclerView.ViewHolder {
   public final View firstDivider;
   public final TextView firstView;
   public final LinearLayout detailsLayout;
   public final TextView nameView;
   public final LinearLayout extrasLayout;
   public final View secondDivider;
   public final TextView secondView;
   public final TextView labelView;
   public final TextView valueView;

   public DetailViewHolder(View view) {
      super(view);
      // Any id missing from the inflated layout leaves its field null, because findViewById
      // returns null and the cast passes it through.
      this.nameView = (TextView)view.findViewById(R.id.tv_autornome_historico);
      this.detailsLayout = (LinearLayout)view.findViewById(R.id.detalhes_historico);
      this.valueView = (TextView)view.findViewById(R.id.tv_valor_info_item);
      this.labelView = (TextView)view.findViewById(R.id.tv_label_info_item);
      this.extrasLayout = (LinearLayout)view.findViewById(R.id.extras_historico);
      this.firstView = (TextView)view.findViewById(R.id.tv_extra_one_historico);
      this.secondView = (TextView)view.findViewById(R.id.tv_extra_two_historico);
      this.firstDivider = view.findViewById(R.id.divider_one);
      this.secondDivider = view.findViewById(R.id.divider_two_extra_historico);
   }
}
