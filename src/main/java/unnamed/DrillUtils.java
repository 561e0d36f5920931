/*
 * Gathers static helpers for drills identified by integer type codes 20 to 24 and by arcade
 * levels, along with tinting and clickability helpers for a text input layout's end icon button,
 * and RSA key and signature helpers. The drill-type predicates feed one another: each behavior
 * flag near the end reduces to a check of 20, of the pair 21 and 23, of 22 and 24, or of 23 and
 * 24, so changing a base predicate changes every flag built on it. getArcadeConfig fetches a
 * default configuration for the key's drill type and then overwrites tempo, bar and note limits
 * and fills the allowed time signatures and rhythm elements for the key's level. parsePublicKey
 * turns text into an RSA PublicKey and rethrows any failure unchecked, while verifySignature
 * reports every Exception as false. None of the static helpers keeps state between calls.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.RhythmElement;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * Declared abstract, yet only the three instance methods below can be overridden; every other
 * method is static and called on the class itself.
 */
public abstract class DrillUtils {
    /**
     * Shared zero-length array; because it has no slots, handing the same instance to many callers
     * exposes nothing they could change.
     */
    public static final int[] EMPTY_INTS = {};
    public static final Object LOCK = new Object();

    /**
     * Base default reports disabled; a subclass that overrides only one of these three methods
     * keeps the other two at their inert defaults.
     */
    public boolean isEnabled() {
        return false;
    }

    /**
     * Receives the new enabled flag; the base version discards it, so any reaction has to live in
     * an override.
     */
    public void onStateChanged(boolean enabled) {

    }

    /**
     * Receives the new focus flag; like onStateChanged, the base version does nothing with it.
     */
    public void onFocusChanged(boolean hasFocus) {

    }

    /**
     * Tints the end icon using the parent layout's drawable state as well as the button's own, so
     * the icon can follow states the layout holds but the button may not. A stateful tint list is
     * resolved to one fixed color at call time, so the method must run again whenever either state
     * changes. A null tintList clears the tint, and a null mode leaves the drawable's current mode
     * in place.
     */
    public static void applyIconTint(TextInputLayout layout,
                               CheckableImageButton button,
                               ColorStateList tintList, PorterDuff.Mode porterDuff) {
        // With no drawable nothing is tinted, and the final comparison finds both sides null, so
        // the call has no effect.
        Drawable drawable = button.getDrawable();
        if (drawable != null) {
            // wrap may return a different object from the one the button holds, and mutate gives
            // it its own state, so the tint set below does not spread to other views sharing the
            // same drawable resource.
            drawable = DrawableCompat.wrap(drawable).mutate();
            // Only a stateful list needs the merged state lookup; a single-color list, or null,
            // can be handed to the drawable directly.
            if (tintList != null && tintList.isStateful()) {
                // The layout's states go first in the merged array and the button's follow them.
                int[] drawableState = layout.getDrawableState();
                int[] buttonDrawableState = button.getDrawableState();
                int stateCount = drawableState.length;
                // Grows the layout's state array so it can hold both sets; for a layout with two
                // states and a button with one, the result has three entries with the button's
                // state at index 2.
                drawableState = Arrays.copyOf(drawableState, stateCount + buttonDrawableState.length);
                // Fills the tail, which copyOf padded with zeros, with the button's own states.
                System.arraycopy(buttonDrawableState, 0, drawableState, stateCount, buttonDrawableState.length);
                // Looks up the color for the combined states, falling back to the list's default
                // color when none of its entries matches them.
                int colorForState = tintList.getColorForState(drawableState, tintList.getDefaultColor());
                // Freezes the tint at that single color; the icon keeps it through later state
                // changes until this method is called again.
                drawable.setTintList(ColorStateList.valueOf(colorForState));
            } else {
                // Passed through as given, so a null list removes any tint the drawable had.
                drawable.setTintList(tintList);
            }
            // Skipping a null mode keeps whatever tint mode the drawable already uses instead of
            // overwriting it.
            if (porterDuff != null) {
                drawable.setTintMode(porterDuff);
            }
        }
        // Replaces the image only when wrapping produced a new object, avoiding a redundant set
        // when the drawable is already the one shown.
        if (button.getDrawable() != drawable) {
            button.setImageDrawable(drawable);
        }

    }

    /**
     * Checks the lower bound first, so when min exceeds max the result is min: clamp(5, 10, 3)
     * returns 10. In the usual case clamp(15, 0, 10) returns 10, clamp(-2, 0, 10) returns 0 and
     * clamp(4, 0, 10) returns 4.
     */
    public static int  clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    /**
     * Maps an integer code to an ImageView scale type; codes 0 to 6 each have a case, and any
     * other code falls back to CENTER, the same result as code 4.
     */
    public static ImageView.ScaleType scaleTypeFor(int type) {
        switch (type) {
            case 0: {
                return ImageView.ScaleType.FIT_XY;
            }
            case 1: {
                return ImageView.ScaleType.FIT_START;
            }
            case 2: {
                return ImageView.ScaleType.FIT_CENTER;
            }
            case 3: {
                return ImageView.ScaleType.FIT_END;
            }
            case 4: {
                return ImageView.ScaleType.CENTER;
            }
            // Codes 6 and 5 appear out of order in the switch, which does not affect the result: 5
            // gives CENTER_CROP and 6 gives CENTER_INSIDE.
            case 6: {
                return ImageView.ScaleType.CENTER_INSIDE;
            }
            case 5: {
                return ImageView.ScaleType.CENTER_CROP;
            }
        }
        // Reached for negative codes and for codes above 6.
        return ImageView.ScaleType.CENTER;
    }


    /**
     * Returns a new raw list of the children whose visibility is VISIBLE, in child index order;
     * INVISIBLE and GONE children are left out, and a group with no children yields an empty list.
     * The list is a snapshot, so children added or shown later do not appear in it.
     */
    public static ArrayList getVisibleChildren(ViewGroup group) {
        ArrayList result = new ArrayList();
        int childCount = group.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                result.add(child);
            }
        }

        return result;
    }


    /**
     * Maps a drill type code to its drawable; 22 and 24 share the dictation image, and any code
     * other than 20 to 24 returns 0, which is not a valid resource id, so callers need to check
     * for it before loading an image.
     */
    public static int getDrillImage(int drillType) {
        switch (drillType) {
            case 20:
                return R.drawable.drill_imitation;
            case 21:
                return R.drawable.drill_reading;
            case 22:
                return R.drawable.drill_dictation;
            case 23:
                return R.drawable.drill_two_voice_reading;
            case 24:
                return R.drawable.drill_dictation;
            default:
                return 0;
        }
    }

    /**
     * Plain alias of getDrillImage; both return the same value for every code.
     */
    public static int getDrillImageResource(int drillType) {
        return getDrillImage(drillType);
    }

    /**
     * Starts from the default arcade configuration for the key's drill type and then sets
     * level-specific fields and rhythm content for levels 1 to 11. The default is fetched before
     * the level is examined, so an unknown level still calls getDefaultArcadeConfig and then
     * returns null, dropping that object. Fields a level does not set, such as timeLimit and
     * aimedNumberOfBarsPerQuestion in most levels, keep whatever the default gave them.
     */
    public static DrillConfig getArcadeConfig(ArcadeKey arcadeKey) {
        DrillConfig config = DrillConfig.getDefaultArcadeConfig(arcadeKey.getDrillType());
        switch (arcadeKey.getLevel()) {
            // Level 1: a single 4/4 meter at tempo 56, one or two bars per question and 2 to 12
            // notes, with the widest 4/4 element list, running from whole notes to the closing
            // quintuplet.
            case 1:
                config.tempo = 56;
                config.minNumberOfBarsPerQuestion = 1;
                config.maxNumberOfBarsPerQuestion = 2;
                config.minNumberOfNotes = 2;
                config.maxNumberOfNotes = 12;
                // Each level registers a time signature before adding elements under it, and the
                // copy calls in levels 10 and 11 rely on the source signature already holding its
                // full list.
                config.addTimeSignature(TimeSignature.FOUR_FOUR);
                // The two trailing numbers are passed through unchanged; in every two-number call
                // of this method the second number never decreases from one entry to the next, and
                // here it rises from 1 to 42.
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.WHOLE_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_HALF_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.HALF_NOTE), 4, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.QUARTER_NOTE), 8, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.EIGHTH_NOTE), 12, 1);
                // Rests begin at second number 5, after the five plain notes that share 1.
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.WHOLE_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_HALF_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.HALF_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.QUARTER_REST), 2, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.EIGHTH_REST), 2, 7);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_QUARTER_NOTE), 4, 9);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_QUARTER_REST), 1, 9);
                // A tuplet element takes the tuplet kind first and then its member values; here
                // three eighths under an eighth-note triplet.
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 3, 11);
                // The tie is added as an element of its own and carries the largest first number
                // in this list, 16.
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tie.TIE), 16, 15);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.SIXTEENTH_NOTE), 12, 19);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.SIXTEENTH_REST), 2, 23);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_EIGHTH_NOTE), 6, 27);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_EIGHTH_REST), 1, 27);
                // A two-value element pairing a double-dotted quarter with a sixteenth; together
                // they span a half note, just as the next entry's double-dotted half plus eighth
                // spans a whole note.
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE), 2, 29);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOUBLE_DOTTED_HALF_NOTE, NoteValue.EIGHTH_NOTE), 2, 29);
                // Mixed triplet groups follow: quarter plus eighth in either order and with rests
                // in each position, all sharing second number 31.
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_REST, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.QUARTER_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.HALF_NOTE, NoteValue.QUARTER_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.HALF_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 1, 39);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 2, 39);
                // The list ends with six sixteenths under a sextuplet and five under a 5:4
                // quintuplet, the last at second number 42.
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 4, 42);
                // Each level ends with break so control reaches the shared return of config.
                break;
            // Level 2 repeats level 1 entry for entry and differs only in setting timeLimit and
            // aimedNumberOfBarsPerQuestion; the two lists are separate calls, so editing one
            // leaves the other unchanged.
            case 2:
                config.tempo = 56;
                // Only levels 2, 5 and 8 set timeLimit, each to 28000, and each of them also sets
                // an aimed bar count lying inside its own min and max.
                config.timeLimit = 28000;
                config.minNumberOfBarsPerQuestion = 1;
                config.maxNumberOfBarsPerQuestion = 2;
                config.aimedNumberOfBarsPerQuestion = 1;
                config.minNumberOfNotes = 2;
                config.maxNumberOfNotes = 12;
                config.addTimeSignature(TimeSignature.FOUR_FOUR);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.WHOLE_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_HALF_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.HALF_NOTE), 4, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.QUARTER_NOTE), 8, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.EIGHTH_NOTE), 12, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.WHOLE_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_HALF_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.HALF_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.QUARTER_REST), 2, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.EIGHTH_REST), 2, 7);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_QUARTER_NOTE), 4, 9);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_QUARTER_REST), 1, 9);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 3, 11);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tie.TIE), 16, 15);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.SIXTEENTH_NOTE), 12, 19);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.SIXTEENTH_REST), 2, 23);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_EIGHTH_NOTE), 6, 27);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_EIGHTH_REST), 1, 27);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE), 2, 29);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOUBLE_DOTTED_HALF_NOTE, NoteValue.EIGHTH_NOTE), 2, 29);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_REST, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.QUARTER_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.HALF_NOTE, NoteValue.QUARTER_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.HALF_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 1, 39);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 2, 39);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 4, 42);
                break;
            // Level 3 keeps level 1's meter, tempo and limits but has a shorter list with no
            // tuplets; eighth notes move from second number 1 to 9 and later entries shift so the
            // list still never decreases: eighth rest 9, dotted quarter 13, and the tie at 10, 17
            // instead of 16, 15.
            case 3:
                config.tempo = 56;
                config.minNumberOfBarsPerQuestion = 1;
                config.maxNumberOfBarsPerQuestion = 2;
                config.minNumberOfNotes = 2;
                config.maxNumberOfNotes = 12;
                config.addTimeSignature(TimeSignature.FOUR_FOUR);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.WHOLE_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_HALF_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.HALF_NOTE), 4, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.QUARTER_NOTE), 8, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.WHOLE_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_HALF_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.HALF_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.QUARTER_REST), 2, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.EIGHTH_NOTE), 12, 9);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.EIGHTH_REST), 2, 9);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_QUARTER_NOTE), 4, 13);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_QUARTER_REST), 1, 13);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tie.TIE), 10, 17);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.SIXTEENTH_NOTE), 12, 19);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.SIXTEENTH_REST), 2, 23);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_EIGHTH_NOTE), 6, 27);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_EIGHTH_REST), 1, 27);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE), 2, 29);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOUBLE_DOTTED_HALF_NOTE, NoteValue.EIGHTH_NOTE), 2, 29);
                break;
            // Level 4 switches to 6/8 at tempo 48 with two or three bars and 3 to 11 notes; levels
            // 10 and 11 use the same list, value for value, for 12/8.
            case 4:
                config.tempo = 48;
                config.minNumberOfBarsPerQuestion = 2;
                config.maxNumberOfBarsPerQuestion = 3;
                config.minNumberOfNotes = 3;
                config.maxNumberOfNotes = 11;
                config.addTimeSignature(TimeSignature.SIX_EIGHT);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.DOTTED_HALF_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_NOTE), 8, 1);
                // Three eighths form one grouped element, separate from the lone eighth two lines
                // below, so the group and the single note carry their own numbers (12, 1 against
                // 12, 5).
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 12, 1);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.QUARTER_NOTE), 8, 5);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.EIGHTH_NOTE), 12, 5);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.DOTTED_HALF_REST), 1, 9);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_REST), 2, 9);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.HALF_REST), 1, 9);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.QUARTER_REST), 1, 9);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.EIGHTH_REST), 2, 11);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(Tie.TIE), 12, 15);
                // Likewise a pair of sixteenths is an element distinct from the lone sixteenth on
                // the next line.
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 8, 19);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_NOTE), 8, 23);
                // Duplets of two eighths close the list at second number 27, one of them starting
                // on a rest.
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 4, 27);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE), 4, 27);
                break;
            // Level 5 is level 4 plus timeLimit 28000, an aimed count of 2 bars and one more
            // element at the end.
            case 5:
                config.tempo = 48;
                config.timeLimit = 28000;
                config.minNumberOfBarsPerQuestion = 2;
                config.maxNumberOfBarsPerQuestion = 3;
                config.aimedNumberOfBarsPerQuestion = 2;
                config.minNumberOfNotes = 3;
                config.maxNumberOfNotes = 11;
                config.addTimeSignature(TimeSignature.SIX_EIGHT);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.DOTTED_HALF_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_NOTE), 8, 1);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 12, 1);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.QUARTER_NOTE), 8, 5);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.EIGHTH_NOTE), 12, 5);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.DOTTED_HALF_REST), 1, 9);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_REST), 2, 9);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.HALF_REST), 1, 9);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.QUARTER_REST), 1, 9);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.EIGHTH_REST), 2, 11);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(Tie.TIE), 12, 15);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 8, 19);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_NOTE), 8, 23);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 4, 27);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE), 4, 27);
                // This sixteenth rest uses the overload that takes a single number, 0, rather than
                // the two-number form every other entry in the level uses.
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_REST), 0);
                break;
            // Level 6 is level 4 without the two duplet entries; its bar range starts at 1 and its
            // minimum note count rises to 5.
            case 6:
                config.tempo = 48;
                config.minNumberOfBarsPerQuestion = 1;
                config.maxNumberOfBarsPerQuestion = 3;
                config.minNumberOfNotes = 5;
                config.maxNumberOfNotes = 11;
                config.addTimeSignature(TimeSignature.SIX_EIGHT);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.DOTTED_HALF_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_NOTE), 8, 1);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 12, 1);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.QUARTER_NOTE), 8, 5);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.EIGHTH_NOTE), 12, 5);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.DOTTED_HALF_REST), 1, 9);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_REST), 2, 9);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.HALF_REST), 1, 9);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.QUARTER_REST), 1, 9);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.EIGHTH_REST), 2, 11);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(Tie.TIE), 12, 15);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 8, 19);
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_NOTE), 8, 23);
                break;
            // Level 7 uses 4/8 and is level 1's list with every note and rest value halved and the
            // numbers kept: whole becomes half, eighth becomes sixteenth, an eighth-note triplet
            // becomes a sixteenth-note triplet, and the closing quintuplet uses thirty-second
            // notes.
            case 7:
                config.tempo = 56;
                config.minNumberOfBarsPerQuestion = 1;
                config.maxNumberOfBarsPerQuestion = 2;
                config.minNumberOfNotes = 2;
                config.maxNumberOfNotes = 12;
                config.addTimeSignature(TimeSignature.FOUR_EIGHT);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.HALF_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.QUARTER_NOTE), 4, 1);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.EIGHTH_NOTE), 8, 1);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_NOTE), 12, 1);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.HALF_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.QUARTER_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.EIGHTH_REST), 2, 5);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_REST), 2, 7);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_EIGHTH_NOTE), 4, 9);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_EIGHTH_REST), 1, 9);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 3, 11);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tie.TIE), 16, 15);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.THIRTY_SECOND_NOTE), 12, 19);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.THIRTY_SECOND_REST), 2, 23);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_SIXTEENTH_NOTE), 6, 27);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_SIXTEENTH_REST), 1, 27);
                // Halved from level 1's double-dotted quarter plus sixteenth: a double-dotted
                // eighth plus a thirty-second spans a quarter note.
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE), 2, 29);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE), 2, 29);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.SIXTEENTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_REST, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_REST, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_REST, NoteValue.SIXTEENTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_REST), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.THIRTY_SECOND_NOTE_TRIPLET, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE), 1, 39);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.THIRTY_SECOND_NOTE_SEXTUPLET, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE), 2, 39);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.THIRTY_SECOND_NOTE_5_4_QUINTUPLET, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE), 4, 42);
                break;
            // Level 8 repeats level 7 and adds timeLimit 28000 and an aimed count of 1 bar, the
            // same pairing as between levels 1 and 2.
            case 8:
                config.tempo = 56;
                config.timeLimit = 28000;
                config.minNumberOfBarsPerQuestion = 1;
                config.maxNumberOfBarsPerQuestion = 2;
                config.aimedNumberOfBarsPerQuestion = 1;
                config.minNumberOfNotes = 2;
                config.maxNumberOfNotes = 12;
                config.addTimeSignature(TimeSignature.FOUR_EIGHT);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.HALF_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.QUARTER_NOTE), 4, 1);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.EIGHTH_NOTE), 8, 1);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_NOTE), 12, 1);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.HALF_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.QUARTER_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.EIGHTH_REST), 2, 5);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_REST), 2, 7);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_EIGHTH_NOTE), 4, 9);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_EIGHTH_REST), 1, 9);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 3, 11);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tie.TIE), 16, 15);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.THIRTY_SECOND_NOTE), 12, 19);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.THIRTY_SECOND_REST), 2, 23);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_SIXTEENTH_NOTE), 6, 27);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_SIXTEENTH_REST), 1, 27);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE), 2, 29);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE), 2, 29);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.SIXTEENTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_REST, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_REST, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_REST, NoteValue.SIXTEENTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_REST), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.THIRTY_SECOND_NOTE_TRIPLET, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE), 1, 39);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.THIRTY_SECOND_NOTE_SEXTUPLET, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE), 2, 39);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tuplet.THIRTY_SECOND_NOTE_5_4_QUINTUPLET, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE), 4, 42);
                break;
            // Level 9 relates to level 7 as level 3 relates to level 1: no tuplets, sixteenths
            // moved to second number 9, dotted eighths to 13 and the tie to 10, 17.
            case 9:
                config.tempo = 56;
                config.minNumberOfBarsPerQuestion = 1;
                config.maxNumberOfBarsPerQuestion = 2;
                config.minNumberOfNotes = 2;
                config.maxNumberOfNotes = 12;
                config.addTimeSignature(TimeSignature.FOUR_EIGHT);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.HALF_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.QUARTER_NOTE), 4, 1);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.EIGHTH_NOTE), 8, 1);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.HALF_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.QUARTER_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.EIGHTH_REST), 2, 5);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_NOTE), 12, 9);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_REST), 2, 9);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_EIGHTH_NOTE), 4, 13);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_EIGHTH_REST), 1, 13);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(Tie.TIE), 10, 17);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.THIRTY_SECOND_NOTE), 12, 19);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.THIRTY_SECOND_REST), 2, 23);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_SIXTEENTH_NOTE), 6, 27);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOTTED_SIXTEENTH_REST), 1, 27);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE), 2, 29);
                config.addRhythmElement(TimeSignature.FOUR_EIGHT, new RhythmElement(NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE), 2, 29);
                break;
            // Level 10 mixes meters: up to three bars, at least five notes, and six time
            // signatures built from two written-out lists, 4/4 and 12/8, each copied to smaller
            // meters of the same kind.
            case 10:
                config.tempo = 56;
                config.minNumberOfBarsPerQuestion = 1;
                config.maxNumberOfBarsPerQuestion = 3;
                config.minNumberOfNotes = 5;
                config.maxNumberOfNotes = 12;
                // Levels 10 and 11 are the only ones that set mixedMetersType, to 1 and 2; every
                // other level keeps the default.
                config.mixedMetersType = 1;
                config.addTimeSignature(TimeSignature.FOUR_FOUR);
                // This 4/4 list matches level 1's entry for entry.
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.WHOLE_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_HALF_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.HALF_NOTE), 4, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.QUARTER_NOTE), 8, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.EIGHTH_NOTE), 12, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.WHOLE_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_HALF_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.HALF_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.QUARTER_REST), 2, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.EIGHTH_REST), 2, 7);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_QUARTER_NOTE), 4, 9);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_QUARTER_REST), 1, 9);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 3, 11);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tie.TIE), 16, 15);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.SIXTEENTH_NOTE), 12, 19);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.SIXTEENTH_REST), 2, 23);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_EIGHTH_NOTE), 6, 27);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_EIGHTH_REST), 1, 27);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE), 2, 29);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOUBLE_DOTTED_HALF_NOTE, NoteValue.EIGHTH_NOTE), 2, 29);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_REST, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.QUARTER_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.HALF_NOTE, NoteValue.QUARTER_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.HALF_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 1, 39);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 2, 39);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 4, 42);

                // 3/4 and 2/4 take their elements from 4/4 through copyTimeSignatureRhythmElements
                // rather than listing them, and the copies come after the last 4/4 entry, when the
                // source list is complete.
                config.addTimeSignature(TimeSignature.THREE_FOUR);
                config.copyTimeSignatureRhythmElements(TimeSignature.FOUR_FOUR, TimeSignature.THREE_FOUR);

                config.addTimeSignature(TimeSignature.TWO_FOUR);
                config.copyTimeSignatureRhythmElements(TimeSignature.FOUR_FOUR, TimeSignature.TWO_FOUR);

                // The compound meters are registered with the two-argument addTimeSignature and
                // the value 2, while the simple meters above use the one-argument form.
                config.addTimeSignature(TimeSignature.TWELVE_EIGHT, 2);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.DOTTED_HALF_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_NOTE), 8, 1);
                // Same 12/8 list as level 4's 6/8 list, written out again rather than copied.
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 12, 1);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.QUARTER_NOTE), 8, 5);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.EIGHTH_NOTE), 12, 5);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.DOTTED_HALF_REST), 1, 9);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_REST), 2, 9);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.HALF_REST), 1, 9);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.QUARTER_REST), 1, 9);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.EIGHTH_REST), 2, 11);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(Tie.TIE), 12, 15);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 8, 19);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_NOTE), 8, 23);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 4, 27);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE), 4, 27);

                // 9/8 and 6/8 copy from 12/8 once its list is complete, the same way 3/4 and 2/4
                // copy from 4/4.
                config.addTimeSignature(TimeSignature.NINE_EIGHT, 2);
                config.copyTimeSignatureRhythmElements(TimeSignature.TWELVE_EIGHT, TimeSignature.NINE_EIGHT);
    
                config.addTimeSignature(TimeSignature.SIX_EIGHT, 2);
                config.copyTimeSignatureRhythmElements(TimeSignature.TWELVE_EIGHT, TimeSignature.SIX_EIGHT);
                break;
            // Level 11 is level 10 with mixedMetersType 2 and tempo 60, the only level above 56.
            case 11:
                // The only tempo change from level 10; every element and limit below matches it.
                config.tempo = 60;
                config.minNumberOfBarsPerQuestion = 1;
                config.maxNumberOfBarsPerQuestion = 3;
                config.minNumberOfNotes = 5;
                config.maxNumberOfNotes = 12;
                config.mixedMetersType = 2;
                config.addTimeSignature(TimeSignature.FOUR_FOUR);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.WHOLE_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_HALF_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.HALF_NOTE), 4, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.QUARTER_NOTE), 8, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.EIGHTH_NOTE), 12, 1);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.WHOLE_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_HALF_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.HALF_REST), 1, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.QUARTER_REST), 2, 5);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.EIGHTH_REST), 2, 7);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_QUARTER_NOTE), 4, 9);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_QUARTER_REST), 1, 9);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 3, 11);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tie.TIE), 16, 15);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.SIXTEENTH_NOTE), 12, 19);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.SIXTEENTH_REST), 2, 23);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_EIGHTH_NOTE), 6, 27);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOTTED_EIGHTH_REST), 1, 27);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE), 2, 29);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(NoteValue.DOUBLE_DOTTED_HALF_NOTE, NoteValue.EIGHTH_NOTE), 2, 29);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_REST, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.QUARTER_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST), 1, 31);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.HALF_NOTE, NoteValue.QUARTER_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.HALF_NOTE), 1, 35);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 1, 39);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 2, 39);
                config.addRhythmElement(TimeSignature.FOUR_FOUR, new RhythmElement(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 4, 42);

                config.addTimeSignature(TimeSignature.THREE_FOUR);
                config.copyTimeSignatureRhythmElements(TimeSignature.FOUR_FOUR, TimeSignature.THREE_FOUR);

                config.addTimeSignature(TimeSignature.TWO_FOUR);
                config.copyTimeSignatureRhythmElements(TimeSignature.FOUR_FOUR, TimeSignature.TWO_FOUR);

                config.addTimeSignature(TimeSignature.TWELVE_EIGHT, 2);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.DOTTED_HALF_NOTE), 2, 1);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_NOTE), 8, 1);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 12, 1);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.QUARTER_NOTE), 8, 5);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.EIGHTH_NOTE), 12, 5);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.DOTTED_HALF_REST), 1, 9);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.DOTTED_QUARTER_REST), 2, 9);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.HALF_REST), 1, 9);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.QUARTER_REST), 1, 9);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.EIGHTH_REST), 2, 11);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(Tie.TIE), 12, 15);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE), 8, 19);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_NOTE), 8, 23);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 4, 27);
                config.addRhythmElement(TimeSignature.TWELVE_EIGHT, new RhythmElement(Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE), 4, 27);

                config.addTimeSignature(TimeSignature.NINE_EIGHT, 2);
                config.copyTimeSignatureRhythmElements(TimeSignature.TWELVE_EIGHT, TimeSignature.NINE_EIGHT);

                config.addTimeSignature(TimeSignature.SIX_EIGHT, 2);
                config.copyTimeSignatureRhythmElements(TimeSignature.TWELVE_EIGHT, TimeSignature.SIX_EIGHT);
                break;
            // Any level outside 1 to 11 yields null, so callers need to handle a missing
            // configuration.
            default:
                return null;
        }
        // The returned config is the default object with the level's changes applied to it in
        // place.
        return config;
    }

    /**
     * Alias of getArcadeConfig with identical results, null included.
     */
    public static DrillConfig getArcadeDrillConfig(ArcadeKey arcadeKey) {
        return getArcadeConfig(arcadeKey);
    }

    // Last value of the progression start..end with the given step.
    public static final int alignToStep(int start, int end, int step) {
        // Positive step: the answer is the largest value not above end that is congruent to start
        // modulo step. For start 0, end 10, step 3: end mod 3 is 1, start mod 3 is 0, difference
        // 1, result 9, the last of 0, 3, 6, 9.
        if (step > 0) {
            // When start is not below end, the method skips the arithmetic and falls through to
            // return end unchanged.
            if (start < end) {
                // Java's % keeps the sign of the dividend, so negative remainders are lifted into
                // 0..step-1 before use; for end -7 and step 3, -7 % 3 is -1 and endMod becomes 2.
                int endRemainder = end % step;
                int endMod = endRemainder < 0 ? endRemainder + step : endRemainder;
                int startRemainder = start % step;
                // Subtracting two values in 0..step-1 gives a number in -(step-1)..step-1, and %
                // step keeps it there; the next line lifts it into 0..step-1. For start -5, end 5,
                // step 4: endMod 1, startMod 3, (1-3) % 4 is -2, lifted to 2, so the result is 5 -
                // 2 = 3, the last of -5, -1, 3.
                int difference = (endMod - (startRemainder < 0 ? startRemainder + step : startRemainder)) % step;
                // Because difference is below step and start itself is a member at or below end,
                // the result never falls below start.
                return end - (difference < 0 ? difference + step : difference);
            }
        } else {
            // In this branch step is not positive, so this test holds only for a step of zero,
            // which is logged and answered with 0 instead of reaching a division by zero.
            if (step >= 0) {
                Logger2.error("Step is zero.");
                return 0;
            }

            // Negative step: the mirror of the positive case, giving the smallest value not below
            // end that is congruent to start modulo the step's size.
            if (start > end) {
                // The size of the step, used as a positive modulus so the remainder arithmetic
                // matches the positive case.
                int positiveStep = -step;
                int startRemainder = start % positiveStep;
                int startMod = startRemainder < 0 ? startRemainder + positiveStep : startRemainder;
                int endRemainder = end % positiveStep;
                int difference = (startMod - (endRemainder < 0 ? endRemainder + positiveStep : endRemainder)) % positiveStep;
                // For start 10, end 0, step -3: startMod 1, end mod 3 is 0, difference 1, result 0
                // + 1 = 1, the last of 10, 7, 4, 1.
                return (difference < 0 ? difference + positiveStep : difference) + end;
            }
        }

        // Reached when the progression cannot move toward end (start >= end for a positive step,
        // start <= end for a negative one); end comes back unchanged.
        return end;
    }

    /**
     * Builds an RSA public key from Base64 text holding X.509-encoded key material. Any failure,
     * from undecodable text to an unknown algorithm or a malformed key, leaves through sneakyThrow
     * as the original exception, unchecked at the call site, so the compiler does not remind
     * callers to catch InvalidKeySpecException.
     */
    public static final PublicKey parsePublicKey(String pem) {
        try {
            // Line breaks and the END marker are removed before decoding; what remains must be
            // pure Base64, since decode throws IllegalArgumentException on input it cannot read.
            byte[] keyBytes = Base64.decode(StringsKt.replace(StringsKt.replace(StringsKt.replace(pem, "\n", "", false), "", "", false),
                    "-----END PUBLIC KEY-----", "", false), 0);
            // Wraps the decoded bytes in the X.509 key specification that KeyFactory accepts for
            // public keys.
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            // generatePublic throws InvalidKeySpecException when the bytes are not an RSA key in
            // that encoding.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
            return key;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only tells the compiler that this path
            // ends here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Maps a drill type code to a navigation destination: 20 to imitation, 21 and 23 to reading,
     * 22 and 24 to dictations, the same pairs that isReadingType and isDictationType test.
     */
    public static Destination getDrillDestination(int drillType) {
        switch (drillType) {
            case 20:
                return Destination.RHYTHM_IMITATION;
            case 21:
            case 23:
                return Destination.RHYTHM_READING;
            case 22:
            case 24:
                return Destination.RHYTHM_DICTATIONS;
            // Any other code returns null, so callers need to check before navigating.
            default:
                return null;
        }
    }

    /**
     * True for 22 and 24, the two codes that share the dictation image and destination; several
     * flags below are defined through this test.
     */
    public static boolean isDictationType(int drillType) {
        return drillType == 22 || drillType == 24;
    }


    /**
     * True for 21 and 23, the codes mapped to the reading destination.
     */
    public static boolean isReadingType(int drillType) {
        return drillType == 21 || drillType == 23;
    }


    /**
     * True for 23 and 24, the second code of the reading pair and of the dictation pair; 20, 21
     * and 22 return false.
     */
    public static boolean isTwoVoiceOrDictation(int drillType) {
        return drillType == 23 || drillType == 24;
    }

    /**
     * Dictation drills: their time limit is an answer time in milliseconds, edited in whole
     * seconds, and they answer through the input wheel.
     */
    public static boolean isStandardType(int drillType) {
        // Delegates to isDictationType, so it is true for 22 and 24 only and changes whenever that
        // test changes.
        return isDictationType(drillType);
    }

    /**
     * Dictation drills are scored on the time taken to answer; the other drills on the precision
     * of the taps.
     */
    public static boolean isResponseTimeDrill(int drillType) {
        // Same test as isStandardType; the two stay in step only while both delegate to
        // isDictationType.
        return isDictationType(drillType);
    }

    /**
     * Drills whose questions are heard (imitation and dictation) end on a fallout note by default,
     * so the length of the last note can be heard. Reading drills only count the taps.
     */
    public static boolean hasFalloutNote(int drillType) {
        // True for 20, 22 and 24; false for the reading codes 21 and 23 and for every unknown
        // code.
        return drillType == 20 || isDictationType(drillType);
    }

    /**
     * In drills made of separate questions (imitation and dictation), a tempo changed while the
     * drill runs applies from the next question. Reading drills restart at the new tempo.
     */
    public static boolean isStackableDrill(int drillType) {
        // Same codes as hasFalloutNote, computed by a separate but identical expression, so
        // editing one does not change the other.
        return drillType == 20 || isDictationType(drillType);
    }

    /**
     * Reading drills restart at once with the new tempo, so no message announces it.
     */
    public static boolean hidesTempoChange(int drillType) {
        // True for 21 and 23 only.
        return isReadingType(drillType);
    }

    /**
     * Two-voice drills store two bars per position in their fixed questions, one per voice.
     */
    public static boolean usesDuplicatedBars(int drillType) {
        // True for 23 and 24 only, through isTwoVoiceOrDictation.
        return isTwoVoiceOrDictation(drillType);
    }

    /**
     * Resolves a stateful tint list against the merged states of the layout and the button, as
     * applyIconTint does, and sets the resulting single color. Unlike applyIconTint it applies no
     * tint mode, and when the list is null or not stateful, or the button has no drawable, it
     * leaves the icon as it is.
     */
    public static void applyErrorIconTint(TextInputLayout layout, CheckableImageButton button, ColorStateList tintList) {
        Drawable drawable = button.getDrawable();
        // All three conditions must hold; otherwise neither the drawable nor the button is
        // touched.
        if (button.getDrawable() != null && tintList != null && tintList.isStateful()) {
            int[] drawableState = layout.getDrawableState();
            int[] buttonDrawableState = button.getDrawableState();
            int stateCount = drawableState.length;
            drawableState = Arrays.copyOf(drawableState, stateCount + buttonDrawableState.length);
            System.arraycopy(buttonDrawableState, 0, drawableState, stateCount, buttonDrawableState.length);
            int colorForState = tintList.getColorForState(drawableState, tintList.getDefaultColor());
            // Wrapped and mutated only after the color is known, so tinting this drawable does not
            // reach other users of the same drawable resource.
            drawable = DrawableCompat.wrap(drawable).mutate();
            drawable.setTintList(ColorStateList.valueOf(colorForState));
            // Set back on every pass through this branch, even when wrap returned the very object
            // the button already held.
            button.setImageDrawable(drawable);
        }

    }

    /**
     * Derives the icon button's interaction flags from its listeners: clickable when it already
     * has a click listener, long-clickable when a long-click listener is passed, focusable when
     * either holds. The long-click listener is not attached here; only whether it is null counts,
     * and the click state is read from the button, so call this after setting or clearing its
     * click listener.
     */
    public static void updateClickableState(CheckableImageButton button, View.OnLongClickListener listener) {
        boolean clickable = button.hasOnClickListeners();
        boolean longClickable = listener != null;
        boolean focusable = clickable || longClickable;

        button.setFocusable(focusable);
        button.setClickable(clickable);
        // Pressable follows clickable, so a button without a click listener does not take the
        // pressed state.
        button.setPressable(clickable);
        button.setLongClickable(longClickable);
        // 1 and 2 are View.IMPORTANT_FOR_ACCESSIBILITY_YES and NO, so accessibility services skip
        // a button that can be neither clicked nor long-clicked.
        button.setImportantForAccessibility(focusable ? 1 : 2);
    }

    /**
     * Checks a Base64 signature over the UTF-8 bytes of data with the given public key. Every
     * Exception, whether from the algorithm lookup, an unsuitable key or undecodable signature
     * text, returns false, the same answer as a signature that does not match; Errors still
     * propagate.
     */
    public static final boolean verifySignature(PublicKey key, String data, String signature) {
        try {
            Signature instance = Signature.getInstance("");
            // initVerify must come before update; it binds the key and throws InvalidKeyException
            // if the key does not suit the algorithm.
            instance.initVerify(key);
            // The bytes are fixed as UTF-8, so the signature only matches if the same encoding of
            // the text was signed.
            byte[] bytes = data.getBytes(Charsets.UTF_8);
            instance.update(bytes);
            // The signature is decoded with flags 8 while the key text in parsePublicKey uses 0,
            // so the two strings are parsed with different Base64 options.
            byte[] signatureBytes = Base64.decode(signature, 8);
            return instance.verify(signatureBytes);
        } catch (Exception e) {
            return false;
        }
    }


    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and so never fails at run time; at the call site T is inferred
        // as RuntimeException, which lets checked exceptions pass without a throws clause, and the
        // declared return value is never produced.
        throw (T) thrown;
    }

}
