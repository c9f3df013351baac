/*
 * Dialog that keeps a discount value and a running total in sync with its numeric EditText fields.
 * recalculateTotal reads the percent and fare fields and writes their discount, capped by
 * maxDiscount when that is positive. It then adds every field listed in fieldIds, subtracting id
 * 9, and shows the result in valueText with the call's currency symbol. Numbers use a comma for
 * decimals and dots for thousands.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import br.com.midemex.DispatchingWrapper;
import br.com.midemex.Enums.TipoPDAFinal;
import br.com.midemex.R;
import br.com.midemex.model.Chamado;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.XmlUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public final class DiscountDialog extends Dialog {
   public DiscountDialog previous;
   public Chamado chamado;
   public androidx.fragment.app.FragmentActivity fragmentManager;
   public SQLiteDatabase database;
   public ConnectionServiceCall connectionService;
   public ArrayList fieldIds;
   public DispatchingWrapper ticketHelper;
   public float maxDiscount;
   public float total;
   public String text;

   public final void recalculateTotal() {
      this.total = 0.0F;
      float percent = 0.0F;
      try {
         String value = ((EditText)this.findViewById(TipoPDAFinal.DESCONTO_PCT.getId())).getText().toString();
         // Text with a comma is read as "1.234,5" → 1234.5; text without one is parsed as is, so
         // "12.5" stays 12.5. Empty or unparsable text leaves percent at 0.
         percent = Float.parseFloat(value.indexOf(",") > -1 ? value.replace(".", "").replace(",", ".") : value);
      } catch (Exception e) {
      }

      float fare = 0.0F;
      try {
         // Dots are always removed here, so "25.50" becomes 2550. A parse error leaves fare at 0,
         // which skips the discount step.
         fare = Float.parseFloat(((EditText)this.findViewById(TipoPDAFinal.VALOR_CORRIDA.getId())).getText().toString()
               .replace(".", "").replace(",", "."));
      } catch (Exception e) {
      }

      if (percent > 0.0F && fare > 0.0F) {
         // Example: fare 80 at 10 percent gives 8.0. With maxDiscount 5, the field gets "5,00". A
         // maxDiscount of 0 means no cap.
         float discount = fare / 100.0F * percent;

         try {
            float max = this.maxDiscount;
            // the discount is capped when a maximum is set
            float applied = max > 0.0F && discount > max ? max : discount;
            ((EditText)this.findViewById(TipoPDAFinal.VALOR_DESCONTO.getId()))
                  .setText(String.format("%.2f", Float.valueOf(applied)).replace(".", ","));
         } catch (Exception e) {
         }
      }

      // Every id in fieldIds must name an EditText in this dialog. Empty fields are skipped, but
      // non-numeric text throws NumberFormatException out of this method.
      for (Integer id : (ArrayList<Integer>)this.fieldIds) {
         String value = ((EditText)this.findViewById(id)).getText().toString();
         if (!value.equals("")) {
            float amount = Float.parseFloat(value.replace(".", "").replace(",", "."));
            // field 9 is subtracted from the total
            if (id.intValue() == 9) {
               this.total -= amount;
               continue;
            }

            this.total += amount;
         }
      }

      // A total of zero or less shows the symbol plus "0,00". A positive total is formatted as BRL
      // in the default locale, then "R$" or "BRL" is swapped for the call's symbol and the text is
      // wrapped in bold.
      TextView view = (EditText)this.findViewById(R.id.valueText);
      Chamado chamado = this.chamado;
      String formatted = chamado.getDsSimboloMonetario() + "0,00";
      if (this.total > 0.0F) {
         NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(Locale.getDefault());
         currencyInstance.setCurrency(Currency.getInstance("BRL"));
         formatted = currencyInstance.format(this.total);
      }

      view.setText(XmlUtils.fromHtml("<b>"
            + formatted.replace("R$", chamado.getDsSimboloMonetario()).replace("BRL", chamado.getDsSimboloMonetario())
            + "</b>"));
   }

   public DiscountDialog(Context context, int theme) {
      super(context, theme);
   }
}
