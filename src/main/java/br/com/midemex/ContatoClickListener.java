/*
 * Handles taps on the contact screen by reading the text currently shown in one of its fields and
 * acting on it, so whatever those views display is what gets dialed, mailed or opened. kind picks
 * the field: 0 and 1 dial the two phone numbers through ContatoActivity.callPhone, 2 opens an
 * email app for the address, and any other value opens the site text as a URL.
 */
package br.com.midemex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class ContatoClickListener implements View.OnClickListener {
    public final ContatoActivity activity;
    public final int kind;

    public ContatoClickListener(ContatoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ContatoActivity a = this.activity;
                String number = a.txtPhone1.getText().toString();
                ContatoActivity.callPhone(a, number);
                break;
            }
            case 1: {
                ContatoActivity a = this.activity;
                String number = a.txtPhone2.getText().toString();
                ContatoActivity.callPhone(a, number);
                break;
            }
            case 2: {
                ContatoActivity a = this.activity;
                String email = a.txtEmail.getText().toString();
                // If no app can handle the mailto intent, the exception is swallowed and the tap
                // does nothing.
                try {
                    Intent i = new Intent("android.intent.action.VIEW",
                            Uri.parse("mailto:"));
                    i.setData(Uri.parse("mailto:"));
                    // The address goes into EXTRA_EMAIL as a one-element array, which is the type
                    // that extra takes.
                    i.putExtra("android.intent.extra.EMAIL", new String[]{email});
                    a.startActivity(i);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            }
            default: {
                ContatoActivity a = this.activity;
                String url = a.txtSite.getText().toString();
                try {
                    Intent i = new Intent("android.intent.action.VIEW");
                    // The site text is parsed as-is, and if no app handles the resulting URI the
                    // catch below makes the tap do nothing.
                    i.setData(Uri.parse(url));
                    a.startActivity(i);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            }
        }
    }
}
