/*
 * Shows one inbox message in a dialog: its title, its raw text, an HTML rendering of that text in
 * a WebView, and its operation date reformatted for display. The constructor stores the item and
 * person code, which onCreate then reads. If the item is still unread, onCreate asks
 * WsAppMensagemService to mark it read for that person and branch, then sends an in-app broadcast.
 * Links tapped in the WebView open in external apps rather than inside the dialog.
 */
package br.com.midemex.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.midemex.R;
import br.com.midemex.model.CaixaEntradaAppMensagemItem;
import br.com.midemex.service.WsAppMensagemService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DetalheAppMensagemDialog extends Dialog {
    CaixaEntradaAppMensagemItem caixaEntradaAppMensagemItem;
    int cdPessoa = 0;

    public DetalheAppMensagemDialog(@NonNull Context context, CaixaEntradaAppMensagemItem caixaEntradaAppMensagemItem, int cdPessoa) {
        super(context, R.style.Theme_AppCompat_NoActionBar);
        // The layout is set here, before onCreate, so every findViewById call in onCreate relies
        // on it.
        setContentView(R.layout.dialog_detalhe_app_mensagem);
        this.caixaEntradaAppMensagemItem = caixaEntradaAppMensagemItem;
        this.cdPessoa = cdPessoa;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView tvTitulo  = findViewById(R.id.tvTitulo);
        tvTitulo.setText(caixaEntradaAppMensagemItem.getDsTitulo());

        TextView tvMensagem  = findViewById(R.id.tvMensagem);
        // The same string is shown here as plain text and is rendered as HTML below, so any tags
        // appear literally in this view.
        tvMensagem.setText(caixaEntradaAppMensagemItem.getDsMensagem());

        configurarWebview(caixaEntradaAppMensagemItem.getDsMensagem());

        String dt = "";
        try {
            // The input must match this pattern. Otherwise parse throws, and the exception is
            // rethrown unchecked, so the dialog fails while it is being created.
            SimpleDateFormat dateFormatOriginal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = dateFormatOriginal.parse(caixaEntradaAppMensagemItem.getDtOperacao());

            // With no locale given, the month abbreviation follows the device's default locale.
            SimpleDateFormat dateFormatNew = new SimpleDateFormat("dd, MMM yyyy");
            dt = dateFormatNew.format(date);

            TextView tvData = findViewById(R.id.tvData);
            tvData.setText(dt);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        // Only unread items trigger the service call and the broadcast. The broadcast follows the
        // call without checking its result.
        if(!caixaEntradaAppMensagemItem.isStLido()){
            new WsAppMensagemService().marcarMensagemLida(caixaEntradaAppMensagemItem.getCdAppMensagem(), cdPessoa, caixaEntradaAppMensagemItem.getCdFilial());
            broadcastMensagemAppLida();
        }
    }

    void broadcastMensagemAppLida(){
        // Receivers must register this exact action string. LocalBroadcastManager delivers it only
        // inside this app.
        Intent it = new Intent("br.com.midemex.MSG_LIDA");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(it);
    }

    void configurarWebview(String html){
        WebView wvMensagem = (WebView) findViewById(R.id.wvMensagem);
        wvMensagem.setBackgroundColor(Color.TRANSPARENT);
        wvMensagem.getSettings().setDisplayZoomControls(false);
        wvMensagem.getSettings().setBuiltInZoomControls(true);
        wvMensagem.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wvMensagem.setScrollbarFadingEnabled(false);


        // History and cache are cleared and caching is disabled, so nothing from an earlier load
        // is reused.
        wvMensagem.clearHistory();
        wvMensagem.clearCache(true);
        wvMensagem.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The fragment is wrapped in a minimal page with a viewport tag so it scales to the device
        // width. The message text is inserted as is.
        String headHtml = "<!DOCTYPE html>\n" +
                "<html>" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "</head>" +
                "<body>" +
                html +
                "</body>" +
                "</html>";
        // A null base URL means relative links in the message have no base to resolve against.
        wvMensagem.loadDataWithBaseURL(null, headHtml, "text/html", "utf-8", null);

        wvMensagem.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL without the blocked marker is sent to an external app. If no app can
                // handle it, a toast is shown instead.
                if (!url.contains("about:blank#blocked")) {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        getContext().startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), R.string.link_sem_aplicativo, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Invalid URL (HTTPS not found)", Toast.LENGTH_LONG).show();
                }
                // Returning true stops the WebView from navigating, so the message stays on
                // screen.
                return true; // indicate that we are handling the url manually
            }

            // These two overrides only call super and add no behavior.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }
}
