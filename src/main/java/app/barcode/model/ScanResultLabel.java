/*
 * Message type pairing a name string with a value string, both starting empty, plus a bitField and
 * a memoized initialized byte that begins at 2. A default instance is made once at class load and
 * passed to c0_2.h; getDefaultInstance returns it.
 */
package app.barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.A0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.t0_2;

public final class ScanResultLabel extends c0_2 implements t0_2 {
    private static final ScanResultLabel DEFAULT_INSTANCE;
    private int bitField;
    private byte memoizedIsInitialized = 2;
    private String name = "";
    private String value = "";

    static {
        ScanResultLabel scanResultLabel = new ScanResultLabel();
        DEFAULT_INSTANCE = scanResultLabel;
        c0_2.h(ScanResultLabel.class, scanResultLabel);
    }

    public static ScanResultLabel getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object m(int method, c0_2 argument) {
        // Code 1 returns the memoized byte; 2 and unlisted codes set it to 0 for a null argument
        // or 1 otherwise; 3 gives an A0_2, 4 a new label, 5 a BarcodeOptionsBuilder and 6 the
        // default.
        switch (method - 1) {
            case 0:
                return Byte.valueOf(this.memoizedIsInitialized);
            case 1:
            default:
                if (argument == null) {
                    this.memoizedIsInitialized = (byte) 0;
                } else {
                    this.memoizedIsInitialized = (byte) 1;
                }
                return null;
            case 2:
                return new A0_2(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new ScanResultLabel();
            case 4:
                return new BarcodeOptionsBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    public final String getName() {
        return this.name;
    }

    public final String getValue() {
        return this.value;
    }
}
