/*
 * Holds a shared ValueEncoder whose encode always throws a ClassCastException built from its
 * argument, so it encodes no value. Its static block chains four ConfigToken property maps, with
 * markers 1 to 4, each built from the one before, and freezes the last one.
 */
package app.device;

import br.com.midemex.AppHelpers;

import common.StringUtils2;

import encoding.ValueEncoder;

import java.util.HashMap;

public final class FieldRegistryFour implements ValueEncoder {
    public static final FieldRegistryFour INSTANCE = new FieldRegistryFour();

    static {
        // Builds the nested tag properties; the result is discarded.
        HashMap level1 = StringUtils2.propertiesOf(ConfigToken.class, new ConfigMarker(1));
        HashMap level2 = StringUtils2.propertiesOf(ConfigToken.class, StringUtils2.nextTag(level1, 2));
        HashMap level3 = StringUtils2.propertiesOf(ConfigToken.class, StringUtils2.nextTag(level2, 3));
        StringUtils2.freeze(StringUtils2.propertiesOf(ConfigToken.class, StringUtils2.nextTag(level3, 4)));
    }

    @Override // encoding.ValueEncoder
    public final void encode(Object obj, Object context) {
        // Nothing is written through context before this throw.
        throw AppHelpers.newClassCastException(obj);
    }
}
