package unnamed;

/**
 * Singleton provider of a ConfigFactory instance
 */
public final class ConfigFactoryHolder implements Provider {
    public static final ConfigFactoryHolder INSTANCE = new ConfigFactoryHolder();

    /**
     * Holds the ConfigFactory instance
     */
    public final LazyValue provider = new LazyValue(new ConfigFactory());

    @Override
    public final Object get() {
        // The ConfigFactory is created when this holder is constructed, so every get() returns
        // that same instance.
        return (ConfigFactory) this.provider.value;
    }
}
