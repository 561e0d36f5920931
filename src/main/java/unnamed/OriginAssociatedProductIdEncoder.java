/*
 * Encodes a product-details object by writing its originAssociatedProductId under a single named
 * field descriptor into the given encoder context. The casts require obj to be a
 * SimpleProductDetails and obj2 an EncoderContext, otherwise a ClassCastException is thrown.
 */
package unnamed;

import java.io.IOException;

public final class OriginAssociatedProductIdEncoder implements Encoder {

    public static final OriginAssociatedProductIdEncoder INSTANCE = new OriginAssociatedProductIdEncoder();
    public static final FieldDescriptor ORIGIN_ASSOCIATED_PRODUCT_ID_DESCRIPTOR = FieldDescriptor.a("originAssociatedProductId");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ((EncoderContext) obj2).add(ORIGIN_ASSOCIATED_PRODUCT_ID_DESCRIPTOR, ((SimpleProductDetails) ((ProductDetails) obj)).originAssociatedProductId);
    }
}
