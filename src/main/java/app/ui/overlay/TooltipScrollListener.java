/*
 * Keeps a tooltip's arrow pointing at its anchor while the view tree scrolls. On each scroll
 * change it checks that the anchor is still referenced and the popup is showing, then shows the up
 * or down arrow of the tooltip's ScrollArrowLayout. Reads of ClickHandler fields go through
 * CrashShieldHandler, which can disable that class and reports anything thrown.
 */
package app.ui.overlay;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.Reference;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

public final class TooltipScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    /**
     * The tooltip whose reference, popup and arrows are read on every scroll change.
     */
    public final ClickHandler tooltip;

    public TooltipScrollListener(ClickHandler tooltip) {
        super();
        this.tooltip = tooltip;
    }

    @Override  // android.view.ViewTreeObserver$OnScrollChangedListener
    public void onScrollChanged() {
        // While CrashShieldHandler has disabled ClickHandler, its fields are not read at all.
        boolean disabled = CrashShieldHandler.isObjectCrashing(ClickHandler.class);
        ScrollArrowLayout arrows = null;
        Reference anchorReference;
        if(!disabled) {
            try {
                anchorReference = this.tooltip.reference;
            }
            catch(Throwable e) {
                CrashShieldHandler.handleThrowable(e, ClickHandler.class);
                anchorReference = null;
            }
        }
        else {
            anchorReference = null;
        }

        // Nothing changes if the anchor has been cleared or collected, or if the popup is gone or
        // hidden.
        if(anchorReference != null && anchorReference.get() != null && ClickHandler.getPopup(this.tooltip) != null && ClickHandler.getPopup(this.tooltip).isShowing()) {
            // Show the arrow on the side of the popup that faces the anchor
            if(ClickHandler.getPopup(this.tooltip).isAboveAnchor()) {
                if(!CrashShieldHandler.isObjectCrashing(ClickHandler.class)) {
                    try {
                        arrows = this.tooltip.arrows;
                    }
                    catch(Throwable e) {
                        CrashShieldHandler.handleThrowable(e, ClickHandler.class);
                    }
                }

                // Above the anchor, only the down arrow is visible; INVISIBLE rather than GONE
                // keeps the up arrow's space in the layout.
                arrows.upArrow.setVisibility(View.INVISIBLE);
                arrows.downArrow.setVisibility(View.VISIBLE);
            }
            else {
                if(!CrashShieldHandler.isObjectCrashing(ClickHandler.class)) {
                    try {
                        arrows = this.tooltip.arrows;
                    }
                    catch(Throwable e) {
                        CrashShieldHandler.handleThrowable(e, ClickHandler.class);
                    }
                }

                // Below the anchor the reverse holds: the up arrow is visible and the down arrow
                // invisible.
                arrows.upArrow.setVisibility(View.VISIBLE);
                arrows.downArrow.setVisibility(View.INVISIBLE);
            }
        }
    }
}
