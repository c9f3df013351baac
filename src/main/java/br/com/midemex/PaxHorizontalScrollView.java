/*
 * Horizontal scroll view that copies its horizontal offset onto a partner view in PAXUnidade,
 * keeping two columns aligned.
 */
package br.com.midemex;

import android.content.Context;
import android.widget.HorizontalScrollView;

public final class PaxHorizontalScrollView extends HorizontalScrollView {
   public final PAXUnidade unidade;

   public PaxHorizontalScrollView(PAXUnidade unidade, Context context) {
      super(context);
      this.unidade = unidade;
   }

   @Override
   public final void onScrollChanged(int l, int t, int oldl, int oldt) {
      // The tag "horizontal scroll view b" (any case) drives D; any other tag drives B. A scrollTo
      // to the partner's current offset fires no onScrollChanged, so the mutual updates stop after
      // one round.
      String tag = (String)this.getTag();
      boolean isViewB = tag.equalsIgnoreCase("horizontal scroll view b");
      PAXUnidade unidade = this.unidade;
      if (isViewB) {
         unidade.horizontalScrollViewD.scrollTo(l, 0);
      } else {
         unidade.horizontalScrollViewB.scrollTo(l, 0);
      }

   }
}
