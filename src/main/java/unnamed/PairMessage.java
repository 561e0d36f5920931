/*
 * Message type with two string fields, both empty by default, and read-only accessors for them.
 * One shared default instance is created and registered with FragmentInfo when the class loads.
 * dispatch uses it for the layout, builder and default-instance operations.
 */
package unnamed;

public final class PairMessage extends FragmentInfo {
    private static final PairMessage DEFAULT_INSTANCE;
    private int bitField0;
    private String first = "";
    private String second = "";

    static {
        PairMessage pairMessage = new PairMessage();
        // Operation 6 returns this same object, and it is the prototype given to MessageLayout and
        // MessageBuilder.
        DEFAULT_INSTANCE = pairMessage;
        FragmentInfo.registerDefaultInstance(PairMessage.class, pairMessage);
    }

    @Override
    public final Object dispatch(int operation) {
        // Generated message operations, selected by index.
        switch (operation - 1) {
            case 0:
                // Operation 1 answers with the byte 1.
                return (byte) 1;
            case 1:
            default:
                // Operation 2, and any number outside 1–6, ends in a NullPointerException from
                // throw null.
                throw null;
            case 2:
                Object[] impl = {"", "", ""};
                return new MessageLayout(DEFAULT_INSTANCE, "", impl);
            case 3:
                return new PairMessage();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    public final String getFirst() {
        return this.first;
    }

    public final String getSecond() {
        return this.second;
    }
}
