package br.com.midemex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// WebViewClient of the app's web views, chosen by kind: 0 WebViewCustom (portal pages), 2 an inbox
// message, 3 a poll. Links to other apps (tel:, mailto:, whatsapp:, market:...) open those apps;
// web links stay in WebViewCustom and open the browser from a message or a poll.
public final class LinkHandlerClient extends WebViewClient {
    public final int kind;
    public final Object owner;

    public LinkHandlerClient(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean web = url.startsWith("http://") || url.startsWith("https://");
        if (web && kind == 0) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Log.e("LinkHandlerClient", "Sem app para " + url);
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (kind == 0) {
            WebViewCustom activity = (WebViewCustom) owner;
            if (activity.progress != null && activity.progress.isShowing()) {
                activity.progress.dismiss();
            }
        }
    }
}
