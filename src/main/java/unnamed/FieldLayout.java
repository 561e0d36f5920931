/*
 * Holds a MessageSchema, an info string and an object array, and unpacks an int of flags from the
 * start of the string. A first char below 0xD800 is the flags value as is. Otherwise each leading
 * char at or above 0xD800 gives 13 bits, low bits first, and the first char below 0xD800 supplies
 * the top bits unmasked.
 */
package unnamed;

public final class FieldLayout {
    public final int flags;
    public final Object[] objects;
    public final MessageSchema schema;

    public final String info;

    public FieldLayout(MessageSchema schema, String info, Object[] objects) {
        this.schema = schema;
        this.info = info;
        this.objects = objects;
        // The flags are stored in the leading chars, 13 bits per char while
        // the char is at or above 0xD800
        int flags0 = info.charAt(0);
        if (flags0 >= 55296) {
            int flags = flags0 & 8191;
            int k = 1;
            for (int shift = 13; true; shift += 13) {
                int f = info.charAt(k++);
                if (f >= 55296) {
                    flags |= (f & 8191) << shift;
                } else {
                    flags = flags | (f << shift);
                    flags0 = flags;
                    break;
                }
            }
        }
        this.flags = flags0;
    }

    public final int getKind() {
        if ((this.flags & 1) != 0) {
            return 1;
        }
        // Bit 0 takes precedence: flags 5 give kind 1, flags 4 give 3, and flags 0 give 2.
        return (this.flags & 4) == 4 ? 3 : 2;
    }
}
