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

public abstract class DrillUtils {
    public static final int[] EMPTY_INTS = {};
    public static final Object LOCK = new Object();

    public boolean isEnabled() {
        return false;
    }

    public void onStateChanged(boolean enabled) {

    }

    public void onFocusChanged(boolean hasFocus) {

    }

    public static void applyIconTint(TextInputLayout layout,
                               CheckableImageButton button,
                               ColorStateList tintList, PorterDuff.Mode porterDuff) {
        Drawable drawable = button.getDrawable();
        if (drawable != null) {
            drawable = DrawableCompatHelper.wrap(drawable).mutate();
            if (tintList != null && tintList.isStateful()) {
                int[] drawableState = layout.getDrawableState();
                int[] buttonDrawableState = button.getDrawableState();
                int stateCount = drawableState.length;
                drawableState = Arrays.copyOf(drawableState, stateCount + buttonDrawableState.length);
                System.arraycopy(buttonDrawableState, 0, drawableState, stateCount, buttonDrawableState.length);
                int colorForState = tintList.getColorForState(drawableState, tintList.getDefaultColor());
                drawable.setTintList(ColorStateList.valueOf(colorForState));
            } else {
                drawable.setTintList(tintList);
            }
            if (porterDuff != null) {
                drawable.setTintMode(porterDuff);
            }
        }
        if (button.getDrawable() != drawable) {
            button.setImageDrawable(drawable);
        }

    }

    public static final Object awaitTask(TaskImpl task, SuspendContinuation continuation) {
        try {
            if (task.isComplete()) {
                Exception exception = task.getException();
                if (exception != null) {
                    throw exception;
                }
                if (task.canceled) {
                    throw new CancellationException("Task " + task + " was cancelled normally.");
                }
                return task.getResult();
            }
            CancellableTaskContinuation cancellableContinuation = new CancellableTaskContinuation(1, CoroutineUtils.intercepted(continuation));
            cancellableContinuation.initCancellability();

            ImmediateExecutor directExecutor = ImmediateExecutor.INSTANCE;
            ContinuationResumer continuationResumer = new ContinuationResumer(21, cancellableContinuation);
            TaskCompletionHandler taskCompletionHandler = new TaskCompletionHandler((Executor) directExecutor, (CompletionListener) continuationResumer);
            task.listenerQueue.add(taskCompletionHandler);

            task.flushIfComplete();
            return cancellableContinuation.getResult();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static int  clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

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
            case 6: {
                return ImageView.ScaleType.CENTER_INSIDE;
            }
            case 5: {
                return ImageView.ScaleType.CENTER_CROP;
            }
        }
        return ImageView.ScaleType.CENTER;
    }


    public static void plotSymmetricPoints(PixelSink pixelSink, int center, int size) {
        // concentric squares every second ring around the center
        for (int cornerDistanceFromCenter = 0; cornerDistanceFromCenter < size; cornerDistanceFromCenter += 2) {
            int low = center - cornerDistanceFromCenter;
            int high = center + cornerDistanceFromCenter;

            for (int x = low; x <= high; ++x) {
                pixelSink.set(x, low);
                pixelSink.set(x, high);
                pixelSink.set(low, x);
                pixelSink.set(high, x);
            }
        }

        // orientation marks at the corners
        int corner = center - size;
        pixelSink.set(corner, corner);
        pixelSink.set(corner + 1, corner);
        pixelSink.set(corner, corner + 1);
        int farCorner = center + size;
        pixelSink.set(farCorner, corner);
        pixelSink.set(farCorner, corner + 1);
        pixelSink.set(farCorner, farCorner - 1);
    }

    public static ArrayList findMatchingViews(View view, List pathElements,
                                              int index, int childIndex, String parentPath) {
        String testPath = parentPath + "." + childIndex;
        ArrayList resultList = new ArrayList<>();
        if (view != null) {
            if (index >= pathElements.size()) {
                resultList.add(new ViewMatch(view, testPath));
            } else {
                ViewPathElement element = (ViewPathElement) pathElements.get(index);
                String testTag = element.className;
                if (UiDialogs.areEqual(testTag, "..")) {
                    ViewParent currentParent = view.getParent();
                    if (currentParent instanceof ViewGroup) {
                        ArrayList visibleChildren = getVisibleChildren((ViewGroup) currentParent);
                        int childCount = visibleChildren.size();
                        for (int i = 0; i < childCount; i++) {
                            resultList.addAll(findMatchingViews((View) visibleChildren.get(i), pathElements, index + 1, i, testPath));
                        }
                    }
                    return resultList;
                }
                if (UiDialogs.areEqual(testTag, ".")) {
                    resultList.add(new ViewMatch(view, testPath));
                    return resultList;
                }
                int elementIndex = element.index;
                int matchBits = element.matchBits;
                if (elementIndex != -1 && childIndex != elementIndex) {
                    return resultList;
                }
                if (!UiDialogs.areEqual(view.getClass().getCanonicalName(), testTag)) {
                    Pattern pattern = Pattern.compile(".*android\\..*");
                    if (!pattern.matcher(testTag).matches()) {
                        return resultList;
                    }
                    List parts = StringSplitter.split(element.className, new String[]{"."}, 0, 6);
                    if (parts.isEmpty()) {
                        return resultList;
                    }
                    String simpleName = (String) ListUtils.getElement(1, parts);
                    if (!view.getClass().getSimpleName().equals(simpleName)) {
                        return resultList;
                    }
                }
                if ((matchBits & 1) > 0 && element.id != view.getId()) {
                    return resultList;
                }
                if ((matchBits & 2) > 0) {
                    String expectedText = element.text;
                    String plainTestText = ViewCompatHelper.getText(view);
                    String hashedTestText = HashUtils.toHexString(HashUtils.digest(plainTestText));
                    if (!UiDialogs.areEqual(expectedText, plainTestText) && !UiDialogs.areEqual(expectedText, hashedTestText)) {
                        return resultList;
                    }
                }
                String plainTag = "";
                if ((matchBits & 8) > 0) {
                    String expectedText = element.description;
                    String plainTestText;
                    if (view.getContentDescription() == null) {
                        plainTestText = "";
                    } else {
                        plainTestText = view.getContentDescription().toString();
                    }
                    String hashedTestText = HashUtils.toHexString(HashUtils.digest(plainTestText));
                    if (!UiDialogs.areEqual(expectedText, plainTestText) && !UiDialogs.areEqual(expectedText, hashedTestText)) {
                        return resultList;
                    }
                }
                if ((matchBits & 0x10) > 0) {
                    String expectedText = element.hint;
                    String plainTestText = ViewCompatHelper.getHint(view);
                    String hashedTestText = HashUtils.toHexString(HashUtils.digest(plainTestText));
                    if (!UiDialogs.areEqual(expectedText, plainTestText) && !UiDialogs.areEqual(expectedText, hashedTestText)) {
                        return resultList;
                    }
                }
                if ((matchBits & 4) > 0) {
                    String expectedText = element.tag;
                    if (view.getTag() != null) {
                        plainTag = view.getTag().toString();
                    }
                    String hashedTestText = HashUtils.toHexString(HashUtils.digest(plainTag));
                    if (!UiDialogs.areEqual(expectedText, plainTag) && !UiDialogs.areEqual(expectedText, hashedTestText)) {
                        return resultList;
                    }
                }
                if (index == pathElements.size() - 1) {
                    resultList.add(new ViewMatch(view, testPath));
                }
            }
            if (view instanceof ViewGroup) {
                ArrayList children = getVisibleChildren((ViewGroup) view);
                int childCount = children.size();
                for (int i = 0; i < childCount; i++) {
                    resultList.addAll(findMatchingViews((View) children.get(i), pathElements, index + 1, i, testPath));
                }
            }
        }
        return resultList;
    }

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


    public static BitBuffer correctBits(BitBuffer bits, int dataSize, int symbolBits) {
        int messageWords = bits.size / symbolBits;
        GaloisField galoisField;

        switch(symbolBits) {
            case 4:
                galoisField = GaloisField.WORD_SIZE_4;
                break;
            case 6:
                galoisField = GaloisField.WORD_SIZE_6;
                break;
            case 8:
                galoisField = GaloisField.WORD_SIZE_8;
                break;
            case 10:
                galoisField = GaloisField.WORD_SIZE_10;
                break;
            case 12:
                galoisField = GaloisField.WORD_SIZE_12;
                break;
            default:
                Logger2.error("Unsupported word size ".concat(String.valueOf(symbolBits)));
                return null;
        }

        CheckWordEncoder encoder = new CheckWordEncoder(galoisField);
        int totalWords = dataSize / symbolBits;
        int[] receivedData = new int[totalWords];

        for(int i = 0; i < messageWords; ++i) {
            int value = 0;

            for(int j = 0; j < symbolBits; ++j) {
                value |= bits.get(i * symbolBits + j) ? 1 << symbolBits - j - 1 : 0;
            }

            receivedData[i] = value;
        }

        encoder.encode(receivedData, totalWords - messageWords);
        int dataBitsRemainder = dataSize % symbolBits;
        BitBuffer correctedBits = new BitBuffer();
        correctedBits.appendBits(0, dataBitsRemainder);

        for(int i = 0; i < totalWords; ++i) {
            correctedBits.appendBits(receivedData[i], symbolBits);
        }

        return correctedBits;
    }

    public static int getDrillIcon(int drillType) {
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

    public static DrillConfig createArcadeConfig(ArcadeKey arcadeKey) {
        DrillConfig config = DrillConfig.getDefaultArcadeConfig(arcadeKey.getDrillType());
        switch (arcadeKey.getLevel()) {
            case 1:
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
            case 2:
                config.tempo = 56;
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
            case 4:
                config.tempo = 48;
                config.minNumberOfBarsPerQuestion = 2;
                config.maxNumberOfBarsPerQuestion = 3;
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
                break;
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
                config.addRhythmElement(TimeSignature.SIX_EIGHT, new RhythmElement(NoteValue.SIXTEENTH_REST), 0);
                break;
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
            case 10:
                config.tempo = 56;
                config.minNumberOfBarsPerQuestion = 1;
                config.maxNumberOfBarsPerQuestion = 3;
                config.minNumberOfNotes = 5;
                config.maxNumberOfNotes = 12;
                config.mixedMetersType = 1;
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
            case 11:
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
            default:
                return null;
        }
        return config;
    }

    // Last value of the progression start..end with the given step.
    public static final int alignToStep(int start, int end, int step) {
        if (step > 0) {
            if (start < end) {
                int endRemainder = end % step;
                int endMod = endRemainder < 0 ? endRemainder + step : endRemainder;
                int startRemainder = start % step;
                int difference = (endMod - (startRemainder < 0 ? startRemainder + step : startRemainder)) % step;
                return end - (difference < 0 ? difference + step : difference);
            }
        } else {
            if (step >= 0) {
                Logger2.error("Step is zero.");
                return 0;
            }

            if (start > end) {
                int positiveStep = -step;
                int startRemainder = start % positiveStep;
                int startMod = startRemainder < 0 ? startRemainder + positiveStep : startRemainder;
                int endRemainder = end % positiveStep;
                int difference = (startMod - (endRemainder < 0 ? endRemainder + positiveStep : endRemainder)) % positiveStep;
                return (difference < 0 ? difference + positiveStep : difference) + end;
            }
        }

        return end;
    }

    public static final PublicKey parsePublicKey(String pem) {
        try {
            byte[] keyBytes = Base64.decode(StringReplacer.replace(StringReplacer.replace(StringReplacer.replace(pem, "\n", ""), "", ""),
                    "-----END PUBLIC KEY-----", ""), 0);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
            return key;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final String fetchOpenIdKey(String keyId) {
        try {
            URL url = new URL("https", "" + AppConfig.domain, "/.well-known/oauth/openid/keys/");
            ReentrantLock lock = new ReentrantLock();
            Condition condition = lock.newCondition();
            ResultHolder resultHolder = new ResultHolder();
            AppConfig.getExecutor().execute(new KeyFetchTask(url, resultHolder, keyId, lock, condition));
            lock.lock();

            try {
                condition.await(5000L, TimeUnit.MILLISECONDS);
            } finally {
                lock.unlock();
            }

            return (String) resultHolder.value;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static DrillFragmentType getDrillFragmentType(int drillType) {
        switch (drillType) {
            case 20:
                return DrillFragmentType.RHYTHM_IMITATION;
            case 21:
            case 23:
                return DrillFragmentType.RHYTHM_READING;
            case 22:
            case 24:
                return DrillFragmentType.RHYTHM_DICTATIONS;
            default:
                return null;
        }
    }

    public static boolean isDictationType(int drillType) {
        return drillType == 22 || drillType == 24;
    }


    public static boolean isReadingType(int drillType) {
        return drillType == 21 || drillType == 23;
    }


    public static boolean isTwoVoiceOrDictation(int drillType) {
        return drillType == 23 || drillType == 24;
    }

    public static void applyErrorIconTint(TextInputLayout layout, CheckableImageButton button, ColorStateList tintList) {
        Drawable drawable = button.getDrawable();
        if (button.getDrawable() != null && tintList != null && tintList.isStateful()) {
            int[] drawableState = layout.getDrawableState();
            int[] buttonDrawableState = button.getDrawableState();
            int stateCount = drawableState.length;
            drawableState = Arrays.copyOf(drawableState, stateCount + buttonDrawableState.length);
            System.arraycopy(buttonDrawableState, 0, drawableState, stateCount, buttonDrawableState.length);
            int colorForState = tintList.getColorForState(drawableState, tintList.getDefaultColor());
            drawable = DrawableCompatHelper.wrap(drawable).mutate();
            drawable.setTintList(ColorStateList.valueOf(colorForState));
            button.setImageDrawable(drawable);
        }

    }

    public static void updateClickableState(CheckableImageButton button, View.OnLongClickListener listener) {
        boolean clickable = button.hasOnClickListeners();
        boolean longClickable = listener != null;
        boolean focusable = clickable || longClickable;

        button.setFocusable(focusable);
        button.setClickable(clickable);
        button.setPressable(clickable);
        button.setLongClickable(longClickable);
        button.setImportantForAccessibility(focusable ? 1 : 2);
    }

    // Splits the bits into words, inserting a stuffing bit where a word is all ones or all zeros.
    public static BitBuffer rewriteBits(BitBuffer bits, int wordSize) {
        BitBuffer newBits = new BitBuffer();
        int bitsSize = bits.size;
        int mask = ((1 << wordSize) - 1) - 1;

        int current;
        for(int i = 0; i < bitsSize; i += wordSize) {
            current = 0;

            for(int j = 0; j < wordSize; ++j) {
                int bitIndex = i + j;
                if (bitIndex >= bitsSize || bits.get(bitIndex)) {
                    current |= 1 << wordSize - 1 - j;
                }
            }

            if ((current & mask) == mask) {
                newBits.appendBits(current & mask, wordSize);
                --i;
            } else if ((current & mask) == 0) {
                newBits.appendBits(current | 1, wordSize);
                --i;
            } else {
                newBits.appendBits(current, wordSize);
            }
        }

        return newBits;
    }

    public static final boolean verifySignature(PublicKey key, String data, String signature) {
        try {
            Signature instance = Signature.getInstance("");
            instance.initVerify(key);
            byte[] bytes = data.getBytes(StringEncoding.CHARSET);
            instance.update(bytes);
            byte[] signatureBytes = Base64.decode(signature, 8);
            return instance.verify(signatureBytes);
        } catch (Exception e) {
            return false;
        }
    }


    public static String escapeBytes(ByteSequence bytes) {
        StringBuilder builder = new StringBuilder(bytes.size());
        int bytesLength = bytes.size();

        for(int i = 0; i < bytesLength; ++i) {
            byte current = bytes.byteAt(i);
            switch (current) {
                case 7:
                    builder.append("");
                    break;
                case 8:
                    builder.append("");
                    break;
                case 9:
                    builder.append("");
                    break;
                case 10:
                    builder.append("");
                    break;
                case 11:
                    builder.append("");
                    break;
                case 12:
                    builder.append("");
                    break;
                case 13:
                    builder.append("");
                    break;
                case 34:
                    builder.append("\\\"");
                    break;
                case 39:
                    builder.append("\\'");
                    break;
                case 92:
                    builder.append("\\\\");
                    break;
                default:
                    if (current >= 32 && current <= 126) {
                        builder.append((char)current);
                    } else {
                        // octal escape
                        builder.append('\\');
                        builder.append((char)((current >>> 6 & 3) + 48));
                        builder.append((char)((current >>> 3 & 7) + 48));
                        builder.append((char)((current & 7) + 48));
                    }
            }
        }

        String result = builder.toString();
        return result;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
