/*
 * Turns a click into navigation or an action, chosen by the action code the listener was built
 * with. Each code expects a different fragment type, and value is a zero-based position within
 * that screen's list. Actions 0, 3 and the default build a Bundle and call
 * NavigationManager.goToScreen2 with a destination and the calling fragment's id. Actions 1, 2 and
 * 4 hand value directly to the fragment, to AppHelper.launchDrill or to the activity.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.musictheory.Bar;
import com.zalberio.completetrainerapps.fragments.BaseFragment;
import com.zalberio.completetrainerapps.fragments.ChaptersFragment;
import com.zalberio.completetrainerapps.fragments.DrillResultsFragment;
import com.zalberio.completetrainerapps.fragments.DrillsFragment;
import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;
import com.zalberio.completetrainerapps.fragments.LeaderboardsFragment;
import com.zalberio.completetrainerapps.fragments.LevelsFragment;

import java.util.ArrayList;

/**
 * Click listener for navigating to different screens in the app
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final BaseFragment fragment;
    public final int value;
    public final int action;

    /**
     * Creates a new navigation click listener
     * @param fragment The fragment that will handle the click
     * @param value The value associated with this listener (meaning depends on the fragment type)
     * @param action The type of action to perform (meaning depends on the fragment type)
     */
    public NavigationClickListener(BaseFragment fragment, int value, int action) {
        this.fragment = fragment;
        this.value = value;
        this.action = action;
    }

    /**
     * Handles the click event
     * @param view The view that was clicked
     */
    @Override
    public final void onClick(View view) {
        int action = this.action;
        int value = this.value;

        BaseFragment f = this.fragment;
        // The cast in each case must match the fragment passed to the constructor, or it throws
        // ClassCastException. Any action outside 0 to 4 falls to default and is treated as a
        // LevelsFragment.
        switch (action) {
            case 0:
                ChaptersFragment chaptersFragment = (ChaptersFragment)f;
                // value is zero-based and chapter numbers are one-based, so a click on the third
                // row (value 2) opens chapter 3.
                int chapter = value + 1;
                Bundle drillsBundle = new Bundle();
                drillsBundle.putInt("level", chaptersFragment.level);
                drillsBundle.putInt("chapter", chapter);
                NavigationManager.getInstance().goToScreen2(Destination.DRILLS, chaptersFragment.fragmentId, drillsBundle);
                break;
            case 1:
                ((DrillResultsFragment)f).showDetailsHelper(value);
                break;
            case 2:
                DrillsFragment drillsFragment = (DrillsFragment)f;
                // The drill number comes from the fragment's current level and chapter plus the
                // clicked position.
                AppHelper.launchDrill(DrillId.toDrillNumber(drillsFragment.level, drillsFragment.chapter, value),
                        drillsFragment.fragmentId, 0, null, null, null,
                        null, null, false);
                break;
            case 3:
                FreePracticeFragment freePracticeFragment = (FreePracticeFragment)f;
                // A position at or beyond the staff count does nothing, so no screen opens for it.
                if (value < freePracticeFragment.configuration.staffs.size()) {
                    Bundle staffEditBundle = new Bundle();
                    staffEditBundle.putInt("staffIndex", value);
                    BarTimeline barTimeline = (BarTimeline) freePracticeFragment.configuration.staffs.get(value);
                    ArrayList<Bar> bars = (ArrayList<Bar>) barTimeline.bars;
                    staffEditBundle.putSerializable("bars", bars);
                    staffEditBundle.putBoolean("multipleTimeSignatures", freePracticeFragment.configuration.multipleTimeSignatures);
                    staffEditBundle.putBoolean("twoVoices", freePracticeFragment.configuration.twoVoices);

                    // The first staff (value 0) has no predecessor, so the Bundle then has no
                    // previousBar key. For staff 2, staff 1's ending bar is passed: getEndBar(0)
                    // when two voices are on, getLastBar otherwise.
                    if (value > 0) {
                        if (freePracticeFragment.configuration.twoVoices) {
                            BarTimeline lastBarTimeline = (BarTimeline) freePracticeFragment.configuration.staffs.get(value - 1);
                            Bar lastBar = lastBarTimeline.getEndBar(0);
                            staffEditBundle.putSerializable("previousBar", lastBar);
                        } else {
                            BarTimeline barTimeline2 = (BarTimeline) freePracticeFragment.configuration.staffs.get(value - 1);
                            Bar lastBar = barTimeline2.getLastBar();
                            staffEditBundle.putSerializable("previousBar", lastBar);
                        }
                    }
                    NavigationManager.getInstance().goToScreen2(Destination.STAFF_EDIT, freePracticeFragment.fragmentId, staffEditBundle);
                }
                break;
            case 4:
                LeaderboardsFragment leaderboardsFragment = (LeaderboardsFragment)f;
                leaderboardsFragment.activity.submitLeaderboardScore(value, leaderboardsFragment.fragmentId);
                break;
            default:
                LevelsFragment levelsFragment = (LevelsFragment)f;
                // Levels are also one-based, so value 0 opens the chapters of level 1.
                int level = value + 1;
                Bundle chaptersBundle = new Bundle();
                chaptersBundle.putInt("level", level);
                NavigationManager.getInstance().goToScreen2(Destination.CHAPTERS, levelsFragment.fragmentId, chaptersBundle);
                break;
        }
    }
}
