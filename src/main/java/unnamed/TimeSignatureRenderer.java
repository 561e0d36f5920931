package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalberio.musictheory.TimeSignature;

import java.util.HashMap;

/**
 * Draws a time signature (numerator over denominator, in the digits of the notation style) centred
 * into a bitmap, for the time-signature buttons and titles of the custom drill forms. Digit
 * bitmaps are kept per size; rebuild drops them after the style changed.
 */
public final class TimeSignatureRenderer {
    public final Context context;
    public NotationStyle notationStyle;
    public final int color;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final HashMap<String, Bitmap> digitBitmaps = new HashMap<>();

    public TimeSignatureRenderer(Context context, NotationStyle notationStyle) {
        this.context = context;
        this.notationStyle = notationStyle;
        this.color = ResourceUtils.getThemeColor(com.zalberio.completerhythmtrainer.R.attr.App_DrillStaffSymbolColor, context);
    }

    public void rebuild() {
        digitBitmaps.clear();
    }

    public void drawTimeSignature(TimeSignature timeSignature, Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        // Each number takes half of the height; a digit is 1.6 times as high as it is wide.
        int digitHeight = bitmap.getHeight() / 2;
        int digitWidth = Math.max(1, (int) (digitHeight / 1.6f + 0.5f));
        int centreX = bitmap.getWidth() / 2;
        drawNumber(canvas, timeSignature.getNumerator(), centreX, 0, digitWidth, digitHeight);
        drawNumber(canvas, timeSignature.getDenominator(), centreX, digitHeight, digitWidth, digitHeight);
    }

    private void drawNumber(Canvas canvas, int number, int centreX, int top, int digitWidth, int digitHeight) {
        String digits = String.valueOf(number);
        int left = centreX - digits.length() * digitWidth / 2;
        for (int i = 0; i < digits.length(); i++) {
            Bitmap digit = getDigit(digits.charAt(i) - '0', digitWidth, digitHeight);
            canvas.drawBitmap(digit, left + i * digitWidth, top, paint);
        }
    }

    private Bitmap getDigit(int digit, int width, int height) {
        String key = digit + "_" + width + "_" + height;
        Bitmap bitmap = digitBitmaps.get(key);
        if (bitmap == null) {
            bitmap = notationStyle.getTimeSignatureBitmap(context, digit, color, width, height);
            digitBitmaps.put(key, bitmap);
        }
        return bitmap;
    }
}
