/*
 * Serializes a kotlin.time.Duration as ISO-8601 text and parses that text back, through one shared
 * instance. The Object-typed methods box and unbox the Duration, which the raw methods handle as a
 * long.
 */
package unnamed;

public final class DurationSerializer implements ValueSerializer {
   public static final DurationSerializer INSTANCE;
   public static final SerialDescriptor descriptor;

   public long deserializeRaw(Decoder decoder) {
      NullChecks.checkNotNullParameter(decoder, "decoder");
      // Duration.parse throws on text it cannot read, so malformed input fails here instead of
      // yielding a default.
      return Duration.Companion.parse(decoder.decodeString());
   }

   public void serializeRaw(Encoder encoder, long value) {
      NullChecks.checkNotNullParameter(encoder, "encoder");
      encoder.encodeString(Duration.toIsoString(value));
   }

   @Override
   public Object deserialize(Decoder decoder) {
      return Duration.box(deserializeRaw(decoder));
   }

   @Override
   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public void serialize(Encoder encoder, Object value) {
      serializeRaw(encoder, ((Duration) value).unbox());
   }

   static {
      DurationSerializer serializer = new DurationSerializer();
      INSTANCE = serializer;
      descriptor = new PrimitiveDescriptor("kotlin.time.Duration", PrimitiveKind.StringKind.INSTANCE);
   }
}
