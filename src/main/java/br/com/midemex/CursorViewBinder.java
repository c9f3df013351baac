/*
 * Binds cursor columns of list rows for two kinds of owner, chosen by mode. Mode 0 expects a
 * ConsultaGeralRunnable owner and handles only the wait-time column, shown when its
 * consulta.target is "1". Any other mode expects a StatusUpdateTask and reads display flags from
 * its QueueFragment to decide, column by column, whether a value is shown or blanked and hidden.
 * Returning true tells SimpleCursorAdapter the view has been set; false lets the adapter do its
 * default binding.
 */
package br.com.midemex;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import app.calls.QueueFragment;
import app.calls.StatusUpdateTask;

import java.util.ArrayList;

/** Binds queue columns to views; returns false for columns it does not handle. */
public final class CursorViewBinder implements SimpleCursorAdapter.ViewBinder {
	/**
	 * Also fixes which type owner is cast to; a mode that does not match the owner's class throws
	 * ClassCastException.
	 */
	public final int mode;
	public final Runnable owner;

	public CursorViewBinder(Runnable owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean isBound = false;
		String displayText = "";
		// Starts as GONE so a handled column whose flag is off ends up with empty text and hidden.
		int visibility = View.GONE;

		switch (mode) {
		case 0:
			int columnIndex1 = cursor.getColumnIndex("maxNrTempoEspera");
			if (columnIndex == columnIndex1) {
				if (((ConsultaGeralRunnable) owner).consulta.target.equals("1")) {
					view.setVisibility(View.VISIBLE);
					String timeValue = cursor.getString(columnIndex);
					((TextView) view).setText(timeValue);
				} else {
					view.setVisibility(View.GONE);
				}
				// True even when the view is hidden, so the adapter does not write the value back
				// in.
				isBound = true;
			}
			break;
		default:
			isBound = false;

			// Every flag read below comes from this fragment, so changing its fields changes what
			// the next bind shows.
			QueueFragment queueFragment = ((StatusUpdateTask) owner).owner;

			int columnIndexWaitTime = cursor.getColumnIndex("maxNrTempoEspera");
			if (columnIndex == columnIndexWaitTime) {
				isBound = true;
				if (queueFragment.displayMode.equals("1")) {
					visibility = View.VISIBLE;
					String timeValue = cursor.getString(columnIndex);
					displayText = timeValue;
				} else {
					displayText = "";
				}
			}

			int columnIndexQrv = cursor.getColumnIndex("qtdQRV");
			if (columnIndex == columnIndexQrv) {
				isBound = true;
				if (queueFragment.showQrv) {
					visibility = View.VISIBLE;
					String qrvValue = cursor.getString(columnIndex);
					displayText = qrvValue;
				} else {
					displayText = "";
				}
			}

			int columnIndexProg = cursor.getColumnIndex("qtdPROG");
			if (columnIndex == columnIndexProg) {
				isBound = true;
				if (queueFragment.showProg) {
					visibility = View.VISIBLE;
					String progValue = cursor.getString(columnIndex);
					displayText = progValue;
				} else {
					displayText = "";
				}
			}

			// ds1 to ds4 each show only when tagKeys holds their digit, e.g. tagKeys ["1","3"]
			// shows ds1 and ds3 while ds2 and ds4 get "" and GONE.
			int columnIndexDs1 = cursor.getColumnIndex("ds1");
			ArrayList<String> tagKeys = queueFragment.tagKeys;
			if (columnIndex == columnIndexDs1) {
				isBound = true;
				if (tagKeys.contains("1")) {
					visibility = View.VISIBLE;
					String ds1Value = cursor.getString(columnIndex);
					displayText = ds1Value;
				} else {
					displayText = "";
				}
			}

			int columnIndexDs2 = cursor.getColumnIndex("ds2");
			if (columnIndex == columnIndexDs2) {
				isBound = true;
				if (tagKeys.contains("2")) {
					visibility = View.VISIBLE;
					String ds2Value = cursor.getString(columnIndex);
					displayText = ds2Value;
				} else {
					displayText = "";
				}
			}

			int columnIndexDs3 = cursor.getColumnIndex("ds3");
			if (columnIndex == columnIndexDs3) {
				isBound = true;
				if (tagKeys.contains("3")) {
					visibility = View.VISIBLE;
					String ds3Value = cursor.getString(columnIndex);
					displayText = ds3Value;
				} else {
					displayText = "";
				}
			}

			int columnIndexDs4 = cursor.getColumnIndex("ds4");
			if (columnIndex == columnIndexDs4) {
				isBound = true;
				if (tagKeys.contains("4")) {
					visibility = View.VISIBLE;
					String ds4Value = cursor.getString(columnIndex);
					displayText = ds4Value;
				} else {
					displayText = "";
				}
			}

			// dsCarros is always shown; only its background depends on the flag column.
			int columnIndexCarros = cursor.getColumnIndex("dsCarros");
			if (columnIndex == columnIndexCarros) {
				isBound = true;

				// Highlight rows that still have unassigned units
				int columnIndexFlag = cursor.getColumnIndex("paTemUnidadeDesanotada");
				String flagValue = cursor.getString(columnIndexFlag);
				// A null flag counts as not set, giving a black background; only "1" gives dark
				// grey.
				if (flagValue != null && flagValue.equals("1")) {
					view.setBackgroundColor(Color.parseColor("#333333"));
				} else {
					view.setBackgroundColor(Color.BLACK);
				}

				visibility = View.VISIBLE;
				String carrosValue = cursor.getString(columnIndex);
				displayText = carrosValue;
			}

			// At most one branch above can match, since distinct columns have distinct indexes, so
			// visibility and text are applied once.
			if (isBound) {
				view.setVisibility(visibility);
				((TextView) view).setText(displayText);
			} else {
				// Columns not handled here fall back to the adapter's default binding.
				isBound = false;
			}
			break;
		}

		return isBound;
	}
}
