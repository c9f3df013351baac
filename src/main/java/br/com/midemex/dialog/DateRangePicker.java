package br.com.midemex.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import br.com.midemex.R;
import br.com.midemex.util.Utils;

import java.util.Calendar;

public class DateRangePicker extends DialogFragment {

	public static String TAG = "DateRangePickerDialog";

	Button btnDtIni, btnDtFim;
	DatePickerDialog datePickerDialogIni, datePickerDialogFim;
	String dtInicial, dtFinal;
	Context context;
	DialogInterface.OnClickListener onDialogOk;

	/**
	 * Dates are "dd/MM/yyyy" or "". Both must be non-null, because they are compared with equals.
	 */
	public DateRangePicker(Context context, String dtInicial, String dtFinal, DialogInterface.OnClickListener onDialogOk)
	{
		this.context = context;
		this.dtInicial = dtInicial;
		this.dtFinal = dtFinal;
		this.onDialogOk = onDialogOk;
	}

	/** The framework's constructor when it recreates the dialog (rotation, process restore). */
	public DateRangePicker()
	{
		this(null, "", "", null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A recreated dialog has lost the screen it reports to, so it closes.
		if (context == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final View dialogView= getActivity().getLayoutInflater().inflate(R.layout.date_range_picker, null);

		btnDtIni = (Button) dialogView.findViewById(R.id.btnDtIni);
		btnDtFim = (Button) dialogView.findViewById(R.id.btnDtFim);

		// By default the range is the last 7 days up to today. Non-empty dates passed in replace
		// these defaults.
		String dtFim = Utils.getDataAtual("dd/MM/yyyy");
		String dtIni = Utils.getDataAtual(-7, "dd/MM/yyyy");

		btnDtIni.setText( dtIni );
		btnDtFim.setText( dtFim );

		if(!dtInicial.equals("")) btnDtIni.setText( dtInicial );
		if(!dtFinal.equals("")) btnDtFim.setText( dtFinal );

		btnDtIni.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is rebuilt from the date shown on the button, so it opens on the last
				// date picked.
				dtInicial = getDataInicial();

				iniciarDatePicker("ini");
				datePickerDialogIni.show();
			}
		});

		btnDtFim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dtFinal = getDataFinal();

				iniciarDatePicker("fim");
				datePickerDialogFim.show();
			}
		});


		iniciarDatePicker("ini");
		iniciarDatePicker("fim");

		return new AlertDialog.Builder(context)
				.setView(dialogView)
				.setPositiveButton(getString(R.string.btnOK), onDialogOk)
				.create();
	}

	void iniciarDatePicker(final String tipo)
	{
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// Day and month are zero-padded so the fixed substring positions used when parsing
				// stay valid. monthOfYear is 0-based, hence the +1.
				String dia = (dayOfMonth<10 ? "0" + dayOfMonth : Integer.toString(dayOfMonth));
				String mes = (monthOfYear + 1<10 ? "0" + (monthOfYear+1) : Integer.toString(monthOfYear + 1));

				String data = dia+"/"+mes+"/"+year;

				if(tipo.equals("ini")) {
					btnDtIni.setText( data );
				} else if(tipo.equals("fim")) {
					btnDtFim.setText( data );
				}
			}
		};

		Calendar cal = Calendar.getInstance();
		int thisDay = cal.get(Calendar.DAY_OF_MONTH);
		int thisMonth = cal.get(Calendar.MONTH);
		int thisYear = cal.get(Calendar.YEAR);
		int day = thisDay, month = thisMonth, year = thisYear;

		// dd/MM/yyyy is read by position: day 0–2, month 3–5 (minus 1 for Calendar), year 6–10.
		if(tipo.equals("ini") && !dtInicial.equals(""))
		{
			day = Integer.parseInt( dtInicial.substring(0,2) );
			month = Integer.parseInt( dtInicial.substring(3,5) ) - 1;
			year = Integer.parseInt( dtInicial.substring(6,10) );
		} else if(tipo.equals("fim") && !dtFinal.equals(""))
		{
			day = Integer.parseInt( dtFinal.substring(0,2) );
			month = Integer.parseInt( dtFinal.substring(3,5) ) - 1;
			year = Integer.parseInt( dtFinal.substring(6,10) );
		}

		DatePickerDialog d = new DatePickerDialog(context, AlertDialog.THEME_HOLO_DARK, dateSetListener, year, month, day);

		if(tipo.equals("ini"))
		{
			datePickerDialogIni = d;
		} else if(tipo.equals("fim"))
		{
			datePickerDialogFim = d;
		}
	}

	/**
	 * Before the dialog view exists this returns the value passed in, or "" when that is null.
	 */
	public String getDataInicial()
	{
		if(btnDtIni == null)
		{
			return (dtInicial == null ? "" : dtInicial);
		}

		return btnDtIni.getText().toString();
	}

	public String getDataFinal()
	{
		if(btnDtFim == null)
		{
			return (dtFinal == null ? "" : dtFinal);
		}

		return btnDtFim.getText().toString();
	}
}
