package unnamed;

import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.RhythmElement;
import com.zalberio.musictheory.TimeSignature;

/**
 * Configs of the built-in drills.
 */
public final class MessageDigestHelper {

    private MessageDigestHelper() { }

    /**
     * Chapter 4 drills have a preset config (UiDialogs.getPresetConfig). The drills of the other
     * chapters run on the default config of their drill type, with 4/4 and plain quarters, halves
     * and eighth pairs registered under it, as the chapter 4 presets register theirs.
     */
    public static DrillConfig getDrillConfig(DrillId drillId) {
        DrillConfig presetConfig = UiDialogs.getPresetConfig(drillId);
        if (presetConfig != null) {
            return presetConfig;
        }
        DrillConfig drillConfig = DrillConfig.getDefaultConfig(drillId.getType());
        TimeSignature timeSignature = TimeSignature.FOUR_FOUR;
        drillConfig.addTimeSignature(timeSignature);
        drillConfig.addRhythmElement(timeSignature, new RhythmElement(NoteValue.QUARTER_NOTE), 2);
        drillConfig.addRhythmElement(timeSignature, new RhythmElement(NoteValue.HALF_NOTE), 1);
        drillConfig.addRhythmElement(timeSignature, new RhythmElement(NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE), 1);
        return drillConfig;
    }

    /** The config a custom drill copies from a built-in drill: the same as getDrillConfig. */
    public static DrillConfig toConfig(DrillId drillId) {
        return getDrillConfig(drillId);
    }
}
