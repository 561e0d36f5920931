/*
 * Registers a boolean consent flag and a long storage-consent version flag against the config
 * content URI when the class loads, keeping only the long flag in flags.
 */
package unnamed;

import android.net.Uri;

public final class ConsentFlags {
    public static final ConfigFlag flags;

    static {
        Uri uri = ConfigUris.contentUri();
        FlagBuilder builder = new FlagBuilder(uri, true, true);
        builder.addBooleanFlag("measurement.client.3p_consent_state_v1", true);
        flags = builder.addLongFlag("measurement.service.storage_consent_support_version", 203600L);
    }
}
