/*
 * Passes its single constructor argument straight to ProtoBase and adds nothing else.
 */
package unnamed;

public final class PreferencesProtoSerializer extends ProtoBase
{

    public PreferencesProtoSerializer( androidx.datastore.preferences.protobuf.e mutabilityValidator )
    {
        super( mutabilityValidator );
    }
}
