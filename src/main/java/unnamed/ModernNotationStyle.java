package unnamed;

import com.zalberio.musictheory.NoteValue;

/**
 * The "modern" notation style. Heavier lines and stems, for a bolder look. Its bitmaps and tuplet font are the resources named with
 * "modern". Every value is a ratio that StaffRenderer multiplies by the note head height (or, where
 * noted, by another length).
 */
public final class ModernNotationStyle extends NotationStyle {

    public ModernNotationStyle() {
        super("modern");
    }

    // Centre of the time signature numerator above the staff line
    @Override
    public float getTsNumeratorDown() {
        return 0.8f;
    }

    // Centre of the time signature denominator below the staff line
    @Override
    public float getTsDenominatorDown() {
        return 0.8f;
    }

    // Thick bar line width, in staff line widths
    @Override
    public float getAscent() {
        return 2.6f;
    }

    // Stem width, in staff line widths
    @Override
    public float getBaseline() {
        return 1.5f;
    }

    // Tuplet bracket thickness
    @Override
    public float getBeamThickness() {
        return 0.1f;
    }

    // Gap between the grand staff brace and the staff lines
    @Override
    public float getBottomPadding() {
        return 0.5f;
    }

    // Gap between the two lines of a double bar line, in staff line widths
    @Override
    public float getDescent() {
        return 2f;
    }

    // Stem x offset from the note centre, as a share of the note head width
    @Override
    public float getStemOffsetX(int value) {
        return value == 2 ? 0.41f : 0.44f;
    }

    // How far a dot is raised into the space above the staff line
    @Override
    public float getFlagOffset(NoteValue noteValue) {
        return noteValue.isRest() ? 0f : 0.3f;
    }

    // Bar line width, in staff line widths
    @Override
    public float getWidth() {
        return 1.2f;
    }

    // Staff line width
    @Override
    public float getLeftPadding() {
        return 0.1f;
    }

    // Tuplet bracket height above the stems
    @Override
    public float getNoteheadHeight() {
        return 0.6f;
    }

    // Tuplet number height above the stems
    @Override
    public float getNoteheadWidth() {
        return 0.32f;
    }

    // Tie offset below the staff line
    @Override
    public float getRightPadding() {
        return 0.65f;
    }

    // Height of a mixed meter indication above the staff line
    @Override
    public float getMixedMeterOffset() {
        return 1.75f;
    }

    // Distance from the note centre to its first dot; whole and half heads are wider
    @Override
    public float getDotSpacing(NoteValue noteValue) {
        return noteValue.getValue() <= 2 ? 1.05f : 1f;
    }

    // Distance between the two dots of a double-dotted value
    @Override
    public float getDoubleDotSpacing() {
        return 0.5f;
    }

    // Width of the grand staff brace
    @Override
    public float getTopPadding() {
        return 0.25f;
    }

    // Height of the tuplet bracket ends
    @Override
    public float getTupletHeight() {
        return 0.38f;
    }

    // Tuplet number text size
    @Override
    public float getTupletWidth() {
        return 1.05f;
    }
}
