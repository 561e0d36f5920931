/*
 * Handles one extra-field record as a two-argument function of header id and data size. For the
 * zip64 record, id 1, it replaces saturated size and offset values with 64-bit values read from
 * the input. Results go back through shared mutable refs, and the boolean ref records that a zip64
 * record was already seen.
 */
package unnamed;

public final class Zip64ExtraReader extends ArityLambda implements TwoArgFunction {
    public final ByteSource input;
    public final BooleanRef entry;
    public final LongRef uncompressedSize;
    public final LongRef compressedSize;
    /**
     * Minimum data size a zip64 record must have, or it is rejected.
     */
    public final long extraLength;
    public final LongRef localHeaderOffset;

    public Zip64ExtraReader(BooleanRef entry, long extraLength, LongRef compressedSize, ByteSource input,
            LongRef uncompressedSize, LongRef localHeaderOffset) {
        super(2);
        this.entry = entry;
        this.extraLength = extraLength;
        this.compressedSize = compressedSize;
        this.input = input;
        this.uncompressedSize = uncompressedSize;
        this.localHeaderOffset = localHeaderOffset;
    }

    @Override
    public final Object invoke(Object headerIdValue, Object dataSizeValue) {
        int headerId = ((Number) headerIdValue).intValue();
        long dataSize = ((Number) dataSizeValue).longValue();
        if (headerId == 1) {
            if (entry.element) {
                ErrorHelper.formatError("bad zip: zip64 extra repeated");
                return null;
            }
            // The flag is set before the length check, so a later id 1 record counts as repeated
            // even when this one is too short.
            entry.element = true;
            if (dataSize < extraLength) {
                ErrorHelper.formatError("bad zip: zip64 extra too short");
                return null;
            }
            // Values saturated at 0xFFFFFFFF are read from the zip64 extra field
            LongRef uncompressed = uncompressedSize;
            // Reads come in a fixed order: uncompressed size, then compressed size, then offset.
            // Only fields equal to 4294967295 consume a long from the input; the others keep their
            // value.
            uncompressed.element = uncompressedSize.element == (long) 4294967295L ? input.readLong() : uncompressed.element;
            LongRef compressed = compressedSize;
            compressed.element = compressedSize.element == (long) 4294967295L ? input.readLong() : compressed.element;
            LongRef offset = localHeaderOffset;
            offset.element = localHeaderOffset.element == (long) 4294967295L ? input.readLong() : offset.element;
        }
        // Records with any other header id read nothing here.
        return UnitValue.INSTANCE;
    }
}
