/*
 * Untitled dialog that shows one message: the text passed in is converted with XmlUtils.fromHtml
 * and placed in the layout's message view. Its onClick does nothing.
 */
package br.com.midemex;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import br.com.midemex.util.XmlUtils;

public final class MensagemDialog extends Dialog implements View.OnClickListener {

	public MensagemDialog(Context context, String msg) {

		super(context);

		// Android accepts window features only before content is set, so this call must stay ahead
		// of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.dialog_mensagem);

		TextView mensagem = this.findViewById(R.id.qr_mensagem);
		mensagem.setText(XmlUtils.fromHtml(msg));
	}


	@Override
	public final void onClick(View v) {
	}
}
