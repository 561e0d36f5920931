/*
 * Stateless singleton encoder that writes a session event as six named fields: timestamp, type,
 * app, device, log and rollouts, in that order.
 */
package unnamed;

import java.io.IOException;

public final class RolloutsEventEncoder implements Encoder {
    public static final RolloutsEventEncoder INSTANCE = new RolloutsEventEncoder();
    public static final FieldDescriptor timestampKey = FieldDescriptor.of("timestamp");
    public static final FieldDescriptor typeKey = FieldDescriptor.of("type");
    public static final FieldDescriptor appKey = FieldDescriptor.of("app");
    public static final FieldDescriptor deviceKey = FieldDescriptor.of("device");
    public static final FieldDescriptor logKey = FieldDescriptor.of("log");
    public static final FieldDescriptor rolloutsKey = FieldDescriptor.of("rollouts");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // The event must be a SessionEventValue, because every field is read through that cast.
        SessionEvent event = (SessionEvent) obj;
        EncoderContext encoderContext = (EncoderContext) obj2;
        // The timestamp goes through addLong as a primitive long; the other five fields are passed
        // as objects for the context to encode.
        encoderContext.addLong(timestampKey, ((SessionEventValue) event).timestamp);
        encoderContext.add(typeKey, ((SessionEventValue) event).type);
        encoderContext.add(appKey, ((SessionEventValue) event).app);
        encoderContext.add(deviceKey, ((SessionEventValue) event).device);
        encoderContext.add(logKey, ((SessionEventValue) event).log);
        encoderContext.add(rolloutsKey, ((SessionEventValue) event).rollouts);
    }
}
