/*
 * Builds and runs a wheel of rhythm-input buttons. setUp reads a drill configuration to decide
 * which note values, rests, tuplets, dots and tie get buttons, and sizes a RhythmSymbolRenderer.
 * populateButtons then places each button on the main wheel, on a small inner wheel, or in a
 * collapsible rest or tuplet group, and draws each face with createButtonBitmap. handleButtonClick
 * maps button ids back to note values or tuplets, toggles the groups' visibility and reports
 * choices to a RhythmWheelListener. A tapped tuplet stays pending in selectedTuplet until the next
 * note or rest button, and setUp must run before populateButtons because it fills the id lists,
 * flags and renderer that populateButtons reads.
 */
package com.zalberio.completerhythmtrainer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zalberio.completerhythmtrainer.AddStaffClickListener;
import com.zalberio.completerhythmtrainer.AppLog;
import com.zalberio.completerhythmtrainer.DrillConfig;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.RhythmSymbolRenderer;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.Tuplet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import themes.ColorTheme;

import utils.ThemeUtils;

public class RhythmInputWheel extends ButtonWheel {

    /**
     * Read only by setUp: inputWheelType 1 builds the wheel from enabledItems, 2 uses the full
     * note and rest set with only enabledItems' tuplets, and any other value or a null config
     * gives the full default set.
     */
    public DrillConfig drillConfig;
    /**
     * Selection state for each music item; only entries mapped to true are used, and the map is
     * read only when drillConfig has inputWheelType 1 or 2.
     */
    public Map<MusicItem, Boolean> enabledItems;

    /**
     * Note denominators (1 for whole up to 32 for thirty-second), kept free of duplicates and
     * sorted ascending by setUp; populateButtons maps them to button ids through getNoteButtonId.
     */
    public ArrayList<Integer> noteValueIds;
    /**
     * Rest denominators in the same form as noteValueIds, mapped to button ids through
     * getRestButtonId.
     */
    public ArrayList<Integer> restValueIds;
    /**
     * Tuplets in their quarter-note form, in insertion order, which is also the order their
     * buttons are added.
     */
    public ArrayList<Tuplet> tupletList;
    /**
     * Set by setUp; each true flag adds one button and adds one to totalButtonCount.
     */
    public boolean hasTie;
    public boolean hasDot;
    public boolean hasDoubleDot;

    /**
     * Recreated in setUp for the given theme; createButtonBitmap resizes its metrics to the button
     * size before drawing.
     */
    public RhythmSymbolRenderer symbolRenderer;

    /**
     * Only the result of onNoteValueSelected is read, and only for rest buttons, where it decides
     * whether the rest group closes; the other methods' results are ignored.
     */
    public static interface RhythmWheelListener extends ButtonWheel.Callback {
        public boolean onNoteValueSelected(NoteValue noteValue);
        public boolean onTupletSelected(Tuplet tuplet, boolean isRest);
        public boolean onDotToggled();
        public boolean onDoubleDotToggled();
        public boolean onTieToggled();
    }

    /**
     * Buttons of the collapsible rest group, filled by addGroupedButton only when rests do not fit
     * on the main wheel, and empty otherwise.
     */
    public ArrayList<View> restButtons;
    /**
     * Buttons of the collapsible tuplet group, filled only when populateButtons decides to group
     * the tuplets.
     */
    public ArrayList<View> tupletButtons;
    /**
     * Tuplet tapped but not yet applied; the next note or rest button combines it with that
     * button's value, and tapping the same tuplet again clears it.
     */
    public Tuplet selectedTuplet;
    // Total amount of buttons
    public int totalButtonCount;
    // Amount of rest buttons in the rest button group
    public int restButtonCount;
    // Amount of tuplet buttons in the tuplet button group
    public int tupletButtonCount;

    public RhythmInputWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Created here so the visibility helpers and setEnabled can loop over empty lists before
        // populateButtons has run.
        restButtons = new ArrayList<View>();
        tupletButtons = new ArrayList<View>();
    }

    @Override
    public List<List<View>> getAdditionalMainWheelButtonLists() {
        // Returns the two group lists themselves rather than copies, so buttons added to them
        // later are included.
        ArrayList<List<View>> allAdditionalItems = new ArrayList<List<View>>();
        allAdditionalItems.add(restButtons);
        allAdditionalItems.add(tupletButtons);
        return allAdditionalItems;
    }

    /**
     * Draws one square button face of buttonSize pixels. content picks the symbol: a NoteValue, a
     * Tuplet's text, a Tie, or the Integer codes 8 (dot), 16 (double dot), 32 (rests group, a
     * quarter and an eighth rest side by side) and 64 (tuplets group label); any other content
     * leaves a transparent bitmap.
     */
    public final Bitmap createButtonBitmap(Object content) {
        int size = buttonSize;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        // Only whole and half rests get the ledger line drawn under them below.
        boolean isRest = content == NoteValue.WHOLE_REST
                || content == NoteValue.HALF_REST;

        // One renderer serves every button, so its metrics are resized in place and reused while
        // the size stays the same.
        RhythmSymbolRenderer renderer = symbolRenderer;
        Canvas c = new Canvas(bitmap);

        // Recompute the renderer's dimensions when the canvas size changes
        if(c.getWidth() != renderer.canvasWidth || c.getHeight() != renderer.canvasHeight) {
            int width = c.getWidth();
            int height = c.getHeight();
            if(width != renderer.canvasWidth || height != renderer.canvasHeight) {
                renderer.canvasWidth = width;
                renderer.canvasHeight = height;
                if(width > 0) {
                    String logTag = AppLog.TAG;
                    System.nanoTime();
                    int drawWidth = renderer.drawWidth = renderer.canvasWidth + 0 + 0;
                    int drawHeight = renderer.drawHeight = renderer.canvasHeight + 0 + 0;
                    renderer.centerX = drawWidth / 2 + 0;
                    float drawHeightF = drawHeight;
                    // All metrics scale from the draw height, and the +0.5F before each int cast
                    // rounds to the nearest pixel: a 100 px button gives a note head (int)(36.5) =
                    // 36 wide and (int)(27.5) = 27 high.
                    int headWidth = (int) (0.36F * drawHeightF + 0.5F);
                    renderer.noteHeadWidth = headWidth;
                    int headHeight = (int) (drawHeightF * 0.27F + 0.5F);
                    renderer.noteHeadHeight = headHeight;
                    renderer.halfNoteHeadWidth = headWidth / 2;
                    renderer.halfNoteHeadHeight = headHeight / 2;
                    renderer.wholeNoteHead = renderer.musicFont.getNoteHeadBitmap(renderer.context, 1, renderer.theme, headWidth, headHeight);
                    renderer.halfNoteHead = renderer.musicFont.getNoteHeadBitmap(renderer.context, 2, renderer.theme, renderer.noteHeadWidth, renderer.noteHeadHeight);
                    renderer.quarterNoteHead = renderer.musicFont.getNoteHeadBitmap(renderer.context, 4, renderer.theme, renderer.noteHeadWidth, renderer.noteHeadHeight);
                    float lineHeightF = renderer.noteHeadHeight;
                    // Line thickness is the font's thickness ratio times the note head height,
                    // rounded; the stem thickness below applies the stem ratio on top of that
                    // unrounded thickness.
                    int lineThickness = (int) (renderer.musicFont.getLineThicknessRatio() * lineHeightF + 0.5F);
                    renderer.ledgerLineWidth = (int) (renderer.drawWidth * 0.4F + 0.5F);
                    renderer.ledgerLinePaint.setStrokeWidth(lineThickness);
                    float halfWidthF = renderer.noteHeadWidth;
                    renderer.halfStemOffsetX = (int) (renderer.musicFont.getStemOffsetXRatio(2) * halfWidthF + 0.5F);
                    float halfHeightF = renderer.noteHeadHeight;
                    renderer.halfStemOffsetY = (int) (renderer.musicFont.getStemOffsetYRatio(2) * halfHeightF + 0.5F);
                    float quarterWidthF = renderer.noteHeadWidth;
                    renderer.quarterStemOffsetX = (int) (renderer.musicFont.getStemOffsetXRatio(4) * quarterWidthF + 0.5F);
                    float quarterHeightF = renderer.noteHeadHeight;
                    renderer.quarterStemOffsetY = (int) (renderer.musicFont.getStemOffsetYRatio(4) * quarterHeightF + 0.5F);
                    float stemHeightF = renderer.noteHeadHeight;
                    float lineThicknessF = renderer.musicFont.getLineThicknessRatio() * stemHeightF;
                    int stemThickness = (int) (renderer.musicFont.getStemThicknessRatio() * lineThicknessF + 0.5F);
                    float stemUnitF = renderer.noteHeadHeight;
                    // Stems are 2.14 head heights tall, or 2.61 when flagged; a 27 px head gives
                    // 58 and 70 px.
                    renderer.stemHeight = (int) (2.14F * stemUnitF + 0.5F);
                    renderer.flaggedStemHeight = (int) (stemUnitF * 2.61F + 0.5F);
                    renderer.stemPaint.setStrokeWidth(stemThickness);
                    int flagUnit = renderer.noteHeadWidth;
                    // Flags use integer division on the head width: 8/5 wide and 12/5 high, so a
                    // 36 px head gives a 57 by 86 flag.
                    int flagWidth = renderer.flagWidth = flagUnit * 8 / 5;
                    int flagHeight = renderer.flagHeight = flagUnit * 12 / 5;
                    renderer.flagOffset = (int) (renderer.noteHeadHeight * 0.02F + 0.5F);
                    renderer.eighthFlag = renderer.musicFont.getFlagBitmap(renderer.context, 8, renderer.theme, flagWidth, flagHeight);
                    renderer.sixteenthFlag = renderer.musicFont.getFlagBitmap(renderer.context, 16, renderer.theme, renderer.flagWidth, renderer.flagHeight);
                    renderer.thirtySecondFlag = renderer.musicFont.getFlagBitmap(renderer.context, 32, renderer.theme, renderer.flagWidth, renderer.flagHeight);
                    int restWidth = renderer.noteHeadWidth;
                    renderer.restWidth = restWidth;
                    float restWidthF = restWidth;
                    // Quarter and shorter rests are 2.1 head widths tall, so a 36 px width gives
                    // 76; restAnchorY is then 38 + 22 = 60.
                    int restHeight = renderer.restHeight = (int) (2.1F * restWidthF + 0.5F);
                    renderer.shortRestWidth = restWidth;
                    int shortRestHeight = renderer.noteHeadHeight;
                    renderer.shortRestHeight = shortRestHeight;
                    int restHalfWidth = renderer.restHalfWidth = restWidth / 2;
                    renderer.restAnchorY = restHeight / 2 + (int) (restWidthF * 0.6F + 0.5F);
                    renderer.shortRestHalfWidth = restHalfWidth;
                    renderer.shortRestHalfHeight = shortRestHeight / 2;
                    // Whole and half rests use the short rest size, the head width by the head
                    // height, rather than the taller rest height.
                    renderer.wholeRest = renderer.musicFont.getRestBitmap(renderer.context, 1, renderer.theme, restWidth, shortRestHeight);
                    renderer.halfRest = renderer.musicFont.getRestBitmap(renderer.context, 2, renderer.theme, renderer.shortRestWidth, renderer.shortRestHeight);
                    renderer.quarterRest = renderer.musicFont.getRestBitmap(renderer.context, 4, renderer.theme, renderer.restWidth, renderer.restHeight);
                    renderer.eighthRest = renderer.musicFont.getRestBitmap(renderer.context, 8, renderer.theme, renderer.restWidth, renderer.restHeight);
                    renderer.sixteenthRest = renderer.musicFont.getRestBitmap(renderer.context, 16, renderer.theme, renderer.restWidth, renderer.restHeight);
                    renderer.thirtySecondRest = renderer.musicFont.getRestBitmap(renderer.context, 32, renderer.theme, renderer.restWidth, renderer.restHeight);
                    int dotWidth = renderer.noteHeadWidth;
                    // Spacing is 0.4 of the head width, 14 px for a 36 px head, and separates the
                    // two rests on the rests-group face.
                    renderer.symbolSpacing = (int) (dotWidth * 0.4F + 0.5F);
                    renderer.dotWidth = dotWidth;
                    int dotHeight = renderer.dotHeight = renderer.noteHeadHeight;
                    renderer.dotBitmap = renderer.musicFont.getSymbolBitmap(renderer.context, "dot", renderer.theme, dotWidth, dotHeight);
                    renderer.dotHalfWidth = renderer.dotWidth / 2;
                    renderer.dotHalfHeight = renderer.dotHeight / 2;
                    Typeface typeface = renderer.musicFont.getTypeface(renderer.context);
                    renderer.textPaint.setTypeface(typeface);
                    Paint textPaint = renderer.textPaint;
                    float textUnitF = renderer.noteHeadHeight;
                    // Text size is the font's ratio times the head height, enlarged by a further
                    // 1.25.
                    textPaint.setTextSize((int) (renderer.musicFont.getTextSizeRatio() * textUnitF * 1.25F + 0.5F));
                    Hashtable<String, Bitmap> textBitmapCache = renderer.textBitmapCache;
                    // Cached text bitmaps were rendered at the old size, so the cache is created
                    // or emptied whenever the metrics change.
                    if(textBitmapCache == null) {
                        renderer.textBitmapCache = new Hashtable<>();
                    } else {
                        textBitmapCache.clear();
                    }
                    float tieUnitF = renderer.noteHeadHeight;
                    // Tie bounds in head heights: minimum height 1, maximum height and minimum
                    // width 1.5, maximum width 3.5.
                    renderer.minTieHeight = tieUnitF;
                    renderer.minTieWidth = renderer.maxTieHeight = 1.5F * tieUnitF;
                    renderer.maxTieWidth = tieUnitF * 3.5F;
                    renderer.tieWidth = (int) (renderer.drawWidth * 0.45F + 0.5F);
                }
            }
        }

        int symbolY = renderer.getSymbolY(content);
        // Clears the whole bitmap to transparent before drawing.
        c.drawColor(0, PorterDuff.Mode.CLEAR);
        if(isRest) {
            // Whole and half rests are drawn on a ledger line
            int canvasWidth = renderer.canvasWidth;
            // The ledger line is centred: a 100 px canvas with a 40 px line gives a 30 px margin,
            // so the line runs from x = 30 to x = 70.
            int margin = (canvasWidth - renderer.ledgerLineWidth) / 2;
            float lineY = symbolY;
            c.drawLine(margin + 0, lineY, canvasWidth + 0 - margin, lineY, renderer.ledgerLinePaint);
        }
        if(content instanceof NoteValue) {
            // drawNoteValue gets the horizontal centre, a zero offset, the vertical position from
            // getSymbolY and full alpha 255.
            renderer.drawNoteValue(c, renderer.centerX, 0, symbolY, (NoteValue) content, 255);
        } else if(content instanceof Tuplet) {
            renderer.drawText(c, renderer.centerX, 0, renderer.getSymbolY(content), ((Tuplet) content).getText(), 255);
        } else if(content instanceof Tie) {
            int centerX = renderer.centerX;
            int halfTieWidth = renderer.tieWidth / 2;
            int left = centerX - halfTieWidth;
            // Always equals twice halfTieWidth: with a 100 px button the tie field is 45, half is
            // 22, left is 28 and the tie bitmap is 44 wide.
            int tieWidth = halfTieWidth + centerX - left;
            float minHeight = renderer.minTieHeight;
            float widthF = tieWidth;
            float minWidth = renderer.minTieWidth;
            float maxHeight = renderer.maxTieHeight;
            // Tie thickness grows with its width, between the minimum and maximum height
            float tieHeight = Math.max(minHeight, Math.min(maxHeight, (maxHeight - minHeight) * (widthF - minWidth) / (renderer.maxTieWidth - minWidth) + minHeight));
            float offsetY = -renderer.noteHeadHeight / 6.0F;
            float innerMinHeight = renderer.minTieHeight;
            // The inner oval is 75% of the outer height at the minimum tie height, rising to 80%
            // at the maximum; 27.875 gives about 20.99.
            float innerHeight = ((tieHeight - innerMinHeight) * 0.050000012F / (renderer.maxTieHeight - innerMinHeight) + 0.75F) * tieHeight;
            // Both ovals are centred offsetY above the bitmap's top edge, so only their lower arcs
            // fall inside this bitmap, which is one pixel taller than the tie.
            Bitmap tieBitmap = Bitmap.createBitmap(tieWidth, (int) (1.0F + tieHeight), Bitmap.Config.ARGB_8888);
            Canvas tieCanvas = new Canvas(tieBitmap);
            renderer.symbolPaint.setAlpha(255);
            float ovalLeft;
            float ovalRight;
            // ovalLeft works out to 0 and ovalRight to the full width, so both ovals span the
            // bitmap horizontally.
            tieCanvas.drawOval(new RectF(ovalLeft = (widthF - widthF) / 2.0F, -tieHeight / 2.0F + offsetY, ovalRight = (widthF + widthF) / 2.0F, tieHeight / 2.0F + offsetY),
                    renderer.symbolPaint);
            // The inner oval has the same centre and width as the outer one but is shorter, and is
            // painted over it with the renderer's clearPaint.
            tieCanvas.drawOval(new RectF(ovalLeft, -innerHeight / 2.0F + offsetY, ovalRight, innerHeight / 2.0F + offsetY), renderer.clearPaint);
            // The tie bitmap's top edge sits below symbolY by the font's tie offset ratio times
            // the head height, rounded.
            c.drawBitmap(tieBitmap, left, symbolY + (int) (renderer.musicFont.getTieOffsetRatio() * renderer.noteHeadHeight + 0.5F), renderer.symbolPaint);
        } else if(content instanceof Integer) {
            if(content.equals(8)) {
                // Dot
                int x = renderer.centerX + 0;
                renderer.symbolPaint.setAlpha(255);
                c.drawBitmap(renderer.dotBitmap, x - renderer.dotHalfWidth, symbolY + 0 - renderer.dotHalfHeight, renderer.symbolPaint);
            } else if(content.equals(16)) {
                // Double dot
                int centerX = renderer.centerX;
                float headHeightF = renderer.noteHeadHeight;
                // The two dots sit dotOffset to either side of centre, where dotOffset is half of
                // the font's quarter-note width ratio times the head height.
                int dotOffset = (int) (renderer.musicFont.getNoteWidthRatio(NoteValue.QUARTER_NOTE) * headHeightF / 2.0F + 0.5F);
                int x = centerX + 0;
                int y = symbolY + 0;
                renderer.symbolPaint.setAlpha(255);
                c.drawBitmap(renderer.dotBitmap, x - renderer.dotHalfWidth - dotOffset, y - renderer.dotHalfHeight, renderer.symbolPaint);
                c.drawBitmap(renderer.dotBitmap, x - renderer.dotHalfWidth + dotOffset, y - renderer.dotHalfHeight, renderer.symbolPaint);
            } else if(content.equals(32)) {
                // Rests group button
                int leftX = renderer.centerX - renderer.symbolSpacing;
                NoteValue quarterRest = NoteValue.QUARTER_REST;
                renderer.drawNoteValue(c, leftX, 0, renderer.getSymbolY(quarterRest), quarterRest, 255);
                int rightX = renderer.centerX + renderer.symbolSpacing;
                NoteValue eighthRest = NoteValue.EIGHTH_REST;
                renderer.drawNoteValue(c, rightX, 0, renderer.getSymbolY(eighthRest), eighthRest, 255);
            } else if(content.equals(64)) {
                // Tuplets group button
                renderer.drawText(c, renderer.centerX, 0, renderer.getSymbolY(content), "2,3\u2026", 255);
            }
        }

        return bitmap;
    }

    /*
     * Each note value corresponds to an integer ID. These IDs are mapped
     * to the IDs assigned to the buttons in the wheel.
     */
    public final int getNoteButtonId(int noteValueId) {
        // Ids 556 to 561 run quarter, eighth, sixteenth, thirty-second, whole, half, so whole and
        // half take the two highest ids; any other denominator gives 0, which getButtonNoteValue
        // turns into null.
        switch(noteValueId) {
            case 1:
                return 560;
            case 2:
                return 561;
            case 4:
                return 556;
            case 8:
                return 557;
            case 16:
                return 558;
            case 32:
                return 559;
        }
        return 0;
    }

    public final int getRestButtonId(int restValueId) {
        // Same layout as getNoteButtonId shifted by 49: quarter rest 605 through thirty-second
        // 608, then whole 609 and half 610; unknown values give 0.
        switch(restValueId) {
            case 1:
                return 609;
            case 2:
                return 610;
            case 4:
                return 605;
            case 8:
                return 606;
            case 16:
                return 607;
            case 32:
                return 608;
        }
        return 0;
    }

    public final int getTupletButtonId(Tuplet tuplet) {
        // Compares by identity against the nine quarter-note tuplet constants, the form tupletList
        // stores, which get ids 655 to 663; any other tuplet gives 0.
        if(tuplet == Tuplet.QUARTER_NOTE_DUPLET) {
            return 655;
        } else if(tuplet == Tuplet.QUARTER_NOTE_TRIPLET) {
            return 656;
        } else if(tuplet == Tuplet.QUARTER_NOTE_QUADRUPLET) {
            return 657;
        } else if(tuplet == Tuplet.QUARTER_NOTE_5_4_QUINTUPLET) {
            return 658;
        } else if(tuplet == Tuplet.QUARTER_NOTE_5_6_QUINTUPLET) {
            return 659;
        } else if(tuplet == Tuplet.QUARTER_NOTE_SEXTUPLET) {
            return 660;
        } else if(tuplet == Tuplet.QUARTER_NOTE_7_4_SEPTUPLET) {
            return 661;
        } else if(tuplet == Tuplet.QUARTER_NOTE_7_6_SEPTUPLET) {
            return 662;
        } else if(tuplet == Tuplet.QUARTER_NOTE_7_8_SEPTUPLET) {
            return 663;
        } else {
            return 0;
        }
    }

    // Button ids: 556-561 notes, 605-610 rests, 655-663 tuplets,
    // 705 rests group, 706 dot, 707 double dot, 708 tie, 709 tuplets group
    @Override
    public boolean handleButtonClick(int id) {

        // Tuplets group button toggles between the tuplet group and the main buttons, and the rest
        // group is hidden either way so at most one group is open. Every branch of this method
        // returns false.
        if(id == 709) {

            if(areTupletButtonsVisible()) {
                hideTupletButtons();
                hideRestButtons();
                showMainButtons();
            } else {
                hideMainButtons();
                hideRestButtons();
                for (View tupletButton : tupletButtons) {
                    if(tupletButton.getVisibility() != View.VISIBLE) {
                        tupletButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            return false;

        } else if(id >= 655 && id <= 663) {

            // Inverse of getTupletButtonId; the range check above guarantees exactly one branch
            // matches.
            Tuplet tuplet = null;
            if(id == 655) {
                tuplet = Tuplet.QUARTER_NOTE_DUPLET;
            } else if(id == 656) {
                tuplet = Tuplet.QUARTER_NOTE_TRIPLET;
            } else if(id == 657) {
                tuplet = Tuplet.QUARTER_NOTE_QUADRUPLET;
            } else if(id == 658) {
                tuplet = Tuplet.QUARTER_NOTE_5_4_QUINTUPLET;
            } else if(id == 659) {
                tuplet = Tuplet.QUARTER_NOTE_5_6_QUINTUPLET;
            } else if(id == 660) {
                tuplet = Tuplet.QUARTER_NOTE_SEXTUPLET;
            } else if(id == 661) {
                tuplet = Tuplet.QUARTER_NOTE_7_4_SEPTUPLET;
            } else if(id == 662) {
                tuplet = Tuplet.QUARTER_NOTE_7_6_SEPTUPLET;
            } else if(id == 663) {
                tuplet = Tuplet.QUARTER_NOTE_7_8_SEPTUPLET;
            }

            // Tapping the pending tuplet again cancels it; tapping a different one replaces it.
            if(selectedTuplet == tuplet) {
                selectedTuplet = null;
            } else {
                selectedTuplet = tuplet;
            }

            // Picking a tuplet closes the group and shows the main buttons again, where the note
            // or rest for the tuplet is chosen next.
            if(areTupletButtonsVisible()) {
                hideTupletButtons();
                hideRestButtons();
                showMainButtons();
            }

            return false;

        } else if(id >= 556 && id <= 561) {

            // A pending tuplet is rebuilt with this button's note value and the pending tuplet's
            // two numbers, e.g. the eighth-note button (557) gives Tuplet.get(8, first, second);
            // the selection is then cleared so the following note is plain.
            if(selectedTuplet != null) {
                if(listener != null) {
                    ((RhythmWheelListener)listener).onTupletSelected(Tuplet.get(getButtonNoteValue(id).getValue(), selectedTuplet.getFirstNumber(), selectedTuplet.getSecondNumber()), false);
                }
                selectedTuplet = null;
            } else {
                if(listener != null) {
                    ((RhythmWheelListener)listener).onNoteValueSelected(getButtonNoteValue(id));
                }
            }
            return false;

        } else if(id >= 605 && id <= 610) {

            // Stays true when a tuplet is sent or no listener is set, so in those cases the rest
            // group closes.
            boolean completedFractionalParts = true;
            if(selectedTuplet != null) {
                if(listener != null) {
                    ((RhythmWheelListener)listener).onTupletSelected(Tuplet.get(getButtonNoteValue(id).getValue(), selectedTuplet.getFirstNumber(), selectedTuplet.getSecondNumber()), true);
                }
                selectedTuplet = null;
            } else {
                if(listener != null) {
                    completedFractionalParts = ((RhythmWheelListener)listener).onNoteValueSelected(getButtonNoteValue(id));
                }
            }
            // The rest group stays open only while the listener's onNoteValueSelected returns
            // false.
            if(completedFractionalParts && areRestButtonsVisible()) {
                hideRestButtons();
                hideTupletButtons();
                showMainButtons();
            }
            return false;

        }

        switch(id) {
            case 705:
                // Rests group button: the same toggle as the tuplet group, with the tuplet group
                // hidden before the rests are shown.
                if(areRestButtonsVisible()) {
                    hideRestButtons();
                    hideTupletButtons();
                    showMainButtons();
                } else {
                    hideTupletButtons();
                    hideMainButtons();
                    for (View restButton : restButtons) {
                        if(restButton.getVisibility() != View.VISIBLE) {
                            restButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case 706:
                // Dot, double dot and tie only notify the listener; the wheel keeps no toggle
                // state for them.
                if(listener != null) {
                    ((RhythmWheelListener)listener).onDotToggled();
                }
                break;
            case 707:
                if(listener != null) {
                    ((RhythmWheelListener)listener).onDoubleDotToggled();
                }
                break;
            case 708:
                if(listener != null) {
                    ((RhythmWheelListener)listener).onTieToggled();
                }
                break;
        }
        return false;
    }

    /**
     * Inverse of getNoteButtonId and getRestButtonId; any other id, including 0, yields null.
     */
    public final NoteValue getButtonNoteValue(int id) {

        switch(id) {
            case 556:
                return NoteValue.QUARTER_NOTE;
            case 557:
                return NoteValue.EIGHTH_NOTE;
            case 558:
                return NoteValue.SIXTEENTH_NOTE;
            case 559:
                return NoteValue.THIRTY_SECOND_NOTE;
            case 560:
                return NoteValue.WHOLE_NOTE;
            case 561:
                return NoteValue.HALF_NOTE;

            case 605:
                return NoteValue.QUARTER_REST;
            case 606:
                return NoteValue.EIGHTH_REST;
            case 607:
                return NoteValue.SIXTEENTH_REST;
            case 608:
                return NoteValue.THIRTY_SECOND_REST;
            case 609:
                return NoteValue.WHOLE_REST;
            case 610:
                return NoteValue.HALF_REST;
        }

        return null;

    }

    @Override
    public void populateButtons() {

        // Rests go on the main wheel when they fit in it together with the notes
        boolean restsOnMainWheel = noteValueIds.size() + restValueIds.size() <= 8;

        // Without a small wheel setUp left totalButtonCount at 8 or less, so notes plus rests are
        // also at most 8 and the rests always go on the main wheel.
        if(hasSmallWheel) {
            mainWheelButtonCount = noteValueIds.size();
            if(restsOnMainWheel) {
                mainWheelButtonCount = restValueIds.size() + noteValueIds.size();
            }
        } else {
            mainWheelButtonCount = totalButtonCount;
        }

        // The small wheel holds the rests group button when rests don't fit on the main wheel,
        // plus one button each for dot, double dot and tie.
        smallWheelButtonCount = 0;
        if(hasSmallWheel) {
            if(!restsOnMainWheel) {
                smallWheelButtonCount++;
            }
            if(hasDot) {
                smallWheelButtonCount++;
            }
            if(hasDoubleDot) {
                smallWheelButtonCount++;
            }
            if(hasTie) {
                smallWheelButtonCount++;
            }
        }

        // Tuplets get their own group when there are too many of them
        boolean groupTuplets = tupletList.size() > 0 && tupletList.size() + smallWheelButtonCount > 6;
        // With the default set of 6 notes, 6 rests, 9 tuplets, dot, double dot and tie, the 24
        // buttons need a small wheel; the 12 notes and rests exceed 8, so the small wheel has 4
        // buttons, 9 + 4 > 6 groups the tuplets, and the wheels end with 6 main and 5 small
        // buttons.
        if(groupTuplets) {
            smallWheelButtonCount++;
            tupletButtonCount = tupletList.size();
        } else {
            smallWheelButtonCount += tupletList.size();
        }

        // noteValueIds is sorted, so starting at the quarter note adds 4, 8, 16, 32 here and 1, 2
        // at the end; without a quarter note the loop starts at index 0 and the final loop adds
        // nothing.
        int quarterNoteIndex = noteValueIds.indexOf((Integer)4);
        if(quarterNoteIndex == -1) {
            quarterNoteIndex = 0;
        }

        // Main notes from the quarter note onwards
        for(int i = quarterNoteIndex; i < noteValueIds.size(); i++) {
            int noteValue = getNoteButtonId(noteValueIds.get(i));
            addMainButton(noteValue, createButtonBitmap(getButtonNoteValue(noteValue)), null, 0);
        }

        if(restsOnMainWheel) {

            // A reversed copy: rests are added from the thirty-second rest up to the whole rest,
            // and the field keeps its order for the next pass.
            ArrayList<Integer> reversedRestValueIds = new ArrayList<Integer>(restValueIds);
            Collections.reverse(reversedRestValueIds);

            for(int i = 0; i < reversedRestValueIds.size(); i++) {
                int noteValue = getRestButtonId(reversedRestValueIds.get(i));
                addMainButton(noteValue, createButtonBitmap(getButtonNoteValue(noteValue)), null, 0);
            }

        } else {
            restButtonCount = restValueIds.size();
            // Rests starting from the quarter rest, wrapping around
            int quarterRestIndex = restValueIds.indexOf((Integer)4);
            if(quarterRestIndex == -1) {
                quarterRestIndex = 0;
            }
            // With all six rests the quarter rest is at index 2, so the group order is 4, 8, 16,
            // 32, 1, 2.
            for(int i = 0; i < restValueIds.size(); i++) {
                int noteValue = getRestButtonId(restValueIds.get((i + quarterRestIndex) % restValueIds.size()));
                addGroupedButton(noteValue, createButtonBitmap(getButtonNoteValue(noteValue)), null,
                        restButtonCount, restButtons, false, 0);
            }
        }

        if(hasSmallWheel && !restsOnMainWheel) {
            // 32 is createButtonBitmap's code for the rests group face.
            addSmallButton(705, createButtonBitmap(32), null, 0);
        }

        // Dot, double dot and tie each go on the small wheel when there is one, otherwise on the
        // main wheel; 8 and 16 are the dot and double-dot face codes.
        if(hasDot) {
            if(hasSmallWheel) {
                addSmallButton(706, createButtonBitmap(8), null, 0);
            } else {
                addMainButton(706, createButtonBitmap(8), null, 0);
            }
        }
        if(hasDoubleDot) {
            if(hasSmallWheel) {
                addSmallButton(707, createButtonBitmap(16), null, 0);
            } else {
                addMainButton(707, createButtonBitmap(16), null, 0);
            }
        }
        if(hasTie) {
            if(hasSmallWheel) {
                addSmallButton(708, createButtonBitmap(Tie.TIE), null, 0);
            } else {
                addMainButton(708, createButtonBitmap(Tie.TIE), null, 0);
            }
        }

        if(groupTuplets) {
            addSmallButton(709, createButtonBitmap(64), null, 0);
        }

        // Each tuplet goes into the tuplet group, onto the small wheel or onto the main wheel, in
        // tupletList order.
        for(int i = 0; i < tupletList.size(); i++) {
            Tuplet tuplet = tupletList.get(i);
            if(groupTuplets) {
                addGroupedButton(getTupletButtonId(tuplet), createButtonBitmap(tuplet), null,
                    tupletButtonCount, tupletButtons, false, 0);
            } else {
                if(hasSmallWheel) {
                    addSmallButton(getTupletButtonId(tuplet), createButtonBitmap(tuplet), null, 0);
                } else {
                    addMainButton(getTupletButtonId(tuplet), createButtonBitmap(tuplet), null, 0);
                }
            }
        }

        // Remaining main notes before the quarter note
        for(int i = 0; i < quarterNoteIndex; i++) {
            int noteValue = getNoteButtonId(noteValueIds.get(i));
            addMainButton(noteValue, createButtonBitmap(getButtonNoteValue(noteValue)), null, 0);
        }

        // Newly added grouped buttons are hidden so the wheel starts on the main buttons with both
        // groups closed.
        hideRestButtons();
        hideTupletButtons();
        showMainButtons();

    }

    /**
     * setVisibility is called only on buttons whose state actually changes; the hide helpers below
     * do the same with GONE.
     */
    public final void showMainButtons() {
        for(View button : mainButtons) {
            if(button.getVisibility() != View.VISIBLE) {
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void hideMainButtons() {
        for(View button : mainButtons) {
            if(button.getVisibility() != View.GONE) {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks only the first button because this class shows and hides each group as a whole; an
     * empty group counts as hidden.
     */
    public final boolean areRestButtonsVisible() {
        return restButtons.size() > 0 && restButtons.get(0).getVisibility() == View.VISIBLE;
    }

    public final void hideRestButtons() {
        for(View button : restButtons) {
            if(button.getVisibility() != View.GONE) {
                button.setVisibility(View.GONE);
            }
        }
    }

    public final boolean areTupletButtonsVisible() {
        return tupletButtons.size() > 0 && tupletButtons.get(0).getVisibility() == View.VISIBLE;
    }

    public final void hideTupletButtons() {
        for(View button : tupletButtons) {
            if(button.getVisibility() != View.GONE) {
                button.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Returns early when the state is unchanged; otherwise the grouped rest and tuplet buttons
        // get the same state as the wheel.
        if(enabled == isEnabled()) {
            return;
        }
        super.setEnabled(enabled);
        for(View button : restButtons) {
            button.setEnabled(enabled);
        }
        for(View button : tupletButtons) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Records a tuplet in its quarter-note form and makes sure a note button exists for the
     * tuplet's own note value, e.g. a tuplet on eighth notes adds the matching quarter-note tuplet
     * and note value 8.
     */
    public final void addTupletWithNoteValue(Tuplet tuplet) {
        // Tuplets are stored with a quarter note value
        Tuplet quarterTuplet = Tuplet.get(4,
                tuplet.getFirstNumber(), tuplet.getSecondNumber());
        // Duplicates are skipped in both lists through contains, so several enabled tuplets that
        // share numbers or a note value add each entry once.
        if(!tupletList.contains(quarterTuplet)) {
            tupletList.add(quarterTuplet);
        }
        if(!noteValueIds.contains((Integer)tuplet.getNoteValue().getValue())) {
            noteValueIds.add((Integer)tuplet.getNoteValue().getValue());
        }
    }

    /**
     * Rebuilds all wheel content from scratch, so a second call replaces the earlier setup; when
     * drillConfig is non-null with type 1 or 2, enabledItems must be set beforehand.
     */
    public void setUp(ColorTheme mainTheme, int defaultButton, boolean setRestButtonsOnRightSide, RhythmWheelListener wheelListener) {
        noteValueIds = new ArrayList<Integer>();
        restValueIds = new ArrayList<Integer>();
        tupletList = new ArrayList<Tuplet>();
        hasTie = false;
        hasDot = false;
        hasDoubleDot = false;
        // Type 1 uses only enabled items: a dotted or double-dotted value turns on that button,
        // and every note or rest adds its getValue to the matching id list.
        if(drillConfig != null && drillConfig.inputWheelType == 1) {
            for (Map.Entry<MusicItem, Boolean> entry : enabledItems.entrySet()) {
                if(entry.getValue()) {
                    MusicItem musicItem = entry.getKey();
                    if(musicItem instanceof NoteValue) {
                        NoteValue noteValue = (NoteValue) musicItem;
                        if(noteValue.isDotted()) {
                            hasDot = true;
                        }
                        if(noteValue.isDoubleDotted()) {
                            hasDoubleDot = true;
                        }
                        if(noteValue.isNote()) {
                            if(!noteValueIds.contains((Integer)noteValue.getValue())) {
                                noteValueIds.add((Integer)noteValue.getValue());
                            }
                        } else if(noteValue.isRest()) {
                            if(!restValueIds.contains((Integer)noteValue.getValue())) {
                                restValueIds.add((Integer)noteValue.getValue());
                            }
                        }
                    } else if(musicItem instanceof Tie) {
                        hasTie = true;
                    } else if(musicItem instanceof Tuplet) {
                        addTupletWithNoteValue((Tuplet)musicItem);
                    }
                }
            }
        } else {
            // Any other config offers all six note values and rests together with tie, dot and
            // double dot.
            noteValueIds.add(1);
            noteValueIds.add(2);
            noteValueIds.add(4);
            noteValueIds.add(8);
            noteValueIds.add(16);
            noteValueIds.add(32);
            restValueIds.add(1);
            restValueIds.add(2);
            restValueIds.add(4);
            restValueIds.add(8);
            restValueIds.add(16);
            restValueIds.add(32);
            hasTie = true;
            hasDot = true;
            hasDoubleDot = true;
            // Type 2 limits only the tuplets to the enabled ones; any other type offers all nine
            // quarter-note tuplets.
            if(drillConfig != null && drillConfig.inputWheelType == 2) {
                for (Map.Entry<MusicItem, Boolean> entry : enabledItems.entrySet()) {
                    if(entry.getValue()) {
                        MusicItem musicItem = entry.getKey();
                        if(musicItem instanceof Tuplet) {
                            addTupletWithNoteValue((Tuplet)musicItem);
                        }
                    }
                }
            } else {
                tupletList.add(Tuplet.QUARTER_NOTE_DUPLET);
                tupletList.add(Tuplet.QUARTER_NOTE_TRIPLET);
                tupletList.add(Tuplet.QUARTER_NOTE_QUADRUPLET);
                tupletList.add(Tuplet.QUARTER_NOTE_5_4_QUINTUPLET);
                tupletList.add(Tuplet.QUARTER_NOTE_5_6_QUINTUPLET);
                tupletList.add(Tuplet.QUARTER_NOTE_SEXTUPLET);
                tupletList.add(Tuplet.QUARTER_NOTE_7_4_SEPTUPLET);
                tupletList.add(Tuplet.QUARTER_NOTE_7_6_SEPTUPLET);
                tupletList.add(Tuplet.QUARTER_NOTE_7_8_SEPTUPLET);
            }
        }

        // Sorted ascending so populateButtons can locate the quarter value and rely on
        // whole-to-thirty-second order.
        Collections.sort(noteValueIds);
        Collections.sort(restValueIds);

        totalButtonCount = noteValueIds.size() + restValueIds.size() +
            tupletList.size();
        if(hasTie) {
            totalButtonCount++;
        }
        if(hasDot) {
            totalButtonCount++;
        }
        if(hasDoubleDot) {
            totalButtonCount++;
        }

        // More than 8 buttons moves the extras to a small wheel; the default set has 24.
        hasSmallWheel = totalButtonCount > 8;

        symbolRenderer = new RhythmSymbolRenderer(getContext(), mainTheme);

        boolean smallWheel = hasSmallWheel;
        // The resource integer is a percentage, so a value of 50 becomes 0.5.
        float relativeSize = getResources().getInteger(R.integer.smallWheel_relativeSize) / 100f;
        int strokeColor = ThemeUtils.getAttrColor(getContext(), R.attr.App_RhythmInputWheelStrokeColor);
        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.rhythmInputWheel_strokeWidth);
        int size = getResources().getDimensionPixelSize(R.dimen.rhythmInputWheel_button_size);
        int imageTint = ThemeUtils.getAttrColor(getContext(), R.attr.App_RhythmInputWheelImageButtonTint);
        hasSmallWheel = smallWheel;
        smallWheelRelativeSize = relativeSize;
        defaultButtonId = defaultButton;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        buttonSize = size;
        buttonLayout = R.layout.wheel_button;
        smallButtonLayout = R.layout.wheel_button;
        imageButtonLayout = R.layout.wheel_imagebutton;
        smallImageButtonLayout = R.layout.wheel_imagebutton;
        imageButtonTint = imageTint;

        // Resets the base wheel's layout, rotation, fling and touch state so a repeated setUp
        // starts from no rotation or touched button.
        buttonsLaidOut = false;
        restButtonsOnRightSide = setRestButtonsOnRightSide;
        listener = wheelListener;
        snapToButtons = true;
        rotating = false;
        flinging = false;
        touchedButton = null;
        buttonClickListener = null;

        buttonClickListener = new AddStaffClickListener(this);
        // Buttons are built now only if the view already has a nonzero size; otherwise the fields
        // above are only stored.
        if(viewWidth != 0 && viewHeight != 0) {
            createButtons();
        }

    }

}
