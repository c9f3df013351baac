/*
 * Vertical scroll view that copies its vertical offset onto a partner view in PAXUnidade, keeping
 * two rows aligned.
 */
package br.com.midemex;

import android.content.Context;
import android.widget.ScrollView;

public final class PaxScrollView extends ScrollView {
   public final PAXUnidade unidade;

   public PaxScrollView(PAXUnidade unidade, Context context) {
      super(context);
      this.unidade = unidade;
   }

   @Override
   public final void onScrollChanged(int l, int t, int oldl, int oldt) {
      // The tag "scroll view c" (any case) drives D; any other tag drives C. Scrolling a partner
      // to its current offset fires no callback, which ends the mirroring.
      String tag = (String)this.getTag();
      boolean isViewC = tag.equalsIgnoreCase("scroll view c");
      PAXUnidade unidade = this.unidade;
      if (isViewC) {
         unidade.scrollViewD.scrollTo(0, t);
      } else {
         unidade.scrollViewC.scrollTo(0, t);
      }

   }
}
