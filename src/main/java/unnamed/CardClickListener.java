package unnamed;

import android.os.Bundle;
import android.view.View;

import com.zalberio.completetrainerapps.fragments.MainFragment;

import java.util.HashMap;
import java.util.List;

/**
 * Clicks on the home screen's cards, chosen by kind.
 *
 * kind:
 *   0 — continue: reopens where the last drill was played
 *   1 — classic mode, 2 — arcade mode, 3 — polyrhythms, 4 — free practice, 5 — custom training,
 *       6 — achievements, 7 — leaderboards: open that screen
 *   8 — our other apps
 *   9, 10 — our other apps info card: action, dismiss
 *   11, 12 — cloud sync info card: action (My Account), dismiss
 *   13, 14 — rate the app info card: action (review or store page), dismiss
 * A dismissed or acted-on info card is never offered again and leaves the screen at once.
 */
public final class CardClickListener implements View.OnClickListener {
    public final MainFragment fragment;
    public final int kind;

    public CardClickListener(MainFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        MainFragment f = fragment;
        NavigationManager navigationManager = NavigationManager.getInstance();
        switch (kind) {
            case 0: {
                AppHelper.addAppShortcut(f.activity, "continue");
                // The last played drill's list (or the program's) opens, with the screens that
                // lead to it added beneath.
                HashMap<?, ?> params = AppHelper.buildNavigationParams(DrillId.getLastDrill(), CustomProgramManager.getLastDrillUid(), f.cardKeys);
                if (params != null) {
                    navigationManager.goToScreenWithEntries((Destination) params.get("screen"), f.fragmentId,
                            (Bundle) params.get("args"), 0, (List<NavigationEntry>) params.get("entriesToAdd"));
                }
                return;
            }
            case 1:
                navigationManager.goToScreen2(Destination.LEVELS, f.fragmentId, null);
                return;
            case 2:
                AppHelper.addAppShortcut(f.activity, "arcade");
                navigationManager.goToScreen2(Destination.ARCADE, f.fragmentId, null);
                return;
            case 3:
                navigationManager.goToScreen2(Destination.POLYRHYTHMS, f.fragmentId, null);
                return;
            case 4:
                navigationManager.goToScreen2(Destination.FREE_PRACTICE, f.fragmentId, null);
                return;
            case 5:
                AppHelper.addAppShortcut(f.activity, "custom_training");
                navigationManager.goToCustomTrainingEntry(false);
                return;
            case 6:
                navigationManager.goToScreen2(Destination.ACHIEVEMENTS, f.fragmentId, null);
                return;
            case 7:
                navigationManager.goToScreen2(Destination.LEADERBOARDS, f.fragmentId, null);
                return;
            case 8:
                // Opening the other apps from here also retires their info card.
                OverlayHelper.setDismissed("info_card_our_other_apps", true, 1, true);
                UiDialogs.showOurOtherAppsDialog(f.activity);
                f.updateOtherAppsCard();
                return;
            case 9:
                OverlayHelper.setDismissed("info_card_our_other_apps", true, 1, true);
                UiDialogs.showOurOtherAppsDialog(f.activity);
                f.updateOtherAppsCard();
                return;
            case 10:
                OverlayHelper.setDismissed("info_card_our_other_apps", true, 1, true);
                f.updateOtherAppsCard();
                return;
            case 11:
                OverlayHelper.setDismissed("info_card_cloud_sync", true, 1, true);
                f.updateCloudSyncCard();
                navigationManager.goToMyAccount();
                return;
            case 12:
                OverlayHelper.setDismissed("info_card_cloud_sync", true, 1, true);
                f.updateCloudSyncCard();
                return;
            case 13:
                OverlayHelper.setDismissed("info_card_rate_the_app", true, 1, true);
                f.updateRateAppCard();
                AppHelper.launchReviewOrStore(f.activity);
                return;
            default:
                OverlayHelper.setDismissed("info_card_rate_the_app", true, 1, true);
                f.updateRateAppCard();
                return;
        }
    }
}
