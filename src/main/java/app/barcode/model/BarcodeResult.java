/*
 * Message type carrying a title, a summary, an enabled flag and a numeric format, with a shared
 * default instance set up at class load. It keeps a memoized initialized byte that m both reads
 * and writes, and getFormat turns the stored format number into a shifted code.
 */
package app.barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.A0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.t0_2;

public final class BarcodeResult extends c0_2 implements t0_2 {
    private static final BarcodeResult DEFAULT_INSTANCE;
    private int bitField;
    private boolean enabled;
    private int format;
    /**
     * Starts at 2; m with code 2, or any code outside 1 to 6, sets it to 0 when argument is null
     * and to 1 otherwise, and code 1 reports it.
     */
    private byte memoizedIsInitialized = 2;
    private String summary = "";
    private String title = "";

    static {
        BarcodeResult barcodeResult = new BarcodeResult();
        DEFAULT_INSTANCE = barcodeResult;
        c0_2.h(BarcodeResult.class, barcodeResult);
    }

    public static BarcodeResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object m(int method, c0_2 argument) {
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
                // The array includes ValueVerifier.EXTENDED, which accepts 0 to 4, the same stored
                // range that getFormat maps to distinct results.
                return new A0_2(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ValueVerifier.EXTENDED, "", ""});
            case 3:
                return new BarcodeResult();
            case 4:
                return new BarcodeOptionsBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    public final String getSummary() {
        return this.summary;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Stored 1 to 4 map to 2 to 5, so format 3 gives 4; 0 and every other value fall to 0, which
     * the final check turns into 1, so the result is always between 1 and 5.
     */
    public final int getFormat() {
        int value = this.format;
        int result = 1;
        if (value == 0) {
            result = 0;
        } else if (value == 1) {
            result = 2;
        } else if (value == 2) {
            result = 3;
        } else if (value == 3) {
            result = 4;
        } else if (value != 4) {
            result = 0;
        } else {
            result = 5;
        }
        if (result == 0) {
            return 1;
        }
        return result;
    }
}
