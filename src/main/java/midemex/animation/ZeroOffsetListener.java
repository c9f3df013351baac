/*
 * Supplies a shadow target of 0, so the owner's elevation animates down to none.
 */
package midemex.animation;

public final class ZeroOffsetListener extends ShadowAnimatorListener {
    @Override // midemex.animation.ShadowAnimatorListener
    public final float getTargetValue() {
        return 0.0f;
    }

    public ZeroOffsetListener(OffsetOwner offsetOwner) {
        super(offsetOwner);
    }
}
