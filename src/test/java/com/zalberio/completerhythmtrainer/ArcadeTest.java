package com.zalberio.completerhythmtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.ArcadeFragment;
import com.zalberio.completetrainerapps.fragments.DrillResultsFragment;
import com.zalberio.completetrainerapps.fragments.FlexibleSpaceFragment;
import com.zalberio.completetrainerapps.fragments.LeaderboardFragment;
import com.zalberio.completetrainerapps.fragments.LeaderboardsFragment;
import com.zalberio.completetrainerapps.fragments.drills.RhythmImitationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.ApiServerStandIn;
import unnamed.ArcadeKey;
import unnamed.DrillProgress;
import unnamed.EventBus;
import unnamed.OverlayHelper;
import unnamed.ResultSaver;

/**
 * Arcade mode, the leaderboards and the achievements, from the launcher.
 */
@RunWith(Host.Runner.class)
public class ArcadeTest {

	/** The calibration offset of a user who calibrated before: taps come this much after the beats. */
	static final long OFFSET = 20000000L;

	@Test
	public void anArcadeDrillEndsAtTheThirdMistakeWithItsResultAndBestScore() {
		CRTActivity activity = Host.launch();
		App.putLong("calibration_offset", OFFSET);
		OverlayHelper.markDisplayed("wizard_arcade_drill", true, 1, true);
		clickCard(activity, activity.getString(R.string.arcade_mode_title));
		assertShown(show(activity, ArcadeFragment.class), activity.getString(R.string.arcade_mode_title));
		clickCard(activity, null);
		RhythmImitationFragment drill = show(activity, RhythmImitationFragment.class);

		// A right answer, then two rhythms answered wrongly and retried rightly, each counted once
		// as a mistake, then a third mistake, which ends the game.
		start(drill);
		answer(drill, true);
		for(int mistake = 1; mistake <= 2; mistake++) {
			start(drill);
			answer(drill, false);
			answer(drill, true);
			assertEquals(String.format(activity.getString(R.string.completion_text_arcade), (mistake + 1) + "/*", mistake + "/3"),
					drill.completionText.getText().toString());
		}
		start(drill);
		answer(drill, false);
		show(activity, DrillResultsFragment.class);
		// Four rhythms at 100 points each; the result counts up to it.
		TextView total = activity.findViewById(R.id.total_score);
		assertTrue(Host.until(() -> "400".equals(total.getText().toString()), 5000));
		assertEquals(400, ArcadeKey.getScore(1));
		// No score or time bonus rows: an arcade result has only its total.
		assertNull(activity.findViewById(R.id.score));
		assertNull(activity.findViewById(R.id.time_bonus));

		activity.getOnBackPressedDispatcher().onBackPressed();
		ArcadeFragment arcade = show(activity, ArcadeFragment.class);
		LinearLayout cards = activity.findViewById(R.id.list_of_cards);
		assertEquals("400", ((TextView) cards.getChildAt(0).findViewById(R.id.card_score)).getText().toString());
		assertEquals(String.format(activity.getString(R.string.score), "400"), arcade.rightText.getText().toString());
	}

	@Test
	public void aSignedInPlayersArcadeScoreAppearsOnTheLeaderboard() {
		CRTActivity activity = Host.launch();
		signIn(activity, "arcade.player@example.com");

		// An arcade result as the drill screen stores it: 3 questions at 100 points.
		DrillProgress result = new DrillProgress();
		result.numberOfQuestions = 3;
		result.score = 300;
		ResultSaver saver = new ResultSaver(0);
		saver.drillNumber = 1;
		saver.stats = result;
		EventBus.getInstance().post("ArcadeDrill.storeStats", saver);
		Host.run(200);

		clickCard(activity, activity.getString(R.string.leaderboards_title));
		assertShown(show(activity, LeaderboardsFragment.class), activity.getString(R.string.leaderboards_title));
		TextView drillScore = activity.findViewById(R.id.drill1_score);
		assertEquals("300", drillScore.getText().toString());

		drillScore.performClick();
		assertTrue(Host.until(() -> overlay(activity) != null && !overlay(activity).loading && overlay(activity).loadedScores != null, 3000));
		ViewGroup rows = overlay(activity).scoresLayout;
		assertEquals(2, rows.getChildCount());
		// The header row, then the player's score, which the board received when it was opened.
		assertEquals("300", ((TextView) rows.getChildAt(1).findViewById(R.id.score)).getText().toString());
	}

	/** Waits for the screen to show and its content to fade in. */
	static <T> T show(CRTActivity activity, Class<T> screen) {
		assertTrue(Host.until(() -> screen.isInstance(activity.currentFragment), 3000));
		View content = activity.currentFragment.contentView;
		Host.until(() -> content == null || content.getAlpha() == 1f, 1000);
		return screen.cast(activity.currentFragment);
	}

	/** Starts the next question once the drill's sounds are ready. */
	static void start(RhythmImitationFragment drill) {
		assertTrue(Host.until(() -> drill.nextButton.isEnabled(), 5000));
		drill.nextButton.performClick();
	}

	/**
	 * Answers the imitation drill's question once it waits for taps: a right answer taps each of its
	 * notes, a wrong one a single tap.
	 */
	static void answer(RhythmImitationFragment drill, boolean right) {
		assertTrue(Host.until(() -> drill.status == 20, 15000));
		if(right) {
			long base = drill.previousQuestionEnd - drill.questionDuration;
			for(Object note : new ArrayList<Object>(drill.expectedNoteTimes)) {
				long time = base + (Long) note + OFFSET;
				Host.until(() -> now() >= time, 10000);
				tap(drill.tapInput, time);
			}
			assertTrue(Host.until(() -> drill.status == 40, 10000));
		} else {
			int mistakes = drill.failedAttemptsCount;
			long time = now() + 100000000L;
			Host.until(() -> now() >= time, 1000);
			tap(drill.tapInput, time);
			assertTrue(Host.until(() -> drill.failedAttemptsCount > mistakes, 15000));
		}
	}

	private static LeaderboardFragment overlay(CRTActivity activity) {
		for(Object fragment : activity.overlayFragments) {
			if(fragment instanceof LeaderboardFragment) {
				return (LeaderboardFragment) fragment;
			}
		}
		return null;
	}

	/** Signs in with a code sent by e-mail, from "My account". */
	private static void signIn(CRTActivity activity, String email) {
		shadowOf(activity).clickMenuItem(R.id.menu_my_account);
		Host.run(1000);
		((TextView) activity.findViewById(R.id.sign_in_email)).setText(email);
		activity.findViewById(R.id.sign_in_email_button).performClick();
		Host.run(1000);
		((TextView) activity.findViewById(R.id.sign_in_email_code)).setText(ApiServerStandIn.getInstance().lastEmailCode.get(email));
		activity.findViewById(R.id.sign_in).performClick();
		assertTrue(Host.until(() -> App.instance.getSessionState().user != null, 3000));
		Host.run(1000);
		activity.getOnBackPressedDispatcher().onBackPressed();
		Host.run(1000);
	}

	/** Clicks the card of the current screen with this title, or its first card for null. */
	static void clickCard(CRTActivity activity, String title) {
		LinearLayout cards = activity.findViewById(R.id.list_of_cards);
		for(int i = 0; i < cards.getChildCount(); i++) {
			TextView cardTitle = cards.getChildAt(i).findViewById(R.id.card_title);
			if(title == null || (cardTitle != null && title.equals(cardTitle.getText().toString()))) {
				cards.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("No card " + title);
	}

	/** The screen's header shows its whole title and its content is visible. */
	static void assertShown(FlexibleSpaceFragment screen, String title) {
		assertEquals(title, screen.title.getText().toString());
		assertTrue(screen.title.getX() >= 0);
		assertEquals(View.VISIBLE, screen.contentView.getVisibility());
		assertEquals(1f, screen.contentView.getAlpha(), 0f);
	}

	/** The app's System.nanoTime(), which follows the host's clock. */
	static long now() {
		return SystemClock.uptimeMillis() * 1000000L;
	}

	/** Touches the pad; the event was made at nanos (on the app's clock). */
	static void tap(View pad, long nanos) {
		long eventTime = SystemClock.uptimeMillis() - (now() - nanos) / 1000000L;
		MotionEvent down = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, 10, 10, 0);
		pad.dispatchTouchEvent(down);
		down.recycle();
	}
}
