/*
 * Protobuf-lite style message with a presence bit field, an enabled flag, a list of ProtoItem and
 * a name. A single default instance is created and registered with LiteMessage when the class
 * loads. dispatch answers the runtime's numbered requests.
 */
package unnamed;

public final class ProtoMessage extends LiteMessage {
    private static final ProtoMessage DEFAULT_INSTANCE;
    private int bitField0_;
    private boolean enabled_;
    private ProtoList items_ = ProtoArrayList.EMPTY;
    private String name_ = "";

    static {
        ProtoMessage protoMessage = new ProtoMessage();
        DEFAULT_INSTANCE = protoMessage;
        LiteMessage.registerDefaultInstance(ProtoMessage.class, protoMessage);
    }

    public static ProtoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setEnabled(ProtoMessage proto, boolean enabled) {
        // Bit 2 records that enabled was set explicitly, so even false counts as present.
        proto.bitField0_ |= 2;
        proto.enabled_ = enabled;
    }

    @Override
    public final Object dispatch(int i) {
        // Request numbers map as follows: 1 returns byte 1, 3 the field layout naming ProtoItem as
        // the list element, 4 a new message, 5 a builder over the default instance, and 6 the
        // default instance. Any other number, 2 included, ends in throw null.
        int method = i - 1;
        switch (method == 0 ? 1 : method == 2 ? 2 : method == 3 ? 3 : method == 4 ? 4 : method == 5 ? 5 : 0) {
            case 1:
                return (byte) 1;
            case 2:
                return new FieldLayout(DEFAULT_INSTANCE, "", new Object[]{"", "", ProtoItem.class, "", ""});
            case 3:
                return new ProtoMessage();
            case 4:
                return new ProtoMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }
}
