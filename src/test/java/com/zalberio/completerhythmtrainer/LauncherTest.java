/*
 * Checks the program as the launcher starts it. Each test starts from a fresh launch and the
 * NavigationManager instance that launch builds, since Host.Lifecycle resets the singleton before
 * each test. The tests cover the order of the home cards, the default night mode under a dark
 * system, pushing and popping the navigation stack, and the lock that keeps a paid drill closed.
 * Fragment changes take the clock advanced by Host.run before they show, except the free drill's
 * push, which is checked right away.
 */
package com.zalberio.completerhythmtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;
import java.util.List;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.LevelsFragment;
import com.zalberio.completetrainerapps.fragments.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppHelper;
import unnamed.Destination;
import unnamed.NavigationManager;

/** The program as the launcher starts it: the home screen, navigation and the drill lock. */
@RunWith(Host.Runner.class)
public class LauncherTest {

	/**
	 * Started anew for each test by launch().
	 */
	private CRTActivity activity;
	/**
	 * Fetched after launch, so it is the instance the launched activity uses.
	 */
	private NavigationManager navigator;

	@Before
	public void launch() {
		// Launching here lets every test start on the home screen with navStack holding MAIN
		// alone.
		activity = Host.launch();
		navigator = NavigationManager.getInstance();
	}

	@Test
	public void launchReachesTheHomeScreenWithItsCards() {
		assertTrue(activity.currentFragment instanceof MainFragment);
		LinearLayout cards = activity.findViewById(R.id.list_of_cards);
		List<String> titles = new ArrayList<>();
		// Children without a card_title are skipped, so only titled cards are counted.
		for(int i = 0; i < cards.getChildCount(); i++) {
			TextView title = cards.getChildAt(i).findViewById(R.id.card_title);
			if(title != null) {
				titles.add(title.getText().toString());
			}
		}
		// At least seven titled cards, with classic mode first.
		assertTrue(titles.size() >= 7);
		assertEquals(activity.getString(R.string.classic_mode_title), titles.get(0));
	}

	@Test
	@Config(qualifiers = "+night")
	public void aSystemInDarkModeKeepsTheLightThemeUntilOneIsChosen() {
		// The +night qualifier puts the system in dark mode, yet the default stays MODE_NIGHT_NO
		// and the app reports a light theme.
		assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
		assertFalse(App.instance.isDarkMode());
	}

	@Test
	public void navigationGoesToAScreenBackAndPopsToHome() {
		// goToScreen2 takes the destination, the current fragment's id and optional arguments. The
		// 500 ms lets the fragment swap run.
		navigator.goToScreen2(Destination.LEVELS, activity.currentFragment.fragmentId, null);
		Host.run(500);
		assertSame(Destination.LEVELS, navigator.navStack.peek().destination);
		assertTrue(activity.currentFragment instanceof LevelsFragment);

		// Going back one from LEVELS leaves MAIN on top of the stack.
		navigator.goBackOne(activity.currentFragment.fragmentId);
		Host.run(500);
		assertSame(Destination.MAIN, navigator.navStack.peek().destination);
		assertTrue(activity.currentFragment instanceof MainFragment);

		navigator.goToScreen2(Destination.LEVELS, activity.currentFragment.fragmentId, null);
		Host.run(500);
		// CHAPTERS gets level 1 in a bundle. The stack is then MAIN, LEVELS, CHAPTERS, so three
		// entries.
		Bundle chapter = new Bundle();
		chapter.putInt("level", 1);
		navigator.goToScreen2(Destination.CHAPTERS, activity.currentFragment.fragmentId, chapter);
		Host.run(500);
		assertEquals(3, navigator.navStack.entries.size());
		// popToMain drops both pushed entries, leaving MAIN as the only one.
		navigator.popToMain(null);
		Host.run(500);
		assertEquals(1, navigator.navStack.entries.size());
		assertTrue(activity.currentFragment instanceof MainFragment);
	}

	@Test
	public void aLockedDrillStaysLockedWithoutAPurchaseAndAFreeOneOpens() {
		// Arcade drill 2 needs the full version: the buy dialog opens and no screen is pushed.
		AppHelper.launchDrill(2, activity.currentFragment.fragmentId, 0, null, null, null, null, null, false);
		Host.run(500);
		assertNotNull(ShadowDialog.getLatestDialog());
		// The stack still holds only MAIN, so nothing was pushed behind the dialog.
		assertEquals(1, navigator.navStack.entries.size());

		// Arcade drill 1 is free: it opens (calibration first, as nothing is calibrated yet).
		ShadowDialog.reset();
		AppHelper.launchDrill(1, activity.currentFragment.fragmentId, 0, null, null, null, null, null, false);
		// No clock advance here, so the dialog check and the push are both seen synchronously
		// after the call.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(2, navigator.navStack.entries.size());
		assertSame(Destination.CALIBRATE, navigator.navStack.peek().destination);
	}
}
