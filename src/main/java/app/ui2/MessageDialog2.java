/*
 * Displays a single inbox message. It fills in the title, the plain text, an HTML rendering of the
 * same text in a WebView, and a formatted creation date. The caller must set message, and userId,
 * before the dialog is created, because onCreate reads them. The content view must already contain
 * these ids, since onCreate only looks views up. When the message is unread, opening it reports it
 * as read to the web service and sends a local broadcast so other components in the app can react.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.midemex.LinkHandlerClient;
import br.com.midemex.R;
import br.com.midemex.model.CaixaEntradaAppMensagemItem;
import br.com.midemex.service.WsAppMensagemService;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class MessageDialog2 extends Dialog {
    public CaixaEntradaAppMensagemItem message;
    public int userId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView dsTituloTv = this.findViewById(R.id.dsTitulo);
        dsTituloTv.setText(this.message.getDsTitulo());

        TextView dsMensagemTv = this.findViewById(R.id.dsMensagem);
        dsMensagemTv.setText(this.message.getDsMensagem());

        String mensagemHtml = this.message.getDsMensagem();
        // The raw message text becomes the page body. The viewport meta tag makes the WebView lay
        // it out at the device width.
        String encodedHtml = "<!DOCTYPE html>\n" +
                "<html>" +
                "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>" +
                "<body>" +
                mensagemHtml +
                "</body>" +
                "</html>";

        WebView webView = (WebView) findViewById(R.id.myWebView);
        webView.setBackgroundColor(Color.TRANSPARENT); // Define as transparente

        // Pinch zoom is enabled, but the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        // Clearing the cache and turning caching off makes each opening render fresh content.
        webView.clearHistory();
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadDataWithBaseURL(null, encodedHtml, "text/html", "utf-8", null);
        // This client receives link navigation from the loaded page, with mode 2 and this dialog.
        webView.setWebViewClient(new LinkHandlerClient(2, this));

        try {
            // The timestamp must match the input pattern exactly. The month name in the output
            // follows the device's default locale.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd, MMM yyyy");
            String dtSisreg = outputFormat.format(inputFormat.parse(this.message.getDtOperacao()));
            TextView dtSisregTv = this.findViewById(R.id.dsDataCreated);
            dtSisregTv.setText(dtSisreg);
        } catch (ParseException e) {
            // A malformed date is rethrown unchecked, so the dialog's onCreate fails rather than
            // showing without a date.
            throw new RuntimeException(e);
        }

        // Only unread messages trigger the service call. The local isStLido flag is not changed
        // here.
        if (!this.message.isStLido()) {
            (new WsAppMensagemService()).marcarMensagemLida(this.message.getCdAppMensagem(), this.userId, this.message.getCdFilial());

            // LocalBroadcastManager delivers only within this app's process.
            Intent intent = new Intent("br.com.midemex.MSG_LIDA");
            LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);

        }

    }

    public MessageDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }
}
