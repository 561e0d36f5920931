/*
 * Its four fields hold one of three payloads, depending on the constructor: a copy of bitmap
 * decode options, a byte matrix that receives codeword bits, or a SparseArray with two resource
 * ids. The placement methods work only on the matrix form, where some holds the codeword string.
 */
package unnamed;

import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import java.util.Arrays;

public final class PixelWriter {
    public final Object some;
    public final int width;
    public final Object buffer;
    public final int height;

    /**
     * Copies each option into a fresh Options object, so later changes to one object's fields
     * leave the other unchanged; inBitmap and inTempStorage still point to the same objects.
     */
    public PixelWriter(String name, String str, ArcadeScores scores, int s, ImageRequest request, DecodeOptions decodeOptions) {
        this.some = scores;
        this.height = decodeOptions.type;
        this.width = s;
        this.buffer = new BitmapFactory.Options();
        BitmapFactory.Options options0 = decodeOptions.options;
        ((BitmapFactory.Options) this.buffer).inDensity = options0.inDensity;
        ((BitmapFactory.Options) this.buffer).inDither = options0.inDither;
        ((BitmapFactory.Options) this.buffer).inInputShareable = options0.inInputShareable;
        ((BitmapFactory.Options) this.buffer).inJustDecodeBounds = options0.inJustDecodeBounds;
        ((BitmapFactory.Options) this.buffer).inPreferredConfig = options0.inPreferredConfig;
        ((BitmapFactory.Options) this.buffer).inPurgeable = options0.inPurgeable;
        ((BitmapFactory.Options) this.buffer).inSampleSize = options0.inSampleSize;
        ((BitmapFactory.Options) this.buffer).inScaled = options0.inScaled;
        ((BitmapFactory.Options) this.buffer).inScreenDensity = options0.inScreenDensity;
        ((BitmapFactory.Options) this.buffer).inTargetDensity = options0.inTargetDensity;
        ((BitmapFactory.Options) this.buffer).inTempStorage = options0.inTempStorage;
        ((BitmapFactory.Options) this.buffer).inPreferQualityOverSpeed = options0.inPreferQualityOverSpeed;
        ((BitmapFactory.Options) this.buffer).inBitmap = options0.inBitmap;
        ((BitmapFactory.Options) this.buffer).inMutable = options0.inMutable;
    }

    public void placeBit(int row, int col, int pos, int bit) {
        // Negative coordinates wrap around to the opposite edge
        if (row < 0) {
            row += this.height;
            col += 4 - (this.height + 4) % 8;
        }
        if (col < 0) {
            col += this.width;
            row += 4 - (this.width + 4) % 8;
        }
        // Bit 1 tests the character's most significant bit (mask 1 << 7) and bit 8 the least (mask
        // 1); the cell gets 1 if that bit is set, else 0.
        int value = (((String) this.some).charAt(pos) & 1 << 8 - bit) == 0 ? 0 : 1;
        ((byte[]) this.buffer)[row * this.width + col] = (byte) value;
    }

    /**
     * Writes the eight bits of character pos into cells that end at (row, col): two in row-2,
     * three in row-1 and three in row. Bit 1 goes at the top left and bit 8 at (row, col).
     */
    public void placeCodeword(int row, int col, int pos) {
        this.placeBit(row - 2, col - 2, pos, 1);
        this.placeBit(row - 2, col - 1, pos, 2);
        this.placeBit(row - 1, col - 2, pos, 3);
        this.placeBit(row - 1, col - 1, pos, 4);
        this.placeBit(row - 1, col, pos, 5);
        this.placeBit(row, col - 2, pos, 6);
        this.placeBit(row, col - 1, pos, 7);
        this.placeBit(row, col, pos, 8);
    }

    public PixelWriter(String str, int s, int s1) {
        this.some = str;
        this.width = s;
        this.height = s1;
        // One byte per cell in row-major order; -1 marks cells not yet written, because placeBit
        // stores only 0 or 1.
        this.buffer = new byte[s * s1];
        Arrays.fill(((byte[]) this.buffer), (byte) -1);
    }

    public PixelWriter(StyledView view, StyledAttributes attributes) {
        this.some = new SparseArray<>();
        this.buffer = view;
        TypedArray typedArray0 = (TypedArray) attributes.array;
        this.height = typedArray0.getResourceId(28, 0);
        this.width = typedArray0.getResourceId(53, 0);
    }
}
