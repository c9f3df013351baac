/*
 * Message type holding a width and a height, with a bitField recording which of them has been set.
 * Values are written through static setters that take the target instance and read back through
 * plain getters; newBuilder obtains a BarcodeSizeBuilder from the shared default instance.
 */
package app.barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.A0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.t0_2;

public final class BarcodeSize extends c0_2 implements t0_2 {
    private static final BarcodeSize DEFAULT_INSTANCE;
    private int bitField;
    private int height;
    private byte memoizedIsInitialized = 2;
    private int width;

    static {
        BarcodeSize barcodeSize = new BarcodeSize();
        DEFAULT_INSTANCE = barcodeSize;
        c0_2.h(BarcodeSize.class, barcodeSize);
    }

    public static BarcodeSizeBuilder newBuilder() {
        // Code 5 of m is the branch in this class that creates a BarcodeSizeBuilder, the type this
        // cast expects.
        return (BarcodeSizeBuilder) DEFAULT_INSTANCE.d();
    }

    public static void setHeight(BarcodeSize barcodeSize, int height) {
        // Height owns bit 2 and width owns bit 1, so setting both in either order gives bitField
        // 3, and repeated calls leave the bit set.
        barcodeSize.bitField |= 2;
        barcodeSize.height = height;
    }

    public static void setWidth(BarcodeSize barcodeSize, int width) {
        barcodeSize.bitField |= 1;
        barcodeSize.width = width;
    }

    @Override
    public final Object m(int method, c0_2 argument) {
        // Code 2 or any unlisted code stores 0 in memoizedIsInitialized for a null argument,
        // otherwise 1, and returns null.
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
                return new BarcodeSize();
            case 4:
                return new BarcodeSizeBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
