package unnamed;

import android.view.View;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completetrainerapps.fragments.ArcadeFragment;

/**
 * Clicks on an arcade drill card. Kind 0 is the card, which starts the drill (a locked drill
 * shows its lock dialog instead); kind 1 is its score, which opens that drill's leaderboard.
 */
public final class ArcadeCardClickListener implements View.OnClickListener {
    public final ArcadeFragment fragment;
    /**
     * The arcade drill number, 1 for the first card.
     */
    public final int drillNumber;
    public final int kind;

    public ArcadeCardClickListener(ArcadeFragment fragment, int drillNumber, int kind) {
        this.fragment = fragment;
        this.drillNumber = drillNumber;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (!fragment.isAdded()) {
            return;
        }
        if (kind == 0) {
            AppHelper.launchDrill(drillNumber, fragment.fragmentId, 0, null, null, null, null, null, false);
        } else {
            CRTActivity.submitLeaderboardScore(drillNumber, fragment.fragmentId);
        }
    }
}
