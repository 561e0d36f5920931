package unnamed;

import com.zalberio.musictheory.NoteValue;

/**
 * The "compact" notation style. Tighter spacing around dots, ties and tuplets, for small screens. Its bitmaps and tuplet font are the resources named with
 * "compact". Every value is a ratio that StaffRenderer multiplies by the note head height (or, where
 * noted, by another length).
 */
public final class CompactNotationStyle extends NotationStyle {

    public CompactNotationStyle() {
        super("compact");
    }

    // Centre of the time signature numerator above the staff line
    @Override
    public float getTsNumeratorDown() {
        return 0.78f;
    }

    // Centre of the time signature denominator below the staff line
    @Override
    public float getTsDenominatorDown() {
        return 0.78f;
    }

    // Thick bar line width, in staff line widths
    @Override
    public float getAscent() {
        return 3f;
    }

    // Stem width, in staff line widths
    @Override
    public float getBaseline() {
        return 1.1f;
    }

    // Tuplet bracket thickness
    @Override
    public float getBeamThickness() {
        return 0.07f;
    }

    // Gap between the grand staff brace and the staff lines
    @Override
    public float getBottomPadding() {
        return 0.4f;
    }

    // Gap between the two lines of a double bar line, in staff line widths
    @Override
    public float getDescent() {
        return 2f;
    }

    // Stem x offset from the note centre, as a share of the note head width
    @Override
    public float getStemOffsetX(int value) {
        return value == 2 ? 0.4f : 0.42f;
    }

    // How far a dot is raised into the space above the staff line
    @Override
    public float getFlagOffset(NoteValue noteValue) {
        return noteValue.isRest() ? 0f : 0.28f;
    }

    // Bar line width, in staff line widths
    @Override
    public float getWidth() {
        return 1f;
    }

    // Staff line width
    @Override
    public float getLeftPadding() {
        return 0.07f;
    }

    // Tuplet bracket height above the stems
    @Override
    public float getNoteheadHeight() {
        return 0.45f;
    }

    // Tuplet number height above the stems
    @Override
    public float getNoteheadWidth() {
        return 0.25f;
    }

    // Tie offset below the staff line
    @Override
    public float getRightPadding() {
        return 0.55f;
    }

    // Height of a mixed meter indication above the staff line
    @Override
    public float getMixedMeterOffset() {
        return 1.55f;
    }

    // Distance from the note centre to its first dot; whole and half heads are wider
    @Override
    public float getDotSpacing(NoteValue noteValue) {
        return noteValue.getValue() <= 2 ? 0.9f : 0.85f;
    }

    // Distance between the two dots of a double-dotted value
    @Override
    public float getDoubleDotSpacing() {
        return 0.4f;
    }

    // Width of the grand staff brace
    @Override
    public float getTopPadding() {
        return 0.2f;
    }

    // Height of the tuplet bracket ends
    @Override
    public float getTupletHeight() {
        return 0.3f;
    }

    // Tuplet number text size
    @Override
    public float getTupletWidth() {
        return 0.9f;
    }
}
