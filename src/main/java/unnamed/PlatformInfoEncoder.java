/*
 * Singleton encoder that writes an OS description into an EncoderContext as four named fields:
 * platform as an int, version and build version as plain values, and the jailbroken flag as a
 * boolean.
 */
package unnamed;

import java.io.IOException;

public final class PlatformInfoEncoder implements Encoder {
    public static final PlatformInfoEncoder INSTANCE = new PlatformInfoEncoder();
    public static final FieldDescriptor PLATFORM_KEY = FieldDescriptor.of("platform");
    public static final FieldDescriptor VERSION_KEY = FieldDescriptor.of("version");
    public static final FieldDescriptor BUILD_VERSION_KEY = FieldDescriptor.of("buildVersion");
    public static final FieldDescriptor JAILBROKEN_KEY = FieldDescriptor.of("jailbroken");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Both arguments are cast unchecked, so the first must be an OsInfoImpl and the second an
        // EncoderContext, or a ClassCastException is thrown.
        OsInfo osInfo = (OsInfo) obj;
        EncoderContext context = (EncoderContext) obj2;
        context.addInt(PlatformInfoEncoder.PLATFORM_KEY, ((OsInfoImpl) osInfo).platform);
        context.addValue(PlatformInfoEncoder.VERSION_KEY, ((OsInfoImpl) osInfo).version);
        context.addValue(PlatformInfoEncoder.BUILD_VERSION_KEY, ((OsInfoImpl) osInfo).buildVersion);
        context.addBoolean(PlatformInfoEncoder.JAILBROKEN_KEY, ((OsInfoImpl) osInfo).jailbroken);
    }
}
