// Stand-in for a minified protobuf-lite internal of the bundled ML Kit barcode library (CodedOutputStream varint size).
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class O_2 {

    public static int r(int value) {
        return value >= 0 ? com.google.android.gms.internal.measurement.H0_2.J(value) : 10;
    }
}
