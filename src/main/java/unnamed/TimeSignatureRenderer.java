package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalberio.musictheory.TimeSignature;

import java.util.HashMap;

/**
 * Draws a time signature (numerator, or the beats of an irregular grouping, over denominator, in
 * the digits of the notation style) centred into a bitmap, for the time-signature buttons and
 * titles of the custom drill forms. Digit bitmaps are kept per size; rebuild drops them after the
 * style changed.
 */
public final class TimeSignatureRenderer {
    public final Context context;
    public NotationStyle notationStyle;
    public final int color;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final HashMap<String, Bitmap> digitBitmaps = new HashMap<>();
    private final Paint plusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimeSignatureRenderer(Context context, NotationStyle notationStyle) {
        this.context = context;
        this.notationStyle = notationStyle;
        this.color = ResourceUtils.getThemeColor(com.zalberio.completerhythmtrainer.R.attr.App_DrillStaffSymbolColor, context);
        plusPaint.setColor(color);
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
        // An irregular grouping shows its beats over the denominator ("3+2" over 8), so that 3+2
        // and 2+3 can be told apart.
        String numerator = timeSignature.hasRegularBeats() ? String.valueOf(timeSignature.getNumerator())
                : timeSignature.getIrregularBeatsString();
        drawNumber(canvas, numerator, centreX, 0, digitWidth, digitHeight);
        drawNumber(canvas, String.valueOf(timeSignature.getDenominator()), centreX, digitHeight, digitWidth, digitHeight);
    }

    private void drawNumber(Canvas canvas, String digits, int centreX, int top, int digitWidth, int digitHeight) {
        // A row wider than the bitmap is scaled down to fit, centred in its half.
        if (digits.length() * digitWidth > canvas.getWidth()) {
            int width = Math.max(1, canvas.getWidth() / digits.length());
            int height = Math.max(1, (int) (width * 1.6f));
            top += (digitHeight - height) / 2;
            digitWidth = width;
            digitHeight = height;
        }
        int left = centreX - digits.length() * digitWidth / 2;
        for (int i = 0; i < digits.length(); i++) {
            int x = left + i * digitWidth;
            if (digits.charAt(i) == '+') {
                // A plus between beats: two bars in the symbol colour.
                float half = digitWidth * 0.4f;
                float thickness = Math.max(1f, digitWidth / 6f);
                float cx = x + digitWidth / 2f;
                float cy = top + digitHeight / 2f;
                canvas.drawRect(cx - half, cy - thickness / 2, cx + half, cy + thickness / 2, plusPaint);
                canvas.drawRect(cx - thickness / 2, cy - half, cx + thickness / 2, cy + half, plusPaint);
                continue;
            }
            Bitmap digit = getDigit(digits.charAt(i) - '0', digitWidth, digitHeight);
            canvas.drawBitmap(digit, x, top, paint);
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
