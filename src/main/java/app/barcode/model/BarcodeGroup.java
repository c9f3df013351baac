/*
 * Message type holding a title string, a bitField and an items field that starts as z0_2.R, with
 * one shared default instance built when the class loads and passed to c0_2.h. Its m method
 * answers numeric requests with a constant initialized byte, an A0_2 built over the default
 * instance, a new empty instance, a BarcodeOptionsBuilder or the default instance itself.
 */
package app.barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.A0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.t0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.z0_2;

public final class BarcodeGroup extends c0_2 implements t0_2 {
    private static final BarcodeGroup DEFAULT_INSTANCE;
    private int bitField;
    private i0_2 items = z0_2.R;
    private String title = "";

    static {
        BarcodeGroup barcodeGroup = new BarcodeGroup();
        DEFAULT_INSTANCE = barcodeGroup;
        c0_2.h(BarcodeGroup.class, barcodeGroup);
    }

    @Override
    public final Object m(int method, c0_2 argument) {
        // Codes are one-based, so method 3 reaches case 2; code 2 and any code outside 1 to 6
        // return null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new A0_2(DEFAULT_INSTANCE, "", new Object[]{"", "", "", BarcodeGroupItem.class});
            case 3:
                return new BarcodeGroup();
            case 4:
                return new BarcodeOptionsBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
