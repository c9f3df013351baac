/*
 * Range check over int values chosen by kind, where each shared constant fixes which numbers a()
 * accepts.
 */
package app.barcode.model;

import app.device.CodeType;
import app.device.Mode;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.f0_2;

public final class ValueVerifier implements f0_2 {
    public static final ValueVerifier BASIC = new ValueVerifier(0);
    public static final ValueVerifier EXTENDED = new ValueVerifier(1);
    public static final ValueVerifier CODE_TYPE = new ValueVerifier(2);
    public static final ValueVerifier MODE = new ValueVerifier(3);
    public static final ValueVerifier SHAPE = new ValueVerifier(4);
    public final int kind;

    public ValueVerifier(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean a(int value) {
        // Kind 0 and the default branch accept 0 to 2, kind 1 accepts 0 to 4, and kinds 2 and 3
        // accept a value whose CodeType or Mode lookup is non-zero; SHAPE, kind 4, falls to the
        // default, so it rejects 3.
        switch (this.kind) {
            case 0:
                return value == 0 || value == 1 || value == 2;
            case 1:
                return value == 0 || value == 1 || value == 2 || value == 3 || value == 4;
            case 2:
                return CodeType.fromNumber(value) != 0;
            case 3:
                return Mode.fromNumber(value) != 0;
            default:
                return value == 0 || value == 1 || value == 2;
        }
    }
}
