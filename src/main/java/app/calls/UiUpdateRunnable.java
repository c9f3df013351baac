/*
 * Runs one UI update on an OpenCallsFragment, chosen by an action code. Code 0 shows a wait text
 * and disables the status view, 1 re-enables it, 2 and 4 refresh the adapter, 3 reattaches the
 * adapter while keeping the scroll position, and any other code reattaches the adapter and shows a
 * toast. Codes 2 to 5 need fragment.adapter to be set.
 */
package app.calls;

import android.view.View;
import android.widget.Toast;

import br.com.midemex.R;

public final class UiUpdateRunnable implements Runnable {
	public final int action;
	public final OpenCallsFragment fragment;

	public UiUpdateRunnable(final OpenCallsFragment fragment, final int action) {
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		switch (action) {
		case 0: {
			fragment.statusText.setText((CharSequence) "Aguarde...");
			fragment.statusText.setEnabled(false);
			break;
		}
		case 1: {
			fragment.statusText.setEnabled(true);
			break;
		}
		case 2: {
			fragment.adapter.notifyDataSetChanged();
			break;
		}
		case 3: {
			// Keep the list scroll position while the adapter is reattached.
			int n = fragment.listView.getFirstVisiblePosition();
			View firstChild = fragment.listView.getChildAt(0);
			int top;
			if (firstChild != null) {
				top = firstChild.getTop();
			} else {
				top = 0;
			}
			fragment.listView.setAdapter(fragment.adapter);
			fragment.adapter.notifyDataSetChanged();
			fragment.listView.setSelectionFromTop(n, top);
			fragment.statusText.setEnabled(true);
			break;
		}
		case 4: {
			fragment.adapter.notifyDataSetChanged();
			break;
		}
		default: {
			fragment.listView.setAdapter(fragment.adapter);
			fragment.adapter.notifyDataSetChanged();
			// This toast is shown on every default-case run, such as action 5 after a call is
			// removed.
			Toast.makeText(fragment.context, (CharSequence) fragment.context.getResources().getString(R.string.issue_v2_success_call_diapco_error), Toast.LENGTH_LONG).show();
			}
		}
	}
}
