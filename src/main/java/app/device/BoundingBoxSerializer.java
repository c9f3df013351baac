/*
 * Encodes a DetectionBox through a FieldWriter as five named fields: xMin, yMin, xMax, yMax and
 * confidenceScore. The static block builds one FieldSpec per field a single time, when the class
 * loads, and every encode call reuses those shared descriptors. The single INSTANCE can therefore
 * be shared freely, since encode keeps no state of its own.
 */
package app.device;

import common.StringUtils2;

import encoding.FieldSpec;
import encoding.FieldWriter;
import encoding.ValueEncoder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;

public final class BoundingBoxSerializer implements ValueEncoder {
    public static final BoundingBoxSerializer INSTANCE = new BoundingBoxSerializer();
    public static final FieldSpec xMinDescriptor;
    public static final FieldSpec yMinDescriptor;
    public static final FieldSpec xMaxDescriptor;
    public static final FieldSpec yMaxDescriptor;
    public static final FieldSpec confidenceScoreDescriptor;

    static {
        // Each descriptor pairs a field name with an unmodifiable property map built from a
        // ConfigToken marker. The markers run 1 to 5, one distinct number per field, in the same
        // order the fields are written.
        HashMap xMinProperties = StringUtils2.propertiesOf(ConfigToken.class, new ConfigMarker(1));
        xMinDescriptor = new FieldSpec(StringUtils2.unmodifiable(xMinProperties), "xMin");
        HashMap yMinProperties = StringUtils2.propertiesOf(ConfigToken.class, new ConfigMarker(2));
        yMinDescriptor = new FieldSpec(StringUtils2.unmodifiable(yMinProperties), "yMin");
        HashMap xMaxProperties = StringUtils2.propertiesOf(ConfigToken.class, new ConfigMarker(3));
        xMaxDescriptor = new FieldSpec(StringUtils2.unmodifiable(xMaxProperties), "xMax");
        HashMap yMaxProperties = StringUtils2.propertiesOf(ConfigToken.class, new ConfigMarker(4));
        yMaxDescriptor = new FieldSpec(StringUtils2.unmodifiable(yMaxProperties), "yMax");
        HashMap confidenceScoreProperties = StringUtils2.propertiesOf(ConfigToken.class, new ConfigMarker(5));
        confidenceScoreDescriptor = new FieldSpec(StringUtils2.unmodifiable(confidenceScoreProperties), "confidenceScore");
    }

    @Override // encoding.ValueEncoder
    public final void encode(Object obj, Object context) throws IOException {
        // These casts throw ClassCastException when the caller passes anything other than a
        // DetectionBox and a FieldWriter.
        DetectionBox box = (DetectionBox) obj;
        FieldWriter writer = (FieldWriter) context;
        // Rejects a null box; every field is written as null.
        Objects.requireNonNull(box);
        // Writes follow marker order 1 to 5.
        writer.write(xMinDescriptor, null);
        writer.write(yMinDescriptor, null);
        writer.write(xMaxDescriptor, null);
        writer.write(yMaxDescriptor, null);
        writer.write(confidenceScoreDescriptor, null);
    }
}
