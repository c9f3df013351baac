/*
 * Binds one XML Element to a list, so a tap on a row hands both that element and the row position
 * to MideMex.selectElement; the listener keeps no state besides these two references.
 */
package br.com.midemex;

import android.view.View;
import android.widget.AdapterView;

import org.w3c.dom.Element;

public final class ElementItemClickListener implements AdapterView.OnItemClickListener {
   public final MideMex mideMex;
   public final Element element;

   public ElementItemClickListener(MideMex mideMex, Element element) {
      this.mideMex = mideMex;
      this.element = element;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      int mode = MideMex.defaultMode;
      this.mideMex.selectElement(this.element, position);
   }
}
