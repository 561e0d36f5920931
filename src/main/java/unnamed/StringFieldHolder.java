/*
 * Wraps a StringValueMessage: getValue reads from it, and setValue calls copyOnWrite before
 * changing its value.
 */
package unnamed;

public final class StringFieldHolder extends WrapperBase {
    public StringFieldHolder(FragmentInfo elementTypeGenerator) {
        super(elementTypeGenerator);
    }

    public final String getValue() {
        return ((StringValueMessage) this.instance).getValue();
    }

    public final void setValue(String value) {
        this.copyOnWrite();
        ((StringValueMessage) this.instance).setValue(value);
    }
}
