package unnamed;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import java.util.ArrayList;

/**
 * Plays the short previews of the sound settings on the settings screen's audio engine: a bar of
 * metronome clicks, or a bar of the instrument (two bars together for two voices) with its clicks.
 * Each preview stops whatever the engine was playing.
 */
public final class DrawableCompatHelper {

    private static final float PREVIEW_TEMPO = 100f;

    public static void previewMetronome(MetronomeSound metronomeSound, AudioEngine audioEngine) {
        if (metronomeSound == null || audioEngine == null) {
            return;
        }
        audioEngine.setMetronome(metronomeSound, audioEngine.metronomeVelocity, audioEngine.metronomeAccentVelocity);
        audioEngine.stopAllSessions();
        audioEngine.start2();
        audioEngine.runWhenSourcesReady(() -> {
            AudioSession session = audioEngine.createSession();
            // As a first bar, only its clicks are scheduled.
            audioEngine.scheduleBar(session, false, true, 0, false, 0L, newBar(NoteValue.QUARTER_NOTE));
            audioEngine.startSession(session);
        });
    }

    public static void previewOneVoice(int metronomeVelocity, int instrumentVelocity, AudioEngine audioEngine,
                                       Instrument instrument, MetronomeSound metronomeSound) {
        audioEngine.setMetronome(metronomeSound, metronomeVelocity, audioEngine.metronomeAccentVelocity);
        audioEngine.setInstrument1(instrument, instrumentVelocity);
        audioEngine.stopAllSessions();
        audioEngine.start2();
        audioEngine.runWhenSourcesReady(() -> {
            AudioSession session = audioEngine.createSession();
            ArrayList bars = new ArrayList();
            bars.add(newBar(NoteValue.QUARTER_NOTE));
            audioEngine.scheduleBars(session, false, false, 0, false, 0L, bars);
            audioEngine.startSession(session);
        });
    }

    // Same as previewOneVoice.
    public static void previewInstrument(int metronomeVelocity, int instrumentVelocity, AudioEngine audioEngine,
                                         Instrument instrument, MetronomeSound metronomeSound) {
        previewOneVoice(metronomeVelocity, instrumentVelocity, audioEngine, instrument, metronomeSound);
    }

    public static void previewTwoVoices(int instrument1Velocity, int instrument2Velocity, AudioEngine audioEngine,
                                        Instrument instrument1, Instrument instrument2, MetronomeSound metronomeSound) {
        audioEngine.setMetronome(metronomeSound, audioEngine.metronomeVelocity, audioEngine.metronomeAccentVelocity);
        audioEngine.setInstrument2(instrument1, instrument1Velocity);
        audioEngine.setInstrument3(instrument2, instrument2Velocity);
        audioEngine.stopAllSessions();
        audioEngine.start2();
        audioEngine.runWhenSourcesReady(() -> {
            AudioSession session = audioEngine.createSession();
            // The bars of the two voices alternate in the list: quarters against eighths.
            ArrayList bars = new ArrayList();
            bars.add(newBar(NoteValue.QUARTER_NOTE));
            bars.add(newBar(NoteValue.EIGHTH_NOTE));
            audioEngine.scheduleBarPairs(session, false, false, 0L, 0L, bars);
            audioEngine.startSession(session);
        });
    }

    // A 4/4 bar filled with the given value
    public static Bar newBar(NoteValue noteValue) {
        Bar bar = new Bar(TimeSignature.FOUR_FOUR, PREVIEW_TEMPO, false);
        int count = noteValue.getValue();
        for (int i = 0; i < count; i++) {
            bar.add(noteValue);
        }
        return bar;
    }
}
