package unnamed;

import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.api.data.CustomProgramChapter;
import com.zalberio.completetrainerapps.api.data.CustomProgramDrill;

/**
 * The action of a popup that AppHelper.launchDrill shows before a drill: kind 0 follows the
 * Bluetooth latency warning, kind 1 the headset advice. Once the popup is acknowledged it launches
 * the drill again with the same arguments; the popup is then marked shown, so the launch goes on.
 */
public final class LaunchDrillAction implements ClickableCallback, Runnable {
    public final int drillNumber;
    public final String entryId;
    public final int drillLevel;
    public final CustomProgram customProgram;
    public final CustomProgramChapter customProgramChapter;
    public final CustomProgramDrill customProgramDrill;
    public final String customDrillUid;
    public final String customDrillString;
    public final boolean open;
    public final int kind;

    public LaunchDrillAction(int drillNumber, String entryId, int drillLevel, CustomProgram customProgram,
                             CustomProgramChapter customProgramChapter, CustomProgramDrill customProgramDrill,
                             String customDrillUid, String customDrillString, boolean open, int kind) {
        this.drillNumber = drillNumber;
        this.entryId = entryId;
        this.drillLevel = drillLevel;
        this.customProgram = customProgram;
        this.customProgramChapter = customProgramChapter;
        this.customProgramDrill = customProgramDrill;
        this.customDrillUid = customDrillUid;
        this.customDrillString = customDrillString;
        this.open = open;
        this.kind = kind;
    }

    @Override
    public final void onClick(AppDialog dialog) {
        run();
    }

    @Override // java.lang.Runnable
    public final void run() {
        AppHelper.launchDrill(this.drillNumber, this.entryId, this.drillLevel, this.customProgram,
                this.customProgramChapter, this.customProgramDrill, this.customDrillUid,
                this.customDrillString, this.open);
    }
}
