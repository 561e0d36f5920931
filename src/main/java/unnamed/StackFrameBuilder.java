/*
 * Mutable builder for a StackFrame. initBits records which primitive properties have been set, and
 * build checks it together with symbol.
 */
package unnamed;

public final class StackFrameBuilder {
    public long address;
    public String symbol;
    public String file;
    public long offset;
    public int importance;
    public byte initBits;

    public final StackFrame build() {
        String str;
        // A frame is built only when all three bits are set and symbol is non-null; file may still
        // be null.
        if (this.initBits == 7 && (str = this.symbol) != null) {
            return new StackFrame(this.address, str, this.file, this.offset, this.importance);
        }
        // Lists what is missing. Example: with initBits 5 and symbol null, bit 2 is clear, so the
        // text becomes " symbol offset".
        StringBuilder sb = new StringBuilder();
        if ((this.initBits & 1) == 0) {
            sb.append("");
        }
        if (this.symbol == null) {
            sb.append(" symbol");
        }
        if ((this.initBits & 2) == 0) {
            sb.append(" offset");
        }
        if ((this.initBits & 4) == 0) {
            sb.append(" importance");
        }
        Logger2.illegalState(StringUtils.prefixed(sb, "Missing required properties:"));
        return null;
    }
}
