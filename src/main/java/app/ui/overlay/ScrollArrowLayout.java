package app.ui.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class ScrollArrowLayout extends FrameLayout {
    public final View arrowContainer;
    public final ImageView arrowIcon;
    public final ImageView downArrow;
    public final ImageView upArrow;

    /**
     * The layout is inflated into this view first, so the findViewById calls below find its
     * children.
     */
    public ScrollArrowLayout(Context context) {
        super(context);
        LayoutInflater.from(this.getContext()).inflate(2131492953, this);
        this.upArrow = (ImageView)this.findViewById(2131296574);
        this.downArrow = (ImageView)this.findViewById(2131296572);
        this.arrowContainer = this.findViewById(2131296565);
        this.arrowIcon = (ImageView)this.findViewById(2131296566);
    }
}
