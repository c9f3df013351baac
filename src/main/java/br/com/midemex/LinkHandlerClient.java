/*
 * Routes a message screen's web view events by kind. Kind 2 casts target to MessageDialog2 and
 * takes over every link load. Kind 3 casts it to EnqueteDialog and switches its web view and
 * progress indicator as a page starts, finishes or fails. Any other kind keeps the base
 * WebViewClient behaviour, and target's type must match kind or the casts throw
 * ClassCastException.
 */
package br.com.midemex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.ui2.MessageDialog2;

/**
 * Web view client of the message screens. Kind 2 (inbox message): a tapped link opens outside the
 * message, a blocked one shows a toast. Kind 3 (poll page): the page shows once loaded, and the
 * progress indicator hides when it is loaded or fails.
 */
public final class LinkHandlerClient extends WebViewClient {
    /**
     * Chooses the branch in every callback; only 2 and 3 do anything beyond the base class.
     */
    public final int kind;
    public final Object target;

    public LinkHandlerClient(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself, so only kind 2 intercepts
        // navigation.
        if (this.kind != 2) {
            return false;
        }
        MessageDialog2 dialog = (MessageDialog2) this.target;
        // A URL carrying about:blank#blocked gets the fixed toast; any other URL is handed to an
        // ACTION_VIEW intent for another app to open.
        if (!url.contains("about:blank#blocked")) {
            try {
                dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(dialog.getContext(), R.string.link_sem_aplicativo, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(dialog.getContext(), "Invalid URL (HTTPS not found)", Toast.LENGTH_LONG).show();
        }
        // True in both branches, so the message view itself does not navigate away from its
        // content.
        return true;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Hidden while loading so a half-drawn poll page is not seen; onPageFinished makes it
        // visible again.
        if (this.kind == 3) {
            ((EnqueteDialog) this.target).webView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (this.kind == 3) {
            EnqueteDialog poll = (EnqueteDialog) this.target;
            poll.webView.setVisibility(View.VISIBLE);
            // GONE rather than INVISIBLE, so the indicator also gives up its layout space to the
            // page.
            poll.progressIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // An error hides only the indicator; the web view stays as onPageStarted left it,
        // invisible unless onPageFinished runs afterwards.
        if (this.kind == 3) {
            ((EnqueteDialog) this.target).progressIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (this.kind == 3) {
            ((EnqueteDialog) this.target).progressIndicator.setVisibility(View.GONE);
        }
    }
}
