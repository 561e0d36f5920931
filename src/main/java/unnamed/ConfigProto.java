/*
 * Message type with a version that starts at 1 and a list of entries; one default instance is
 * built and registered at class load, and invokeMethod answers numbered requests using it.
 */
package unnamed;

public final class ConfigProto extends ProtoMessage {

    private static final ConfigProto DEFAULT_INSTANCE;
    private int bitField;
    private int version_ = 1;
    private ProtoList entries_ = ArrayProtoList.EMPTY;

    static {
        ConfigProto ConfigProto = new ConfigProto();
        DEFAULT_INSTANCE = ConfigProto;
        ProtoMessage.registerDefault(ConfigProto.class, ConfigProto);
    }

    @Override
    public final Object invokeMethod(int i) {
        // Codes are matched after subtracting one: 1 returns 1, 3 schema info, 4 a new empty
        // message, 5 a builder over the default, 6 the default itself; any other code throws.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 == 4) {

                        return new ConfigBuilder(DEFAULT_INSTANCE);
                    }
                    if (i2 != 5) {
                        throw null;
                    }

                    return DEFAULT_INSTANCE;
                }

                return new ConfigProto();
            }
            Object[] objArr = {"", "", VersionVerifier.INSTANCE, "", ConfigEntry.class};

            return new SchemaInfo(DEFAULT_INSTANCE, "", objArr);
        }

        return (byte) 1;
    }
}
