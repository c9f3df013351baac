/*
 * Handles editor actions for two targets chosen by kind: kind 0 hides the soft keyboard on the
 * search action of an h_2's field, and any other kind calls s() on a SearchView and consumes every
 * action.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import V4.h_2;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
	public final Object target;
	public final int kind;

	public EditorActionHandler(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public boolean onEditorAction(TextView textView, int n, KeyEvent keyEvent) {
		switch (this.kind) {
			case 0: {
				return this.hideKeyboardOnSearch(n);
			}
			default: {
				break;
			}
		}
		((SearchView) this.target).s();
		return true;
	}

	/**
	 * Returns false for any other action, leaving it to the TextView's default handling.
	 */
	private boolean hideKeyboardOnSearch(int n) {
		boolean handled = false;
		// 3 is the IME "search" action.
		if (n == 3) {
			h_2 adapter = (h_2) this.target;
			InputMethodManager manager = (InputMethodManager) adapter.k.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(adapter.i.getWindowToken(), 0);
			handled = true;
		}
		return handled;
	}
}
