/*
 * Handles clicks for three unrelated screens, chosen by kind, using the position and target fixed
 * at construction. Kind 0 picks a country from a country-code list, and kind 1 moves a calendar to
 * a value derived from position. Any other kind shows one ride authorization. That path reads one
 * row of TbChamadoAutorizacao from the fragment's database and parses coordinate and phone markers
 * out of its HTML description. It then builds a one-row table of number, description and optional
 * action buttons, puts it in place of infoLayout's contents and highlights the matching
 * authorization button.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.midemex.ClickDispatcher;
import br.com.midemex.LinkSpan;
import br.com.midemex.R;
import br.com.midemex.model.ChamadoEndereco;
import br.com.midemex.model.LatLngText;
import br.com.midemex.util.XmlUtils;

import com.google.android.material.datepicker.A_2;
import com.google.android.material.datepicker.b_2;
import com.google.android.material.datepicker.j_2;
import com.google.android.material.datepicker.o_2;
import com.hbb20.CCPCountry;
import com.hbb20.CountryCodePicker;

import app.ui2.AuthorizationClickListener;
import app.ui2.DialogActionListener;
import app.ui2.RideDetailFragment;


import V4.h_2;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ClickHandler implements View.OnClickListener {
	/**
	 * Object the click acts on; its type depends on kind, and each handler casts it without
	 * checking.
	 */
	public final Object target;
	/**
	 * Index used by the chosen handler: a list index for kind 0, the first argument to o_2.b for
	 * kind 1, and the authorization id for every other kind.
	 */
	public final int position;
	public final int kind;

	public ClickHandler(int position, Object target, int kind) {
		this.kind = kind;
		this.target = target;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		switch (this.kind) {
			case 0: {
				this.selectCountry(view);
				return;
			}
			case 1: {
				this.selectYear(view);
				return;
			}
			default: {
				break;
			}
		}
		this.showAuthorization(view);
	}

	private void showAuthorization(View view) {
		int corridaId = this.position;
		RideDetailFragment appCompatActivity = (RideDetailFragment) this.target;
		appCompatActivity.authorizationId = corridaId;
		// Authorization buttons in authLayout are looked up by ids 1 to authorizationCount; all
		// are reset to the default background so that only the one highlighted at the end stands
		// out.
		for (int n = 1; n <= appCompatActivity.authorizationCount; n++) {
			Button button = (Button) appCompatActivity.authLayout.findViewById(n);
			button.setBackgroundResource(android.R.drawable.btn_default);
		}
		String string = "cdCorridaAutorizacao,dsSenha,dsAutorizacao,stInicio,stFinal,nrCelular,dsLogradouroOrigem,dsComplementoOrigem,nrLatLngOrigem,dsLogradouroDestino,nrLatLngDestino,nrAutorizado,cdStatus,stPreencherPDA,cdPessoaClientePortal,stPreencheuPDA";
		// The column list is passed as one comma-joined string, so the cursor indexes read below
		// follow its order: 0 id, 2 description, 4 stFinal, 11 nrAutorizado, 12 status, 13
		// fill-PDA flag, 14 portal client, 15 PDA-filled flag.
		Cursor cursor = appCompatActivity.database.query("TbChamadoAutorizacao", new String[]{string}, "cdCorridaAutorizacao=" + corridaId, null, null, null, null);
		cursor.moveToFirst();
		// When no row matches the id, nothing is rebuilt and the previous info stays; when rows
		// match, only the first is used.
		if (!cursor.isAfterLast()) {
			int autorizacaoId = cursor.getInt(0);
			String dsAutorizacao = cursor.getString(2);
			int stFinal = cursor.getInt(4);
			int autorizadoNumber = cursor.getInt(11);
			int statusCode = cursor.getInt(12);
			int fillPda = cursor.getInt(13);
			int clientePortalId = cursor.getInt(14);
			int pdaFilled = cursor.getInt(15);
			String statusText = String.valueOf(statusCode);
			// For the listed status codes the chamado's status is shown instead of the
			// authorization's own, provided the chamado status is non-empty and not "0"; status 18
			// with chamadoStatus "4" shows "4", while with chamadoStatus "0" it shows "18".
			boolean condition = (statusCode == 56 || statusCode == 18 || statusCode == 52 || statusCode == 53 || statusCode == 156 || statusCode == 220 || statusCode == 0)
					&& !TextUtils.isEmpty(appCompatActivity.chamadoStatus) && !"0".equals(appCompatActivity.chamadoStatus);
			appCompatActivity.showStatusPanels(condition ? appCompatActivity.chamadoStatus : statusText);
			TableLayout tableLayout = new TableLayout(appCompatActivity.hostActivity);
			tableLayout.setBackgroundColor(-1);
			tableLayout.setColumnShrinkable(1, true);
			AuthorizationClickListener pdaListener;
			// The PDA listener is built only when the row asks for PDA filling, and it is attached
			// further down only in that case and with chamado status "4".
			if (fillPda == 1) {
				String clientId = appCompatActivity.prefsHelper.getPreference(appCompatActivity.filialCode, "prefCdPessoa", "0");
				pdaListener = new AuthorizationClickListener(this, autorizacaoId, clientePortalId, clientId);
			} else {
				pdaListener = null;
			}
			TableRow tableRow = new TableRow(appCompatActivity.hostActivity);
			int cellColor;
			// Theme "D" uses white cells (-1) with black text; other themes use black cells and
			// keep the default text colour.
			if (appCompatActivity.themeCode.equals("D")) {
				cellColor = -1;
			} else {
				cellColor = -16777216;
			}
			// Cells sit 2 pixels inside the row on every side, so this row colour shows around
			// them as borders.
			tableRow.setBackgroundColor(Color.parseColor("#ffbb6008"));
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(2, 2, 2, 2);
			// The number cell gets weight 10 against 80 for the description cell.
			layoutParams.weight = 10.0f;
			TextView textView = new TextView(appCompatActivity.hostActivity);
			textView.setTextSize(appCompatActivity.fontSize);
			textView.setGravity(Gravity.CENTER);
			textView.setTextIsSelectable(true);
			TextView textView2 = new TextView(appCompatActivity.hostActivity);
			textView2.setTextSize(appCompatActivity.fontSize);
			textView2.setGravity(Gravity.START);
			textView2.setTextIsSelectable(true);
			if (appCompatActivity.themeCode.equals("D")) {
				textView2.setTextColor(-16777216);
				textView.setTextColor(-16777216);
			}
			ContextThemeWrapper themeWrapper = new ContextThemeWrapper(appCompatActivity.hostActivity, R.style.btnCorrida);
			Button button = new Button(themeWrapper);
			if (stFinal == 0) {
				Drawable drawable = appCompatActivity.getContext().getResources().getDrawable(R.drawable.ic_authorization_navigate);
				drawable.setBounds(0, 0, 60, 60);
				button.setCompoundDrawables(drawable, null, null, null);
				button.setOnClickListener(new DialogActionListener(appCompatActivity, autorizacaoId, dsAutorizacao));
			} else {
				Drawable drawable = appCompatActivity.getContext().getResources().getDrawable(R.drawable.ic_authorization_done);
				drawable.setBounds(0, 0, 60, 60);
				button.setCompoundDrawables(drawable, null, null, null);
			}
			// Style 1 is bold.
			textView.setTypeface(null, 1);
			textView.setBackgroundColor(cellColor);
			textView2.setBackgroundColor(cellColor);
			button.setBackgroundColor(-256);
			textView.setLayoutParams(layoutParams);
			TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
			layoutParams2.setMargins(2, 2, 2, 2);
			layoutParams2.weight = 80.0f;
			textView2.setLayoutParams(layoutParams2);
			button.setLayoutParams(layoutParams);
			textView.setText(XmlUtils.fromHtml("<b>" + autorizadoNumber + "</b>"));
			ArrayList array = new ArrayList<>();
			int hasPhone;
			// Description lines are separated by <br>. A (latlng:lat,lng) marker becomes a
			// navigation address and is stripped from the text; a (tel:number) marker is unwrapped
			// to the bare number so it can be linked later.
			if (dsAutorizacao.contains("(latlng:") || dsAutorizacao.contains("(tel:")) {
				hasPhone = 0;
				for (String str : dsAutorizacao.split("<br>")) {
					if (str.contains("(latlng:")) {
						LatLngText latLng = null;
						// Captures the text after a closing tag and its whitespace, then two
						// signed decimals: "<b>A:</b> Main St 5 (latlng:-1.5,2.25)" gives "Main St
						// 5", "-1.5" and "2.25". A line with the marker but no match keeps it in
						// the text and adds no address.
						Matcher matcher = Pattern.compile("(?<=>)\\s+(.*?)\\s*\\(latlng:([-+]?\\d+(?:\\.\\d+)?),([-+]?\\d+(?:\\.\\d+)?)\\)").matcher(str);
						if (matcher.find()) {
							String trim = matcher.group(1).trim();
							String trim2 = matcher.group(2).trim();
							latLng = new LatLngText(trim, trim2, matcher.group(3).trim());
						}
						if (latLng != null) {
							dsAutorizacao = dsAutorizacao.replace("(latlng:" + latLng.getLat() + "," + latLng.getLng() + ")", "");
							ChamadoEndereco dBAddressComponent = new ChamadoEndereco(latLng.getTexto(), Float.parseFloat(latLng.getLat()), Float.parseFloat(latLng.getLng()));
							array.add(dBAddressComponent);
						}
						continue;
					}
					if (!str.contains("(tel:")) continue;
					String phone = "";
					int index = str.indexOf("(tel:");
					if (index > -1) {
						index += 5;
						// The number runs from after "(tel:" up to the line's last character,
						// which is dropped as the closing parenthesis; "(tel:+1 234 5678)" yields
						// "+1 234 5678".
						phone = str.substring(index, str.length() - 1);
					}
					dsAutorizacao = dsAutorizacao.replace("(tel:" + phone + ")", phone);
					hasPhone = 1;
				}
			} else {
				hasPhone = 0;
			}
			if (appCompatActivity.themeCode.equals("D")) {
				// Yellow in the HTML is shown as red under theme D, whose cells are white.
				dsAutorizacao = dsAutorizacao.replace("yellow", "red");
			}
			SpannableString spannableString = new SpannableString(XmlUtils.fromHtml(dsAutorizacao));
			if (hasPhone != 0) {
				// Matches in the rendered text a '+', digits, a space, an optional digit group
				// with a space, then digits, so "+1 234 5678" becomes one link. Flag 33 makes each
				// span exclusive at both ends, and LinkMovementMethod is needed for the spans to
				// receive taps.
				Matcher matcher = Pattern.compile("\\+\\d+\\s(?:\\d+\\s)?\\d+").matcher(spannableString);
				while (matcher.find()) {
					String str = matcher.group();
					Object object = new LinkSpan(appCompatActivity, str, 1);
					spannableString.setSpan(object, matcher.start(), matcher.end(), 33);
				}
				textView2.setMovementMethod(LinkMovementMethod.getInstance());
			}
			textView2.setText(spannableString);
			textView.setPadding(20, 20, 20, 20);
			textView2.setPadding(20, 20, 20, 20);
			button.setPadding(20, 20, 20, 20);
			tableRow.addView(textView);
			tableRow.addView(textView2);
			LinearLayout linearLayout = new LinearLayout(themeWrapper, null);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setBackgroundColor(0);
			linearLayout.setBackground(null);
			linearLayout.setPadding(0, 0, 0, 0);
			// The side column is 40 dp wide (unit 1 is dip) and fills the row height; each button
			// inside gets zero height and weight 1, so the buttons split that height evenly.
			linearLayout.setLayoutParams(new TableRow.LayoutParams((int) TypedValue.applyDimension(1, 40.0f, themeWrapper.getResources().getDisplayMetrics()), -1));
			ViewGroup.MarginLayoutParams buttonParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
			buttonParams.setMargins(2, 2, 2, 2);
			if (fillPda == 1) {
				if (appCompatActivity.chamadoStatus.equals("4")) {
					ColorStateList colorStateList = ColorStateList.valueOf(-1);
					ColorDrawable colorDrawable = new ColorDrawable(-16777216);
					Drawable drawable = new RippleDrawable(colorStateList, colorDrawable, null);
					ImageButton imageButton = new ImageButton(themeWrapper);
					imageButton.setImageResource(R.drawable.ic_fill_pda);
					// The PDA icon is tinted with the pending colour while the PDA-filled flag is
					// 0, and white once it is set.
					int colorRes = pdaFilled == 0 ? R.color.pending_action : R.color.colorWhite;
					imageButton.setColorFilter(appCompatActivity.getResources().getColor(colorRes));
					imageButton.setBackground(drawable);
					imageButton.setLayoutParams(buttonParams);
					imageButton.setOnClickListener(pdaListener);
					linearLayout.addView(imageButton);
				}
			}
			if (!array.isEmpty()) {
				ColorStateList colorStateList = ColorStateList.valueOf(-1);
				ColorDrawable colorDrawable = new ColorDrawable(-16777216);
				Drawable drawable = new RippleDrawable(colorStateList, colorDrawable, null);
				ImageButton imageButton = new ImageButton(themeWrapper);
				imageButton.setImageResource(R.drawable.ic_navigate_address);
				int mode = appCompatActivity.getResources().getColor(R.color.colorWhite);
				imageButton.setColorFilter(mode);
				imageButton.setBackground(drawable);
				imageButton.setLayoutParams(buttonParams);
				// Receives the list of addresses parsed from the description lines.
				imageButton.setOnClickListener(new ClickDispatcher(2, appCompatActivity, array));
				linearLayout.addView(imageButton);
			}
			// The side column is added only when it holds at least one button, mirroring the two
			// conditions above.
			if (fillPda == 1 && appCompatActivity.chamadoStatus.equals("4")) {
				tableRow.addView(linearLayout);
			} else if (!array.isEmpty()) {
				tableRow.addView(linearLayout);
			}
			tableLayout.addView(tableRow);
			cursor.moveToNext();
			// The new table replaces whatever infoLayout showed, so one authorization is displayed
			// at a time.
			appCompatActivity.infoLayout.removeAllViews();
			appCompatActivity.infoLayout.addView(tableLayout);
			// The highlight is found by nrAutorizado, not by the clicked id; if no button has that
			// id, none is highlighted.
			Button selected = (Button) appCompatActivity.authLayout.findViewById(autorizadoNumber);
			if (selected != null) {
				selected.setBackgroundResource(R.drawable.bg_button_wait);
			}
		}
		// Closed on both paths, whether or not a row was found.
		cursor.close();
	}

	private void selectYear(View view) {
		int pos;
		A_2 datePicker = (A_2) this.target;
		// Builds an o_2 from position and O0.i, then clamps it with a(): a negative result against
		// N0.f selects f and a positive result against N0.i selects i, so g0 receives a value
		// between those two bounds.
		int adapterIndex = datePicker.d.O0.i;
		o_2 dayAtPosition = o_2.b(this.position, adapterIndex);
		j_2 materialCalendar = datePicker.d;
		b_2 calendarConstraints = materialCalendar.N0;
		o_2 firstMonth = calendarConstraints.f;
		if (dayAtPosition.a(firstMonth) < 0) {
			dayAtPosition = firstMonth;
		} else {
			o_2 lastMonth = calendarConstraints.i;
			pos = dayAtPosition.a(lastMonth);
			if (pos > 0) {
				dayAtPosition = lastMonth;
			}
		}
		materialCalendar.g0(dayAtPosition);
		materialCalendar.h0(1);
	}

	private void selectCountry(View view) {
		h_2 adapter = (h_2) this.target;
		ArrayList countries = adapter.d;
		int index = this.position;
		// The country is selected only when position lies within list d; the keyboard is hidden
		// and j dismissed only when a view was clicked and the entry at position is non-null.
		if (countries != null && countries.size() > index) {
			CountryCodePicker picker = adapter.g;
			CCPCountry country = (CCPCountry) adapter.d.get(index);
			picker.setCountryForNameCode(country.getNameCode());
		}
		if (view != null) {
			ArrayList current = adapter.d;
			if (current != null && current.size() > index && adapter.d.get(index) != null) {
				((InputMethodManager) adapter.k.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(view.getWindowToken(), 0);
				adapter.j.dismiss();
			}
		}
	}
}
