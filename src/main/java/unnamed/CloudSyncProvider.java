package unnamed;

/**
 * Base of the cloud-sync providers. The sync thread creates the provider named by its holder, by
 * reflection, so a provider needs a public no-argument constructor.
 */
public abstract class CloudSyncProvider {
}
