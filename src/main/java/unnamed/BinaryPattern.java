/*
 * Writes a fixed bit pattern. The value and its bit count are narrowed to shorts, write appends
 * those bits to the BitArray and ignores the byte array, and toString prints the bits zero-padded
 * to the length.
 */
package unnamed;

public final class BinaryPattern extends BitToken {
    public final short value;
    public final short length;

    public BinaryPattern(final BitToken parent, int value, final int length) {
        super(parent);
        this.value = (short) value;
        this.length = (short) length;
    }

    @Override
    public final void write(BitArray bits, byte[] bytes) {
        bits.appendBits(this.value, this.length);
    }

    @Override
    public final String toString() {
        short n = this.length;
        // The extra high bit keeps leading zeros and is then cut off. For value 5 and length 4: 1
        // << 4 is 16, and 5 & 15 is 5, so 16 | 5 is 21, or "10101", and the result is "<0101>".
        return "<"+ Integer.toBinaryString(1 << n | (this.value & ((1 << n) - 1)) | 1 << n).substring(1)+">";
    }
}
