/*
 * Plays the first classic-mode drill through the launcher with ArcadeTest's helpers, answering
 * every question rightly. It then opens the achievements screen and checks the unlocked count and
 * the first card. Calibration, the drill's wizard and a stored tempo are set before the drill is
 * opened.
 */
package com.zalberio.completerhythmtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.AchievementsFragment;
import com.zalberio.completetrainerapps.fragments.ChaptersFragment;
import com.zalberio.completetrainerapps.fragments.DrillResultsFragment;
import com.zalberio.completetrainerapps.fragments.DrillsFragment;
import com.zalberio.completetrainerapps.fragments.LevelsFragment;
import com.zalberio.completetrainerapps.fragments.MainFragment;
import com.zalberio.completetrainerapps.fragments.drills.RhythmImitationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.OverlayHelper;

/**
 * The achievements, unlocked by playing, from the launcher (the helpers are ArcadeTest's).
 */
@RunWith(Host.Runner.class)
public class AchievementsTest {

	@Test
	public void finishingAClassicDrillUnlocksItsAchievement() {
		CRTActivity activity = Host.launch();
		// ArcadeTest.answer adds the same OFFSET to every tap time, so with this offset stored the
		// taps land on the beats.
		App.putLong("calibration_offset", ArcadeTest.OFFSET);
		// Marks the drill's wizard as already displayed, so it does not open over the drill.
		OverlayHelper.markDisplayed("wizard_drill_1_1_1", true, 1, true);
		// The user set this drill's tempo to 200 before.
		App.putInt("overriddenTempo_10101", 200);
		// Classic mode, its first level, chapter and drill.
		ArcadeTest.clickCard(activity, activity.getString(R.string.classic_mode_title));
		ArcadeTest.show(activity, LevelsFragment.class);
		// A null title clicks the first card, so these three clicks pick level 1, then chapter 1,
		// then drill 1.
		ArcadeTest.clickCard(activity, null);
		ArcadeTest.show(activity, ChaptersFragment.class);
		ArcadeTest.clickCard(activity, null);
		ArcadeTest.show(activity, DrillsFragment.class);
		ArcadeTest.clickCard(activity, null);
		RhythmImitationFragment drill = ArcadeTest.show(activity, RhythmImitationFragment.class);
		// Each question needs start and then a right answer. The count comes from the drill's own
		// config, so the loop covers every question.
		for(int question = 0; question < drill.drillConfig.numberOfQuestions; question++) {
			ArcadeTest.start(drill);
			ArcadeTest.answer(drill, true);
		}
		drill.nextButton.performClick();
		ArcadeTest.show(activity, DrillResultsFragment.class);

		// Presses Back until home, with 300 ms for each screen change.
		while(!(activity.currentFragment instanceof MainFragment)) {
			activity.getOnBackPressedDispatcher().onBackPressed();
			Host.run(300);
		}
		ArcadeTest.clickCard(activity, activity.getString(R.string.achievements_title));
		AchievementsFragment achievements = ArcadeTest.show(activity, AchievementsFragment.class);
		// A finished drill, with every tap within 60 ms: two achievements.
		ArcadeTest.assertShown(achievements, String.format(activity.getString(R.string.achievements_progression), 2));
		LinearLayout cards = activity.findViewById(R.id.list_of_cards);
		// Removes the date placeholder, and startsWith then checks only the fixed text before the
		// date, which depends on when the test runs.
		String unlocked = activity.getString(R.string.achievement_unlocked_date).replace("%1$s", "");
		assertEquals(activity.getString(R.string.achievement_every_journey_has_a_beginning),
				((TextView) cards.getChildAt(0).findViewById(R.id.card_title)).getText().toString());
		assertTrue(((TextView) cards.getChildAt(0).findViewById(R.id.card_achievement_date)).getText().toString().startsWith(unlocked));
	}
}
