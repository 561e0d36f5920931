package unnamed;

import com.zalberio.completetrainerapps.api.data.CustomProgram;

/**
 * Run in the background when a drill session starts afresh (not when a screen is recreated): the
 * start is reported to the analytics tracker with what is played, as "playing" events of the
 * custom program drill, custom drill, arcade drill or classic drill kind, and for custom drills
 * whether they are finite and saved.
 */
public final class DrillSessionRunnable implements Runnable {
    public final CustomProgram customProgram;
    public final CustomDrill customDrill;
    public final ArcadeScores arcadeDrill;
    public final int drillType;
    public final DrillId wizardDrill;
    public final boolean isInfiniteDrill;
    public final boolean isSavedCustomDrill;

    public DrillSessionRunnable(CustomProgram customProgram, CustomDrill customDrill, ArcadeScores arcadeDrill,
                                int drillType, DrillId wizardDrill, boolean isInfiniteDrill,
                                boolean isSavedCustomDrill) {
        this.customProgram = customProgram;
        this.customDrill = customDrill;
        this.arcadeDrill = arcadeDrill;
        this.drillType = drillType;
        this.wizardDrill = wizardDrill;
        this.isInfiniteDrill = isInfiniteDrill;
        this.isSavedCustomDrill = isSavedCustomDrill;
    }

    @Override
    public final void run() {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // Program drills are custom drills too, so they are tested first.
        if (customProgram != null) {
            tracker.trackEvent("custom_program_drill", "playing", drillType);
        } else if (customDrill != null) {
            tracker.trackEvent("custom_drill", "playing", drillType);
        } else if (arcadeDrill != null) {
            tracker.trackEvent("arcade_drill", "playing", arcadeDrill.number);
        } else if (wizardDrill != null) {
            tracker.trackEvent("drill", "playing", wizardDrill.number);
        }
        if (customDrill != null) {
            tracker.trackSetting("custom_drill_infinite_status", "playing", isInfiniteDrill ? "infinite" : "finite");
        }
        if (customDrill != null && customProgram == null) {
            tracker.trackSetting("custom_drill_saved_status", "playing", isSavedCustomDrill ? "saved" : "not_saved");
        }
    }
}
