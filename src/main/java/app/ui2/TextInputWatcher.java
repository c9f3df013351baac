/*
 * TextWatcher whose only work is in onTextChanged, branching on mode. Mode 0 rewrites a numeric
 * field around a comma before its last digit. Mode 1 recalculates a DiscountDialog's total, then
 * reformats the field by text length. Mode 2, set by the CountryCodePicker constructor, changes
 * the picker's country when the typed number's prefix points to another one. For modes 0 and 1,
 * target and editText must be assigned after construction. In mode 2, editText instead holds the
 * last text examined. The private helpers and the before and after callbacks do nothing.
 */
package app.ui2;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;

import br.com.midemex.AppHelpers;
import country.Country;
import phoneutil.PhoneText;

public final class TextInputWatcher implements TextWatcher {
   public final int mode;
   public KeyEvent.Callback target;
   public Object editText;

   public TextInputWatcher(int mode) {
      this.mode = mode;
   }

   private final void onEditableChanged(Editable edit) {
   }

   private final void onEditableReset(Editable edit) {
   }

   private final void onEditableUpdated(Editable edit) {
   }

   private final void onBeforeChange(int start, int before, int count, CharSequence text) {
   }

   private final void onChangeCommitted(int start, int before, int count, CharSequence text) {
   }

   private final void onTextEdited(int start, int before, int count, CharSequence text) {
   }

   @Override
   public final void afterTextChanged(Editable edit) {
      int mode = this.mode;
   }

   @Override
   public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
      int mode = this.mode;
   }

   @Override
   public final void onTextChanged(CharSequence phoneNumber, int start, int before, int count) {
      switch(this.mode) {
      case 0:
         // Text of one character or none is left alone.
         if (phoneNumber.toString().length() > 1) {
            String str = phoneNumber.toString();
            int pos = str.indexOf(",");
            String value;
            // If the comma is already second to last, as in "12,5" (index 2, length 4), value is
            // "" and the field is not touched. Any other text loses its dots and commas, and with
            // two or more digits it is rebuilt split at index length-1 with ",".
            if (pos == str.length() - 2 && pos != -1) {
               value = "";
            } else {
               value = str.replace(".", "").replace(",", "");
               int length = value.length();
               if (length > 1) {
                  StringBuilder builder = new StringBuilder();
                  int split = length - 1;
                  value = AppHelpers.appendSubstring(split, AppHelpers.appendSegment(value, 0, split, builder, ","), value,
                        builder);
               }
            }

            if (!value.equals("")) {
               EditText field = (EditText)this.editText;
               // setText fires this watcher again on the new text. The cursor is then moved to the
               // end.
               field.setText(value);
               field.setSelection(field.getText().length());
            }
         }

         return;
      case 1:
         {
            // target must be the DiscountDialog. Its total is recomputed on every change, before
            // any reformatting.
            DiscountDialog dialog = (DiscountDialog)this.target;
            dialog.recalculateTotal();
            if (phoneNumber.toString().length() > 2) {
               String str = phoneNumber.toString();
               int length = str.length();
               String digits = str.replace(".", "").replace(",", "");
               if (length > 2) {
                  String formatted;
                  // Each length has its own rule, and a later match overwrites formatted: split at
                  // 1 for length 3, at 2 for 5 and at 3 for 6, unless a comma already sits there.
                  // Lengths 4 and 8 match none of these, so for example "12,3" leaves formatted ""
                  // and the field unchanged.
                  if (length == 3 && str.indexOf(",") != 1) {
                     StringBuilder builder = new StringBuilder();
                     formatted = AppHelpers.appendSubstring(1, AppHelpers.appendSegment(digits, 0, 1, builder, ","), digits,
                           builder);
                  } else {
                     formatted = "";
                  }

                  if (length == 5 && str.indexOf(",") != 2) {
                     StringBuilder builder = new StringBuilder();
                     formatted = AppHelpers.appendSubstring(2, AppHelpers.appendSegment(digits, 0, 2, builder, ","), digits,
                           builder);
                  }

                  if (length == 6 && str.indexOf(",") != 3) {
                     StringBuilder builder = new StringBuilder();
                     formatted = AppHelpers.appendSubstring(3, AppHelpers.appendSegment(digits, 0, 3, builder, ","), digits,
                           builder);
                  }

                  if (length > 8) {
                     // Text over 8 characters is cut to its first 8, with no digit regrouping.
                     formatted = str.substring(0, 8);
                  }

                  // Only length 7 uses this path. Without a dot at index 1, it builds the first
                  // digit, then ".", then the digits from index 1 split at 4 with ",". With a dot
                  // already there, the result is "" and the field is kept.
                  if (length == 7 && str.indexOf(".") != 1) {
                     StringBuilder builder = new StringBuilder();
                     builder.append(digits.substring(0, 1));
                     builder.append(".");
                     str = AppHelpers.appendSubstring(4, AppHelpers.appendSegment(digits, 1, 4, builder, ","), digits,
                           builder);
                  } else {
                     str = formatted;
                  }
               }

               // An empty result means nothing is rewritten, so reformatted text that needs no
               // change stops the setText loop.
               if (!str.equals("")) {
                  EditText field = (EditText)this.editText;
                  field.setText(str);
                  field.setSelection(field.getText().length());
               }
            }

            return;
         }
      default:
         {
            CountryCodePicker picker = (CountryCodePicker)this.target;
            Country current = CountryCodePicker.a(picker);
            if (current != null) {
               String last = (String)this.editText;
               // Work is done only when picker.f1 is true and the text differs from the last text
               // checked.
               if ((last == null || !last.equals(phoneNumber.toString())) && picker.f1) {
                  if (picker.r1 != null) {
                     String number = picker.getEditText_registeredCarrierNumber().getText().toString();
                     // The number is read from the picker's registered-carrier field, not from the
                     // watched text. It must reach r1.b characters both before and after
                     // PhoneText.normalize.
                     if (number.length() >= picker.r1.b) {
                        String normalized = PhoneText.normalize(number);
                        int length = normalized.length();
                        int prefixLength = picker.r1.b;
                        if (length >= prefixLength) {
                           String prefix = normalized.substring(0, prefixLength);
                           // The lookup runs only when the prefix differs from g1, so more digits
                           // after the same prefix do not repeat it. g1 is updated even when the
                           // country does not change.
                           if (!prefix.equals(picker.g1)) {
                              Country detected = picker.r1.a(picker.S, picker.getLanguageToApply(), prefix);
                              if (!detected.equals(current)) {
                                 picker.i1 = true;
                                 picker.h1 = Selection.getSelectionEnd(phoneNumber);
                                 picker.setSelectedCountry(detected);
                              }

                              picker.g1 = prefix;
                           }
                        }
                     }
                  }

                  // remember the last text so the same input is not checked twice
                  this.editText = phoneNumber.toString();
               }
            }

            return;
         }
      }
   }

   /**
    * Mode 2 constructor. editText starts as null, so the first change is always examined.
    */
   public TextInputWatcher(CountryCodePicker picker) {
      this.mode = 2;
      this.target = picker;
      this.editText = null;
   }
}
