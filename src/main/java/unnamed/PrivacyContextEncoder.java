/*
 * Stateless singleton encoder that writes compliance info as two fields. The privacy context comes
 * from the value being encoded, while productIdOrigin is always IdOrigin.EVENT_OVERRIDE.
 */
package unnamed;

import java.io.IOException;

public final class PrivacyContextEncoder implements Encoder {
    public static final PrivacyContextEncoder INSTANCE = new PrivacyContextEncoder();
    public static final FieldDescriptor privacyContextKey = FieldDescriptor.of("privacyContext");
    public static final FieldDescriptor productIdOriginKey = FieldDescriptor.of("productIdOrigin");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // The object must be a ComplianceInfoValue; any other ComplianceInfo fails this cast with
        // ClassCastException.
        PrivacyContext privacyContext = ((ComplianceInfoValue) ((ComplianceInfo) obj)).privacyContext;
        EncoderContext encoderContext = (EncoderContext) obj2;
        encoderContext.add(privacyContextKey, privacyContext);
        encoderContext.add(productIdOriginKey, IdOrigin.EVENT_OVERRIDE);
    }
}
