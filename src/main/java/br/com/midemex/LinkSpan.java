/*
 * A clickable text span whose click and style depend on kind. Kind 0 casts owner to MainUiTask and
 * opens value as a url in WebViewCustom through that task's MideMex activity. Every other kind
 * casts owner to RideDetailFragment and opens the phone dialer on value through its host activity.
 * Only kind 1 changes how the span is drawn. The cast happens only on click, so owner's type must
 * match kind when the span is built.
 */
package br.com.midemex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.ui2.RideDetailFragment;

/**
 * this class represents a custom ClickableSpan
 */
public final class LinkSpan extends ClickableSpan {
    /**
     * Holds the url for kind 0 and the raw phone text for every other kind; the constructor does
     * not check either form.
     */
    public final String value;
    public final Object owner;
    public final int kind;

    public LinkSpan(final Object owner, final String value,
                    final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void onClick(final View widget) {
        switch (this.kind) {
            case 0: {
                final MainUiTask mTask = (MainUiTask) owner;
                final String url = this.value;

                final MideMex activity = mTask.activity;
                try {
                    final Intent web = new Intent(activity.activityRef,
                            WebViewCustom.class);
                    web.putExtra("url", url);

                    // Started for result with request code 1, so the page's outcome comes back to
                    // the MideMex activity's result handler.
                    activity.startActivityForResult(web, 1);
                } catch (ActivityNotFoundException e) {
                    // ignored when the activity cannot be started
                }
            }
            break;
            default: {
                final Intent intent = new Intent(Intent.ACTION_DIAL);
                // Keeps only the digits, plus a leading "+" if the value has one. For example,
                // "(11) 9 8765-4321" becomes "tel:11987654321". ACTION_DIAL only opens the dialer
                // and places no call.
                intent.setData(Uri.parse("tel:" + (this.value.trim().startsWith("+") ? "+" : "")
                        + this.value.replaceAll("[^0-9]", "")));
                try {
                    ((RideDetailFragment) this.owner).hostActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // ignored when no dialer is available
                }
            }
            break;
        }
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        switch (this.kind) {
            case 1: {
                // super applies the default link color and underline first; kind 1 then makes the
                // text white and keeps it underlined.
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }
            break;
            default: {
                super.updateDrawState(ds);
            }
        }
    }
}
