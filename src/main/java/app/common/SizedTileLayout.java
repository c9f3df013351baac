/*
 * A final BaseTileLayout that passes size and format to its parent and always returns
 * FutureResult.EMPTY as its default factory.
 */
package app.common;

import app.task.FutureResult;
import app.ui.tasks.BaseTileLayout;

import android.util.Size;

import z3.a_2;

public final class SizedTileLayout extends BaseTileLayout {
   public SizedTileLayout(Size size, int format) {
      super(size, format);
   }

   @Override
   public final a_2 getDefaultFactory() {
      return FutureResult.EMPTY;
   }
}
