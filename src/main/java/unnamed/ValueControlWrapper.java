/*
 * Each setter calls copyOnWrite before passing its index to the wrapped instance cast to
 * ValueControl; an instance of any other type throws ClassCastException.
 */
package unnamed;

public final class ValueControlWrapper extends WrapperBase {
    public final void setPrimaryIndex(int index) {
        this.copyOnWrite();
        ((ValueControl) this.instance).setPrimaryIndex(index);
    }

    public final void setSecondaryIndex(int index) {
        this.copyOnWrite();
        ((ValueControl) this.instance).setSecondaryIndex(index);
    }


    public ValueControlWrapper(FragmentInfo message) {
        super(message);
    }
}
