/*
 * Builder with no fields or methods of its own; its single constructor forwards the given default
 * message instance to Y_2.
 */
package app.barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.Y_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.t0_2;

public final class BarcodeResultBuilder extends Y_2 implements t0_2 {
    public BarcodeResultBuilder(c0_2 defaultInstance) {
        super(defaultInstance);
    }
}
