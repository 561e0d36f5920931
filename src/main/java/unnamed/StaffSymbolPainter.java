package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;

import java.util.Hashtable;

/**
 * Draws notes, rests and text with prebuilt bitmaps and pixel offsets. The constructor sets only
 * paints and colours. The bitmaps, dimensions and textWidths must be assigned before any draw call.
 */
public final class StaffSymbolPainter {
    public final Context context;
    // The iconSet this StaffSymbolPainter was created from
    public final NotationStyle iconSet;
    // Paint for stems
    public final Paint stemPaint;
    // Paint for the note symbols
    public final Paint notePaint;
    // Paint for filled shapes
    public final Paint filledPaint;
    // Paint for clearing purpose with antialiasing
    public final Paint clearPaint;
    // Paint for the text
    public final Paint textPaint;
    // The color of the staff lines
    public final int staffLineColor;
    // Cache of rendered text bitmaps, keyed by text
    public Hashtable textWidths;

    public float scaleX;
    public float scaleY;
    public float scaleZ;

    public int height;
    public int beamSpacing;
    public int ledgerSpacing;
    public int noteStemOffset;

    public int noteSpacing;
    public int tieOffset;

    public int noteHeadOffset;
    public int stemOffsetX;
    public int stemOffsetY;
    public int stemLength;
    public int longStemLength;
    public int noteHeadWidth;
    public int noteHeadHalfWidth;
    public int noteHeadHeight;

    public int noteHeadHalfHeight;
    public int ledgerLineLength;
    public int quarterStemOffsetX;
    public int flagOffsetY;
    public int quarterStemOffsetY;
    public int halfStemOffsetY;
    public int halfStemOffsetX;
    public int flagSpacing;
    public int flagXShift;
    public int flagWidth;
    public int flagHeight;
    public int dotWidth;
    public int dotYOffset;
    public int flagOffset;
    public int restHalfWidth;
    public int restOffsetY;
    public int blockRestHalfWidth;
    public int blockRestHalfHeight;
    public int dotXOffset;
    public final Paint staffLinePaint;
    public final int color;
    public Bitmap wholeNoteHead;
    public Bitmap halfNoteHead;
    public Bitmap quarterNoteHead;
    public Bitmap eighthFlag;
    public Bitmap sixteenthFlag;
    public Bitmap thirtySecondFlag;
    public Bitmap wholeRest;
    public Bitmap halfRest;
    public Bitmap quarterRest;
    public Bitmap eighthRest;
    public Bitmap sixteenthRest;
    public Bitmap thirtySecondRest;
    public Bitmap dotBitmap;

    public float textScale;

    // The canvas size the metrics were last computed for, the drawing area and its centre
    public int canvasWidth;
    public int canvasHeight;
    public int width;
    public int centerX;
    // Rest bitmaps: other rests, and the block-shaped whole and half rests
    public int restWidth;
    public int restHeight;
    public int blockRestWidth;
    public int blockRestHeight;
    // Half the distance between the two rests of the rests button
    public int doubleRestOffset;
    // The dot bitmap
    public int dotHeight;
    public int dotHalfWidth;
    public int dotHalfHeight;
    // A tie's height grows from tieMinHeight to tieMaxHeight as its width goes from tieMinWidth to
    // tieMaxWidth
    public float tieMinHeight;
    public float tieMaxHeight;
    public float tieMinWidth;
    public float tieMaxWidth;

    public StaffSymbolPainter(Context context, NotationStyle iconSet) {
        this.context = context;
        this.iconSet = iconSet;

        staffLineColor = ResourceUtils.getThemeColor(R.attr.App_DrillStaffLineColor, context);
        color = ResourceUtils.getThemeColor(R.attr.App_DrillStaffSymbolColor, context);

        staffLinePaint = new Paint();
        staffLinePaint.setColor(staffLineColor);

        stemPaint = new Paint();
        stemPaint.setColor(color);

        notePaint = new Paint();
        notePaint.setColor(color);
        notePaint.setAntiAlias(true);

        filledPaint = new Paint();
        filledPaint.setColor(color);
        filledPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL);
        // CLEAR makes shapes drawn with this paint erase the pixels under them to transparent
        // instead of painting colour.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    // Draw a generic NoteValue, either a Rest or a Note
    public final void drawNoteValue(Canvas canvas, int xOffset, int yOffset, NoteValue noteValue) {
        // Sanity check
        if (noteValue.isBlank())
            return;

        // Draw a rest
        if (noteValue.isRest()) {
            Bitmap restBitmap;
            boolean halfRest = false;

            int noteValueValue = noteValue.getValue();

            // The value is the note's denominator: 1 is a whole, 2 a half, 32 a thirty-second.
            // Whole and half rests share the half-rest offsets. Any other value is logged and
            // nothing is drawn.
            switch (noteValueValue) {
                case 1:
                    restBitmap = wholeRest;
                    halfRest = true;
                    break;
                case 2:
                    restBitmap = this.halfRest;
                    halfRest = true;
                    break;
                case 4:
                    restBitmap = quarterRest;
                    break;
                case 8:
                    restBitmap = eighthRest;
                    break;
                case 16:
                    restBitmap = sixteenthRest;
                    break;
                case 32:
                    restBitmap = thirtySecondRest;
                    break;
                default:
                    Logger2.warn("Unhandled rest type: ", noteValue);
                    return;
            }

            // The paints are public and shared, so alpha is forced back to opaque before every
            // draw.
            notePaint.setAlpha(255);

            canvas.drawBitmap(restBitmap, xOffset - (halfRest ? blockRestHalfWidth : restHalfWidth),
                    yOffset - (halfRest ? blockRestHalfHeight : restOffsetY), notePaint);

        } else {
            // Get the right notehead for the NoteValue
            Bitmap noteHead;

            int noteValueValue = noteValue.getValue();

            // Every value other than 1 and 2 gets the filled notehead.
            if (noteValueValue == 1)
                noteHead = wholeNoteHead;
            else if (noteValueValue == 2)
                noteHead = halfNoteHead;
            else
                noteHead = quarterNoteHead;

            notePaint.setAlpha(255);

            // Draw the notehead
            canvas.drawBitmap(noteHead, xOffset - noteHeadHalfWidth,
                    yOffset - noteHeadHalfHeight, notePaint);

            // Whole notes have no stem. The stem is drawn upward from the note, since canvas y
            // grows downward.
            if (noteValueValue != 1) {
                stemPaint.setAlpha(255);

                int relativeFlagOffsetX = noteValueValue == 2 ? halfStemOffsetX : quarterStemOffsetX;
                int relativeFlagOffsetY = noteValueValue == 2 ? halfStemOffsetY : quarterStemOffsetY;
                // Thirty-second notes use their own stem length.
                int nStemLength = noteValueValue == 32 ? longStemLength : stemLength;

                // Draw the stem
                canvas.drawLine((float) xOffset + relativeFlagOffsetX,
                        (float) yOffset - relativeFlagOffsetY - nStemLength,
                        (float) xOffset + relativeFlagOffsetX,
                        (float) yOffset - relativeFlagOffsetY,
                        stemPaint);

                if (noteValue.isValueSmallerThan(4)) {
                    // Any value that is not 8 or 16 falls through to the thirty-second flag.
                    Bitmap flag = (noteValueValue == 8) ? eighthFlag :
                            ((noteValueValue == 16) ? sixteenthFlag :
                                    thirtySecondFlag);
                    canvas.drawBitmap(flag, xOffset + relativeFlagOffsetX - (flagWidth * .5f),
                            yOffset - flagHeight + flagOffset, notePaint);
                }
            }
        }
    }

    public final void drawText(Canvas canvas, int x, int y, String text) {
        Bitmap textBitmap;

        // Is the bitmap for this text cached?
        if (textWidths.containsKey(text))
            textBitmap = (Bitmap) textWidths.get(text);
        else {
            // Generate the bitmap
            float textY = -textPaint.ascent();
            // Adding 0.5 before truncating rounds to the nearest pixel. For example, ascent -20.3
            // and descent 5.4 give a height of 26, and a width of 37.6 gives 38. Text must measure
            // at least one pixel wide, because createBitmap rejects a zero size.
            int textWidth = (int) (textPaint.measureText(text) + 0.5f);
            int textHeight = (int) (textPaint.descent() + textY + 0.5f);

            textBitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
            Canvas textCanvas = new Canvas(textBitmap);
            textCanvas.drawColor(Color.TRANSPARENT);
            // Draw it
            textCanvas.drawText(text, 0, textY, textPaint);
            // Cache it
            textWidths.put(text, textBitmap);
        }

        // Draw it
        textPaint.setAlpha(255);
        // The bitmap is centred on (x, y).
        canvas.drawBitmap(textBitmap, x - textBitmap.getWidth() * .5f,
                y - textBitmap.getHeight() * .5f, textPaint);
    }

    /**
     * Returns a fraction of height, rounded to the nearest pixel. For example, height 30
     * and a quarter note give 30 × 0.75 + 0.5 = 23. Unknown symbols and unhandled values use 0.5.
     */
    public final int getSymbolWidth(Object symbol) {
        float multiplier = .5f;
        if (symbol instanceof NoteValue) {
            NoteValue noteValue = (NoteValue) symbol;
            int noteValueValue = noteValue.getValue();
            if (noteValue.isRest()) {
                if (noteValueValue == 1 || noteValueValue == 2)
                    multiplier = .5f;
                else if (noteValueValue == 4)
                    multiplier = .66f;
                else if (noteValueValue == 8)
                    multiplier = .58f;
                else if (noteValueValue == 16)
                    multiplier = .66f;
                else if (noteValueValue == 32)
                    multiplier = .74f;
            } else {
                if (noteValueValue == 1)
                    multiplier = .5f;
                else if (noteValueValue == 2 ||
                        noteValueValue == 4 ||
                        noteValueValue == 8 ||
                        noteValueValue == 16)
                    multiplier = .75f;
                else if (noteValueValue == 32)
                    multiplier = .8f;
            }
        } else if (symbol instanceof Tie)
            multiplier = .4f;

        return (int) (height * multiplier + .5f);
    }
}
