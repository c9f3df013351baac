/*
 * Holds a shared ValueEncoder whose encode always throws a ClassCastException built from its
 * argument, so it encodes no value. Its static block chains two ConfigToken property maps, markers
 * 1 then 2, and freezes the last one.
 */
package app.device;

import br.com.midemex.AppHelpers;

import common.StringUtils2;

import encoding.ValueEncoder;

import java.util.HashMap;

public final class FieldRegistryThree implements ValueEncoder {
    public static final FieldRegistryThree INSTANCE = new FieldRegistryThree();

    static {
        // Builds the nested tag properties; the result is discarded.
        HashMap level1 = StringUtils2.propertiesOf(ConfigToken.class, new ConfigMarker(1));
        StringUtils2.freeze(StringUtils2.propertiesOf(ConfigToken.class, StringUtils2.nextTag(level1, 2)));
    }

    @Override // encoding.ValueEncoder
    public final void encode(Object obj, Object context) {
        // Nothing is written through context before this throw.
        throw AppHelpers.newClassCastException(obj);
    }
}
