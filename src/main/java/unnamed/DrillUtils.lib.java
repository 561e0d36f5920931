// Not built (see README): library members that R8 merged into unnamed.DrillUtils, moved here with
// their lines intact because they need more than small mends to compile against the served
// libraries:
// - awaitTask: kotlinx-coroutines-play-services Task.await internals (cancellable continuation,
//   task listener queue); kotlinx-coroutines is not a library of the build.
// - plotSymmetricPoints, correctBits, rewriteBits: ZXing Aztec encoder internals (bit matrix,
//   bit array, Reed-Solomon over Galois fields); ZXing is not a library of the build.
// - findMatchingViews: Facebook SDK codeless event path matching (its internal path elements,
//   hashing and view helpers are not public API of the served SDK).
// - fetchOpenIdKey: Facebook SDK OIDC key download (internal settings and executor).
// - escapeBytes: protobuf-lite TextFormat escaping of a ByteString; protobuf is not a library
//   of the build.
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

/**
 * Static routines that share no state: resolving a finished or pending task, drawing nested square
 * rings, matching views against a path, appending check words, splitting bits into words, waiting
 * for a fetched key and escaping bytes as text.
 */
public abstract class DrillUtils {

    /**
     * If the task is already complete, its result is returned at once, or its exception or a
     * CancellationException is thrown. Otherwise a completion handler is queued on the task, and
     * the continuation's getResult is returned.
     */
    public static final Object awaitTask(TaskImpl task, SuspendContinuation continuation) {
        try {
            if (task.isComplete()) {
                Exception exception = task.getException();
                if (exception != null) {
                    // The exception is checked before the canceled flag, so a task that is both
                    // failed and canceled reports the failure.
                    throw exception;
                }
                if (task.canceled) {
                    throw new CancellationException("Task " + task + " was cancelled normally.");
                }
                return task.getResult();
            }
            // The continuation wraps the intercepted form of the caller's continuation.
            // initCancellability is called on it before any handler can reach it.
            CancellableTaskContinuation cancellableContinuation = new CancellableTaskContinuation(1, CoroutineUtils.intercepted(continuation));
            cancellableContinuation.initCancellability();

            ImmediateExecutor directExecutor = ImmediateExecutor.INSTANCE;
            ContinuationResumer continuationResumer = new ContinuationResumer(21, cancellableContinuation);
            TaskCompletionHandler taskCompletionHandler = new TaskCompletionHandler((Executor) directExecutor, (CompletionListener) continuationResumer);
            task.listenerQueue.add(taskCompletionHandler);

            // This is called after the handler is queued, so the flush already sees the new
            // handler in the queue.
            task.flushIfComplete();
            return cancellableContinuation.getResult();
        } catch (Throwable thrown) {
            // Every Throwable, checked ones included, is passed through sneakyThrow, so the method
            // needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * For d = 0, 2, 4, … below size, draws the outline of the square from center-d to center+d on
     * both axes. It then sets six marker pixels at distance size from the center. Example: center
     * 5, size 5 gives rings at d 0 (the single point 5,5), 2 (3..7) and 4 (1..9), with markers at
     * 0 and 10.
     */
    public static void plotSymmetricPoints(PixelSink pixelSink, int center, int size) {
        // concentric squares every second ring around the center
        for (int cornerDistanceFromCenter = 0; cornerDistanceFromCenter < size; cornerDistanceFromCenter += 2) {
            int low = center - cornerDistanceFromCenter;
            int high = center + cornerDistanceFromCenter;

            // Each x on the ring sets one pixel on the top, bottom, left and right edges; the four
            // corner pixels are set twice.
            for (int x = low; x <= high; ++x) {
                pixelSink.set(x, low);
                pixelSink.set(x, high);
                pixelSink.set(low, x);
                pixelSink.set(high, x);
            }
        }

        // orientation marks at the corners
        int corner = center - size;
        // With corner = center-size, three pixels form an L at the top-left corner. Two pixels sit
        // at the top-right corner and one sits beside the bottom-right corner.
        pixelSink.set(corner, corner);
        pixelSink.set(corner + 1, corner);
        pixelSink.set(corner, corner + 1);
        int farCorner = center + size;
        pixelSink.set(farCorner, corner);
        pixelSink.set(farCorner, corner + 1);
        pixelSink.set(farCorner, farCorner - 1);
    }

    /**
     * Returns the views at or under this view whose path matches pathElements from index onward.
     * testPath records child positions, so parentPath "0" and childIndex 2 give "0.2". A null view
     * gives an empty list, and an index past the end of the list makes the view itself a match.
     */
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
                // ".." tests each visible child of the parent against the next element; positions
                // are counted among visible children only. This view's own children are not
                // searched on this path.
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
                // "." matches this view and stops; its children are not searched.
                if (UiDialogs.areEqual(testTag, ".")) {
                    resultList.add(new ViewMatch(view, testPath));
                    return resultList;
                }
                int elementIndex = element.index;
                int matchBits = element.matchBits;
                // An element index of -1 accepts any position. Otherwise the view's position among
                // its visible siblings must equal it.
                if (elementIndex != -1 && childIndex != elementIndex) {
                    return resultList;
                }
                // If the canonical class name differs, a tag containing "android." can still match
                // on its last dot-separated part. For example, "android.widget.TextView" accepts
                // any view whose class has the simple name TextView.
                if (!UiDialogs.areEqual(view.getClass().getCanonicalName(), testTag)) {
                    Pattern pattern = Pattern.compile(".*android\\..*");
                    if (!pattern.matcher(testTag).matches()) {
                        return resultList;
                    }
                    List parts = StringSplitter.split(element.className, new String[]{"."}, 0, 6);
                    if (parts.isEmpty()) {
                        return resultList;
                    }
                    String simpleName = (String) parts.get(parts.size() - 1);
                    if (!view.getClass().getSimpleName().equals(simpleName)) {
                        return resultList;
                    }
                }
                // Each set bit adds one test: 1 for id, 2 for text, 8 for content description,
                // 0x10 for hint, 4 for tag. For bits 2, 4, 8 and 0x10, the element's value must
                // equal either the view's plain value or the hex digest of it.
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
                    // A missing content description is compared as an empty string, and so is a
                    // missing tag below.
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
                // Only the last element adds the view as a match; a view that passes an earlier
                // element just lets the search go on into its children.
                if (index == pathElements.size() - 1) {
                    resultList.add(new ViewMatch(view, testPath));
                }
            }
            // Visible children are searched against the next element. When index is already past
            // the list, each child call takes the first branch, so every visible descendant is
            // added.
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

    /**
     * Reads bits as words of symbolBits bits, fills the first messageWords of a totalWords-long
     * array, and has the encoder fill the rest with check words. The words are then written after
     * dataSize % symbolBits leading zero bits. Example: 24 bits, symbolBits 6, dataSize 40 give 4
     * message words, 6 total, 2 check words and 4 zero bits: 4 + 36 = 40. Any other word size is
     * logged and gives null.
     */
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
                // Bit j of a word goes to position symbolBits-1-j, so the first bit read becomes
                // the word's highest bit.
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

    /**
     * The fetch runs on AppConfig's executor, and this thread waits on the condition for at most
     * 5000 ms. It returns whatever resultHolder.value holds when the wait ends, whether the wait
     * ended by a signal or by the timeout.
     */
    public static final String fetchOpenIdKey(String keyId) {
        try {
            // String concatenation turns a null domain into the text "null".
            URL url = new URL("https", "" + AppConfig.domain, "/.well-known/oauth/openid/keys/");
            ReentrantLock lock = new ReentrantLock();
            Condition condition = lock.newCondition();
            ResultHolder resultHolder = new ResultHolder();
            AppConfig.getExecutor().execute(new KeyFetchTask(url, resultHolder, keyId, lock, condition));
            lock.lock();

            try {
                // await releases the lock while waiting and takes it back before returning. The
                // finally block unlocks on a signal, a timeout or an interrupt alike.
                condition.await(5000L, TimeUnit.MILLISECONDS);
            } finally {
                lock.unlock();
            }

            return (String) resultHolder.value;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Splits the bits into words, inserting a stuffing bit where a word is all ones or all zeros.
    public static BitBuffer rewriteBits(BitBuffer bits, int wordSize) {
        BitBuffer newBits = new BitBuffer();
        int bitsSize = bits.size;
        // The mask has every bit of a word set except the lowest. For wordSize 6 that is 111110,
        // or 62.
        int mask = ((1 << wordSize) - 1) - 1;

        int current;
        for(int i = 0; i < bitsSize; i += wordSize) {
            current = 0;

            for(int j = 0; j < wordSize; ++j) {
                int bitIndex = i + j;
                // Positions past the end of the input are read as ones, so a short final word is
                // padded with ones.
                if (bitIndex >= bitsSize || bits.get(bitIndex)) {
                    current |= 1 << wordSize - 1 - j;
                }
            }

            // A word whose upper wordSize-1 bits are all ones is written with its low bit cleared.
            // One whose upper bits are all zeros is written with its low bit set. In both cases i
            // steps back by one, so the replaced bit begins the next word. Example: wordSize 4 and
            // input 1110 write 1110, and the next word starts at bit 3.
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

    /**
     * Printable ASCII bytes are copied as they are, except quote, apostrophe and backslash, which
     * each get a leading backslash. Bytes 7 to 13 take the strings in their cases, and every other
     * byte becomes a three-digit octal escape.
     */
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
                    // Java bytes are signed, so bytes 128 to 255 arrive negative, fail this range
                    // check and take the octal branch.
                    if (current >= 32 && current <= 126) {
                        builder.append((char)current);
                    } else {
                        // octal escape
                        builder.append('\\');
                        // The masks keep only the byte's low eight bits. Adding 48, the code of
                        // '0', turns each group into a digit; byte -1 becomes \377.
                        builder.append((char)((current >>> 6 & 3) + 48));
                        builder.append((char)((current >>> 3 & 7) + 48));
                        builder.append((char)((current & 7) + 48));
                    }
            }
        }

        String result = builder.toString();
        return result;
    }
}
