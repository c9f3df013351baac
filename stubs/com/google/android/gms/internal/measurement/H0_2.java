// Stand-in for a minified protobuf-lite internal of play-services-measurement (CodedOutputStream varint sizes).
package com.google.android.gms.internal.measurement;

public final class H0_2 {

    public static int L(int value) {
        return value >= 0 ? J(value) : 10;
    }

    public static int J(int value) {
        return (value & -128) == 0 ? 1 : (value & -16384) == 0 ? 2 : (value & -2097152) == 0 ? 3 : (value & -268435456) == 0 ? 4 : 5;
    }
}
