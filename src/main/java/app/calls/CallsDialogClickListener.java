/*
 * Dispatches clicks from the calls dialog on an action code fixed at construction. Code 0 clears
 * the status and closes the dialog, 1 reshows the helper dialog at full size, 2 stops the host
 * activity's timers, and any other code only clears the status.
 */
package app.calls;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import br.com.midemex.PasQtrsEChamadosEmAbertoActivity;

public final class CallsDialogClickListener implements View.OnClickListener {
	public final int action;
	public final OpenCallsFragment fragment;

	public CallsDialogClickListener(final OpenCallsFragment fragment, final int action) {
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View view) {
		switch (action) {
		case 0: {
			fragment.updateStatus("");
			fragment.dialog.dismiss();
			break;
		}

		case 1: {
			final Dialog helper = fragment.helper;
			if (helper == null) {
				break;
			}
			if (helper.isShowing()) {
				fragment.helper.dismiss();
			}
			// Reopen the dialog at full screen size.
			final WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
			// The current window attributes are copied so that only width and height change, and
			// -1 is MATCH_PARENT. They are applied after show() so that the shown window takes
			// them.
			attributes.copyFrom(fragment.helper.getWindow().getAttributes());
			final int n = -1;
			attributes.width = n;
			attributes.height = n;
			fragment.helper.show();
			fragment.helper.getWindow().setAttributes(attributes);
			break;
		}
		case 2: {
			try {
				// Timers are stopped only when the host activity is of that type. Any error is
				// logged and swallowed.
				if (!(fragment.getActivity() instanceof PasQtrsEChamadosEmAbertoActivity)) {
					break;
				}
				((PasQtrsEChamadosEmAbertoActivity) fragment.getActivity()).stopTimers();
			} catch (Throwable t) {
				Log.e("ChamadoEmAberto", t.getMessage());
				return;
			}
			break;
		}
		default: {
			try {
				fragment.updateStatus("");
			} catch (Throwable e) {
				Log.e("ChamadoEmAberto", e.getMessage());
				return;
			}
			break;
		}
		}
	}
}
