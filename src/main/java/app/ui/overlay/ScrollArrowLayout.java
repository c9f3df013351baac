/*
 * A FrameLayout that inflates the scroll arrow layout into itself and keeps direct references to
 * its up and down arrows, container and icon, so callers can show or hide them.
 */
package app.ui.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.com.midemex.R;

public final class ScrollArrowLayout extends FrameLayout {
    public final View arrowContainer;
    public final ImageView arrowIcon;
    public final ImageView downArrow;
    public final ImageView upArrow;

    public ScrollArrowLayout(Context context) {
        super(context);
        // Inflating with this as root attaches the children first, so the findViewById lookups
        // below can find them.
        LayoutInflater.from(this.getContext()).inflate(R.layout.layout_scroll_arrow_layout, this);
        this.upArrow = (ImageView)this.findViewById(R.id.upArrow);
        this.downArrow = (ImageView)this.findViewById(R.id.downArrow);
        this.arrowContainer = this.findViewById(R.id.arrowContainer);
        this.arrowIcon = (ImageView)this.findViewById(R.id.arrowIcon);
    }
}
