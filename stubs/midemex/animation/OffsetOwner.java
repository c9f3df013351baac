// Stand-in for the subclass of material's package-private FloatingActionButtonImpl that owns the FAB's MaterialShapeDrawable.
package midemex.animation;

import com.google.android.material.shape.MaterialShapeDrawable;

public class OffsetOwner extends FabController {
    public MaterialShapeDrawable shadowListener;
}
