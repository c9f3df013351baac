/*
 * Acts as one TextWatcher whose kind, fixed at construction, selects both the behaviour and the
 * type target is cast to. Kind 0 filters a country list, kinds 2, 3 and 5 mask money input on
 * three screens, kind 4 recalculates a discount total, kind 14 stores an occurrence RG, and the
 * remaining kinds refresh a TextInputLayout. onTextChanged does the filtering and masking,
 * afterTextChanged handles kind 14 and the layout kinds, and beforeTextChanged does nothing.
 * Masking rewrites the field from inside the callback, which re-enters onTextChanged, so each rule
 * checks the separator position before acting.
 */
package app.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import br.com.midemex.AppHelpers;
import br.com.midemex.MideMex;
import br.com.midemex.R;

import com.google.android.material.textfield.TextInputLayout;

import app.ui2.DiscountDialog;
import app.ui2.InvoiceDialog;
import app.ui2.OcorrenciaDialogFragment;
import app.ui2.RideDetailFragment;

import V4.h_2;

public final class MaskingTextWatcher implements TextWatcher {
	// Selects which of the merged watcher behaviours this instance runs.
	public final int kind;
	/**
	 * Not final, so it can be set after the no-argument constructor; its required type depends on
	 * kind.
	 */
	public Object target;

	public MaskingTextWatcher(int index, Object reference) {
		this.kind = index;
		this.target = reference;
	}

	// Unused no-op callbacks.
	private void afterCountryQueryChanged(Editable editable) {
	}

	private void afterFareChanged(Editable editable) {
	}

	private void afterAmountChanged(Editable editable) {
	}

	private void afterDiscountChanged(Editable editable) {
	}

	private void afterValueChanged(Editable editable) {
	}

	private void afterSearchQueryChanged(Editable editable) {
	}

	private void beforeCountryQueryChanged(int start, int count, int after, CharSequence text) {
	}

	private void beforeCodePickerChanged(int start, int count, int after, CharSequence text) {
	}

	private void beforeFareChanged(int start, int count, int after, CharSequence text) {
	}

	private void beforeAmountChanged(int start, int count, int after, CharSequence text) {
	}

	private void beforeDiscountChanged(int start, int count, int after, CharSequence text) {
	}

	private void beforeValueChanged(int start, int count, int after, CharSequence text) {
	}

	private void beforeSearchQueryChanged(int start, int count, int after, CharSequence text) {
	}

	private void beforeLayoutTextChanged(int start, int count, int after, CharSequence text) {
	}

	private void onCodePickerChanged(int start, int count, int after, CharSequence text) {
	}

	private void onLayoutTextChanged(int start, int count, int after, CharSequence text) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Kinds 0 to 6 react only in onTextChanged, kind 14 keeps the occurrence RG. Any other kind casts target to TextInputLayout
		// here.
		switch (this.kind) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				return;
			case 14:
				// The RG typed on the occurrence screen, as the mask laid it out.
				((OcorrenciaDialogFragment) this.target).rgText = editable.toString();
				return;
			default: {
				TextInputLayout layout = (TextInputLayout) this.target;
				// The layout's own watcher updates its label, counter and placeholder; from outside
				// only its drawable state can be refreshed.
				layout.refreshDrawableState();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		switch (this.kind) {
			case 0: {
				String query = text.toString();
				// List d is replaced by the result of j on the lowercased query, view f is shown
				// when that result is empty, and view l is shown only while the trimmed query is
				// non-empty.
				h_2 adapter = (h_2) this.target;
				View noResultView = adapter.f;
				noResultView.setVisibility(View.GONE);
				String lowerQuery = query.toLowerCase();
				// A leading '+' of a dialling code is ignored when filtering.
				adapter.d = adapter.j(lowerQuery.length() > 0 && lowerQuery.charAt(0) == '+' ? lowerQuery.substring(1) : lowerQuery);
				if (adapter.d.size() == 0) {
					noResultView.setVisibility(View.VISIBLE);
				}
				adapter.d();
				if (text.toString().trim().equals("")) {
					adapter.l.setVisibility(View.GONE);
				} else {
					adapter.l.setVisibility(View.VISIBLE);
				}
				return;
			}
			case 1:
				return;
			case 2: {
				// Inserts the decimal comma and the thousands dot while typing.
				int length = text.toString().length();
				// The digits are the text with all dots and commas removed. Each rule fires at one
				// text length and only when the separator is not yet where the mask puts it. When
				// setText re-enters this callback with the masked text, no rule matches, so the
				// recursion stops.
				String digits = text.toString().replace(".", "").replace(",", "");
				// Text of two characters or fewer is left as typed, cursor included.
				if (length > 2) {
					String masked;
					// At length 3 the mask expects the comma at index 1, at 5 at index 2, at 6 at
					// index 3, and at 7 a dot at index 1. Typing a fourth digit into "1,23" gives
					// "1,234": length 5 with the comma at index 1, so it is rebuilt from its
					// digits split at 2.
					if (length == 3 && text.toString().indexOf(",") != 1) {
						StringBuilder builder = new StringBuilder();
						masked = AppHelpers.appendSubstring(1, AppHelpers.appendSegment(digits, 0, 1, builder, ","), digits, builder);
					} else {
						masked = "";
					}
					if (length == 5 && text.toString().indexOf(",") != 2) {
						StringBuilder builder = new StringBuilder();
						masked = AppHelpers.appendSubstring(2, AppHelpers.appendSegment(digits, 0, 2, builder, ","), digits, builder);
					}
					if (length == 6 && text.toString().indexOf(",") != 3) {
						StringBuilder builder = new StringBuilder();
						masked = AppHelpers.appendSubstring(3, AppHelpers.appendSegment(digits, 0, 3, builder, ","), digits, builder);
					}
					if (length == 7 && text.toString().indexOf(".") != 1) {
						StringBuilder builder = new StringBuilder();
						builder.append(digits.substring(0, 1));
						builder.append(".");
						masked = AppHelpers.appendSubstring(4, AppHelpers.appendSegment(digits, 1, 4, builder, ","), digits, builder);
					}
					// Past 8 characters the text is cut back to its first 8, capping the entered
					// value.
					if (length > 8) {
						masked = text.toString().substring(0, 8);
					}
					EditText input = (EditText) ((MideMex) this.target).dialogView.findViewById(R.id.edtPagamentoValor);
					// An empty masked string means no rule applied, so the field is not rewritten;
					// the cursor is still moved to the end because setText resets the selection.
					if (!masked.equals("")) {
						input.setText(masked);
					}
					input.setSelection(input.getText().length());
				}
				return;
			}
			case 3: {
				// Inserts the decimal comma and the thousands dots while typing.
				int length = text.toString().length();
				String digits = text.toString().replace(".", "").replace(",", "");
				// Same rules as kind 2, extended at lengths 9 and 10 for a longer integer part
				// with a cap of 10 characters, writing to the fragment's amountInput.
				if (length > 2) {
					String masked;
					if (length == 3 && text.toString().indexOf(",") != 1) {
						StringBuilder builder = new StringBuilder();
						masked = AppHelpers.appendSubstring(1, AppHelpers.appendSegment(digits, 0, 1, builder, ","), digits, builder);
					} else {
						masked = "";
					}
					if (length == 5 && text.toString().indexOf(",") != 2) {
						StringBuilder builder = new StringBuilder();
						masked = AppHelpers.appendSubstring(2, AppHelpers.appendSegment(digits, 0, 2, builder, ","), digits, builder);
					}
					if (length == 6 && text.toString().indexOf(",") != 3) {
						StringBuilder builder = new StringBuilder();
						masked = AppHelpers.appendSubstring(3, AppHelpers.appendSegment(digits, 0, 3, builder, ","), digits, builder);
					}
					if (length == 7 && text.toString().indexOf(".") != 1) {
						StringBuilder builder = new StringBuilder();
						builder.append(digits.substring(0, 1));
						builder.append(".");
						masked = AppHelpers.appendSubstring(4, AppHelpers.appendSegment(digits, 1, 4, builder, ","), digits, builder);
					}
					// At 9 characters the dot is expected at index 2, at 10 characters at index 3,
					// with the digits after it rebuilt from index 2 or 3.
					if (length == 9 && text.toString().indexOf(".") != 2) {
						StringBuilder builder = new StringBuilder();
						builder.append(digits.substring(0, 2));
						builder.append(".");
						masked = AppHelpers.appendSubstring(5, AppHelpers.appendSegment(digits, 2, 5, builder, ","), digits, builder);
					}
					if (length == 10 && text.toString().indexOf(".") != 3) {
						StringBuilder builder = new StringBuilder();
						builder.append(digits.substring(0, 3));
						builder.append(".");
						masked = AppHelpers.appendSubstring(6, AppHelpers.appendSegment(digits, 3, 6, builder, ","), digits, builder);
					}
					if (length > 10) {
						masked = text.toString().substring(0, 10);
					}
					boolean empty = masked.equals("");
					RideDetailFragment fragment = (RideDetailFragment) this.target;
					if (!empty) {
						fragment.amountInput.setText(masked);
					}
					EditText input = fragment.amountInput;
					input.setSelection(input.getText().length());
				}
				return;
			}
			// Any change recalculates the discount total; this kind does no masking.
			case 4:
				((DiscountDialog) this.target).recalculateTotal();
				return;
			case 5: {
				// Inserts the decimal comma and the thousands dot while typing.
				int length = text.toString().length();
				String digits = text.toString().replace(".", "").replace(",", "");
				// Same rules and 8-character cap as kind 2, writing to the invoice dialog's
				// product value field.
				if (length > 2) {
					String masked;
					if (length == 3 && text.toString().indexOf(",") != 1) {
						StringBuilder builder = new StringBuilder();
						masked = AppHelpers.appendSubstring(1, AppHelpers.appendSegment(digits, 0, 1, builder, ","), digits, builder);
					} else {
						masked = "";
					}
					if (length == 5 && text.toString().indexOf(",") != 2) {
						StringBuilder builder = new StringBuilder();
						masked = AppHelpers.appendSubstring(2, AppHelpers.appendSegment(digits, 0, 2, builder, ","), digits, builder);
					}
					if (length == 6 && text.toString().indexOf(",") != 3) {
						StringBuilder builder = new StringBuilder();
						masked = AppHelpers.appendSubstring(3, AppHelpers.appendSegment(digits, 0, 3, builder, ","), digits, builder);
					}
					if (length == 7 && text.toString().indexOf(".") != 1) {
						StringBuilder builder = new StringBuilder();
						builder.append(digits.substring(0, 1));
						builder.append(".");
						masked = AppHelpers.appendSubstring(4, AppHelpers.appendSegment(digits, 1, 4, builder, ","), digits, builder);
					}
					if (length > 8) {
						masked = text.toString().substring(0, 8);
					}
					boolean empty = masked.equals("");
					InvoiceDialog dialog = (InvoiceDialog) this.target;
					if (!empty) {
						dialog.productValueInput.setText(masked);
					}
					EditText input = dialog.productValueInput;
					input.setSelection(input.getText().length());
				}
				return;
			}
			case 6: {
				SearchView searchView = (SearchView) this.target;
				// The view's own watcher updates its buttons from the query; from outside the query is
				// only read back.
				boolean empty = TextUtils.isEmpty(searchView.getQuery());
				text.toString();
				return;
			}
			default:
		}
	}

	/**
	 * Selects kind 4, the discount-recalculation behaviour; target must be assigned before any
	 * text change, because that kind casts it to DiscountDialog.
	 */
	public MaskingTextWatcher() {
		this.kind = 4;
	}
}
