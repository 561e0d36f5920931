/*
 * Lays out and draws a percussion staff into an Android Canvas from a BarTimeline, either as one
 * staff line or as a grand system of two, and then writes the resulting note positions and
 * per-beat areas back into that timeline. updateLayout turns the canvas size and the NotationStyle
 * ratios into pixel sizes and symbol bitmaps, and the draw helpers read those fields. renderStaff
 * calls updateLayout through onSizeChanged whenever the canvas size changes. renderStaff then
 * works in fixed phases: it builds NoteEntry records per bar, assigns beam states, fits horizontal
 * weights by relaxing two blend factors until notes have room, draws everything, and fills the
 * timeline's beat areas from the stored note x positions. The paints and the tuplet text cache are
 * mutable state shared by every draw call of one renderer.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.Cursor;
import com.zalberio.musictheory.Fraction;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Every size field stays zero and every bitmap stays null until updateLayout has run with a
 * positive canvas width. renderStaff triggers that itself whenever the canvas size differs from
 * the stored one. The paints are shared by all draw methods and their alpha is mutable, so each
 * draw step sets alpha to 255 before drawing.
 */
public final class StaffRenderer {
    public final Context context;
    /**
     * Supplies symbol bitmaps, the tuplet typeface and size ratios; nearly every ratio it returns
     * is multiplied by noteHeadHeight, either in updateLayout or at draw time. Replacing it
     * changes sizes and bitmaps only after the next updateLayout.
     */
    public NotationStyle musicFont;
    /**
     * Fixed for the renderer's lifetime. renderStaff refuses any timeline whose isGrandStaff flag
     * differs, and updateLayout uses this flag to decide whether the canvas height is split
     * between two staves.
     */
    public final boolean isGrandStaff;
    public final int staffLineColor;
    public final int symbolColor;
    public final Paint staffLinePaint;
    public final Paint stemPaint;
    public final Paint bitmapPaint;
    public final Paint fillPaint;
    /**
     * Its CLEAR transfer mode erases pixels instead of painting them; drawTie uses it to cut the
     * inner oval out of the filled outer oval.
     */
    public final Paint clearPaint;
    public final Paint textPaint;
    public Bitmap wholeNoteBitmap, quarterNoteBitmap, halfNoteBitmap;
    public int noteHeadWidth, noteHeadHeight;
    public int noteHeadHalfWidth, noteHeadHalfHeight;
    /**
     * updateLayout gives beamOverlap and beamSpacing the same value. Beamed stems are shortened by
     * beamOverlap, and the beam rectangle starts at that shortened stem tip and extends downward,
     * so the beam covers the stem end.
     */
    public int beamThickness, beamSpacing, beamOverlap;
    public int stemLengthShort, stemLengthLong;
    public int halfStemOffsetX, halfStemOffsetY;
    public int quarterStemOffsetX, quarterStemOffsetY;
    public int flagWidth;
    public int flagBitmapWidth, flagBitmapHeight, flagYOffset;
    public int falloutWidth;
    public Bitmap eighthFlagBitmap, sixteenthFlagBitmap, thirtySecondFlagBitmap;
    /**
     * staffTopY is the y of the horizontal line on which every note and rest of the upper staff is
     * centred. secondStaffTopY is the same for the lower staff and is only set in grand staff
     * mode.
     */
    public int staffTopY, staffWidth, staffHeight, secondStaffTopY;
    public int staffLineStroke;
    public int barHeight, barLineWidth, thickBarLineWidth, barLineGap, endBarGap;
    public int clefOffsetX, clefOffsetY, clefWidth, emptyClefSpacing;
    public Bitmap percussionClefBitmap;
    /**
     * Indexed by digit 0 to 9; drawTimeSignatureDigits splits two-digit numbers into tens and
     * units to index it.
     */
    public final Bitmap[] digitBitmaps = new Bitmap[10];
    public int digitWidth, digitHeight;
    /**
     * Horizontal room reserved for a displayed time signature whose numbers have one or two
     * digits; doubleDigitWidth is set equal to digitHeight.
     */
    public int singleDigitWidth, doubleDigitWidth;
    public int canvasWidth, canvasHeight;
    public Bitmap wholeRestBitmap, quarterRestBitmap, halfRestBitmap, eighthRestBitmap, sixteenthRestBitmap, thirtySecondRestBitmap;
    /**
     * The anchors are subtracted from a rest's position to get the top-left corner of its bitmap.
     * Whole and half rests use anchors based on the half-rest height; all shorter rests use
     * anchors based on the taller rest bitmap.
     */
    public int restSymbolWidth, restSymbolHeight, halfRestSymbolWidth, halfRestSymbolHeight, wholeHalfRestAnchorX, wholeHalfRestAnchorY;
    /**
     * restShiftAfterBeamedNote is added to the x of a rest that directly follows an unbeamed note
     * for which isValueSmallerThan(4) holds. This leaves room for that note's flag.
     */
    public int otherRestAnchorX, otherRestAnchorY, restShiftAfterBeamedNote;
    public Bitmap stavesBitmap;
    public int staveBitmapWidth, staveBitmapHeight;
    public Bitmap dotBitmap;
    public int dotBitmapWidth, dotBitmapHeight, dotOffsetX, dotOffsetY;
    public int barPadding;
    /**
     * A tie's height is interpolated between tieMinHeight and tieMaxHeight while its span grows
     * from tieMinSpan to tieMaxSpan, and it is clamped outside that range.
     */
    public float tieMinHeight, tieMaxHeight;
    public float tieMinSpan, tieMaxSpan;
    /**
     * Holds one bitmap per tuplet text. updateLayout creates or clears it because the text size
     * depends on noteHeadHeight, so getTextBitmap must not run before the first layout.
     */
    public Hashtable<String, Bitmap> textBitmapCache;
    /**
     * In grand staff mode the sum of both insets is the left margin before the content starts,
     * while staveLeftInset alone is the width of the filled brace bar.
     */
    public int staveLeftInset, staveTopInset;
    /**
     * renderStaff uses these to size the per-beat areas it writes into the timeline. They set how
     * far an area reaches left of a group, how far right toward the next note, the gap before a
     * bar end, the minimum widths for plain and for dotted or flagged last notes, and how far the
     * area's top sits above the staff line.
     */
    public int beamLeftReach, beamRightReach, beamEndOffset, beamMinDistance, beamDottedDistance, beamBaseY;

    /**
     * Reads the staff line and symbol colours from theme attributes of the given context and
     * prepares the shared paints. All sizes and bitmaps are left to updateLayout, because they
     * need the canvas dimensions.
     */
    public StaffRenderer(Context context, NotationStyle musicFont, boolean isGrandStaff) {
        this.context = context;
        this.musicFont = musicFont;
        this.isGrandStaff = isGrandStaff;
        this.staffLineColor = ResourceUtils.getThemeColor(com.zalberio.completerhythmtrainer.R.attr.App_DrillStaffLineColor, context);
        this.symbolColor = ResourceUtils.getThemeColor(com.zalberio.completerhythmtrainer.R.attr.App_DrillStaffSymbolColor, context);
        this.staffLinePaint = new Paint();
        this.staffLinePaint.setColor(staffLineColor);
        this.stemPaint = new Paint();
        this.stemPaint.setColor(symbolColor);
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setColor(symbolColor);
        this.bitmapPaint.setAntiAlias(true);
        this.fillPaint = new Paint();
        this.fillPaint.setColor(symbolColor);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.clearPaint = new Paint();
        this.clearPaint.setAntiAlias(true);
        this.clearPaint.setStyle(Paint.Style.FILL);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(symbolColor);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Mixes a bar's share of the note count with its share of the total duration, weighted by
     * blend. For example, a 4/4 bar holding 8 of 12 notes in a timeline of two 4/4 bars, with
     * blend 0.4: 0.4 * 8 / 12 + 1.0 * 0.6 / 2.0 = 0.267 + 0.3 = 0.567 of the notes width. When the
     * shares over all bars sum to one, so do the results.
     */
    public static float blendSpacing(Fraction timeSig, int numberOfNotes, Fraction wholeTimeSig, int totalNotes, float blend) {
        return blend * numberOfNotes / totalNotes + timeSig.getFloatValue() * (1f - blend) / wholeTimeSig.getFloatValue();
    }

    /**
     * Simplifies to (blend * nReal + (1 - blend) * timeSig / n) / timeSig, a fraction of the bar
     * width. blend 1 makes widths proportional to duration, and blend 0 gives every note 1/n.
     * Example: a 4/4 bar with n = 3 (half, quarter, quarter) and blend 0.6 gives 0.3 + 0.133 =
     * 0.433 for the half note and 0.283 for each quarter, which sum to 1. A tuplet note uses its
     * real, tuplet-scaled length.
     */
    public static float computeFractionWidth(Fraction frac, Tuplet tuplet, int n, Fraction timeSig, float blend) {
        float minBeat = timeSig.getFloatValue() / n;
        float nReal = tuplet == null ? frac.getFloatValue() : tuplet.getFractionRealFloatValue(frac);
        return ((nReal - minBeat) / minBeat * blend + 1f) * minBeat / timeSig.getFloatValue();
    }

    /**
     * Draws nothing for a single staff. Otherwise it fills a vertical bar of width staveLeftInset
     * at the left edge, joining both staves, and caps it with the staves bitmap at both ends.
     */
    public final void drawGrandStaffBrace(Canvas canvas) {
        if (!isGrandStaff) {
            return;
        }
        // The bar runs from half a bar height above the upper staff line to half a bar height
        // below the lower one.
        int topY = staffTopY - barHeight / 2;
        int bottomY = secondStaffTopY + topY - staffTopY + barHeight;
        fillPaint.setAlpha(255);
        canvas.drawRect(0, topY, staveLeftInset, bottomY, fillPaint);
        canvas.drawBitmap(stavesBitmap, 0, topY - staveBitmapHeight, bitmapPaint);
        // The flip mirrors the bitmap about its own horizontal centre, so its rows occupy 0 to
        // staveBitmapHeight reversed. The translation then places the mirrored cap just below
        // bottomY, as the counterpart of the cap drawn just above topY.
        Matrix flipVertically = new Matrix();
        flipVertically.postScale(1f, -1f, 0.5f * staveBitmapWidth, 0.5f * staveBitmapHeight);
        flipVertically.postTranslate(0, bottomY);
        canvas.drawBitmap(stavesBitmap, flipVertically, bitmapPaint);
    }

    public final void drawStartBarLine(Canvas canvas, int x) {
        // A filled rectangle of barLineWidth centred on x and barHeight tall, centred on the upper
        // staff line. In grand staff mode it is stretched down by the distance between the staves,
        // so one line crosses both.
        int leftX = x - barLineWidth / 2;
        int topY = staffTopY - barHeight / 2;
        int bottomY = topY + barHeight;
        if (isGrandStaff) {
            bottomY += secondStaffTopY - staffTopY;
        }
        fillPaint.setAlpha(255);
        canvas.drawRect(leftX, topY, leftX + barLineWidth, bottomY, fillPaint);
    }

    public final void drawEndBarLine(Canvas canvas, boolean hasFallout) {
        int topY = staffTopY - barHeight / 2;
        int bottomY = topY + barHeight;
        if (isGrandStaff) {
            bottomY += secondStaffTopY - staffTopY;
        }
        // The line sits left of the right edge by its own width plus either the reserved fallout
        // zone (bar padding and fallout width) or the plain end gap. renderStaff subtracts the
        // same amounts from the width left for notes.
        int rightX = staffWidth - barLineWidth - (hasFallout ? barPadding + falloutWidth : endBarGap);
        fillPaint.setAlpha(255);
        canvas.drawRect(rightX, topY, rightX + barLineWidth, bottomY, fillPaint);
    }

    public final void drawDoubleBarLine(Canvas canvas) {
        // A thin line, a gap and a thick line, with the thick line ending flush at staffWidth. The
        // total width barLineWidth + barLineGap + thickBarLineWidth is the amount renderStaff
        // reserves for this ending.
        int leftX1 = staffWidth - barLineWidth - barLineGap - thickBarLineWidth;
        int topY = staffTopY - barHeight / 2;
        int bottomY = topY + barHeight;
        if (isGrandStaff) {
            bottomY += secondStaffTopY - staffTopY;
        }
        fillPaint.setAlpha(255);
        canvas.drawRect(leftX1, topY, leftX1 + barLineWidth, bottomY, fillPaint);
        int leftX2 = leftX1 + barLineWidth + barLineGap;
        canvas.drawRect(leftX2, topY, leftX2 + thickBarLineWidth, bottomY, fillPaint);
    }

    public final void drawTimeSignature(Canvas canvas, int y, TimeSignature timeSig) {
        // Centres the digits in the reserved one- or two-digit width at the right edge, then moves
        // them a further 8% of singleDigitWidth to the left.
        drawTimeSignatureDigits(canvas, staffWidth - (timeSig.isSingleDigit() ? singleDigitWidth : doubleDigitWidth) / 2 - (int) (0.08f * singleDigitWidth + 0.5f), y, timeSig);
    }

    public final void drawTimeSignatureDigits(Canvas canvas, int x, int y, TimeSignature timeSig) {
        bitmapPaint.setAlpha(255);
        // Each number is drawn around the centre (x, y): the numerator is raised and the
        // denominator lowered by style ratios times noteHeadHeight. A two-digit number places its
        // tens digit 0.28 head heights left of centre and its units digit 0.34 right, while a
        // single digit sits 0.1 right. Values of 100 or more, or negative values, index past the
        // ten digit bitmaps.
        if (timeSig.getNumerator() < 10) {
            Bitmap numBitmap = digitBitmaps[timeSig.getNumerator()];
            canvas.drawBitmap(numBitmap, noteHeadHeight * 0.1f + (x - digitWidth * 0.5f), y - digitHeight * 0.5f - musicFont.getTsNumeratorDown() * noteHeadHeight, bitmapPaint);
        } else {
            Bitmap numBitmapLeft = digitBitmaps[timeSig.getNumerator() / 10];
            canvas.drawBitmap(numBitmapLeft, noteHeadHeight * -0.28f + (x - digitWidth * 0.5f), y - digitHeight * 0.5f - musicFont.getTsNumeratorDown() * noteHeadHeight, bitmapPaint);
            Bitmap numBitmapRight = digitBitmaps[timeSig.getNumerator() % 10];
            canvas.drawBitmap(numBitmapRight, noteHeadHeight * 0.34f + (x - digitWidth * 0.5f), y - digitHeight * 0.5f - musicFont.getTsNumeratorDown() * noteHeadHeight, bitmapPaint);
        }
        if (timeSig.getDenominator() < 10) {
            Bitmap denBitmap = digitBitmaps[timeSig.getDenominator()];
            canvas.drawBitmap(denBitmap, 0.1f * noteHeadHeight + (x - digitWidth * 0.5f), musicFont.getTsDenominatorDown() * noteHeadHeight + (y - digitHeight * 0.5f), bitmapPaint);
            return;
        }
        Bitmap denBitmapLeft = digitBitmaps[timeSig.getDenominator() / 10];
        canvas.drawBitmap(denBitmapLeft, noteHeadHeight * -0.28f + (x - digitWidth * 0.5f), musicFont.getTsDenominatorDown() * noteHeadHeight + (y - digitHeight * 0.5f), bitmapPaint);
        Bitmap denBitmapRight = digitBitmaps[timeSig.getDenominator() % 10];
        canvas.drawBitmap(denBitmapRight, noteHeadHeight * 0.34f + (x - digitWidth * 0.5f), musicFont.getTsDenominatorDown() * noteHeadHeight + (y - digitHeight * 0.5f), bitmapPaint);
    }

    /** Draws a short beam stub on a single stem, pointing left or right. */
    public final void drawFlag(Canvas canvas, int beamValue, int x, int y, boolean pointsLeft, boolean longStem) {
        // Maps 32 to level 2, 16 to level 1 and anything else to level 0. Each level sits one beam
        // thickness plus one spacing below the stem tip, so sixteenth and thirty-second stubs
        // stack under the eighth beam. Its x starts at the stem and reaches flagWidth left or
        // right of it.
        int i = (beamValue == 32) ? 2 : ((beamValue == 16) ? 1 : 0);
        int stemLength = (longStem ? stemLengthLong : stemLengthShort) - beamOverlap;
        int topY = (beamSpacing + beamThickness) * i + (y - quarterStemOffsetY - stemLength);
        int leftX = x + quarterStemOffsetX - (pointsLeft ? flagWidth : 0);
        fillPaint.setAlpha(255);
        canvas.drawRect(leftX, topY, leftX + flagWidth, topY + beamThickness, fillPaint);
    }

    public final void drawBeam(Canvas canvas, int beamValue, int leftX, int rightX, int y, boolean longStem) {
        // Uses the same vertical placement as drawFlag. The rectangle runs from the stem of the
        // note at leftX to the stem of the note at rightX, because both ends are offset by
        // quarterStemOffsetX.
        int i = (beamValue == 32) ? 2 : ((beamValue == 16) ? 1 : 0);
        int stemLength = (longStem ? stemLengthLong : stemLengthShort) - beamOverlap;
        int topY = (beamSpacing + beamThickness) * i + (y - quarterStemOffsetY - stemLength);
        int barLeft = quarterStemOffsetX + leftX;
        fillPaint.setAlpha(255);
        canvas.drawRect(barLeft, topY, rightX - leftX + barLeft, topY + beamThickness, fillPaint);
    }

    /** Draws a mixed meter indication: two small notes separated by an equals sign. */
    public final void drawMixedMeter(Canvas canvas, int x, int y, MixedMeterHelper helper) {
        // The small notes sit above the staff line by the style's mixed meter offset. The first
        // note is pulled slightly left of x, and the equals sign and second note follow, each
        // spaced by half the dot spacing of the note before them. This spacing matches the
        // half-size notes drawn by drawScaledNote.
        int noteYOffset = (int) -(musicFont.getMixedMeterOffset() * noteHeadHeight + 0.5f);
        int lineThickness = staffLineStroke;
        int equalsWidth = (int) (0.35f * noteHeadHeight);
        int firstX = x - (int) (0.12f * noteHeadHeight + 0.5f);
        int halfEqualsWidth = equalsWidth / 2;
        int equalsX = firstX + halfEqualsWidth + (int) (musicFont.getDotSpacing(helper.getFirstNoteValue()) * noteHeadHeight * 0.5f + 0.5f);
        int secondX = equalsX + halfEqualsWidth + (int) (musicFont.getDotSpacing(helper.getSecondNoteValue()) * noteHeadHeight * 0.5f + 0.5f);
        // A dotted first note pushes the equals sign and the second note right. The push is half
        // of 1.2 times the gap between the dot position and the stem offset. A double-dotted note
        // is then pushed further by half the double-dot spacing, because the double-dotted case
        // passes both checks.
        if (helper.getFirstNoteValue().isDotted() || helper.getFirstNoteValue().isDoubleDotted()) {
            int dotShift = (int) ((int) (((int) (musicFont.getDotSpacing(helper.getFirstNoteValue()) * noteHeadHeight + 0.5f)
                    - (helper.getFirstNoteValue().getValue() == 2 ? halfStemOffsetX : quarterStemOffsetX)) * 1.2f + 0.5f) * 0.5f + 0.5f);
            equalsX += dotShift;
            secondX += dotShift;
        }
        if (helper.getFirstNoteValue().isDoubleDotted()) {
            int dotShift = (int) ((int) (musicFont.getDoubleDotSpacing() * noteHeadHeight + 0.5f) * 0.5f + 0.5f);
            equalsX += dotShift;
            secondX += dotShift;
        }
        fillPaint.setAlpha(255);
        int equalsLeft = equalsX - halfEqualsWidth;
        float thickness = lineThickness;
        // The two bars of the equals sign are staffLineStroke thick and lie one thickness apart.
        // The upper bar ends gap (at least one pixel, or half a thickness) above the notes' centre
        // height.
        float gap = Math.max(1f, 0.5f * thickness);
        float left = equalsLeft;
        float upperBottom = y + noteYOffset - gap;
        float right = equalsWidth + equalsLeft;
        canvas.drawRect(left, upperBottom - thickness, right, upperBottom, fillPaint);
        float lowerTop = upperBottom + thickness;
        canvas.drawRect(left, lowerTop, right, lowerTop + thickness, fillPaint);
        drawScaledNote(canvas, firstX, noteYOffset, y, helper.getFirstNoteValue());
        drawScaledNote(canvas, secondX, noteYOffset, y, helper.getSecondNoteValue());
    }

    public final void drawDots(Canvas canvas, int x, int y, NoteValue noteValue) {
        // Undotted values draw nothing. The first dot is placed right of the note by the style's
        // dot spacing and raised by its flag offset, both scaled by noteHeadHeight; a double dot
        // adds a second one further right by the double-dot spacing.
        if (noteValue.isDotted() || noteValue.isDoubleDotted()) {
            int offsetX = (int) (musicFont.getDotSpacing(noteValue) * noteHeadHeight + 0.5f);
            int offset = (int) (musicFont.getFlagOffset(noteValue) * noteHeadHeight + 0.5f);
            bitmapPaint.setAlpha(255);
            canvas.drawBitmap(dotBitmap, x - dotOffsetX + offsetX, y - dotOffsetY - offset, bitmapPaint);
            if (noteValue.isDoubleDotted()) {
                int dotSpacing = (int) (musicFont.getDoubleDotSpacing() * noteHeadHeight + 0.5f);
                canvas.drawBitmap(dotBitmap, x - dotOffsetX + offsetX + dotSpacing, y - dotOffsetY - offset, bitmapPaint);
            }
        }
    }

    /** Draws a note at half size, used for mixed meter indications. */
    public final void drawScaledNote(Canvas canvas, int x, int yOffset, int y, NoteValue noteValue) {
        // Mirrors drawNoteOrRest at half size: head, dots, stem and flag are all halved, while
        // rests and blanks draw nothing. Half-size copies of the bitmaps are created with
        // filtering on every call.
        if (noteValue.isBlank() || noteValue.isRest()) {
            return;
        }
        int value = noteValue.getValue();
        Bitmap bitmap = value == 1 ? wholeNoteBitmap : value == 2 ? halfNoteBitmap : quarterNoteBitmap;
        int drawY = y + yOffset;
        int bmW = (int) (0.5f * noteHeadWidth + 0.5f);
        int bmH = (int) (0.5f * noteHeadHeight + 0.5f);
        // Values other than 1 and 2 use the quarter head bitmap, so every shorter note shares the
        // filled head.
        Bitmap bm = Bitmap.createScaledBitmap(bitmap, bmW, bmH, true);
        bitmapPaint.setAlpha(255);
        canvas.drawBitmap(bm, x - 0.5f * bmW, drawY - 0.5f * bmH, bitmapPaint);
        if (noteValue.isDotted() || noteValue.isDoubleDotted()) {
            int ds = (int) ((int) (musicFont.getDotSpacing(noteValue) * noteHeadHeight + 0.5f) * 0.5f + 0.5f);
            bitmapPaint.setAlpha(255);
            int dbW = (int) (0.5f * dotBitmapWidth + 0.5f);
            int dbH = (int) (0.5f * dotBitmapHeight + 0.5f);
            Bitmap db = Bitmap.createScaledBitmap(dotBitmap, dbW, dbH, true);
            int doX = (int) (0.5f * dotOffsetX + 0.5f);
            int doY = (int) (0.5f * dotOffsetY + 0.5f);
            int dotX = x - doX + ds;
            float dotY = drawY - doY;
            canvas.drawBitmap(db, dotX, dotY, bitmapPaint);
            if (noteValue.isDoubleDotted()) {
                int ds2 = (int) ((int) (musicFont.getDoubleDotSpacing() * noteHeadHeight + 0.5f) * 0.5f + 0.5f);
                canvas.drawBitmap(db, dotX + ds2, dotY, bitmapPaint);
            }
        }
        if (value == 1) {
            return;
        }
        stemPaint.setAlpha(255);
        // The stem stands on the head's side at half the style's stem offset. Its length is half
        // the long stem for 32 and half the short stem otherwise, and it starts a little above the
        // head centre.
        int stemOffsetX = (int) (musicFont.getStemOffsetX(noteValue.getValue()) * noteHeadWidth * 0.5f + 0.5f);
        int stemOff = (int) (0.1f * noteHeadHeight * 0.5f + 0.5f);
        int stemLen = value == 32 ? stemLengthLong : stemLengthShort;
        canvas.drawLine(x + stemOffsetX, drawY - stemOff - (int) (0.5f * stemLen + 0.5f), x + stemOffsetX, drawY - stemOff, stemPaint);
        // When isValueSmallerThan(4) holds, the flag bitmap is chosen as 8 for the eighth flag, 16
        // for the sixteenth flag and any other value for the thirty-second flag. It is scaled to
        // half size and hung from the stem.
        if (noteValue.isValueSmallerThan(4)) {
            Bitmap fbm = value == 8 ? eighthFlagBitmap : (value == 16 ? sixteenthFlagBitmap : thirtySecondFlagBitmap);
            int fW = (int) (0.5f * flagBitmapWidth + 0.5f);
            int fH = (int) (0.5f * flagBitmapHeight + 0.5f);
            Bitmap fb = Bitmap.createScaledBitmap(fbm, fW, fH, true);
            canvas.drawBitmap(fb, x - 0.5f * fW + stemOffsetX, drawY - fH + (int) (0.5f * flagYOffset + 0.5f), bitmapPaint);
        }
    }

    public final void drawTuplet(Canvas canvas, int leftX, int rightX, int y, int stemHeight, Tuplet tuplet, boolean hasNonBeamedNote) {
        // The number is centred between the first and last note plus a stem offset: the full
        // offset when every note is beamed, so the number centres over the stems, and half of it
        // otherwise. It is lifted above the tallest stem by a style ratio times noteHeadHeight.
        int center = (rightX + leftX) / 2 + (hasNonBeamedNote ? quarterStemOffsetX / 2 : quarterStemOffsetX);
        Bitmap textBitmap = getTextBitmap(tuplet.getText());
        textPaint.setAlpha(255);
        int top = y - stemHeight;
        canvas.drawBitmap(textBitmap, center - textBitmap.getWidth() * 0.5f, top - (int) (musicFont.getNoteheadWidth() * noteHeadHeight + 0.5f), textPaint);
        // Only a tuplet containing an unbeamed note gets a bracket. The bracket is a horizontal
        // line from 0.4 head heights before the first note to 0.8 after the last, broken around
        // the number by half its width plus a quarter head height, with ticks at both ends
        // pointing down toward the notes.
        if (!hasNonBeamedNote) {
            return;
        }
        int left = leftX - (int) (0.4f * noteHeadHeight + 0.5f);
        int right = rightX + (int) (0.8f * noteHeadHeight + 0.5f);
        int midSpace = textBitmap.getWidth() / 2 + (int) (0.25f * noteHeadHeight + 0.5f);
        int lineY = top - (int) (musicFont.getNoteheadHeight() * noteHeadHeight + 0.5f);
        int tickH = (int) (musicFont.getTupletHeight() * noteHeadHeight + 0.5f);
        int lineThick = (int) (musicFont.getBeamThickness() * noteHeadHeight + 0.5f);
        int halfLine = lineThick / 2;
        fillPaint.setAlpha(255);
        int leftTickX = left - halfLine;
        int lineTop = lineY - halfLine;
        float tickBottom = lineY + tickH;
        float tickTop = lineTop + 1;
        canvas.drawRect(leftTickX, tickTop, leftTickX + lineThick, tickBottom, fillPaint);
        canvas.drawRect(left, lineTop, center - midSpace, lineTop + lineThick, fillPaint);
        int rightTickX = right - halfLine;
        canvas.drawRect(rightTickX, tickTop, rightTickX + lineThick, tickBottom, fillPaint);
        canvas.drawRect(center + midSpace, lineTop, right, lineTop + lineThick, fillPaint);
    }

    public final void drawTie(Canvas canvas, int left, int right, int y) {
        int dx = right - left;
        float span = dx;
        // Example with noteHeadHeight 20: the height range is 20 to 30 and the span range 30 to
        // 70. A 50-pixel tie gives 10 * 20 / 40 + 20 = 25, so the inner oval is (5 * 0.05 / 10 +
        // 0.75) * 25, about 19.4. Spans under 30 stay at 20 and spans over 70 stay at 30.
        float dyTop = Math.max(tieMinHeight, Math.min(tieMaxHeight, (tieMaxHeight - tieMinHeight) * (span - tieMinSpan) / (tieMaxSpan - tieMinSpan) + tieMinHeight));
        float yShift = -noteHeadHeight / 6.0f;
        // the erased inner oval grows from 75% to 80% of the tie height
        float innerHeight = ((dyTop - tieMinHeight) * 0.050000012f / (tieMaxHeight - tieMinHeight) + 0.75f) * dyTop;
        // The tie is drawn into its own bitmap so the erasing paint clears only tie pixels, not
        // the staff beneath. The width is the span itself, so right must be greater than left or
        // Bitmap.createBitmap throws.
        Bitmap tieBitmap = Bitmap.createBitmap(dx, (int) (1.0f + dyTop), Bitmap.Config.ARGB_8888);
        Canvas tieCanvas = new Canvas(tieBitmap);
        bitmapPaint.setAlpha(255);
        float ovalLeft = (span - span) * 0.5f;
        float ovalRight = (span + span) * 0.5f;
        // Both ovals are centred near the bitmap's top edge, so only their lower halves fall
        // inside it. Erasing the thinner inner oval from the filled outer one leaves a curved band
        // that is thickest in the middle and thins toward the ends.
        tieCanvas.drawOval(new RectF(ovalLeft, -dyTop * 0.5f + yShift, ovalRight, dyTop * 0.5f + yShift), bitmapPaint);
        tieCanvas.drawOval(new RectF(ovalLeft, -innerHeight * 0.5f + yShift, ovalRight, innerHeight * 0.5f + yShift), clearPaint);
        // The bitmap is placed below the staff line by a style ratio times noteHeadHeight, so the
        // arc hangs under the note heads.
        canvas.drawBitmap(tieBitmap, left, y + (int) (musicFont.getRightPadding() * noteHeadHeight + 0.5f), bitmapPaint);
    }

    public final void drawNoteOrRest(Canvas canvas, int x, int y, NoteEntry entry) {
        if (entry.value.isBlank()) {
            return;
        }
        // Rests are looked up by value 1 to 32. Any other value logs a warning and draws nothing,
        // and dots are still drawn after a known rest.
        if (entry.value.isRest()) {
            NoteValue noteValue = entry.value;
            if (!noteValue.isRest()) {
                return;
            }
            int n = noteValue.getValue();
            Bitmap rb = n == 1 ? wholeRestBitmap : (n == 2 ? halfRestBitmap : (n == 4 ? quarterRestBitmap : (n == 8 ? eighthRestBitmap : (n == 16 ? sixteenthRestBitmap : (n == 32 ? thirtySecondRestBitmap : null)))));
            if (rb == null) {
                Logger2.warn("Unhandled rest type: ", noteValue);
                return;
            }
            bitmapPaint.setAlpha(255);
            // Whole and half rests share one anchor pair based on the half-rest bitmap height,
            // while all shorter rests use the anchor of the taller rest bitmap.
            canvas.drawBitmap(rb, x - (n == 1 || n == 2 ? wholeHalfRestAnchorX : otherRestAnchorX), y - (n == 1 || n == 2 ? wholeHalfRestAnchorY : otherRestAnchorY), bitmapPaint);
            drawDots(canvas, x, y, noteValue);
            return;
        }
        int n = entry.value.getValue();
        // The head is centred on (x, y). Whole notes stop after their dots, while half notes and
        // every shorter value get a stem.
        Bitmap nb = n == 1 ? wholeNoteBitmap : (n == 2 ? halfNoteBitmap : quarterNoteBitmap);
        bitmapPaint.setAlpha(255);
        canvas.drawBitmap(nb, x - noteHeadHalfWidth, y - noteHeadHalfHeight, bitmapPaint);
        drawDots(canvas, x, y, entry.value);
        if (n == 1) {
            return;
        }
        stemPaint.setAlpha(255);
        int footPoint = n == 2 ? halfStemOffsetX : quarterStemOffsetX;
        int beamY = n == 2 ? halfStemOffsetY : quarterStemOffsetY;
        // The stem grows upward from near the head's side. It uses the long length for a
        // thirty-second or any entry marked longStem, and a beamed entry loses beamOverlap so the
        // beam drawn later covers the tip.
        int stemL = n == 32 || entry.longStem ? stemLengthLong : stemLengthShort;
        if (entry.beamState != 0) {
            stemL -= beamOverlap;
        }
        canvas.drawLine(x + footPoint, y - beamY - stemL, x + footPoint, y - beamY, stemPaint);
        // Only an unbeamed note takes a flag bitmap; beamed notes receive their beams and stubs
        // from renderStaff's beam pass instead.
        if (entry.beamState == 0 && entry.value.isValueSmallerThan(4)) {
            Bitmap fb = n == 8 ? eighthFlagBitmap : (n == 16 ? sixteenthFlagBitmap : thirtySecondFlagBitmap);
            canvas.drawBitmap(fb, x - 0.5f * flagBitmapWidth + footPoint, y - flagBitmapHeight + flagYOffset, bitmapPaint);
        }
    }

    public final Bitmap getTextBitmap(String text) {
        // Bitmaps are cached per text until the next updateLayout clears the cache, so repeated
        // tuplet numbers are rendered once per layout.
        if (textBitmapCache.containsKey(text)) {
            return textBitmapCache.get(text);
        }
        int w = (int) (textPaint.measureText(text) + 0.5f);
        // The height covers ascent plus descent. The text is drawn with its baseline at -ascent,
        // so its top touches the bitmap's top edge.
        int h = (int) (-textPaint.ascent() + textPaint.descent() + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0x00000000);
        canvas.drawText(text, 0, -textPaint.ascent(), textPaint);
        textBitmapCache.put(text, bitmap);
        return bitmap;
    }

    /** Tells whether a note value gets enough horizontal room in a bar of the given width. */
    public final boolean hasEnoughSpace(NoteEntry entry, int barWidth) {
        // The minimum width is noteHeadWidth times a factor. An unbeamed note with
        // isValueSmallerThan(4) needs 1.05 for its flag; a beamed or blank short value needs 0.8;
        // a short rest, a quarter or a half keeps 1.0; and a whole value needs 1.2.
        boolean smallerThanQuarter = entry.value.isValueSmallerThan(4);
        NoteValue value = entry.value;
        float factor = 1f;
        if (smallerThanQuarter) {
            if (!value.isRest()) {
                if (!entry.value.isBlank() && entry.beamState == 0) {
                    factor = 1.05f;
                } else {
                    factor = 0.8f;
                }
            }
        } else if (value.getValue() == 1) {
            factor = 1.2f;
        }
        // Dots add room: +0.4, capped at 1.4, for a single dot and +0.6, capped at 1.6, for a
        // double dot. A dotted whole value therefore gets 1.4, not 1.6.
        if (entry.value.isDotted()) {
            factor = Math.min(1.4f, factor + 0.4f);
        } else if (entry.value.isDoubleDotted()) {
            factor = Math.min(1.6f, factor + 0.6f);
        }
        // Example with noteHeadWidth 24 and a dotted quarter: the factor is 1.4, so the entry
        // needs 33.6 pixels. A bar of 200 pixels passes with a weight of 0.17 (34 pixels after
        // rounding) and fails with 0.16 (32 pixels).
        return (int) (barWidth * entry.weight + 0.5f) >= noteHeadWidth * factor;
    }

    public final void onSizeChanged(int w, int h) {
        // An unchanged size keeps every derived bitmap and the text cache, which avoids rebuilding
        // them on each render.
        if (w == canvasWidth && h == canvasHeight) {
            return;
        }
        canvasWidth = w;
        canvasHeight = h;
        updateLayout();
    }

    public final void updateLayout() {
        // Without a positive width nothing is derived, and all sizes and bitmaps keep their
        // previous values.
        if (canvasWidth <= 0) {
            return;
        }
        System.nanoTime();
        staffWidth = canvasWidth;
        // A single staff uses the whole height with its line three quarters of the way down. A
        // grand staff gives each staff 48% of the height; for a 400-pixel canvas that is 192, with
        // lines at 144 and 336. Every later size derives from staffHeight.
        if (!isGrandStaff) {
            staffHeight = canvasHeight;
            staffTopY = (int) (canvasHeight * 0.75f + 0.5f);
        } else {
            float staffHeightF = canvasHeight * 0.48f;
            staffHeight = (int) staffHeightF;
            float topY = staffHeight * 0.75f;
            staffTopY = (int) (topY + 0.5f);
            secondStaffTopY = (int) (topY + staffHeightF + 0.5f);
        }
        // Example: a staffHeight of 192 gives heads 46 wide and 35 high. Half sizes use integer
        // division, so odd sizes lose their remainder.
        noteHeadWidth = (int) (0.24f * staffHeight + 0.5f);
        noteHeadHeight = (int) (0.18f * staffHeight + 0.5f);
        noteHeadHalfWidth = noteHeadWidth / 2;
        noteHeadHalfHeight = noteHeadHeight / 2;
        wholeNoteBitmap = musicFont.getNoteHeadBitmap(context, 1, symbolColor, noteHeadWidth, noteHeadHeight);
        halfNoteBitmap = musicFont.getNoteHeadBitmap(context, 2, symbolColor, noteHeadWidth, noteHeadHeight);
        quarterNoteBitmap = musicFont.getNoteHeadBitmap(context, 4, symbolColor, noteHeadWidth, noteHeadHeight);
        // Line and bar strokes are the style's getLeftPadding ratio times noteHeadHeight. The thin
        // bar line, thick bar line and their gap further multiply it by the style's getWidth,
        // getAscent and getDescent ratios.
        staffLineStroke = (int) (musicFont.getLeftPadding() * noteHeadHeight + 0.5f);
        staffLinePaint.setStrokeWidth(staffLineStroke);
        barHeight = (int) (1.28f * noteHeadHeight + 0.5f);
        barLineWidth = (int) (musicFont.getLeftPadding() * noteHeadHeight * musicFont.getWidth() + 0.5f);
        thickBarLineWidth = (int) (musicFont.getLeftPadding() * noteHeadHeight * musicFont.getAscent() + 0.5f);
        barLineGap = (int) (musicFont.getLeftPadding() * noteHeadHeight * musicFont.getDescent() + 0.5f);
        endBarGap = (int) (0.25f * noteHeadWidth + 0.5f);
        // The clef bitmap is one note head wide and one and a half tall, and is centred on the
        // staff line. The clef column itself takes 1.8 head widths, or 0.2 when the clef is
        // hidden.
        int clefSize = noteHeadWidth * 3 / 2;
        clefOffsetX = noteHeadWidth / 2;
        clefOffsetY = clefSize / 2;
        clefWidth = (int) (1.8f * noteHeadWidth + 0.5f);
        emptyClefSpacing = (int) (0.2f * noteHeadWidth + 0.5f);
        percussionClefBitmap = musicFont.getSymbolBitmap(context, "percussion_clef", symbolColor, noteHeadWidth, clefSize);
        // Digits are one head height wide and 1.6 times that tall. A two-digit number column
        // reuses digitHeight as its width.
        digitWidth = noteHeadHeight;
        digitHeight = (int) (1.6f * digitWidth + 0.5f);
        singleDigitWidth = (int) (1.0f * digitWidth + 0.5f);
        doubleDigitWidth = digitHeight;
        for (int i = 0; i < 10; i++) {
            Bitmap bitmap = musicFont.getTimeSignatureBitmap(context, i, symbolColor, digitWidth, digitHeight);
            digitBitmaps[i] = bitmap;
        }
        // Stem feet sit at the style's stem offset for half and quarter heads, and stems start 0.1
        // head heights above the head centre. Thirty-second notes and longStem groups use the 2.61
        // length instead of 2.14 so that three beam levels fit.
        halfStemOffsetX = (int) (musicFont.getStemOffsetX(2) * noteHeadWidth + 0.5f);
        halfStemOffsetY = (int) (noteHeadHeight * 0.1f + 0.5f);
        quarterStemOffsetX = (int) (musicFont.getStemOffsetX(4) * noteHeadWidth + 0.5f);
        quarterStemOffsetY = (int) (0.1f * noteHeadHeight + 0.5f);
        int stemStroke = (int) (musicFont.getLeftPadding() * noteHeadHeight * musicFont.getBaseline() + 0.5f);
        stemLengthShort = (int) (2.14f * noteHeadHeight + 0.5f);
        stemLengthLong = (int) (2.61f * noteHeadHeight + 0.5f);
        stemPaint.setStrokeWidth(stemStroke);
        // Beams are 0.32 head heights thick, with 0.16 between levels. The stubs drawn by drawFlag
        // are 0.6 head heights wide.
        beamThickness = (int) (0.32f * noteHeadHeight + 0.5f);
        beamOverlap = beamSpacing = (int) (0.16f * noteHeadHeight + 0.5f);
        flagWidth = (int) (0.6f * noteHeadHeight + 0.5f);
        // Flag bitmaps are 1.6 head widths wide and 2.4 tall, computed with integer arithmetic,
        // and are hung from the stem top by flagYOffset.
        flagBitmapWidth = noteHeadWidth * 8 / 5;
        flagBitmapHeight = noteHeadWidth * 12 / 5;
        flagYOffset = (int) (0.02f * noteHeadHeight + 0.5f);
        eighthFlagBitmap = musicFont.getFlagBitmap(context, 8, symbolColor, flagBitmapWidth, flagBitmapHeight);
        sixteenthFlagBitmap = musicFont.getFlagBitmap(context, 16, symbolColor, flagBitmapWidth, flagBitmapHeight);
        thirtySecondFlagBitmap = musicFont.getFlagBitmap(context, 32, symbolColor, flagBitmapWidth, flagBitmapHeight);
        // Whole and half rest bitmaps are one head width by one head height, and shorter rests are
        // 2.1 head widths tall. Their centre is raised 0.6 head widths above the staff line by
        // otherRestAnchorY.
        restSymbolWidth = noteHeadWidth;
        restSymbolHeight = (int) (2.1f * noteHeadWidth + 0.5f);
        halfRestSymbolWidth = noteHeadWidth;
        halfRestSymbolHeight = noteHeadHeight;
        otherRestAnchorX = noteHeadWidth / 2;
        otherRestAnchorY = restSymbolHeight / 2 + (int) (0.6f * noteHeadWidth + 0.5f);
        wholeHalfRestAnchorX = otherRestAnchorX;
        wholeHalfRestAnchorY = halfRestSymbolHeight / 2;
        restShiftAfterBeamedNote = (int) (0.25f * noteHeadWidth + 0.5f);
        wholeRestBitmap = musicFont.getRestBitmap(context, 1, symbolColor, restSymbolWidth, halfRestSymbolHeight);
        halfRestBitmap = musicFont.getRestBitmap(context, 2, symbolColor, halfRestSymbolWidth, halfRestSymbolHeight);
        quarterRestBitmap = musicFont.getRestBitmap(context, 4, symbolColor, restSymbolWidth, restSymbolHeight);
        eighthRestBitmap = musicFont.getRestBitmap(context, 8, symbolColor, restSymbolWidth, restSymbolHeight);
        sixteenthRestBitmap = musicFont.getRestBitmap(context, 16, symbolColor, restSymbolWidth, restSymbolHeight);
        thirtySecondRestBitmap = musicFont.getRestBitmap(context, 32, symbolColor, restSymbolWidth, restSymbolHeight);
        dotBitmapWidth = noteHeadWidth;
        dotBitmapHeight = noteHeadHeight;
        dotBitmap = musicFont.getSymbolBitmap(context, "dot", symbolColor, dotBitmapWidth, dotBitmapHeight);
        // The dot bitmap is head sized and anchored at its centre, so drawDots positions are
        // relative to the head centre.
        dotOffsetX = dotBitmapWidth / 2;
        dotOffsetY = dotBitmapHeight / 2;
        // Each bar is padded by one head width before its first note. The fallout zone at the
        // right edge is 1.2 times that padding.
        barPadding = noteHeadWidth;
        falloutWidth = (int) (barPadding * 1.2f + 0.5f);
        // Tuplet text size is a style ratio times noteHeadHeight. Because that changes with every
        // layout, the text cache is emptied below.
        Typeface typeface = musicFont.getTupletsTypeface(context);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize((int) (musicFont.getTupletWidth() * noteHeadHeight + 0.5f));
        if (textBitmapCache == null) {
            textBitmapCache = new Hashtable<>();
        } else {
            textBitmapCache.clear();
        }
        // The tie range runs from one head height, for spans up to 1.5 head heights, to 1.5 head
        // heights, for spans of 3.5 head heights or more.
        tieMinHeight = noteHeadHeight;
        tieMinSpan = tieMaxHeight = 1.5f * tieMinHeight;
        tieMaxSpan = tieMinHeight * 3.5f;
        // The brace bitmap and the left insets exist only for a grand staff; in single staff mode
        // these fields keep their previous or zero values.
        if (isGrandStaff) {
            staveBitmapWidth = noteHeadHeight * 3 / 2;
            staveBitmapHeight = noteHeadHeight;
            stavesBitmap = musicFont.getSymbolBitmap(context, "staves", symbolColor, staveBitmapWidth, noteHeadHeight);
            staveLeftInset = (int) (musicFont.getTopPadding() * noteHeadHeight + 0.5f);
            staveTopInset = (int) (musicFont.getBottomPadding() * noteHeadHeight + 0.5f);
        }
        // The beat areas reach 0.75 head widths left of a group and 0.6 right toward the next
        // note, and stop 0.3 before a bar end. Their top sits 0.75 head heights above the staff
        // line.
        beamLeftReach = (int) (0.75f * noteHeadWidth + 0.5f);
        beamRightReach = (int) (0.6f * noteHeadWidth + 0.5f);
        beamEndOffset = (int) (0.3f * noteHeadWidth + 0.5f);
        beamMinDistance = beamLeftReach;
        beamDottedDistance = noteHeadWidth;
        beamBaseY = (int) (0.75f * noteHeadHeight + 0.5f);
    }

    /**
     * Draws into the view's own staff bitmap; when the view has none, nothing is drawn and the
     * view is not invalidated.
     */
    public final void renderToView(BarTimeline timeline, StaffView view) {
        Bitmap bitmap = view.getStaffBitmap();
        if (bitmap == null) {
            return;
        }
        try {
            // Any exception is reported together with the timeline's text form instead of being
            // rethrown, so a bad timeline cannot crash the caller.
            renderStaff(timeline, new Canvas(bitmap));
        } catch (Exception e) {
            ErrorReporter.report("crashingRenderedStaff", timeline != null ? timeline.toString() : "null");
            ErrorReporter.reportException(e);
        } finally {
            // Invalidated in every case once a bitmap exists, so the view shows whatever was
            // drawn, even after a failure partway through.
            view.invalidateStaff();
        }
    }

    public final void renderStaff(BarTimeline timeline, Canvas canvas) {
        // The bar pairing and the two-staff layout below only work when timeline and renderer
        // agree, so a mismatch draws nothing.
        if (timeline.isGrandStaff() != isGrandStaff) {
            Logger2.error("If the staff is a two staff system, the renderer must be too!");
            return;
        }
        // The canvas size drives every derived size, so a differently sized canvas rebuilds the
        // layout before anything is measured.
        if (canvas.getWidth() != canvasWidth || canvas.getHeight() != canvasHeight) {
            onSizeChanged(canvas.getWidth(), canvas.getHeight());
        }
        System.nanoTime();
        // Scratch fractions reused by the spacing phases. timelineDuration totals the bars'
        // durations, and beatFrac and beatConsumed track the remaining part of a beat and of a
        // note in the grand staff spacing walk.
        Fraction timelineDuration = new Fraction(0, 1);
        Fraction beatFrac = new Fraction(0, 1);
        Fraction beatConsumed = new Fraction(0, 1);
        Bar[] bars;
        Bar[] bars2 = null;
        int staves = 1;
        // A grand staff timeline interleaves its staves: even indices are upper staff bars and odd
        // indices the matching lower staff bars. Six bars become three pairs.
        if (isGrandStaff) {
            staves = 2;
            if (timeline.getBars() != null && !timeline.getBars().isEmpty()) {
                int totalBars = timeline.getBars().size();
                bars = new Bar[totalBars / 2];
                bars2 = new Bar[totalBars / 2];
                // An odd bar count leaves consistentMeters false, so the loop is skipped and
                // rendering stops with a warning. A pair whose time signatures or display flags
                // differ also stops it, because both staves must share one horizontal layout.
                boolean consistentMeters = totalBars % 2 == 0;
                for (int i = 0; i < totalBars && consistentMeters; i += 2) {
                    TimeSignature timeSignature = ((Bar) timeline.getBars().get(i)).getTimeSignature();
                    List timelineBars = timeline.getBars();
                    if (!timeSignature.equals(((Bar) timelineBars.get(i + 1)).getTimeSignature())
                            || ((Bar) timeline.getBars().get(i)).isTimeSignatureDisplayed() != ((Bar) timeline.getBars().get(i + 1)).isTimeSignatureDisplayed()) {
                        consistentMeters = false;
                        break;
                    }
                    bars[i / 2] = (Bar) timeline.getBars().get(i);
                    bars2[i / 2] = (Bar) timeline.getBars().get(i + 1);
                }
                if (!consistentMeters) {
                    Logger2.warn("Bars are inconsistent to be rendered on two staves: ", timeline);
                    return;
                }
            } else {
                bars = new Bar[0];
                bars2 = new Bar[0];
            }
        } else {
            // A single staff takes every bar in order, and a null bar list renders as an empty
            // staff.
            bars = timeline.getBars() != null ? (Bar[]) timeline.getBars().toArray(new Bar[0]) : new Bar[0];
        }
        // Nested as staff, then bar, then note. Both staves are kept even for a grand staff so
        // that later phases can index the lower staff with the same bar index.
        ArrayList<ArrayList<ArrayList<NoteEntry>>> entries = new ArrayList<>(staves);
        if (isGrandStaff) {
            entries.add(new ArrayList<>(bars.length));
            entries.add(new ArrayList<>(bars2.length));
        } else {
            entries.add(new ArrayList<>(bars.length));
        }
        // One cursor is created for the first bar and then reset with each bar's time signature,
        // so beat counting restarts at every bar and for each staff.
        Cursor cursor = null;
        for (int staff = 0; staff < staves; staff++) {
            ArrayList<ArrayList<NoteEntry>> stList = entries.get(staff);
            Bar[] staffBars = staff == 0 ? bars : bars2;
            // pending flags carry over bar lines, so a tie or tuplet can continue into the next bar
            boolean pendingTupletStart = false;
            boolean pendingTiedFromPrevious = false;
            for (Bar bar : staffBars) {
                if (cursor == null) {
                    cursor = new Cursor(bar.getTimeSignature());
                } else {
                    cursor.reset(bar.getTimeSignature());
                }
                int noteCount = bar.getNumberOfNoteValues();
                // One entry is pre-created per note value the bar reports; the item walk below
                // fills them in order through noteIndex.
                ArrayList<NoteEntry> barList = new ArrayList<>(noteCount);
                for (int i = 0; i < noteCount; i++) {
                    barList.add(new NoteEntry());
                }
                int noteIndex = -1;
                for (MusicItem item : bar.getElements()) {
                    // A Tuplet item is handed to the cursor, and the next note that then sees a
                    // non-null cursor.tuplet is marked as the tuplet's start.
                    if (item instanceof Tuplet) {
                        cursor.moveForward(item);
                        pendingTupletStart = true;
                        continue;
                    }
                    // A Tie marks the previous note of this bar as tied onward, and sets a flag so
                    // the next note, possibly in the following bar, is marked as tied back.
                    if (item instanceof Tie) {
                        if (noteIndex >= 0) {
                            barList.get(noteIndex).tiedToNext = true;
                        }
                        pendingTiedFromPrevious = true;
                        continue;
                    }
                    if (!(item instanceof NoteValue)) {
                        continue;
                    }
                    noteIndex++;
                    NoteEntry entry = barList.get(noteIndex);
                    entry.value = (NoteValue) item;
                    // beat is the cursor's beat before the note moves it. beatStart is true when
                    // nothing of that beat has been consumed yet, that is, when the note begins
                    // exactly on a beat.
                    entry.beat = cursor.beat;
                    entry.beatStart = cursor.beatConsumedFraction.getNumerator() == 0;
                    if (cursor.tuplet != null) {
                        entry.tuplet = cursor.tuplet;
                        if (pendingTupletStart) {
                            entry.tupletStart = true;
                            pendingTupletStart = false;
                        }
                    }
                    cursor.moveForward(item);
                    // After moving, a note that ends exactly on a beat boundary records the last
                    // completed beat as its end beat; otherwise it records the beat it ends
                    // inside. beatEnd keeps which case applied, for the beaming and beat area
                    // phases.
                    entry.endBeat = cursor.beatConsumedFraction.getNumerator() == 0 ? cursor.completedBeats : cursor.beat;
                    entry.beatEnd = cursor.beatConsumedFraction.getNumerator() == 0;
                    // The cursor drops its tuplet once the tuplet's duration is used up, so the
                    // first note after which it becomes null closes the tuplet.
                    if (entry.tuplet != null && cursor.tuplet == null) {
                        entry.tupletEnd = true;
                    }
                    if (pendingTiedFromPrevious) {
                        entry.tiedFromPrevious = true;
                        pendingTiedFromPrevious = false;
                    }
                }
                stList.add(barList);
            }
        }
        // Clears the whole canvas to transparent, because the same bitmap is reused between
        // renders.
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        int remainingWidth = staffWidth;
        int contentOffset = 0;
        // For a grand staff the brace takes the left margin, and the opening bar line is drawn
        // right after it.
        if (isGrandStaff) {
            contentOffset = staveLeftInset + staveTopInset;
            remainingWidth -= contentOffset;
            drawGrandStaffBrace(canvas);
            drawStartBarLine(canvas, contentOffset + barLineWidth / 2);
        }
        // Staff lines run from the content start to the full width, under the clef, the endings
        // and the fallout zone.
        canvas.drawLine(contentOffset, staffTopY, staffWidth, staffTopY, staffLinePaint);
        if (isGrandStaff) {
            canvas.drawLine(contentOffset, secondStaffTopY, staffWidth, secondStaffTopY, staffLinePaint);
        }
        int clefWidthOffset;
        // A visible timeline shows the clef on each staff and reserves its width; otherwise only a
        // small spacing is kept. Either amount also moves the start of the bars.
        if (timeline.isVisible()) {
            int clefX = clefWidth / 2 + contentOffset;
            bitmapPaint.setAlpha(255);
            canvas.drawBitmap(percussionClefBitmap, clefX - clefOffsetX, staffTopY - clefOffsetY, bitmapPaint);
            if (isGrandStaff) {
                bitmapPaint.setAlpha(255);
                canvas.drawBitmap(percussionClefBitmap, clefX - clefOffsetX, secondStaffTopY - clefOffsetY, bitmapPaint);
            }
            clefWidthOffset = clefWidth;
        } else {
            clefWidthOffset = emptyClefSpacing;
        }
        remainingWidth -= clefWidthOffset;
        contentOffset += clefWidthOffset;
        // A tied ending draws the double bar line and a plain ending draws the end bar line. Each
        // reserves its exact drawn width, so the last bar ends where the line begins.
        if (timeline.isTiedEnding()) {
            drawDoubleBarLine(canvas);
            remainingWidth -= barLineWidth + thickBarLineWidth + barLineGap;
        }
        if (timeline.isPlain()) {
            drawEndBarLine(canvas, false);
            remainingWidth -= barLineWidth + endBarGap;
        }
        // A fallout draws the end bar line before the fallout zone and the last bar's fallout
        // value at the zone's left edge on each staff. That value is drawn as a bare entry, so it
        // has no beams or ties of its own.
        if (timeline.hasFallout()) {
            drawEndBarLine(canvas, true);
            NoteValue falloutNoteValue = bars[bars.length - 1].getFalloutNoteValue();
            int falloutX = staffWidth - falloutWidth;
            NoteEntry falloutEntry = new NoteEntry();
            falloutEntry.value = falloutNoteValue;
            drawNoteOrRest(canvas, falloutX, staffTopY, falloutEntry);
            if (isGrandStaff) {
                NoteEntry secondFalloutEntry = new NoteEntry();
                secondFalloutEntry.value = falloutNoteValue;
                drawNoteOrRest(canvas, staffWidth - falloutWidth, secondStaffTopY, secondFalloutEntry);
            }
            // The last entries of the upper staff's note and sounded timecode lists are then
            // placed at the fallout note.
            remainingWidth -= barPadding + falloutWidth;
            ((NoteLayout) timeline.getNoteTimecodes(0).get(timeline.getNoteTimecodes(0).size() - 1)).setPosition(falloutX, staffTopY);
            ((NoteLayout) timeline.getSoundedTimecodes(0).get(timeline.getSoundedTimecodes(0).size() - 1)).setPosition(falloutX, staffTopY);
            // The lower staff's last timecodes are placed at the same x on its own line.
            if (isGrandStaff) {
                ((NoteLayout) timeline.getNoteTimecodes(1).get(timeline.getNoteTimecodes(1).size() - 1)).setPosition(falloutX, secondStaffTopY);
                ((NoteLayout) timeline.getSoundedTimecodes(1).get(timeline.getSoundedTimecodes(1).size() - 1)).setPosition(falloutX, secondStaffTopY);
            }
        }
        // An override time signature is drawn at the right edge after a bar line. Its width and
        // that line are taken from the remaining width first, so the line stands exactly where the
        // bars end.
        if (timeline.timeSignatureOverride != null) {
            remainingWidth -= barLineWidth + (timeline.timeSignatureOverride.isSingleDigit() ? singleDigitWidth : doubleDigitWidth);
            drawStartBarLine(canvas, barLineWidth / 2 + (contentOffset + remainingWidth));
            drawTimeSignature(canvas, staffTopY, timeline.timeSignatureOverride);
            if (isGrandStaff) {
                drawTimeSignature(canvas, secondStaffTopY, timeline.timeSignatureOverride);
            }
        }
        // width left for the notes themselves, without bar paddings and displayed time signatures
        int notesWidth = remainingWidth;
        // Only the upper staff's bars are counted. The lower staff's bars are paired with the same
        // time signatures and display flags, so they need the same room.
        for (Bar bar : bars) {
            notesWidth -= barPadding;
            if (bar.isTimeSignatureDisplayed()) {
                notesWidth -= bar.getTimeSignature().isSingleDigit() ? singleDigitWidth : doubleDigitWidth;
            }
        }
        // Beam states used below: 0 is unbeamed, 1 starts a beam group, 2 is inside one and 3 ends
        // it. Three passes set them: pairwise joining, joins across two beats, and a 4/4
        // eighth-note rule.
        for (int staff = 0; staff < staves; staff++) {
            ArrayList<ArrayList<NoteEntry>> stList = entries.get(staff);
            Bar[] staffBars = staff == 0 ? bars : bars2;
            for (int barIndex = 0; barIndex < staffBars.length; barIndex++) {
                Bar bar = staffBars[barIndex];
                ArrayList<NoteEntry> barList = stList.get(barIndex);
                NoteValue lastNoteValue = null;
                NoteEntry lastEntry = null;
                int lastIndex = -1;
                boolean longStemBeam = false;
                for (NoteEntry entry : barList) {
                    NoteValue nextNoteValue = entry.value;
                    int index = lastIndex + 1;
                    // Two neighbouring notes both passing isValueSmallerThan(4) are joined when
                    // neither is in a tuplet and both share the same start and end beat, or when
                    // the current note belongs to a tuplet but does not start it. Rests and longer
                    // values break the chain.
                    if (nextNoteValue.isNote() && nextNoteValue.isValueSmallerThan(4) && lastNoteValue != null
                            && (entry.tuplet == null && lastEntry.tuplet == null && lastEntry.beat == entry.beat && lastEntry.endBeat == entry.endBeat || entry.tuplet != null && !entry.tupletStart)
                            && lastNoteValue.isNote() && lastNoteValue.isValueSmallerThan(4)) {
                        // The previous entry becomes a start unless it already ended a group, in
                        // which case it becomes a middle. Example: three joined eighths go 1,3 and
                        // then 1,2,3.
                        lastEntry.beamState = lastEntry.beamState == 3 ? 2 : 1;
                        entry.beamState = 3;
                        // Once a thirty-second joins a group, the walk goes back to the group's
                        // start and marks every entry long-stemmed. Later members inherit the flag
                        // through longStemBeam, so all stems of the group end at one height.
                        if (!longStemBeam && (nextNoteValue.getValue() == 32 || lastEntry.beamState == 1 && lastNoteValue.getValue() == 32)) {
                            boolean done = false;
                            int beamNoteIndex = lastIndex;
                            while (!done) {
                                NoteEntry e = barList.get(beamNoteIndex);
                                e.longStem = true;
                                if (e.beamState == 1) {
                                    done = true;
                                } else {
                                    beamNoteIndex--;
                                }
                            }
                            longStemBeam = true;
                        }
                        entry.longStem = longStemBeam;
                    } else {
                        entry.beamState = 0;
                        longStemBeam = false;
                    }
                    lastEntry = entry;
                    lastIndex = index;
                    lastNoteValue = nextNoteValue;
                }
                // Second pass: two adjacent beats of regular, simple shape are beamed as one group
                // when a note starts at the first beat, none starts at the second, and one ends at
                // the second.
                int numberOfBeats = bar.getTimeSignature().getNumberOfBeats();
                for (int beat = 1; beat < numberOfBeats; beat++) {
                    int nextBeat = beat + 1;
                    if (!bar.getTimeSignature().hasRegularBeats(beat, nextBeat) || !bar.getTimeSignature().hasSimpleBeats(beat, nextBeat) || !bar.isThereANoteValueStartingAt(beat) || bar.isThereANoteValueStartingAt(nextBeat) || !bar.isThereANoteValueEndingAt(nextBeat)) {
                        continue;
                    }
                    boolean beamable = true;
                    boolean longStems = false;
                    for (NoteEntry entry : barList) {
                        if (entry.beat > nextBeat) {
                            break;
                        }
                        if (entry.beat < beat) {
                            continue;
                        }
                        // Every entry between the two beats must be a non-tuplet note shorter than
                        // both a quarter and the first beat; any rest, longer value or tuplet note
                        // cancels the join. A thirty-second makes all stems long.
                        if (entry.value.isNote() && !entry.value.getFraction().isGreaterOrEqualThan(1, 4)
                                && !entry.value.getFraction().isGreaterOrEqualThan(bar.getTimeSignature().getBeat(beat))
                                && entry.tuplet == null) {
                            if (entry.value.getValue() == 32) {
                                longStems = true;
                            }
                            continue;
                        }
                        beamable = false;
                        break;
                    }
                    if (!beamable) {
                        continue;
                    }
                    // The first entry on the starting beat opens the group, the entry that ends
                    // exactly on the following beat closes it, and every entry in between becomes
                    // a middle.
                    boolean beamStarted = false;
                    for (NoteEntry entry : barList) {
                        if (!beamStarted && entry.beat == beat) {
                            entry.beamState = 1;
                            entry.longStem = longStems;
                            beamStarted = true;
                        } else if (beamStarted && entry.endBeat == nextBeat && entry.beatEnd) {
                            entry.beamState = 3;
                            entry.longStem = longStems;
                            break;
                        } else {
                            if (beamStarted) {
                                entry.beamState = 2;
                                entry.longStem = longStems;
                            }
                        }
                    }
                }
                // In 4/4, four plain eighths at the start or at the end of a bar are beamed as one
                // group of four. The two inner entries become middles, turning 1,3,1,3 into
                // 1,2,2,3, unless the second of the four is tied onward.
                if (bar.getTimeSignature().getNumerator() == 4 && bar.getTimeSignature().getDenominator() == 4 && barList.size() >= 4) {
                    if (barList.get(0).value.equals(NoteValue.EIGHTH_NOTE) && barList.get(1).value.equals(NoteValue.EIGHTH_NOTE) && barList.get(2).value.equals(NoteValue.EIGHTH_NOTE) && barList.get(3).value.equals(NoteValue.EIGHTH_NOTE) && barList.get(0).tuplet == null && barList.get(1).tuplet == null && barList.get(2).tuplet == null && barList.get(3).tuplet == null && !barList.get(1).tiedToNext) {
                        barList.get(1).beamState = 2;
                        barList.get(2).beamState = 2;
                    }
                    if (barList.get(barList.size() - 1).value.equals(NoteValue.EIGHTH_NOTE) && barList.get(barList.size() - 2).value.equals(NoteValue.EIGHTH_NOTE) && barList.get(barList.size() - 3).value.equals(NoteValue.EIGHTH_NOTE) && barList.get(barList.size() - 4).value.equals(NoteValue.EIGHTH_NOTE) && barList.get(barList.size() - 1).tuplet == null && barList.get(barList.size() - 2).tuplet == null && barList.get(barList.size() - 3).tuplet == null && barList.get(barList.size() - 4).tuplet == null && !barList.get(barList.size() - 3).tiedToNext) {
                        barList.get(barList.size() - 2).beamState = 2;
                        barList.get(barList.size() - 3).beamState = 2;
                    }
                }
            }
        }
        // Single staff spacing: each bar gets a share of the notes width from blendSpacing, and
        // each note a weight inside its bar from computeFractionWidth. A note's offset is the sum
        // of the weights before it.
        ArrayList<Float> spacings = new ArrayList<>(bars.length);
        if (!isGrandStaff) {
            timelineDuration.setValue(0, 1);
            int totalNotes = 0;
            for (Bar bar : bars) {
                timelineDuration.add(bar.getTimeSignature());
                totalNotes += bar.getNumberOfNoteValues();
            }
            // Start with bars sized 40% by note count and 60% by duration, and notes sized 60% by
            // duration. Compression moves both toward equal spacing by count.
            float barBlend = 0.4f;
            float noteBlend = 0.6f;
            boolean compressed;
            do {
                compressed = false;
                for (int barIndex = 0; barIndex < bars.length; barIndex++) {
                    Bar bar = bars[barIndex];
                    ArrayList<NoteEntry> barList = entries.get(0).get(barIndex);
                    int n = bar.getNumberOfNoteValues();
                    spacings.add(blendSpacing(bar.getTimeSignature(), n, timelineDuration, totalNotes, barBlend));
                    float accumulated = 0;
                    for (NoteEntry entry : barList) {
                        entry.weight = computeFractionWidth(entry.value.getFraction(), entry.tuplet, n, bar.getTimeSignature(), noteBlend);
                        entry.offset = accumulated;
                        accumulated += entry.weight;
                        // The first note lacking room restarts the whole pass with barBlend raised
                        // by 0.02 and noteBlend lowered by 0.02. Once barBlend is 1 and noteBlend
                        // is 0, no entry can trigger another round, so the loop ends even if notes
                        // still overlap.
                        if (!hasEnoughSpace(entry, (int) (spacings.get(barIndex) * notesWidth + 0.5f)) && (barBlend < 1f || noteBlend > 0f)) {
                            compressed = true;
                            break;
                        }
                    }
                    if (compressed) {
                        barBlend = Math.min(1f, barBlend + 0.02f);
                        noteBlend = Math.max(0f, noteBlend - 0.02f);
                        spacings.clear();
                        break;
                    }
                }
            } while (compressed);
        }
        // Grand staff spacing shares one horizontal layout between both staves, so counts take the
        // larger of the two staves per beat. Widths are also divided per beat, which keeps notes
        // on the same beat aligned across staves.
        if (isGrandStaff) {
            timelineDuration.setValue(0, 1);
            int totalNotes = 0;
            for (int barIndex = 0; barIndex < bars.length; barIndex++) {
                Bar bar = bars[barIndex];
                timelineDuration.add(bar.getTimeSignature());
                if (isGrandStaff) {
                    int beatCount = bar.getTimeSignature().getNumberOfBeats();
                    for (int beat = 1; beat <= beatCount; beat++) {
                        // Counting per beat with the maximum means a beat with 4 notes above and 2
                        // below counts as 4 for the bar's share.
                        totalNotes += Math.max(bar.getNumberOfNoteValues(beat), bars2[barIndex].getNumberOfNoteValues(beat));
                    }
                } else {
                    totalNotes = bar.getNumberOfNoteValues() + totalNotes;
                }
            }
            float[][] beatSpacings = new float[bars.length][];
            int[][] beatCounts = new int[bars.length][];
            int[][] beatCountsSt1 = isGrandStaff ? new int[bars.length][] : null;
            int[][] beatCountsSt2 = isGrandStaff ? new int[bars.length][] : null;
            // Bars start 40% by note count, while notes start fully proportional to duration
            // inside each beat. barBlend is raised first and noteBlend lowered only after barBlend
            // reaches 1.
            float barBlend = 0.4f;
            float noteBlend = 1f;
            boolean compressed;
            do {
                for (int barIndex = 0; barIndex < bars.length; barIndex++) {
                    Bar bar = bars[barIndex];
                    Bar bar2 = null;
                    if (isGrandStaff) {
                        bar2 = bars2[barIndex];
                    }
                    int n;
                    int allBeatsN;
                    if (isGrandStaff) {
                        n = 0;
                        allBeatsN = 0;
                        // n counts the notes starting in each beat, and allBeatsN also counts
                        // notes still sounding into a beat. Both take the maximum of the two
                        // staves per beat and are summed over the bar.
                        for (int beat = 1; beat <= bar.getTimeSignature().getNumberOfBeats(); beat++) {
                            n = Math.max(bar.getNumberOfNoteValues(beat), bar2.getNumberOfNoteValues(beat)) + n;
                            allBeatsN = Math.max(bar.getNumberOfNoteValuesIncludingStillExisting(beat), bar2.getNumberOfNoteValuesIncludingStillExisting(beat)) + allBeatsN;
                        }
                    } else {
                        n = bar.getNumberOfNoteValues();
                        allBeatsN = bar.getNumberOfNoteValuesIncludingStillExisting();
                    }
                    spacings.add(blendSpacing(bar.getTimeSignature(), n, timelineDuration, totalNotes, barBlend));
                    int beatN = bar.getTimeSignature().getNumberOfBeats();
                    beatSpacings[barIndex] = new float[beatN];
                    beatCounts[barIndex] = new int[beatN];
                    if (isGrandStaff) {
                        beatCountsSt1[barIndex] = new int[beatN];
                        beatCountsSt2[barIndex] = new int[beatN];
                    }
                    for (int beat = 1; beat <= beatN; beat++) {
                        int c1 = bar.getNumberOfNoteValuesIncludingStillExisting(beat);
                        int c2 = 0;
                        if (isGrandStaff) {
                            c2 = bar2.getNumberOfNoteValuesIncludingStillExisting(beat);
                        }
                        beatCounts[barIndex][beat - 1] = Math.max(c1, c2);
                        if (isGrandStaff) {
                            beatCountsSt1[barIndex][beat - 1] = c1;
                            beatCountsSt2[barIndex][beat - 1] = c2;
                        }
                        // Each beat gets a share of its bar from its duration and from its share
                        // of allBeatsN, using the same blend as the bars.
                        beatSpacings[barIndex][beat - 1] = blendSpacing(bar.getTimeSignature().getBeat(beat), beatCounts[barIndex][beat - 1], bar.getTimeSignature(), allBeatsN, barBlend);
                    }
                }
                compressed = false;
                // Walks each staff's notes through the beats at once: beatConsumed is the unplaced
                // part of the current note and beatFrac the unfilled part of the current beat.
                // Every piece adds that beat's width for the piece to the note's weight.
                for (int staff = 0; staff < staves; staff++) {
                    for (int barIndex = 0; barIndex < bars.length; barIndex++) {
                        Bar bar = (staff == 0 ? bars : bars2)[barIndex];
                        ArrayList<NoteEntry> barList = entries.get(staff).get(barIndex);
                        NoteEntry entry = barList.get(0);
                        entry.offset = 0;
                        entry.weight = 0;
                        if (entry.tuplet == null) {
                            Fraction.clone(entry.value.getFraction(), beatConsumed);
                        } else {
                            entry.tuplet.setRealNoteValueFraction(entry.value, beatConsumed);
                        }
                        int numberOfBeats = bar.getTimeSignature().getNumberOfBeats();
                        int beat = 1;
                        int noteEntryIndex = 0;
                        // Example with quarter beats: a half note starting on beat 1 adds the
                        // width of 1/4 from beat 1, leaving 1/4, and then 1/4 from beat 2, leaving
                        // nothing. Only then is its room checked and the next note's offset set to
                        // the end of its weight.
                        beats:
                        while (beat <= numberOfBeats) {
                            Fraction.clone(bar.getTimeSignature().getBeat(beat), beatFrac);
                            while (beatFrac.getNumerator() > 0) {
                                // Note widths inside a beat use each staff's own count, while the
                                // beat's share of the bar is shared by both staves.
                                int[][] counts = isGrandStaff ? (staff == 0 ? beatCountsSt1 : beatCountsSt2) : beatCounts;
                                float weight = entry.weight;
                                if (beatConsumed.isGreaterThan(beatFrac)) {
                                    entry.weight = computeFractionWidth(beatFrac, null, counts[barIndex][beat - 1], bar.getTimeSignature().getBeat(beat), noteBlend) * beatSpacings[barIndex][beat - 1] + weight;
                                    beatConsumed.subtract(beatFrac);
                                    beatFrac.setValue(0, 1);
                                } else {
                                    entry.weight = computeFractionWidth(beatConsumed, null, counts[barIndex][beat - 1], bar.getTimeSignature().getBeat(beat), noteBlend) * beatSpacings[barIndex][beat - 1] + weight;
                                    beatFrac.subtract(beatConsumed);
                                    beatConsumed.setValue(0, 1);
                                }
                                if (beatConsumed.getNumerator() != 0) {
                                    continue;
                                }
                                // A note lacking room restarts the whole walk for all bars and
                                // both staves with relaxed blends.
                                if (!hasEnoughSpace(entry, (int) (spacings.get(barIndex) * notesWidth + 0.5f)) && (barBlend < 1f || noteBlend > 0f)) {
                                    compressed = true;
                                    break beats;
                                }
                                noteEntryIndex++;
                                if (noteEntryIndex >= barList.size()) {
                                    break;
                                }
                                float nextOffset = entry.offset + entry.weight;
                                entry = barList.get(noteEntryIndex);
                                entry.offset = nextOffset;
                                entry.weight = 0;
                                if (entry.tuplet == null) {
                                    Fraction.clone(entry.value.getFraction(), beatConsumed);
                                } else {
                                    entry.tuplet.setRealNoteValueFraction(entry.value, beatConsumed);
                                }
                            }
                            beat++;
                        }
                        if (compressed) {
                            break;
                        }
                    }
                    if (compressed) {
                        break;
                    }
                }
                // Relax bar spacing toward counts first, then note spacing toward equal widths,
                // and rebuild the bar spacings on the next round.
                if (compressed) {
                    if (barBlend < 1f) {
                        barBlend = Math.min(1f, barBlend + 0.02f);
                    } else {
                        noteBlend = Math.max(0f, noteBlend - 0.02f);
                    }
                    spacings.clear();
                }
            } while (compressed);
        }
        // Collects each bar's starting x, upper staff first. The beat area phase reads the next
        // bar's start from it, using indices of the upper staff.
        ArrayList<Integer> barComplexOffsets = new ArrayList<>(bars.length);
        for (int staff = 0; staff < staves; staff++) {
            ArrayList<ArrayList<NoteEntry>> stList = entries.get(staff);
            Bar[] staffBars = staff == 0 ? bars : bars2;
            int y = staff == 0 ? staffTopY : secondStaffTopY;
            int soundedIndex = 0;
            int noteIndex = 0;
            int previousBarLastNoteX = 0;
            int tupletStartX = 0;
            float barTimeFracInc = 0;
            int xTsExtraAcc = 0;
            boolean tupletHasNonBeamedValue = false;
            int tupletStemHeight = 0;
            for (int barIndex = 0; barIndex < staffBars.length; barIndex++) {
                Bar bar = staffBars[barIndex];
                ArrayList<NoteEntry> barList = stList.get(barIndex);
                float notesWidthF = notesWidth;
                // A bar starts after the content offset, the paddings and time signature widths of
                // earlier bars, and its fraction of the notes width. This keeps bars of both
                // staves at the same x.
                int barX = contentOffset + xTsExtraAcc + (int) (notesWidthF * barTimeFracInc + 0.5f);
                barComplexOffsets.add(barX);
                // Bar lines are drawn only in the upper staff's pass, because drawStartBarLine
                // already reaches down through the lower staff.
                if (staff == 0 && barIndex != 0) {
                    drawStartBarLine(canvas, barX);
                }
                // barWidth is this bar's share of the notes width; entry offsets are fractions of
                // it, measured from after the padding and any displayed time signature.
                int barWidth = (int) (spacings.get(barIndex) * notesWidthF + 0.5f);
                int noteStartX = barPadding + barX;
                if (bar.isTimeSignatureDisplayed()) {
                    if (bar.getTimeSignature().isSingleDigit()) {
                        drawTimeSignatureDigits(canvas, singleDigitWidth / 2 + barX, y, bar.getTimeSignature());
                        noteStartX += singleDigitWidth;
                    } else {
                        drawTimeSignatureDigits(canvas, doubleDigitWidth / 2 + barX, y, bar.getTimeSignature());
                        noteStartX += doubleDigitWidth;
                    }
                }
                if (bar.getMixedMeterHelper() != null) {
                    drawMixedMeter(canvas, barX, y, bar.getMixedMeterHelper());
                }
                for (int valueIndex = 0; valueIndex < barList.size(); valueIndex++) {
                    NoteEntry entry = barList.get(valueIndex);
                    NoteEntry prevEntry = null;
                    if (valueIndex > 0) {
                        prevEntry = barList.get(valueIndex - 1);
                    }
                    float barWidthF = barWidth;
                    // A rest after an unbeamed flagged note is pushed right so that the flag does
                    // not run into it.
                    int noteX = noteStartX + (int) (entry.offset * barWidthF + 0.5f);
                    if (prevEntry != null && entry.value.isRest() && prevEntry.beamState == 0 && prevEntry.value.isNote() && prevEntry.value.isValueSmallerThan(4)) {
                        noteX += restShiftAfterBeamedNote;
                    }
                    // The x is stored on the entry for the beat area phase; it includes the rest
                    // shift.
                    entry.x = noteX;
                    drawNoteOrRest(canvas, noteX, y, entry);
                    ((NoteLayout) timeline.getNoteTimecodes(staff).get(noteIndex)).setPosition(noteX, y);
                    // Every entry, note or rest, takes the next note timecode, while only notes
                    // not tied from the previous one take a sounded timecode. The timeline's lists
                    // must hold entries in exactly those counts.
                    noteIndex++;
                    if (entry.value.isNote() && !entry.tiedFromPrevious) {
                        ((NoteLayout) timeline.getSoundedTimecodes(staff).get(soundedIndex)).setPosition(noteX, y);
                        soundedIndex++;
                    }
                    // Tuplet tracking records the start x, the tallest stem height and whether any
                    // member is unbeamed, and draws the number or bracket once the closing entry
                    // is reached.
                    if (entry.tupletStart) {
                        tupletStartX = noteX;
                        tupletStemHeight = 0;
                        tupletHasNonBeamedValue = false;
                    }
                    if (entry.tuplet != null) {
                        if (entry.beamState == 0) {
                            tupletHasNonBeamedValue = true;
                        }
                        int value = entry.value.getValue();
                        int stemHeight = (value == 2 ? halfStemOffsetY : quarterStemOffsetY) + (value != 32 && !entry.longStem ? stemLengthShort : stemLengthLong);
                        if (entry.beamState != 0) {
                            stemHeight -= beamOverlap;
                        }
                        tupletStemHeight = Math.max(tupletStemHeight, stemHeight);
                    }
                    if (entry.tupletEnd) {
                        drawTuplet(canvas, tupletStartX, noteX, y, tupletStemHeight, entry.tuplet, tupletHasNonBeamedValue);
                    }
                    // A tie back is drawn from the previous entry in this bar, from the last note
                    // of the previous bar, or, for the first note of the staff, from the start of
                    // the bar padding.
                    if (entry.tiedFromPrevious) {
                        if (valueIndex > 0) {
                            drawTie(canvas, noteStartX + (int) (prevEntry.offset * barWidthF + 0.5f), noteX, y);
                        } else if (barIndex > 0) {
                            drawTie(canvas, previousBarLastNoteX, noteX, y);
                        } else {
                            drawTie(canvas, noteStartX - barPadding, noteX, y);
                        }
                    }
                    // A tie leaving the last note of the staff runs into the fallout note when
                    // there is one, and otherwise to just before the bar's end.
                    if (entry.tiedToNext && valueIndex == barList.size() - 1 && barIndex == staffBars.length - 1) {
                        if (timeline.hasFallout()) {
                            drawTie(canvas, noteX, staffWidth - falloutWidth, y);
                        } else {
                            drawTie(canvas, noteX, noteStartX + barWidth - (int) (noteHeadHeight * 0.2f + 0.5f), y);
                        }
                    }
                }
                // Beams are drawn right to left, joining each middle or end entry to its
                // predecessor. The eighth beam always joins them; a deeper beam joins only when
                // both notes are short enough, and otherwise a stub is drawn.
                for (int valueIndex = barList.size() - 1; valueIndex >= 1; valueIndex--) {
                    NoteEntry entry = barList.get(valueIndex);
                    int beamState = entry.beamState;
                    if (beamState == 3 || beamState == 2) {
                        NoteEntry prevEntry = barList.get(valueIndex - 1);
                        float barWidthF = barWidth;
                        int entryX = noteStartX + (int) (entry.offset * barWidthF + 0.5f);
                        int prevX = noteStartX + (int) (barWidthF * prevEntry.offset + 0.5f);
                        drawBeam(canvas, 8, prevX, entryX, y, entry.longStem);
                        // When only this note has a sixteenth beam, a stub pointing left is drawn
                        // if the note ends the group or the next note is longer than a sixteenth.
                        // If the next note shares the level, the beam to it is drawn on the next
                        // step instead.
                        if (entry.value.isValueSmallerThan(8)) {
                            if (prevEntry.value.isValueSmallerThan(8)) {
                                drawBeam(canvas, 16, prevX, entryX, y, entry.longStem);
                            } else if (entry.beamState == 3 || barList.get(valueIndex + 1).value.isValueGreaterThan(16)) {
                                drawFlag(canvas, 16, entryX, y, true, entry.longStem);
                            }
                        }
                        if (entry.value.isValueSmallerThan(16)) {
                            if (prevEntry.value.isValueSmallerThan(16)) {
                                drawBeam(canvas, 32, prevX, entryX, y, entry.longStem);
                            } else if (entry.beamState == 3 || barList.get(valueIndex + 1).value.isValueGreaterThan(32)) {
                                // A thirty-second stub on a middle note between an eighth and a
                                // sixteenth points right, toward the next note, instead of left.
                                if (entry.beamState == 2 && barList.get(valueIndex + 1).value.getValue() == 16
                                        && prevEntry.value.getValue() == 8) {
                                    drawFlag(canvas, 32, entryX, y, false, entry.longStem);
                                } else {
                                    drawFlag(canvas, 32, entryX, y, true, entry.longStem);
                                }
                            }
                        }
                        // The group's first note is only ever a predecessor, so its stubs are
                        // drawn here, pointing right, when it is shorter than the note that
                        // follows it.
                        if (prevEntry.beamState == 1) {
                            if (prevEntry.value.isValueSmallerThan(8) && entry.value.isValueGreaterThan(16)) {
                                drawFlag(canvas, 16, prevX, y, false, entry.longStem);
                            }
                            if (prevEntry.value.isValueSmallerThan(16) && entry.value.isValueGreaterThan(32)) {
                                drawFlag(canvas, 32, prevX, y, false, entry.longStem);
                            }
                        }
                    }
                }
                // The last entry's x, without any rest shift, becomes the start of a tie that
                // continues into the next bar.
                previousBarLastNoteX = noteStartX + (int) (barWidth * ((NoteEntry) ArrayUtils.getFromEnd(1, barList)).offset + 0.5f);
                barTimeFracInc = spacings.get(barIndex) + barTimeFracInc;
                xTsExtraAcc += barPadding;
                if (bar.isTimeSignatureDisplayed()) {
                    xTsExtraAcc += bar.getTimeSignature().isSingleDigit() ? singleDigitWidth : doubleDigitWidth;
                }
            }
        }
        // Beat areas start at this height above the upper staff line minus the tallest stem of
        // their group. beatTop is shared by both staves, because only the upper staff sets the
        // top.
        int beatTop = staffTopY - beamBaseY;
        int canvasHeight_ = canvasHeight;
        // beats fully covered by a tuplet on the first staff, merged with their previous beat
        ArrayList<ArrayList<Integer>> tupletBeatsExpanded = isGrandStaff ? new ArrayList<>(bars.length) : null;
        // Notes are grouped until one ends a beat while no beam and no tuplet is still open. Every
        // beat up to that note's end beat then gets one rectangle, so a note spanning several
        // beats gives them all the same area.
        for (int staff = 0; staff < staves; staff++) {
            for (int barIndex = 0; barIndex < bars.length; barIndex++) {
                ArrayList<NoteEntry> barList = entries.get(staff).get(barIndex);
                if (isGrandStaff && staff == 0) {
                    tupletBeatsExpanded.add(new ArrayList<>());
                }
                int maxStemHeight = 0;
                int lastBeat = 0;
                int groupStartIndex = -1;
                for (int valueIndex = 0; valueIndex < barList.size(); valueIndex++) {
                    NoteEntry entry = barList.get(valueIndex);
                    NoteValue nv = entry.value;
                    if (groupStartIndex == -1) {
                        groupStartIndex = valueIndex;
                    }
                    // An upper staff tuplet note that does not start on a beat records every later
                    // beat it reaches. Those beats are merged with their previous beat in the
                    // lower staff pass.
                    if (isGrandStaff && staff == 0 && entry.tuplet != null && !entry.beatStart) {
                        int beat = entry.beat;
                        while (beat < entry.endBeat) {
                            beat++;
                            tupletBeatsExpanded.get(barIndex).add(beat);
                        }
                    }
                    // The height starts from the stem; tuplet members add half their number's
                    // height and beamed ones subtract the beam overlap.
                    int stemHeight = quarterStemOffsetY + (nv.getValue() != 32 && !entry.longStem ? stemLengthShort : stemLengthLong);
                    if (entry.tuplet != null) {
                        stemHeight += getTextBitmap(entry.tuplet.getText()).getHeight() / 2;
                        if (entry.beamState != 0) {
                            stemHeight -= beamOverlap;
                        }
                    }
                    maxStemHeight = Math.max(maxStemHeight, stemHeight);
                    if (entry.beatEnd) {
                        if ((entry.beamState == 0 || entry.beamState == 3) && (entry.tuplet == null || entry.tupletEnd)) {
                            NoteEntry groupStart = barList.get(groupStartIndex);
                            NoteEntry beforeGroup = groupStartIndex > 0 ? barList.get(groupStartIndex - 1) : null;
                            NoteEntry next = valueIndex < barList.size() - 1 ? barList.get(valueIndex + 1) : null;
                            // The left edge is the nearer of the point midway to the previous note
                            // and beamLeftReach before the group's first note. The first group of
                            // a bar uses the second only, or 0 if that is negative.
                            int left = Math.max(beforeGroup != null ? (beforeGroup.x + groupStart.x) / 2 : 0, groupStart.x - beamLeftReach);
                            int right;
                            if (next != null) {
                                // Before another note the right edge is the later of
                                // beamRightReach before that note and 60% of the way to it.
                                // Example: notes at 100 and 160 with beamRightReach 14 give
                                // max(146, 136) = 146.
                                right = Math.max(next.x - beamRightReach, entry.x + (int) ((next.x - entry.x) * 0.6f));
                            } else {
                                int barEndX;
                                if (barIndex < bars.length - 1) {
                                    barEndX = barComplexOffsets.get(barIndex + 1);
                                } else {
                                    barEndX = contentOffset + remainingWidth;
                                }
                                int minWidth = beamMinDistance;
                                if (entry.value.isDotted() || entry.value.isDoubleDotted() || (entry.value.isNote() && entry.beamState == 0
                                        && entry.value.isValueSmallerThan(4) || entry.tuplet != null && entry.beamState == 0)) {
                                    minWidth = beamDottedDistance;
                                }
                                // At a bar end the right edge is beamEndOffset before the bar end,
                                // but at least minWidth past the note, and never past the bar end
                                // itself. Dotted notes, unbeamed flagged notes and unbeamed tuplet
                                // notes get the larger minimum.
                                right = Math.min(Math.max(barEndX - beamEndOffset, entry.x + minWidth), barEndX);
                            }
                            for (lastBeat++; lastBeat <= entry.endBeat; lastBeat++) {
                                StaffLine staffLine = timeline.getBeat(barIndex, lastBeat);
                                // The upper staff sets the areas and the lower staff narrows them
                                // to the overlap of both, so one beat area fits the notes of both
                                // staves. The top always comes from the upper staff.
                                if (staff == 0) {
                                    staffLine.left = left;
                                    staffLine.right = right;
                                    staffLine.top = beatTop - maxStemHeight;
                                    staffLine.bottom = canvasHeight_;
                                } else {
                                    staffLine.left = Math.max(staffLine.left, left);
                                    staffLine.right = Math.min(staffLine.right, right);
                                    staffLine.bottom = canvasHeight_;
                                    // A beat inside an upper staff tuplet is merged with the beat
                                    // before it: both then cover the combined span from the
                                    // earlier left edge to the later right edge.
                                    if (tupletBeatsExpanded.get(barIndex).contains(lastBeat)) {
                                        StaffLine previousLine = timeline.getBeat(barIndex, lastBeat - 1);
                                        staffLine.left = previousLine.left;
                                        previousLine.right = staffLine.right;
                                    }
                                }
                            }
                            lastBeat = entry.endBeat;
                            groupStartIndex = -1;
                            maxStemHeight = 0;
                        }
                    }
                }
            }
        }
        if (timeline.getBeats() != null && !timeline.getBeats().isEmpty()) {
            // With a fallout, the last beat area is set around the fallout note instead, reaching
            // beamLeftReach left of it, one head width right, and up to a short stem's height.
            if (timeline.hasFallout()) {
                StaffLine lastBeat = (StaffLine) timeline.getBeats().get(timeline.getBeats().size() - 1);
                int falloutX = staffWidth - falloutWidth;
                lastBeat.left = falloutX - beamLeftReach;
                lastBeat.right = falloutX + noteHeadWidth;
                lastBeat.top = beatTop - quarterStemOffsetY - stemLengthShort;
                lastBeat.bottom = canvasHeight_;
            }
            // The limits pass both staff line positions, the staff height for a grand staff only
            // (-1 otherwise), and the outer beat edges. notesRight excludes the fallout's beat
            // area, taking the right edge of the beat before it.
            int height = isGrandStaff ? staffHeight : -1;
            int left = ((StaffLine) timeline.getBeats().get(0)).left;
            int right = ((StaffLine) timeline.getBeats().get(timeline.getBeats().size() - 1)).right;
            int notesRight = timeline.hasFallout() ? ((StaffLine) timeline.getBeats().get(timeline.getBeats().size() - 2)).right : right;
            int top1 = staffTopY;
            int top2 = isGrandStaff ? secondStaffTopY : -1;
            timeline.setLimits(top1, top2, height, left, right, notesRight);
            timeline.setOffset(beamLeftReach);
        }
    }
}
