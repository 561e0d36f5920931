/*
 * Serves two unrelated uses, chosen by which constructor runs, and reuses the same fields for
 * each. With an AudioTrack, bufferSizeFrames is the starting buffer size, which also acts as the
 * upper limit. multiple is the step size that adjustBufferSize moves the buffer by. With a View,
 * bufferSizeFrames is a base height and multiple is the base left padding. onApplyWindowInsets
 * then adds the window insets to those bases and to the stored top and right padding. The state
 * and underruns fields are only declared here.
 */
package unnamed;

import android.media.AudioTrack;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class LatencyTuner implements OnApplyWindowInsetsListener {

    public int paddingTop = 0;
    public final int bufferSizeFrames;
    public int paddingRight = 0;
    public final int multiple;
    public final Object target;
    // The output thread's tuning step (0 waits, 1 shrinks the buffer, 2 only grows it) and the
    // underrun count it last saw
    public int state;
    public int underruns;

    /**
     * Records the track's current buffer size as the ceiling for later adjustments, then applies
     * that same size back to the track.
     */
    public LatencyTuner(AudioTrack audioTrack, int multiple) {
        this.target = audioTrack;
        this.bufferSizeFrames = audioTrack.getBufferSizeInFrames();
        this.multiple = multiple;

        this.paddingTop = 0;
        audioTrack.setBufferSizeInFrames(this.bufferSizeFrames);
    }

    /**
     * Works in whole units of multiple. It floors the current size to units, adds delta, and
     * rejects results below one unit or above the starting size. For example, with a start of
     * 4096, multiple 1024 and a current size of 4096: delta -1 gives 3 units, so it requests 3072
     * frames. delta +1 gives 5120, which is rejected.
     */
    public boolean adjustBufferSize(int delta) {
        AudioTrack audioTrack = (AudioTrack) target;
        int previousBufferSize = audioTrack.getBufferSizeInFrames();

        int newBufferSize = previousBufferSize / multiple + delta;
        if (newBufferSize < 1 || (newBufferSize * multiple) > bufferSizeFrames) {
            return false;
        }

        int currentBufferSize = audioTrack.setBufferSizeInFrames(newBufferSize * multiple);

        AudioEngineUtils.log("Latency tuner: audio track buffer size changed from " + previousBufferSize + " frames to " + currentBufferSize + " frames");

        // Compares with the size the track actually reports, which can differ from the one
        // requested. The method returns false if the track kept its old size.
        return currentBufferSize != previousBufferSize;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        View view = (View) target;
        Insets insets = windowInsets.getInsets(7);
        // A negative base height leaves the view's height untouched.
        if (this.bufferSizeFrames >= 0) {
            view.getLayoutParams().height = this.bufferSizeFrames + insets.top;
            view.setLayoutParams(view.getLayoutParams());
        }
        // Only the left, top and right padding absorb insets. The bottom padding keeps its current
        // value.
        view.setPadding(this.multiple + insets.left,
                this.paddingTop + insets.top,
                this.paddingRight + insets.right,
                view.getPaddingBottom()
        );

        // Returns the insets unchanged rather than consumed.
        return windowInsets;
    }

    public LatencyTuner(View view, int height, int paddingLeft, int paddingTop, int paddingRight) {
        this.bufferSizeFrames = height;
        this.target = view;
        this.multiple = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
    }
}
