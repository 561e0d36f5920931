/*
 * Drives the app through the activity that the launcher starts, setting stored values first so
 * that home-screen helpers, popups and cards come up in a chosen state. Each test seeds App's
 * stored values, calls Host.launch, then clicks views and checks dialogs, views and app state.
 * Between steps the clock is advanced with Host.run, or Host.until polls after each frame for a
 * condition. homeCard turns a card's title text into the direct child of list_of_cards that holds
 * it, which the tests can click, check for null or locate by index.
 */
package com.zalberio.completerhythmtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.AboutFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppDialog;
import unnamed.AppHelper;
import unnamed.DrillId;
import unnamed.OverlayHelper;

/** The frame around the jobs: helper overlays, the version, the home info cards and a failed purchase. */
@RunWith(Host.Runner.class)
public class FrameTest {

	@Test
	public void aHelperOverlayShowsItsTextAndATapEndsIt() {
		// The score is cached before launch, and the test then expects the arcade score helper
		// text once the arcade card is clicked.
		App.cacheInt("arcade_score", 120);
		CRTActivity activity = Host.launch();
		homeCard(activity, R.string.arcade_mode_title).performClick();
		// helperSession is set after the click, not during it, so the test polls frame by frame
		// and fails if 2000 ms of clock pass first.
		assertTrue(Host.until(() -> activity.helperSession != null, 2000));

		// The overlay's first child is taken to be the helper's text view.
		TextView text = (TextView) activity.helperSession.overlay.getChildAt(0);
		assertEquals(activity.getString(R.string.overlay_helper_arcade_score), text.getText().toString());
		activity.helperSession.overlay.performClick();
		// One tap on the overlay clears helperSession with no clock advance, and the helper's key
		// is recorded as shown.
		assertNull(activity.helperSession);
		assertTrue(OverlayHelper.hasBeenShown("overlay_helper_arcade_score"));
	}

	@Test
	public void theVersionShowsInAboutFeedbackAndWhatsNew() {
		// As the migration from a version before 85 leaves it.
		App.putBoolean("shouldDisplayNextVersionWhatsNew", true);
		CRTActivity activity = Host.launch();
		// Right after launch, the latest dialog is taken to be the what's-new one. Its negative
		// button closes it before the menu is used.
		AppDialog whatsNew = (AppDialog) ShadowDialog.getLatestDialog();
		assertTrue(whatsNew.contentText.getText().toString().startsWith("Welcome to version 1.26.0 of "));
		whatsNew.negativeButton.performClick();

		// clickMenuItem sends the About item to the activity, and the fragment swap is then
		// awaited.
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		assertTrue(Host.until(() -> activity.currentFragment instanceof AboutFragment, 2000));
		// About shows the full version name, while the what's-new text above checks only the part
		// before its suffix.
		assertEquals("1.26.0-rebuild", ((TextView) activity.findViewById(R.id.version_number)).getText().toString());
		activity.findViewById(R.id.send_us_feedback).performClick();
		// The started activity's intent carries the mail intent in EXTRA_INTENT, and the subject
		// is read from that inner intent.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Feedback, version 1.26.0-rebuild", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void theCloudSyncCardFollowsThePopupShownFromSession14OnceThereAre20Sessions() {
		// With 14 sessions the cloud-sync popup shows, and after dismissing it the card is still
		// absent. A second launch with 20 sessions shows the card.
		App.cacheInt("sessionCount", 14);
		CRTActivity activity = Host.launch();
		AppDialog popup = (AppDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.popup_helper_cloud_sync), popup.contentText.getText().toString());
		popup.negativeButton.performClick();
		assertNull(homeCard(activity, R.string.card_cloud_sync_title));

		App.cacheInt("sessionCount", 20);
		// The first activity is not torn down, and Host.controller now refers to this second
		// launch.
		CRTActivity next = Host.launch();
		assertNotNull(homeCard(next, R.string.card_cloud_sync_title));
	}

	@Test
	public void theOtherAppsCardShowsOnTheFirstHomeScreenOnceTheStoreConnects() {
		// Collections 1 to 3 of level 1 are marked complete by caching each one's completion as
		// its full drill count.
		for(int collection = 1; collection <= 3; collection++) {
			App.cacheInt(DrillId.toLevelKey(1, collection) + "_completion", DrillId.getDrillCount(1, collection));
		}
		App.putInt("info_card_rate_the_app", 1);
		// Installed, then the app is opened eight days later.
		PackageInfo installed = shadowOf(App.instance.getPackageManager()).getInternalMutablePackageInfo(App.instance.getPackageName());
		// The install time is taken from the uptime clock. The current time is then set 8 ×
		// 86,400,000 = 691,200,000 ms after it.
		installed.firstInstallTime = SystemClock.uptimeMillis();
		SystemClock.setCurrentTimeMillis(installed.firstInstallTime + 8 * 86400000L);

		CRTActivity activity = Host.launch();
		// The store connection is checked before the card, because the card's presence is the
		// point being tested.
		assertTrue(App.instance.activityTracker.enabled);
		// The info card, under the continue card (the last card, "Other apps" too, has no action).
		View card = homeCard(activity, R.string.card_our_other_apps_action);
		// Index 1 is the second child of list_of_cards, right after the first card.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.list_of_cards)).indexOfChild(card));
	}

	@Test
	public void aPurchaseTheStoreCannotSellFailsOnceAndIsNoLongerPending() {
		CRTActivity activity = Host.launch();
		// The same call on drill 2 opens the buy dialog in LauncherTest. The arguments after the
		// fragment id are left empty.
		AppHelper.launchDrill(2, activity.currentFragment.fragmentId, 0, null, null, null, null, null, false);
		Host.run(500);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_buy).performClick();
		String failure = "The store cannot sell this product now.";
		// The failure text is searched for anywhere under the decor view, not only in
		// list_of_cards.
		assertTrue(Host.until(() -> ProgramsTest.find(activity.getWindow().getDecorView(), failure) != null, 2000));
		// After the failure, no purchase is left pending and the license stays invalid.
		assertNull(App.instance.activityTracker.paddle.pendingPurchaseSku);
		assertFalse(App.instance.activityTracker.licenseValid);
		// The message goes away on its own within 10 seconds of advanced clock.
		assertTrue(Host.until(() -> ProgramsTest.find(activity.getWindow().getDecorView(), failure) == null, 10000));

		// Back to the app: App.onActivityResumed asks the store again.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		// Pausing and then resuming makes the activity resume again. After 2000 ms the failure
		// text must not have reappeared.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		Host.run(2000);
		assertNull(ProgramsTest.find(activity.getWindow().getDecorView(), failure));
	}

	/** The home card titled by titleId, or null. */
	private static View homeCard(CRTActivity activity, int titleId) {
		// find searches only under list_of_cards for the view showing the title text, or null.
		View title = ProgramsTest.find(activity.findViewById(R.id.list_of_cards), activity.getString(titleId));
		// The loop climbs from the title up to the ancestor whose parent is list_of_cards, which
		// is the card itself.
		while(title != null && title.getParent() != activity.findViewById(R.id.list_of_cards)) {
			title = (View) title.getParent();
		}
		// Null when no card bears that title, which the cloud-sync test relies on.
		return title;
	}
}
