/*
 * Encodes an address record into an encoding context as three fields (name, code and nested
 * address), each under a fixed key, through one shared instance.
 */
package unnamed;

import java.io.IOException;

public final class AddressEncoder implements FieldEncoder {
    public static final AddressEncoder INSTANCE = new AddressEncoder();
    public static final FieldKey nameKey = FieldKey.of("name");
    public static final FieldKey codeKey = FieldKey.of("code");
    public static final FieldKey addressKey = FieldKey.of("address");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        AddressRecord addressRecord = (AddressRecord) ((Record) obj);
        EncodingContext encodingContext = (EncodingContext) obj2;
        encodingContext.add(nameKey, addressRecord.name);
        encodingContext.add(codeKey, ((AddressRecord) addressRecord).code);
        // The address goes through addNested, not add, so it is written as a nested value under
        // its key.
        encodingContext.addNested(addressKey, ((AddressRecord) addressRecord).address);
    }
}
