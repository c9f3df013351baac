/*
 * Message type with a count, a bitField and an entries field that starts as N_2.i, plus a shared
 * default instance created and handed to c0_2.h when the class loads.
 */
package app.barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.A0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.t0_2;

public final class BarcodeOptions extends c0_2 implements t0_2 {
    private static final BarcodeOptions DEFAULT_INSTANCE;
    private int bitField;
    private int count;
    private N_2 entries = N_2.i;

    static {
        BarcodeOptions barcodeOptions = new BarcodeOptions();
        DEFAULT_INSTANCE = barcodeOptions;
        c0_2.h(BarcodeOptions.class, barcodeOptions);
    }

    @Override
    public final Object m(int method, c0_2 argument) {
        // Code 1 always yields byte 1, 3 an A0_2 over the default instance, 4 a new instance, 5 a
        // BarcodeOptionsBuilder and 6 the default; any other code gives null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new A0_2(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new BarcodeOptions();
            case 4:
                return new BarcodeOptionsBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
