package com.facebook.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.calls.InboxFragment;
import app.calls.MessageListCallback;
import br.com.midemex.PAXUnidade;

/**
 * The app's own broadcast receiver for its screens (R8 placed it in this package); kind picks the owner.
 * Kind 2: CONSULTA_GERAL_PAXUNIDADE refills the PAXUnidade grid. Kind 7: NOVO_PUSH reloads the
 * InboxFragment list. (Kind 1 Historico and kind 3 WebViewDownloadListener belong to those screens.)
 */
public final class ScreenBroadcastReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public ScreenBroadcastReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 2:
                ((PAXUnidade) owner).StartPreenche();
                break;
            case 7: {
                InboxFragment fragment = (InboxFragment) owner;
                fragment.wsService.listaCaixaEntrada(Integer.parseInt(fragment.cdFilial), Integer.parseInt(fragment.cdPessoa), new MessageListCallback(fragment));
                break;
            }
            default:
                break;
        }
    }
}
