/*
 * Singleton provider whose get reads the value held by a LazyValue built around a new FlagValues
 * in the constructor, and casts it to FlagValues.
 */
package unnamed;

public final class FlagValuesProvider implements Provider {
    public static final FlagValuesProvider INSTANCE = new FlagValuesProvider();
    public final LazyValue holder;

    public FlagValuesProvider() {
        holder = new LazyValue(new FlagValues());
    }

    @Override // unnamed.Provider
    public final Object get() {
        return (FlagValues) holder.value;
    }
}
