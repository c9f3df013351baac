/*
 * Chooses the shadow elevation target for ShadowAnimatorListener by mode. Mode 0 gives elevation
 * plus hoverOffset, mode 1 gives elevation plus pressedOffset, and any other mode gives the base
 * elevation.
 */
package midemex.animation;

public final class OffsetListener extends ShadowAnimatorListener {
    public final int mode;
    public final OffsetOwner owner2;

    public OffsetListener(OffsetOwner offsetOwner, int i) {
        super(offsetOwner);
        this.mode = i;
        this.owner2 = offsetOwner;
    }

    @Override // midemex.animation.ShadowAnimatorListener
    public final float getTargetValue() {
        switch (this.mode) {
            case 0:
                FabController fabController = this.owner2;
                // With elevation 6 and hoverOffset 2 the target is 8.
                return fabController.elevation + fabController.hoverOffset;
            case 1:
                FabController fabController2 = this.owner2;
                return fabController2.elevation + fabController2.pressedOffset;
            default:
                return this.owner2.elevation;
        }
    }
}
