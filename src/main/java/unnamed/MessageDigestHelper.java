package unnamed;

import com.zalberio.completetrainerapps.drill.DrillConfig;

/**
 * Configs of the built-in drills.
 */
public final class MessageDigestHelper {

    private MessageDigestHelper() { }

    /**
     * Chapter 4 drills have a preset config (UiDialogs.getPresetConfig). The drills of the other
     * chapters run on the default config of their drill type.
     */
    public static DrillConfig getDrillConfig(DrillId drillId) {
        DrillConfig presetConfig = UiDialogs.getPresetConfig(drillId);
        if (presetConfig != null) {
            return presetConfig;
        }
        return DrillConfig.getDefaultConfig(drillId.getType());
    }

    /** The config a custom drill copies from a built-in drill: the same as getDrillConfig. */
    public static DrillConfig toConfig(DrillId drillId) {
        return getDrillConfig(drillId);
    }
}
