package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * The beat cursor drawn over a StaffView: a rounded rectangle on the area StaffRenderer gave the
 * beat that is sounding now. beats holds the StaffLine objects of the staff, with start times in
 * System.nanoTime() (see BarTimeline.shiftTimecodes). While not playing, the selected beat is
 * shown instead.
 */
public final class StaffCursorView extends View {

    // Beat number (from 1) shown while no playback is followed; 0 shows nothing
    public int selectedBeat;
    // How long the cursor takes to move from one beat to the next, in nanoseconds
    public long animationDuration;
    // Redraw interval in milliseconds while waiting for the next beat
    public int stepDelay;
    public Paint cursorPaint;
    public int xRadius;
    public int yRadius;
    public Interpolator interpolator;

    // The followed beats; null hides the playback cursor
    public ArrayList beats;
    // Added to the beat times: the output latency, so the cursor follows what is heard
    public long offset;
    // When the followed playback was handed over
    public long startTime;
    // With loopDuration > 0 the beats repeat every loopDuration from the first beat's start on
    public long loopDuration;
    public boolean active;

    public final RectF rect = new RectF();

    public StaffCursorView(Context context) {
        super(context);
    }

    /**
     * Follows the given beats, each heard latency nanoseconds after its start time. Null beats stop
     * following. With loop set, the beats repeat every total of their durations.
     */
    public final void updateCursor(ArrayList beats, long latency, boolean loop) {
        this.beats = beats;
        this.offset = latency;
        this.active = beats != null;
        this.loopDuration = 0L;
        if (loop && beats != null && !beats.isEmpty()) {
            long total = 0L;
            for (Object beat : beats) {
                total += ((StaffLine) beat).duration;
            }
            this.loopDuration = total;
        }
        postInvalidate();
    }

    // Same as updateCursor.
    public final void setData(ArrayList beats, long latency, boolean loop) {
        updateCursor(beats, latency, loop);
    }

    public final int getSelectedBeat() {
        return selectedBeat;
    }

    public final void setSelectedBeat(int selectedBeat) {
        this.selectedBeat = selectedBeat;
        postInvalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        ArrayList beats = this.beats;
        if (!active || beats == null || beats.isEmpty()) {
            // The selected beat, if any
            if (beats != null && selectedBeat > 0 && selectedBeat <= beats.size()) {
                StaffLine beat = (StaffLine) beats.get(selectedBeat - 1);
                rect.set(beat.left, beat.top, beat.right, beat.bottom);
                canvas.drawRoundRect(rect, xRadius, yRadius, cursorPaint);
            }
            return;
        }

        long time = System.nanoTime() - offset;
        long firstStart = ((StaffLine) beats.get(0)).startTime;
        if (loopDuration > 0L && time >= firstStart) {
            time = firstStart + (time - firstStart) % loopDuration;
        }

        int index = -1;
        for (int i = 0; i < beats.size(); i++) {
            StaffLine beat = (StaffLine) beats.get(i);
            if (time >= beat.startTime && time < beat.startTime + beat.duration) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            StaffLine beat = (StaffLine) beats.get(index);
            long sinceStart = time - beat.startTime;
            if (index > 0 && sinceStart < animationDuration && animationDuration > 0L) {
                // Slides over from the previous beat
                StaffLine previous = (StaffLine) beats.get(index - 1);
                float progress = (float) sinceStart / animationDuration;
                if (interpolator != null) {
                    progress = interpolator.getInterpolation(progress);
                }
                rect.set(previous.left + (beat.left - previous.left) * progress,
                        previous.top + (beat.top - previous.top) * progress,
                        previous.right + (beat.right - previous.right) * progress,
                        previous.bottom + (beat.bottom - previous.bottom) * progress);
                canvas.drawRoundRect(rect, xRadius, yRadius, cursorPaint);
                postInvalidateOnAnimation();
                return;
            }
            rect.set(beat.left, beat.top, beat.right, beat.bottom);
            canvas.drawRoundRect(rect, xRadius, yRadius, cursorPaint);
        }

        // Past the last beat nothing more is drawn, unless the beats loop.
        StaffLine last = (StaffLine) beats.get(beats.size() - 1);
        if (loopDuration > 0L || time < last.startTime + last.duration) {
            postInvalidateDelayed(stepDelay);
        }
    }
}
