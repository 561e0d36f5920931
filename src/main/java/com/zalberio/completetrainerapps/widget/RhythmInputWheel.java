/*
 * Builds a wheel of rhythm input buttons from a drill's settings and draws the image for each
 * button. configure reads selectedItems and drillConfig to collect note value numbers, rest value
 * numbers, tuplets, and tie and dot flags. It then counts the buttons, switches to a two-ring
 * wheel above eight buttons, copies theme resources into the base wheel, and lays the wheel out
 * once a size is known. createIconBitmap renders one button image through the shared
 * StaffSymbolPainter, first fitting the painter's metrics to the button size. The static code
 * helpers translate between note values, tuplets and integer codes, and the show, hide and update
 * methods switch the visibility of the main, rest and tuplet button lists.
 */
package com.zalberio.completetrainerapps.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.Tuplet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ActionClickListener;
import unnamed.NotationStyle;
import unnamed.Constants;
import unnamed.ResourceUtils;
import unnamed.RhythmInputHelper;
import unnamed.StaffSymbolPainter;
import unnamed.WheelLayout;

/**
 * From construction until configure runs, touch is disabled and the view is invisible. The button
 * lists and flags are rebuilt only by configure.
 */
public class RhythmInputWheel extends WheelLayout {

    /**
     * Counted by configure: one button per note number, rest number and tuplet, plus one each for
     * ties, dots and double dots when their flag is set.
     */
    public int buttonCount;
    public int selectedIndex;
    public int pageIndex;

    /**
     * Keys are MusicItem objects and values are Booleans, and only entries whose value is true
     * count as selected. configure reads this map only when drillConfig is non-null with
     * inputWheelType 1 or 2, so the map must be set before configure in those cases.
     */
    public Map selectedItems;
    /**
     * A null config, or an inputWheelType other than 1, gives every note and rest button plus the
     * tie and dot buttons.
     */
    public DrillConfig drillConfig;

    /**
     * Note denominators such as 1, 4 or 32, stored as Integers, unique and sorted ascending by
     * configure. getNoteCode turns each one into a code.
     */
    public ArrayList noteValueCodes;
    /**
     * Rest denominators, kept the same way as noteValueCodes and turned into codes by getRestCode.
     */
    public ArrayList restValueCodes;
    /**
     * Holds only quarter-note tuplets, in insertion order and never sorted, so getTupletCode finds
     * a code for each.
     */
    public ArrayList tuplets;

    /**
     * This field hides the base class's secondaryButtons field of the same name, and the
     * constructor fills both. getAdditionalMainWheelButtonLists, hideSecondaryButtons and
     * setEnabled use this one, while updateSecondaryWheel uses the base class's.
     */
    public final ArrayList secondaryButtons;
    public final ArrayList tertiaryButtons;

    public final ArrayList restButtonAlphas;
    public final ArrayList tupletButtonAlphas;

    /**
     * Each of these flags that is true adds one button to buttonCount.
     */
    public boolean hasTies;
    public boolean hasDotted;
    public boolean hasDoubleDotted;

    public Tuplet selectedTuplet;

    public NotationStyle iconSet;
    /**
     * Replaced on every configure call for the chosen style. createIconBitmap stores
     * size-dependent metrics in it.
     */
    public StaffSymbolPainter painter;

    // Page sizes of the rest and tuplet sub-wheels, set when the wheel is laid out
    public int restWheelSize;
    public int tupletWheelSize;

    // Set by configure: picking a value closes an open sub-wheel, and the outer wheel starts hidden
    public boolean hideOnSelect;
    public boolean secondWheelShown;

    /**
     * Both the base class's button lists and this class's lists start empty.
     */
    public RhythmInputWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchDisabled = true;
        mainButtons = new ArrayList();
        super.secondaryButtons = new ArrayList();
        mainButtonAlphas = new ArrayList();
        secondaryButtonAlphas = new ArrayList();

        setSoundEffectsEnabled(false);

        setVisibility(View.INVISIBLE);

        secondaryButtons = new ArrayList();
        tertiaryButtons = new ArrayList();

        restButtonAlphas = new ArrayList();
        tupletButtonAlphas = new ArrayList();
    }

    /**
     * Maps a note denominator to its note code. Any value other than 1, 2, 4, 8, 16 or 32 gives 0.
     * getNoteValue reverses this mapping.
     */
    public static int getNoteCode(int noteValue) {
        int code = 0;
        switch (noteValue) {
            case 1:
                code = 560;
                break;
            case 2:
                code = 561;
                break;
            case 4:
                code = 556;
                break;
            case 8:
                code = 557;
                break;
            case 16:
                code = 558;
                break;
            case 32:
                code = 559;
                break;
        }
        return code;
    }

    /**
     * Uses the same denominators as getNoteCode but returns rest codes, and other values give 0.
     * For example, 4 gives 605, which getNoteValue maps back to QUARTER_REST.
     */
    public static int getRestCode(int noteValue) {
        int code = 0;
        switch (noteValue) {
            case 1:
                code = 609;
                break;
            case 2:
                code = 610;
                break;
            case 4:
                code = 605;
                break;
            case 8:
                code = 606;
                break;
            case 16:
                code = 607;
                break;
            case 32:
                code = 608;
                break;
        }
        return code;
    }

    /**
     * Only the nine quarter-note tuplets have codes. Any other tuplet, null included, fails every
     * comparison and returns 0, so tuplets must be stored in their quarter-note form, as addTuplet
     * does.
     */
    public static int getTupletCode(Tuplet tuplet) {
        int code = 0;
        if (tuplet == Tuplet.QUARTER_NOTE_DUPLET) {
            code = 655;
        }
        else if (tuplet == Tuplet.QUARTER_NOTE_TRIPLET) {
            code = 656;
        }
        else if (tuplet == Tuplet.QUARTER_NOTE_QUADRUPLET) {
            code = 657;
        }
        else if (tuplet == Tuplet.QUARTER_NOTE_5_4_QUINTUPLET) {
            code = 658;
        }
        else if (tuplet == Tuplet.QUARTER_NOTE_5_6_QUINTUPLET) {
            code = 659;
        }
        else if (tuplet == Tuplet.QUARTER_NOTE_SEXTUPLET) {
            code = 660;
        }
        else if (tuplet == Tuplet.QUARTER_NOTE_7_4_SEPTUPLET) {
            code = 661;
        }
        else if (tuplet == Tuplet.QUARTER_NOTE_7_6_SEPTUPLET) {
            code = 662;
        }
        else if (tuplet == Tuplet.QUARTER_NOTE_7_8_SEPTUPLET) {
            code = 663;
        }
        return code;
    }

    /**
     * Reverses getNoteCode and getRestCode together, so one code tells both the symbol and whether
     * it is a note or a rest. An unknown code, 0 included, returns null.
     */
    public static NoteValue getNoteValue(int noteCode) {
        NoteValue noteValue = null;
        switch (noteCode) {
            case 560:
                noteValue = NoteValue.WHOLE_NOTE;
                break;
            case 561:
                noteValue = NoteValue.HALF_NOTE;
                break;
            case 556:
                noteValue = NoteValue.QUARTER_NOTE;
                break;
            case 557:
                noteValue = NoteValue.EIGHTH_NOTE;
                break;
            case 558:
                noteValue = NoteValue.SIXTEENTH_NOTE;
                break;
            case 559:
                noteValue = NoteValue.THIRTY_SECOND_NOTE;
                break;
            case 609:
                noteValue = NoteValue.WHOLE_REST;
                break;
            case 610:
                noteValue = NoteValue.HALF_REST;
                break;
            case 605:
                noteValue = NoteValue.QUARTER_REST;
                break;
            case 606:
                noteValue = NoteValue.EIGHTH_REST;
                break;
            case 607:
                noteValue = NoteValue.SIXTEENTH_REST;
                break;
            case 608:
                noteValue = NoteValue.THIRTY_SECOND_REST;
                break;
        }
        return noteValue;
    }

    /**
     * Adds a button for the tuplet and makes sure the tuplet's own note value also has a note
     * button. Both checks skip duplicates, so adding the same tuplet twice changes nothing. The
     * tuplets and noteValueCodes lists must already exist, so this is only called from configure
     * after they are created.
     */
    public final void addTuplet(Tuplet tuplet) {
        // The wheel shows the quarter note version of the tuplet
        Tuplet quarterNoteTuplet = Tuplet.get(4, tuplet.getFirstNumber(), tuplet.getSecondNumber());
        if (!tuplets.contains(quarterNoteTuplet)) {
            tuplets.add(quarterNoteTuplet);
        }
        if (!noteValueCodes.contains(tuplet.getNoteValue().getValue())) {
            noteValueCodes.add(tuplet.getNoteValue().getValue());
        }
    }

    /**
     * Returns the live lists, not copies, in the fixed order secondaryButtons then
     * tertiaryButtons.
     */
    @Override
    public List<List<View>> getAdditionalMainWheelButtonLists() {
        ArrayList<List<View>> mainWheelButtonLists = new ArrayList<List<View>>();
        mainWheelButtonLists.add(secondaryButtons);
        mainWheelButtonLists.add(tertiaryButtons);
        return mainWheelButtonLists;
    }

    /**
     * Order matters here. The lists and flags must be complete before buttonCount and dualWheel
     * are set, and configured is set only after every field the layout reads. Example: with no
     * drillConfig, 6 notes + 6 rests + 9 tuplets + 3 extra buttons give 24, so the wheel is dual.
     * A type 1 drill with only quarter and eighth notes selected gives 2 buttons and a single
     * wheel.
     */
    public final void configure(NotationStyle iconSet, int buttonBackgroundRes, boolean animateOnShow, RhythmInputHelper rhythmInputHelper) {
        // New lists are made on each call, so nothing from an earlier configuration survives. A
        // caller still holding one of the old lists sees the old contents.
        noteValueCodes = new ArrayList();
        restValueCodes = new ArrayList();
        tuplets = new ArrayList();

        hasTies = false;
        hasDotted = false;
        hasDoubleDotted = false;

        // Each selected entry's value is unboxed as a Boolean and its key is cast to MusicItem.
        // The map must therefore hold non-null Boolean values and MusicItem keys.
        if (drillConfig != null && drillConfig.inputWheelType == 1) {
            // Parse selectedItems to see which buttons we need
            Set entrySet = selectedItems.entrySet();
            MusicItem musicItem;
            for (Object entry : entrySet) {
                if ((Boolean) ((Map.Entry) entry).getValue()) {
                    musicItem = (MusicItem) ((Map.Entry) entry).getKey();
                    if (musicItem instanceof NoteValue) {
                        NoteValue noteValue = (NoteValue) musicItem;
                        // Any selected note or rest can turn on the dot flags. The item also adds
                        // its own number to the note or rest list, depending on which kind it is.
                        if (noteValue.isDotted()) {
                            hasDotted = true;
                        }
                        if (noteValue.isDoubleDotted()) {
                            hasDoubleDotted = true;
                        }
                        if (noteValue.isNote()) {
                            if (!noteValueCodes.contains(noteValue.getValue())) {
                                noteValueCodes.add(noteValue.getValue());
                            }
                        }
                        else if (noteValue.isRest()) {
                            if (!restValueCodes.contains(noteValue.getValue())) {
                                restValueCodes.add(noteValue.getValue());
                            }
                        }
                    }
                    else if (musicItem instanceof Tie) {
                        hasTies = true;
                    }
                    else if (musicItem instanceof Tuplet) {
                        addTuplet((Tuplet) musicItem);
                    }
                }
            }
        }
        else {
            // Show all the note and rest buttons
            noteValueCodes.add(1);
            noteValueCodes.add(2);
            noteValueCodes.add(4);
            noteValueCodes.add(8);
            noteValueCodes.add(16);
            noteValueCodes.add(32);
            restValueCodes.add(1);
            restValueCodes.add(2);
            restValueCodes.add(4);
            restValueCodes.add(8);
            restValueCodes.add(16);
            restValueCodes.add(32);
            hasTies = true;
            hasDotted = true;
            hasDoubleDotted = true;

            // Type 2 keeps the full note and rest set but limits the tuplet buttons to the
            // selected ones. Any other type shows all nine quarter-note tuplets.
            if (drillConfig != null && drillConfig.inputWheelType == 2) {
                // Only the selected tuplets
                Set entrySet = selectedItems.entrySet();
                MusicItem musicItem;
                for (Object entry : entrySet) {
                    if ((Boolean) ((Map.Entry) entry).getValue()) {
                        musicItem = (MusicItem) ((Map.Entry) entry).getKey();
                        if (musicItem instanceof Tuplet) {
                            // The note value addTuplet would add is already in the full note list,
                            // so only the tuplet list grows here.
                            addTuplet((Tuplet) musicItem);
                        }
                    }
                }
            }
            else {
                tuplets.add(Tuplet.QUARTER_NOTE_DUPLET);
                tuplets.add(Tuplet.QUARTER_NOTE_TRIPLET);
                tuplets.add(Tuplet.QUARTER_NOTE_QUADRUPLET);
                tuplets.add(Tuplet.QUARTER_NOTE_5_4_QUINTUPLET);
                tuplets.add(Tuplet.QUARTER_NOTE_5_6_QUINTUPLET);
                tuplets.add(Tuplet.QUARTER_NOTE_SEXTUPLET);
                tuplets.add(Tuplet.QUARTER_NOTE_7_4_SEPTUPLET);
                tuplets.add(Tuplet.QUARTER_NOTE_7_6_SEPTUPLET);
                tuplets.add(Tuplet.QUARTER_NOTE_7_8_SEPTUPLET);
            }
        }

        // Ascending order puts the buttons from 1 to 32, whatever order the map iterated in.
        // Tuplets keep their insertion order.
        Collections.sort(noteValueCodes);
        Collections.sort(restValueCodes);

        // How many buttons do we need?
        buttonCount = noteValueCodes.size() + restValueCodes.size() + tuplets.size();
        if (hasTies) {
            buttonCount++;
        }
        if (hasDotted) {
            buttonCount++;
        }
        if (hasDoubleDotted) {
            buttonCount++;
        }

        // Nine or more buttons need the second ring, while exactly eight still fit on one.
        if (buttonCount > 8) {
            // Dual wheel
            dualWheel = true;
        }
        else {
            // Single wheel
            dualWheel = false;
        }

        // innerRadius is zeroed only when a different style object is passed in. Configuring again
        // with the same style keeps its current value.
        if (this.iconSet != iconSet) {
            this.innerRadius = 0;
        }
        this.iconSet = iconSet;
        // Each configure replaces the painter, so metrics cached in the previous painter are not
        // reused.
        this.painter = new StaffSymbolPainter(getContext(), iconSet);

        // Resources
        Resources resources = getResources();
        boolean dualWheel = this.dualWheel;
        // The integer resource is a percentage, so for example 80 becomes a densityScale of 0.8.
        float relativeSize = resources.getInteger(R.integer.smallWheel_relativeSize) / 100f;
        int strokeColor = ResourceUtils.getThemeColor(R.attr.App_RhythmInputWheelStrokeColor, getContext());
        int strokeWidth = resources.getDimensionPixelSize(R.dimen.rhythmInputWheel_strokeWidth);
        int buttonSize = resources.getDimensionPixelSize(R.dimen.rhythmInputWheel_button_size);
        int buttonTint = ResourceUtils.getThemeColor(R.attr.App_RhythmInputWheelImageButtonTint, getContext());

        // Configure the wheel
        this.dualWheel = dualWheel;
        this.densityScale = relativeSize;
        this.buttonBackgroundRes = buttonBackgroundRes;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.buttonSize = buttonSize;
        centerButtonLayoutId = R.layout.wheel_button;
        innerButtonLayoutId = R.layout.wheel_imagebutton;
        outerButtonLayoutId = R.layout.wheel_imagebutton;
        this.buttonTint = buttonTint;
        touchDisabled = false;
        this.animateOnShow = animateOnShow;
        this.inputHelper = rhythmInputHelper;
        hideOnSelect = true;
        secondWheelShown = false;
        animating = false;

        // Button click listener
        buttonClickListener = new ActionClickListener(17, this);

        // The wheel may be laid out from now on.
        configured = true;

        // If we have some sizes, layout right away
        if (viewWidth != 0 && viewHeight != 0) {
            // Without a known width and height, nothing is laid out here. updateRadii runs before
            // layoutWheel so the layout uses radii for the current size and settings.
            updateRadii();
            layoutWheel();
        }
    }

    /**
     * Draws one button icon, buttonSize pixels square. The item may be a NoteValue, a Tuplet, a
     * Tie, or the Integer 8, 16, 32 or 64. Other items reach no drawing branch after the canvas is
     * cleared. The painter comes from configure, so configure has to run first.
     */
    public final Bitmap createIconBitmap(Serializable item) {
        int w = buttonSize;
        int h = buttonSize;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // Whole and half rests get a ledger line at their vertical position. It is drawn before
        // the rest itself, so the rest sits on top.
        boolean drawLedgerLine = (item == NoteValue.HALF_REST || item == NoteValue.WHOLE_REST);

        StaffSymbolPainter painter = this.painter;
        Canvas canvas = new Canvas(bitmap);
        NotationStyle style = painter.iconSet;

        // Maybe re-initialize painter for the new canvas size
        if (canvas.getWidth() != painter.canvasWidth || canvas.getHeight() != painter.canvasHeight) {
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            if (canvasWidth != painter.canvasWidth || canvasHeight != painter.canvasHeight) {
                painter.canvasWidth = canvasWidth;
                painter.canvasHeight = canvasHeight;
                if (canvasWidth > 0) {
                    String tag = Constants.TAG;
                    System.nanoTime();
                    int areaWidth = painter.width = painter.canvasWidth;
                    int areaHeight = painter.height = painter.canvasHeight;
                    painter.centerX = areaWidth / 2;
                    float areaHeightF = areaHeight;

                    // Note heads
                    int noteHeadWidth = (int) (0.36F * areaHeightF + 0.5F);
                    painter.noteHeadWidth = noteHeadWidth;
                    int noteHeadHeight = (int) (areaHeightF * 0.27F + 0.5F);
                    painter.noteHeadHeight = noteHeadHeight;
                    painter.noteHeadHalfWidth = noteHeadWidth / 2;
                    painter.noteHeadHalfHeight = noteHeadHeight / 2;
                    painter.wholeNoteHead = painter.iconSet.getNoteHeadBitmap(painter.context, 1, painter.color, noteHeadWidth, noteHeadHeight);
                    painter.halfNoteHead = painter.iconSet.getNoteHeadBitmap(painter.context, 2, painter.color, painter.noteHeadWidth, painter.noteHeadHeight);
                    painter.quarterNoteHead = painter.iconSet.getNoteHeadBitmap(painter.context, 4, painter.color, painter.noteHeadWidth, painter.noteHeadHeight);

                    // Ledger line
                    float headHeightF = painter.noteHeadHeight;
                    int ledgerLineThickness = (int) (style.getLeftPadding() * headHeightF + 0.5F);
                    // For a 100 px button the ledger line is 40 px long. It is later centred by
                    // insetting (100 - 40) / 2 = 30 px on each side.
                    painter.ledgerLineLength = (int) (painter.width * 0.4F + 0.5F);
                    painter.staffLinePaint.setStrokeWidth(ledgerLineThickness);

                    // Stems
                    float headWidthF = painter.noteHeadWidth;
                    painter.halfStemOffsetX = (int) (style.getStemOffsetX(2) * headWidthF + 0.5F);
                    painter.halfStemOffsetY = (int) (painter.noteHeadHeight * 0.1F + 0.5F);
                    headWidthF = painter.noteHeadWidth;
                    painter.quarterStemOffsetX = (int) (style.getStemOffsetX(4) * headWidthF + 0.5F);
                    int headHeight = painter.noteHeadHeight;
                    painter.quarterStemOffsetY = (int) (0.1F * headHeight + 0.5F);
                    // Stem thickness is this line thickness scaled by style.getBaseline(), so both
                    // depend on the style's factors and the head height.
                    float lineThickness = style.getLeftPadding() * headHeight;
                    int stemThickness = (int) (style.getBaseline() * lineThickness + 0.5F);
                    headHeightF = painter.noteHeadHeight;
                    // With a 27 px head, the stem is (int)(57.78 + 0.5) = 58 px and the long stem
                    // is (int)(70.47 + 0.5) = 70 px.
                    painter.stemLength = (int) (2.14F * headHeightF + 0.5F);
                    painter.longStemLength = (int) (headHeightF * 2.61F + 0.5F);
                    painter.stemPaint.setStrokeWidth(stemThickness);

                    // Flags
                    int headWidth = painter.noteHeadWidth;
                    // Integer division truncates: a 36 px head gives flags 288 / 5 = 57 px wide
                    // and 432 / 5 = 86 px tall.
                    int flagWidth = painter.flagWidth = headWidth * 8 / 5;
                    int flagHeight = painter.flagHeight = headWidth * 12 / 5;
                    painter.flagOffset = (int) (painter.noteHeadHeight * 0.02F + 0.5F);
                    painter.eighthFlag = painter.iconSet.getFlagBitmap(painter.context, 8, painter.color, flagWidth, flagHeight);
                    painter.sixteenthFlag = painter.iconSet.getFlagBitmap(painter.context, 16, painter.color, painter.flagWidth, painter.flagHeight);
                    painter.thirtySecondFlag = painter.iconSet.getFlagBitmap(painter.context, 32, painter.color, painter.flagWidth, painter.flagHeight);

                    // Rests
                    int restWidth = painter.noteHeadWidth;
                    painter.restWidth = restWidth;
                    float restWidthF = restWidth;
                    // For a 36 px rest width, the height is (int)(75.6 + 0.5) = 76 and restOffsetY
                    // is 38 + (int)(21.6 + 0.5) = 60. Whole and half rests use the smaller block
                    // size, head width by head height.
                    int restHeight = painter.restHeight = (int) (2.1F * restWidthF + 0.5F);
                    painter.blockRestWidth = restWidth;
                    int blockRestHeight = painter.noteHeadHeight;
                    painter.blockRestHeight = blockRestHeight;
                    int restHalfWidth = painter.restHalfWidth = restWidth / 2;
                    painter.restOffsetY = restHeight / 2 + (int) (restWidthF * 0.6F + 0.5F);
                    painter.blockRestHalfWidth = restHalfWidth;
                    painter.blockRestHalfHeight = blockRestHeight / 2;
                    painter.wholeRest = painter.iconSet.getRestBitmap(painter.context, 1, painter.color, restWidth, blockRestHeight);
                    painter.halfRest = painter.iconSet.getRestBitmap(painter.context, 2, painter.color, painter.blockRestWidth, painter.blockRestHeight);
                    painter.quarterRest = painter.iconSet.getRestBitmap(painter.context, 4, painter.color, painter.restWidth, painter.restHeight);
                    painter.eighthRest = painter.iconSet.getRestBitmap(painter.context, 8, painter.color, painter.restWidth, painter.restHeight);
                    painter.sixteenthRest = painter.iconSet.getRestBitmap(painter.context, 16, painter.color, painter.restWidth, painter.restHeight);
                    painter.thirtySecondRest = painter.iconSet.getRestBitmap(painter.context, 32, painter.color, painter.restWidth, painter.restHeight);

                    // Dots
                    int dotWidth = painter.noteHeadWidth;
                    painter.doubleRestOffset = (int) (dotWidth * 0.4F + 0.5F);
                    painter.dotWidth = dotWidth;
                    int dotHeight = painter.dotHeight = painter.noteHeadHeight;
                    painter.dotBitmap = painter.iconSet.getSymbolBitmap(painter.context, "dot", painter.color, dotWidth, dotHeight);
                    painter.dotHalfWidth = painter.dotWidth / 2;
                    painter.dotHalfHeight = painter.dotHeight / 2;

                    // Text
                    Typeface typeface = style.getTupletsTypeface(painter.context);
                    painter.textPaint.setTypeface(typeface);
                    Paint textPaint = painter.textPaint;
                    float textHeadHeight = painter.noteHeadHeight;
                    textPaint.setTextSize((int) (style.getTupletWidth() * textHeadHeight * 1.25F + 0.5F));
                    Hashtable textWidths = painter.textWidths;
                    // The text width cache is created, or emptied, on every resize, because widths
                    // measured at the old text size no longer match the new one.
                    if (textWidths == null) {
                        painter.textWidths = new Hashtable<>();
                    }
                    else {
                        textWidths.clear();
                    }

                    // Ties
                    float tieHeadHeight = painter.noteHeadHeight;
                    painter.tieMinHeight = tieHeadHeight;
                    // With a 27 px head, ties range from 27 to 40.5 px in height and from 40.5 to
                    // 94.5 px in width. tieOffset is 45 px for a 100 px button.
                    painter.tieMinWidth = painter.tieMaxHeight = 1.5F * tieHeadHeight;
                    painter.tieMaxWidth = tieHeadHeight * 3.5F;
                    painter.tieOffset = (int) (painter.width * 0.45F + 0.5F);
                }
            }
        }

        // The value from getSymbolWidth is used as the vertical position of the symbol. The double
        // rest case instead asks for each rest's own value.
        int symbolY = painter.getSymbolWidth(item);

        // Clear canvas
        canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Draw ledger line
        if (drawLedgerLine) {
            int lineCanvasWidth = painter.canvasWidth;
            float ledgerInset = (lineCanvasWidth - painter.ledgerLineLength) * 0.5F;
            float lineY = symbolY;
            canvas.drawLine(0.0F + ledgerInset, lineY, lineCanvasWidth - ledgerInset, lineY, painter.staffLinePaint);
        }

        // Draw icon
        if (item instanceof NoteValue) {
            painter.drawNoteValue(canvas, painter.centerX, symbolY, (NoteValue) item);
        }
        else if (item instanceof Tuplet) {
            Tuplet tuplet = (Tuplet) item;
            // Tuplet buttons show tuplet.getText() at the painter's centre instead of a note
            // symbol.
            painter.drawText(canvas, painter.centerX, painter.getSymbolWidth(item), tuplet.getText());
        }
        else if (item instanceof Tie) {
            int x0 = painter.centerX;
            int halfTieWidth = painter.tieOffset / 2;
            int xLeft = x0 - halfTieWidth;
            // tieWidth works out to twice halfTieWidth. With a tieOffset of 45, halfTieWidth is
            // 22, xLeft is centerX - 22 and tieWidth is 44.
            int tieWidth = halfTieWidth + x0 - xLeft;

            // Interpolate the tie height from its width
            float minHeight = painter.tieMinHeight;
            float width = tieWidth;
            float minWidth = painter.tieMinWidth;
            float maxHeight = painter.tieMaxHeight;
            // This is linear interpolation, clamped between the minimum and maximum heights.
            // Continuing the example with a 27 px head: (40.5 - 27) * (44 - 40.5) / (94.5 - 40.5)
            // + 27 = 27.875.
            float outerHeight = Math.max(minHeight, Math.min(maxHeight, (maxHeight - minHeight) * (width - minWidth) / (painter.tieMaxWidth - minWidth) + minHeight));

            float top = -painter.noteHeadHeight / 6.0F;
            float tieMinHeight = painter.tieMinHeight;
            // The inner oval is 75 to 80 percent of the outer height, growing as the tie grows.
            // For an outer height of 27.875 it is about 20.99.
            float innerHeight = ((outerHeight - tieMinHeight) * 0.050000012F / (painter.tieMaxHeight - tieMinHeight) + 0.75F) * outerHeight;

            Bitmap tieBitmap = Bitmap.createBitmap(tieWidth, (int) (1.0F + outerHeight), Bitmap.Config.ARGB_8888);
            Canvas tieCanvas = new Canvas(tieBitmap);

            painter.notePaint.setAlpha(255);

            float left = (width - width) / 2.0F;
            float right = (width + width) / 2.0F;
            // Both ovals are centred at top, above the bitmap's upper edge, so only their lower
            // parts fall inside the bitmap. The smaller oval is painted over the larger one with
            // painter.clearPaint.
            tieCanvas.drawOval(new RectF(left, -outerHeight / 2.0F + top, right, outerHeight / 2.0F + top), painter.notePaint);
            tieCanvas.drawOval(new RectF(left, -innerHeight / 2.0F + top, right, innerHeight / 2.0F + top), painter.clearPaint);

            // The tie bitmap is placed below symbolY by style.getRightPadding() times the head
            // height.
            canvas.drawBitmap(tieBitmap, xLeft, symbolY + (int) (style.getRightPadding() * painter.noteHeadHeight + 0.5F), painter.notePaint);
        }
        else if (item instanceof Integer) {
            // Integer items select the extra buttons: 8 draws one dot, 16 draws two dots, 32 draws
            // a quarter rest and an eighth rest side by side, and 64 draws the text below.
            if (item.equals(8)) {
                // Dot
                int x0 = painter.centerX;
                painter.notePaint.setAlpha(255);
                canvas.drawBitmap(painter.dotBitmap, x0 - painter.dotHalfWidth, symbolY - painter.dotHalfHeight, painter.notePaint);
            }
            else if (item.equals(16)) {
                // Double dot
                int x0 = painter.centerX;
                float headHeightF = painter.noteHeadHeight;
                // The two dots sit half the style's double-dot spacing to the left and right of
                // the centre, with the spacing measured in head heights.
                int dotOffset = (int) (style.getDoubleDotSpacing() * headHeightF / 2.0F + 0.5F);
                painter.notePaint.setAlpha(255);
                canvas.drawBitmap(painter.dotBitmap, x0 - painter.dotHalfWidth - dotOffset, symbolY - painter.dotHalfHeight, painter.notePaint);
                canvas.drawBitmap(painter.dotBitmap, x0 - painter.dotHalfWidth + dotOffset, symbolY - painter.dotHalfHeight, painter.notePaint);
            }
            else if (item.equals(32)) {
                // Draw two rests side by side
                int xLeft = painter.centerX - painter.doubleRestOffset;
                NoteValue restValue = NoteValue.QUARTER_REST;
                painter.drawNoteValue(canvas, xLeft, painter.getSymbolWidth(restValue), restValue);
                int xRight = painter.centerX + painter.doubleRestOffset;
                restValue = NoteValue.EIGHTH_REST;
                painter.drawNoteValue(canvas, xRight, painter.getSymbolWidth(restValue), restValue);
            }
            else if (item.equals(64)) {
                String text = "2,3…";
                painter.drawText(canvas, painter.centerX, painter.getSymbolWidth(item), text);
            }
        }
        return bitmap;
    }

    /**
     * Works on the base class's mainButtons list. Views already GONE are left alone, so repeated
     * calls change nothing.
     */
    public final void hideMainButtons() {
        for (Object o : mainButtons) {
            View v = (View) o;
            if (v.getVisibility() != GONE) {
                v.setVisibility(GONE);
            }
        }
    }

    /**
     * Works on this class's secondaryButtons, the first list that
     * getAdditionalMainWheelButtonLists returns. It does not touch the base class field that
     * updateSecondaryWheel shows.
     */
    public final void hideSecondaryButtons() {
        for (Object o : secondaryButtons) {
            View v = (View) o;
            if (v.getVisibility() != GONE) {
                v.setVisibility(GONE);
            }
        }
    }

    /**
     * This one acts on the tertiaryButtons list.
     */
    public final void hideTertiaryButtons() {
        for (Object o : tertiaryButtons) {
            View v = (View) o;
            if (v.getVisibility() != GONE) {
                v.setVisibility(GONE);
            }
        }
    }

    /**
     * Counterpart of hideMainButtons: it makes every main button VISIBLE, skipping those already
     * visible.
     */
    public final void showMainButtons() {
        for (Object o : mainButtons) {
            View v = (View) o;
            if (v.getVisibility() != VISIBLE) {
                v.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Shows the main wheel's buttons after a layout.
     */
    public final void updateMainWheel() {
        showMainButtons();
    }

    /**
     * Shows the outer wheel's buttons on a dual wheel.
     */
    public final void updateSecondaryWheel() {
        // On a single wheel this returns at once and leaves the base class's secondaryButtons
        // untouched.
        if (!dualWheel) {
            return;
        }
        for (Object o : super.secondaryButtons) {
            View v = (View) o;
            if (v.getVisibility() != VISIBLE) {
                v.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The rest and tuplet sub-wheels start hidden; their buttons on the outer wheel open them.
     */
    public final void updateSubWheels() {
        hideSecondaryButtons();
        hideTertiaryButtons();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only a real change of state is passed on. The loops enable or disable this class's two
        // extra lists along with the view itself.
        if (enabled != isEnabled()) {
            super.setEnabled(enabled);

            for (Object o : secondaryButtons) {
                ((View) o).setEnabled(enabled);
            }

            for (Object o : tertiaryButtons) {
                ((View) o).setEnabled(enabled);
            }
        }
    }

}
