/*
 * Holds a shared ValueEncoder whose encode always throws a ClassCastException built from its
 * argument, so it encodes no value. Its static block chains six ConfigToken property maps, markers
 * 1 to 6, where each nextTag call takes the previous map and the next number, and freezes the last
 * one.
 */
package app.device;

import br.com.midemex.AppHelpers;

import common.StringUtils2;

import encoding.ValueEncoder;

import java.util.HashMap;

public final class FieldRegistrySix implements ValueEncoder {
    public static final FieldRegistrySix INSTANCE = new FieldRegistrySix();

    static {
        // Builds the nested tag properties; the result is discarded.
        HashMap level1 = StringUtils2.propertiesOf(ConfigToken.class, new ConfigMarker(1));
        HashMap level2 = StringUtils2.propertiesOf(ConfigToken.class, StringUtils2.nextTag(level1, 2));
        HashMap level3 = StringUtils2.propertiesOf(ConfigToken.class, StringUtils2.nextTag(level2, 3));
        HashMap level4 = StringUtils2.propertiesOf(ConfigToken.class, StringUtils2.nextTag(level3, 4));
        HashMap level5 = StringUtils2.propertiesOf(ConfigToken.class, StringUtils2.nextTag(level4, 5));
        // Only this sixth-level map is frozen; levels 1 to 5 serve just as inputs to the chain.
        StringUtils2.freeze(StringUtils2.propertiesOf(ConfigToken.class, StringUtils2.nextTag(level5, 6)));
    }

    @Override // encoding.ValueEncoder
    public final void encode(Object obj, Object context) {
        // Nothing is written through context before this throw.
        throw AppHelpers.newClassCastException(obj);
    }
}
