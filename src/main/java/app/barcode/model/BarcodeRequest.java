/*
 * Message type whose only field, options, starts as z0_2.R, with a default instance created once
 * at class load and passed to c0_2.h. The A0_2 that m builds references BarcodeOptions.class.
 */
package app.barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.A0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.t0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.z0_2;

public final class BarcodeRequest extends c0_2 implements t0_2 {
    private static final BarcodeRequest DEFAULT_INSTANCE;
    private i0_2 options = z0_2.R;

    static {
        BarcodeRequest barcodeRequest = new BarcodeRequest();
        DEFAULT_INSTANCE = barcodeRequest;
        c0_2.h(BarcodeRequest.class, barcodeRequest);
    }

    @Override
    public final Object m(int method, c0_2 argument) {
        // One-based dispatch: 1 returns byte 1, 3 the A0_2, 4 a new request, 5 a
        // BarcodeOptionsBuilder and 6 the shared default; anything else returns null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new A0_2(DEFAULT_INSTANCE, "", new Object[]{"", BarcodeOptions.class});
            case 3:
                return new BarcodeRequest();
            case 4:
                return new BarcodeOptionsBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
