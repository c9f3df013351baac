/*
 * Shows a dialog without a title bar whose text view holds the given HTML content, turned into
 * styled text by Utils.fromHTML.
 */
package br.com.midemex;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import br.com.midemex.util.Utils;

public class ConsultaGeralDet extends Dialog implements android.view.View.OnClickListener {

	public ConsultaGeralDet(Context context, String AConteudo) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_taxi_consulta_geral_det_new);
		TextView v = (TextView) findViewById(R.id.tvDsTitulo);
		Spanned S = Utils.fromHTML(AConteudo);
		v.setText(S);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Closes the dialog; it takes the clicked view so it matches the View-argument form of a click
	 * handler.
	 */
	public void onFechar(View view) {
		dismiss();
	}
}
