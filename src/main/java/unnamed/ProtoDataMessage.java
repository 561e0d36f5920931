/*
 * Message type whose shared default instance is created and registered with FragmentInfo when the
 * class loads; dynamicMethod returns that instance and related objects chosen by a numeric code.
 */
package unnamed;

public final class ProtoDataMessage extends FragmentInfo {
    private static final ProtoDataMessage DEFAULT_INSTANCE;
    private int bitField0_;
    private MessageData data;
    private String name_ = "";
    private String value_ = "";

    static {
        ProtoDataMessage protoDataMessage = new ProtoDataMessage();
        DEFAULT_INSTANCE = protoDataMessage;
        FragmentInfo.registerDefaultInstance(ProtoDataMessage.class, protoDataMessage);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Codes map through i - 1: 1 returns byte 1, 3 a MessageInfo over the default instance, 4
        // a new empty message, 5 a MessageBuilder, 6 the default instance; 2 and any other value
        // throw NullPointerException.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 != 4) {
                        if (i2 != 5) {
                            throw null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new MessageBuilder(DEFAULT_INSTANCE);
                }
                return new ProtoDataMessage();
            }
            Object[] objects = {"", "", "", ""};
            ProtoDataMessage defaultInstance = DEFAULT_INSTANCE;
            return new MessageInfo(defaultInstance, "", objects);
        }
        return (byte) 1;
    }
}
