/*
 * Holds a message with four string fields and two int fields, plus one shared default instance.
 * dynamicMethod answers numbered requests from the FragmentInfo base by returning a marker byte,
 * schema info, a new instance, a builder or the default.
 */
package unnamed;

public final class AppInfoMessage extends FragmentInfo {
    private static final AppInfoMessage DEFAULT_INSTANCE;
    private String title_ = "";
    private String description_ = "";
    private int version_;
    private int flags_;
    private String author_ = "";
    private String label_ = "";

    public final int getVersion() {
        return this.version_;
    }

    public final String getLabel() {
        return this.label_;
    }

    @Override
    public final Object dynamicMethod(int switchIndex) {
        // Requests are 1-based, so request 1 maps to case 0. Request 2 (case 1) and any value
        // outside 1..6 reach the default branch, which throws a NullPointerException.
        switch (switchIndex - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] args = {"", "", "", "", "", ""};
                return new MessageInfo(DEFAULT_INSTANCE, "", args);
            case 3:
                return new AppInfoMessage();
            case 4:
                return new AppInfoMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }

    static {
        // The default is created and registered with FragmentInfo once, at class load, so
        // getDefaultInstance never returns null.
        AppInfoMessage instance = new AppInfoMessage();
        DEFAULT_INSTANCE = instance;
        FragmentInfo.registerDefaultInstance(AppInfoMessage.class, instance);
    }

    public static AppInfoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
