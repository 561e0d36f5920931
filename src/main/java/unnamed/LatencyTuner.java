package unnamed;

import android.media.AudioTrack;
import android.view.View;

public final class LatencyTuner implements InsetsListener {

    public int paddingTop = 0;
    public final int bufferSizeFrames;
    public int paddingRight = 0;
    public final int multiple;
    public final Object target;

    public LatencyTuner(AudioTrack audioTrack, int multiple) {
        this.target = audioTrack;
        this.bufferSizeFrames = audioTrack.getBufferSizeInFrames();
        this.multiple = multiple;

        this.paddingTop = 0;
        AudioTrackHelper.applyBufferSize(audioTrack, this.bufferSizeFrames);
    }

    public boolean adjustBufferSize(int delta) {
        AudioTrack audioTrack = (AudioTrack) target;
        int previousBufferSize = audioTrack.getBufferSizeInFrames();

        int newBufferSize = previousBufferSize / multiple + delta;
        if (newBufferSize < 1 || (newBufferSize * multiple) > bufferSizeFrames) {
            return false;
        }

        int currentBufferSize = AudioTrackHelper.setBufferSize(audioTrack, newBufferSize * multiple);

        AudioEngineUtils.log("Latency tuner: audio track buffer size changed from " + previousBufferSize + " frames to " + currentBufferSize + " frames");

        return currentBufferSize != previousBufferSize;
    }

    @Override
    public WindowInsetsWrapper onApplyInsets(View v, WindowInsetsWrapper windowInsets) {
        View view = (View) target;
        InsetValues insets = windowInsets.impl.getInsets(7);
        if (this.bufferSizeFrames >= 0) {
            view.getLayoutParams().height = this.bufferSizeFrames + insets.top;
            view.setLayoutParams(view.getLayoutParams());
        }
        view.setPadding(this.multiple + insets.left,
                this.paddingTop + insets.top,
                this.paddingRight + insets.right,
                view.getPaddingBottom()
        );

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
