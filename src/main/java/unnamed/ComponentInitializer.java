/*
 * Marker initializable whose static block makes sure RegistryInitializer is loaded whenever this
 * class is.
 */
package unnamed;

public final class ComponentInitializer implements Initializable {
    static {
        RegistryInitializer.ensureLoaded();
    }
}
